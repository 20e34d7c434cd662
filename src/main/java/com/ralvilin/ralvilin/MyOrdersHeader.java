/*
 * Binds a single heading row for the orders list, writing the text given to the constructor into
 * the my_orders_header layout's heading view on each bind.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class MyOrdersHeader extends AbstractBinder<BinderWidgetTypes> {
    private String headerText;
    /**
     * Protected, so only this package or a subclass can create it; headerText is shown exactly as
     * given.
     */
    protected MyOrdersHeader(Activity activity, String headerText) {
        super(activity, BinderWidgetTypes.MY_ORDERS_HEADER);
        this.headerText = headerText;
    }

    @Override
    public int layoutResId() {
        return R.layout.my_orders_header;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder abstractViewHolder, int i) {
        ViewHolder holder = (ViewHolder) abstractViewHolder;
        holder.tvHeading.setText(headerText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvHeading;
        public ViewHolder(View view) {
            super(view);
            tvHeading = (TextView) view.findViewById(R.id.tv_my_order_header);
        }
    }
}
