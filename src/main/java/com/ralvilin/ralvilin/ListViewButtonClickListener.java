/*
 * Callback for a button click, handed the clicked View.
 */
package com.ralvilin.ralvilin;

import android.view.View;

public interface ListViewButtonClickListener {
    void onBtnClick(View view);
}
