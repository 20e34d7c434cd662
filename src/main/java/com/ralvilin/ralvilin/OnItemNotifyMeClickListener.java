/*
 * Callback invoked with an attribute value when notify-me is clicked.
 */
package com.ralvilin.ralvilin;

public interface OnItemNotifyMeClickListener {
    public void onNotifyMeClick(String attribute);
}
