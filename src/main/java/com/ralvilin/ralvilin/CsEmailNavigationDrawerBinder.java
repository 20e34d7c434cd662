/*
 * Supplies a RecyclerView row for the customer_support_email layout. The constructor stores a
 * widget type and a click listener, both chosen by the caller. onCreateViewHolder wraps the
 * inflated view and finds its rl_cs_mail layout, and onBindViewHolder attaches the stored listener
 * to that layout, so the caller decides what a tap does.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import app.binder.recycler.AbstractBinder;

public class CsEmailNavigationDrawerBinder extends AbstractBinder<BinderWidgetTypes> {

    private View.OnClickListener onClickListener;

    protected CsEmailNavigationDrawerBinder(Activity activity, BinderWidgetTypes sectionType, View.OnClickListener onClickListener) {
        super(activity, sectionType);
        this.onClickListener = onClickListener;
    }

    @Override
    public int layoutResId() {
        return R.layout.customer_support_email;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vh = (ViewHolder) viewHolder;
        // The same listener is set again on every bind, so a recycled holder always ends up with
        // this binder's listener.
        vh.csMailLayout.setOnClickListener(onClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View inflatedView) {
        return new ViewHolder(inflatedView);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout csMailLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            csMailLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cs_mail);
        }
    }
}
