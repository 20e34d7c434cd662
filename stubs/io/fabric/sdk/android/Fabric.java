// Stand-in for Fabric (io.fabric.sdk.android:fabric): these machines can't have it; it starts no
// kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Fabric's entry point.
 */
public class Fabric {

    private Fabric() {
    }

    /**
     * The kits have no work to start here.
     */
    public static void with(Context context, Kit... kits) {
    }
}
