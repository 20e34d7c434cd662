package com.ralvilin.utils;

import android.content.Context;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.listeners.CartSyncCallBackListener;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.CartItem;
import com.ralvilin.pojo.CartItemDao;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.Variant;
import com.ralvilin.pojo.VariantDao;
import com.ralvilin.ralvilin.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds methods and properties related to cart operations
 */
public class CartUtils {

    /**
     * CART_ACTION_ADDED
     */
    public static String CART_ACTION_ADDED = "add";
    /**
     * CART_ACTION_REMOVED
     */
    public static String CART_ACTION_REMOVED = "remove";

    /**
     * Action names for quantity changes, alongside the add and remove actions.
     */
    public static String CART_ACTION_CHANGE_POSITIVE = "change_positive";
    public static String CART_ACTION_CHANGE_NEGATIVE = "change_negative";

    public static Context context;

    /**
     * CLIENT_CART_COOKIE_KEY. Stores the name of the cookie which stores / used for syncing cart
     */
    public static final String CLIENT_CART_COOKIE_KEY = "clientCart";

    /**
     * CART_TIME_COOKIE_KEY. Stores name of the cookie which stores the time of last cart operation
     */
    public static final String CART_TIME_COOKIE_KEY = "carttime";

    /**
     * isSyncRequired_ used for keeping track if sync cart is required or not
     */
    public static boolean isSyncRequired = false;

    /**
     * isSyncInProgress_ used for keeping track if sync cart is already in progress
     */
    public static boolean isSyncInProgress = false;

    public double discount;
    public double mrp;

    /**
     * Returns cart view widget JSONObject
     *
     * @param context context
     * @return cart view widget JSONObject
     */
    public static JSONObject getCartViewWidget(Context context) {
        JSONObject cartWidget = new JSONObject();
        // The application context must be a TrackApplication for the DAO session cast to succeed.
        DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
        CartItemDao cartItemDao = daoSession.getCartItemDao();
        ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
        // An empty cart yields an empty "variants" array rather than an error.
        if (cartItemDao.count() > 0)
            cartItems = (ArrayList<CartItem>) cartItemDao.loadAll();
        JSONArray jsonArrayCart = new JSONArray();
        // Result has the form {"name":"CartView","data":{"variants":[id, ...]}}. An item whose id
        // fails to serialise is skipped.
        for (int i = 0; i < cartItems.size(); i++) {
            try {
                jsonArrayCart.put(cartItems.get(i).getId());
            } catch (Exception e) {

            }
        }
        try {
            cartWidget.put(Constants.PARAM_NAME, "CartView");
            cartWidget.put(Constants.PARAM_DATA, new JSONObject().put("variants", jsonArrayCart));
        } catch (Exception e) {

        }
        return cartWidget;
    }

    /**
     * Returns JSONArray of Cart which is used for syncing cart with the server
     *
     * @param ctx context
     * @return JSONArray of cart
     */
    private static JSONArray getClientCartArray(Context ctx) {
        DaoSession daoSession = ((TrackApplication) ctx.getApplicationContext()).getDaoSession();
        CartItemDao cartItemDao = daoSession.getCartItemDao();
        ArrayList<CartItem> cartItemArrayList = new ArrayList<>();
        if (cartItemDao.count() > 0) {
            cartItemArrayList = (ArrayList<CartItem>) cartItemDao.loadAll();
            return getClientCartArray(cartItemArrayList);
        } else {
            return new JSONArray();
        }
    }

