// Stand-in for Answers' AddToCartEvent (com.crashlytics.sdk.android:answers): these machines can't have it.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * An item put in the cart; Answers.logAddToCart drops it.
 */
public class AddToCartEvent {

    public AddToCartEvent putItemPrice(BigDecimal itemPrice) {
        return this;
    }

    public AddToCartEvent putCurrency(Currency currency) {
        return this;
    }

    public AddToCartEvent putItemName(String itemName) {
        return this;
    }

    public AddToCartEvent putItemId(String itemId) {
        return this;
    }
}
