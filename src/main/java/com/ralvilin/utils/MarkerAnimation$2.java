/*
 * Animator update callback that places a marker at the point the chosen LatLngInterpolator gives
 * for the animator's current fraction between fixed start and end coordinates; its four fields
 * must be set before the animator runs.
 */
package com.ralvilin.utils;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MarkerAnimation$2 implements ValueAnimator.AnimatorUpdateListener {
LatLngInterpolator latLngInterpolator;
LatLng startLatLng;
LatLng endLatLng;
Marker marker;

@Override
public void onAnimationUpdate(ValueAnimator animation) {
// getAnimatedFraction already has the animator's own time interpolator applied.
float v = animation.getAnimatedFraction();
LatLng newPosition = latLngInterpolator.interpolate(v, startLatLng, endLatLng);
marker.setPosition(newPosition);
}
}
