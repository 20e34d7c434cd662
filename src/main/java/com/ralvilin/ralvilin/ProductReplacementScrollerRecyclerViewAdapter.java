/*
 * Backs a horizontal list of replacement products, each row showing a checkbox, price, name, image
 * and optional availability time. Only products with a current variant are kept, and building or
 * changing the data resets every selection flag to false. Selection lives in the static
 * productsSelected list and static count, so all instances share it. Ticking any checkbox ticks
 * the external substitution-mode checkbox, which is unticked when count drops back to zero.
 * Callers read chosen items through getSubstituteProductId and can reset or preset selections.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ProductReplacementScrollerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEW = 1;

    private ArrayList<Product> products = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and replaced whenever any instance rebuilds its
     * data; its indexes follow the filtered products list.
     */
    public static ArrayList<Boolean> productsSelected;

    /**
     * Static running tally of ticks minus unticks from the checkbox listener; only
     * initializeReplacementProductsSelected resets it, changeDataSet does not.
     */
    public static int count = 0;

    public Variant problematicVariant;

    public Context context;

    private CheckBox cbSubstitutionMode;

    public ProductReplacementScrollerRecyclerViewAdapter(ArrayList<Product> products, Context context, CheckBox cbSubstitutionMode, Variant problematicVariant) {
        super();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            if (product.getCurrentVariant() != null)
                this.products.add(product);
        }
        this.products = products;
        this.context = context;
        this.cbSubstitutionMode = cbSubstitutionMode;
        this.problematicVariant = problematicVariant;
        productsSelected = new ArrayList<>(Collections.nCopies(this.products.size(), false));
        // After this call, this.products is a newly built list holding only products with a
        // current variant, and all selection flags are false.
        changeDataSet(products);
    }

    private void showAndSetOfferMrp(TextView tvOngoingOfferMrp, TextView tvProductItemMRPactual, final double earlierValueToChangeTo, double earlierMrp) {
        // Puts the special offer price in the offer view and the MRP with the currency symbol in
        // the struck-through view, making that view visible.
        tvOngoingOfferMrp.setText(" " + StringUtils.formatToTwoDecimalValue(earlierValueToChangeTo));
        tvProductItemMRPactual.setVisibility(View.VISIBLE);
        tvProductItemMRPactual.setText(context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(earlierMrp));
    }

    public void changeDataSet(ArrayList<Product> products) {
        // Builds a new list each time, so later changes to the caller's list do not change which
        // rows the adapter holds.
        this.products = new ArrayList<>();
        for (Product product : products) {
            if (product.getCurrentVariant() != null)
                this.products.add(product);
        }
        productsSelected = new ArrayList<>(Collections.nCopies(this.products.size(), false));
        notifyDataSetChanged();
    }

    public int getChildCount() {
        return products.size();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_VIEW;
    }

    public void onBindItemViewHolder(final ReplacementItemViewHolder holder, final int position) {
        // Views are recycled, so the offer text and the availability view are cleared first, or a
        // reused row would show stale values.
        holder.tvOfferMRP.setText("");
        holder.tvProductAvailability.setVisibility(View.GONE);
        // The bounds check covers productsSelected being shorter than products, for example after
        // another instance replaced the shared static list.
        if (position < productsSelected.size()) {
            if (productsSelected.get(position)) {
                holder.cbCheck.setChecked(true);
            } else {
                holder.cbCheck.setChecked(false);
            }
        }
        holder.cbCheck.setTag(this);
        Product currentProduct = products.get(position);
        Variant currentVariant = currentProduct.getCurrentVariant();
        String availableFromTime = currentProduct.getAvailableFromTime();
        // The literal string "null" marks a product with no availability time. Otherwise the text
        // must start with two hour digits and carry minutes at index 3 and 4, as in "14:30".
        if (!availableFromTime.equals("null")) {
            holder.tvProductAvailability.setVisibility(View.VISIBLE);
            String timeToDisplay = "After ";
            int time = Integer.parseInt(availableFromTime.substring(0, 2));
            // Converts 24-hour time to 12-hour: "09:15" gives After 9.15 AM, "14:30" gives After
            // 2.30 PM, "12:05" gives After 12.05 PM and "00:45" gives After 12.45 AM.
            if (time < 12 && time > 0) {
                timeToDisplay = "After " + String.valueOf(time) + "." + availableFromTime.substring(3, 5) + " AM";
            } else if (time > 12) {
                time = time - 12;
                timeToDisplay = "After " + String.valueOf(time) + "." + availableFromTime.substring(3, 5) + " PM";
            } else if (time == 12) {
                timeToDisplay = "After " + "12." + availableFromTime.substring(3, 5) + " PM";
            } else if (time == 0) {
                timeToDisplay = "After " + "12." + availableFromTime.substring(3, 5) + " AM";
            }
            holder.tvProductAvailability.setText(timeToDisplay);
        }
        Double mrp = 0.0, discountPercent = 0.0, offerPrice = 0.0;
        // If the variant is null or a getter throws, the prices keep their 0.0 defaults.
        try {
            mrp = currentVariant.getMrp();
            discountPercent = currentVariant.getDiscount();
            offerPrice = currentVariant.getActualPrice();
        } catch (Exception e) {
        }
        // A positive discount shows the actual price together with the struck-through MRP;
        // otherwise only the actual price text is set.
        if (Double.compare(discountPercent, 0) > 0) {
            holder.tvOfferMRP.setText(StringUtils.formatToTwoDecimalValue(offerPrice));
            holder.tvActualMRP.setVisibility(View.VISIBLE);
            holder.tvActualMRP.setText(context.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(mrp));
        } else {
            holder.tvOfferMRP.setText(StringUtils.formatToTwoDecimalValue(offerPrice));
        }
        if (currentVariant != null) {
            // When an offered variant has a special offer price, that price overrides the offer
            // text set above and the MRP line is made visible.
            if (currentVariant.getOffer() && currentVariant.getSpecialOfferPrice() != null) {
                double earlierValueToChangeTo = currentVariant.getSpecialOfferPrice();
                showAndSetOfferMrp(holder.tvOfferMRP, holder.tvActualMRP, earlierValueToChangeTo, mrp);
            }
        }
        String name = currentVariant.getFullName();
        try {
            // The name is cut at the last occurrence of the quantity, which is then re-added with
            // spaces turned into non-breaking spaces. If the quantity is absent, lastIndexOf gives
            // -1, substring throws and the full name is kept.
            name = name.substring(0, currentVariant.getFullName().lastIndexOf(currentVariant.getPropertiesQuantity()));
            name += currentVariant.getPropertiesQuantity().replace(' ', '\u00A0');
        } catch (Exception e) {

        }
        holder.tvName.setText(name);
        try {
            // If starting the image load throws, the launcher icon is loaded into the image view
            // instead.
            Glide.with(context).load(currentVariant.getImageUrl()).placeholder(R.drawable.placeholder).into(holder.ivProductImage);
        } catch (Exception ex) {
            Glide.with(context).load(Integer.valueOf(R.drawable.ic_launcher)).placeholder(R.drawable.placeholder).into(holder.ivProductImage);
        }

        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state; position is the value captured at bind time.
                if (holder.cbCheck.isChecked()) {
                    count++;
                    productsSelected.set(position, true);
                    cbSubstitutionMode.setChecked(true);
                } else {
                    productsSelected.set(position, false);
                    count--;
                    if (count == 0)
                        cbSubstitutionMode.setChecked(false);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_replacement_item_view, parent, false);
        return new ReplacementItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReplacementItemViewHolder itemViewHolder = (ReplacementItemViewHolder) holder;
        onBindItemViewHolder(itemViewHolder, position);
    }

    public static class ReplacementItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvOfferMRP;

        public CustomEllipsizingTextView tvName;

        public TextView tvActualMRP;

        public ImageView ivProductImage;

        public CheckBox cbCheck;

        public TextView tvProductAvailability;

        private boolean variantIsSelected;

        public ReplacementItemViewHolder(View itemView) {
            super(itemView);
            tvOfferMRP = (TextView) itemView.findViewById(R.id.tv_product_replacement_mrp_offer);
            tvName = (CustomEllipsizingTextView) itemView.findViewById(R.id.tv_product_replacement_name);
            tvActualMRP = (TextView) itemView.findViewById(R.id.tv_product_replacement_mrp_actual);
            ivProductImage = (ImageView) itemView.findViewById(R.id.iv_product_replacement_item);
            cbCheck = (CheckBox) itemView.findViewById(R.id.ib_check_replacement);
            // Strike-through is set once per holder, so every MRP shown in this view is crossed
            // out.
            tvActualMRP.setPaintFlags(tvActualMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvProductAvailability = (TextView) itemView.findViewById(R.id.tv_product_replacement_availability);
            variantIsSelected = false;
        }
    }

    public String getSubstituteProductId(int pos) {
        // Returns the id of the product at pos in the filtered list, as a string; pos must be
        // below getItemCount.
        return String.valueOf(products.get(pos).getId());
    }

    public void initializeReplacementProductsSelected() {
        // Resets the flags and count together, so count again matches the number of true flags.
        productsSelected = new ArrayList<Boolean>(Collections.nCopies(products.size(), false));
        count = 0;
    }

    public void setSelectedReplacementProduct(int pos) {
        // Sets the flag only; count and the substitution-mode checkbox are left as they are, and
        // the tick shows once the row is next bound.
        productsSelected.set(pos, true);
    }

    public OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener;

    public void setOnItemAddedOrRemovedOrChangedListener(OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener) {
        this.onItemAddedOrRemovedOrChangedListener = onItemAddedOrRemovedOrChangedListener;
    }
}
