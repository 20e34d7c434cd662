package com.ralvilin.utils;

import android.content.Context;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.RalviLinHttpClient;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class is used for developer related functionalities only.
 *
 */
public class DeveloperUtils {

  /* set endpoint with given valid url */
  public static void setEndpoint(Context context, String url) throws URISyntaxException {
    /* if check won't work, it throws URISyntaxException and caller must handle it */
    new URI(url);
    // This runs only if url parsed as a URI above, so a malformed value is never stored and
    // setUrls never runs for it.
    SharedPrefHelper.putEndpointInSharedPref(context, url);
    RalviLinHttpClient.setUrls();
  }
}
