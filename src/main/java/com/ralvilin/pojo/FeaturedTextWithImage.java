/*
 * Holds a featured item's id, heading, subheading, details, image, image URL and link, read from a
 * JSON object in the constructor and adjustable through setters. Each key is read in its own try
 * block, so a missing or non-string key affects only its own field, leaving it null, and the
 * remaining keys are still read.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import org.json.JSONObject;

public class FeaturedTextWithImage
{
	private String id;
	private String heading;
	private String image;
	private String imageUrl;
	private String url;
	private String subHeading;
	private String details;
	
	public FeaturedTextWithImage(JSONObject json)
	{
		try { id = json.getString("id");} catch(Exception e) { url = null; }
		try { heading = json.getString("heading");} catch(Exception e) {}
		try { url = json.getString("url");} catch(Exception e) { url = null; }
		// Only image_url goes through StringUtils.prefixHTTPToURL; the image key is stored as
		// given. If image_url is absent, the helper is never called.
		try { imageUrl = StringUtils.prefixHTTPToURL(json.getString("image_url"));} catch(Exception e) { imageUrl = null; }
		try { image = json.getString("image");} catch(Exception e) { image = null; }
		try { subHeading = json.getString("subheading");} catch(Exception e) { subHeading = null; }
		try { details = json.getString("details");} catch(Exception e) { details = null; }
	}

	public String getDetails() {
		return details;
	}

	public String getHeading() {
		return heading;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSubHeading() {
		return subHeading;
	}

	public String getUrl() {
		return url;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSubHeading(String subHeading) {
		this.subHeading = subHeading;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
