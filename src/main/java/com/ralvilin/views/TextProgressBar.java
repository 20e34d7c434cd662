/*
 * Draws multi-line text centered over a standard progress bar. Set the text with setText and its
 * color with setTextColor. The text is drawn on each onDraw after the bar itself, so it sits on
 * top of the bar. onDraw and setText are both synchronized on the view, so the text cannot be
 * replaced in the middle of a draw.
 */
package com.ralvilin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    private String text;
    private Paint textPaint;
    private Context context;

    public TextProgressBar(Context context)
    {
        super(context);
        this.context=context;
        // Defaults to an empty string because onDraw calls text.length(); text must never be null.
        text = "";
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        text = "";
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        text = "";
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
    }

    @Override protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The first line's baseline sits at the vertical center, so one line of text appears
        // slightly above the middle.
        int x = getWidth() / 2;
        int y = getHeight()/2;

        textPaint.setTypeface(Typeface.SANS_SERIF);

        // Draw each line centered, one line height below the previous
        String[] split = text.split("\n");
        for (String str : split) {
            canvas.drawText(str, x, y, textPaint);
            // Moves down by one line height (descent minus ascent). For "50%\nDone", "Done" is
            // drawn one line height below the center.
            y += textPaint.descent() - textPaint.ascent();
        }
    }

    public synchronized void setText(String text)
    {
        this.text = text;
        drawableStateChanged();
    }

    public void setTextColor(int color)
    {
        textPaint.setColor(color);
        drawableStateChanged();
    }
}
