/*
 * Supplies grid cells for product variants, each a button showing the variant name and its price.
 * The variant whose id equals selectedVariantId gets the clicked background, and the others get
 * the button's default background. That default is stored as a tag when the view is inflated, so
 * recycled views can restore it. Clicks report only the position. setSelectedVariantId does not
 * redraw, so the caller must refresh the grid itself.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

/**
 * This class provides variant views to a grid view.
 */
public class ButtonViewAdapter extends BaseAdapter {

    ArrayList<Variant> variants;
    Context context;
    public OnItemClickListener onItemClickListener;
    private long selectedVariantId;

    /**
     * This interface provides click listener on each product variant item in the grid view.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * @param selectedVariantId The id of the variant that is shown as selected.
     */
    public ButtonViewAdapter(Context context, ArrayList<Variant> variants, long selectedVariantId) {
        super();
        this.context = context;
        this.variants = variants;
        this.selectedVariantId = selectedVariantId;
    }

    @Override
    public int getCount() {
        // A list with fewer than two variants shows no cells at all; for example 1 variant gives
        // 0, while 3 give 3.
        return (variants.size() > 1) ? variants.size() : 0;
    }

    @Override
    public Variant getItem(int i) {
        return variants.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the variant's id.
        return i;
    }

    public long getSelectedVariantId() {
        return selectedVariantId;
    }

    /**
     * This method sets the text and style of the variant button.
     * @param position This is the index position of the variant in the list as well in the grid view.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Variant variant = getItem(position);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.grid_view_product_variant, null);
            View inflatedButton = convertView.findViewById(R.id.btn_variant);
            // The layout's own background is saved under the button's id key before any selected
            // background can replace it; recycled views keep this tag.
            inflatedButton.setTag(R.id.btn_variant, inflatedButton.getBackground());
        }

        Button btnVariant = (Button) convertView.findViewById(R.id.btn_variant);
        // A non-null special offer price replaces the actual price; for example actual 120 and
        // offer 99 show 99 passed through StringUtils.formatToTwoDecimalValue.
        double price = variant.getActualPrice();

        if (variant.getSpecialOfferPrice() != null) {
            price = variant.getSpecialOfferPrice();
        }

        String priceText = variant.getName() + "\n" + context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(price);

        btnVariant.setText("".concat(priceText));

        if (variant.getId() == this.selectedVariantId) {
            // setBackground exists only from API 16 upward, which is what SDK_INT > 15 tests;
            // older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 15) {
                btnVariant.setBackground(context.getResources().getDrawable(R.drawable.variant_clicked_button_background));
            } else {
                btnVariant.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.variant_clicked_button_background));
            }
        } else {
            // Restoring the stored default is needed because a recycled view may last have been
            // drawn as the selected one.
            Drawable defaultBackground = (Drawable) btnVariant.getTag(R.id.btn_variant);
            if (Build.VERSION.SDK_INT > 15) {
                btnVariant.setBackground(defaultBackground);
            } else {
                btnVariant.setBackgroundDrawable(defaultBackground);
            }
        }
        // A fresh listener is set on each bind, so it reports the position of this bind, not of
        // the view's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {

                    onItemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public void setSelectedVariantId(long selectedVariantId) {
        this.selectedVariantId = selectedVariantId;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
