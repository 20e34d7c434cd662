package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import org.json.JSONObject;

/**
 * One tile of an ImageWithDescription widget, read from an element of "groups".
 */
public class ImageWithDescriptionGroupItem {
    private String image;
    private String title;
    private String description;
    private String url;

    /**
     * Reads "image", "title", "description" and "url", each in its own try. An image that is
     * missing, empty or JSON null stays null, and the widget skips such a tile.
     */
    public ImageWithDescriptionGroupItem(JSONObject json) {
        try {
            image = json.getString("image");
            if (image.equals("null") || image.isEmpty()) {
                image = null;
            } else {
                image = StringUtils.prefixHTTPToURL(image);
            }
        } catch (Exception e) {
        }
        try {
            title = json.getString("title");
        } catch (Exception e) {
        }
        try {
            description = json.getString("description");
        } catch (Exception e) {
        }
        try {
            url = json.getString("url");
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

    public String getUrl() {
        return url;
    }
}
