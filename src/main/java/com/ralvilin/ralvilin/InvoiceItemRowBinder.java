/*
 * Binds one row of the invoice's item table into a RecyclerView through the AbstractBinder
 * contract: layoutResId picks the row layout, onCreateViewHolder wraps the inflated view in
 * ViewHolder, and onBindViewHolder fills it. The tag given at construction chooses one of three
 * treatments of the same four columns: a heading row, an item row that computes its own total, and
 * a discount row that blanks the middle columns. values is read by index as name, mrp, quantity
 * and amount. The hosting Activity must be a MainActivity, since the constructor casts it.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class InvoiceItemRowBinder extends AbstractBinder<BinderWidgetTypes> {

    /**
     * Tag values for the constructor; onBindViewHolder compares tag with equals, so any other
     * string binds nothing beyond hiding the offer text.
     */
    public static final String ITEM_HEADING = "ITEM_HEADING";
    public static final String ITEM_DETAIL = "ITEM_DETAIL";
    public static final String DISCOUNT_DETAIL = "DISCOUNT_DETAIL";
    public static final String DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN = "DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN";

    private String tag;
    private String offer;
    /**
     * When null the currency symbol is the empty string, so prices render with only a leading
     * space before the number.
     */
    private String currency = null;

    /**
     * Column texts by index: 0 name, 1 mrp, 2 quantity, 3 amount; the heading and discount
     * branches index it directly.
     */
    public String[] values;
    public MainActivity parentActivity;
    Context applicationContext;

    protected InvoiceItemRowBinder(
            Activity activity, String tag, String[] values, String offer, String currency) {
        super(activity, BinderWidgetTypes.INVOICE_ITEM_ROW);
        // Throws ClassCastException if the activity is not a MainActivity.
        parentActivity = (MainActivity) activity;
        this.tag = tag;
        this.values = values;
        this.offer = offer;
        this.currency = currency;
        applicationContext = this.parentActivity.getApplicationContext();
    }

    @Override
    public int layoutResId() {
        return R.layout.invoice_item_detail_row;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        // Hidden first because holders are reused; only an item row with a non-null offer turns it
        // back on.
        itemHolder.tvOffer.setVisibility(View.GONE);

        // Any exception inside, such as an unparseable number or a short values array in the
        // heading or discount branch, is swallowed and leaves the row as set up to that point.
        try {
            String currencySymbol = "";
            if(currency != null){
                currencySymbol = StringUtils.getCurrencySymbolFromCurrency(currency);
            }
            if (tag.equals(ITEM_HEADING)) {
                itemHolder.tvOffer.setVisibility(View.GONE);

                // The mrp and quantity cells get the left-border background here, while the
                // discount branch swaps in a top-bottom border, so each branch must set it again
                // on a reused holder.
                itemHolder.llMrp.setBackgroundResource(R.drawable.view_with_only_left_border_open);
                itemHolder.llQuantity.setBackgroundResource(R.drawable.view_with_only_left_border_open);
                itemHolder.tvName.setText(values[0]);
                itemHolder.tvMrp.setText(values[1]);
                itemHolder.tvQuantity.setText(values[2]);
                itemHolder.tvTotalAmt.setText(values[3]);
                itemHolder.underline.setVisibility(View.GONE);
            } else if (tag.equals(ITEM_DETAIL)) {
                itemHolder.underline.setVisibility(View.GONE);
                if (offer != null) {
                    itemHolder.tvOffer.setVisibility(View.VISIBLE);
                    // The offer string is parsed as HTML, so markup in it is rendered rather than
                    // shown.
                    itemHolder.tvOffer.setText(Html.fromHtml(offer));
                }
                itemHolder.llMrp.setBackgroundResource(R.drawable.view_with_only_left_border_open);
                itemHolder.llQuantity.setBackgroundResource(R.drawable.view_with_only_left_border_open);
                // Defaults used when values is shorter than four; each read has its own try, so a
                // missing index keeps only its own default.
                String name = "";
                String mrp = "0";
                String quantity = "0";
                String amount = "0";
                try {
                    name = values[0];
                } catch (Exception e) {
                }
                try {
                    mrp = values[1];
                } catch (Exception e) {
                }
                try {
                    quantity = values[2];
                } catch (Exception e) {
                }
                try {
                    amount = values[3];
                } catch (Exception e) {
                }
                // Row total is (mrp - amount) per unit times the quantity
                String amountAfterDiscountString = String.valueOf((Double.parseDouble(mrp) - Double.parseDouble(amount)) * Double.parseDouble(quantity));
                // Example: mrp "100", amount "20", quantity "3" gives (100 - 20) * 3 = 240.0,
                // which is then passed to getFormattedValue with 2. A non-numeric mrp, amount or
                // quantity makes parseDouble throw on the line above, so none of this row's texts
                // are set.
                amountAfterDiscountString = StringUtils.getFormattedValue(amountAfterDiscountString, 2);
                itemHolder.tvName.setText(name);
                // mrp is shown exactly as given, with no formatting, unlike the computed total.
                itemHolder.tvMrp.setText(currencySymbol + " " + mrp);
                itemHolder.tvQuantity.setText(quantity + "");
                itemHolder.tvTotalAmt.setText(currencySymbol + " " + amountAfterDiscountString);
            } else if (tag.equals(DISCOUNT_DETAIL) || tag.equals(DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN)) {
                itemHolder.tvOffer.setVisibility(View.GONE);
                itemHolder.underline.setVisibility(View.GONE);
                itemHolder.tvName.setText(values[0]);

                /*Area under mrp and quantity is left blank*/
                {
                    itemHolder.llMrp.setBackgroundResource(R.drawable.view_with_top_bottom_border);
                    itemHolder.llQuantity.setBackgroundResource(R.drawable.view_with_top_bottom_border);
                    itemHolder.tvMrp.setText("");
                    itemHolder.tvQuantity.setText("");
                }

                // Only amounts containing a decimal point get the currency symbol; others, such as
                // a whole number or a word, are shown raw.
                if(values[3].contains(".")){
                    // The minus sign is added only for the negative-sign tag with a nonzero
                    // amount: "15.50" shows as "- <symbol> 15.50", while "0.00" shows without a
                    // sign.
                    if(tag.equals(DISCOUNT_DETAIL) || Double.compare(Double.parseDouble(values[3]), 0.0) == 0){
                        itemHolder.tvTotalAmt.setText((currencySymbol + " " + values[3]));
                    }else{
                        itemHolder.tvTotalAmt.setText("- "+ (currencySymbol + " " + values[3]));
                    }
                }else{
                    itemHolder.tvTotalAmt.setText(values[3]);
                }


            }
        } catch (Exception e) {
        }
    }


    /**
     * Looks up the row's views once per inflated layout; underline and offer start hidden.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvOffer;
        public TextView tvMrp;
        public LinearLayout llMrp;

        public TextView tvQuantity;
        public LinearLayout llQuantity;

        public TextView tvTotalAmt;
        private View underline;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_row_item_name);
            tvOffer = (TextView) itemView.findViewById(R.id.tv_row_item_offer);

            tvMrp = (TextView) itemView.findViewById(R.id.tv_row_item_mrp);
            llMrp = (LinearLayout) itemView.findViewById(R.id.ll_row_item_mrp);

            tvQuantity = (TextView) itemView.findViewById(R.id.tv_row_item_quantity);
            llQuantity = (LinearLayout) itemView.findViewById(R.id.ll_row_item_quantity);


            tvTotalAmt = (TextView) itemView.findViewById(R.id.tv_row_item_amount);
            underline = itemView.findViewById(R.id.heading_underline);
            underline.setVisibility(View.GONE);
            tvOffer.setVisibility(View.GONE);
        }
    }
}
