/*
 * Caches server page JSON as strings in the private SharedPreferences file "pages_cache", and
 * keeps per-page freshness data (saved time, ETag, optional Last-Modified, invalidate flag) in a
 * static in-memory map. Both stores use StringUtils.getKeyForCache(url, pageNo) as the key, except
 * the overloads that take a raw key or url string. The preferences and editor handles are static
 * fields that each call reassigns. checkIfPageShouldBeIgnoredForCaching compares URLs against a
 * fixed list of page names.
 */
package com.ralvilin.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvilin.pojo.CachePageModel;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheJSON {

    private static final String PAGES_CACHE = "pages_cache";
    /**
     * Held in memory only. Entries are flagged rather than deleted by the invalidate methods; only
     * removeCachePageModelFromHashMap deletes one.
     */
    public static HashMap<String, CachePageModel> cachePageModelHashMap = new HashMap<>();
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static ArrayList<String> cacheIgnoredURLs = new ArrayList<>();
    private static int pageNo = 0;
    //5 minutes
    public static long pageReloadDuration = 5 * 60 * 1000;

    static {
        cacheIgnoredURLs.add("my-orders.json");
        cacheIgnoredURLs.add("my-account.json");
        cacheIgnoredURLs.add("invoice.json");
        cacheIgnoredURLs.add("invite.json");
        cacheIgnoredURLs.add("checkout.json");
        cacheIgnoredURLs.add("notifications.json");
    }

    /**
     * Uses a substring match, so ".../my-orders.json?page=2" matches "my-orders.json" and returns
     * true.
     */
    public static boolean checkIfPageShouldBeIgnoredForCaching(String url) {
        boolean isIgnored = false;
        for (int i = 0; i < cacheIgnoredURLs.size(); i++) {
            if (url.contains(cacheIgnoredURLs.get(i))) {
                isIgnored = true;
                break;
            }
        }
        return isIgnored;
    }

    /**
     * Reads "index.json_1" before clearing and writes it back afterwards, so that entry survives.
     * If it was absent, the empty fallback array is written back as "[]".
     */
    public static void clearPageCache(Context context) {
        editor = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE).edit();
        JSONArray indexPageJson = getPageFromCache("index.json_1", context);
        editor.clear();
        editor.commit();
        putPageIntoCache(indexPageJson, "index.json_1", context);
    }

    /**
     * Returns null when no metadata has been stored for that url and page.
     */
    public static CachePageModel getCachePageModelFromHashMap(String url, int pageNo) {
        String key = StringUtils.getKeyForCache(url, pageNo);
        return cachePageModelHashMap.get(key);
    }

    /**
     * A missing key or unparsable text yields an empty JSONObject, so callers cannot tell a
     * missing page from an empty one.
     */
    public static JSONObject getJsonObjectFromCache(String url, Context context) {
        sharedPreferences = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE);
        String output = sharedPreferences.getString(url, "");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(output);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Any parse failure, including a missing key, returns an empty JSONArray.
     */
    public static JSONArray getPageFromCache(String url, int pageNo, Context context) {
        String key = StringUtils.getKeyForCache(url, pageNo);
        sharedPreferences = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE);
        String output = sharedPreferences.getString(key, "");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(output);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Same as above, but uses the given string directly as the preferences key.
     */
    public static JSONArray getPageFromCache(String key, Context context) {
        sharedPreferences = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE);
        String output = sharedPreferences.getString(key, "");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(output);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Only flags entries, so their ETag and saved-time data stay available.
     */
    public static void invalidateAllPages() {
        Iterator<Map.Entry<String, CachePageModel>> iterator = cachePageModelHashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CachePageModel> entry = iterator.next();
            entry.getValue().setInvalidate(true);
        }
    }

    /**
     * Does nothing when no entry exists for that page.
     */
    public static void invalidatePage(String url, int pageNo) {
        CachePageModel cachePageModel = getCachePageModelFromHashMap(url, pageNo);
        if (cachePageModel != null) {
            cachePageModel.setInvalidate(true);
        }
    }

    /**
     * Replaces any existing entry for the same key.
     */
    public static void putCachePageModelInHashMap(String url, int pageNo, long savedTime, String etag) {
        String key = StringUtils.getKeyForCache(url, pageNo);
        CachePageModel cachePageModel = new CachePageModel(savedTime, etag, pageNo);
        CacheJSON.cachePageModelHashMap.put(key, cachePageModel);
    }

    /**
     * Same as above, but also records Last-Modified.
     */
    public static void putCachePageModelInHashMap(String url, int pageNo, long savedTime, String etag, String lastModified) {
        String key = StringUtils.getKeyForCache(url, pageNo);
        CachePageModel cachePageModel = new CachePageModel(savedTime, etag, pageNo, lastModified);
        CacheJSON.cachePageModelHashMap.put(key, cachePageModel);
    }

    public static void putPageIntoCache(JSONArray pageJsonArray, String url, int pageNo, Context context) {
        String key = StringUtils.getKeyForCache(url, pageNo);
        editor = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE).edit();
        editor.putString(key, pageJsonArray.toString());
        editor.commit();
    }

    /**
     * Stores under the raw url rather than getKeyForCache, so it pairs with the raw-key
     * getPageFromCache.
     */
    public static void putPageIntoCache(JSONArray pageJsonArray, String url, Context context) {
        editor = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE).edit();
        editor.putString(url, pageJsonArray.toString());
        editor.commit();
    }

    public static void putPageIntoCache(JSONObject pageJsonObject, String url, Context context) {
        editor = context.getSharedPreferences(PAGES_CACHE, context.MODE_PRIVATE).edit();
        editor.putString(url, pageJsonObject.toString());
        editor.commit();
    }

    public static void removeCachePageModelFromHashMap(String url, int pageNo) {
        String key = StringUtils.getKeyForCache(url, pageNo);
        cachePageModelHashMap.remove(key);
    }

    /**
     * Marks each orderTracker widget whose data.reference_number equals referenceNumber (ignoring
     * case) as rated, then writes the whole page back. If any widget lacks "name", or an
     * orderTracker lacks "data" or "reference_number", the exception skips the write-back.
     */
    public static void updateOrderTrackerWidgetAsRated(String url, int pageNo, String referenceNumber, Context context) {
        try {
            JSONArray jsonArray = getPageFromCache(url, pageNo, context);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject widgetObject = jsonArray.getJSONObject(i);
                if (widgetObject.getString("name").equals("orderTracker")) {
                    if (widgetObject.getJSONObject("data").getString("reference_number").equalsIgnoreCase(referenceNumber)) {
                        widgetObject.getJSONObject("data").put("is_rated", true);
                    }
                }
            }
            putPageIntoCache(jsonArray, url, pageNo, context);
        } catch (Exception e) {

        }
    }
}
