package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * ViewPager for the carousel rows of a list. The row is bound again each time it scrolls into
 * view, so storeAdapter keeps the adapter it already has instead of building its pages anew.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets adapter unless it is already the pager's, ties the indicator (may be null) to this
     * pager, and shows page currentItem.
     */
    public void storeAdapter(PagerAdapter adapter, CirclePageIndicator indicator, int currentItem) {
        if (getAdapter() != adapter) {
            setAdapter(adapter);
        }
        if (indicator != null) {
            indicator.setViewPager(this, currentItem);
        } else {
            setCurrentItem(currentItem, false);
        }
    }
}
