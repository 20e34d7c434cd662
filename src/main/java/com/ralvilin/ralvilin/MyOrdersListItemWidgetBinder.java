/*
 * Binds a compact past-order row reading Order #reference on a date, with the reference in bold
 * through Html.fromHtml. The label is built once in the constructor from the given Date, so a bind
 * only sets the text and the row's click handler. The listener sits in a static field, so one
 * listener is shared by every instance and gets the tapped row's reference number.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class MyOrdersListItemWidgetBinder extends AbstractBinder<BinderWidgetTypes> {

    String orderReferenceNumber, orderDate, htmlText;

    /**
     * Short month names for the default locale, loaded once when the class initialises and indexed
     * by Calendar.MONTH, which runs from 0 for January to 11.
     */
    public static String[] months;
    static DateFormatSymbols dateFormatSymbols= new DateFormatSymbols();
    static {
        months = dateFormatSymbols.getShortMonths();
    }

    static OrderClickListener orderClickListener;

    public interface OrderClickListener {
        void onOrderClick(String referenceNumber);
    }

    protected MyOrdersListItemWidgetBinder(Activity activity, String referenceNumber, Date date) {
        super(activity, BinderWidgetTypes.PAST_ORDERS_LIST_ITEM_BINDER);
        // date must be non-null, and Calendar uses the default time zone, so the local day is
        // shown without zero padding. Day 5 with month index 2 gives "5 " + months[2] + " " +
        // year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        this.orderReferenceNumber = referenceNumber;
        this.orderDate = cal.get(Calendar.DATE) + " " + months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
        htmlText = "Order <b>#" + referenceNumber + "</b> on " + orderDate;
    }

    @Override
    public int layoutResId() {
        return R.layout.my_order_details;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder abstractViewHolder, int i) {
        ViewHolder holder = (ViewHolder) abstractViewHolder;
        holder.pastOrderText.setText(Html.fromHtml(htmlText));
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderClickListener != null)
                    orderClickListener.onOrderClick(orderReferenceNumber);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Static field, so the latest call replaces the listener for every row of this class.
     */
    public void setOnOrderClickListener(OrderClickListener orderClickListener) {
        MyOrdersListItemWidgetBinder.orderClickListener = orderClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pastOrderText;
        ImageView arrowIcon;
        RelativeLayout rootLayout;

        public ViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_order_list_item);
            pastOrderText = (TextView) view.findViewById(R.id.tv_past_order);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_right_arrow);
        }
    }
}