    /**
     * Each item becomes {"q":quantity,"id":variantId}, for example [{"q":2,"id":15}]. The same
     * shape is sent on sync and stored in the cart cookie.
     */
    private static JSONArray getClientCartArray(ArrayList<CartItem> cartItems) {
        JSONArray jsonArrayCart = new JSONArray();
        if (cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                try {
                    JSONObject jsonObjectCartItem = new JSONObject();
                    jsonObjectCartItem.put("q", cartItems.get(i).getQ());
                    jsonObjectCartItem.put("id", cartItems.get(i).getId());
                    jsonArrayCart.put(jsonObjectCartItem);
                } catch (Exception e) {

                }
            }
        }
        return jsonArrayCart;
    }


    /**
     * Returns ArrayList of type Variant which are in the cart
     *
     * @param ctx Context
     * @return ArrayList of type Variant which are in the cart
     */
    public static ArrayList<Variant> getVariantsFromDB(Context ctx) {
        ArrayList<Variant> variants = new ArrayList<>();
        DaoSession daoSession = ((TrackApplication) ctx.getApplicationContext()).getDaoSession();
        CartItemDao cartItemDao = daoSession.getCartItemDao();
        VariantDao variantDao = daoSession.getVariantDao();
        ArrayList<CartItem> cartItems = new ArrayList<>();
        if (cartItemDao.count() > 0)
            cartItems = (ArrayList<CartItem>) cartItemDao.loadAll();
        for (int i = 0; i < cartItems.size(); i++) {
            try {
                // Quantity lives on the cart item, so it is copied onto the loaded variant. A cart
                // item with no stored variant throws inside the try and is left out.
                Variant temp = variantDao.load(cartItems.get(i).getId());
                temp.setQuantity(cartItems.get(i).getQ());
                variants.add(temp);
            } catch (Exception e) {

            }
        }

        return variants;
    }


    /**
     * Syncs cart with server
     *
     * @param activity Activity
     * @param listener CartSyncCallBackListener. Use null if not required
     */
    public static void syncCart(final BaseActivity activity, final CartSyncCallBackListener listener) {
        // Allows at most one request in flight. A change made during a request sets isSyncRequired
        // again, and the callback then starts another sync.
        if (isSyncRequired && !isSyncInProgress) {
            NetworkResponseListener responseListener = new NetworkResponseListener() {

                @Override
                public void getResponseInJSONArray(JSONArray responseArray, String urlName) {
                    // Every outcome clears the in-progress flag, including failures. A failed sync
                    // is not retried unless isSyncRequired has been set again. Follow-up syncs
                    // pass null, so the caller's listener fires once.
                    isSyncInProgress = false;
                    if (listener != null)
                        listener.onCartSync();
                    if (isSyncRequired)
                        syncCart(activity, null);
                }

                @Override
                public void getResponseInJSONObject(JSONObject responseObject, String urlName) {
                    isSyncInProgress = false;
                    if (listener != null)
                        listener.onCartSync();
                    if (isSyncRequired)
                        syncCart(activity, null);
                }

                @Override
                public void onResponseNetworkFailure() {
                    isSyncInProgress = false;
                    if (listener != null)
                        listener.onCartSync();
                    if (isSyncRequired)
                        syncCart(activity, null);
                }

                @Override
                public void onResponseServerFailure() {
                    isSyncInProgress = false;
                    if (listener != null)
                        listener.onCartSync();
                    if (isSyncRequired)
                        syncCart(activity, null);
                }
            };

            // The flag is cleared before sending so that changes made while the request is in
            // flight re-arm it.
            isSyncRequired = false;
            isSyncInProgress = true;

            RequestParams params = new RequestParams();
            //Sending the cart currently stored in db
            params.put(CLIENT_CART_COOKIE_KEY, getClientCartArray(activity.getApplicationContext()).toString());

            NetworkAdapter adapter = new NetworkAdapter("cart.json", params, responseListener, "post");
            adapter.setLoadType("background");
            adapter.setWeakReferenceAppCompatActivity(new WeakReference<>(activity));
            adapter.requestServer();
        }
    }

    /**
     * Will be called when the cart is updated. Stores the variant, recalculates the totals
     * and updates the cart cookies
     *
     * @param cart    Cart
     * @param variant Variant that got added / removed / updated
     * @param action  The action that happened
     * @param context Context
     * @return Cart
     */
    public static Cart updateCartInDB(Cart cart, Variant variant, String action, Context context) {

        DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
        CartItemDao cartItemDao = daoSession.getCartItemDao();
        VariantDao variantDao = daoSession.getVariantDao();

        CartItem cartItem = new CartItem();
        cartItem.setId(variant.getId());
        cartItem.setQ(variant.getQuantity());
        // A quantity of 0 or less removes the item from the cart.
        if (cartItem.getQ() > 0)
            cartItemDao.insertOrReplace(cartItem);
        else
            cartItemDao.delete(cartItem);

        // The variant is stored even when it is removed from the cart.
        variantDao.insertOrReplace(variant);
        double youPayVal = 00.00, savingsVal = 00.00;

        ArrayList<CartItem> cartItems = new ArrayList<>();
        if (cartItemDao.count() > 0)
            cartItems = (ArrayList<CartItem>) cartItemDao.loadAll();

        //Calculating total values and other utils
        for (int i = 0; i < cartItems.size(); i++) {
            Variant temp = variantDao.load(cartItems.get(i).getId());
            if (temp != null) {
                // Discount is a per-unit amount off mrp. For q 2, mrp 50 and discount 5, you pay
                // 90 and save 10.
                youPayVal += cartItems.get(i).getQ() * (temp.getMrp() - (temp.getDiscount()));
                savingsVal += cartItems.get(i).getQ() * temp.getDiscount();
            }

        }

        SharedPrefHelper.putCartYouPayInSharedPref(context, youPayVal);
        SharedPrefHelper.putCartSavingsInSharedPref(context, savingsVal);

        cart.setYouPay(youPayVal);
        cart.setSavings(savingsVal);

        // This counts distinct cart rows, not the sum of quantities.
        SharedPrefHelper.putCartItemCountInSharedPref(context, cartItems.size());
        cart.setItemsCount(cartItems.size());

        // This is seconds since the epoch, and integer division already truncates, so
        // 1700000000123 ms becomes 1700000000.
        long cartTime = (long) Math.floor(System.currentTimeMillis() / 1000L);
        JSONArray cartCookieArray = getClientCartArray(cartItems);
        // The cookie holds the URI-encoded form of the same JSON array that syncCart sends.
        RalviLinHttpClient.addCookie(new BasicClientCookie(CLIENT_CART_COOKIE_KEY, StringUtils.encodeURI(cartCookieArray.toString())));
        RalviLinHttpClient.addCookie(new BasicClientCookie(CART_TIME_COOKIE_KEY, String.valueOf(cartTime)));
        return cart;
    }

}
