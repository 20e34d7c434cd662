package com.ralvilin.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvilin.utils.StringUtils;

import org.json.JSONObject;

/**
 * One slide of a Carousel or BannerCombo widget, read from an element of "carouselDetails". It is
 * Parcelable because each slide's fragment gets it in its arguments under "carouselItem".
 */
public class CarouselItem implements Parcelable {
    /**
     * A link of "#" marks a slide that opens nothing when tapped.
     */
    private String link = "#";
    private String image;
    private String description;

    /**
     * Reads "url" (the page a tap opens), "image" (given https by StringUtils.prefixHTTPToURL) and
     * "description". A missing url leaves "#"; a missing, empty or JSON null description leaves
     * null, which hides the description.
     */
    public CarouselItem(JSONObject json) {
        try {
            link = json.getString("url");
        } catch (Exception e) {
        }
        try {
            image = StringUtils.prefixHTTPToURL(json.getString("image"));
        } catch (Exception e) {
        }
        try {
            description = json.getString("description");
            if (description.equals("null") || description.isEmpty()) {
                description = null;
            }
        } catch (Exception e) {
        }
    }

    protected CarouselItem(Parcel in) {
        link = in.readString();
        image = in.readString();
        description = in.readString();
    }

    public static final Creator<CarouselItem> CREATOR = new Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel in) {
            return new CarouselItem(in);
        }

        @Override
        public CarouselItem[] newArray(int size) {
            return new CarouselItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(image);
        dest.writeString(description);
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
