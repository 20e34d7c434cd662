// Stand-in for the Firebase measurement internals (play-services-measurement) that the first
// commit's com/google/firebase/a/a_2.java calls under their obfuscated names: these machines can't
// have them; nothing is measured or sent.
package com.google.android.gms.measurement.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.a.a_2;

/**
 * The measurement service of the process: a(Context) gives the one instance, n() its analytics
 * object a_2 and m() the logger that a_2 forwards to.
 */
public class aj {
    private static aj instance;
    private final Logger logger = new Logger();
    private a_2 analytics;

    public static synchronized aj a(Context context) {
        if (instance == null) {
            instance = new aj();
        }
        return instance;
    }

    public synchronized a_2 n() {
        if (analytics == null) {
            analytics = new a_2(this);
        }
        return analytics;
    }

    public Logger m() {
        return logger;
    }

    /**
     * Takes the user id, events and user properties that a_2 forwards, and drops them.
     */
    public static class Logger {

        public void a(String userId) {
        }

        public void a(String eventName, Bundle params) {
        }

        public void a(String propertyName, String value) {
        }
    }
}
