package com.ralvilin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.Variant;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart kept on the device: its totals, its item count and the clientCart cookie that the server reads. */
@RunWith(RobolectricTestRunner.class)
public class CartUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A variant at a price and discount, in a quantity. */
    private static Variant variant(long id, double mrp, double discount, int quantity) {
        Variant variant = new Variant(id);
        variant.setUrl("/p/" + id);
        variant.setMrp(mrp);
        variant.setDiscount(discount);
        variant.setQuantity(quantity);
        return variant;
    }

    /** The decoded value of a cookie. */
    private static String cookie(String name) throws Exception {
        return URLDecoder.decode(RalviLinHttpClient.getCookie(name).getValue(), "UTF-8");
    }

    /**
     * Each change recounts the whole cart: you pay quantity x (mrp - discount), save quantity x discount, the count is
     * of distinct items; a quantity of 0 takes the item out but keeps the variant; the cookie lists {q, id}.
     */
    @Test
    public void changesRecountTheCartAndItsCookie() throws Exception {
        Cart cart = new Cart();
        CartUtils.updateCartInDB(cart, variant(1011, 50, 5, 2), CartUtils.CART_ACTION_ADDED, context);
        long before = System.currentTimeMillis() / 1000;
        CartUtils.updateCartInDB(cart, variant(1021, 60, 0, 1), CartUtils.CART_ACTION_ADDED, context);
        assertEquals(150, cart.getYouPay(), 0.001);
        assertEquals(10, SharedPrefHelper.getCartSavingsFromSharedPref(context), 0.001);
        assertEquals(2, SharedPrefHelper.getCartItemCountFromSharedPref(context));
        assertEquals("[{\"q\":2,\"id\":1011},{\"q\":1,\"id\":1021}]", cookie(CartUtils.CLIENT_CART_COOKIE_KEY));
        long time = Long.parseLong(cookie(CartUtils.CART_TIME_COOKIE_KEY));
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);

        CartUtils.updateCartInDB(cart, variant(1011, 50, 5, 0), CartUtils.CART_ACTION_REMOVED, context);
        assertEquals(60, cart.getYouPay(), 0.001);
        assertEquals(1, cart.getItemsCount());
        assertEquals("[{\"q\":1,\"id\":1021}]", cookie(CartUtils.CLIENT_CART_COOKIE_KEY));
        assertNotNull(((TrackApplication) context).getDaoSession().getVariantDao().load(1011L));
    }
}
