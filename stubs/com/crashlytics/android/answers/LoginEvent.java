// Stand-in for Answers' LoginEvent (com.crashlytics.sdk.android:answers): these machines can't have it.
package com.crashlytics.android.answers;

/**
 * A login; Answers.logLogin drops it.
 */
public class LoginEvent {

    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
