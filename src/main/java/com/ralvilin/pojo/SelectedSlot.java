/*
 * Reads a chosen delivery slot from JSON: the date, the slot and a long extraZoppies value. All
 * three reads share one try block, so the first failure stops the rest and is reported through
 * TrackApplication.
 */
package com.ralvilin.pojo;

import com.ralvilin.analytics.TrackApplication;

import org.json.JSONObject;

public class SelectedSlot {
	
	private String date;
	private String slot;
	private long extraZoppies;
    
    
    public SelectedSlot(JSONObject selectedSlot) {
        super();
        try {
            this.date = selectedSlot.getString("date");
            this.slot = selectedSlot.getString("slot");
            // The value is read as a string and parsed. For example, "12" becomes 12, while "12.5"
            // throws NumberFormatException. That exception is caught and tracked, leaving
            // extraZoppies 0 after date and slot have already been set.
            this.extraZoppies = Long.parseLong(selectedSlot.getString("extraZoppies"));
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    public String getDate() {
        return date;
    }
    public long getExtraZoppies() {
        return extraZoppies;
    }
    public String getSlot() {
        return slot;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setExtraZoppies(long extraZoppies) {
        this.extraZoppies = extraZoppies;
    }
    public void setSlot(String slot) {
        this.slot = slot;
    }
}
