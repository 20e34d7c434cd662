package com.ralvilin.pojo;

import org.json.JSONObject;

/**
 * One button of a Message widget, read from an element of its "actions": "text" is the label and
 * "url" the page the button opens. A missing key leaves that field null.
 */
public class MessageAction {
    private String text;
    private String url;

    public MessageAction(JSONObject json) {
        try {
            text = json.getString("text");
        } catch (Exception e) {
        }
        try {
            url = json.getString("url");
        } catch (Exception e) {
        }
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
