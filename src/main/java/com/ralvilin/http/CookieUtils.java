/*
 * Stores the chosen delivery address or pickup hub id as a cookie, together with the order type,
 * either from shared preferences or from an Address object. It also stores the pincode as a
 * cookie. The id goes under pickupHubId when the order type is PICKUP and under addressId
 * otherwise. The order type is always written as well.
 */
package com.ralvilin.http;

import android.content.Context;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Address;

public class CookieUtils {
    public static void setAddressAndPickUpHubIdAndOrderTypeCookieFromSharedPref(Context context) {
        long addressId = SharedPrefHelper.getAddressIdFromSharedPref(context);
        // Only an exact, case-sensitive "PICKUP" selects the hub cookie. Any other stored value
        // counts as a delivery.
        if (SharedPrefHelper.getOrderTypeFromSharedPref(context).equals("PICKUP")) {
            RalviLinHttpClient.setCookieThroughKeyAndValue("pickupHubId", String.valueOf(addressId));
        } else {
            RalviLinHttpClient.setCookieThroughKeyAndValue("addressId", String.valueOf(addressId));
        }
        RalviLinHttpClient.setCookieThroughKeyAndValue("orderType", SharedPrefHelper.getOrderTypeFromSharedPref(context));
    }

    public static void setAddressOrPickUpHubIdAndOrderTypeCookie(Address address) {
        if (address.getIsPickUp()) {
            RalviLinHttpClient.setCookieThroughKeyAndValue("pickupHubId", String.valueOf(address.getId()));
        } else {
            RalviLinHttpClient.setCookieThroughKeyAndValue("addressId", String.valueOf(address.getId()));
        }
        // The order type is derived from the address's pickup flag, so it always agrees with the
        // id cookie written just above.
        RalviLinHttpClient.setCookieThroughKeyAndValue("orderType", address.getIsPickUp() ? "PICKUP" : "DELIVERY");
    }

    public static void setPincodeCookie(String pincode) {
        RalviLinHttpClient.setCookieThroughKeyAndValue("pincode", pincode);
    }

    public static void setPincodeCookieThroughSharedPref(Context context) {
        RalviLinHttpClient.setCookieThroughKeyAndValue("pincode", SharedPrefHelper.getPincodeFromSharedPref(context));
    }
}
