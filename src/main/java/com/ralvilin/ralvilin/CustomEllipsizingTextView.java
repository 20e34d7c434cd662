package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that cuts text longer than its maxLines and ends the last line with an ellipsis, also
 * for multi-line and spanned text (the spans of the part shown are kept). The full text is kept
 * and cut again when the width or maxLines changes.
 */
public class CustomEllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText;
    private boolean isStale;
    private boolean isSettingShortText;
    /**
     * True while the view shows a cut copy of fullText rather than fullText itself.
     */
    private boolean isShowingShortText;

    public CustomEllipsizingTextView(Context context) {
        super(context);
    }

    public CustomEllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (!isSettingShortText) {
            fullText = text;
            isShowingShortText = false;
            isStale = true;
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        isStale = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            isStale = false;
            fitText();
        }
        super.onDraw(canvas);
    }

    /**
     * Shows fullText, or the longest start of it that fits maxLines with the ellipsis appended.
     */
    private void fitText() {
        int maxLines = getMaxLines();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence shown = fullText;
        if (fullText != null && width > 0 && maxLines > 0 && maxLines < Integer.MAX_VALUE) {
            Layout layout = createLayout(fullText, width);
            if (layout.getLineCount() > maxLines) {
                int end = layout.getLineEnd(maxLines - 1);
                SpannableStringBuilder cut;
                do {
                    while (end > 0 && Character.isWhitespace(fullText.charAt(end - 1))) {
                        end--;
                    }
                    cut = new SpannableStringBuilder(fullText.subSequence(0, end)).append(ELLIPSIS);
                    end--;
                } while (end > 0 && createLayout(cut, width).getLineCount() > maxLines);
                shown = cut;
            }
        }
        // Text is set again only when it changes between the full and a cut copy.
        if (shown != fullText || isShowingShortText) {
            isShowingShortText = shown != fullText;
            isSettingShortText = true;
            try {
                setText(shown, BufferType.SPANNABLE);
            } finally {
                isSettingShortText = false;
            }
        }
    }

    private Layout createLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
