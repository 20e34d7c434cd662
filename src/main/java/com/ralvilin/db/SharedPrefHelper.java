/*
 * Static helpers that save and load app state in private SharedPreferences files, writing each
 * change at once with commit(). Most values live in "SharedPref_Settings", while cart totals,
 * per-order ratings, share messages, footer data and offer lists each have their own file. The
 * login flag is also copied into the static MainActivity.isLoggedIn on every read and write, and
 * putUserIdInSharedPref sets that flag from the user id. Category data goes through
 * putCatDataInSharedPrefAndUpdateNavigationDrawer, which compares an md5 of the incoming JSON with
 * the one saved by putCatDataInSharedPref and refreshes the navigation drawer only when they
 * differ. Getters wrapped in try/catch return their built-in default when the lookup throws, for
 * example on a null context; the others need a non-null context.
 */
package com.ralvilin.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.ralvilin.MainActivity;
import com.ralvilin.ralvilin.NavigationDrawerFragment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SharedPrefHelper {
    /**
     * Separate preference files: ORDER_RATING_PREF uses each order id as a key, and CART_VALUES
     * holds the cart totals (item count, savings, amount to pay, user zoppies, zoppie offer).
     */
    private static final String ORDER_RATING_PREF = "order_rating_pref";
    private static final String CART_VALUES = "cart_values";

    /**
     * Public key names for values stored in "SharedPref_Settings", so other code can refer to the
     * same entries by name.
     */
    public static final String LOYALTY_SLABS = "loyaltySlabs";
    public static final String LOYALTY_SLAB_ACHIEVEMENT = "loyaltySlabAchievement";
    public static final String NUMBER_OF_UNREAD_NOTIFICATIONS = "numberOfUnreadNotifications";

    /**
     * Shared Preference file name
     * Keys in Shared preference file
     */
    public static final String SHARE_MESSAGES_PREF = "Share_Messages_pref";

    /**
     * Public key names handed to putMessageInSharePref as its key argument. That method stores
     * whatever key it is given in SHARE_MESSAGES_PREF.
     */
    public static final String SHARE_MESSAGE_EMAIL_MESSAGE_KEY = "emailMessage";
    public static final String SHARE_MESSAGE_FACEBOOK_KEY = "facebookMessage";
    public static final String SHARE_MESSAGE_TWITTER_KEY = "twitterMessage";
    public static final String SHARE_MESSAGE_WHATS_APP_KEY = "whatsAppMessage";
    public static final String SHARE_MESSAGE_SHARE_TEXT_KEY = "shareMessage";
    public static final String SHARE_MESSAGE_EMAIL_SUBJECT_KEY = "emailSubject";

    public static final String SHARE_REFERRAL_MESSAGE = "referralMessage";
    public static final String SHARE_REFERRAL_TITLE = "referralTitle";
    public static final String SHARE_REFERRAL_IMAGE = "referralImage";

    public static final String SHARE_APP_STORE_LINK_KEY = "appStoreLink";
    public static final String SHARE_PLAY_STORE_LINK_KEY = "playStoreLink";
    public static final String SHARE_WINDOWS_STORE_LINK_KEY = "windowsStoreLink";

    /**
     * Stores the unread-notification count in "SharedPref_Settings". It does not check for a null
     * context.
     */
    public static void putNumberOfUnreadNotificationsInSharedPref(Context context, int numberOfUnreadNotifications){
        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
        editor.putInt(NUMBER_OF_UNREAD_NOTIFICATIONS, numberOfUnreadNotifications);
        editor.commit();

    }

    public static int getNumberOfUnreadNotifications(Context context){
        SharedPreferences preferences = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE);
        // The default of -1 lets callers tell "never stored" apart from a stored count of zero.
        return preferences.getInt(NUMBER_OF_UNREAD_NOTIFICATIONS, -1);
    }

    /**
     * Saves a rating under the order id itself as the key in ORDER_RATING_PREF, so rating the same
     * order again replaces the earlier value.
     */
    public static void putOrderRatingInSharedPref(Context context, String orderId, float rating){
        SharedPreferences.Editor editor = context.getSharedPreferences(ORDER_RATING_PREF, Context.MODE_PRIVATE).edit();
        editor.putFloat(orderId, rating);
        editor.commit();
    }

    public static float getOrderRatingFromSharedPref(Context context, String orderId){
        SharedPreferences preferences = context.getSharedPreferences(ORDER_RATING_PREF, Context.MODE_PRIVATE);
        // Returns 0 for an order with no stored rating, so a stored rating of 0 looks the same as
        // no rating.
        return preferences.getFloat(orderId, 0);
    }

    /**
     * Writes the email only when an activity is given; a null activity does nothing.
     * getUserEmailFromSharedPref reads the same "userEmail" key back.
     */
    public static void putUserEmailInSharedPref(AppCompatActivity activity, String userEmail){
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("userEmail", userEmail);
            editor.commit();
        }
    }

    public static String getUserIdFromSharedPref(Context context){
        // A null context returns an empty string instead of throwing, and the same empty string
        // comes back when no id is stored.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("userID", "");
    }

    /**
     * Saving the user id also sets the login flag and refreshes MainActivity's overflow menu, so
     * login state follows the stored id. userId must be non-null, because isEmpty() is called on
     * it after the commit.
     */
    public static void putUserIdInSharedPref(AppCompatActivity activity, String userId){
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("userID", userId);
            editor.commit();

            // A non-empty id counts as logged in and an empty id as logged out. For example, ""
            // stores isLoggedIn=false and sets MainActivity.isLoggedIn to false.
            if(!userId.isEmpty()){
                putLoginBooleanInSharedPref(activity, true);
            }else{
                putLoginBooleanInSharedPref(activity, false);
            }

            // The menu refresh runs after both commits, so updateOverFlowMenu sees the new id and
            // login flag.
            if(activity instanceof MainActivity){
                ((MainActivity)activity).updateOverFlowMenu();
            }
        }
    }

    public static String getUserNameFromSharedPref(Context context){
        // Returns "" both when the context is null and when no profile name is stored.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("userProfileName", "");
    }

    public static void putUserNameInSharedPref(AppCompatActivity activity, String userName){
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("userProfileName", userName);
            editor.commit();
        }
    }

    public static String getUserPhoneFromSharedPref(Context context){
        // Same null-context and missing-value behaviour as the other profile getters: both give
        // "".
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("userPhone", "");
    }

    public static void putUserPhoneInSharedPref(AppCompatActivity activity, String userPhone){
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("userPhone", userPhone);
            editor.commit();
        }
    }

    public static String getUserProfileImageLinkFromSharedPref(Context context){
        // Returns the stored profile image link, or "" for a null context or when nothing is
        // stored.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("profileImage", "");
    }

    public static void putUserProfileImageLinkInSharedPref(AppCompatActivity activity, String profileImage){
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("profileImage", profileImage);
            editor.commit();
        }
    }

    public static String getUserEmailFromSharedPref(Context context){
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("userEmail", "");
    }


    /**
     * Stores the login flag and copies it into the static MainActivity.isLoggedIn. If the write
     * throws, the exception is swallowed and the static copy is left unchanged.
     */
    public static void putLoginBooleanInSharedPref(Context context, boolean loginStatus){
        if(context == null){
            return;
        }

        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isLoggedIn", loginStatus);
            editor.commit();

            // The static mirror is set only after commit() returns, so it is never ahead of the
            // stored flag.
            MainActivity.isLoggedIn = loginStatus;
        }catch(Exception ex){
        }
    }

    /**
     * Reads the login flag and also refreshes MainActivity.isLoggedIn with it. A null context
     * returns false without touching the static field.
     */
    public static boolean getLoginBooleanFromSharedPref(Context context){
        boolean loginStatus = false;

        if(context == null){
            return loginStatus;
        }

        try{
            loginStatus = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false);
            MainActivity.isLoggedIn = loginStatus;
        }catch(Exception ex){

        }

        return loginStatus;
    }

    /**
     * Needs a non-null context, because there is no null check or try/catch here. Defaults to
     * false when the flag was never stored.
     */
    public static boolean getPincodeSetBoolFromSharedPref(Context context){
        return context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getBoolean("isPincodeSet", false);
    }

    public static void putPincodeSetBoolInSharedPref(Context context, boolean isPincodeSetBool){
        if(context == null){
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPincodeSet", isPincodeSetBool);
        editor.commit();
    }

    /**
     * Overwrites the stored category hash with an empty string rather than removing it.
     * putCatDataInSharedPrefAndUpdateNavigationDrawer then compares the next incoming hash against
     * that empty value.
     */
    public static void clearCatDataMd5Hash(Context context){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("new_catData_md5", "");
            editor.commit();
        }catch(Exception ex){
        }
    }

    /**
     * Removes the endpoint key, so getEndpointFromSharedPref returns null until
     * putEndpointInSharedPref is called again.
     */
    public static void clearEndpointFromSharedPref(Context context){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.remove("endpoint");
            editor.commit();
        }catch(Exception ex){
        }
    }

    public static void putGUIDInSharedPref(Context context, String guid){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("guid", guid);
            editor.commit();
        }catch(Exception ex){
        }
    }

    /**
     * Returns null when no guid is stored, or when the lookup throws (for example on a null
     * context), so callers must handle null.
     */
    public static String getGUIDFromSharedPref(Context context){
        String guid = null;

        try{
            guid = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("guid", null);
        }catch(Exception ex){
        }

        return guid;
    }
    public static void putVersionCodeToSharedPref(Context context, int versionCode){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putInt("version_code", versionCode);
            editor.commit();
        }catch(Exception ex){
        }
    }

    public static int getVersionCodeFromSharedPref(Context context){
        // Defaults to 1, both for a missing key and when the read throws.
        int versionCode = 1;

        try{
            versionCode = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getInt("version_code", 1);
        }catch(Exception ex){
        }

        return versionCode;
    }

    public static void putPaymentTypeInSharedPref(Context context, String payment_type){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("payment_type", payment_type);
            editor.commit();
        }catch(Exception ex){

        }
    }

    public static String getPaymentTypeFromSharedPref(Context context){
        // "NA" is returned when no payment type is stored or the read fails.
        String payment_type = "NA";

        try{
            payment_type = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("payment_type", "NA");
        }catch(Exception ex){

        }

        return payment_type;
    }

    public static void putPincodeInSharedPref(Context context, String pincode){
        if(context == null){
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
        editor.putString("pincode", pincode);
        editor.commit();
    }

    /**
     * Needs a non-null context, unlike putPincodeInSharedPref, which ignores null. A missing
     * pincode reads as "".
     */
    public static String getPincodeFromSharedPref(Context context){
        return context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("pincode", "");
    }

    public static void putOrderTypeInSharedPref(Context context, String order_type){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("order_type", order_type);
            editor.commit();
        }catch(Exception ex){

        }
    }

    public static String getOrderTypeFromSharedPref(Context context){
        // Falls back to "DELIVERY" when nothing is stored or the read throws.
        String order_type = "DELIVERY";

        try{
            order_type = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("order_type", "DELIVERY");
        }catch(Exception ex){

        }

        return order_type;
    }

    public static void putCouponCodeInSharedPref(Context context, String coupon_code){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("coupon_code", coupon_code);
            editor.commit();
        }catch(Exception ex){
        }
    }

    public static String getCouponCodeFromSharedPref(Context context){
        // An empty string means no coupon, both when none is stored and when the read fails.
        String coupon_code = "";

        try{
            coupon_code = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("coupon_code", "");
        }catch(Exception ex){

        }

        return coupon_code;
    }

    public static void putDeliveryTypeInSharedPref(Context context, String delivery_type){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("delivery_type", delivery_type);
            editor.commit();
        }catch(Exception ex){
        }
    }

    public static String getDeliveryTypeFromSharedPref(Context context){
        // Falls back to "Home Delivery" when no delivery type is stored or the read throws.
        String delivery_type = "Home Delivery";

        try{
            delivery_type = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("delivery_type", "Home Delivery");
        }catch(Exception ex){

        }

        return delivery_type;
    }

    /**
     * Uses the product id's decimal text as the key in "SharedPref_Settings", so product 42 is
     * stored under "42" in the same file as the named settings.
     */
    public static void putSelectedVariantOfProductInSharedPref(Context context, long productId, long variantId){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putLong(productId+"", variantId);
            editor.commit();
        }catch(Exception ex){
        }
    }

    /**
     * Looks up the saved variant id for the product, then loads that Variant through the
     * application's DAO session. The context's application must be a TrackApplication; otherwise
     * the cast throws and null is returned.
     */
    public static Variant getSelectedVariantOfProductInSharedPref(Context context, long productId){
        Variant variant = null;
        try{
            // An unknown product gives variant id 0, so the DAO is then asked to load id 0.
            long variantId = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getLong(productId+"", 0);
            variant = ((TrackApplication)context.getApplicationContext()).getDaoSession().getVariantDao().load(variantId);
        }catch(Exception ex){

        }

        return variant;
    }

    /**
     * Ignores a null context. getAddressIdFromSharedPref returns -1 when no address id was ever
     * stored.
     */
    public static void putAddressIdInSharedPref(Context context, long addressId){
        if(context == null){
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
        editor.putLong("addressId", addressId);
        editor.commit();
    }

    public static long getAddressIdFromSharedPref(Context context){
        // Needs a non-null context; -1 marks that no address id has been saved.
        return context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getLong("addressId", -1);
    }

    public static void putAddressListHeadingInSharedPref(String heading, Context context){
        // Neither this setter nor its getter checks for null, so a null context throws. The getter
        // returns null when no heading is stored.
        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
        editor.putString("addressListHeadingKey", heading);
        editor.commit();
    }

    public static String getAddressListHeadingInSharedPref(Context context){
        return context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("addressListHeadingKey", null);
    }

    public static void putReferralEarningTextInSharedPref(Context context, String referralEarningText){
        // Stores the referral earning text; getReferralEarningTextFromSharedPref returns null if
        // it was never set.
        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
        editor.putString("referral_earning_text", referralEarningText);
        editor.commit();
    }

    public static String getReferralEarningTextFromSharedPref(Context context){
        return context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("referral_earning_text", null);
    }

    /**
     * The key comes from the caller, normally one of the SHARE_* constants, and is written into
     * the SHARE_MESSAGES_PREF file rather than "SharedPref_Settings".
     */
    public static void putMessageInSharePref(Context context, String key, String message){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_MESSAGES_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(key, message);
        editor.commit();
    }

    /**
     * Exceptions are swallowed, so a failed write leaves the previous endpoint in place with no
     * signal to the caller.
     */
    public static void putEndpointInSharedPref(Context context, String endPoint){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("endpoint", endPoint);
            editor.commit();
        }catch(Exception ex){
        }
    }

    /**
     * Returns null when no endpoint is stored, after clearEndpointFromSharedPref, or when the read
     * throws.
     */
    public static String getEndpointFromSharedPref(Context context){
        String endpoint = null;

        try{
            endpoint = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("endpoint", null);

        }catch(Exception ex){
        }

        return endpoint;
    }

    /**
     * Item count as a long from CART_VALUES. It is 0 when unset or when the read fails.
     */
    public static long getCartItemCountFromSharedPref(Context context){

        long value=0;
        try{
            value = context.getSharedPreferences(CART_VALUES, Context.MODE_PRIVATE).getLong("itemCount",0);

        }catch(Exception ex){
            //default value will be 0
        }

        return value;
    }
    /**
     * Savings are stored as a float and widened to double on read.
     */
    public static double getCartSavingsFromSharedPref(Context context){

        double value=0;
        try{
            value = context.getSharedPreferences(CART_VALUES, Context.MODE_PRIVATE).getFloat("savings",0);

        }catch(Exception ex){
            //default value will be 0
        }

        return value;
    }
    /**
     * Narrowing to float loses precision, so 0.1 comes back from getCartSavingsFromSharedPref as
     * 0.10000000149011612.
     */
    public static void putCartSavingsInSharedPref(Context context,double value){

        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(CART_VALUES,Context.MODE_PRIVATE).edit();
            editor.putFloat("savings", (float) value);
            editor.commit();
        }catch(Exception ex){
        }
    }
    /**
     * Stored as a float like savings, so the same precision loss applies to the amount to pay.
     */
    public static void putCartYouPayInSharedPref(Context context,double value){

        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(CART_VALUES,Context.MODE_PRIVATE).edit();
            editor.putFloat("youPay", (float) value);
            editor.commit();
        }catch(Exception ex){
        }
    }
    /**
     * Widens the stored float to double; 0 when unset or when the read throws.
     */
    public static double getCartYouPayFromSharedPref(Context context){

        double value=0;
        try{
            value = context.getSharedPreferences(CART_VALUES, Context.MODE_PRIVATE).getFloat("youPay",0);

        }catch(Exception ex){
            //default value will be 0
        }

        return value;
    }
    /**
     * Stored as a long under "userZoppies" in CART_VALUES.
     */
    public static void putCartUserZoppiesInSharedPref(Context context,long value){

        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(CART_VALUES,Context.MODE_PRIVATE).edit();
            editor.putLong("userZoppies", value);
            editor.commit();
        }catch(Exception ex){
        }
    }
    /**
     * Returns the stored "userZoppies" long, or 0 when unset or unreadable.
     */
    public static long getCartUserZoppiesFromSharedPref(Context context){

        long value=0;
        try{
            value = context.getSharedPreferences(CART_VALUES, Context.MODE_PRIVATE).getLong("userZoppies",0);

        }catch(Exception ex){
            //default value will be 0
        }

        return value;
    }
    /**
     * Stores the offer text under "zoppieOffer"; a null value stores null, which reads back as
     * null.
     */
    public static void putCartZoppieOfferInSharedPref(Context context,String value){

        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(CART_VALUES,Context.MODE_PRIVATE).edit();
            editor.putString("zoppieOffer", value);
            editor.commit();
        }catch(Exception ex){
        }
    }
    /**
     * Null means no offer was stored or the read failed.
     */
    public static String getCartZoppieOfferFromSharedPref(Context context){

        String value=null;
        try{
            value = context.getSharedPreferences(CART_VALUES, Context.MODE_PRIVATE).getString("zoppieOffer",null);

        }catch(Exception ex){
            //null value
        }

        return value;
    }
    /**
     * Pairs with getCartItemCountFromSharedPref. Exceptions are swallowed, so the count may stay
     * stale.
     */
    public static void putCartItemCountInSharedPref(Context context,long value){

        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(CART_VALUES,Context.MODE_PRIVATE).edit();
            editor.putLong("itemCount", value);
            editor.commit();
        }catch(Exception ex){
        }
    }

    /**
     * Each rating value has its own flag, so rating 5 checks "play_store_rating_5" and rating 3
     * checks "play_store_rating_3" independently.
     */
    public static boolean isRatedInPlayStoreFromSharedPref(Context context, int rating){
        boolean isRated = false;

        try{
            isRated = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getBoolean("play_store_rating_" + rating, false);
        }catch(Exception ex){

        }

        return isRated;
    }

    /**
     * Only ever writes true; there is no method here that clears one of these flags.
     */
    public static void putRatedInPlayStoreInSharedPref(Context context, int rating){
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("play_store_rating_"+rating, true);
            editor.commit();
        }catch(Exception ex){
        }
    }

    /*
    * putUserLoyaltySlabInSharedPref => stores user loyalty slab
    * */
    public static void putUserLoyaltySlabInSharedPref(AppCompatActivity activity, String loyaltySlabs){
        // A null activity skips the write silently.
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("loyaltySlab", loyaltySlabs);
            editor.commit();
        }
    }

    /*
    * getUserLoyaltySlabFromSharedPref => provides user loyalty slab
    * */
    public static String getUserLoyaltySlabFromSharedPref(Context context){
        // Returns "" for a null context or when no slab is stored.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("loyaltySlab", "");
    }

    /*
    * putUserLoyaltySlabLinkInSharedPref => stores user loyalty slab link
    * */
    public static void putUserLoyaltySlabLinkInSharedPref(AppCompatActivity activity, String loyaltySlabs){
        // Stores under "loyaltySlabLink", a separate key from "loyaltySlab", so the slab and its
        // link are saved independently.
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString("loyaltySlabLink", loyaltySlabs);
            editor.commit();
        }
    }

    /*
    * getUserLoyaltySlabLinkFromSharedPref => provides user loyalty slab link
    * */
    public static String getUserLoyaltySlabLinkFromSharedPref(Context context){
        // Returns "" for a null context or a missing link.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("loyaltySlabLink", "");
    }

    /*
    * putLoyaltySlabsInSharedPref => stores all possible loyalty slabs
    * */
    public static void putLoyaltySlabsInSharedPref(AppCompatActivity activity, String loyaltySlabs){
        // Stores the whole slab list as one string under LOYALTY_SLABS.
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString(LOYALTY_SLABS, loyaltySlabs);
            editor.commit();
        }
    }

    /*
    * getLoyaltySlabsFromSharedPref => provides all possible loyalty slabs
    * */
    public static String getLoyaltySlabsFromSharedPref(Context context){
        // Returns "" when the context is null or no slab list is stored.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString(LOYALTY_SLABS, "");
    }

    /*
    * putUserLoyaltySlabAchievementInSharedPref => the slab that the user has achieved
    * */
    public static void putUserLoyaltySlabAchievementInSharedPref(AppCompatActivity activity, String userLoyaltySlabAchievement){
        // Stored under LOYALTY_SLAB_ACHIEVEMENT in "SharedPref_Settings".
        if(activity != null){
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).edit();
            editor.putString(LOYALTY_SLAB_ACHIEVEMENT, userLoyaltySlabAchievement);
            editor.commit();
        }
    }

    /*
    * getLoyaltySlabAchievementFromSharedPref => the slab that the user has achieved
    * */
    public static String getLoyaltySlabAchievementFromSharedPref(Context context){
        // Returns "" for a null context or when no achievement is stored.
        return context == null ? "" : context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString(LOYALTY_SLAB_ACHIEVEMENT, "");
    }

    /*
    * Stores Footer Data
    * */
    public static void putFooterDataInSharedPref(Context context, JSONObject jsonObject){
        // Saves "valueProps" and "footerData" as JSON text in the "Footer_Data" file. If
        // "valueProps" is present but not an array, the exception skips the "footerData" step as
        // well.
        try{
            SharedPreferences preferences = context.getSharedPreferences("Footer_Data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            if(jsonObject.has("valueProps")){
                editor.putString("valueProps_JSONArray", jsonObject.getJSONArray("valueProps").toString());
                editor.commit();
            }

            // The editor keeps earlier uncommitted edits, so this second commit writes the footer
            // data alongside anything pending.
            if(jsonObject.has("footerData")){
                editor.putString("footerData_JSONObject", jsonObject.getJSONObject("footerData").toString());
                editor.commit();
            }
        }catch(Exception ex){
        }
    }

    /*
    * Stores Offer List
    * */
    public static void putOfferListInSharedPref(Context context, JSONObject jsonObject){
        // Saves the "offers" array as JSON text; when the key is missing, nothing is written and
        // the old list stays.
        try{
            SharedPreferences preferences = context.getSharedPreferences("Offer_List_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            if(jsonObject.has("offers")){
                editor.putString("offers_JSONArray", jsonObject.getJSONArray("offers").toString());
                editor.commit();
            }
        }catch(Exception ex){
        }
    }

    /*
    * Stores cat data
    * */
    public static void putCatDataInSharedPref(SharedPreferences sharedPreferences, JSONObject catData){
        // The hash covers the full object before "catData" is removed. It is the same text that
        // putCatDataInSharedPrefAndUpdateNavigationDrawer hashes, so the stored and computed
        // hashes match for unchanged data.
        String md5 = StringUtils.converTomd5Hash(catData.toString());
        try{
            // This removes "catData" from the caller's own JSONObject, so the caller's object no
            // longer has that key afterwards.
            catData.remove("catData");
        }catch(Exception ex){
        }

        // The navigation data and its hash are committed together, so the stored hash always
        // belongs to the stored navigation data.
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("navigationData", catData.toString());
            editor.putString("new_catData_md5", md5);
            editor.commit();
        }
    }

    /**
     * extract Catdata from the object
     * compare md5 hash of both catData, if it has changed save in shared preference and update navigation drawer
     * */
    public static void putCatDataInSharedPrefAndUpdateNavigationDrawer(WeakReference<AppCompatActivity> weakActivity, JSONObject object){
        // The weak reference lets a finished activity be collected. If it is already gone, nothing
        // is saved or refreshed.
        AppCompatActivity activity = weakActivity.get();
        if(activity != null){
            SharedPreferences sharedPreferences = activity.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE);

            // Objects without "catData" are ignored, so the stored navigation data and hash stay
            // as they were.
            if(object.has("catData")){
                // "" is kept only when sharedPreferences is null. Otherwise a missing hash reads
                // as null, which forces a save and refresh.
                String oldMd5 = "";
                if(sharedPreferences != null){
                    oldMd5 = sharedPreferences.getString("new_catData_md5", null);
                }

                String newMd5 = StringUtils.converTomd5Hash(object.toString());
                // Looked up before saving. A missing fragment still lets the data be saved but
                // skips the UI refresh.
                NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.NAVIGATION_DRAWER_FRAGMENT_TAG);

                //if old md5 or new md5 are null it will always update navigation drawer ui
                if(oldMd5 == null || !oldMd5.equals(newMd5)){
                    // Saving first means that when the drawer refreshes, it reads the new
                    // navigation data rather than the old.
                    putCatDataInSharedPref(sharedPreferences, object);

                    if(navigationDrawerFragment != null){
                        try{
                            navigationDrawerFragment.updateNavigationDrawerMainMenu();
                        }catch(Exception ex){
                        }
                    }

                }
            }
        }
    }

    /*
    * Get catdata stored locally
    * */
    public static String getCatDataFromSharedPref(Context context){
        // Returns the JSON text saved by putCatDataInSharedPref without "catData", or null before
        // any save. Needs a non-null context.
        return context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE).getString("navigationData", null);
    }
}
