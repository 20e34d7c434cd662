/*
 * Frame task that moves a marker from startLatLng to endLatLng over 3000 ms, re-posting itself on
 * its handler about every 16 ms. All fields must be filled in before the first post, with
 * startTime taken from SystemClock.uptimeMillis so elapsed time uses the same clock.
 */
package com.ralvilin.utils;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MarkerAnimation$1 implements Runnable {
long elapsedTime;
float fraction;
float interpolatedFraction;
long startTime;
Interpolator interpolator;
Marker marker;
LatLngInterpolator latLngInterpolator;
LatLng startLatLng;
LatLng endLatLng;
Handler handler;

@Override
public void run() {
// Calculate progress using interpolator
elapsedTime = SystemClock.uptimeMillis() - startTime;
fraction = elapsedTime / 3000.0f;
interpolatedFraction = interpolator.getInterpolation(fraction);

// The run where fraction reaches 1 or more still sets a position and then stops re-posting, so
// that last fraction can exceed 1.
marker.setPosition(latLngInterpolator.interpolate(interpolatedFraction, startLatLng, endLatLng));

// Repeat till progress is complete.
if (fraction < 1) {
// Post again 16ms later.
handler.postDelayed(this, 16);
}


}
}
