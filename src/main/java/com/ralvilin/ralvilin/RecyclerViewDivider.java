/*
 * Draws a divider drawable after each visible child of a RecyclerView, over the children.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration
{

    private Drawable mDivider;

    public RecyclerViewDivider(Context context){
        mDivider = context.getResources().getDrawable(R.drawable.recycler_view_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // These two values are the vertical extent: the divider spans the parent's height inside
        // its top and bottom padding.
        int left = parent.getPaddingTop();
        int right = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for(int i=0; i<childCount; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getRight() + params.rightMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            // setBounds takes left, top, right, bottom. Each divider therefore starts at the
            // child's right edge plus its right margin and is as wide as the drawable's intrinsic
            // height.
            mDivider.setBounds(top, left, bottom, right);
            mDivider.draw(c);
        }
    }
}
