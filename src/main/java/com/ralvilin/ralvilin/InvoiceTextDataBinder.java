/*
 * Binds a single line of invoice text, optionally bold and optionally followed by a dotted line,
 * into a RecyclerView row. The constructor fixes the text and both flags; onBindViewHolder applies
 * them each time the holder is bound.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class InvoiceTextDataBinder  extends AbstractBinder<BinderWidgetTypes> {

    private boolean withUnderline;
    private boolean isBold;
    private String data;

    public MainActivity parentActivity;
    Context applicationContext;

    protected InvoiceTextDataBinder(Activity activity, String data,
                                    boolean withUnderline,boolean isBold) {
        super(activity, BinderWidgetTypes.INVOICE_TEXT_DATA);
        parentActivity = (MainActivity) activity;
        this.data = data;
        this.withUnderline = withUnderline;
        this.isBold = isBold;
        applicationContext = this.parentActivity.getApplicationContext();
    }

    @Override
    public int layoutResId() {
        return R.layout.invoice_data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        // Bold is done by wrapping the text in <b> tags and parsing it as HTML; the plain branch
        // sets the text as is, so any markup in it shows literally.
        if(isBold){
            data = "<b>"+data+"</b>";
            itemHolder.tvdata.setText(Html.fromHtml(data));

        }else{
            itemHolder.tvdata.setText(data);
        }
       // Both states are set explicitly because a recycled holder may still show the line from an
       // earlier row.
       if(withUnderline){
            itemHolder.underline.setVisibility(View.VISIBLE);
        }else
            itemHolder.underline.setVisibility(View.GONE);

    }



    /**
     * Finds the text view and the dotted line in the inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvdata;
        public View underline;

        public ViewHolder(View itemView) {
            super(itemView);

           tvdata = (TextView) itemView.findViewById(R.id.tv_invoice_data);
           underline = itemView.findViewById(R.id.dotted_horizontal_line);
        }
    }
}
