// Stand-in for Firebase Crash Reporting's FirebaseCrash: these machines can't have
// firebase-crash; it reports nothing.
package com.google.firebase.crash;

/**
 * Takes the log lines that would go with a crash report, and drops them.
 */
public class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void log(String message) {
    }
}
