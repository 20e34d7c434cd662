// Stand-in for play-services-base's GoogleApiClient: these machines can't have Google Play
// services; it connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * The client through which the app's Google Play services calls would go.
 */
public class GoogleApiClient {

    GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    /**
     * Builds a client with the APIs it is given.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
