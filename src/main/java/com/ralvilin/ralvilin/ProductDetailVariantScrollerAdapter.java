/*
 * Binds a list of Variant objects to RecyclerView cells, one per variant, each showing the variant
 * name, its price with a currency symbol and an offer badge. The adapter holds the selected
 * position itself. onBindViewHolder compares each position with it to pick the cell background and
 * text colours, and changeSelectedVariant replaces it and rebinds every cell. A tap only reports
 * the position to the ProductDetailsVariantItemClickListener, so the highlight moves only when the
 * caller then calls changeSelectedVariant.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

public class ProductDetailVariantScrollerAdapter extends RecyclerView.Adapter<ProductDetailVariantScrollerAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView offerDiscount;
        TextView quantity;
        TextView offerMrp;
        LinearLayout itemLayout;
        LinearLayout variantInfo;
        ImageView offerImage;

        public ViewHolder(View itemView) {
            super(itemView);
            offerDiscount = (TextView) itemView.findViewById(R.id.tv_offer_discount);
            quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            offerMrp = (TextView) itemView.findViewById(R.id.tv_offer_mrp);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_product_detail_rv_variant_item);
            variantInfo = (LinearLayout) itemView.findViewById(R.id.ll_variant_info);
            offerImage = (ImageView) itemView.findViewById(R.id.iv_product_offer_image);
        }
    }

    ArrayList<Variant> variants;
    /**
     * Index into variants of the highlighted cell; a value outside 0..size-1 leaves every cell on
     * the unselected branch.
     */
    private int selectedVariantPosition;
    private ProductDetailsVariantItemClickListener onClickListener;
    Context context;

    /**
     * Pixel width forced on each cell when non-zero; zero keeps the width from the layout file.
     */
    private int size = 0;

    public ProductDetailVariantScrollerAdapter(Context context, ArrayList<Variant> variants, int selectedVariantPosition, ProductDetailsVariantItemClickListener onClickListener, int size) {
        this.context = context;
        this.variants = variants;
        this.selectedVariantPosition = selectedVariantPosition;
        this.onClickListener = onClickListener;
        this.size = size;
    }

    public void changeSelectedVariant(int selectedVariantPosition) {
        this.selectedVariantPosition = selectedVariantPosition;
        // A full rebind is needed because unselected cells pick a left-open or right-open drawable
        // by which side of the selection they lie on, so cells other than the old and new
        // selection can change too.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return variants.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        Variant variant = variants.get(position);
        // The layout params are edited in place, so requestLayout is needed for the new width to
        // be measured; the cell and its inner info block get the same width.
        if (size != 0) {
            viewHolder.itemLayout.getLayoutParams().width = size;
            viewHolder.itemLayout.requestLayout();

            viewHolder.variantInfo.getLayoutParams().width = size;
            viewHolder.variantInfo.requestLayout();
        }

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemSelected(position);
            }
        });

        // The background depends on both the cell's position and the selection: with four variants
        // and the selection at 2, cell 0 gets the left-open drawable with corner radius, cell 1
        // (before the selection) the plain left-open one, cell 2 the selected middle one, and cell
        // 3, the last, the right-open drawable with corner radius.
        if (selectedVariantPosition == position) {

            // The ends are tested before the middle case, so with a single variant the selected
            // cell takes the left-radius drawable.
            if (position == 0) {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_seleted_background_with_left_radius));
            } else if (position == variants.size() - 1) {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_seleted_background_with_right_radius));
            } else {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_seleted_background_middle));
            }
            viewHolder.quantity.setTextColor(context.getResources().getColor(R.color.TextBlack));
            viewHolder.offerMrp.setTextColor(context.getResources().getColor(R.color.TextBlack));
        } else {
            if (position == 0) {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_divider_unselected_background_left_open_with_corner_radius));
            } else if (position == variants.size() - 1) {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_divider_unselected_background_right_open_with_corner_radius));
            } else if (position < selectedVariantPosition) {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_divider_unselected_background_left_open));
            } else {
                viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.product_detail_rv_variant_item_divider_unselected_background_right_open));
            }
            viewHolder.quantity.setTextColor(context.getResources().getColor(R.color.ProductDetailVariantItemMrpColorUnselected));
            viewHolder.offerMrp.setTextColor(context.getResources().getColor(R.color.ProductDetailVariantItemMrpColorUnselected));
        }

        // The shown price is the special offer price when it is set, otherwise the actual price;
        // for example, actualPrice 120 with a special price of 99.5 passes the string "99.5" to
        // StringUtils.getFormattedValue with 2.
        double actualPrice = variant.getActualPrice();
        double offerPrice = actualPrice;

        if (variant.getSpecialOfferPrice() != null)
            offerPrice = variant.getSpecialOfferPrice().doubleValue();

        viewHolder.offerMrp.setText(context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.getFormattedValue(String.valueOf(offerPrice), 2));
        viewHolder.quantity.setText(variant.getName());
        if (variant.getOffer()) {
            viewHolder.offerImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.offerImage.setVisibility(View.GONE);
        }
        viewHolder.offerDiscount.setVisibility(View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_rv_variant_item_view, parent, false);

        return new ViewHolder(view);
    }

    public interface ProductDetailsVariantItemClickListener {
        public void onItemSelected(int position);
    }

}
