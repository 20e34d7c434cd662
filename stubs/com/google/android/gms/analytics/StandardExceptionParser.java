// Stand-in for Google Analytics' StandardExceptionParser: these machines can't have
// play-services-analytics.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Describes an exception for an exception hit.
 */
public class StandardExceptionParser {

    /**
     * The package names that would pick the app's own stack frame are not used.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * Gives the throwable's own description.
     */
    public String getDescription(String threadName, Throwable t) {
        return t.toString();
    }
}
