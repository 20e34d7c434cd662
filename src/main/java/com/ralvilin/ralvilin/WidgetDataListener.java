/*
 * Callbacks through which WidgetAdapter delivers a page's widget data, tagged with request url and
 * page number, or reports network or server failure.
 */
package com.ralvilin.ralvilin;

import org.json.JSONArray;
import org.json.JSONObject;

//Receives widget data from WidgetAdapter
public interface WidgetDataListener {
    void getWidgetDataInJSONArray(JSONArray widgetData, String requestURL, int pageNo);
    void getWidgetDataInJSONArrayForBackgroundCall(JSONArray widgetData,String requestURL,int pageNo);

    void getWidgetDataInJSONObject(JSONObject widgetObject, String requestURL, int pageNo);

    void onWidgetDataServerFailure();

    void onWidgetDataNetworkFailure();

}
