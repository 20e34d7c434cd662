package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.utils.JSONUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Checkout, its totals, placing the order, paying online and the payment's return. The screen is tall,
 * so the whole checkout page is laid out at once, as a user sees it by scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CheckoutTest {
    private static final String TOTALS = "Items in order\n2\nCart amount\n₹ 310.00\nCoupon discount\n₹ 0.00\n"
            + "Shipping charges\n₹ 30.00\nAmount payable\n₹ 340.00\nPaid by zoppies\n₹ 0.00\n"
            + "Pending amount\n₹ 340.00\n";
    private final TimeZone zone = TimeZone.getDefault();

    /** Makes it 5:30 in the morning for the app and the server, so that every slot of the day is still open. */
    @Before
    public void morning() {
        Host.clock(LocalTime.of(5, 30), 0);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    /** Puts apple and dal in the cart from the home page and taps the cart view's Checkout. */
    private static void fillCartAndCheckout(MainActivity main) {
        CartTest.product(main, "Shimla Apple").findViewById(R.id.ib_add).performClick();
        CartTest.product(main, "Toor Dal").findViewById(R.id.ib_add).performClick();
        CartTest.synced();
        shadowOf(main).clickMenuItem(R.id.cart_icon);
        assertTrue(Host.idleUntil(() -> Host.page(main).endsWith("Checkout\n")));
        main.findViewById(R.id.rl_checkout).performClick();
    }

    /** Logs in, fills the cart and checks out; waits for the checkout page's totals. */
    private static MainActivity checkout() {
        MainActivity main = Host.login();
        fillCartAndCheckout(main);
        assertTrue(Host.idleUntil(() -> Host.page(main).contains(TOTALS)));
        return main;
    }

    /** The first shown view with the id in the current page. */
    private static View view(MainActivity main, int id) {
        return CartTest.all(main.findViewById(R.id.sub_page_container), id).get(0);
    }

    private static void tapDialogButton() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
    }

    /**
     * Checkout asks a guest to log in; once logged in it shows the address card, the items, the slot dates
     * and times, the totals, the coupon box, the zoppies and the payment options.
     */
    @Test
    public void checkoutNeedsLoginThenShowsTheOrder() {
        MainActivity main = Host.main();
        CartTest.setPincode(main);
        fillCartAndCheckout(main);
        Intent started = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity login = Host.start(started);
        ((EditText) login.findViewById(R.id.et_login_email_or_phone)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("asha1234");
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(Host.idleUntil(login::isFinishing));
        Host.back(main);
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Best sellers")));

        shadowOf(main).clickMenuItem(R.id.cart_icon);
        assertTrue(Host.idleUntil(() -> Host.page(main).endsWith("Checkout\n")));
        main.findViewById(R.id.rl_checkout).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains(TOTALS)));
        String shown = Host.page(main);
        assertTrue(shown, shown.startsWith("DELIVERING TO\n12, 3rd Cross, Indiranagar\nNear the metro station\n"
                + "Bengaluru - 560038\nYour order\nShimla Apple 1\u00A0kg\n"));
        assertTrue(shown, shown.contains("\nToor Dal 1\u00A0kg\n"));
        assertTrue(shown, shown.matches("(?s).*\nYou have selected \\w+, \\d+ [AP]M - \\d+ [AP]M for delivery\n.*"));
        assertTrue(shown, shown.contains("\n7 AM - 9 AM\n9 AM - 11 AM\n11 AM - 1 PM\n5 PM - 7 PM\n7 PM - 9 PM\n"));
        assertTrue(shown, shown.matches("(?s).*\n" + TOTALS + "APPLY\nYou have \\d+ Zoppies in account.\n0\n"
                + "Payment option\nPay online\nCash on Delivery\nPlace order\n"));
    }

    /** A logged-in user with no address is sent from checkout to add one. */
    @Test
    public void checkoutSendsAUserWithNoAddressToAddOne() throws Exception {
        MainActivity main = Host.main();
        // a new customer deletes, on another phone, the address given at sign-up
        String[] customer = Host.customer();
        JSONObject header = JSONUtils.getJsonObject("Header", new JSONArray(Host.request("index.json", null, customer[2])));
        long address = header.getJSONObject("user").getJSONArray("addresses").getJSONObject(0).getLong("id");
        Host.request("deleteAddress.json", "address_id=" + address, customer[2]);

        main.findViewById(R.id.rl_myaccount).performClick();
        LoginActivity login = Host.start(Host.nextStarted());
        ((EditText) login.findViewById(R.id.et_login_email_or_phone)).setText(customer[0]);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(customer[1]);
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(Host.idleUntil(login::isFinishing));
        View before = Host.list(main);
        Host.back(main);
        TextView bar = main.findViewById(R.id.tv_default_pincode);
        assertTrue(Host.idleUntil(() -> Host.list(main) != before && Host.rows(main) > 0 && bar.getText().toString().equals("Add Address")));

        fillCartAndCheckout(main);
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Please add address before Checkout")));
        tapDialogButton();
        assertEquals(ManageAddressesActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** An unknown coupon shows the server's error; a valid one is applied to the totals; remove undoes it. */
    @Test
    public void couponsRefreshTheTotals() {
        MainActivity main = checkout();
        EditText coupon = (EditText) view(main, R.id.et_apply_coupon);
        TextView apply = (TextView) view(main, R.id.tv_apply_coupon);
        coupon.setText("BOGUS");
        apply.performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Sorry, BOGUS is not a valid coupon.")));
        tapDialogButton();
        assertTrue(Host.page(main).contains(TOTALS));

        coupon.setText("WELCOME50");
        apply.performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Coupon discount\n₹ 50.00\n")));
        assertTrue(Host.dialog().contains("Coupon WELCOME50 applied"));
        tapDialogButton();
        assertTrue(Host.page(main), Host.page(main).contains("Amount payable\n₹ 290.00\n"));
        // another slot refreshes the totals with the applied coupon, and says nothing of it again
        assertTrue(Host.tap(Host.list(main), "9 AM - 11 AM"));
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("9 AM - 11 AM for delivery")));
        Host.idle(1000);
        assertEquals("", Host.dialog());
        assertTrue(Host.page(main), Host.page(main).contains("Amount payable\n₹ 290.00\n"));
        assertEquals("REMOVE", apply.getText().toString());
        assertFalse(coupon.isEnabled());

        apply.performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains(TOTALS)));
        assertEquals("APPLY", apply.getText().toString());
    }

    /** Posts the form that PaymentActivity's script fills, as its WebView does; returns where the gateway sends it. */
    private static String postToGateway(String script, String gateway, JSONObject fields) throws Exception {
        StringBuilder form = new StringBuilder("medium=APP");
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = fields.getString(key);
            String field = "addField(" + JSONObject.quote(key) + ", " + JSONObject.quote(value) + ");";
            assertTrue(script, script.contains(field));
            form.append('&').append(key).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(gateway).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /**
     * The chosen slot and online payment go with the order; placing it shows the Thank You page and
     * empties the cart; paying online loads pay.html and posts its form to the gateway, whose stand-in answers unpaid;
     * the return through the url_scheme link is verified with paymentResponse.json, whose failure the app shows.
     */
    @Test
    public void placeOrderThenPayOnlineAndReturn() throws Exception {
        MainActivity main = checkout();
        View checkoutPage = main.findViewById(R.id.sub_page_container);
        CartTest.row(checkoutPage, R.id.tv_time, "7 PM - 9 PM", R.id.container).performClick();
        String slot = "(?s).*\nYou have selected \\w+, 7 PM - 9 PM for delivery\n.*";
        assertTrue(Host.idleUntil(() -> Host.page(main).matches(slot) && Host.page(main).contains(TOTALS)));
        view(main, R.id.rl_online).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains(TOTALS)));
        view(main, R.id.bt_place_order).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Order Summary")));
        String thanks = Host.page(main);
        assertTrue(thanks, thanks.startsWith("Thank You\nfor placing your order!\nOrder Summary\n#"));
        assertTrue(thanks, thanks.matches("(?s).*\nSlot\n[^\n]*, 7 PM - 9 PM\nItems in order\n2 Items\n.*"));
        assertTrue(thanks, thanks.contains("\nAmount payable\n₹  340.00\n"));
        assertEquals(0, ((TrackApplication) main.getApplication()).getDaoSession().getCartItemDao().count());
        assertEquals(View.GONE, main.tvCartCount.getVisibility());

        main.findViewById(R.id.bt_pay_online_now).performClick();
        Intent pay = Host.nextStarted();
        PaymentActivity payment = Host.start(pay);
        WebView web = payment.findViewById(R.id.wb_payment);
        ShadowWebView browser = shadowOf(web);
        assertEquals("file:///android_asset/pay.html", browser.getLastLoadedUrl());
        browser.getWebViewClient().onPageFinished(web, "file:///android_asset/pay.html");
        String script = browser.getLastLoadedUrl();
        String gateway = pay.getStringExtra("paymentGatewayURL");
        assertEquals(RalviLinHttpClient.getBaseUrl() + "pay/gateway", gateway);
        assertTrue(script, script.startsWith("javascript:") && script.endsWith("payment.submit();")
                && script.contains("payment.action = " + JSONObject.quote(gateway) + ";"));
        String back = postToGateway(script, gateway, new JSONObject(pay.getStringExtra("queryParams")));
        assertTrue(back, back.startsWith("ralvilin://payments?") && back.endsWith("&status=FAILED"));

        browser.getWebViewClient().shouldOverrideUrlLoading(web, back);
        Intent link = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(back, link.getDataString());
        // Robolectric's manifest parser leaves @string/url_scheme in MainActivity's intent filter unresolved.
        Host.start(link.setClassName(Host.app(), MainActivity.class.getName()));
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("The payment of 340.00 for order ")));
        assertTrue(Host.dialog(), Host.dialog().contains(" was not completed: "));
    }
}
