// Stand-in for Google Analytics' StandardExceptionParser: these machines can't have
// play-services-analytics.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Describes an exception for an exception hit: its class, where it was thrown and the thread.
 */
public class StandardExceptionParser {

    /**
     * The package names that would pick the app's own stack frame are not used.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * Gives "ExceptionClass (@Class:method:line) {threadName}".
     */
    public String getDescription(String threadName, Throwable t) {
        StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] trace = t.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement top = trace[0];
            description.append(" (@").append(top.getClassName()).append(':')
                    .append(top.getMethodName()).append(':').append(top.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
