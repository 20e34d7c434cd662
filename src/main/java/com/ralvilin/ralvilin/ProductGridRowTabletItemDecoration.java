/*
 * Draws dotted-line decoration over each visible child of a horizontally scrolling row. It places
 * a vertical line just right of the child, a thin horizontal line along the row's bottom and,
 * optionally, one along its top.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvilin.utils.UserInterfaceUtils;

public class ProductGridRowTabletItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    private Context context;

    private boolean decorateTopView = false;

    public ProductGridRowTabletItemDecoration(Context context, int resId_image_divider, boolean decorateTopView) {
        mDivider = ContextCompat.getDrawable(context, resId_image_divider);
        this.context = context;
        this.decorateTopView = decorateTopView;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Whatever the names say, left and right are vertical bounds: the row's top padding and
        // its height minus bottom padding. They serve as the top and bottom of every line drawn.
        final int left = parent.getPaddingTop();
        final int right = parent.getHeight() - parent.getPaddingBottom();

        int offset = UserInterfaceUtils.dpToPixelConversion(0, context.getResources().getDisplayMetrics().density);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical line starts at the child's right edge plus its right margin and is as
            // wide as the drawable's intrinsic width less offset.
            int top = child.getRight() + params.rightMargin;
            final int bottom = top + mDivider.getIntrinsicWidth() - offset;
            mDivider.setBounds(top, left, bottom, right);
            mDivider.draw(c);
            int leftPadding = (child.getLeft() - child.getPaddingLeft());
            int rightPadding = (child.getRight() + child.getPaddingRight());
            if (decorateTopView) {
                // Each horizontal line is one pixel tall and spans from the child's left edge
                // minus its left padding to its right edge plus its right padding.
                mDivider.setBounds(leftPadding, left, rightPadding, left + 1);
                mDivider.draw(c);
            }
            mDivider.setBounds(leftPadding, right - 1, rightPadding, right);
            mDivider.draw(c);
        }
    }
}
