/*
 * Moves a marker to a new position over 3000 ms with a property animator whose evaluator hands
 * each frame to the supplied LatLngInterpolator.
 */
package com.ralvilin.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void animateMarkerToICS(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, Animator.AnimatorListener listener) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // Property.of binds to the marker's getPosition and setPosition methods by name, so each
        // animation frame calls setPosition.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        // Only the end value is given, so the start is read from the marker's position when the
        // animation starts.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        // The listener is attached before start so it also receives the start event.
        animator.addListener(listener);
        animator.setDuration(3000);
        animator.start();
    }
}
