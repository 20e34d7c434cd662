/*
 * Two binder sections; each position is its declaration order, 0 for SECTION_1 and 1 for
 * SECTION_2.
 */
package com.ralvilin.ralvilin;

import app.binder.PositionedItem;

public enum BinderWidgetSection implements PositionedItem {
    SECTION_1,
    SECTION_2;

    @Override
    public int position() {
        return this.ordinal();
    }
}
