/*
 * Holds one notification read from JSON: id, read flag, message, image URL, action and sent time,
 * each read in its own try block and changeable through setters. Missing keys leave id and read at
 * 0 and the string fields null, except message, which falls back to an empty string.
 */
package com.ralvilin.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification
{
	private long id;
	private int read;
	private String message;
	private String sentAt;
	private String imageUrl;
	private String action;
	
	public Notification(JSONObject json)
	{
		try
		{
			id = json.getLong("id");
		}
		catch(JSONException e) 
		{
			
		}
		
		try
		{
			message = json.getString("message");
		}
		catch(JSONException e) 
		{
			message = "";
		}
		
		try
		{
			imageUrl = json.getString("image_url");
		}
		catch(JSONException e) 
		{
			
		}
		
		try
		{
			action = json.getString("action");
		}
		catch(JSONException e) 
		{
			
		}
		
		try
		{
			sentAt = json.getString("sent_at");
		}
		catch(JSONException e) 
		{
			
		}
		
		try
		{
			// read keeps the raw integer from the read key; this class does not limit it to 0 or
			// 1.
			read = json.getInt("read");
		}
		catch(JSONException e) 
		{
			
		}
	}

	public String getAction() {
		return action;
	}

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMessage() {
		return message;
	}

	public int getRead() {
		return read;
	}

	public String getSentAt() {
		return sentAt;
	}

	public void setAction(String strAction) {
		this.action = strAction;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}
}
