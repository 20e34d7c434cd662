/*
 * Binds one four-column row of the invoice's summary area, choosing its content from the tag given
 * at construction. A heading row shows all four values with an underline, a tax row prefixes the
 * currency symbol to columns two to four, and the remaining two tags hide each column whose value
 * is null. The currency symbol is computed on every bind and carries its own trailing space. The
 * activity must be a MainActivity, since the constructor casts it.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class InvoiceRowBinder extends AbstractBinder<BinderWidgetTypes> {

    /**
     * Tag values compared with equals in onBindViewHolder; ZOPPIES_FOR_THIS_ORDER and
     * SPACE_WITH_DIVIDER share one branch, and any other tag leaves the reused holder unchanged.
     */
    public static final String ITEM_HEADING = "ITEM_HEADING";
    public static final String TAX_DETAIL = "TAX_DETAIL";
    public static final String SPACE_WITH_DIVIDER = "SPACE_WITH_DIVIDER";
    public static final String ZOPPIES_FOR_THIS_ORDER = "ZOPPIES_FOR_THIS_ORDER";

    private String tag;
    private String currency;
    public String[] values;
    public MainActivity parentActivity;
    private Context context;

    protected InvoiceRowBinder(Activity activity, String tag, String[] values, String currency) {
        super(activity, BinderWidgetTypes.INVOICE_ROW_BINDER);
        parentActivity = (MainActivity) activity;
        this.tag = tag;
        this.values = values;
        this.currency = currency;
        context = parentActivity.getApplicationContext();
    }

    @Override
    public int layoutResId() {
        return R.layout.invoice_tax_layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        String currencySyombol = "";
        if(currency != null){
            // The trailing space is included here, so the branches concatenate without adding one;
            // with a null currency the prefix is empty.
            currencySyombol = StringUtils.getCurrencySymbolFromCurrency(currency)+ " ";
        }
        // values needs at least four entries here, since this branch reads each index with no
        // catch.
        if (tag.equals(ITEM_HEADING)) {
            itemHolder.tvColumn1.setText(values[0]);
            itemHolder.tvColumn2.setText(values[1]);
            itemHolder.tvColumn3.setText(values[2]);
            itemHolder.tvColumn4.setText(values[3]);
            // Visibility is set in each branch because a holder may come back from a branch that
            // hid columns.
            itemHolder.tvColumn2.setVisibility(View.VISIBLE);
            itemHolder.tvColumn3.setVisibility(View.VISIBLE);
            itemHolder.tvColumn1.setVisibility(View.VISIBLE);
            itemHolder.tvColumn4.setVisibility(View.VISIBLE);
            itemHolder.underline.setVisibility(View.VISIBLE);
        } else if (tag.equals(TAX_DETAIL)) {

            itemHolder.tvColumn2.setVisibility(View.VISIBLE);
            itemHolder.tvColumn3.setVisibility(View.VISIBLE);
            itemHolder.tvColumn1.setVisibility(View.VISIBLE);
            itemHolder.tvColumn4.setVisibility(View.VISIBLE);
            String col4 = "";
            String col1 = "";
            String col2 = "";
            String col3 = "";
            itemHolder.underline.setVisibility(View.GONE);
            // Each index is read in its own try, so a short array keeps the empty defaults for the
            // missing columns.
            try {
                col1 = values[0];
            } catch (Exception e) {
            }
            try {
                col2 = values[1];
            } catch (Exception e) {

            }
            try {
                col3 = values[2];
            } catch (Exception e) {

            }
            try {
                col4 = values[3];
            } catch (Exception e) {
                // With no fourth value the third column is cleared too: {"GST", "10.00", "5.00"}
                // shows "GST" and "<symbol> 10.00", and columns three and four show the symbol
                // alone.
                col3 = "";
            }
            itemHolder.tvColumn1.setText(col1);
            // Columns two to four get the symbol even when their value is empty.
            itemHolder.tvColumn2.setText(currencySyombol+col2);
            itemHolder.tvColumn3.setText(currencySyombol+col3);
            itemHolder.tvColumn4.setText(currencySyombol+col4);
        } else if (tag.equals(ZOPPIES_FOR_THIS_ORDER) || tag.equals(SPACE_WITH_DIVIDER)) {
            itemHolder.underline.setVisibility(View.GONE);
            // Columns without a value are hidden
            {
                // A null entry hides its column instead of showing empty text; of the four, only
                // column four gets the currency prefix.
                if(values[0] == null)
                    itemHolder.tvColumn1.setVisibility(View.GONE);
                else{
                    itemHolder.tvColumn1.setVisibility(View.VISIBLE);
                    itemHolder.tvColumn1.setText(values[0]);
                }

                if(values[1] == null)
                    itemHolder.tvColumn2.setVisibility(View.GONE);
                else{
                    itemHolder.tvColumn2.setVisibility(View.VISIBLE);
                    itemHolder.tvColumn2.setText(values[1]);
                }

                if(values[2] == null)
                    itemHolder.tvColumn3.setVisibility(View.GONE);
                else{
                    itemHolder.tvColumn3.setVisibility(View.VISIBLE);
                    itemHolder.tvColumn3.setText(values[2]);
                }


                if(values[3] == null)
                    itemHolder.tvColumn4.setVisibility(View.GONE);
                else{
                    itemHolder.tvColumn4.setVisibility(View.VISIBLE);
                    itemHolder.tvColumn4.setText(currencySyombol+values[3]);
                }

                // When all four are null the first column is made visible again with null text,
                // which TextView shows as empty, so the row keeps one visible cell.
                if(values[0] == null && values[1] == null && values[2] == null && values[3] == null){
                    itemHolder.tvColumn1.setVisibility(View.VISIBLE);
                    itemHolder.tvColumn1.setText(values[0]);
                    itemHolder.underline.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Holds the four column views and the heading underline, found once when the layout is
     * inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvColumn1;
        public TextView tvColumn2;
        public TextView tvColumn3;
        public TextView tvColumn4;
        public View underline;

        public ViewHolder(View itemView) {
            super(itemView);

            tvColumn1 = (TextView) itemView.findViewById(R.id.tv_column1);
            tvColumn2 = (TextView) itemView.findViewById(R.id.tv_column2);
            tvColumn3 = (TextView) itemView.findViewById(R.id.tv_column3);
            tvColumn4 = (TextView) itemView.findViewById(R.id.tv_column4);
            underline = itemView.findViewById(R.id.heading_underline);
        }
    }
}
