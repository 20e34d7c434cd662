/*
 * Looks up entries in a JSON array of objects by their "name" field, returning either the position
 * of the first match or the object stored under its "data" key. Every method throws JSONException
 * if it meets an element that is not an object or lacks a "name" string.
 */
package com.ralvilin.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static int getJsonIndex(String name, JSONArray jsonArray) throws JSONException{
        // -1 means no element had that name.
        int indexTobeFound = -1;
        JSONObject element = new JSONObject();
        for(int i=0; i<jsonArray.length(); i++)
        {
            element = jsonArray.getJSONObject(i);
            if(element.getString("name").equals(name)){
                indexTobeFound = i;
                break;
            }
        }
        return indexTobeFound;
    }

    public static JSONObject getJsonObject(String heading, JSONArray jsonArray) throws JSONException
    {
        JSONObject element = new JSONObject();
        JSONObject dat = new JSONObject();
        for(int i=0; i<jsonArray.length(); i++)
        {
            element = jsonArray.getJSONObject(i);
            if(element.getString("name").equals(heading))
            {
                // If a matching element has no "data" object the error is swallowed and the search
                // goes on to later elements; with no usable match an empty object is returned.
                try {
                    dat = element.getJSONObject("data");
                    return dat;
                }
                catch(Exception e)
                {}
            }
        }
        return dat;
    }

    public static JSONObject getProductScroller(int index, JSONArray jsonArray) throws JSONException{
        JSONObject element = new JSONObject();
        JSONObject dat = new JSONObject();
        int count = 0;
        for(int i=0; i<jsonArray.length(); i++)
        {
            element = jsonArray.getJSONObject(i);
            // count is 1-based and only increments on matching names because && short-circuits;
            // for names [Banner, ProductScroller, ProductScroller] and index 2 the element at i =
            // 2 is chosen, while index 0 or too large yields an empty object.
            if(element.getString("name").equals("ProductScroller") && ++count==index)
            {
                // Here a match without a "data" object throws JSONException.
                dat = element.getJSONObject("data");
                break;
            }
        }

        return dat;
    }

}
