// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): these machines can't have
// it; it records and reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit: log lines, keys, the user and caught exceptions are dropped.
 */
public class Crashlytics extends Kit {

    public static void log(String message) {
    }

    public static void setLong(String key, long value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }

    public static void logException(Throwable throwable) {
    }
}
