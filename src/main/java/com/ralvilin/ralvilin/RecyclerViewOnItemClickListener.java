/*
 * Callback for a click on a list item, given its view and position.
 */
package com.ralvilin.ralvilin;

import android.view.View;

public interface RecyclerViewOnItemClickListener
{
    public void onItemClick(View view, int position);
}
