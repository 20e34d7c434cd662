/*
 * Puts a fixed two-line thank-you message into a recycler row of type THANK_YOU_HEADER, using the
 * thank_you layout. onCreateViewHolder wraps the inflated row in a ViewHolder that finds the
 * heading TextView once, and onBindViewHolder casts the holder back and writes the text on every
 * bind.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.pojo.Order;

import app.binder.recycler.AbstractBinder;

public class ThankYouHeaderBinder extends AbstractBinder<BinderWidgetTypes>{

    private String cardHeading;
    private Order order;

    protected ThankYouHeaderBinder(Activity context, String cardHeading, Order order) {
        super(context, BinderWidgetTypes.THANK_YOU_HEADER);
        this.cardHeading = cardHeading;
        this.order = order;

    }

    @Override
    public int layoutResId() {
        return R.layout.thank_you;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this binder's onCreateViewHolder is what creates the holder.
        ViewHolder vH = (ViewHolder) holder;

        // Visibility is set on each bind, so the heading shows even if the layout starts it
        // hidden.
        vH.tvThankYouHeading.setVisibility(View.VISIBLE);
        vH.tvThankYouHeading.setText("Thank You\nfor placing your order!");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ThankYouHeaderBinder.ViewHolder(view);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvThankYouHeading;

        public ViewHolder(View view) {
            super(view);
            tvThankYouHeading = (TextView)view.findViewById(R.id.tv_thank_you);
        }
    }
}
