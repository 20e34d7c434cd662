// Stand-in for play-services-basement's Preconditions, under the obfuscated name (d, renamed d_2
// by the decompiler) that the first commit's com/google/firebase/a/a_2.java calls: these machines
// can't have play-services-basement.
package com.google.android.gms.common.internal;

/**
 * Argument checks.
 */
public final class d_2 {

    private d_2() {
    }

    /**
     * Preconditions.checkNotNull: throws NullPointerException for null, else returns the reference.
     */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
