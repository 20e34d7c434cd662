/*
 * Shows a map of product detail labels and values as list rows, the n-th row taking the n-th key
 * and value in the map's iteration order. Rows whose label contains Brand or Offer render the
 * value as HTML, and the MRP row is struck through when the map also holds a Discount entry. Only
 * row 0 reacts to a tap, opening brandURL through the parent activity. updateProductDetails swaps
 * in a new map and redraws.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class ProductDetailsListAdapter extends BaseAdapter {

    private Context context;
    private Map<String, String> productsDetails;
    private MainActivity parentActivity;
    private String brandURL;

    protected ProductDetailsListAdapter(Context context, Map<String, String> productDetails, MainActivity parentActivity, String brandUrl) {
        this.context = context;
        this.productsDetails = productDetails;
        this.parentActivity = parentActivity;
        this.brandURL = brandUrl;

    }

    public int getCount() {
        return productsDetails.size();
    }

    public Object getItem(int i) {

        return productsDetails.get("Brand:");
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.product_info, null);
        }

        TextView txtKey = (TextView) view.findViewById(R.id.tv_text);
        TextView txtValue = (TextView) view.findViewById(R.id.tv_data);

        // Keys and values come from the same unmodified map, so both lists share its iteration
        // order and one index pairs them. Each call copies the whole map, so binding a row costs
        // time linear in the number of entries.
        String txtDataVal = new ArrayList<String>(productsDetails.values()).get(position);
        String txtDataKey = new ArrayList<String>(productsDetails.keySet()).get(position);

        // The MRP is struck through when a discount is shown
        if (productsDetails.containsKey("Discount:") && txtDataKey.equals("MRP:")) {
            txtValue.setPaintFlags(txtValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The flag is cleared explicitly because a recycled row may still carry the
            // strike-through from an earlier MRP row.
            txtValue.setPaintFlags(txtValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        txtKey.setText(txtDataKey);

        if (txtDataKey.contains("Brand") || txtDataKey.contains("Offer")) {
            txtValue.setText(Html.fromHtml(txtDataVal));
        } else {
            txtValue.setText(txtDataVal);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    parentActivity.openPage(brandURL);
                }
            }
        });

        return view;
    }

    protected void updateProductDetails(Map<String, String> productDetails) {
        this.productsDetails = productDetails;
        notifyDataSetChanged();
    }
}
