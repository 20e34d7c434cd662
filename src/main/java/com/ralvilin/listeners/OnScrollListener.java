package com.ralvilin.listeners;

/**
 * Defines Listener to handle scrolling
 */
public interface OnScrollListener {
    /**
     * Only the position is passed, as an int, with no direction or delta.
     */
    public void onScroll(int scrollPosition);
}
