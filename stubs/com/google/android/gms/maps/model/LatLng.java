// Stand-in for Google Maps' LatLng (play-services-maps): the served play-services-maps 17 is built
// on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees, as given.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
