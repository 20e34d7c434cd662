package com.ralvilin.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's Google Analytics trackers, one per Target, each made on first use.
 * TrackApplication.onCreate calls initialize; getInstance returns null before that.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    /**
     * The shop's Google Analytics property is not part of the source; this is Google's
     * placeholder id.
     */
    private static final String APP_TRACKING_ID = "UA-XXXX-Y";

    private static AnalyticsTrackers instance;

    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return instance;
    }

    public synchronized Tracker get(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(APP_TRACKING_ID);
            trackers.put(target, tracker);
        }
        return tracker;
    }
}
