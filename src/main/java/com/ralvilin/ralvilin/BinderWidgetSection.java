package com.ralvilin.ralvilin;

import app.binder.b_2;

public enum BinderWidgetSection implements b_2 {
    SECTION_1,
    SECTION_2;

    @Override
    public int position() {
        // Position is the declaration order, so reordering the constants changes each section's
        // position.
        return this.ordinal();
    }
}
