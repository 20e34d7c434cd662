/*
 * Turns a server response into a list of Slot objects, one per key of its "slots" object, and a
 * SelectedSlot read from "selectedSlot". The date keys are sorted before the Slots are built, so
 * the list follows string order. Any failure is tracked, and the list keeps the Slots added before
 * it.
 */
package com.ralvilin.pojo;

import com.ralvilin.analytics.TrackApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class SlotData {
	
	private ArrayList<Slot> slots = new ArrayList<Slot>();
	private SelectedSlot selectedSlot;
	
	public SlotData(JSONObject serverData) {
	    try {
	        JSONObject allSlots = serverData.getJSONObject("slots");
	        Iterator<String> iter = allSlots.keys();
	        try {
	            // If sorting fails, the loop uses whatever iterator is left, which getSortedDates
	            // may already have consumed.
	            iter = getSortedDates(iter);
	        } catch (Exception ex) {}
	        while(iter.hasNext()) {
	            String key = iter.next();
	            slots.add(new Slot(allSlots.getJSONObject(key), key));
	        }
	        // Read after the loop, so a missing or bad "slots" object leaves selectedSlot null
	        // too.
	        JSONObject selSlot = serverData.getJSONObject("selectedSlot");
	        this.selectedSlot = new SelectedSlot(selSlot);
	    } catch (Exception e) {
	        TrackApplication.getInstance().trackException(e);
	    }
	    
	}
	
	/**
	 * Sorts as strings, not as dates or numbers. For example, keys "9" and "10" come out as "10",
	 * "9".
	 */
	private Iterator<String> getSortedDates(Iterator<String> iter) {
	    ArrayList<String> list = new ArrayList<String>();
	    while(iter.hasNext()) {
	        list.add(iter.next());
	    }
	    Collections.sort(list);
	    return list.iterator();
	} 
	
	public SelectedSlot getSelectedSlot() {
        return selectedSlot;
    }
	public ArrayList<Slot> getSlots() {
        return slots;
    }
}
