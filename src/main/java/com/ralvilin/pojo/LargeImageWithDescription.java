/*
 * Holds a name, URL, image, description and domain name for a large-image item. The fields are
 * filled from JSON, or left at their empty-string defaults by the no-argument constructor. Each
 * key is read separately, so a missing one keeps its empty default.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import org.json.JSONObject;

public class LargeImageWithDescription
{
	private String name = "";
	private String image = "";
	private String description = "";
	private String domainName = "";
	private String url = "";

	public LargeImageWithDescription() {
	}

	public LargeImageWithDescription(JSONObject json)
	{
		try
		{
			name = json.getString("name");
		}
		catch(Exception e) {}
		
		try
		{
			url = json.getString("url");
		}
		catch(Exception e) {}
		
		try
		{
			image = json.getString("image");
			// Image ends up null, not empty, when the value is empty or the literal text null;
			// otherwise it passes through StringUtils.prefixHTTPToURL.
			if (!image.equals("null") && !image.isEmpty())
			{
				image = StringUtils.prefixHTTPToURL(image);
			}
			else
			{
				image = null;
			}
		}
		catch(Exception e) {}
		
		try
		{
			description = json.getString("description");
			// Description instead maps the literal text null to an empty string.
			if (description.equals("null"))
			{
				description = "";
			}
		}
		catch(Exception e) {}
		
		try
		{
			domainName = json.getString("domainName");
		}
		catch(Exception e) {}
	}

	public String getDescription() {
		return description;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}
}
