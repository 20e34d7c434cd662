/*
 * Callback for reporting that a variant was added, removed or changed under a named action, and
 * for running the cart animation on a given image.
 */
package com.ralvilin.ralvilin;

import android.widget.ImageView;

import com.ralvilin.pojo.Variant;

public interface OnItemAddedOrRemovedOrChangedListener {
    public void addedOrRemovedOrChanged(Variant variant, String action);
    public void addOrRemoveCartAnimation(ImageView ivAddToCart, String attributeName);
}
