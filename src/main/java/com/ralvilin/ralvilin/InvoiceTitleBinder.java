/*
 * Binds an invoice section title into a RecyclerView row, showing or hiding a dotted divider under
 * it according to the flag given at construction. The title and flag are public fields read on
 * each bind, so changing them affects the next bind.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class InvoiceTitleBinder  extends AbstractBinder<BinderWidgetTypes> {

    public String title;
    public boolean dividerNeeded;
    protected int startPositionOfWidget = 0;

    public MainActivity parentActivity;
    Context applicationContext;

    /**
     * The activity must be a MainActivity; the cast throws otherwise.
     */
    protected InvoiceTitleBinder(Activity activity, String title,boolean dividerNeeded) {
        super(activity, BinderWidgetTypes.INVOICE_TITLE);
        parentActivity = (MainActivity) activity;
        this.title = title;
        this.dividerNeeded = dividerNeeded;
        applicationContext = this.parentActivity.getApplicationContext();
    }

    @Override
    public int layoutResId() {
        return R.layout.invoice_title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        itemHolder.tvTitle.setText(title);
        // Divider visibility is set both ways, since the holder may be reused from a row with the
        // other setting.
        if(dividerNeeded){
            itemHolder.divider.setVisibility(View.VISIBLE);
        }else
            itemHolder.divider.setVisibility(View.GONE);

    }



    /**
     * Finds the title text and the dotted divider once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);

           tvTitle = (TextView) itemView.findViewById(R.id.tv_invoice_title);
           divider = itemView.findViewById(R.id.dotted_horizontal_line);
        }
    }
}
