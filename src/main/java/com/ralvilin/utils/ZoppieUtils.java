package com.ralvilin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.ZoppieRule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoppieUtils {

    private static Context context;

    private static boolean processing = false;


    /**
     * Hold the instance of the zoppie rules
     */
    public static ArrayList<ZoppieRule> zoppieRules;

    /**
     * Returns the loaded zoppie rules
     * @return - The zoppie rules, or null when none are loaded
     */
    public static ArrayList<ZoppieRule> getZoppieRules() {

        try {

            // An empty list is reported as null, the same as "not loaded".
            if (zoppieRules != null && zoppieRules.size() != 0) {
                return zoppieRules;
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
        return null;
    }

    /**
     * Get the zoppie rules from the server
     */
    private static void getZoppieRulesFromServer() {
        processing = true;

        // Needs init() to have run first; on a null list this throws outside any catch here.
        // Clearing first means the reload after a successful save starts from an empty list.
        zoppieRules.clear();

        RalviLinHttpClient.get("zoppieRules.conf", null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseData) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = JSONUtils.getJsonObject("ZoppieRules", responseData);

                        SharedPreferences preferences = context.getSharedPreferences(ZOPPIE_RULES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("rules", jsonObject.getJSONArray("rules").toString());
                        // Stored in seconds. currentTimeMillis()/1000 is already integer division,
                        // so the floor changes nothing. For example, now = 1,000,000 s and
                        // expiresIn = 3600 gives expiresOn = 1,003,600.
                        editor.putLong("expiresOn", (long) (Math.floor(System.currentTimeMillis() / 1000) + jsonObject.getLong("expiresIn")));

                        // setZoppieRules() reads the rules back from preferences, so it runs only
                        // once the write has actually committed.
                        if (editor.commit()) {
                            setZoppieRules();
                        }
                    } catch (JSONException ignored) {

                    }
                }
                // Reset after any 200 or non-200 success callback, so the flag is true only while
                // a request is in flight.
                processing = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                processing = false;
            }
        });
    }

    /**
     * Invoke this method to initialize the zoppie rules
     */
    public static void init(Context _context) {

        //set the context
        setContext(_context);

        // initialize the zoppie rules object
        zoppieRules = new ArrayList<>();

        // load the zoppie rules
        setZoppieRules();
    }

    public static void setContext(Context _context) {
        context = _context;
    }

    /**
     * load the zoppie rules
     */
    public static void setZoppieRules() {
        try {

            SharedPreferences preferences = context.getSharedPreferences(ZOPPIE_RULES, Context.MODE_PRIVATE);

            if (preferences.contains("rules")) {
                long expiresOn = preferences.getLong("expiresOn", 0);

                // Strict comparison: rules stop being used at exactly the expiresOn second.
                if ((long) Math.floor(System.currentTimeMillis() / 1000) < expiresOn) {
                    try {
                        // On malformed JSON, rules parsed before the bad entry stay in the list.
                        JSONArray rules = new JSONArray(preferences.getString("rules", null));
                        for (int index = 0; index < rules.length(); index++) {
                            zoppieRules.add(new ZoppieRule(rules.getJSONObject(index)));
                        }
                    } catch (JSONException ignored) {
                    }
                } else {
                    // zoppie rules getting expired
                    preferences.edit().clear().apply();
                    zoppieRules.clear();
                }
            }

            // If no zoppie rules are loaded then fetch them from the server
            if (zoppieRules.size() == 0 && !processing) {
                // Also reached when the cache was expired, missing or held no parseable rules,
                // unless a fetch is already in flight.
                getZoppieRulesFromServer();
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }
    /**
     * Preferences file name shared by the read in setZoppieRules() and the write after a fetch.
     */
    public static String ZOPPIE_RULES = "zrl";
}
