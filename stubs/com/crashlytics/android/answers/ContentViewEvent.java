// Stand-in for Answers' ContentViewEvent (com.crashlytics.sdk.android:answers): these machines can't have it.
package com.crashlytics.android.answers;

/**
 * A page viewed; Answers.logContentView drops it.
 */
public class ContentViewEvent {

    public ContentViewEvent putContentId(String contentId) {
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }
}
