// Stand-in for App Indexing's Action (play-services-appindexing): these machines can't have it.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * What the user does on a page (a schema.org action type, the page's name and url); AppIndexApi
 * drops it.
 */
public final class Action {

    private Action() {
    }

    public static Action newAction(String type, String name, Uri url) {
        return new Action();
    }
}
