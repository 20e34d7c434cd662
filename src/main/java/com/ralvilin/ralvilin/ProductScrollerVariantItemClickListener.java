/*
 * Callback for choosing another variant or another product at a list position.
 */
package com.ralvilin.ralvilin;

import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;

public interface ProductScrollerVariantItemClickListener {
    void changeVariant(Variant variant, int pos);
    void changeProduct(Product product, int pos);
}
