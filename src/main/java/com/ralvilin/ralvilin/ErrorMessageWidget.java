/*
 * Stores the message given at construction and sets it on the row's TextView each time the row is
 * bound; the caller picks the widget type.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

/**
 * A row that shows a message in place of a page's content, e.g. when a search finds no products.
 */
public class ErrorMessageWidget extends AbstractBinder<BinderWidgetTypes> {
    private String message;

    /**
     * The type comes from the caller rather than being fixed, so the same row can serve under any
     * BinderWidgetTypes value.
     */
    protected ErrorMessageWidget(Activity activity, BinderWidgetTypes type, String message) {
        super(activity, type);
        this.message = message;
    }

    @Override
    public int layoutResId() {
        return R.layout.error_message_widget_row;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * Sets the text on every bind, since RecyclerView may hand back a holder that showed another
     * row's text.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).tvErrorMessage.setText(message);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvErrorMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvErrorMessage = (TextView) itemView.findViewById(R.id.tv_error_message_widget);
        }
    }
}
