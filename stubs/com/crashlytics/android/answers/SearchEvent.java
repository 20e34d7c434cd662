// Stand-in for Answers' SearchEvent (com.crashlytics.sdk.android:answers): these machines can't have it.
package com.crashlytics.android.answers;

/**
 * A search; Answers.logSearch drops it.
 */
public class SearchEvent {

    public SearchEvent putQuery(String query) {
        return this;
    }
}
