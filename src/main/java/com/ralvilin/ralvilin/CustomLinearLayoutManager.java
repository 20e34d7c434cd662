package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a list inside a scrolling page (the value props row). A wrap_content
 * RecyclerView takes the size of its laid-out items.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Measures the RecyclerView from its items, so wrap_content works.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
