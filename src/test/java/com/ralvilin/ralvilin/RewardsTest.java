/*
 * Robolectric tests of a logged-in user's rewards on a fixed 360 by 640 dp screen. My zoppies is
 * checked by summing the transaction table's credits and debits and comparing the sums with the
 * balance and totals the page prints. Wallet recharge is followed from the recharge button to
 * PaymentActivity, through a real HTTP post to the gateway, and back to MainActivity by a payments
 * intent. Refer a friend is checked by signing a friend up with the user's code and then reading
 * the friends list and the share intents.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rewards features: my zoppies, wallet recharge, refer a friend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RewardsTest {

    /**
     * Reads the text of the TextView with the given id inside one table row.
     */
    private static String cell(TableRow row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static long number(String text) {
        // An empty cell counts as 0, so a row with only a credit adds 0 to the debits; any other
        // text that is not a whole number throws NumberFormatException and fails the test.
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }

    @Test
    public void myZoppiesShowsTheBalanceTotalsAndTransactionsAndAnOrderRowOpensTheOrder() {
        MainActivity main = Host.login();
        main.openPage("my-account.json");
        Host.idleUntil(() -> main.findViewById(R.id.rl_zoppies_in_account) != null);
        main.findViewById(R.id.rl_zoppies_in_account).performClick();
        assertTrue(Host.idleUntil(() -> Host.find(main.findViewById(R.id.sub_page_container), TableLayout.class) != null));
        TableLayout table = Host.find(main.findViewById(R.id.sub_page_container), TableLayout.class);
        // Sums over the transaction rows; order keeps a row to click later.
        long credit = 0, debit = 0;
        TableRow order = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            // The first two children are skipped and children that are not TableRows are ignored,
            // so only transaction rows are summed.
            if (table.getChildAt(i) instanceof TableRow && i > 1) {
                TableRow row = (TableRow) table.getChildAt(i);
                credit += number(cell(row, R.id.tv_cell_credit));
                debit += number(cell(row, R.id.tv_cell_debit));
                // Only the first row whose reason is "Order" is kept; later ones leave it
                // unchanged.
                order = order == null && cell(row, R.id.tv_cell_reason).equals("Order") ? row : order;
            }
        }
        String shown = Host.page(main);
        // The balance must equal credits minus debits: for credits of 150 and debits of 40 the
        // page must show "Balance\n110\n".
        assertTrue(shown, shown.contains("Balance\n" + (credit - debit) + "\n"));
        assertTrue(shown, shown.contains("Total zoppies earned\n" + credit + "\n"));
        assertTrue(shown, shown.contains("Total zoppies used\n" + debit + "\n"));

        // The serial number cell holds the order's reference; if no row had the reason "Order",
        // order is null and this line fails the test.
        String ref = cell(order, R.id.tv_cell_serial_number);
        order.performClick();
        // The page stack is read directly, and the new top page must name that reference in its
        // URL and in its text.
        assertTrue(Host.idleUntil(() -> main.pageStack.get(main.pageStack.size() - 1).getPage().equals("my-orders.json?order=" + ref)
                && Host.page(main).contains(ref)));
    }

    @Test
    public void walletRechargeGoesToTheGatewayWhichTakesNoPayment() throws Exception {
        MainActivity main = Host.login();
        main.openPage("my-zoppies.json");
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.bt_rs_1000) != null));
        // The 1000 button picks the amount before Recharge starts the payment.
        main.findViewById(R.id.bt_rs_1000).performClick();
        main.findViewById(R.id.bt_recharge).performClick();
        Intent pay = Host.nextStarted();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("ZOPPIES", pay.getStringExtra("paymentType"));
        // The gateway's form fields travel as a JSON object in a string extra; amount is one of
        // them, formatted with two decimals.
        JSONObject fields = new JSONObject(pay.getStringExtra("queryParams"));
        assertEquals("1000.00", fields.getString("amount"));

        PaymentActivity gateway = Host.start(pay);
        // What the page's form does in a browser: post its fields to the gateway, which sends the browser on.
        StringBuilder form = new StringBuilder("medium=APP");
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.append('&').append(key).append('=').append(URLEncoder.encode(fields.getString(key), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(pay.getStringExtra("paymentGatewayURL")).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // Writing to the output stream sends the request as a POST, since doOutput is set.
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        WebView web = gateway.findViewById(R.id.wb_payment);
        // The redirect target is handed to the WebView's client as if the page had navigated
        // there, which is how the gateway's answer reaches the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));

        Intent back = Host.nextStarted();
        // The client answers by starting an intent whose data uses the app's payments scheme.
        assertTrue(back.getDataString(), back.getDataString().startsWith("ralvilin://payments?"));
        // Delivering that intent to MainActivity makes it show the payment result in a dialog.
        Host.deliver(main, back);
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("The payment of 1000.00 for the zoppie recharge")
                && Host.dialog().contains("was not completed")));
    }

    @Test
    public void referAFriendSharesTheInviteAndListsTheFriendsWhoJoined() throws Exception {
        // "9" followed by 100000000 plus a number from 0 to 899999999 gives a ten-digit phone from
        // 9100000000 to 9999999999, so each run signs up a new number.
        String phone = "9" + (100000000 + new Random().nextInt(900000000));
        MainActivity main = Host.login();
        // A friend signs up on another phone with the user's code.
        Host.request("signup.json", "name=Meera+Iyer&phone=" + phone + "&address=5+Park+Road&landmark=Church&pincode=560001"
                + "&referral_code=ASHA42&agreeTerms=on", null);
        main.openPage("my-account.json");
        Host.idleUntil(() -> main.findViewById(R.id.rl_refer_a_friend) != null);
        main.findViewById(R.id.rl_refer_a_friend).performClick();
        // The friends list shows the friend who just signed up.
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Meera Iyer")));

        main.findViewById(R.id.ib_whatsapp_icon).performClick();
        Intent share = Host.nextStarted();
        // The WhatsApp button builds an ACTION_SEND intent aimed at the WhatsApp package, with the
        // code in its text.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ASHA42"));
        main.findViewById(R.id.ib_sms_icon).performClick();
        Intent sms = Host.nextStarted();
        // The SMS button opens an sms: URI with the invite in the sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("ASHA42"));
    }
}
