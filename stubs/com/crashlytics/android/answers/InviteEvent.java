// Stand-in for Answers' InviteEvent (com.crashlytics.sdk.android:answers): these machines can't have it.
package com.crashlytics.android.answers;

/**
 * An invite sent; Answers.logInvite drops it.
 */
public class InviteEvent {

    public InviteEvent putMethod(String method) {
        return this;
    }
}
