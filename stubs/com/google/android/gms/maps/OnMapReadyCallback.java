// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): the served play-services-maps
// 17 is built on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps;

/**
 * Receives the map from SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
