// Stand-in for Google Analytics' GoogleAnalytics: these machines can't have play-services-analytics;
// it sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers that send nothing; one instance per process.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker for a tracking id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /**
     * There are no stored hits to send.
     */
    public void dispatchLocalHits() {
    }
}
