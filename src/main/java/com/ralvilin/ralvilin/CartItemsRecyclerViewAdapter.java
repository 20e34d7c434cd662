/*
 * Shows each cart variant as a row with plus and minus controls, followed by one footer row.
 * Positions 0 to size - 1 map directly to variants, and the last position is the footer. A tap on
 * plus or minus changes the Variant's quantity in place and reports "change_positive",
 * "change_negative" or "remove" to the item listener. The footer's text forwards its clicks to the
 * footer listener. changeDataset swaps the list and redraws every row.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

public class CartItemsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: the footer is the last row, and every other row is a cart item.
     */
    private static final int FOOTER_VIEW = 2;
    private static final int ITEM_VIEW = 1;
    public Context context;
    public OnFooterClickListener onFooterClickListener;
    private ArrayList<Variant> variants;
    public OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener;

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_add_products);
        }
    }

    public static class CartItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivProductImage;
        public TextView tvVariantFullName, tvQuantity, tvVariantPrice;
        public ImageButton ibAdd, ibRemove;
        public TextView tvVariantAvailability;
        public TextView tvVariantActualMRP;
        public ImageView ivOffer;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_item);
            tvVariantFullName = (TextView) itemView.findViewById(R.id.tv_product_name);
            tvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tvVariantPrice = (TextView) itemView.findViewById(R.id.tv_product_mrp_offer);
            ibAdd = (ImageButton) itemView.findViewById(R.id.ib_add);
            ibRemove = (ImageButton) itemView.findViewById(R.id.ib_remove);
            tvVariantActualMRP = (TextView) itemView.findViewById(R.id.tv_product_mrp_actual);
            // The strike-through is set once per holder, so the MRP text always appears crossed
            // out whenever it is shown.
            tvVariantActualMRP.setPaintFlags(tvVariantActualMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvVariantAvailability = (TextView) itemView.findViewById(R.id.tv_time_availability);
            this.ivOffer = (ImageView) itemView.findViewById(R.id.iv_offer);
        }
    }

    public CartItemsRecyclerViewAdapter(Context context, ArrayList<Variant> variants) {
        this.context = context;
        this.variants = variants;
    }

    /**
     * Keeps the given list itself rather than a copy, then asks the RecyclerView to rebind all
     * rows.
     */
    public void changeDataset(ArrayList<Variant> variants) {
        this.variants = variants;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty cart still shows the footer.
        return variants.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 3 variants give a count of 4, and the footer sits at position 3.
        return position == getItemCount() - 1 ? FOOTER_VIEW : ITEM_VIEW;
    }

    public void onBindCartViewHolder(final CartItemViewHolder holder, int position) {
        // No offset is needed, because the footer comes after all the items.
        final Variant variant = variants.get(position);
        final int quantity = variant.getQuantity();
        double val, discount, actualPrice;

        val = 0.0;
        discount = 0.0;
        actualPrice = 0.0;

        // Holders are recycled, so every optional view is reset here. Otherwise a row could keep
        // the previous variant's struck price, availability label, offer icon or disabled add
        // button.
        holder.tvVariantActualMRP.setVisibility(View.INVISIBLE);
        holder.tvVariantActualMRP.setText("");
        holder.tvVariantAvailability.setVisibility(View.GONE);
        holder.ivOffer.setVisibility(View.GONE);
        // The add button starts enabled even when quantity already equals stock. The first tap
        // then adds nothing and disables it.
        holder.ibAdd.setEnabled(true);
        holder.ibAdd.setAlpha(1.0f);

        // If a getter throws, it and every value after it stay 0.0. For example, a failing
        // getDiscount also leaves actualPrice at 0.0.
        try {
            val = variant.getMrp();
            discount = variant.getDiscount();
            actualPrice = variant.getActualPrice();
        } catch (Exception e) {
        }

        // Keeps the full name up to the last occurrence of the quantity text, then appends that
        // text with spaces replaced by non-breaking spaces. "Milk 1 L" with "1 L" gives "Milk " +
        // "1\u00A0L".
        int index = variant.getFullName().lastIndexOf(variant.getPropertiesQuantity());
        String productTitle = variant.getFullName().substring(0, index) + variant.getPropertiesQuantity().replace(' ', '\u00A0');

        holder.tvVariantFullName.setText(productTitle);
        // Shows the quantity the variant had when bound. The click handlers below update it in
        // place.
        holder.tvQuantity.setText(String.valueOf(quantity));
        // no availability time is set, so the availability label stays hidden
        String timeStamp = "null";
        try {
            if (!timeStamp.equals("null") && timeStamp.length() > 0) {
                String strTime;
                holder.tvVariantAvailability.setVisibility(View.VISIBLE);
                // Expects the hour in the first two characters and the minutes at characters 3 and
                // 4. For example, "14:30" becomes "After <b>2.30 PM</b>".
                int hr = Integer.parseInt(timeStamp.substring(0, 2));
                // Hour 0 shows as 12 AM and hour 12 as 12 PM. A negative hour falls through to a
                // bare "After".
                if (hr < 12 && hr > 0) {
                    strTime = "After <b>" + String.valueOf(hr) + "." + timeStamp.substring(3, 5) + " AM";
                } else if (hr > 12) {
                    hr = hr - 12;
                    strTime = "After <b>" + String.valueOf(hr) + "." + timeStamp.substring(3, 5) + " PM";
                } else if (hr == 12) {
                    strTime = "After <b>12." + timeStamp.substring(3, 5) + " PM";
                } else if (hr == 0) {
                    strTime = "After <b>12." + timeStamp.substring(3, 5) + " AM";
                } else {
                    strTime = "After <b>";
                }
                strTime = strTime + "</b>";
                holder.tvVariantAvailability.setText(Html.fromHtml(strTime));
            }
        } catch (Exception e) {
        }
        try {
            // Glide shows the placeholder while loading and the missing-image drawable if the load
            // fails. The catch repeats the request with only the missing-image drawable.
            Glide.with(context).load(variant.getImageUrl()).error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(holder.ivProductImage);

        } catch (Exception ee) {
            Glide.with(context).load(Integer.valueOf(R.drawable.missingimagegr200)).placeholder(R.drawable.placeholder).into(holder.ivProductImage);
        }
        // With a positive discount, both prices are shown. For example, MRP 50 and actual price 40
        // show the symbol with 40 as the price, and the symbol with 50 struck through. Otherwise
        // only the actual price is shown, and the MRP stays hidden from the reset above.
        if (Double.compare(discount, 0.0) > 0) {
            holder.tvVariantPrice.setText(context.getResources().getString(R.string.currency_symbol) + " "+StringUtils.formatToTwoDecimalValue(actualPrice));
            holder.tvVariantActualMRP.setVisibility(View.VISIBLE);
            holder.tvVariantActualMRP.setText(context.getResources().getString(R.string.currency_symbol) + " "+StringUtils.formatToTwoDecimalValue(val));
        } else {
            holder.tvVariantPrice.setText(context.getResources().getString(R.string.currency_symbol) + " "+StringUtils.formatToTwoDecimalValue(actualPrice));
        }
        // The icon was hidden during the reset, so it appears only for variants whose getOffer is
        // true.
        if(variant.getOffer())
            holder.ivOffer.setVisibility(View.VISIBLE);
        holder.ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads quantity from the variant at click time, so repeated taps keep counting
                // up. The add button is disabled on the tap that brings the quantity to stock: with
                // stock 3, the tap taking 2 to 3.
                int stock = variant.getStock();
                int q = variant.getQuantity();
                if (q < stock) {
                    holder.tvQuantity.setText(String.valueOf(q + 1));
                    variant.setQuantity(q + 1);
                    // The listener hears only about increases that actually happened, never about
                    // a tap at the stock limit.
                    if (onItemAddedOrRemovedOrChangedListener != null) {
                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant,"change_positive"); // increased quantity
                    }
                }
                if (variant.getQuantity() == stock) {
                    holder.ibAdd.setEnabled(false);
                    holder.ibAdd.setAlpha(0.3f);
                }
            }
        });
        // The quantity never drops below 1 here. At quantity 1, a tap leaves the Variant unchanged
        // and only reports "remove".
        holder.ibRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = variant.getQuantity();
                if (q > 1) {
                    variant.setQuantity(q - 1);
                    holder.tvQuantity.setText(String.valueOf(q - 1));
                    if (onItemAddedOrRemovedOrChangedListener != null) {
                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant,"change_negative"); // decreased quantity
                    }
                } else {
                    if (onItemAddedOrRemovedOrChangedListener != null) {
                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant,"remove"); // removed from cart
                    }
                }
                // Any tap on minus re-enables add, because the quantity is then below stock or the
                // row is reported as removed.
                if (!holder.ibAdd.isEnabled()) {
                    holder.ibAdd.setEnabled(true);
                    holder.ibAdd.setAlpha(1.0f);
                }

            }
        });

    }

    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {
        // Forwards clicks only while a footer listener is set. The check happens at click time, so
        // a listener set after binding still receives them.
        holder.textView.setVisibility(View.VISIBLE);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFooterClickListener != null) {
                    onFooterClickListener.onFooterClick();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Requires both the footer holder class and the last position before binding the footer.
        // Any other case is bound as a cart item.
        if (holder instanceof FooterViewHolder && position == getItemCount() - 1) {
            onBindFooterViewHolder((FooterViewHolder) holder, position);

        } else {
            onBindCartViewHolder((CartItemViewHolder) holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Inflates the footer layout for FOOTER_VIEW and the cart item layout for every other
        // type.
        if (viewType == FOOTER_VIEW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_view_foot_holder, parent, false);
            holder = new FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_item_view, parent, false);

            holder = new CartItemViewHolder(itemView);
        }
        return holder;
    }

    public void setOnFooterClickListener(OnFooterClickListener onFooterClickListener) {
        this.onFooterClickListener = onFooterClickListener;
    }

    public interface OnFooterClickListener {
        public void onFooterClick();
    }

    /**
     * Replaces any earlier listener. A null listener makes the plus and minus taps change
     * quantities without reporting them.
     */
    public void setOnItemAddedOrRemovedOrChangedListener(OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedListener) {
        this.onItemAddedOrRemovedOrChangedListener = onItemAddedOrRemovedListener;
    }
}
