package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.helpers.OrderTrackingHelper;
import com.ralvilin.helpers.ViewHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.CartItem;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartUtils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The orders of the seeded user (100001 delivered two days ago) and orders that the tests place with the
 * requests that checkout sends. The screen is tall, so that an order's page shows all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class OrdersTest {
    private final TimeZone zone = TimeZone.getDefault();
    private boolean clockSet;

    /** Restores the time zone, and lets a cart sync in flight end, for the tests that follow. */
    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
        Host.idleUntil(() -> !CartUtils.isSyncInProgress);
    }

    /**
     * Makes the local time of the app and the server the given time of day (Host.clock): the server's slots and order
     * states follow local time, so a later call stands for the day going on. The first zone is within 12 hours of
     * UTC; a later one is the nearest to the one before, which keeps the date.
     */
    private void clock(LocalTime local) {
        Host.clock(local, clockSet ? TimeZone.getDefault().getRawOffset() / 1000 : 0);
        clockSet = true;
    }

    private static LocalDate tomorrow() {
        return LocalDate.now().plusDays(1);
    }

    /** Opens a page as the app's links do and waits until the screen shows the text. */
    private static void open(MainActivity main, String url, String shown) {
        main.openPage(url);
        assertTrue(url + " shows " + shown + ":\n" + Host.page(main), Host.idleUntil(() -> Host.page(main).contains(shown)));
    }

    /** Waits for the dialog that shows the text and taps its positive button. */
    private static void answer(String shown) {
        assertTrue(shown + " in:\n" + Host.dialog(), Host.idleUntil(() -> Host.dialog().contains(shown)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
    }

    /** The shown TextView under root whose text is the given one, or null. */
    private static TextView textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view of the page that shows the text: its nearest clickable ancestor, or its row. */
    private static void tap(MainActivity main, String text) {
        View view = textView(main.findViewById(R.id.sub_page_container), text);
        assertTrue(text + " on:\n" + Host.page(main), view != null);
        while (!view.isClickable() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The texts of the list row that shows the text. */
    private static String row(MainActivity main, String text) {
        View view = textView(main.findViewById(R.id.sub_page_container), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view == null ? "" : Host.text(view);
    }

    /** Sends a request as the app's helpers do and returns its reply (a JSONArray, a JSONObject or a failure's name). */
    private static Object send(String page, RequestParams params) {
        Object[] reply = new Object[1];
        new NetworkAdapter(page, params, new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray response, String url) {
                reply[0] = response;
            }

            @Override
            public void getResponseInJSONObject(JSONObject response, String url) {
                reply[0] = response;
            }

            @Override
            public void onResponseServerFailure() {
                reply[0] = "server failure";
            }

            @Override
            public void onResponseNetworkFailure() {
                reply[0] = "network failure";
            }
        }, "post").requestServer();
        assertTrue(page, Host.idleUntil(() -> reply[0] != null));
        return reply[0];
    }

    /**
     * Places an order as checkout does: puts one of each variant into the app's cart, which syncs it to the server,
     * and sends thankyou.json with the slot, cash on delivery and the user's address; then clears the cart as checkout
     * does. Returns the order's reference number.
     */
    private static String placeOrder(MainActivity main, LocalDate date, String slot, long... variants) {
        for (long id : variants) {
            Variant variant = ((TrackApplication) main.getApplication()).getDaoSession().getVariantDao().load(id);
            variant.setQuantity(1);
            main.updateCart(variant, "add");
        }
        assertTrue(Host.idleUntil(() -> !CartUtils.isSyncInProgress && !CartUtils.isSyncRequired));
        RequestParams params = new RequestParams();
        params.put("preferredDate", date.toString());
        params.put("preferredTime", slot);
        params.put("allow_substitutes", Boolean.TRUE);
        params.put("paymentMethod", "cash");
        params.put("zoppies", 0L);
        params.put("addressId", 501L);
        Object reply = send("thankyou.json", params);
        String ref = null;
        for (int i = 0; reply instanceof JSONArray && i < ((JSONArray) reply).length(); i++) {
            JSONObject widget = ((JSONArray) reply).optJSONObject(i);
            if (widget.optString("name").equals("ThankYouModule")) {
                ref = widget.optJSONObject("data").optJSONObject("order").optString("reference_number");
            }
        }
        assertTrue(String.valueOf(reply), ref != null);
        main.clearCart();
        return ref;
    }

    /** The title and the items of the latest list dialog. */
    private static String choices() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + " " + java.util.Arrays.toString(dialog.getItems());
    }

    /** The markers on the map of the order's page (the maps stand-in keeps them). */
    private static List<Marker> markers(MainActivity main) {
        WidgetBinder page = (WidgetBinder) main.getSupportFragmentManager().findFragmentById(R.id.sub_page_container);
        SupportMapFragment map = (SupportMapFragment) page.getChildFragmentManager().findFragmentByTag("mapFragmentTag");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "markers");
    }

    private static double distance(LatLng a, LatLng b) {
        return Math.abs(a.latitude - b.latitude) + Math.abs(a.longitude - b.longitude);
    }

    /** A placed order is listed under current orders, the delivered ones under past orders; a tap opens it. */
    @Test
    public void orderListShowsCurrentAndPastOrders() {
        MainActivity main = Host.login();
        String ref = placeOrder(main, tomorrow(), "9 AM - 11 AM", 1011L);
        open(main, "my-orders.json", "#" + ref);
        String list = Host.page(main);
        assertTrue(list, list.indexOf("Current Orders") < list.indexOf("#" + ref));
        assertTrue(list, list.indexOf("#" + ref) < list.indexOf("Past Orders"));
        assertTrue(list, list.indexOf("Past Orders") < list.indexOf("#100001"));
        assertTrue(row(main, "#" + ref), row(main, "#" + ref).contains("PENDING\n₹ 190.00"));
        assertTrue(row(main, "#100001"), row(main, "#100001").contains("COMPLETED"));

        tap(main, "#" + ref);
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Delivery between 9 AM - 11 AM Tomorrow")));
        assertTrue(Host.page(main), Host.page(main).startsWith("#" + ref));
        // a tracker status that the order's statuses don't hold marks none and fills no progress
        ArrayList<String> statuses = new ArrayList<>(Arrays.asList("Placed", "Dispatched", "Delivered"));
        assertEquals(0, ViewHelper.addProgressBarStatuses(new LinearLayout(main), "Packed", statuses, main));
    }

    /** A user who has ordered nothing gets the empty list's message. */
    @Test
    public void emptyOrderListSaysSo() {
        MainActivity main = Host.main();
        String phone = "9" + (100000000 + new Random().nextInt(900000000));
        RequestParams signup = new RequestParams();
        signup.put("name", "Ravi Kumar");
        signup.put("address", "4, 1st Main, Koramangala");
        signup.put("landmark", "");
        signup.put("phone", phone);
        signup.put("pincode", "560034");
        signup.put("referral_code", "");
        signup.put("agreeTerms", "on");
        Matcher password = Pattern.compile("Your password is (\\d+)").matcher(String.valueOf(send("signup.json", signup)));
        assertTrue(password.find());

        main.findViewById(R.id.rl_myaccount).performClick();
        Activity login = Host.start(Host.nextStarted());
        ((EditText) login.findViewById(R.id.et_login_email_or_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password.group(1));
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(Host.idleUntil(login::isFinishing));
        Host.back(main);
        open(main, "my-orders.json", "You have not placed any orders yet");
    }

    /**
     * A dispatched order's map shows the address and the delivery, placed from tracker.json after the first
     * poll and moved on by the next one; leaving the page stops the polling.
     */
    @Test
    public void dispatchedOrderIsTrackedOnTheMap() {
        clock(LocalTime.of(5, 30));
        MainActivity main = Host.login();
        String ref = placeOrder(main, LocalDate.now(), "7 AM - 9 AM", 1011L);
        clock(LocalTime.of(7, 0));
        open(main, "my-orders.json?order=" + ref, "Dispatched with");
        View map = main.findViewById(R.id.cv_map);
        assertEquals(View.GONE, map.getVisibility());
        assertTrue(Host.idleUntil(() -> map.getVisibility() == View.VISIBLE));
        List<Marker> markers = markers(main);
        assertEquals(2, markers.size());
        LatLng home = markers.get(0).getPosition(), first = markers.get(1).getPosition();
        String title = ReflectionHelpers.getField(markers.get(1), "title");
        assertTrue(title, title.matches("Last updated: 7:0\\d AM"));

        clock(LocalTime.of(8, 30));
        // The poll that the helper's timer posts a minute after the first.
        OrderTrackingHelper tracking = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.sub_page_container), "orderTrackingHelper");
        ((Runnable) ReflectionHelpers.getField(tracking, "refreshRunnable")).run();
        assertTrue(Host.idleUntil(() -> distance(markers.get(1).getPosition(), home) < distance(first, home) / 2));
        assertEquals(2, markers.size());

        main.onBackPressed();
        assertTrue(Host.idleUntil(() -> tracking.timer == null));
    }

    /** Cancelling asks first; the server's message follows, and OK goes back to the list, where it is past. */
    @Test
    public void cancelOrder() {
        MainActivity main = Host.login();
        String ref = placeOrder(main, tomorrow(), "9 AM - 11 AM", 1011L);
        open(main, "my-orders.json", "#" + ref);
        tap(main, "#" + ref);
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Cancel order")));
        main.findViewById(R.id.tv_cancel_order).performClick();
        answer("Are you sure you want to cancel the order?");
        answer("Order " + ref + " is cancelled.");
        assertTrue(Host.idleUntil(() -> row(main, "#" + ref).contains("CANCELLED")));
        assertTrue(Host.page(main), Host.page(main).indexOf("Past Orders") < Host.page(main).indexOf("#" + ref));
    }

    /** An order dispatched after its page was opened can no longer be cancelled; the server's error is shown. */
    @Test
    public void cancelTooLateShowsServerError() {
        clock(LocalTime.of(5, 30));
        MainActivity main = Host.login();
        String ref = placeOrder(main, LocalDate.now(), "7 AM - 9 AM", 1011L);
        open(main, "my-orders.json?order=" + ref, "Cancel order");
        clock(LocalTime.of(7, 0));
        main.findViewById(R.id.tv_cancel_order).performClick();
        answer("Are you sure you want to cancel the order?");
        answer("Order " + ref + " is dispatched and can not be cancelled any more.");
        assertEquals("", Host.dialog());
        assertTrue(Host.page(main).startsWith("#" + ref));
    }

    /** The pending amount is paid with the user's zoppies (10 to a rupee); what they fall short of stays pending. */
    @Test
    public void payPendingAmountWithZoppies() {
        MainActivity main = Host.login();
        String ref = placeOrder(main, tomorrow(), "9 AM - 11 AM", 1011L);
        open(main, "my-orders.json?order=" + ref, "₹ 190.00 is pending.");
        main.findViewById(R.id.tv_by_zoppies).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("by Zoppies?")));
        Matcher ask = Pattern.compile("pay ₹\b([\\d.]+) by Zoppies\\?( The remaining amount to be paid will be ₹\b([\\d.]+))?").matcher(Host.dialog());
        assertTrue(Host.dialog(), ask.find());
        answer("by Zoppies?");
        answer(ask.group(1) + " of order " + ref + " is paid with " + Math.round(Double.parseDouble(ask.group(1)) * 10) + " zoppies.");
        if (ask.group(3) != null) {
            assertTrue(Host.idleUntil(() -> Host.page(main).contains("₹ " + ask.group(3) + " is pending.")));
        } else {
            assertTrue(Host.idleUntil(() -> Host.page(main).contains("Amount Paid\n₹ 190.00")));
            assertTrue(Host.page(main), !Host.page(main).contains("is pending."));
        }
        assertTrue(Host.page(main), Host.page(main).contains("Paid by zoppies\n₹ " + ask.group(1) + "\n"));
    }

    /** Another slot is chosen and confirmed; the server's message follows, and the order shows the new slot. */
    @Test
    public void rescheduleDelivery() {
        MainActivity main = Host.login();
        String ref = placeOrder(main, tomorrow(), "9 AM - 11 AM", 1011L);
        open(main, "my-orders.json?order=" + ref, "Reschedule");
        main.findViewById(R.id.tv_reschedule).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("CONFIRM")));
        tap(main, "5 PM - 7 PM");
        main.findViewById(R.id.bt_confirm).performClick();
        answer("Order " + ref + " will now be delivered on " + tomorrow() + ", 5 PM - 7 PM.");
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Delivery between 5 PM - 7 PM Tomorrow")));
    }

    /**
     * An item of a delivered order is returned with a reason and an action, both from the server's lists, and
     * a pickup slot; an item with a reason but no action is refused before anything is sent.
     */
    @Test
    public void returnAnItem() {
        MainActivity main = Host.login();
        open(main, "my-orders.json?order=100001", "Return / Exchange");
        main.findViewById(R.id.tv_return_exchange).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("INITIATE RETURN")));
        main.findViewById(R.id.ib_add).performClick();
        main.findViewById(R.id.tv_reason).performClick();
        assertEquals("Select Reason [Damaged or spoilt, Wrong item]", choices());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle(100);
        main.findViewById(R.id.bt_confirm).performClick();
        answer("Please review the items you want to return.");

        main.findViewById(R.id.tv_action).performClick();
        assertEquals("Select Action [Refund as zoppies, Replace]", choices());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle(100);
        Matcher slot = Pattern.compile("You have selected .*, (.*) for delivery").matcher(Host.page(main));
        assertTrue(Host.page(main), slot.find());
        main.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains(", " + slot.group(1) + ".")));
        answer("We will pick up 1 item(s) on ");
        assertTrue(Host.dialog(), Host.idleUntil(() -> Host.page(main).contains("Delivered between")));
    }

    /** The invoice of a delivered order: its items, savings and taxes. */
    @Test
    public void invoice() {
        MainActivity main = Host.login();
        open(main, "my-orders.json?order=100001", "Invoice");
        main.findViewById(R.id.bt_invoice).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Vat Total")));
        String invoice = Host.page(main);
        assertTrue(invoice, invoice.startsWith("Order Reference : 100001\nAsha Rao"));
        assertTrue(invoice, invoice.contains("Payment Method: cash"));
        assertTrue(invoice, invoice.contains("₹ 180.00\n2\n₹ 320.00\n"));
        assertTrue(invoice, invoice.contains("Product Discount\n- ₹ 57.00\n"));
        assertTrue(invoice, invoice.contains("0.00%\n₹ 320.00\n₹ 0.00\n₹ 320.00\n5.00%\n₹ 174.29\n₹ 8.71\n₹ 183.00\nVat Total\n₹ 8.71"));
    }

    /** A delivered order's payment history shows its cash payment. */
    @Test
    public void paymentHistory() {
        MainActivity main = Host.login();
        open(main, "my-orders.json?order=100001", "Payment history");
        main.findViewById(R.id.tv_payment_history).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).startsWith("Payment Details")));
        assertTrue(Host.page(main), Host.page(main).contains("11:00:00\nCash on Delivery\n₹ 503\n"));
    }

    /**
     * A rating is sent and stored; a rating above three asks once per app version for a Play Store rating,
     * whose Rate opens the store.
     */
    @Test
    public void rateOrder() {
        MainActivity main = Host.login();
        open(main, "my-orders.json?order=100001", "Rate this order");
        RatingBar stars = main.findViewById(R.id.rb_rating);
        stars.setRating(5);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        answer("Thank you for your feedback. Please rate us in the Play Store.");
        assertEquals(Intent.ACTION_VIEW, shadowOf(Host.app()).getNextStartedActivity().getAction());
        assertTrue(Host.idleUntil(() -> com.ralvilin.db.SharedPrefHelper.getOrderRatingFromSharedPref(Host.app(), "100001") == 5));

        stars.setRating(4);
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        assertTrue(Host.idleUntil(() -> com.ralvilin.db.SharedPrefHelper.getOrderRatingFromSharedPref(Host.app(), "100001") == 4));
        assertEquals("", Host.dialog());
        open(main, "my-orders.json?order=100001&again", "Rate this order");
        assertEquals(4f, ((RatingBar) main.findViewById(R.id.rb_rating)).getRating(), 0);
    }

    /** "Add all to cart" puts one of each in-stock item of the order into the cart; what is in it already stays. */
    @Test
    public void addAllItemsToCartAgain() {
        MainActivity main = Host.login();
        Variant apple = ((TrackApplication) main.getApplication()).getDaoSession().getVariantDao().load(1011L);
        apple.setQuantity(2);
        main.updateCart(apple, "add");
        open(main, "my-orders.json?order=100001", "Add all to cart");
        main.findViewById(R.id.tv_add_all_to_cart).performClick();
        assertEquals("The items in stock were added to your cart", ShadowToast.getTextOfLatestToast());
        TreeMap<Long, Integer> cart = new TreeMap<>();
        for (CartItem item : ((TrackApplication) main.getApplication()).getDaoSession().getCartItemDao().loadAll()) {
            cart.put(item.getId(), item.getQ());
        }
        assertEquals("{1011=2, 1062=1, 1111=1}", cart.toString());
        assertTrue(Host.idleUntil(() -> !CartUtils.isSyncInProgress && !CartUtils.isSyncRequired));
    }
}
