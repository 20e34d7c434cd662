package com.ralvilin.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvilin.db.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cookies that tell the server where to deliver: the id goes under the name that the order type picks. */
@RunWith(RobolectricTestRunner.class)
public class CookieUtilsTest {

    /** The value of a cookie, or null. */
    private static String cookie(String name) {
        return RalviLinHttpClient.getCookie(name) == null ? null : RalviLinHttpClient.getCookie(name).getValue();
    }

    /** The stored id goes as pickupHubId for a pick-up order, else as addressId, with the stored orderType. */
    @Test
    public void orderTypePicksTheIdCookie() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefHelper.putAddressIdInSharedPref(context, 41L);
        SharedPrefHelper.putOrderTypeInSharedPref(context, "PICKUP");
        CookieUtils.setAddressAndPickUpHubIdAndOrderTypeCookieFromSharedPref(context);
        assertEquals("41", cookie("pickupHubId"));
        assertEquals("PICKUP", cookie("orderType"));
        assertEquals(null, cookie("addressId"));

        SharedPrefHelper.putOrderTypeInSharedPref(context, "DELIVERY");
        CookieUtils.setAddressAndPickUpHubIdAndOrderTypeCookieFromSharedPref(context);
        assertEquals("41", cookie("addressId"));
        assertEquals("DELIVERY", cookie("orderType"));
    }
}
