/*
 * Adds horizontal spacing around product scroller items: the outer margin before the first item
 * and after the last, and a fixed gap on every inner side.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProductScrollerItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * -1 means no custom offset was given, and the header left-right margin dimension is used
     * instead.
     */
    private int offset = -1;
    private Context context;

    public ProductScrollerItemDecoration(Context context)
    {
        this.context = context;
    }

    /**
     * offset is a dimension resource id, converted to whole pixels once here.
     */
    public ProductScrollerItemDecoration(Context context, int offset)
    {
        this.context = context;
        this.offset = (int) context.getResources().getDimension(offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int horizontalMargin = 0;
        if(offset != -1)
            horizontalMargin = offset;
        else
            horizontalMargin = (int) context.getResources().getDimension(R.dimen.header_margin_left_right);
        int numberOfItems = parent.getAdapter().getItemCount();
        int betweenItemsGap = (int) context.getResources().getDimension(R.dimen.product_scroller_between_items_gap);
        // When f(view) is 0 the item takes the left edge. With a single item only this branch
        // runs, so its right side takes the outer margin as well.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = horizontalMargin;
             outRect.right = numberOfItems == 1 ? horizontalMargin : betweenItemsGap;
        } else if(parent.getChildAdapterPosition(view) == --numberOfItems) {
            outRect.right = horizontalMargin;
            outRect.left = betweenItemsGap;
        } else {
            outRect.left = betweenItemsGap;
            outRect.right = betweenItemsGap;
        }
    }
}
