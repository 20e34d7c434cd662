/*
 * A ListView that measures itself to the full height of all its rows instead of to a bounded
 * height, then fixes that height in its layout params.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollableAddressList extends ListView {

    public NonScrollableAddressList(Context context) {
        super(context);
    }

    public NonScrollableAddressList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableAddressList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so shifting MAX_VALUE right by two
        // keeps the size in range. The AT_MOST bound is then large enough that every row gets
        // measured.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // This needs non-null layout params, so the list must already have them from its parent.
        params.height = getMeasuredHeight();
    }

}
