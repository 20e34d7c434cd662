// Stand-in for Google Analytics' Tracker: these machines can't have play-services-analytics;
// it records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes the hits that HitBuilders build and drops them.
 */
public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }

    public void setScreenName(String screenName) {
    }
}
