/*
 * Shows an order heading row in a recycler list: the "hash" string followed by the order ID, with
 * the divider hidden and all padding removed.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class ReturnsHeaderBinder extends AbstractBinder<BinderWidgetTypes> {

    private String orderID;

    private MainActivity parentActivity;

    protected ReturnsHeaderBinder(Activity activity, String orderID) {
        super(activity, BinderWidgetTypes.RETURNS_HEADING);
        this.orderID = orderID;
        // The Activity must be a MainActivity, because the cast throws otherwise.
        parentActivity = (MainActivity) activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View divider;
        public TextView tvReturnHeading;

        public ViewHolder(View itemView) {
            super(itemView);
            tvReturnHeading = (TextView) itemView.findViewById(R.id.tv_order_header);
            divider = itemView.findViewById(R.id.order_header_divider);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.order_header_binder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        ViewHolder holder = (ViewHolder) rawHolder;
        // The shared header layout includes a divider, and this row never shows it.
        holder.divider.setVisibility(View.GONE);
        String heading = parentActivity.getString(R.string.hash) + orderID;
        holder.tvReturnHeading.setText(heading);
        // Padding is zeroed on every bind, so whatever padding the layout declares is discarded.
        holder.itemView.setPadding(0,0,0,0);
    }
}
