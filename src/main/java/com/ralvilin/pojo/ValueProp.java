package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import org.json.JSONObject;

/**
 * One value proposition of the footer ("valueProps"), shown on the about-us page: "title",
 * "description" and "image" (given https by StringUtils.prefixHTTPToURL). A missing key leaves
 * that field null.
 */
public class ValueProp {
    private String title;
    private String description;
    private String image;

    public ValueProp(JSONObject json) {
        try {
            title = json.getString("title");
        } catch (Exception e) {
        }
        try {
            description = json.getString("description");
        } catch (Exception e) {
        }
        try {
            image = StringUtils.prefixHTTPToURL(json.getString("image"));
        } catch (Exception e) {
        }
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
