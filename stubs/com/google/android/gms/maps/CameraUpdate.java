// Stand-in for Google Maps' CameraUpdate (play-services-maps): the served play-services-maps 17 is
// built on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move that CameraUpdateFactory makes: either a target and zoom, or bounds to show with
 * a padding in pixels.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
