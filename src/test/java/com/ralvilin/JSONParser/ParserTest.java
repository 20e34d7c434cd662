package com.ralvilin.JSONParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.CartChange;
import com.ralvilin.ralvilin.BaseActivity;
import com.ralvilin.ralvilin.MainActivity;
import com.ralvilin.utils.CartUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the parser hands on from a reply, and what it stores on the way: user, cart, offers, notifications, order pages. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /** An activity that keeps the cart changes it is asked to show. */
    public static class Shop extends BaseActivity {
        ArrayList<CartChange> shown;

        @Override
        public void showYourCartHasChangedDialog(ArrayList<CartChange> changes) {
            shown = changes;
        }
    }

    private Shop shop;
    private Object delivered;

    @Before
    public void setUp() {
        shop = Robolectric.buildActivity(Shop.class).create().get();
        TrackApplication.APP_LAUNCHED = false;
        CartUtils.isSyncRequired = false;
    }

    /** Parses a reply for the shop activity; delivered is what the listener got, or the kind of failure. */
    private void parse(Object reply, int status) {
        delivered = null;
        new Parser(reply, new NetworkResponseListener() {
            public void getResponseInJSONArray(JSONArray array, String url) { delivered = array; }
            public void getResponseInJSONObject(JSONObject object, String url) { delivered = object; }
            public void onResponseNetworkFailure() { delivered = "network"; }
            public void onResponseServerFailure() { delivered = "server"; }
        }, "page.json", "get", null, status).getParsedJSON(shop);
    }

    private void parse(String reply) throws Exception {
        parse(new JSONArray(reply), 200);
    }

    /** No status is a network failure, a body that is not JSON a server failure, an object goes on as it came. */
    @Test
    public void outcomeFollowsStatusAndBody() throws Exception {
        parse(new JSONArray("[]"), 0);
        assertEquals("network", delivered);
        parse("<html>busy</html>", 503);
        assertEquals("server", delivered);
        parse(new JSONObject("{\"name\":\"GoTo\",\"data\":\"/x\"}"), 500);
        assertEquals("/x", ((JSONObject) delivered).getString("data"));
    }

    /**
     * Only widgets that a page can show go on, after a Header rebuilt from the title and category; side-effect
     * widgets stay behind; a widget without a name ends the scan.
     */
    @Test
    public void keepsShowableWidgetsAndRebuildsTheHeader() throws Exception {
        parse("[{\"name\":\"Header\",\"data\":{\"meta\":{\"title\":\"Fruits\"},\"currentCat\":{\"id\":5}}},"
                + "{\"name\":\"Message\",\"data\":{}},{\"name\":\"OfferList\",\"data\":{\"offers\":[{\"id\":1}]}},"
                + "{\"name\":\"Unknown\",\"data\":{}},{\"data\":{}},{\"name\":\"Carousel\",\"data\":{}}]");
        JSONArray widgets = (JSONArray) delivered;
        assertEquals(2, widgets.length());
        JSONObject header = widgets.getJSONObject(0).getJSONObject("data");
        assertEquals("Header", widgets.getJSONObject(0).getString("name"));
        assertEquals("Fruits 5", header.getString("title") + " " + header.getJSONObject("currentCat").getInt("id"));
        assertEquals("Message", widgets.getJSONObject(1).getString("name"));
    }

    /** A header whose user lacks a name logs the user out and forgets the stored address and referral text. */
    @Test
    public void headerWithoutAUserLogsOut() throws Exception {
        MainActivity.isLoggedIn = true;
        SharedPrefHelper.putAddressIdInSharedPref(shop, 7);
        SharedPrefHelper.putReferralEarningTextInSharedPref(shop, "Earn 50");
        parse("[{\"name\":\"Header\",\"data\":{\"user\":{\"id\":\"u1\"}}}]");
        assertFalse(MainActivity.isLoggedIn);
        assertEquals("", SharedPrefHelper.getUserIdFromSharedPref(shop));
        assertEquals(-1, SharedPrefHelper.getAddressIdFromSharedPref(shop));
        assertEquals("", SharedPrefHelper.getReferralEarningTextFromSharedPref(shop));
    }

    /**
     * A Cart widget sets the totals and the zoppie offer ("null" is none); only the first after a launch loads the whole
     * cart; each change is merged (0 takes an item out) and shown, numbered from 1, and a sync is asked for.
     */
    @Test
    public void cartWidgetUpdatesTheCart() throws Exception {
        TrackApplication.APP_LAUNCHED = true;
        String item = "{\"id\":1011,\"url\":\"/a\",\"full_name\":\"Apple\",\"quantity\":2}";
        parse("[{\"name\":\"Cart\",\"data\":{\"cart\":[" + item + "],\"youPay\":90.5,"
                + "\"zoppie_offer\":\"null\"}}]");
        assertEquals(0, ((JSONArray) delivered).length());
        assertEquals(90.5, shop.cart.getYouPay(), 0.001);
        assertNull(shop.cart.getZoppieOffer());
        assertEquals(1, shop.cart.getItemsCount());
        assertFalse(CartUtils.isSyncRequired);
        assertNull(shop.shown);

        parse("[{\"name\":\"Cart\",\"data\":{\"cart\":[{\"id\":1099,\"url\":\"/x\",\"quantity\":1}],"
                + "\"zoppie_offer\":\"Get 2%\",\"changes\":[{\"id\":1011,\"url\":\"/a\",\"full_name\":\"Apple\",\"old_q\":2,"
                + "\"new_q\":0,\"reason\":\"Out of stock\"},{\"id\":1021,\"url\":\"/d\",\"new_q\":3}]}}]");
        assertEquals("Get 2%", shop.cart.getZoppieOffer());
        CartChange change = shop.shown.get(0);
        assertEquals("1 Out of stock 2 0", change.getNumber() + " " + change.getReason() + " " + change.getYouAdded() + " "
                + change.getNowInCart());
        assertEquals(2, shop.shown.get(1).getNumber());
        assertEquals(1, shop.cart.getItemsCount());
        assertEquals(3, ((TrackApplication) shop.getApplication()).getDaoSession().getCartItemDao().load(1021L).getQ());
        assertTrue(CartUtils.isSyncRequired);
    }
}
