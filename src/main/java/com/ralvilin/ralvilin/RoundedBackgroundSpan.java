/*
 * Draws a run of text on a rounded, filled background, used as a text span. The colours come from
 * resources, and the corner radius and side padding are 8dp and 2dp converted to pixels for the
 * screen density.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.ralvilin.utils.UserInterfaceUtils;

public class RoundedBackgroundSpan extends ReplacementSpan {
    /**
     * The field is static, so each constructor overwrites it and every instance uses the value set
     * by the most recently built one.
     */
    private static  int CORNER_RADIUS = 11;
    private int backgroundColor = 0;
    private int textColor = 0;
    private int paddingLeftRight = 0;
    private Context context;

    public RoundedBackgroundSpan(Context context) {
        super();
        this.context = context;
        this.backgroundColor = context.getResources().getColor(R.color.OrderStatusColor);
        this.textColor = context.getResources().getColor(R.color.ButtonTextSelected);

        CORNER_RADIUS = UserInterfaceUtils.dpToPixelConversion(8, context.getResources().getDisplayMetrics().density);
        paddingLeftRight = UserInterfaceUtils.dpToPixelConversion(2, context.getResources().getDisplayMetrics().density);
    }

    private float measureText(Paint paint,CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The rectangle reaches paddingLeftRight beyond the text on both sides. Vertically it runs
        // from the line top to the bottom plus 2 pixels minus the line-spacing dimension.
        final RectF rect = new RectF(x - paddingLeftRight, top, x + measureText(paint,text, start, end) + paddingLeftRight, bottom + 2 - context.getResources().getDimension(R.dimen.delivery_information_line_spacing));
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
        paint.setColor(textColor);
        // The paint colour is switched after the fill so that the text is drawn over the
        // background in the text colour.
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The span reports only the text width and leaves fm unchanged, so its padding is drawn
        // outside the measured width and the line height is unchanged.
        return Math.round(paint.measureText(text, start, end));
    }
}
