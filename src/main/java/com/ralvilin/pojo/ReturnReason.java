/*
 * Builds a return reason from JSON: the key comes from "id" and the value from "text". Each object
 * in the "actions" array becomes an ActionAllowed. Any missing part stays null or leaves the list
 * empty, and the constructor never throws.
 */
package com.ralvilin.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnReason {
    private String key;
    private String value;
    /**
     * Initialised here, so the list is empty rather than null when "actions" is absent.
     */
    private ArrayList<ActionAllowed> actionAlloweds = new ArrayList<ActionAllowed>();

    public ReturnReason(JSONObject returnReason) {
        try {
            this.key = returnReason.getString("id");
        } catch (Exception e) {
        }
        try {
            this.value = returnReason.getString("text");
        } catch (Exception e) {
        }
        try {
            JSONArray actions = returnReason.getJSONArray("actions");
            String id, text;
            for (int i=0;i<actions.length();i++) {
                // An action without "id" or "text" is skipped and the rest still load.
                try{
                    id = actions.getJSONObject(i).getString("id");
                    text = actions.getJSONObject(i).getString("text");

                    // The arguments are passed as text first and id second.
                    actionAlloweds.add(new ActionAllowed(text, id));
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        }

    }

    public ArrayList<ActionAllowed> getActionAlloweds() {
        return actionAlloweds;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setActionAlloweds(ArrayList<ActionAllowed> actionAlloweds) {
        this.actionAlloweds = actionAlloweds;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
