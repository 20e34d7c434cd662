// Stand-in for Answers' CustomEvent (com.crashlytics.sdk.android:answers): these machines can't have it.
package com.crashlytics.android.answers;

/**
 * A named event with attributes; Answers.logCustom drops it.
 */
public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
