// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): the served play-services-maps 17
// is built on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps.model;

/**
 * A marker's icon: the drawable resource it comes from.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
