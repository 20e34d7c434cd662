package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that draws a background image behind its pages and moves it PARALLAX_FACTOR as far
 * as the pages, so the background scrolls slower than the pages. The image is scaled to the
 * pager's height and, at least, to the width it travels across max_pages pages.
 */
public class ViewPagerWithParallax extends ViewPager {
    private static final float PARALLAX_FACTOR = 0.3f;

    private Drawable background;
    private int maxPages = 1;

    public ViewPagerWithParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The number of pages the background has to span.
     */
    public void set_max_pages(int maxPages) {
        this.maxPages = Math.max(1, maxPages);
        invalidate();
    }

    /**
     * The drawable resource drawn behind the pages.
     */
    public void setBackgroundAsset(int drawableResId) {
        background = getResources().getDrawable(drawableResId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            int width = getWidth();
            int height = getHeight();
            int backgroundWidth = (int) (width + (maxPages - 1) * width * PARALLAX_FACTOR);
            if (background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0) {
                backgroundWidth = Math.max(backgroundWidth, background.getIntrinsicWidth() * height / background.getIntrinsicHeight());
            }
            // The canvas is already shifted by the pages' scroll; getScrollX() puts the image back
            // on screen, and the smaller shift moves it.
            int left = (int) (getScrollX() * (1 - PARALLAX_FACTOR));
            background.setBounds(left, 0, left + backgroundWidth, height);
            background.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
