/*
 * Turns one HTTP response into app state and a listener callback. getParsedJSON is the entry
 * point: it picks network failure, server failure or success from the status code and the body's
 * type. On success with a JSONArray, each widget object is routed by its "name" to handlers that
 * write shared preferences, page caches, and cart and header state on the activity. Whitelisted
 * widgets and a built Header widget are gathered into renderableWidgets, which is saved to the
 * database and handed to the NetworkResponseListener. A JSONObject body goes to the listener
 * unchanged, and the cache handlers reuse the params field to build their cache keys.
 */
package com.ralvilin.JSONParser;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.CartChange;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.WidgetUtils;
import com.ralvilin.views.CommonDialogFragment;
import com.ralvilin.ralvilin.BaseActivity;
import com.ralvilin.ralvilin.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {

    /**
     * Raw body as given to the constructor; only a JSONArray or JSONObject takes the success path,
     * and anything else, including null, takes the server-failure path.
     */
    private Object response;
    /**
     * Widgets gathered during parsing, in response order, plus the built Header widget when a
     * Header entry is handled. Nothing clears it, so calling getSuccessParsedJSON twice on one
     * instance appends everything again.
     */
    private JSONArray renderableWidgets = new JSONArray();
    String requestUrl;
    private String requestType = "";
    /**
     * Starts as the request's parameters, or empty when null is passed, but each of the six cache
     * helpers overwrites it with the month or order query used in its cache key.
     */
    private String params = "";
    /**
     * Zero is read as a network failure by getParsedJSON; any other value except 200 is logged as
     * a server error.
     */
    private int statusCode;
    private NetworkResponseListener networkResponseListener;
    /**
     * Only stored and returned here; no parsing step reads it.
     */
    private String loadType;

    /**
     * Constructor to initialize the parser
     *
     * @param response
     * @param requestListener
     * @param url
     * @param requestType
     * @param params
     * @param statusCode
     */
    public Parser(Object response, NetworkResponseListener requestListener, String url, String requestType, String params, int statusCode) {
        this.requestUrl = url;
        this.requestType = requestType;
        if (params != null)
            this.params = params.toString();
        this.response = response;
        this.statusCode = statusCode;
        this.networkResponseListener = requestListener;
    }

    private void invalidatePageCache() {
        if (requestType.equalsIgnoreCase("post")
                && !requestUrl.contains("transactionSnapshot.json")
                && !requestUrl.contains("mapDevice.json")
                && !requestUrl.contains("registerDevice.json")
                && !requestUrl.contains("notifyme-add.json"))
            CacheJSON.invalidateAllPages();
    }

    /*
    Caching a separate page for each view
     */
    private void putBrandDataInCache(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            JSONArray renderableWidgetsBrands = new JSONArray();
            try {
                // Copying through toString gives an independent object, so the removals below
                // change only the cached copy and not the widget that may already sit in
                // renderableWidgets.
                JSONObject renderableWidgetsBrandsObject = new JSONObject(jsonObject.toString());
                JSONObject renderableWidgetsOrdersObject = jsonObject.getJSONObject("data");
                renderableWidgetsBrandsObject.put("name", "monthlySummariesBrands");
                // With data.selectedMonth of 4 the key becomes my-summaries-brands.json?month=4. A
                // missing data or selectedMonth throws, and the catch below skips caching this
                // page without any signal.
                params = "month=" + renderableWidgetsOrdersObject.getString("selectedMonth");
                renderableWidgetsBrandsObject.remove("orders");
                renderableWidgetsBrandsObject.remove("categories");
                // The page model is registered under the same key with page number 1 and the
                // stored address id and pincode, before the one-element array is written to the
                // cache under that key.
                CacheJSON.putCachePageModelInHashMap("my-summaries-brands.json?" + params, 1, SharedPrefHelper.getAddressIdFromSharedPref(activity.getApplicationContext()), SharedPrefHelper.getPincodeFromSharedPref(activity.getApplicationContext()));
                renderableWidgetsBrands.put(renderableWidgetsBrandsObject);
                CacheJSON.putPageIntoCache(renderableWidgetsBrands, "my-summaries-brands.json?" + params, 1, activity.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }

    private void putCategoryDataInCache(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            JSONArray renderableWidgetsBrands = new JSONArray();
            try {
                JSONObject renderableWidgetsBrandsObject = new JSONObject(jsonObject.toString());
                JSONObject renderableWidgetsOrdersObject = jsonObject.getJSONObject("data");
                // Same steps as the brand page, but named for the categories view, with top-level
                // orders and brands removed, and cached under
                // my-summaries-categories.json?month=<selectedMonth>.
                renderableWidgetsBrandsObject.put("name", "monthlySummariesCategories");
                params = "month=" + renderableWidgetsOrdersObject.getString("selectedMonth");
                renderableWidgetsBrandsObject.remove("orders");
                renderableWidgetsBrandsObject.remove("brands");
                CacheJSON.putCachePageModelInHashMap("my-summaries-categories.json?" + params, 1, SharedPrefHelper.getAddressIdFromSharedPref(activity.getApplicationContext()), SharedPrefHelper.getPincodeFromSharedPref(activity.getApplicationContext()));
                renderableWidgetsBrands.put(renderableWidgetsBrandsObject);
                CacheJSON.putPageIntoCache(renderableWidgetsBrands, "my-summaries-categories.json?" + params, 1, activity.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }

    private void putOrderDataInCache(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            JSONArray renderableWidgetsBrands = new JSONArray();
            try {
                JSONObject renderableWidgetsBrandsObject = new JSONObject(jsonObject.toString());
                JSONObject renderableWidgetsOrdersObject = jsonObject.getJSONObject("data");
                // Orders variant: keeps orders, drops brands and categories, and caches under
                // my-summaries-orders.json?month=<selectedMonth>.
                renderableWidgetsBrandsObject.put("name", "monthlySummariesOrders");
                params = "month=" + renderableWidgetsOrdersObject.getString("selectedMonth");
                renderableWidgetsBrandsObject.remove("brands");
                renderableWidgetsBrandsObject.remove("categories");
                CacheJSON.putCachePageModelInHashMap("my-summaries-orders.json?" + params, 1, SharedPrefHelper.getAddressIdFromSharedPref(activity.getApplicationContext()), SharedPrefHelper.getPincodeFromSharedPref(activity.getApplicationContext()));
                renderableWidgetsBrands.put(renderableWidgetsBrandsObject);
                CacheJSON.putPageIntoCache(renderableWidgetsBrands, "my-summaries-orders.json?" + params, 1, activity.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }

    private void putPaymentDataInCache(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            JSONArray renderableWidgetsBrands = new JSONArray();
            try {
                JSONObject renderableWidgetsBrandsObject = new JSONObject(jsonObject.toString());
                JSONObject renderableWidgetsOrdersObject = jsonObject.getJSONObject("data");
                renderableWidgetsBrandsObject.put("name", "paymentHistoryCustom");
                // Keys the page by the selected order's reference number; for example,
                // reference_number ABC12 gives paymentHistoryCustom.json?order=ABC12. A missing
                // selectedOrder or reference_number throws, and nothing is cached.
                params = "order=" + renderableWidgetsOrdersObject.getJSONObject("selectedOrder").getString("reference_number");
                renderableWidgetsBrandsObject.remove("products");
                CacheJSON.putCachePageModelInHashMap("paymentHistoryCustom.json?" + params, 1, SharedPrefHelper.getAddressIdFromSharedPref(activity.getApplicationContext()), SharedPrefHelper.getPincodeFromSharedPref(activity.getApplicationContext()));
                renderableWidgetsBrands.put(renderableWidgetsBrandsObject);
                CacheJSON.putPageIntoCache(renderableWidgetsBrands, "paymentHistoryCustom.json?" + params, 1, activity.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }

    private void putRescheduleOrderDataInCache(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            JSONArray renderableWidgetsBrands = new JSONArray();
            try {
                JSONObject renderableWidgetsBrandsObject = new JSONObject(jsonObject.toString());
                JSONObject renderableWidgetsOrdersObject = jsonObject.getJSONObject("data");
                renderableWidgetsBrandsObject.put("name", "rescheduleOrderCustom");
                // Same keying as the payment page, under
                // rescheduleOrderCustom.json?order=<reference_number>, with the top-level products
                // key removed from the copy.
                params = "order=" + renderableWidgetsOrdersObject.getJSONObject("selectedOrder").getString("reference_number");
                renderableWidgetsBrandsObject.remove("products");
                CacheJSON.putCachePageModelInHashMap("rescheduleOrderCustom.json?" + params, 1, SharedPrefHelper.getAddressIdFromSharedPref(activity.getApplicationContext()), SharedPrefHelper.getPincodeFromSharedPref(activity.getApplicationContext()));
                renderableWidgetsBrands.put(renderableWidgetsBrandsObject);
                CacheJSON.putPageIntoCache(renderableWidgetsBrands, "rescheduleOrderCustom.json?" + params, 1, activity.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }

    private void putReturnItemsDataInCache(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            JSONArray renderableWidgetsBrands = new JSONArray();
            try {
                JSONObject renderableWidgetsBrandsObject = new JSONObject(jsonObject.toString());
                JSONObject renderableWidgetsOrdersObject = jsonObject.getJSONObject("data");
                renderableWidgetsBrandsObject.put("name", "returnItemsCustom");
                // Third page built from a myOrders entry, keyed as
                // returnItemsCustom.json?order=<reference_number>.
                params = "order=" + renderableWidgetsOrdersObject.getJSONObject("selectedOrder").getString("reference_number");
                renderableWidgetsBrandsObject.remove("products");
                CacheJSON.putCachePageModelInHashMap("returnItemsCustom.json?" + params, 1, SharedPrefHelper.getAddressIdFromSharedPref(activity.getApplicationContext()), SharedPrefHelper.getPincodeFromSharedPref(activity.getApplicationContext()));
                renderableWidgetsBrands.put(renderableWidgetsBrandsObject);
                CacheJSON.putPageIntoCache(renderableWidgetsBrands, "returnItemsCustom.json?" + params, 1, activity.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }

    /*
    CART DATA PARSING
     */
    private void updateCartData(AppCompatActivity appcompatActivity, JSONObject jsonObject) {
        // Collects changes reported by the server; only a non-empty list triggers the merge, the
        // dialog and the sync flag below.
        ArrayList<CartChange> cartChanges = new ArrayList<>();
        // Checking for cart changes
        try {
            if (jsonObject.has("changes")) {
                JSONArray changesJSONArray = jsonObject.getJSONArray("changes");
                for (int j = 0; j < changesJSONArray.length(); j++) {
                    // Positions are 1-based: a changes array of two objects yields CartChange
                    // numbers 1 and 2.
                    CartChange cartChange = new CartChange(j + 1, (JSONObject) changesJSONArray.get(j));
                    cartChanges.add(cartChange);
                }
            }

            // Saving in cache: potential offers
            if (jsonObject.has("potential_offers"))
                CacheJSON.putPageIntoCache(jsonObject.getJSONArray("potential_offers"), "potentialOffers", appcompatActivity);

            // Saving in cache: offers
            if (jsonObject.has("offers"))
                CacheJSON.putPageIntoCache(jsonObject.getJSONArray("offers"), "Offers", appcompatActivity);
        } catch (Exception ex) {
        }
        // A failure in the block above leaves cartChanges with whatever was parsed before it and
        // skips the offer caching, but this block still runs.
        try {
            if (appcompatActivity != null && appcompatActivity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) appcompatActivity;
                // The flag is cleared before the write, so only the first cart response after
                // launch replaces the cart items stored in the database.
                if (TrackApplication.APP_LAUNCHED) {
                    TrackApplication.APP_LAUNCHED = false;
                    baseActivity.setCartItemsInDB(jsonObject);
                }
                // Each total is copied onto the activity only when present. A present value of the
                // wrong type throws and skips every later step, including the cart view reload.
                if (jsonObject.has("user_zoppies"))
                    baseActivity.setUserZoppiesOfCart(jsonObject.getLong("user_zoppies"));
                if (jsonObject.has("zoppie_offer"))
                    baseActivity.setZoppiesOfferOfCart(jsonObject.getString("zoppie_offer"));
                if (jsonObject.has("youPay"))
                    baseActivity.setYouPayOfCart(jsonObject.getDouble("youPay"));
                if (jsonObject.has("savings"))
                    baseActivity.setSavingsOfCart(jsonObject.getDouble("savings"));
                // With an empty changes list, the merge, the dialog and the sync flag are all
                // skipped, and only the reload below runs.
                if (cartChanges.size() > 0) {
                    baseActivity.mergeCart(jsonObject);
                    baseActivity.showYourCartHasChangedDialog(cartChanges);
                    CartUtils.isSyncRequired = true;
                }
                baseActivity.reloadCartViewInWidgetBinder();
            }
        } catch (Exception e) {
        }
    }

    /*
    FOOTER DATA PARSING
     */
    private void updateFooterData(AppCompatActivity appcompatActivity, JSONObject jsonObject) {
        try {
            // Only a MainActivity receives footer data; any other activity, or null, makes this a
            // no-op.
            if (appcompatActivity != null && appcompatActivity instanceof MainActivity)
                ((MainActivity) appcompatActivity).updateFooterData(jsonObject);
        } catch (Exception ex) {
        }
    }

    /*
     HEADER DATA PARSING
     */
    private void updateHeaderData(final AppCompatActivity appcompatActivity, JSONObject jsonObject) {
        try {
            // Builds a new Header widget rather than storing the server's object, so its data
            // holds only currentCat and title, and only when they are present.
            JSONObject headerWidgetObject = new JSONObject();
            try {
                headerWidgetObject.put("name", "Header");
            } catch (Exception e) {
            }

            JSONObject headerWidgetDataObject = new JSONObject();
            if (jsonObject.has("currentCat")) {
                try {
                    headerWidgetDataObject.put("currentCat", jsonObject.getJSONObject("currentCat"));
                } catch (Exception e) {
                }
            }
            if (jsonObject.has("meta")) {
                try {
                    JSONObject metaObject = jsonObject.getJSONObject("meta");
                    if (metaObject.has("title"))
                        headerWidgetDataObject.put("title", metaObject.getString("title"));
                } catch (Exception e) {
                }
            }

            try {
                // This append happens even when the activity is null, and regardless of the
                // renderable whitelist in StringUtils.
                headerWidgetObject.put("data", headerWidgetDataObject);
                renderableWidgets.put(headerWidgetObject);
            } catch (Exception e) {
            }

            if (appcompatActivity != null) {
                try {
                    if (jsonObject.has("loyalty_slabs")) {
                        SharedPrefHelper.putLoyaltySlabsInSharedPref(appcompatActivity, jsonObject.getString("loyalty_slabs"));
                    }
                    // The referral text is always rewritten: it becomes the promotion string when
                    // present and an empty string otherwise, so an earlier response's value does
                    // not survive.
                    if (jsonObject.has("referral")) {
                        JSONObject referralObject = jsonObject.getJSONObject("referral");
                        if (referralObject.has("promotion"))
                            SharedPrefHelper.putReferralEarningTextInSharedPref(appcompatActivity, referralObject.getString("promotion"));
                        else
                            SharedPrefHelper.putReferralEarningTextInSharedPref(appcompatActivity, "");
                    } else
                        SharedPrefHelper.putReferralEarningTextInSharedPref(appcompatActivity, "");
                    if (jsonObject.has("user")) {
                        JSONObject userObject = jsonObject.getJSONObject("user");
                        // id and name are required: if either is missing, getString throws and the
                        // catch below clears all stored user and address fields.
                        SharedPrefHelper.putUserIdInSharedPref(appcompatActivity, userObject.getString("id"));
                        SharedPrefHelper.putUserNameInSharedPref(appcompatActivity, userObject.getString("name"));
                        if (userObject.has("default_email"))
                            SharedPrefHelper.putUserEmailInSharedPref(appcompatActivity, userObject.getString("default_email"));
                        if (userObject.has("default_phone"))
                            SharedPrefHelper.putUserPhoneInSharedPref(appcompatActivity, userObject.getString("default_phone"));
                        if (userObject.has("loyalty_slab"))
                            SharedPrefHelper.putUserLoyaltySlabInSharedPref(appcompatActivity, userObject.getString("loyalty_slab"));
                        if (userObject.has("loyalty_slab_link"))
                            SharedPrefHelper.putUserLoyaltySlabLinkInSharedPref(appcompatActivity, userObject.getString("loyalty_slab_link"));
                        if (userObject.has("loyalty_slab_achievement"))
                            SharedPrefHelper.putUserLoyaltySlabAchievementInSharedPref(appcompatActivity, userObject.getString("loyalty_slab_achievement"));
                        if (userObject.has("profile_image"))
                            SharedPrefHelper.putUserProfileImageLinkInSharedPref(appcompatActivity, userObject.getString("profile_image"));
                        // Without a default address, the stored address id becomes -1 and the
                        // pincode empty, the same values used when logging out.
                        if (userObject.has("defaultAddress")) {
                            JSONObject defaultAddressObject = userObject.getJSONObject("defaultAddress");
                            SharedPrefHelper.putAddressIdInSharedPref(appcompatActivity.getApplicationContext(), defaultAddressObject.getLong("id"));
                            SharedPrefHelper.putPincodeInSharedPref(appcompatActivity.getApplicationContext(), defaultAddressObject.getString("pincode"));
                        } else {
                            SharedPrefHelper.putAddressIdInSharedPref(appcompatActivity.getApplicationContext(), -1L);
                            SharedPrefHelper.putPincodeInSharedPref(appcompatActivity.getApplicationContext(), "");
                        }
                    } else {
                        // If User is force logged Out
                        String userId = SharedPrefHelper.getUserIdFromSharedPref(appcompatActivity);
                        // A header without a user object while a user id is still stored is
                        // treated as a forced logout. With no stored id, the fields below are just
                        // cleared.
                        if (!userId.isEmpty()) {
                            // Tracking this event in analytics and Crashlytics
                            try {
                                TrackApplication.getInstance().trackEvent("App", "Force Logout", userId);
                                CrashlyticsUtils.trackForceLogOutEvent(appcompatActivity);

                                // Tapping OK dismisses the dialog and, only when the activity is a
                                // MainActivity, opens the login screen.
                                final CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
                                commonDialogFragment.setMessage("You have been logged out for Security Reasons. Please Login Again");
                                commonDialogFragment.setTitle("ALERT");
                                commonDialogFragment.setPositiveButton("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        commonDialogFragment.getDialog().dismiss();
                                        if (appcompatActivity instanceof MainActivity)
                                            ((MainActivity) appcompatActivity).startLoginActivity();
                                    }
                                });
                                commonDialogFragment.show(appcompatActivity.getSupportFragmentManager(), "ALERT");
                            } catch (Exception e) {
                            }
                        }
                        // Clearing runs after the dialog is queued, and also when tracking or
                        // showing the dialog threw, because that inner catch swallows the error.
                        SharedPrefHelper.putUserIdInSharedPref(appcompatActivity, "");
                        SharedPrefHelper.putUserNameInSharedPref(appcompatActivity, "");
                        SharedPrefHelper.putUserEmailInSharedPref(appcompatActivity, "");
                        SharedPrefHelper.putAddressIdInSharedPref(appcompatActivity, -1L);
                        SharedPrefHelper.putPincodeInSharedPref(appcompatActivity, "");
                    }
                } catch (Exception e) {
                    // Any failure in the user block falls back to a logged-out state, but loyalty
                    // slabs or referral text written before the failure stay.
                    SharedPrefHelper.putUserIdInSharedPref(appcompatActivity, "");
                    SharedPrefHelper.putUserNameInSharedPref(appcompatActivity, "");
                    SharedPrefHelper.putUserEmailInSharedPref(appcompatActivity, "");
                    SharedPrefHelper.putAddressIdInSharedPref(appcompatActivity.getApplicationContext(), -1L);
                    SharedPrefHelper.putPincodeInSharedPref(appcompatActivity.getApplicationContext(), "");
                }

                // These calls run after the preferences block even when it failed. An exception
                // here is caught by the outer handler and skips the remaining calls.
                WidgetUtils.saveCatDataInDB(jsonObject, appcompatActivity.getApplicationContext());
                if (appcompatActivity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) appcompatActivity;
                    baseActivity.updateCategoryData(jsonObject);
                    baseActivity.setPincode(jsonObject);
                    baseActivity.setAddress(jsonObject);
                }
                if (appcompatActivity instanceof MainActivity)
                    ((MainActivity) appcompatActivity).showUpdateMessage(jsonObject);
            }

        } catch (Exception e) {

        }
    }

    /*
     NOTIFICATIONS DATA PARSING
     */
    private void updateNotificationData(JSONObject jsonObject, AppCompatActivity appCompatActivity) {
        int numberOfNotReadNotifications = 0;
        try {
            // Expects data to be an array; an object or a missing key throws and leaves both the
            // entry and the unread count unchanged.
            JSONArray widgetsArray = jsonObject.getJSONArray("data");

            JSONObject notificationWidgetDataObject = new JSONObject();
            notificationWidgetDataObject.put("notifications", widgetsArray);
            // Replaces data in place with an object holding the array under notifications. If the
            // name is whitelisted, this same object was already added to renderableWidgets, so the
            // saved and delivered widget carries the wrapped form.
            jsonObject.put("data", notificationWidgetDataObject);

            for (int i = 0; i < widgetsArray.length(); i++) {
                // Unread means read equals 0: with read values 1, 0, 0 the stored count is 2. An
                // entry without read throws, so the count is not saved even though data was
                // already wrapped.
                if (widgetsArray.getJSONObject(i).getInt("read") == 0) {
                    numberOfNotReadNotifications++;
                }
            }

            SharedPrefHelper.putNumberOfUnreadNotificationsInSharedPref(appCompatActivity, numberOfNotReadNotifications);

        } catch (Exception e) {
        }
    }

    /*
     Offer List Data parsing
      */
    private void updateOfferListData(AppCompatActivity activity, JSONObject jsonObject) {
        if (activity != null) {
            try {
                // The whole data object of the OfferList widget is handed to shared preferences; a
                // null activity skips it.
                SharedPrefHelper.putOfferListInSharedPref(activity.getApplicationContext(), jsonObject);
            } catch (Exception ex) {

            }
        }
    }

    /*
     Function to get the Json response and parse it depending up upon the response code
      */
    public void getParsedJSON(AppCompatActivity appCompatActivity) {
        // Status 0 only notifies the listener, with no logging and no parsing of the body.
        if (statusCode == 0)
            getParsedNetworkFailureJSON(appCompatActivity);
        else {
            // A non-200 code is logged but does not stop parsing: a 500 with a JSON body is still
            // delivered through the success path.
            if (statusCode != 200) {
                // Checking if Server Error Occurred
                if (appCompatActivity != null) {
                    CrashlyticsUtils.trackServerErrorCodeEvent(appCompatActivity.getApplicationContext(), statusCode, requestUrl);
                }
            }
            // The body type, not the code, picks the path: any non-JSON body, such as a string or
            // null, goes to the server-failure callback.
            if (response instanceof JSONArray || response instanceof JSONObject) {
                getSuccessParsedJSON(appCompatActivity);
            } else {
                getParsedServerFailureJSON(appCompatActivity);
            }
        }
    }

    /*
Function to return the onResponseNetworkFailure when there is a network failure
 */
    public void getParsedNetworkFailureJSON(AppCompatActivity appCompatActivity) {
        if (networkResponseListener != null)
            networkResponseListener.onResponseNetworkFailure();
    }

    /*
     Function to return the onResponseServerFailure when the response is not JSON
      */
    public void getParsedServerFailureJSON(AppCompatActivity appCompatActivity) {
        // Tracking this in Crashlytics
        if (appCompatActivity != null) {
            // The unexpected body is logged with the status code and URL before the listener is
            // told.
            CrashlyticsUtils.trackUnexpectedResponseEvent(appCompatActivity.getApplicationContext(), statusCode, requestUrl);
        }
        if (networkResponseListener != null)
            networkResponseListener.onResponseServerFailure();
    }

    public void getSuccessParsedJSON(AppCompatActivity appCompatActivity) {
        try {
            // Only an array body is walked. A JSONObject body skips the loop, so an empty widget
            // list is saved and the object itself goes to the listener.
            if (response instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) response;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Store All models into json array
                    if (StringUtils.renderableWidgets.containsKey(jsonArray.getJSONObject(i).getString("name")))
                        renderableWidgets.put(jsonArray.getJSONObject(i));
                    if (jsonArray.getJSONObject(i).getString("name").equals("Header"))
                        updateHeaderData(appCompatActivity, jsonArray.getJSONObject(i).getJSONObject("data"));
                    if (jsonArray.getJSONObject(i).getString("name").equals("Cart"))
                        updateCartData(appCompatActivity, jsonArray.getJSONObject(i).getJSONObject("data"));
                    if (jsonArray.getJSONObject(i).getString("name").equals("Footer"))
                        updateFooterData(appCompatActivity, jsonArray.getJSONObject(i).getJSONObject("data"));
                    if (jsonArray.getJSONObject(i).getString("name").equals("OfferList"))
                        updateOfferListData(appCompatActivity, jsonArray.getJSONObject(i).getJSONObject("data"));
                    // A myOrders entry feeds three order-scoped cache pages, each keyed by the
                    // selected order's reference number.
                    if (jsonArray.getJSONObject(i).getString("name").equals("myOrders")) {

                        /*
                        PUTTING IN CACHE
                         */
                        putReturnItemsDataInCache(appCompatActivity, jsonArray.getJSONObject(i));
                        putPaymentDataInCache(appCompatActivity, jsonArray.getJSONObject(i));
                        putRescheduleOrderDataInCache(appCompatActivity, jsonArray.getJSONObject(i));
                    }

                    if (jsonArray.getJSONObject(i).getString("name").equals("notifications")) {
                        updateNotificationData(jsonArray.getJSONObject(i), appCompatActivity);
                    }

                    // A monthlySummaries entry is split into category, brand and order pages, each
                    // keyed by the selected month.
                    if (jsonArray.getJSONObject(i).getString("name").equals("monthlySummaries")) {
                        /*
                        PUTTING IN CACHE
                         */
                        putCategoryDataInCache(appCompatActivity, jsonArray.getJSONObject(i));
                        putBrandDataInCache(appCompatActivity, jsonArray.getJSONObject(i));
                        putOrderDataInCache(appCompatActivity, jsonArray.getJSONObject(i));
                    }

                }
            }
        } catch (Exception e) {
        }

        // Saving the renderable models in DB
        if (appCompatActivity != null)
            WidgetUtils.saveResponseModelsInDB(renderableWidgets, appCompatActivity.getApplicationContext());

        // Saving and delivery sit outside the try, so they run even when the loop stopped early on
        // a malformed entry. For arrays, the listener gets renderableWidgets, not the raw array.
        if (networkResponseListener != null) {
            if (response instanceof JSONArray)
                networkResponseListener.getResponseInJSONArray(renderableWidgets, requestUrl);
            else if (response instanceof JSONObject)
                networkResponseListener.getResponseInJSONObject((JSONObject) response, requestUrl);
        }
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getLoadType() {
        return loadType;
    }
}
