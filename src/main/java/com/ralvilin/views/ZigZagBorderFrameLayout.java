/*
 * Paints a white band with zigzag teeth along its top and bottom edges behind the layout's
 * children. Each onDraw first fills a strip one tooth high at the top with the parent background
 * color. It then builds one closed path: teeth left to right along the top, down the right side,
 * teeth right to left along the bottom, and back up the left side. The tooth count fits the width,
 * and any leftover width is shared out among the teeth.
 */
package com.ralvilin.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvilin.R;

public class ZigZagBorderFrameLayout extends FrameLayout {

    /**
     * These defaults are replaced in init by the dimension resources, so they only hold until
     * construction finishes.
     */
    private int TEETH_WIDTH = 60;
    private int TEETH_HEIGHT = 30;

    private Rect clipRect;

    private Paint paint;
    private Path path;
    private int width, numOfTeeth;
    private float extraWidth;
    private Rect emptyRect;

    public ZigZagBorderFrameLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the border would never be painted.
        setWillNotDraw(false);
        init();
    }

    public ZigZagBorderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    public ZigZagBorderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZigZagBorderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
        init();
    }

    private void init(){
        TEETH_WIDTH = (int) getContext().getResources().getDimension(R.dimen.zig_zag_border_teeth_width);
        TEETH_HEIGHT = (int) getContext().getResources().getDimension(R.dimen.zig_zag_border_teeth_height);
        paint = new Paint();
        path = new Path();
        emptyRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All geometry comes from the clip bounds, not the view size, so only the region being
        // redrawn is shaped.
        clipRect = canvas.getClipBounds();

        paint.setColor(getContext().getResources().getColor(R.color.parent_background));
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);

        // The top strip shows through between the teeth, so their gaps match the parent's
        // background.
        emptyRect.set(clipRect.left, clipRect.top, clipRect.right, clipRect.top + TEETH_HEIGHT);
        canvas.drawRect(emptyRect, paint);

        // Spread the leftover width evenly over the teeth
        width = clipRect.right - clipRect.left;
        numOfTeeth = 0;
        if (width > 0) {
            numOfTeeth = width / TEETH_WIDTH;
            // Example: a width of 650 with TEETH_WIDTH 60 gives 10 teeth and 50 px left over, so
            // extraWidth is 5 and each tooth is 65 px wide.
            extraWidth = width - (numOfTeeth * TEETH_WIDTH);
            extraWidth = extraWidth / numOfTeeth;
        }

        path.reset();
        path.moveTo(clipRect.left, clipRect.top + TEETH_HEIGHT);

        for (int i=1; i<=numOfTeeth; i++) {
            // Each apex sits half a tooth before its end: with the numbers above, tooth 1 peaks at
            // left+32.5 and ends at left+65. TEETH_WIDTH/2 is integer division.
            float fromX = clipRect.left + (i * (TEETH_WIDTH + extraWidth)) - (TEETH_WIDTH / 2) - (extraWidth / 2);
            float toX = clipRect.left + (i * (TEETH_WIDTH + extraWidth));

            path.lineTo(fromX, clipRect.top);
            path.lineTo(toX, clipRect.top+TEETH_HEIGHT);
        }

        path.lineTo(clipRect.right, clipRect.top + TEETH_HEIGHT);
        path.lineTo(clipRect.right, clipRect.bottom - TEETH_HEIGHT);

        // Mirrors the top edge, walking from the right so the path keeps running clockwise and
        // closes cleanly on the left side.
        for (int i=1; i<=numOfTeeth; i++) {
            float fromX = clipRect.right - (i * (TEETH_WIDTH + extraWidth)) + (TEETH_WIDTH / 2) + (extraWidth / 2);
            float toX = clipRect.right - (i * (TEETH_WIDTH + extraWidth));

            path.lineTo(fromX, clipRect.bottom);
            path.lineTo(toX,clipRect.bottom - TEETH_HEIGHT);
        }

        path.lineTo(clipRect.left, clipRect.bottom - TEETH_HEIGHT);
        path.close();

        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }
}
