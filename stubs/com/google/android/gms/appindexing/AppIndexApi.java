// Stand-in for App Indexing's AppIndexApi (play-services-appindexing): these machines can't have
// it; it indexes nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Marks the start and end of the user's view of a page.
 */
public class AppIndexApi {

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
