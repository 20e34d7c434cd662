// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps): the served
// play-services-maps 17 is built on AndroidX fragments and draws through Google Play services,
// neither of which runs here.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
