/*
 * Holds a shopping cart's items and totals: amount to pay, savings, a zoppie offer, the user's
 * zoppie count, an item count, a hash and an offer string. A Cart is built empty, rebuilt locally
 * through setValuesFromSharedPref, or parsed from a JSON object. The local rebuild reads item rows
 * and their variants from the greenDAO session held by TrackApplication, and reads the remaining
 * values from SharedPrefHelper.
 */
package com.ralvilin.pojo;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the model class to form cart product list
 */
public class Cart {
    private ArrayList<Variant> cartItems;
    private double youPay;
    private double savings;
    private String zoppieOffer;
    private long userZoppies;
    private long itemsCount;
    private String hash;
    private String offerString;

    public Cart() {
        // An empty cart has no items, zero totals, null offers and an empty hash.
        this.cartItems = new ArrayList<Variant>();
        this.youPay = 0.0;
        this.savings = 0.0;
        this.zoppieOffer = null;
        this.offerString = null;
        this.hash = "";
        this.userZoppies = 0;
        this.itemsCount = 0;

    }

    public Cart(Context context) {
        this.cartItems = new ArrayList<Variant>();
        this.youPay = 0.0;
        this.savings = 0.0;
        this.zoppieOffer = null;
        this.offerString = null;
        this.hash = "";
        this.userZoppies = 0;
        this.itemsCount = 0;
        setValuesFromSharedPref(context);
    }

    /**
     * youPay, savings, userZoppies and itemsCount keep their Java defaults of 0 unless parsed.
     * itemsCount and offerString are never read from the JSON.
     */
    public Cart(JSONObject cartJSON) {
        this.cartItems = new ArrayList<Variant>();
        this.hash = "";
        // If element i of "cart" fails to parse, items 0 to i-1 are kept and the rest are dropped.
        try {
            JSONArray jsonArray = cartJSON.getJSONArray("cart");
            for (int i = 0; i < jsonArray.length(); i++) {
                cartItems.add(new Variant(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
        }

        // These reads share one try block, so the first missing key stops the rest. For example,
        // without "savings", youPay is set but hash stays "", userZoppies stays 0 and zoppieOffer
        // stays null.
        try {
            this.youPay = cartJSON.getDouble("youPay");
            this.savings = cartJSON.getDouble("savings");
            this.hash = cartJSON.getString("hash");
            this.userZoppies = cartJSON.getLong("user_zoppies");
            // A value whose text is "null" is stored as a null offer rather than the string.
            if (!cartJSON.getString("zoppie_offer").equals("null")) {
                this.zoppieOffer = cartJSON.getString("zoppie_offer");
            } else {
                this.zoppieOffer = null;
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<Variant> getCartItems() {
        return cartItems;
    }

    public String getHash() {
        return hash;
    }

    public long getItemsCount() {
        return this.itemsCount;
    }

    public String getOfferString() {
        return this.offerString;
    }

    public double getSavings() {
        return savings;
    }

    public long getUserZoppies() {
        return userZoppies;
    }

    public double getYouPay() {
        return youPay;
    }

    public String getZoppieOffer() {
        return zoppieOffer;
    }

    public void setCartItems(ArrayList<Variant> cartItems) {
        this.cartItems = cartItems;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setItemsCount(long itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setOfferString(String offerString) {
        this.offerString = offerString;
    }

    public void setSavings(double savings) {
        this.savings = savings;
    }

    public void setUserZoppies(long userZoppies) {
        this.userZoppies = userZoppies;
    }

    /**
     * Despite the name, the two totals come from the local database and only the offer, zoppie
     * count and item count come from shared preferences. Every CartItem row is loaded, and the
     * Variant stored under the same id supplies price, discount and quantity.
     */
    public void setValuesFromSharedPref(Context context) {
        double discount = 0.0, price = 0.0;
        DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
        CartItemDao cartItemDao = daoSession.getCartItemDao();
        VariantDao variantDao = daoSession.getVariantDao();
        List<CartItem> items = cartItemDao.loadAll();
        for (int i = 0; i < items.size(); i++) {
                // A CartItem with no matching Variant is skipped and adds nothing to either total.
                Variant variant = variantDao.load(items.get(i).getId());
            if (variant != null) {
                // Quantity is taken from the Variant, not from CartItem's q.
                int quantity = variant.getQuantity();
                // With a special offer price, the per-unit saving is mrp minus that price;
                // otherwise it is the variant's discount. For example, mrp 100, quantity 2 and
                // special offer price 80 give discount 40, price 200 and youPay 160.
                Double sop = variant.getSpecialOfferPrice();
                if (sop != null)
                    discount += (variant.getMrp() - sop) * quantity;
                else
                    discount += (variant.getDiscount()) * quantity;
                price += (quantity * variant.getMrp());
            }
        }

        this.setYouPay(price - discount);
        this.setSavings(discount);
        this.setZoppieOffer(SharedPrefHelper.getCartZoppieOfferFromSharedPref(context));
        this.setUserZoppies(SharedPrefHelper.getCartUserZoppiesFromSharedPref(context));
        this.setItemsCount(SharedPrefHelper.getCartItemCountFromSharedPref(context));
    }

    public void setYouPay(double youPay) {
        this.youPay = youPay;
    }

    public void setZoppieOffer(String zoppieOffer) {
        this.zoppieOffer = zoppieOffer;
    }
}
