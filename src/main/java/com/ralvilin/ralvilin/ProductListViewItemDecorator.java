/*
 * Draws a dashed horizontal divider below list rows bound by ProductGridItemViewBinder, skipping
 * the last visible child and rows of any other type. Each dash is one dividerWidth wide, followed
 * by a gap of the same width. The dashes run from the parent's left plus leftMargin to its right
 * minus rightMargin.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvilin.utils.UserInterfaceUtils;

public class ProductListViewItemDecorator extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    private Context context;

    public ProductListViewItemDecorator(Context context, int resId) {
        mDivider = ContextCompat.getDrawable(context, resId);
        this.context = context;
    }

    public boolean isDecorated(View child, RecyclerView parent) {
        // Decides by holder type alone, so dividers appear only under product grid rows and not
        // under titles or other widgets in the same list.
        return parent.getChildViewHolder(child) instanceof ProductGridItemViewBinder.ViewHolder;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingTop();
        int right = parent.getHeight() - parent.getPaddingBottom();

        int bottomOffset = UserInterfaceUtils.dpToPixelConversion(0, context.getResources().getDisplayMetrics().density);
        int paddingLeft = UserInterfaceUtils.dpToPixelConversion(20, context.getResources().getDisplayMetrics().density);
        int leftMargin = UserInterfaceUtils.dpToPixelConversion(5, context.getResources().getDisplayMetrics().density);
        int rightMargin = UserInterfaceUtils.dpToPixelConversion(10, context.getResources().getDisplayMetrics().density);
        int offsetTop = UserInterfaceUtils.dpToPixelConversion(0, context.getResources().getDisplayMetrics().density);
        int dividerWidth = UserInterfaceUtils.dpToPixelConversion(1, context.getResources().getDisplayMetrics().density);
        int startPoint = parent.getLeft();
        final int max = parent.getRight() - rightMargin;
        startPoint += leftMargin;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The child skipped is the last one on screen, not necessarily the last item in the
            // adapter.
            if (i != childCount - 1)
                if (isDecorated(child, parent)) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Dashes sit bottomOffset below the child and are as tall as the drawable's
                    // intrinsic height less offsetTop.
                    int top = child.getBottom() + bottomOffset;
                    final int bottom = top + mDivider.getIntrinsicHeight() - offsetTop;

                    int widthCount = startPoint + dividerWidth;
                    int left2 = startPoint;
                    /* Draws the dotted divider as separate dashes with a gap between each of them */
                    if (widthCount > max) {
                        widthCount = max;
                    }
                    // Each pass draws a dash from left2 to widthCount, then skips one dividerWidth
                    // gap, and widthCount is clamped to max so the final dash is cut short. With
                    // startPoint 10, dividerWidth 2 and max 19, the dashes cover 10–12, 14–16 and
                    // 18–19. Then left2 becomes 21 and the loop ends.
                    while (left2 < max) {
                        mDivider.setBounds(left2, top, widthCount, bottom);
                        mDivider.draw(c);
                        left2 = widthCount + dividerWidth;
                        widthCount = left2 + dividerWidth;
                        if (widthCount > max) {
                            widthCount = max;
                        }
                    }
                }
        }
    }
}
