// Stand-in for Google Maps' GoogleMap (play-services-maps): the served play-services-maps 17 is
// built on AndroidX fragments and draws through Google Play services, neither of which runs here.
// Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map that SupportMapFragment hands the app. It keeps the markers added to it, and counts as
 * loaded from the start.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * There is no camera to move.
     */
    public void animateCamera(CameraUpdate update) {
    }

    /**
     * The map is always loaded, so the callback is invoked at once (as the real map does when set
     * on a loaded map); a null callback is ignored.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /**
     * Told once the map has been drawn.
     */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
