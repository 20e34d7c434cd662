/*
 * Widens the horizontal gaps at the ends of a list by adding size to the left inset of the first
 * item and to the right inset of the last item.
 */
package com.ralvilin.ralvilin;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TimeSlotWidgetItemDecorator extends RecyclerView.ItemDecoration {
    private int size;
    /**
     * Must be set through setChildCount to the adapter's item count. While it is 0, no position
     * equals -1, so no item gets the right inset; with 1 item, that item gets both.
     */
    private int count;
    public TimeSlotWidgetItemDecorator(int size)
    {
        this.size=size;
    }

    // Adds extra spacing before the first item and after the last item
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(parent.getChildAdapterPosition(view)==0)
            outRect.left+=size;
        if(parent.getChildAdapterPosition(view)==count-1)
            outRect.right+=size;

    }
    public void setChildCount(int count)
    {
        this.count=count;
    }
}
