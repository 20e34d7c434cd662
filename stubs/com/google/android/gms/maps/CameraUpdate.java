// Stand-in for Google Maps' CameraUpdate (play-services-maps): the served play-services-maps 17 is
// built on AndroidX fragments and draws through Google Play services, neither of which runs here.
package com.google.android.gms.maps;

/**
 * A camera move that CameraUpdateFactory makes; with no camera here, it holds nothing.
 */
public final class CameraUpdate {
}
