/*
 * Binds one payment history entry to a recycler row that reuses the order list item layout. The
 * holder's views have ids named for order data, but here they show the date, the payment mode and
 * an optional reference line. onBindViewHolder first hides the optional views. It then shows the
 * reference line only for the two modes that carry a value: a transaction number for online
 * payments, or the zoppies used for the third mode.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.pojo.History;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class HistoryBinder extends AbstractBinder<BinderWidgetTypes> {

    private History history;
    private Activity activity;
    /**
     * When true, the divider under the row is hidden.
     */
    private boolean isLastItem;

    /**
     * Constructor to pass the activity, the payment history entry and whether it is the last item
     */
    protected HistoryBinder(Activity activity, History history, boolean lastItem) {
        super(activity, BinderWidgetTypes.PAYMENT_HISTORY);
        this.history = history;
        this.activity = activity;
        this.isLastItem = lastItem;
    }

    @Override
    public int layoutResId() {
        return R.layout.my_orders_list_item_view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View v) {

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ViewHolder holder = (ViewHolder) viewHolder;

        // Holders are reused between rows, so these views are hidden first and shown again only if
        // the mode calls for it.
        holder.vHorizontalDivider.setVisibility(View.GONE);
        holder.tvReferenceNumber.setVisibility(View.GONE);
        holder.ivArrowRight.setVisibility(View.GONE);

        holder.vDivider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams amountLayout = (RelativeLayout.LayoutParams) holder.tvInvoiceAmount.getLayoutParams();
        // The right arrow is always hidden here, so the amount is pulled flush with the right
        // edge.
        amountLayout.rightMargin = 0;

        String date = history.getTimestamp();
        holder.tvDate.setText(StringUtils.getCommaSeparatedDateAndTime(date));

        String mode = history.getMode();
        String rupee = activity.getString(R.string.currency_symbol);

        // The mode must be non-null and is compared ignoring case. Any other mode leaves tvMode
        // empty.
        if(mode.equalsIgnoreCase("Online")){

            holder.tvMode.setText(activity.getResources().getString(R.string.paid_online));

            if(history.getTransactionNumber() != null){
                holder.tvReferenceNumber.setText(activity.getString(R.string.ref_number)+" "+history.getTransactionNumber());
                holder.vHorizontalDivider.setVisibility(View.VISIBLE);
                holder.tvReferenceNumber.setVisibility(View.VISIBLE);
            }

        }else if(mode.equalsIgnoreCase("Cash")){

            holder.tvMode.setText(activity.getString(R.string.cash_on_delivery));

        }else if(mode.equalsIgnoreCase("ZOPPIE")){
            holder.tvMode.setText(activity.getString(R.string.paid_by_zoppies_without_colon));

            if(history.getZoppiesUsed() != null){
                holder.tvReferenceNumber.setText(activity.getString(R.string.zoppies_used)+" "+history.getZoppiesUsed());
                holder.vHorizontalDivider.setVisibility(View.VISIBLE);
                holder.tvReferenceNumber.setVisibility(View.VISIBLE);
            }
        }else{
            holder.tvMode.setText("");
        }

        // The currency symbol comes from resources and is joined to the amount with a space; for
        // example, symbol S and amount 250 show as "S 250".
        holder.tvInvoiceAmount.setText(rupee+" "+history.getAmount());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View vDivider;
        public TextView tvDate;
        public TextView tvMode;
        public TextView tvReferenceNumber;
        public TextView tvInvoiceAmount;
        public TextView vHorizontalDivider;
        public ImageView ivArrowRight;

        public ViewHolder(View itemView) {
            super(itemView);

            vDivider = itemView.findViewById(R.id.divider);
            // The order-number view shows the date, the order-date view shows the payment mode,
            // and the order-time view shows the reference line.
            tvDate = (TextView) itemView.findViewById(R.id.tv_order_number);
            tvMode = (TextView) itemView.findViewById(R.id.tv_order_date);
            tvReferenceNumber = (TextView) itemView.findViewById(R.id.tv_order_time);
            tvInvoiceAmount = (TextView) itemView.findViewById(R.id.tv_invoice_amount);
            vHorizontalDivider = (TextView) itemView.findViewById(R.id.horizontal_divider);
            ivArrowRight = (ImageView) itemView.findViewById(R.id.iv_right_arrow);
        }
    }
}
