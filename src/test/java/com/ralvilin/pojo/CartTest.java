package com.ralvilin.pojo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart's totals as the screens count them from the device's cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** A special offer price beats the flat discount; an item without a stored variant is skipped. */
    @Test
    public void totalsPreferTheSpecialOfferPrice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DaoSession dao = ((TrackApplication) context).getDaoSession();
        dao.getVariantDao().insertOrReplace(new Variant(new JSONObject("{\"id\":1011,\"url\":\"/a\",\"mrp\":100,"
                + "\"discount\":5,\"special_offer_price\":80,\"quantity\":2}")));
        dao.getVariantDao().insertOrReplace(new Variant(new JSONObject("{\"id\":1021,\"url\":\"/b\",\"mrp\":50,"
                + "\"discount\":5,\"quantity\":1}")));
        dao.getCartItemDao().insertOrReplace(new CartItem(1011, 2));
        dao.getCartItemDao().insertOrReplace(new CartItem(1021, 1));
        dao.getCartItemDao().insertOrReplace(new CartItem(4242, 1));
        Cart cart = new Cart(context);
        assertEquals(160 + 45, cart.getYouPay(), 0.001);
        assertEquals(40 + 5, cart.getSavings(), 0.001);
    }
}
