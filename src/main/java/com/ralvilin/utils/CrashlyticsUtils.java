/*
 * Sends each app event to several analytics services at once. Most track methods log a Crashlytics
 * Answers event, pass a Bundle to TrackApplication for Firebase, and log a Facebook
 * AppEventsLogger event, usually with the same data under three key styles. The class holds only
 * constant strings and keeps no state between calls; user id and pincode are read from
 * SharedPrefHelper on every call, so no call order is needed among the methods. setUserData and
 * the two memory methods attach context to crash reports rather than log events.
 * trackOrderCompleteEvent is the one composite path: it logs the order, then each variant through
 * trackVariantItemPurchaseEvent and TrackApplication transaction items.
 */
package com.ralvilin.utils;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crash.FirebaseCrash;
import com.ralvilin.R;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Order;
import com.ralvilin.pojo.Variant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

/**
 * This is util is used to send events to crashlytics for analytics and crash logs
 */

public class CrashlyticsUtils {


    /**
     * Answers attribute keys in trackOrderRescheduleEvent; ORDER_TYPE has the same text as the
     * literal "Type" key that trackOrderCompleteEvent writes.
     */
    public static final String ORDER_NEW_TIME = "New Time";
    public static final String ORDER_ORIGINAL_TIME = "Original Time";
    public static final String COMBINED_TIME = "Correlation Time";
    public static final String ORDER_TYPE = "Type";

    /**
     * Not read in this class; whatever string a caller passes reaches the services unchanged. For
     * example, trackInvite(METHOD_SMS, ctx) logs the Facebook event "Invite SMS". CLICKED_THROUGH
     * has the same text as the Answers key in trackOpenAddressChangeDialog.
     */
    public static final String METHOD_FACEBOOK = "Facebook";
    public static final String METHOD_TWITTER = "Twitter";
    public static final String METHOD_WHATSAPP = "Whats App";
    public static final String METHOD_SMS = "SMS";
    public static final String CLICKED_THROUGH = "Clicked";

    /**
     * Answers attribute keys for the "Order Complete" event built in trackOrderCompleteEvent.
     */
    public static final String REVENUE = "Revenue";
    public static final String TAX = "Tax";
    public static final String SHIPPING = "Shipping";
    public static final String CURRENCY_CODE = "Currency Code";
    public static final String VARIANT_COUNT = "Variant Count";

    /**
     * Same text as the literal event name that trackReturnItemInitiatedEvent logs to Answers and
     * Facebook.
     */
    public static final String RETURN_ITEMS_INITIATED = "Return Initiated";

    /**
     * Both RalviLin constants hold "RalviLin", and LOGIN_METHOD_FB holds the same text as
     * METHOD_FACEBOOK, so these values cannot tell the flows apart.
     */
    public static final String SIGN_UP_METHOD_RALVILIN = "RalviLin";

    /**
     * Values for the methodType argument of the login and sign-up trackers, which pass it through
     * as text.
     */
    public static final String LOGIN_METHOD_RALVILIN = "RalviLin";
    public static final String LOGIN_METHOD_FB = "Facebook";

    /**
     * Status and kind strings with the shape of the two String arguments of trackPaymentEvent.
     */
    public static final String TYPE_INITIATED = "INITIATED";
    public static final String TYPE_SUCCESS = "SUCCESS";
    public static final String TYPE_CANCELLED = "CANCELLED";
    public static final String TYPE_FAILURE = "FAILURE";

    /**
     * PAYMENT_TYPE_NOT_AVAILABLE is a short code rather than a readable word like its neighbours.
     */
    public static final String PAYMENT_TYPE_ZOPPIES = "ZOPPIES";
    public static final String PAYMENT_TYPE_ORDER = "ORDER";
    public static final String PAYMENT_TYPE_NOT_AVAILABLE= "NA";

    /**
     * CHECKOUT_PAGE_PRODUCT_SCROLLER is the event name in trackCheckoutPageScrollerEvents for both
     * Answers and Facebook; the rest are short action labels.
     */
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER = "Checkout Product Scroller";
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER_SIMILAR_PRODUCTS = "Similar Products";
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER_ADD_ITEM = "Add item";
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER_REMOVE_ITEM = "Remove item";
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER_OPEN_PRODUCT = "Open Product detail";
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER_CLICK_OTHER_VARIANTS = "See Other Variants";
    public static final String CHECKOUT_PAGE_PRODUCT_SCROLLER_NOTIFY_ME = "Notify Me";
    public static final String CLICK_TYPE_CHECKOUT_PENCIL = "Checkout";
    public static final String CLICK_TYPE_HEADER = "Header";


