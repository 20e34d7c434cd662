/*
 * Callbacks for changes to one product scroller item: selecting or resetting a variant, and adding
 * it to or removing it from the cart.
 */
package com.ralvilin.ralvilin;

import android.view.View;

import com.ralvilin.pojo.Variant;

public interface ProductScrollerItemChangeListener{
    void changeVariantItemToSelected(Variant variant, int position);

    void changeVariantItemToNormal(int position, View v);

    void variantAddedToCart(Variant variant, int position);

    void variantRemovedFromCart(Variant variant, int position);
}
