/*
 * Binds one returned-product variant into a recycler row. onCreateViewHolder wraps the inflated
 * row in ViewHolder, which looks up the name, image and status views once, and onBindViewHolder
 * fills them from the variant given to the constructor. The image comes through Picasso with a
 * fallback drawable. The status label shows only for the placed-for-return state. The name shown
 * is the full name cut before its quantity text, with that quantity added back in unbreakable
 * form.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class ViewReturnsItemBinder extends AbstractBinder<BinderWidgetTypes> {


    private Variant variant;
    private MainActivity parentActivity;
    private String properName;
    private String propertiesQuantity;
    private int lastIndexOfProperName;

    protected ViewReturnsItemBinder(Activity activity, Variant variant) {
        super(activity, BinderWidgetTypes.VIEW_RETURN_ITEM_BINDER);
        this.variant = variant;
        // The cast requires the activity to be a MainActivity; any other Activity throws
        // ClassCastException at construction.
        parentActivity = (MainActivity) activity;
    }

    @Override
    public int layoutResId() {
        return R.layout.view_returns_item_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;


        // If building the Picasso request throws, the fallback drawable is loaded directly
        // instead; failures during the load itself are handled by error().
        try {
            Picasso.with(parentActivity).load(variant.getImageUrl()).error(R.drawable.missingimagegr200).into(viewHolder.ivProductImage);
        } catch (Exception e) {
            Picasso.with(parentActivity).load(R.drawable.missingimagegr200).into(viewHolder.ivProductImage);
        }


        // Only the exact status "PLACED_FOR_RETURN" shows the label, with its text passed through
        // getSpaceSeparatedString; any other status hides it, which also resets a recycled row
        // left visible.
        if(variant.getReturnStatus().equals("PLACED_FOR_RETURN")) {
            viewHolder.tvPlacedForReturn.setVisibility(View.VISIBLE);
            viewHolder.tvPlacedForReturn.setText(StringUtils.getSpaceSeparatedString(variant.getReturnStatus()));
        }
        else
            viewHolder.tvPlacedForReturn.setVisibility(View.GONE);


        // The name is cut at the last occurrence of the quantity text; for full name "Milk 500 ml"
        // and quantity "500 ml" the index is 5 and the prefix is "Milk ".
        lastIndexOfProperName = variant.getFullName().lastIndexOf(variant.getPropertiesQuantity());
        properName = variant.getFullName().substring(0, lastIndexOfProperName);
        // Every space in the quantity becomes a non-breaking space, so "500 ml" stays on one line.
        propertiesQuantity = variant.getPropertiesQuantity().replace(' ', '\u00A0');

        properName = properName + propertiesQuantity;

        viewHolder.tvName.setText(properName);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivProductImage;
        public TextView tvPlacedForReturn;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_item);
            tvPlacedForReturn = (TextView) itemView.findViewById(R.id.tv_placed_for_return);
        }
    }
}
