/*
 * Callbacks for delivering a request's parsed JSON array or object with its page, or a network or
 * server failure.
 */
package com.ralvilin.http;

import org.json.JSONArray;
import org.json.JSONObject;

public interface NetworkResponseListener {
    void getResponseInJSONArray(JSONArray response, String pageHit);

    void getResponseInJSONObject(JSONObject response, String pageHit);

    void onResponseNetworkFailure();

    void onResponseServerFailure();

}
