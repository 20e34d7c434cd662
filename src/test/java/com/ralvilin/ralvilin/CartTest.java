package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.utils.JSONUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cart kept on the device and synced with the server, and the cart view. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** The shown views with the id in a view tree, in drawing order. */
    static List<View> all(View view, int id) {
        List<View> out = new ArrayList<>();
        all(view, id, out);
        return out;
    }

    private static void all(View view, int id, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The product row (grid, scroller or product page) whose name starts with the text, in the current page. */
    static View product(MainActivity main, String name) {
        return row(main.findViewById(R.id.sub_page_container), R.id.tv_product_name, name, R.id.ib_add);
    }

    /** The nearest ancestor holding a button of the first shown view with the id text whose text starts with start. */
    static View row(View page, int text, String start, int button) {
        for (View view : all(page, text)) {
            if (((TextView) view).getText().toString().startsWith(start)) {
                View row = view;
                while (row.findViewById(button) == null) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    /** The quantity shown in a product row. */
    static String quantity(View item) {
        return ((TextView) item.findViewById(R.id.tv_quantity)).getText().toString();
    }

    /** Opens a page as the app's links do and waits until its list shows the product. */
    static View open(MainActivity main, String url, String name) {
        View before = Host.list(main);
        main.openPage(url);
        assertTrue(url, Host.idleUntil(() -> Host.list(main) != before && product(main, name) != null));
        return product(main, name);
    }

    /** Sets the delivery pincode through the header's pincode check and waits for the home page to reload. */
    static void setPincode(MainActivity main) {
        main.checkPincode("560034");
        TextView header = main.findViewById(R.id.tv_default_pincode);
        assertTrue(Host.idleUntil(() -> MainActivity.isPincodeSet && header.getText().toString().contains("560034")));
        Host.idle(300);
    }

    /** Waits until no cart sync is wanted or in flight. */
    static void synced() {
        assertTrue(Host.idleUntil(() -> !CartUtils.isSyncRequired && !CartUtils.isSyncInProgress));
    }

    /** The texts of the current page. */

    /** The cart as the clientCart cookie holds it. */
    static String clientCart() {
        return URLDecoder.decode(RalviLinHttpClient.getCookie("clientCart").getValue(), StandardCharsets.UTF_8);
    }

    /**
     * Another customer orders the whole stock of a variant through the server, cash in the first open slot; returns that
     * customer's guid and the order's reference.
     */
    static String[] buyOut(long variant, int stock) throws Exception {
        String guid = Host.customer()[2];
        Host.request("cart.json", "clientCart=" + URLEncoder.encode("[{\"q\":" + stock + ",\"id\":" + variant + "}]",
                StandardCharsets.UTF_8), guid);
        JSONObject slot = JSONUtils.getJsonObject("CheckoutLoggedin", new JSONArray(Host.request("checkout.json", null, guid)))
                .getJSONObject("slotData").getJSONObject("selectedSlot");
        String placed = Host.request("thankyou.json", "paymentMethod=cash&preferredDate=" + slot.getString("date")
                + "&preferredTime=" + URLEncoder.encode(slot.getString("slot"), StandardCharsets.UTF_8), guid);
        Matcher order = Pattern.compile("Your order (\\d+) is placed").matcher(placed);
        assertTrue(placed, order.find());
        return new String[]{guid, order.group(1)};
    }

    /**
     * With no pincode + opens the pincode panel; then + and - in the home scroller, the category grid and the
     * product page change one cart, shown by the badge and synced to the server.
     */
    @Test
    public void quantityChangesFromScrollerGridAndProductPage() {
        MainActivity main = Host.main();
        product(main, "Shimla Apple").findViewById(R.id.ib_add).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_default_pincode_not_logged_in).getVisibility());
        assertEquals(0, main.cart.getItemsCount());

        setPincode(main);
        View scroller = product(main, "Shimla Apple");
        scroller.findViewById(R.id.ib_add).performClick();
        assertEquals("1", quantity(scroller));
        assertEquals("1", main.tvCartCount.getText().toString());
        assertEquals(View.VISIBLE, main.tvCartCount.getVisibility());

        View grid = open(main, "fresh-fruits.json", "Shimla Apple");
        assertEquals("1", quantity(grid));
        grid.findViewById(R.id.ib_add).performClick();
        assertEquals("2", quantity(grid));
        product(main, "Banana").findViewById(R.id.ib_add).performClick();
        assertEquals("2", main.tvCartCount.getText().toString());

        View page = open(main, "/p/1011-shimla-apple-1-kg", "Shimla Apple");
        assertEquals("2", quantity(page));
        page.findViewById(R.id.ib_add).performClick();
        page.findViewById(R.id.ib_remove).performClick();
        page.findViewById(R.id.ib_remove).performClick();
        assertEquals("1", quantity(page));

        synced();
        assertEquals("[{\"q\":1,\"id\":1011},{\"q\":1,\"id\":1021}]", clientCart());
        assertEquals(160 + 60, main.cart.getYouPay(), 0.001);
    }

    /** The tap that brings a variant to its stock turns the add button off, in the grid and on the product page. */
    @Test
    public void addTurnsOffOnTheTapThatReachesTheStock() {
        MainActivity main = Host.main();
        setPincode(main);
        View grid = open(main, "bread-eggs.json", "Multigrain Bread");
        for (int i = 0; i < 20; i++) {
            grid.findViewById(R.id.ib_add).performClick();
        }
        assertEquals("20", quantity(grid));
        assertTrue(!grid.findViewById(R.id.ib_add).isEnabled());

        View page = open(main, "/p/1112-basmati-rice-5-kg", "Basmati Rice");
        for (int i = 0; i < 20; i++) {
            page.findViewById(R.id.ib_add).performClick();
        }
        assertEquals("20", quantity(page));
        assertTrue(!page.findViewById(R.id.ib_add).isEnabled());
    }

    /** The server cuts an item that ran out of stock; the app merges the change into its cart and shows it. */
    @Test
    public void serverCartChangesAreMergedAndShown() {
        MainActivity main = Host.main();
        setPincode(main);
        Variant mango = ((TrackApplication) main.getApplication()).getDaoSession().getVariantDao().load(1031L);
        mango.setQuantity(1);
        main.updateCart(mango, CartUtils.CART_ACTION_ADDED);
        assertEquals("1", main.tvCartCount.getText().toString());
        assertTrue(Host.idleUntil(() -> Host.dialog().startsWith("Your cart has changed")));
        assertTrue(Host.dialog(), Host.dialog().contains("Alphonso Mango 1 kg\nLimited Stock\n1\n0\n"));
        assertEquals(0, main.cart.getItemsCount());
        assertEquals(View.GONE, main.tvCartCount.getVisibility());
        synced();
    }

    /**
     * An empty cart only says so; else the cart view's tabs list the items, where a remove is confirmed first,
     * and the offers, where one is availed, with the zoppie offer, and its footer the totals; an item that ran out
     * meanwhile offers notify me.
     */
    @Test
    public void cartViewShowsItemsOffersAndTotals() throws Exception {
        MainActivity main = Host.main();
        shadowOf(main).clickMenuItem(R.id.cart_icon);
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("You have not Shopped yet..")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        setPincode(main);
        product(main, "Shimla Apple").findViewById(R.id.ib_add).performClick();
        product(main, "Toor Dal").findViewById(R.id.ib_add).performClick();
        synced();

        shadowOf(main).clickMenuItem(R.id.cart_icon);
        assertTrue(Host.idleUntil(() -> Host.page(main).startsWith("Items in Order (2)\nOffers (")));
        assertTrue(Host.page(main).contains("Shop for 690.00 more to earn 2% back in zoppies\n"));
        assertTrue(Host.page(main).endsWith("You pay\n₹ 310.00\nSave\n₹ 30.00\nCheckout\n"));

        product(main, "Shimla Apple").findViewById(R.id.ib_remove).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("want to remove the item from the cart?")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).startsWith("Items in Order (1)\n")
                && !Host.page(main).contains("Shimla")));
        assertTrue(Host.page(main).endsWith("You pay\n₹ 150.00\nSave\n₹ 10.00\nCheckout\n"));

        View offers = main.findViewById(R.id.sub_page_container);
        row(offers, R.id.tv_discount, "The 5 kg pack", R.id.rl_avail).findViewById(R.id.rl_avail).performClick();
        synced();
        assertTrue(Host.idleUntil(() -> Host.page(main).startsWith("Items in Order (2)\n")
                && Host.page(main).contains("Availed")));
        assertTrue(Host.page(main).endsWith("You pay\n₹ 770.00\nSave\n₹ 90.00\nCheckout\n"));
        assertEquals("[{\"q\":1,\"id\":1112},{\"q\":1,\"id\":1131}]", clientCart());

        // another customer buys all the onions; the product page brings the news, and the cart offers notify me
        open(main, "fresh-vegetables.json", "Onion").findViewById(R.id.ib_add).performClick();
        synced();
        String[] order = buyOut(1051L, 80);
        try {
            open(main, "/p/1051-onion-1-kg", "Onion");
            shadowOf(main).clickMenuItem(R.id.cart_icon);
            assertTrue(Host.idleUntil(() -> Host.page(main).startsWith("Items in Order (3)\n")));
            View onion = row(main.findViewById(R.id.sub_page_container), R.id.tv_product_name, "Onion", R.id.tv_notify_me);
            assertEquals(View.GONE, onion.findViewById(R.id.ib_add).getVisibility());
            assertEquals(View.VISIBLE, onion.findViewById(R.id.tv_notify_me).getVisibility());
            onion.findViewById(R.id.tv_notify_me).performClick();
            assertTrue(Host.idleUntil(() -> Host.dialog().contains("We will let you know when Onion 1 kg is back in stock.")));
        } finally {
            Host.request("cancelorder.json", "order=" + order[1], order[0]);
        }
    }
}
