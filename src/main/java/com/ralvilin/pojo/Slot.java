/*
 * Describes one date's delivery slots, built from a JSON object together with the date key passed
 * in by the caller. The "availableSlots" value is read first as an array. If that fails it is read
 * as an object, and its values are taken in key-iteration order. The selected flag is never set
 * from JSON and starts false, so callers set it. A failure anywhere in the outer try leaves every
 * field after it unset.
 */
package com.ralvilin.pojo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Slot {
	
	private String date;
	private String displayDate;
	
	/**
	 * Starts empty so that getAvailableSlots never returns null, even when parsing fails.
	 */
	private ArrayList<String> availableSlots = new ArrayList<String>();
	
	private boolean selected;
	
	private String defaultSlot;
	private String defaultSlotData;
	private String extraZoppiesData;

	public Slot() {
	    
	}
	
	public Slot(JSONObject allSlots, String selectedDate) {
	    // Set before the try block, so the date survives any parse failure.
	    this.date = selectedDate;
	    
	    try {
    	    this.displayDate = allSlots.getString("displayDate");
    	    try {
    	        JSONArray slots = allSlots.getJSONArray("availableSlots");
    	        for(int i=0; i<slots.length(); i++) {
    	            availableSlots.add(slots.getString(i));
    	        }
    	    } catch (Exception e) {
    	        // Runs when "availableSlots" is not an array. If it is not an object either, the
    	        // exception reaches the outer catch and defaultSlot, defaultSlotData and
    	        // extraZoppiesData stay null.
    	        JSONObject slots = allSlots.getJSONObject("availableSlots");
    	        Iterator<String> iter = slots.keys();
    	        while(iter.hasNext()) {
    	            String key = iter.next();
    	            availableSlots.add(slots.getString(key));
    	        }
    	    }
    	    this.defaultSlot = allSlots.getString("defaultSlot");
    	    this.defaultSlotData = allSlots.getString("defaultSlotData");
    	    this.extraZoppiesData = allSlots.getString("extraZoppiesData");
	    } catch (Exception e) {
	    
	    }
	}
	
	public ArrayList<String> getAvailableSlots() {
        return availableSlots;
    }
	public String getDate() {
        return date;
    }
	public String getDefaultSlot() {
        return defaultSlot;
    }
	public String getDefaultSlotData() {
        return defaultSlotData;
    }
	public String getDisplayDate() {
        return displayDate;
    }
	public String getExtraZoppiesData() {
        return extraZoppiesData;
    }
	public boolean isSelected() {
        return selected;
    }
	public void setAvailableSlots(ArrayList<String> availableSlots) {
        this.availableSlots = availableSlots;
    }
	public void setDate(String date) {
        this.date = date;
    }
	public void setDefaultSlot(String defaultSlot) {
        this.defaultSlot = defaultSlot;
    }
	public void setDefaultSlotData(String defaultSlotData) {
        this.defaultSlotData = defaultSlotData;
    }
	public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }
	public void setExtraZoppiesData(String extraZoppiesData) {
        this.extraZoppiesData = extraZoppiesData;
    }
	public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
