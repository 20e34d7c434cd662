/*
 * Strategies for computing the point a given fraction of the way between two map coordinates,
 * plugged into the marker animation helpers. Linear and LinearFixed interpolate latitude and
 * longitude separately in degrees, LinearFixed taking the shorter way across the ±180 meridian;
 * Spherical follows the great circle between the points.
 */
package com.ralvilin.utils;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // A longitude gap over 180 degrees is taken the other way round. Example: from 170 to
            // -170 the delta -340 becomes 20, so fraction 0.5 gives 180 rather than 0.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            // The sum may leave [-180, 180]; the LatLng constructor normalises longitude.
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            // No wrap handling: going from 170 to -170 passes through 0.
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class Spherical implements LatLngInterpolator {

        /**
         * Inputs are radians; returns the central angle between the two points.
         */
        private double computeAngleBetween(double a_lat, double a_lng, double b_lat, double b_lng) {
            // Haversine formula
            double latDiff = a_lat - b_lat;
            double lngDiff = a_lng - b_lng;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) +
                    Math.cos(a_lat) * Math.cos(b_lat) * Math.pow(Math.sin(lngDiff / 2), 2)));
        }

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromA = Math.toRadians(a.latitude);
            double fromB = Math.toRadians(a.longitude);
            double toA = Math.toRadians(b.latitude);
            double toB = Math.toRadians(b.longitude);
            double cosFromALat = Math.cos(fromA);
            double cosToALat = Math.cos(toA);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromA, fromB, toA, toB);
            double sinAngle = Math.sin(angle);
            // For coincident or opposite points sin(angle) is near 0 and the weights below would
            // divide by it, so the start point is returned.
            if (sinAngle < 1E-6) {
                return a;
            }
            // Slerp weights: A falls from 1 to 0 and B rises from 0 to 1 as fraction goes from 0
            // to 1.
            double A = Math.sin((1 - fraction) * angle) / sinAngle;
            double B = Math.sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = A * cosFromALat * Math.cos(fromB) + B * cosToALat * Math.cos(toB);
            double y = A * cosFromALat * Math.sin(fromB) + B * cosToALat * Math.sin(toB);
            double z = A * Math.sin(fromA) + B * Math.sin(toA);

            // Converts interpolated vector back to polar.
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }
    }
}
