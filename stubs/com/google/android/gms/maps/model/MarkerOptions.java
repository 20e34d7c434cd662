// Stand-in for Google Maps' MarkerOptions (play-services-maps): the served play-services-maps 17 is
// built on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps.model;

/**
 * The title and position of a marker that GoogleMap.addMarker makes.
 */
public final class MarkerOptions {
    String title;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
