/*
 * A base activity for screens that hold a cart and show a cart badge in the action bar. It keeps a
 * Cart instance. It sets up custom action views for the cart and search menu items that
 * re-dispatch taps as menu selections. Cart edits go through CartUtils into the database, are
 * tracked as add or remove events, and then trigger a sync. Server JSON for cart changes,
 * addresses, order type, categories and pincode is written into the database and shared
 * preferences. Several empty methods serve as hooks for subclasses.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.listeners.CartSyncCallBackListener;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.CartChange;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.WidgetUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends CommonActivity {

    protected TextView tvCartCount;
    protected ImageButton ibCartIcon;
    protected ImageView ivCartIcon;
    /**
     * Set true in onDestroy; public so that other code can check it before touching this activity.
     */
    public boolean isActivityDestroyed = false;

    /**
     * Must be set before reloadCurrentFragment is called.
     */
    public Fragment currentFragment = null;

    public Cart cart;

    // Enables our vector drawables to be used on older API version devices
    static {
        // Runs once when the class loads, before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }


    /**
     * These empty bodies are hooks that subclasses override.
     */
    protected void getSimilarProducts(Product product) {}

    protected void getReplacements(Variant variant) {}

    //dummy function to override from child
    public void clickNotifyMe(String message){}

    public void showYourCartHasChangedDialog(ArrayList<CartChange> changeArray) {}





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups only find views already in the content view; tvCartCount is looked up
        // again in onCreateOptionsMenu.
        tvCartCount = (TextView)findViewById(R.id.tv_cart_count);
        ibCartIcon = (ImageButton)findViewById(R.id.ib_cart_icon);

        cart = new Cart(getApplicationContext());


    }




    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.


        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The cart item gets a custom layout, and tvCartCount is repointed to the badge inside
        // that layout.
        final MenuItem cartItem = menu.findItem(R.id.cart_icon);
        MenuItemCompat.setActionView(cartItem, R.layout.cart_image);
        RelativeLayout relativeLayout = (RelativeLayout)MenuItemCompat.getActionView(cartItem);
        tvCartCount = (TextView)relativeLayout.findViewById(R.id.tv_cart_count);
        ivCartIcon = (ImageView) relativeLayout.findViewById(R.id.iv_cart);

        // A custom action view takes the tap itself, so it is re-sent as a selection of the menu
        // item to reach the normal menu handling.
        ivCartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               menu.performIdentifierAction(cartItem.getItemId(), 0);
            }
        });

        //for search..
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item uses the same custom-view re-dispatch as the cart item.
        MenuItemCompat.setActionView(searchItem, R.layout.action_bar_search_icon);
        RelativeLayout searchIcon = (RelativeLayout) MenuItemCompat.getActionView(searchItem);
        ImageButton ibSearchIcon = (ImageButton)searchIcon.findViewById(R.id.ib_search);
       ibSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(searchItem.getItemId(), 0);
            }
        });

        return true;
    }

    public void reloadCurrentFragment() {


        // Detaching and attaching in one transaction tears down and recreates the fragment's view.
        Fragment f = currentFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(f);
        ft.attach(f);
        ft.commit();




    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openPage(String url) {
    }

    private void syncCart(CartSyncCallBackListener listener) {
        // The flag is set before the call so that CartUtils.syncCart sees a sync as required.
        CartUtils.isSyncRequired = true;
        CartUtils.syncCart(BaseActivity.this, listener);
    }
    /**
     * The database is updated before syncing; the overload without a listener passes null.
     */
    public void updateCart(Variant variant, String value,CartSyncCallBackListener listener) {

        updateCardInDBAndTrackEvent(variant,value);
        syncCart(listener);
    }


    public void updateCart(Variant variant, String value) {
        updateCardInDBAndTrackEvent(variant,value);

        syncCart(null);
    }

    private void updateCardInDBAndTrackEvent(Variant variant, String value){
        // The cart returned by CartUtils replaces the field.
        cart = CartUtils.updateCartInDB(cart,variant,value,getApplicationContext());
        setCart(cart);

        // Only "add" and "change_positive" count as additions; any other value is logged as a
        // removal.
        if(value.equals("add") || value.equals("change_positive")) {
            CrashlyticsUtils.trackAddToCart(variant, getApplicationContext());
        } else {
            CrashlyticsUtils.logRemoveFromCart(variant, getApplicationContext());
        }
    }

    public void setCartItemsInDB(JSONObject cartJSON) {


        try {
            // If "cart" is missing or the save throws, the previous cart is kept and still passed
            // to setCart.
            this.cart = WidgetUtils.saveCartChangesInDB(this.cart, cartJSON.getJSONArray("cart"), getApplicationContext());
        } catch (Exception e) {
        }

        setCart(cart);

    }

    public void setCart(Cart cartModel) {
        // Only assigns the field.
        this.cart = cartModel;





    }

    public void setAddress(JSONObject addressJSON) {
        try {
            // The logged-in branch rewrites addresses and order type. The logged-out branch only
            // resets the address id.
            if (MainActivity.isLoggedIn) {
                JSONObject userJSON = addressJSON.getJSONObject("user");

                // The order type is DELIVERY unless orderType equals "PICKUP".
                String currentOrderType = "DELIVERY";
                if (addressJSON.has("orderType") && addressJSON.getString("orderType").equals("PICKUP")) {
                    currentOrderType = "PICKUP";
                }

                if (addressJSON.has("pickupHubs")) {
                    JSONArray pickupHubsJSONArray = addressJSON.getJSONArray("pickupHubs");
                    for (int ind = 0; ind < pickupHubsJSONArray.length(); ind++) {
                        JSONObject pickupHubJSON = pickupHubsJSONArray.getJSONObject(ind);
                        // Each hub is marked as a pickup address before the batch save.
                        pickupHubJSON.put("is_pick_up", true);
                    }
                    WidgetUtils.savePickUpAddressModelsToDB(pickupHubsJSONArray, getApplicationContext());
                    if (addressJSON.has("selectedHub")) {
                        JSONObject currentPickupHub = addressJSON.getJSONObject("selectedHub");
                        // The selected hub's id becomes the stored address id only for pickup
                        // orders.
                        if (currentOrderType.equals("PICKUP")) {
                            SharedPrefHelper.putAddressIdInSharedPref(getApplicationContext(), currentPickupHub.getLong("id"));
                        }
                        currentPickupHub.put("is_pick_up", true);
                        WidgetUtils.saveAddressToDB(currentPickupHub, getApplicationContext());

                    }
                } else {
                    // No pickup hubs then what is current orderType i.e. DELIVERY
                    currentOrderType = "DELIVERY";
                    WidgetUtils.clearAllPickUpAddressInDB(getApplicationContext());
                }

                // Both keys are needed; if either is missing, all delivery addresses are cleared.
                if (userJSON.has("defaultAddress") && userJSON.has("addresses")) {
                    JSONObject defaultAddressJSON = userJSON.getJSONObject("defaultAddress");
                    JSONArray addressArrayJSON = userJSON.getJSONArray("addresses");
                    if (currentOrderType.equals("DELIVERY")) {
                        SharedPrefHelper.putAddressIdInSharedPref(getApplicationContext(), defaultAddressJSON.getLong("id"));
                    }

                    WidgetUtils.saveDeliveryAddressModelsToDB(addressArrayJSON, getApplicationContext());


                    WidgetUtils.saveAddressToDB(defaultAddressJSON, getApplicationContext());
                } else {
                    WidgetUtils.clearAllDeliveryAddressInDB(getApplicationContext());
                }

                // The stored labels follow the final order type, after any fallback from pickup.
                if (currentOrderType.equals("PICKUP")) {
                    SharedPrefHelper.putDeliveryTypeInSharedPref(getApplicationContext(), "Pick Up");
                    SharedPrefHelper.putOrderTypeInSharedPref(getApplicationContext(), "PICKUP");
                } else {
                    SharedPrefHelper.putDeliveryTypeInSharedPref(getApplicationContext(), "Home Delivery");
                    SharedPrefHelper.putOrderTypeInSharedPref(getApplicationContext(), "DELIVERY");
                }

            } else {
                if (!addressJSON.has("user")) {
                    // -1 marks that no address is selected.
                    SharedPrefHelper.putAddressIdInSharedPref(getApplicationContext(), -1L);

                }
            }
        } catch (Exception e) {
            // Steps that finished before an exception stay saved.
            e.printStackTrace();
        }

    }

    public void updateCategoryData(JSONObject jsonObject) {
       // The activity is passed through a WeakReference.
       SharedPrefHelper.putCatDataInSharedPrefAndUpdateNavigationDrawer(new WeakReference<>(BaseActivity.this), jsonObject);
    }

    public void reloadCartViewInWidgetBinder() {
        //to be overridden in child class
    }

    public void mergeCart(JSONObject cartResponse) {
        try {

            // Reads the "changes" array; on failure the cart keeps its previous value.
            cart = WidgetUtils.saveCartChangesInDB(cart, cartResponse.getJSONArray("changes"), getApplicationContext());
        } catch (Exception e) {
        }

        setCart(cart);



    }


    public void setPincode(JSONObject jsonObject) {
        try {
            // Ignores its argument and stores the static MainActivity.pincode.
            SharedPrefHelper.putPincodeInSharedPref(getApplicationContext(), MainActivity.pincode);
        } catch (Exception e) {
        }
    }

    public void showPincodeEditField() {
        //override in child activity
    }

    public void clearCart() {
        // The in-memory cart is replaced before the database rows are cleared.
        cart = new Cart();
        WidgetUtils.clearAllCartValuesinDB(getApplicationContext());
        setCart(cart);
    }

    public void setSavingsOfCart(double savings) {
        cart = WidgetUtils.saveCartSavingsInDB(cart, savings, getApplicationContext());
        setCart(cart);


    }

    public void setYouPayOfCart(double youPay) {
        cart = WidgetUtils.saveCartYouPayInDB(cart, youPay, getApplicationContext());
        setCart(cart);

    }

    public void setUserZoppiesOfCart(long userZoppies) {
        cart = WidgetUtils.saveCartUserZoppiesInDB(cart, userZoppies, getApplicationContext());
        setCart(cart);


    }

    public void setZoppiesOfferOfCart(String zoppieOffer) {
        // The literal string "null" is saved as a real null offer.
        if (zoppieOffer.equals("null")) {
            cart = WidgetUtils.saveCartZoppieOfferInDB(cart, null, getApplicationContext());

        } else {
            cart = WidgetUtils.saveCartZoppieOfferInDB(cart, zoppieOffer, getApplicationContext());
        }
        setCart(cart);


    }

}
