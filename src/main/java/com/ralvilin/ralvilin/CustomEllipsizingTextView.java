package com.ralvilin.ralvilin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The product name of the product rows. It is a plain TextView: the layouts set its
 * ellipsize and maxLines, and the adapters set its text.
 */
public class CustomEllipsizingTextView extends TextView {

    public CustomEllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
