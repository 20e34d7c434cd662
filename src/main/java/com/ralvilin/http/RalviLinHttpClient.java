/*
 * Static wrapper around one shared AsyncHttpClient that builds absolute URLs, refreshes headers
 * and attaches common parameters on every request. setContext must run before any request, because
 * the headers, version parameter and URL resolution all read the stored context. setCookieStore
 * must run before any cookie method, because those methods use persistentCookieStore directly.
 * Cookies are scoped to the host held in WEBSITE_URL with path "/", so they apply to every path on
 * that host.
 */
package com.ralvilin.http;

import android.content.Context;
import android.net.Proxy;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralvilin.R;
import com.ralvilin.db.SharedPrefHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class RalviLinHttpClient {
    private static String BASE_URL = "";
    private static String WEBSITE_URL = "";
    public static PersistentCookieStore persistentCookieStore;
    private static String userAgent = System.getProperty("http.agent");
    private static AsyncHttpClient client;
    private static Context context;

    static {
        client = new AsyncHttpClient();
    }

    public static void addCookie(BasicClientCookie cookie) {
        // Domain and path are forced here, so callers only supply a name and a value.
        cookie.setDomain(WEBSITE_URL);
        cookie.setPath("/");
        persistentCookieStore.addCookie(cookie);
    }

    /**
     * Runs before every get and post, so the headers always reflect the current proxy, version and
     * stored GUID.
     */
    public static void addHeader() {
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        if (proxyHost != null) {
            client.setProxy(proxyHost, proxyPort);
        }
        client.addHeader("User-Agent", userAgent);
        try {
            client.addHeader("App-Version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignore) {
        }
        try {
            String bundleIdentifier = context.getPackageName();
            if (bundleIdentifier != null && bundleIdentifier.length() > 0) {
                client.addHeader("Bundle-Id", bundleIdentifier);
            }
        } catch (Exception ignore) {
        }
        try {
            if (context != null) {
                String GuidFromShared = SharedPrefHelper.getGUIDFromSharedPref(context);
                if (GuidFromShared != null && !GuidFromShared.isEmpty()) {
                    // The Authorization header is sent only while a non-empty GUID is stored.
                    // Otherwise it is removed, so a cleared GUID stops being sent on later
                    // requests.
                    client.addHeader("Authorization", "RalviLin " + GuidFromShared);
                } else
                {
                    client.removeHeader("Authorization");
                }
            }
        } catch (Exception ignored) {

        }

        // 15 seconds to connect and 30 seconds to wait for the response.
        client.setConnectTimeout(15 * 1000);
        client.setResponseTimeout(30 * 1000);
    }

    public static void deleteCookie(Cookie cookie) {
        if (cookie != null) {
            persistentCookieStore.deleteCookie(cookie);
        }
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // A null params object is replaced with a new one. A caller's own params object is changed
        // in place by the puts below.
        if (params == null) {
            params = new RequestParams();
        }
        params.put("medium", "APP");
        try {
            // If the version lookup fails, the parameter is simply left out.
            params.put("appVersionName" , context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored)
        {

        }

        addHeader();
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Linear scan that returns the first cookie with an exactly matching name, or null if none
     * matches.
     */
    public static Cookie getCookie(String name) {
        List<Cookie> cookies = persistentCookieStore.getCookies();
        Cookie returnedCookie = null;
        for (int i = 0; i < cookies.size(); i++) {
            if (cookies.get(i).getName().equals(name)) {
                returnedCookie = cookies.get(i);
                break;
            }
        }
        return returnedCookie;
    }

    public static String getWebsiteUrl() {
        return WEBSITE_URL;
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("medium", "APP");
        try {
            params.put("appVersionName" , context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception ignored)
        {

        }
        addHeader();
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void setContext(Context c) {
        // Allows redirect chains that revisit a URL. The URLs are resolved only after the context
        // is stored, because setUrls reads from it.
        client.getHttpClient().getParams().setBooleanParameter("http.protocol.allow-circular-redirects", true);
        context = c;
        setUrls();
    }

    public static void setCookieStore(PersistentCookieStore cookieStore) {
        persistentCookieStore = cookieStore;
        client.setCookieStore(cookieStore);
    }

	/*
	    For the given key-value pair key and value, a cookie is set with all the values of
	    domain and path
	 */
public static void setCookieThroughKeyAndValue(String key,String value)
{
    BasicClientCookie keyValue = new BasicClientCookie(key,value);
    addCookie(keyValue);
}
    /*
	    Look for a saved end point in sharedPref , if its not there then read from
	    string resources
	*/
    public static void setUrls() {
        // With no stored endpoint, both URLs come from string resources. Otherwise the endpoint
        // becomes the base URL and its host becomes the cookie domain. A malformed endpoint leaves
        // both values unchanged.
        String endPoint = SharedPrefHelper.getEndpointFromSharedPref(context);
        if (endPoint == null) {
            BASE_URL = context.getResources().getString(R.string.base_url);
            WEBSITE_URL = context.getResources().getString(R.string.website_url_deeplinking);
            return;
        }
        try {
            URI url = new URI(endPoint);
            BASE_URL = endPoint;
            WEBSITE_URL = url.getHost();
        } catch (URISyntaxException e) {
        }
    }
}
