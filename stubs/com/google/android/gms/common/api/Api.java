// Stand-in for play-services-base's Api: these machines can't have play-services-base.
package com.google.android.gms.common.api;

/**
 * A Google Play services API that a GoogleApiClient can be built with.
 */
public final class Api {
}
