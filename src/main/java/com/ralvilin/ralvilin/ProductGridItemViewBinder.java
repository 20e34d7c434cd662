/*
 * Binds one product variant into a RecyclerView grid cell driven by a BinderAdapter: name, image,
 * prices, discount or offer labels, stock state and cart quantity, with clicks passed back to
 * listeners the host sets. Each onBindViewHolder call first resets every view in the recycled
 * holder and then redraws it from the selected variant. Add and remove clicks change the variant's
 * quantity in place and report it through OnItemAddedOrRemovedOrChangedListener with a CartUtils
 * action. Variant switching goes through the ProductScrollerItemChangeListener methods, which
 * replace the selected variant and ask the adapter to rebind. When a WidgetBinder and an
 * OnScrollListener are both set, binding the last row calls onScroll.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvilin.listeners.OnScrollListener;
import com.ralvilin.pojo.Offer;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.WidgetUtils;

import app.binder.recycler.AbstractBinder;
import app.binder.recycler.BinderAdapter;

import java.util.ArrayList;

public class ProductGridItemViewBinder extends AbstractBinder<BinderWidgetTypes> implements ProductScrollerItemChangeListener {

    public OnProductItemImageItemClickListener onProductItemImageItemClickListener;
    public OnVariantItemClickListener onVariantItemClickListener;

    public OnItemNotifyMeClickListener onItemNotifyMeClickListener;
    public OnSimilarItemClickListener onSimilarItemClickListener;
    public OpenPincodeFieldCallback openPincodeFieldCallback;
    /**
     * The constructor's activity, cast to MainActivity; resources, Glide and replacement lookups
     * all go through it, so the cast throws ClassCastException for any other activity.
     */
    MainActivity mainActivity;

    /**
     * Scratch values rebuilt on every bind from the variant's full name and quantity text; nothing
     * reads them between binds.
     */
    private int lastIndexOfProperName;

    private String properName;

    private OnScrollListener onScrollListener;
    private BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter;
    protected int startPositionOfWidget = 0;

    private String propertiesQuantity;
    private WidgetBinder widgetBinder;

    /**
     * When true the cell sits in the cart: the similar-products and other-variants links are
     * neither shown nor wired, and removing the last unit leaves the quantity to the listener
     * instead of clearing it here.
     */
    private boolean isCartItemView = false;

    /**
     * The variant this cell shows; replaced by changeVariantItemToSelected and copied into
     * currentVariant at the start of every bind.
     */
    Variant selectedVariant;

    /**
     * The product's variant list is handed to Variant.sortVariantsByMRP once, before any binding,
     * and is cast to ArrayList for that call. A null variant skips the sort, but onBindViewHolder
     * later dereferences selectedVariant without a check.
     */
    protected ProductGridItemViewBinder(Activity activity, Variant variant, BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter) {
        super(activity, BinderWidgetTypes.PRODUCT_GRID_ITEM_VIEW);
        this.mainActivity = (MainActivity) activity;
        this.adapter = adapter;
        selectedVariant = variant;
        if (variant != null) {
            Product product = variant.getProduct();
            if (product != null) {
                Variant.sortVariantsByMRP((ArrayList<Variant>) product.getVariants());
            }
        }
    }


    /**
     * Set from selectedVariant on each bind and read when a click happens, not when the listener
     * is created, so a rebind after a variant change alters what every listener in the cell acts
     * on.
     */
    private Variant currentVariant;
    public OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener;

    /**
     * Percentage is (mrp - price) / mrp * 100, rounded to the nearest whole number: mrp 250 and
     * price 200 give 0.2 * 100 = 20, so "20% OFF". A rounded value of zero or less, or isOffer
     * false, leaves the label untouched. With mrp zero and a positive price the ratio is negative
     * infinity, which rounds to Long.MIN_VALUE, so nothing is shown.
     */
    private void calculateAndSetDiscount(TextView tvDiscount, double price, double mrp, TextView tvName, boolean isOffer) {

        double discount = (mrp - price) / mrp;
        discount *= 100;
        long discountInPercent = Math.round(discount);
        if (discountInPercent > 0 && isOffer) {
            setDiscountOrOffer(tvDiscount, Long.toString(discountInPercent) + "% OFF", tvName);
        }
    }

    /**
     * Edits the name's existing RelativeLayout params object rather than setting a new one; the
     * dimension resource is converted to whole pixels by truncation.
     */
    private void changeNameMarginTop(TextView tvName, int pixelsRes) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
        int pixels = (int) mainActivity.getResources().getDimension(pixelsRes);
        params.topMargin = pixels;
    }

    /**
     * Used whenever a discount or offer label becomes visible, undoing the top margin that every
     * bind sets on the name.
     */
    private void changeNameMarginTopZero(TextView tvName) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
        params.topMargin = 0;
    }

    /**
     * Calls later in the same bind overwrite the text, so the last caller wins when several labels
     * apply.
     */
    private void setDiscountOrOffer(TextView tvDiscount, String discountOrOfferText, TextView tvName) {
        tvDiscount.setVisibility(View.VISIBLE);
        tvDiscount.setText(discountOrOfferText);
        changeNameMarginTopZero(tvName);
    }

    /**
     * The MRP view is struck through by the ViewHolder, so this shows the selling price beside a
     * crossed-out MRP, both with two decimals after the currency symbol.
     */
    private void showAndSetOfferMrp(TextView mrpOffer, TextView mrpActual, double price, double mrp) {
        mrpOffer.setText(mainActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(price));
        mrpActual.setVisibility(View.VISIBLE);
        mrpActual.setText(mainActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(mrp));
    }

    @Override
    public void changeVariantItemToNormal(int position, View variantView) {
        variantView.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.variant_button));
    }

    /**
     * Records the choice through WidgetUtils, makes it the variant this binder shows, and rebinds
     * the whole adapter so onBindViewHolder redraws the cell with the new variant.
     */
    @Override
    public void changeVariantItemToSelected(Variant selectedVariant, int position) {
        WidgetUtils.updateSelectedVariantInProduct(selectedVariant.getProductId(), selectedVariant.getId(),mainActivity);
        this.selectedVariant = selectedVariant;
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }

    public boolean isCartItemView() {
        return isCartItemView;
    }

    @Override
    public int layoutResId() {
        return R.layout.product_item_view;
    }

    /**
     * Holders are recycled, so every view is reset to its default state first and then only the
     * parts the variant calls for are turned back on. Order matters further down: price labels are
     * written first and offer logic may overwrite them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder vh = (ViewHolder) holder;

        final TextView productMRPOffer = vh.tvOfferMRP;
        final TextView productName = vh.tvName;
        final ImageView productImage = vh.ivProductImage;
        final ImageButton add = vh.ibAdd;
        final ImageButton remove = vh.ibRemove;
        final TextView quantity = vh.tvQuantity;
        final TextView productMRPActual = vh.tvActualMRP;
        final TextView notifyMe = vh.tvNotifyMe;
        final TextView availabilityText = vh.tvProductAvailability;
        final ImageView productOffer = vh.ivOffer;
        final TextView offerText = vh.tvOfferText;
        final TextView discount = vh.tvDiscount;
        final RelativeLayout rlOther = vh.rlSeeOtherVariants;
        final RelativeLayout rlOffer = vh.rlOffer;
        final RelativeLayout rlNew = vh.rlNew;
        final TextView availableSimilarText = vh.tvSimilarProducts;

        productMRPOffer.setText("");
        productMRPActual.setVisibility(View.INVISIBLE);
        productMRPActual.setText("");
        remove.setVisibility(View.GONE);
        quantity.setVisibility(View.GONE);
        quantity.setText("");
        add.setVisibility(View.VISIBLE);
        add.setEnabled(true);
        add.setAlpha(1.0f);
        notifyMe.setVisibility(View.GONE);
        availableSimilarText.setVisibility(View.GONE);
        availabilityText.setVisibility(View.GONE);
        productOffer.setVisibility(View.GONE);
        offerText.setVisibility(View.GONE);
        discount.setVisibility(View.GONE);
        rlOther.setVisibility(View.GONE);
        rlOffer.setVisibility(View.GONE);
        rlNew.setVisibility(View.GONE);

        // The default top margin for the name; setDiscountOrOffer drops it to zero when a label is
        // shown.
        changeNameMarginTop(productName, R.dimen.product_grid_discount_text_margin_top);

        currentVariant = selectedVariant;
        final Product product = selectedVariant.getProduct();
        // Copied into the holder so the add listener can see it on later clicks.
        vh.isProblematic = currentVariant.getIsProblematic();
        if(product != null) {
            availableSimilarText.setText(product.getReplacementCount()+" Similar");
        }
        // The similar-products link appears only outside the cart, for an out-of-stock variant
        // whose product has at least one replacement.
        if(product!=null && product.getReplacementCount()!=0 && !isCartItemView && currentVariant.getStock() == 0) {
            availableSimilarText.setVisibility(View.VISIBLE);
        }

        // Turns a time whose first two characters are the hour and characters 3–5 the minutes into
        // a 12-hour label: "14:30" gives "After <b>2.30 PM</b>", "00:15" gives "After 12.15 AM",
        // "12:05" gives "After 12.05 PM". A null product, a short string or a non-numeric hour
        // throws and is swallowed, leaving the label hidden; the literal text "null" also keeps it
        // hidden.
        try {
            String time = product.getAvailableFromTime();
            int hour;
            if (!time.equals("null") && time.length() > 0) {
                String amPmText = "After <b>";
                hour = Integer.parseInt(time.substring(0, 2));
                if (hour < 12 && hour > 0) {
                    amPmText = "After <b>" + String.valueOf(hour) + "." + time.substring(3, 5) + " AM";
                } else if (hour > 12) {
                    hour = hour - 12;
                    amPmText = "After <b>" + String.valueOf(hour) + "." + time.substring(3, 5) + " PM";
                } else if (hour == 12) {
                    amPmText = "After <b>" + "12." + time.substring(3, 5) + " PM";
                } else if (hour == 0) {
                    amPmText = "After <b>" + "12." + time.substring(3, 5) + " AM";
                }
                amPmText += "</b>";
                availabilityText.setText(Html.fromHtml(amPmText));
                availabilityText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Any exception from the getters is swallowed and the prices stay at zero.
        Double costPrice = 0D;
        Double discountPrice = 0D;
        Double offerPrice = 0D;
        try {
            costPrice = currentVariant.getMrp();
            discountPrice = currentVariant.getDiscount();
            offerPrice = currentVariant.getActualPrice();
        } catch (Exception e) {
        }

        // A positive discount shows selling price with struck MRP and, for offer variants, a
        // percentage label; otherwise only the selling price appears.
        if (Double.compare(discountPrice, 0D) > 0) {
            showAndSetOfferMrp(productMRPOffer, productMRPActual, offerPrice, costPrice);
            calculateAndSetDiscount(discount, offerPrice, costPrice, productName, currentVariant.getOffer());
        } else {
            productMRPOffer.setText(mainActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(offerPrice));
        }

        // For offer variants the label follows the number of offer maps: with one, the offer's
        // short description is preferred, then its description; with several, a count such as "3
        // Offers" replaces any percentage shown earlier.
        if (currentVariant.getOffer()) {

            Offer offer = null;
            if (currentVariant.getOfferMaps().size() > 0) {
                if (currentVariant.getOfferMaps().size() == 1) {
                    offer = Offer.getOfferFromId(currentVariant.getOfferMaps().get(0).getOfferId(), mainActivity.getApplicationContext());
                    if (offer != null) {
                        if (StringUtils.isStringNotNullAndNotEmpty(offer.getShortDescription())) {
                            // if description is available, show it instead of offer price percentage
                            setDiscountOrOffer(discount, offer.getShortDescription(), productName);
                        } else if (StringUtils.isStringNotNullAndNotEmpty(offer.getDescription())) {
                            // if description is available, show it instead of offer price percentage
                            setDiscountOrOffer(discount, offer.getDescription(), productName);
                        }
                    }
                } else if (currentVariant.getOfferMaps().size() > 1) {
                    setDiscountOrOffer(discount, currentVariant.getOfferMaps().size() + " Offers", productName);
                }
            }

            // A special offer price replaces the price shown above. The percentage is recalculated
            // from it only when there is exactly one offer whose short description and description
            // are both empty, since any description already fills the label.
            if (currentVariant.getSpecialOfferPrice() != null) {

                double price = currentVariant.getSpecialOfferPrice();

                showAndSetOfferMrp(productMRPOffer, productMRPActual, price, costPrice);

                if (offer != null) {
                    if (currentVariant.getOfferMaps().size() == 1) {
                        // if description is available, show it instead of offer price percentage, else calculate percentage
                        if (!StringUtils.isStringNotNullAndNotEmpty(offer.getShortDescription()) && !StringUtils.isStringNotNullAndNotEmpty(offer.getDescription())) {
                            calculateAndSetDiscount(discount, price, costPrice, productName, currentVariant.getOffer());
                        }
                    }
                }
            }
        }

        // The full name is split at the last occurrence of the quantity text and the two parts
        // coloured apart: "Basmati Rice 1 kg" with quantity "1 kg" gives black "Basmati Rice " and
        // "1 kg" in properties_quantity_color.
        if (currentVariant.getFullName() != null && currentVariant.getPropertiesQuantity() != null) {
            lastIndexOfProperName = currentVariant.getFullName().lastIndexOf(currentVariant.getPropertiesQuantity());
            properName = currentVariant.getFullName().substring(0, lastIndexOfProperName);
            // Spaces in the quantity text are replaced with non-breaking spaces before it is
            // appended.
            propertiesQuantity = currentVariant.getPropertiesQuantity().replace(' ', '\u00A0');
            // Non-breaking spaces keep the quantity on one line when the name wraps.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString properNameSpannable = new SpannableString(properName);
            properNameSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, properNameSpannable.length(), 0);
            builder.append(properNameSpannable);

            SpannableString propertiesQuantitySpannable = new SpannableString(propertiesQuantity);
            propertiesQuantitySpannable.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.properties_quantity_color)), 0, propertiesQuantitySpannable.length(), 0);
            builder.append(propertiesQuantitySpannable);


            productName.setText(builder, TextView.BufferType.SPANNABLE);
        }

        // Quantity and the remove button show only when the variant already has units in the cart.
        if (currentVariant.getQuantity() > 0) {
            remove.setVisibility(View.VISIBLE);
            quantity.setVisibility(View.VISIBLE);
            quantity.setText(String.valueOf(currentVariant.getQuantity()));
        }

        // Out of stock swaps the add button for notify-me.
        if(currentVariant.getStock() == 0) {
            add.setVisibility(View.GONE);
            notifyMe.setVisibility(View.VISIBLE);
        }
        // Glide shows the placeholder while loading and the missing-image drawable if the load
        // fails; if the call itself throws, the missing-image drawable is loaded directly.
        try {
            Glide
                    .with(mainActivity)
                    .load(currentVariant.getImageUrl())
                    .error(R.drawable.missingimagegr200)
                    .placeholder(R.drawable.placeholder)
                    .into(productImage);
        } catch (Exception e) {
            Glide
                    .with(mainActivity)
                    .load(Integer.valueOf(R.drawable.missingimagegr200))
                    .placeholder(R.drawable.placeholder)
                    .into(productImage);
        }

        // Image and name both open the same item-click callback with the bound position.
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onProductItemImageItemClickListener != null) {
                    onProductItemImageItemClickListener.onItemClick(v, position, currentVariant);
                }
            }
        });


        productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onProductItemImageItemClickListener != null) {
                    onProductItemImageItemClickListener.onItemClick(v, position, currentVariant);
                }
            }
        });

        // The variant id is sent as a string; the button stops responding to clicks only when the
        // user is logged in.
        notifyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String product_preview_variant_id = String.valueOf(currentVariant.getId());
                if(onItemNotifyMeClickListener!=null){
                    onItemNotifyMeClickListener.onNotifyMeClick(product_preview_variant_id);
                    if(MainActivity.isLoggedIn){
                        notifyMe.setClickable(false);
                    }
                }
            }
        });




        // Exceptions in the handler are swallowed, so a failure leaves quantity and views as they
        // were at that point.
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{
                    // A problematic variant not yet in the cart asks MainActivity for
                    // replacements, and the click then still goes on to the pincode check and
                    // increment.
                    if(vh.isProblematic && quantity.getVisibility() == View.GONE) {
                        mainActivity.getReplacements(currentVariant);
                    }

                    // check if pin is entered
                    if (!MainActivity.isLoggedIn && !MainActivity.isPincodeSet) {
                        if(openPincodeFieldCallback!=null){
                            openPincodeFieldCallback.openPincodeField();
                        } else {
                            Toast.makeText(mainActivity,"Please enter the pincode",Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        int stock = currentVariant.getStock();
                        int q = currentVariant.getQuantity();

                        // Increments only below stock, reporting ADDED for the first unit and
                        // CHANGE_POSITIVE after that. With stock 3 and quantity 2, the click sets
                        // 3 and then disables add.
                        if (q < stock) {
                            quantity.setText(String.valueOf(q + 1));
                            currentVariant.setQuantity(q + 1);

                            if (q == 0) {
                                remove.setVisibility(View.VISIBLE);
                                quantity.setVisibility(View.VISIBLE);
                                if (onItemAddedOrRemovedOrChangedListener != null) {
                                    onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(currentVariant, CartUtils.CART_ACTION_ADDED);
                                    onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(productImage, "addToCart");
                                }
                            } else if (q > 0) {
                                remove.setVisibility(View.VISIBLE);
                                quantity.setVisibility(View.VISIBLE);
                                if (onItemAddedOrRemovedOrChangedListener != null) {
                                    onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(currentVariant, CartUtils.CART_ACTION_CHANGE_POSITIVE);
                                    onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(productImage, "addToCart");
                                }
                            }
                        }
                        // This compares the quantity after this click.
                        if (currentVariant.getQuantity() == stock) {
                            // Bind always re-enables add, so a cell rebound at full stock stays
                            // enabled until one click finds quantity equal to stock, changes
                            // nothing and disables it here.
                            add.setEnabled(false);
                            add.setAlpha(0.3f);
                        }
                    }
                }catch (Exception e){
                }
            }
        });

        // Decrements the quantity and reports the change; any remove click re-enables add because
        // the count may now be below stock.
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int q = currentVariant.getQuantity();

                // Removing the last unit reports REMOVED. Outside the cart the quantity is zeroed
                // and the controls hidden here; in the cart the quantity and views stay as they
                // are and no animation runs.
                if (q == 1) {

                    if (!isCartItemView) {
                        currentVariant.setQuantity(0);
                        remove.setVisibility(View.GONE);
                        quantity.setText("");
                        quantity.setVisibility(View.GONE);
                    }
                    if (onItemAddedOrRemovedOrChangedListener != null) {
                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(currentVariant, CartUtils.CART_ACTION_REMOVED);
                        if (!isCartItemView) {
                            onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(productImage, "removeFromCart");
                        }
                    }

                } else if (q == 0) {
                    // A zero quantity only hides the controls and reports nothing.
                    currentVariant.setQuantity(0);
                    remove.setVisibility(View.GONE);
                    quantity.setVisibility(View.GONE);
                } else {
                    // Above one unit: quantity drops by one and CHANGE_NEGATIVE is reported.
                    currentVariant.setQuantity(q - 1);
                    quantity.setText(String.valueOf(q - 1));
                    if (onItemAddedOrRemovedOrChangedListener != null) {
                        onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(currentVariant, CartUtils.CART_ACTION_CHANGE_NEGATIVE);
                        onItemAddedOrRemovedOrChangedListener.addOrRemoveCartAnimation(productImage, "removeFromCart");
                    }
                }

                if (!add.isEnabled()) {
                    add.setEnabled(true);
                    add.setAlpha(1.0f);
                }
            }
        });

        // Cart cells never get the similar-products or other-variants actions.
        if(product!=null && !isCartItemView) {
            availableSimilarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onSimilarItemClickListener!=null) {
                        onSimilarItemClickListener.onSimilarItemClick(product);
                    }
                }
            });

            // The binder passes itself as the ProductScrollerItemChangeListener, so the receiver
            // can call back into changeVariantItemToSelected or changeVariantItemToNormal.
            rlOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onVariantItemClickListener!=null) {
                        onVariantItemClickListener.onItemClick(v, vh.itemView, vh.ivProductImage, position, currentVariant, ProductGridItemViewBinder.this, vh.rlSeeOtherVariants);
                    }
                }
            });
            // The count excludes the variant shown: three variants give "2 other variants", two
            // give "1 other variant". A single variant keeps the row hidden.
            if(product != null && product.getVariants().size() > 1) {
                rlOther.setVisibility(View.VISIBLE);
                String other;
                if(product.getVariants().size() - 1 > 1) {
                    other = " other variant"+"s";
                } else {
                    other = " other variant";
                }
                vh.tvSeeOtherVariants.setText(product.getVariants().size() - 1 + other);
            }

        }

        // The offer tag takes precedence; the new tag shows only for non-offer variants whose
        // product is marked new. Exceptions leave both hidden.
        try {
            if(currentVariant.getOffer()){
                rlOffer.setVisibility(View.VISIBLE);
            } else if (currentVariant.getProduct()!=null && currentVariant.getProduct().getIsNew()){
                rlNew.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }


        // Binding the last row, as counted by the WidgetBinder, signals the scroll listener; both
        // must be set for this to happen.
        if(widgetBinder!=null && onScrollListener!=null && position==widgetBinder.getNumberOfRows() -1){
            onScrollListener.onScroll(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View binderView) {
        return new ViewHolder(binderView);
    }

    @Override
    public void variantAddedToCart(Variant variant, int position) {

    }

    @Override
    public void variantRemovedFromCart(Variant variant, int position) {

    }

    /**
     * Looks up every view once per inflated cell. Binds reuse them, so any state not reset in
     * onBindViewHolder carries over between items.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CustomEllipsizingTextView tvName;
        public TextView tvActualMRP;
        public TextView tvOfferMRP;
        public TextView tvNotifyMe;
        public TextView tvQuantity;
        public TextView tvDiscount;
        public TextView tvOfferText;
        public TextView tvSimilarProducts;
        public TextView tvProductAvailability;
        public TextView tvSeeOtherVariants;


        public ImageButton ibAdd;
        public ImageButton ibRemove;

        public ImageView ivProductImage;
        public ImageView ivExpandVariants;
        public ImageView ivOffer;

        public RelativeLayout rlSeeOtherVariants;
        public RelativeLayout rlOffer;
        public RelativeLayout rlNew;

        /**
         * Copied from the variant on each bind; read by the add listener.
         */
        public boolean isProblematic;


        public ViewHolder(View v) {
            super(v);
            //for product grid view
            tvOfferMRP = (TextView) v.findViewById(R.id.tv_product_mrp_offer);
            tvName = (CustomEllipsizingTextView) v.findViewById(R.id.tv_product_name);
            ivProductImage = (ImageView) v.findViewById(R.id.iv_product_item);
            ibAdd = (ImageButton) v.findViewById(R.id.ib_add);
            ibRemove = (ImageButton) v.findViewById(R.id.ib_remove);
            tvQuantity = (TextView) v.findViewById(R.id.tv_quantity);
            tvActualMRP = (TextView) v.findViewById(R.id.tv_product_mrp_actual);
            // Set once per holder, so the actual-MRP view is always drawn struck through.
            tvActualMRP.setPaintFlags(tvActualMRP.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvNotifyMe = (TextView) v.findViewById(R.id.tv_notify_me);
            tvProductAvailability = (TextView) v.findViewById(R.id.tv_time_availability);
            ivOffer = (ImageView) v.findViewById(R.id.iv_offer);
            tvOfferText = (TextView) v.findViewById(R.id.tv_offer_text);
            isProblematic = false;
            tvSimilarProducts = (TextView) v.findViewById(R.id.ib_similar_products);

            ivExpandVariants = (ImageView) itemView.findViewById(R.id.iv_expand_variants);
            rlSeeOtherVariants = (RelativeLayout) itemView.findViewById(R.id.rl_other_variants);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
            tvSeeOtherVariants = (TextView) itemView.findViewById(R.id.tv_see_other_variants);
            rlOffer = (RelativeLayout) itemView.findViewById(R.id.rl_product_details_offer_tag);
            rlNew = (RelativeLayout) itemView.findViewById(R.id.rl_new);

        }
    }

    public interface  OnSimilarItemClickListener {
        void onSimilarItemClick(Product variant);
    }

    public interface OnProductItemImageItemClickListener {
        void onItemClick(View view, int position, Variant variant);
    }

    public interface OnVariantItemClickListener {
        void onItemClick(View view, View itemView, View ivProductImage, int position, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View variantView);
    }

    public void setOnSimilarItemClickListener(OnSimilarItemClickListener onSimilarItemClickListener) {
        this.onSimilarItemClickListener = onSimilarItemClickListener;
    }

    public void setOpenPincodeFieldCallback(OpenPincodeFieldCallback openPincodeFieldCallback) {
        this.openPincodeFieldCallback = openPincodeFieldCallback;
    }

    public void setOnItemAddedOrRemovedOrChangedListener(OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener) {
        this.onItemAddedOrRemovedOrChangedListener = onItemAddedOrRemovedOrChangedListener;
    }

    public void setOnProductItemImageItemClickListener(OnProductItemImageItemClickListener onProductItemImageItemClickListener) {
        this.onProductItemImageItemClickListener = onProductItemImageItemClickListener;
    }

    public void setOnVariantItemClickListener(OnVariantItemClickListener onVariantItemClickListener) {
        this.onVariantItemClickListener = onVariantItemClickListener;
    }

    /**
     * Must be set before binding, since it is read both during bind and by the remove listener at
     * click time.
     */
    public void setIsCartItemView(boolean isCartItemView) {
        this.isCartItemView = isCartItemView;
    }

    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }

    public void setOnNotifyMeClickListener(OnItemNotifyMeClickListener onItemNotifyMeClickListener) {
        this.onItemNotifyMeClickListener = onItemNotifyMeClickListener;
    }

    /**
     * Needed together with setOnScrollListener for the last-row onScroll call; without both that
     * call never happens.
     */
    public void setWidgetBinder(WidgetBinder widgetBinder) {
        this. widgetBinder = widgetBinder;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
