// Stand-in for App Indexing's AppIndex (play-services-appindexing): these machines can't have it;
// no page is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * The App Indexing API to add to a GoogleApiClient, and the calls that index a page.
 */
public final class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