    /**
     * This method logs the used memory of the memory heap in MB
     * together with the given code and tag
     *
     * @param code- integer value
     * @param tag   - string value
     */

    public static void logMemory(int code, String tag) {
        // Runtime figures cover this process's Java heap only, not native memory.
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, divided by 2^20 to get MB with integer division, so the
        // value is rounded down. For example, 50,000,000 bytes in use gives 47 rather than 47.68.
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;

        // Tab-separated so the three fields stay apart in the crash log. Code 3, tag "Home" and 47
        // MB give "3\tHome\t47".
        String logText = Integer.toString(code) + "\t" + tag + "\t" + Long.toString(usedMemInMB);
        // The same line goes to both Crashlytics and Firebase Crash, so either report shows it.
        Crashlytics.log(logText);
        FirebaseCrash.log(logText);
    }

    /**
     * Records the heap ceiling as a Crashlytics key, so the used-MB figures from logMemory can be
     * read against it. A 256 MB limit is stored as 256.
     */
    public static void setCustomKeyForMemoryHeap(){
        Runtime runtime = Runtime.getRuntime();
        // Same MB conversion as logMemory: maxMemory bytes divided by 2^20, rounded down.
        long maximumHeapSize = runtime.maxMemory() / 1048576L;
        Crashlytics.setLong("maximum_heap_size", maximumHeapSize);
    }


    /**
     * Sets the user data in crashlytics and firebase analytics
     *
     * @param context - context of the current class
     */

    public static void setUserData(Context context) {
        // All three values are read fresh from shared preferences. The isEmpty checks below call
        // methods on them directly, so the helpers must not return null.
        String userId = SharedPrefHelper.getUserIdFromSharedPref(context);
        String name = SharedPrefHelper.getUserNameFromSharedPref(context);
        String email = SharedPrefHelper.getUserEmailFromSharedPref(context);

        // Empty values are skipped, so a user who has not logged in sets no identifiers. Each
        // field is checked on its own, so an id can be set with no name or email.
        if (!userId.isEmpty()) {
            Crashlytics.setUserIdentifier(userId);
            // The Firebase call that follows runs only when TrackApplication's flag is on;
            // Crashlytics gets the value either way.
            if (TrackApplication.isFireBaseEnabled)
                com.google.firebase.a.a_2.a(context).a(userId);
        }



        if (!name.isEmpty()){
            Crashlytics.setUserName(name);
            // As with the id, the Firebase call below is gated by the flag, while Crashlytics
            // always gets the name.
            if (TrackApplication.isFireBaseEnabled)
                com.google.firebase.a.a_2.a(context).a("Name", name);
        }

        if (!email.isEmpty()) {
            Crashlytics.setUserEmail(email);
            // Same gating for email: always set in Crashlytics, sent to Firebase only with the
            // flag on.
            if (TrackApplication.isFireBaseEnabled)
                com.google.firebase.a.a_2.a(context).a("Email", email);
        }
    }

    /**
     * The user id is read from preferences twice, once for Answers and once for the Bundle, so
     * both carry whatever is stored at call time.
     */
    public static void trackForceLogOutEvent(Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Force Log Out")
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        // One Bundle serves both Firebase and Facebook, so the two receive the same snake_case
        // keys.
        Bundle parameters = new Bundle();
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("force_log_out", parameters);
        AppEventsLogger.newLogger(context).logEvent("Force Log Out", parameters);
    }


    /**
     * Send custom event to crashlytics when user does invite
     *
     * @param method  - Medium through which invite is sent
     * @param context - context of the current class
     */

    public static void trackInvite(String method, Context context) {
        // The method string is passed through unchanged to Answers, to Firebase as item_id and to
        // Facebook in the event name.
        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod(method));

