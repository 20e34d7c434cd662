/*
 * Binds one summary row of an orders list from an OrderListItem, whose reference number, date,
 * time, invoice amount, status and zoppies text are copied in the constructor. On each bind the
 * optional views are hidden first and shown only when their value is present. setShowDivider and
 * setShowZoppies control the bottom divider and the zoppies text, and take effect on the next
 * bind. A tap on the row sends its reference number to a listener held in a static field, so one
 * listener serves every instance.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.pojo.OrderListItem;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class MyOrdersListItemBinder extends AbstractBinder<BinderWidgetTypes> {

    private String orderReferenceNumber, orderDate, orderTime, status,zoppies;
    private Double invoiceAmount;
    /**
     * The divider shows unless setShowDivider(false) is called; the zoppies text stays hidden
     * unless setShowZoppies(true) is called and a zoppies value exists.
     */
    private boolean showDivider = true;
    private boolean showZoppies=false;
    private Activity activity;
    /**
     * Static, so setOnOrderClickListener on any instance replaces the listener for all rows, and
     * onBinderDestroy on any instance clears it for all.
     */
    static OrderClickListener orderClickListener;

    public interface OrderClickListener {
        void onOrderClick(String referenceNumber);
    }

    protected MyOrdersListItemBinder(Activity activity, OrderListItem orderListItem) {
        super(activity, BinderWidgetTypes.MY_ORDERS_LIST_ITEM);
        this.orderReferenceNumber = orderListItem.getOrderReferenceNumber();
        this.orderDate = orderListItem.getOrderDate();
        this.orderTime = orderListItem.getOrderTime();
        this.invoiceAmount=orderListItem.getInvoiceAmount();
        this.status=orderListItem.getStatus();
        this.zoppies=orderListItem.getZoppies();
        this.activity = activity;
    }

    @Override
    public int layoutResId() {
        return R.layout.my_orders_list_item_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder abstractViewHolder, int i) {
        ViewHolder holder = (ViewHolder) abstractViewHolder;
        // These are hidden up front so a recycled holder does not keep them from an earlier row;
        // only the branches below can show them again.
        holder.tvStatus.setVisibility(View.GONE);
        holder.tvZoppies.setVisibility(View.GONE);
        holder.vHorizontalDivider2.setVisibility(View.GONE);
        if(showZoppies && zoppies!=null){
            holder.tvZoppies.setText(zoppies+" zoppies");
            holder.tvZoppies.setVisibility(View.VISIBLE);
            holder.vHorizontalDivider2.setVisibility(View.VISIBLE);
        }
        if(showDivider)
            holder.vDivider.setVisibility(View.VISIBLE);
        else
            holder.vDivider.setVisibility(View.GONE);

        // A null reference number or date leaves whatever text the holder already had.
        if(orderReferenceNumber != null)
            holder.tvOrderNumber.setText(activity.getString(R.string.hash)+orderReferenceNumber);

        if(orderDate != null)
            holder.tvOrderDate.setText(StringUtils.getDateInEnglishFormat(orderDate,false));

        // The time and its divider appear together or not at all.
        if(orderTime != null){
            holder.vHorizontalDivider.setVisibility(View.VISIBLE);
            holder.tvOrderTime.setVisibility(View.VISIBLE);
            holder.tvOrderTime.setText(orderTime);
        }
        else{
            holder.tvOrderTime.setVisibility(View.GONE);
            holder.vHorizontalDivider.setVisibility(View.GONE);
        }

        if(invoiceAmount!=null){
            holder.tvInvoiceAmount.setVisibility(View.VISIBLE);
            holder.tvInvoiceAmount.setText(getActivity().getString(R.string.currency_symbol)+" "+ StringUtils.formatToTwoDecimalValue(invoiceAmount));
        }
        else{
            holder.tvInvoiceAmount.setVisibility(View.GONE);
        }

        // CANCELLED and COMPLETED, matched in any case, each get their own background with white
        // text. Every other status gets carousel_indicator_fill_color with ButtonTextSelected
        // text, so "completed" shows loyalty_slab_primary_color behind white text.
        if(status!=null){
            holder.tvStatus.setText(status);
            GradientDrawable shape =  (GradientDrawable) activity.getResources().getDrawable(R.drawable.slab_status_tag_background);
            // mutate() gives this drawable its own state, so setColor does not recolour other
            // drawables loaded from the same resource.
            shape.mutate();
            int color=R.color.White,textColor=R.color.White;
            if(status.equalsIgnoreCase("CANCELLED")){
                 color=R.color.cancelled_order_tag;
            }else if(status.equalsIgnoreCase("COMPLETED")){
                color= R.color.loyalty_slab_primary_color;
            }else {
                color=R.color.carousel_indicator_fill_color;
                textColor=R.color.ButtonTextSelected;
            }
            shape.setColor(activity.getResources().getColor(color));
            holder.tvStatus.setTextColor(activity.getResources().getColor(textColor));
            holder.tvStatus.setBackgroundDrawable(shape);
            holder.tvStatus.setVisibility(View.VISIBLE);
        }

        // The handler reads the static field when tapped, so whichever listener is current
        // receives this row's reference number.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderClickListener != null)
                    orderClickListener.onOrderClick(orderReferenceNumber);
            }
        });
    }

    public void onBinderDestroy() {
        setOnOrderClickListener(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Writes the shared static field, not per-instance state.
     */
    public void setOnOrderClickListener(OrderClickListener orderClickListener) {
        MyOrdersListItemBinder.orderClickListener = orderClickListener;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setShowZoppies(boolean showZoppies) {
        this.showZoppies = showZoppies;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View vDivider;
        public TextView tvOrderNumber, tvOrderDate, tvOrderTime,tvStatus,tvInvoiceAmount,tvZoppies,vHorizontalDivider,vHorizontalDivider2;

        public ViewHolder(View view) {
            super(view);
            vDivider = view.findViewById(R.id.divider);
            tvOrderNumber = (TextView) view.findViewById(R.id.tv_order_number);
            tvOrderDate = (TextView) view.findViewById(R.id.tv_order_date);
            tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
            tvInvoiceAmount = (TextView) view.findViewById(R.id.tv_invoice_amount);
            vHorizontalDivider=(TextView) view.findViewById(R.id.horizontal_divider);
            vHorizontalDivider2=(TextView) view.findViewById(R.id.horizontal_divider_2);
            tvStatus=(TextView) view.findViewById(R.id.tv_status);
            tvZoppies=(TextView) view.findViewById(R.id.tv_zoppies);

        }
    }
}
