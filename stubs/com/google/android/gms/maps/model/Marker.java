// Stand-in for Google Maps' Marker (play-services-maps): the served play-services-maps 17 is built
// on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap; it keeps its position and title. getPosition/setPosition also serve
 * android.util.Property.of(Marker.class, LatLng.class, "position").
 */
public final class Marker {
    private LatLng position;
    private String title;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setFlat(boolean flat) {
    }

    public void setRotation(float rotation) {
    }
}
