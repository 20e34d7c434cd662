// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric): these machines can't have it.
package io.fabric.sdk.android;

/**
 * A part of Fabric that Fabric.with starts, such as Crashlytics.
 */
public abstract class Kit {
}