        Bundle parameters = new Bundle();
        parameters.putString("item_id", method);
        TrackApplication.getInstance().trackEventInFireBase("share", parameters);
        // Facebook gets no parameters here; the medium is only in the event name, such as "Invite
        // Facebook".
        AppEventsLogger.newLogger(context).logEvent("Invite " + method);
    }

    /**
     * Send custom event to crashlytics when user does Login
     *
     * @param methodType - Type of login method
     * @param loginValue - Successful or Not
     * @param context    - context of the current class
     */

    public static void trackLoginEvent(String methodType, boolean loginValue, Context context) {
        // Answers stores both the method and the boolean outcome, so failed logins are counted as
        // well.
        Answers.getInstance().logLogin(new LoginEvent().putMethod(methodType).putSuccess(loginValue));

        Bundle parameters = new Bundle();
        parameters.putString("login_method", methodType);
        parameters.putBoolean("login_success", loginValue);
        // Firebase receives login_success as a boolean under the "login" event name.
        TrackApplication.getInstance().trackEventInFireBase("login", parameters);

        // A second Bundle is needed because Facebook gets login_success as an int, 1 for true and
        // 0 for false, not a boolean.
        Bundle loginBundle = new Bundle();
        loginBundle.putString("login_method", methodType);
        loginBundle.putInt("login_success", (loginValue ? 1 : 0));
        AppEventsLogger.newLogger(context).logEvent("Login", loginBundle);

    }


    /**
     * Send custom event to crashlytics when user does Sign up
     *
     * @param methodType  - Type of signup method
     * @param signUpValue - Successful or Not
     * @param context     - context of the current class
     */

    public static void trackSignUpEvent(String methodType, boolean signUpValue, Context context) {
        // The success flag goes to Answers and Firebase only.
        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod(methodType)
                .putSuccess(signUpValue));

        Bundle parameters = new Bundle();
        parameters.putString("sign_up_method", methodType);
        parameters.putBoolean("sign_up_success", signUpValue);
        TrackApplication.getInstance().trackEventInFireBase("sign_up", parameters);
        // Facebook's completed-registration event is logged whatever signUpValue is, and carries
        // only the method under fb_registration_method.
        Bundle loginBundle = new Bundle();
        loginBundle.putString("fb_registration_method", methodType);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration", loginBundle);

    }



    /**
     * Send custom event to crashlytics when user does Sign Out
     *
     * @param context - context of the current class
     */

    public static void trackSignOutEvent(Context context) {
        // Same pattern as trackForceLogOutEvent, with its own event names: the user id is read
        // twice and one Bundle is shared by Firebase and Facebook.
        Answers.getInstance().logCustom(new CustomEvent("Sign Out")
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        Bundle parameters = new Bundle();
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("sign_out", parameters);
        AppEventsLogger.newLogger(context).logEvent("Sign Out", parameters);
    }

    /**
     * Send custom event to crashlytics when user cancels an order
     *
     * @param context - context of the current class
     */

    public static void trackOrderCancelEvent(Context context) {
        // Only the user id is sent; no order detail reaches any of the three services.
        Answers.getInstance().logCustom(new CustomEvent("Order Cancelled")
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        Bundle parameters = new Bundle();
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("order_cancelled", parameters);
        AppEventsLogger.newLogger(context).logEvent("Order Cancelled", parameters);
    }

    /**
     * Send custom event to crashlytics when user rates an order
     *
     * @param rating  - star rating of order
     * @param orderID - order ID
     * @param context - context of the current class
     */

    public static void trackOrderRatingEvent(float rating, String orderID, Context context) {
        // The rating goes to Answers as a number attribute, alongside user id and order id.
        Answers.getInstance().logCustom(new CustomEvent("Order Rated")
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context))
                .putCustomAttribute("ORDER_ID", orderID)
                .putCustomAttribute("RATING", rating));

        // putFloat keeps the rating numeric for Firebase and Facebook; for example, 4.5 stays 4.5
        // rather than becoming text.
        Bundle parameters = new Bundle();
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        parameters.putString("order_id", orderID);
        parameters.putFloat("rating", rating);
        TrackApplication.getInstance().trackEventInFireBase("order_rated", parameters);
        AppEventsLogger.newLogger(context).logEvent("Order Rated", parameters);
    }


    /**
     * Send custom event to crashlytics when server returns unexpected error in response
     *
     * @param context - context of the current class
     */

    public static void trackUnexpectedResponseEvent(Context context, int statusCode, String url) {
        // Status code, url, pincode and user id go to all three services, so a failing response
        // can be matched to a location and a user.
        Answers.getInstance().logCustom(new CustomEvent("Unexpected Server Response")
                .putCustomAttribute("STATUS_CODE", statusCode)
                .putCustomAttribute("URL", url)
                .putCustomAttribute("PINCODE", SharedPrefHelper.getPincodeFromSharedPref(context))
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        // Each preference is read again for the Bundle, separately from the reads for Answers
        // above.
        Bundle parameters = new Bundle();
        parameters.putInt("status_code", statusCode);
        parameters.putString("url", url);
        parameters.putString("pincode", SharedPrefHelper.getPincodeFromSharedPref(context));
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));

        TrackApplication.getInstance().trackEventInFireBase("unexpected_server_response", parameters);
        AppEventsLogger.newLogger(context).logEvent("Unexpected Server Response", parameters);
    }

    /**
     * The arguments cross over: value fills the TYPE/type key and eventType fills
     * PAYMENT_TYPE/payment_type.
     */
    public static void trackPaymentEvent(Context context,String value,String eventType) {
        Answers.getInstance().logCustom(new CustomEvent("Payment")
                .putCustomAttribute("TYPE", value)
                .putCustomAttribute("PAYMENT_TYPE", eventType)
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        Bundle parameters = new Bundle();
        parameters.putString("type", value);
        parameters.putString("payment_type", eventType);
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("payment", parameters);
        AppEventsLogger.newLogger(context).logEvent("Payment", parameters);
    }

    /**
     * Same fields and order as trackUnexpectedResponseEvent; only the event names differ, so the
     * two kinds of failure stay apart in the reports.
     */
    public static void trackServerErrorCodeEvent(Context context, int statusCode, String url) {
        Answers.getInstance().logCustom(new CustomEvent("Server Error Response Code")
                .putCustomAttribute("STATUS_CODE", statusCode)
                .putCustomAttribute("URL", url)
                .putCustomAttribute("PINCODE", SharedPrefHelper.getPincodeFromSharedPref(context))
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        Bundle parameters = new Bundle();
        parameters.putInt("status_code", statusCode);
        parameters.putString("url", url);
        parameters.putString("pincode", SharedPrefHelper.getPincodeFromSharedPref(context));
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("server_error_response_code", parameters);
        AppEventsLogger.newLogger(context).logEvent("Server Error Response Code", parameters);
    }


    /**
     * Only the caller's type string is attached; no user id is read here, unlike most trackers.
     */
    public static void trackReturnItemInitiatedEvent(String value, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Return Initiated")
        .putCustomAttribute("TYPE", value));
        Bundle parameters = new Bundle();
        parameters.putString("type", value);
        TrackApplication.getInstance().trackEventInFireBase("return_initiated", parameters);
        AppEventsLogger.newLogger(context).logEvent("Return Initiated", parameters);
    }

    /**
     * No status code is sent because the response here is empty rather than failed; url, pincode
     * and user id identify the call.
     */
    public static void trackEmptyWidgetEvent(Context context, String url) {
        Answers.getInstance().logCustom(new CustomEvent("Empty Widget Response")
                .putCustomAttribute("URL", url)
                .putCustomAttribute("PINCODE", SharedPrefHelper.getPincodeFromSharedPref(context))
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        Bundle parameters = new Bundle();
        parameters.putString("url", url);
        parameters.putString("pincode", SharedPrefHelper.getPincodeFromSharedPref(context));
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("empty_widget_response", parameters);
        AppEventsLogger.newLogger(context).logEvent("Empty Widget Response", parameters);
    }



    /**
     * Logs a finished order. An Answers summary comes first, then one TrackApplication
     * transaction, then one purchase event and one transaction item per variant, and last a
     * Facebook purchase. An order with 3 variants gives 3 Answers purchase events, 3 transaction
     * items and fb_num_items 3.
     */
    public static void trackOrderCompleteEvent(Order order, Context context) {
        Answers.getInstance().logCustom(new CustomEvent("Order Complete")
                .putCustomAttribute(REVENUE, order.getInvoiceAmount())
                .putCustomAttribute(TAX, 0)
                .putCustomAttribute(SHIPPING, order.getShipping())
                .putCustomAttribute(CURRENCY_CODE, context.getResources().getString(R.string.currency_code))
                .putCustomAttribute(VARIANT_COUNT, order.getVariants().size())
                .putCustomAttribute("Type", order.getType()));
        // The variant list is read once and used by the loop and the Facebook bundle; Variant
        // Count above reads its size separately.
        final ArrayList<Variant> variants = order.getVariants();

        // The transaction must be added before its items; both use the order's reference number,
        // with tax 0 and the currency code from the currency_code resource.
        TrackApplication.getInstance().addTransaction(order.getReferenceNumber(), context.getResources().getString(R.string.app_name), order.getInvoiceAmount(), 0, order.getShipping(), context.getResources().getString(R.string.currency_code));

        // Each variant is logged to Answers through trackVariantItemPurchaseEvent, then added as
        // an item at its actual price and quantity. An empty list adds no items but still logs the
        // order.
        for (int i = 0; i < variants.size(); i++) {
            Variant variant = variants.get(i);
            CrashlyticsUtils.trackVariantItemPurchaseEvent(variants.get(i), context);
            TrackApplication.getInstance().addTransactionItem(order.getReferenceNumber(), variant.getFullName(), String.valueOf(variant.getId()), "", variant.getActualPrice(), variant.getQuantity(), context.getResources().getString(R.string.currency_code));
        }
        // The Facebook bundle uses a fixed "INR", not the currency_code resource used above, and
        // the order reference as content id.
        Bundle params = new Bundle();
        params.putString("fb_currency", "INR");
        params.putInt("fb_num_items", variants.size());
        params.putString("fb_content_type", "Order");
        params.putString("fb_content_id", order.getReferenceNumber());
        // The invoice amount is logged as the Facebook purchase value, next to the item count and
        // reference in params.
        AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(order.getInvoiceAmount()), Currency.getInstance("INR"), params);
    }


    /**
     * Send custom event to crashlytics when a user reschedules an order
     *
     * @param context - context of the current class
     */

    public static void trackOrderRescheduleEvent(String fromTime, String toTime, Context context) {
        // The combined attribute joins both times with " to ": "10:00" and "12:00" give "10:00 to
        // 12:00". This lets a single attribute show the whole change.
        Answers.getInstance().logCustom(new CustomEvent("Order Rescheduled")
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context))
                .putCustomAttribute(ORDER_ORIGINAL_TIME, fromTime)
                .putCustomAttribute(ORDER_NEW_TIME, toTime)
                .putCustomAttribute(COMBINED_TIME, fromTime + " to " + toTime));

        // The Bundle repeats the three time values under snake_case keys, with the user id read
        // again from preferences.
        Bundle parameters = new Bundle();
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        parameters.putString("original_time", fromTime);
        parameters.putString("new_time", toTime);
        parameters.putString("correlation_time", fromTime + " to " + toTime);

        TrackApplication.getInstance().trackEventInFireBase("order_rescheduled", parameters);

        AppEventsLogger.newLogger(context).logEvent("Order Rescheduled", parameters);
    }


    /**
     * Send custom event to crashlytics when user opens the address change dialog
     *
     * @param context - context of the current class
     */

    public static void trackOpenAddressChangeDialog(String clickType, Context context) {
        // clickType is stored under "Clicked" in Answers and "clicked_through" in Firebase and
        // Facebook.
        Answers.getInstance().logCustom(new CustomEvent("Address Dialog Opened")
                .putCustomAttribute("Clicked", clickType));

        Bundle parameters = new Bundle();
        parameters.putString("clicked_through", clickType);
        TrackApplication.getInstance().trackEventInFireBase("address_dialog_opened", parameters);
        AppEventsLogger.newLogger(context).logEvent("Address Dialog Opened", parameters);
    }

    /**
     * Send custom event to crashlytics when user begins checkout
     *
     * @param context - context of the current class
     */

    public static void trackStartCheckout(double valueToSum, String currency, int numItems, Context context) {

        // Currency.getInstance throws if the code is not a known ISO 4217 code, and before the
        // Firebase and Facebook calls below, so a bad code sends none of the three events.
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(BigDecimal.valueOf(valueToSum))
                .putCurrency(Currency.getInstance(currency))
                .putItemCount(numItems));

        // Firebase gets the total and the caller's currency but no item count.
        Bundle parameters = new Bundle();
        parameters.putDouble("value", valueToSum);
        parameters.putString("currency", currency);
        TrackApplication.getInstance().trackEventInFireBase("begin_checkout", parameters);

        // Facebook gets the total as the event's value to sum, the item count, and a fixed "INR"
        // currency whatever currency was passed.
        Bundle facebookParameters = new Bundle();
        facebookParameters.putInt("fb_num_items", numItems);
        facebookParameters.putString("fb_currency", "INR");
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_initiated_checkout", valueToSum, facebookParameters);

    }


    /**
     * Send custom event to crashlytics when user clicks see other variants from product description page
     *
     * @param context - context of the current class
     */
    public static void trackSeeOtherVariantsEvent(Context context) {

        // Only the user id is attached; the product viewed is not recorded.
        Answers.getInstance().logCustom(new CustomEvent("See Other Variants Clicked")
                .putCustomAttribute("USER_ID", SharedPrefHelper.getUserIdFromSharedPref(context)));

        Bundle parameters = new Bundle();
        parameters.putString("user_id", SharedPrefHelper.getUserIdFromSharedPref(context));
        TrackApplication.getInstance().trackEventInFireBase("see_other_variants_clicked", parameters);
        AppEventsLogger.newLogger(context).logEvent("See Other Variants Clicked", parameters);
    }


    /**
     * Send purchase event to crashlytics for a purchased variant
     *
     * @param context - context of the current class
     */

    public static void trackVariantItemPurchaseEvent(Variant variant, Context context) {
        // Sends one Answers purchase per variant. putSuccess is always true, as the method is only
        // reached for completed orders, and it is used only by trackOrderCompleteEvent in this
        // class.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(variant.getActualPrice()))
                .putCurrency(Currency.getInstance(context.getResources().getString(R.string.currency_code)))
                .putItemName(variant.getFullName())
                .putItemId(String.valueOf(variant.getId()))
                .putSuccess(true));
    }



    /**
     * The add goes to Answers with price, name and id, to TrackApplication as the Variant object,
     * and to Facebook with the price as the value to sum.
     */
    public static void trackAddToCart(Variant variant, Context context) {
        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putItemPrice(BigDecimal.valueOf(variant.getActualPrice()))
                .putCurrency(Currency.getInstance(context.getResources().getString(R.string.currency_code)))
                .putItemName(variant.getFullName())
                .putItemId(String.valueOf(variant.getId())));

        // Firebase-side logging goes through TrackApplication's own method here rather than
        // trackEventInFireBase.
        TrackApplication.getInstance().logAddToCart(variant);

        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", String.valueOf(variant.getId()));
        parameters.putString("fb_currency", "INR");
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_cart", variant.getActualPrice(), parameters);
    }

    /**
     * No Answers event is logged for a removal. Facebook gets the add-to-cart event name with the
     * price negated, so a variant at 120 is logged with value -120.
     */
    public static void logRemoveFromCart(Variant variant, Context context) {
        TrackApplication.getInstance().logRemoveFromCart(variant);
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", String.valueOf(variant.getId()));
        parameters.putString("fb_currency", "INR");
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_cart", -1 * variant.getActualPrice(), parameters);

    }


    public static void trackContentViewEvent(String value, String type, Context context){
        // The same value string is both the content name and the content id; type is the content
        // type.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(value)
                .putContentType(type)
                .putContentId(value));

        Bundle parameters = new Bundle();
        // Firebase marks every view with item_category "screen", whatever type is passed, with the
        // value as item_name.
        parameters.putString("item_category", "screen");
        parameters.putString("item_name", value);
        TrackApplication.getInstance().trackEventInFireBase("view_item", parameters);

        // Facebook gets value as fb_content_id and type as fb_content_type.
        Bundle facebookParameters = new Bundle();
        facebookParameters.putString("fb_content_id", value);
        facebookParameters.putString("fb_content_type", type);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_content_view", facebookParameters);
    }

    public static void trackSearchEvent(String value, Context context){
        // The query is sent to all three services: as the Answers query, the Firebase search_term
        // and the Facebook fb_search_string.
        Answers.getInstance().logSearch(new SearchEvent()
                        .putQuery(value));

        Bundle parameters = new Bundle();
        parameters.putString("search_term", value);
        TrackApplication.getInstance().trackEventInFireBase("search", parameters);

        Bundle facebookParameters = new Bundle();
        facebookParameters.putString("fb_search_string", value);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_search", facebookParameters);
    }

    /**
     * The caller's itemType is sent under TYPE to Answers and type to Firebase and Facebook. The
     * event name is the same constant for Answers and Facebook and a snake_case literal for
     * Firebase.
     */
    public static void trackCheckoutPageScrollerEvents(String itemType, Context context){
        Answers.getInstance().logCustom(new CustomEvent(CHECKOUT_PAGE_PRODUCT_SCROLLER)
        .putCustomAttribute("TYPE", itemType));
        Bundle parameters = new Bundle();
        parameters.putString("type", itemType);
        TrackApplication.getInstance().trackEventInFireBase("checkout_product_scroller", parameters);

        AppEventsLogger.newLogger(context).logEvent(CHECKOUT_PAGE_PRODUCT_SCROLLER, parameters);
    }

}
