package com.ralvilin.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for full-screen product images: the image is fitted inside the view, can be zoomed
 * with a pinch (up to MAX_ZOOM times the fitted size) or a double tap (to DOUBLE_TAP_ZOOM, or back
 * to fitted when already zoomed), and dragged while zoomed. While the image can still be dragged
 * sideways it reports that it can scroll, so a surrounding ViewPager leaves the drag to it.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * The zoom over the fitted image and the shift of the zoomed image, in content pixels.
     */
    private float zoom = 1f;
    private float shiftX = 0f;
    private float shiftY = 0f;
    private Matrix displayMatrix;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        displayMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    shiftX -= distanceX;
                    shiftY -= distanceY;
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        updateMatrix();
    }

    /**
     * Back to the fitted, centred image.
     */
    public void resetZoom() {
        zoom = 1f;
        shiftX = 0f;
        shiftY = 0f;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable before init has run.
        if (displayMatrix != null) {
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A pinch is not handed to a parent pager midway. A one-finger drag is left to the pager
        // only where canScrollHorizontally says the image is at its edge.
        if (getParent() != null && event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        if (zoom <= 1f || rect == null) {
            return false;
        }
        return direction > 0 ? rect.right > getContentWidth() + 1 : rect.left < -1;
    }

    /**
     * Zooms by factor around the focus point (content pixels), within 1..MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = newZoom / zoom;
        shiftX = focusX + (shiftX - focusX) * applied;
        shiftY = focusY + (shiftY - focusY) * applied;
        zoom = newZoom;
        updateMatrix();
    }

    /**
     * Fits the drawable inside the content area, applies zoom and shift, and keeps the image
     * centred on an axis where it is smaller than the view and edge to edge where it is larger.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int width = getContentWidth();
        int height = getContentHeight();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0) {
            return;
        }
        buildMatrix();
        RectF rect = getImageRect();
        if (rect.width() <= width) {
            shiftX += (width - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            shiftX -= rect.left;
        } else if (rect.right < width) {
            shiftX += width - rect.right;
        }
        if (rect.height() <= height) {
            shiftY += (height - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            shiftY -= rect.top;
        } else if (rect.bottom < height) {
            shiftY += height - rect.bottom;
        }
        buildMatrix();
        setImageMatrix(displayMatrix);
    }

    private void buildMatrix() {
        Drawable drawable = getDrawable();
        displayMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getContentWidth(), getContentHeight()), Matrix.ScaleToFit.CENTER);
        displayMatrix.postScale(zoom, zoom);
        displayMatrix.postTranslate(shiftX, shiftY);
    }

    /**
     * Where the image is drawn, in content pixels, or null without an image.
     */
    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.mapRect(rect);
        return rect;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
