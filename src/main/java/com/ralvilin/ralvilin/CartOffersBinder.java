/*
 * Binds one CartOffers entry: its description, the first variant's name and image, and an avail
 * button whose look depends on whether the offer is still potential. Tapping the button runs
 * addOfferProductsToCart. That adds each potential offer variant's requested quantity one unit at
 * a time through MainActivity.updateCart, creating a database row first when none exists. If stock
 * runs short, addVariantToDb undoes that variant's units and shows a toast. Only when every
 * variant succeeds and a listener is set is the offer marked as no longer potential and the
 * listener given the position the row was bound at.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.pojo.CartOffers;
import com.ralvilin.pojo.Variant;
import com.ralvilin.pojo.VariantDao;
import com.ralvilin.utils.CartUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows a single cart offer. The activity must be a MainActivity, and OnAvailClickListener
 * receives the row's adapter position.
 */
public class CartOffersBinder extends AbstractBinder<BinderWidgetTypes> {
    private MainActivity parentActivity;
    private OnAvailClickListener onAvailClickListener;
    private int position;
    private CartOffers cartOffers;
    /**
     * The initial empty list is replaced in the constructor by the offer's own variants. Only the
     * first of them is displayed.
     */
    private ArrayList<Variant> variants = new ArrayList<Variant>();
    /**
     * These variants, with their requested quantities, are what the avail button puts into the
     * cart.
     */
    private ArrayList<Variant> potentialOfferVariants;


    protected CartOffersBinder(Activity activity, CartOffers cartOffers,int position) {
        super(activity, BinderWidgetTypes.CART_OFFER);
        this.cartOffers = cartOffers;
        parentActivity = (MainActivity) activity;
        this.position = position;
        this.variants = cartOffers.getVariants();
        this.potentialOfferVariants = cartOffers.getPotentialOfferVariants();
    }

    @Override
    public int layoutResId() {
        return R.layout.cart_offers_item_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Any exception skips the rest of the binding silently. An example is an empty variants
        // list at get(0).
        try {
            Variant variant = variants.get(0);
            // Both views are hidden first, because holders are recycled. The branches below decide
            // whether the avail button reappears.
            viewHolder.rlAvail.setVisibility(View.GONE);
            viewHolder.tvOffer.setVisibility(View.GONE);
            if(cartOffers.getDescription() != null) {
                viewHolder.tvDiscount.setText(cartOffers.getDescription());
            }
                // There are three states. A potential offer that can be availed shows a clickable
                // "Avail" button. A potential offer that cannot be availed keeps the button
                // hidden. An offer that is not potential shows a non-clickable "Availed" button
                // with a tick.
                if(cartOffers.isPotentialOffer()) {
                    if(cartOffers.isAvail()) {
                        viewHolder.rlAvail.setVisibility(View.VISIBLE);
                        viewHolder.rlAvail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If no listener is set, the products are still added, but the
                                // offer stays potential.
                                if(addOfferProductsToCart()) {
                                    if (onAvailClickListener != null) {
                                        cartOffers.setPotentialOffer(false);
                                        onAvailClickListener.onClick(position);
                                    }
                                }
                            }
                        });
                    }
                    viewHolder.tvAvail.setText("Avail");
                    viewHolder.tvAvail.setTextColor(parentActivity.getResources().getColor(R.color.DarkGreyText));
                    viewHolder.ivTick.setVisibility(View.GONE);
                    setAvailBackground(viewHolder.rlAvail,R.color.carousel_indicator_fill_color);
                }
            else {
                    viewHolder.rlAvail.setVisibility(View.VISIBLE);
                    viewHolder.tvAvail.setText("Availed");
                    viewHolder.tvAvail.setTextColor(parentActivity.getResources().getColor(R.color.White));
                    viewHolder.ivTick.setVisibility(View.VISIBLE);
                    setAvailBackground(viewHolder.rlAvail,R.color.discount_text_color);
                    // Clearing the listener stops a recycled row from running the add again for an
                    // offer that is already availed.
                    viewHolder.rlAvail.setOnClickListener(null);

            }


                // The name is set only when both parts exist: the title in black, the quantity
                // part in the properties colour with spaces replaced by non-breaking spaces.
                if(variant.getFullName() != null && variant.getPropertiesQuantity() != null) {
                    int index = variant.getFullName().lastIndexOf(variant.getPropertiesQuantity());

                    String productTitle = variant.getFullName().substring(0, index);
                    String properties = variant.getPropertiesQuantity().replace(' ', '\u00A0');
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                    SpannableString name = new SpannableString(productTitle);
                    name.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name.length(), 0);
                    ssBuilder.append(name);

                    SpannableString properti = new SpannableString(properties);
                    properti.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.properties_quantity_color)), 0, properti.length(), 0);
                    ssBuilder.append(properti);
                    viewHolder.tvName.setText(ssBuilder, TextView.BufferType.SPANNABLE);
                }

                String coupenMessage = variant.getImageUrl();
                // With no image URL, any pending Picasso load for this view is cancelled, so an
                // earlier request cannot fill the recycled view. The image is then cleared, and
                // the offer text is shown in its place.
                if(coupenMessage == null || coupenMessage.isEmpty()) {
                    Picasso.with(parentActivity).cancelRequest(viewHolder.ivProductItem);
                    viewHolder.ivProductItem.setImageDrawable(null);
                    viewHolder.tvOffer.setVisibility(View.VISIBLE);
                }else {
                    try {
                        Picasso.with(parentActivity).load(variant.getImageUrl()).error(R.drawable.missingimagegr200).into(viewHolder.ivProductItem);
                    } catch (Exception ee) {
                        // Used when building the Picasso request throws; it falls back to the
                        // missing-image drawable.
                        Picasso.with(parentActivity).load(R.drawable.missingimagegr200).into(viewHolder.ivProductItem);
                    }
                }
        } catch (Exception e) {
        }

    }



    private void setAvailBackground(RelativeLayout rlAvail,int drawableId) {
        // The second argument is passed to getColor. mutate() gives this drawable its own state,
        // so the colour change does not spread to other users of the same resource.
        GradientDrawable drawable = (GradientDrawable) parentActivity.getResources().getDrawable(R.drawable.recharge_button_backround);
        drawable.mutate();
        drawable.setColor(parentActivity.getResources().getColor(drawableId));
        rlAvail.setBackgroundDrawable(drawable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setOnAvailClickListener(OnAvailClickListener onAvailClickListener) {
        this.onAvailClickListener = onAvailClickListener;
    }

    public interface OnAvailClickListener {
        public void onClick(int position);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDiscount;
        private TextView tvAvail;
        private TextView tvOffer;
        private ImageView ivProductItem;
        private RelativeLayout rlAvail;
        private ImageView ivTick;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
            tvAvail = (TextView) itemView.findViewById(R.id.tv_avail);
            tvOffer = (TextView) itemView.findViewById(R.id.tv_offer);
            ivProductItem = (ImageView) itemView.findViewById(R.id.iv_product_item);
            rlAvail = (RelativeLayout) itemView.findViewById(R.id.rl_avail);
            ivTick = (ImageView)itemView.findViewById(R.id.iv_tick);
        }
    }

    /**
     * Puts each potential offer variant into the cart, first inserting a database row with
     * quantity 0 if none exists. The result is true only if every variant was added; processing
     * stops at the first that fails. An empty list gives false, and an exception keeps the last
     * value set.
     */
    private boolean addOfferProductsToCart() {
        boolean isAvailed = false;
        try {
            Variant variant = null;
            int askedForQuantity = 0;
            long variantId = 0;
            VariantDao vDao;
            // Variants are handled in list order. Units already added for earlier variants stay in
            // the cart when a later one fails.
            for(int i=0;i<potentialOfferVariants.size();i++) {
                    variant = potentialOfferVariants.get(i);
                    askedForQuantity = variant.getQuantity();
                    variantId = variant.getId();
                    vDao = ((TrackApplication) parentActivity.getApplicationContext()).getDaoSession().getVariantDao();
                    // A variant with no database row gets a copy stored with quantity 0, so its
                    // units are counted up from zero.
                    Variant dbv = vDao.load(variantId);
                    if(dbv == null) {
                        dbv = new Variant(variant);
                        dbv.setQuantity(0);
                        vDao.insertOrReplace(dbv);
                    }
                    isAvailed = addVariantToDb(askedForQuantity,dbv);
                    if(!isAvailed) {
                        break;
                    }

                }
        }catch (Exception e) {

        }
        return isAvailed;
    }

    /**
     * Adds up to askedQuantity units, one per step, while stock exceeds quantity. The first step
     * reports CART_ACTION_ADDED and later steps report CART_ACTION_CHANGE_POSITIVE. For example,
     * stock 5, quantity 3 and asked 4 add two units, reaching 5. The shortfall then removes both
     * again with CHANGE_NEGATIVE, back to 3, shows the toast and returns false.
     */
    private boolean addVariantToDb(int askedQuantity,Variant variant) {
        int flag = 0;

        for(int i=0;i< askedQuantity;i++) {
            if(variant.getStock() > variant.getQuantity()) {
                ++flag;
                variant.setQuantity(variant.getQuantity()+1);
                if(i == 0)
                    parentActivity.updateCart(variant, CartUtils.CART_ACTION_ADDED);
                else
                    parentActivity.updateCart(variant, CartUtils.CART_ACTION_CHANGE_POSITIVE);
            }
        }
        // A request for zero units matches flag 0 but still returns false, so such a variant fails
        // the whole offer.
        if(flag == askedQuantity) {
                return askedQuantity > 0;
        }
        else {
            // not enough stock: undo the quantity already added
            for(int i=0;i<flag;i++) {
                // Undoing a unit at quantity 1 removes the variant from the cart instead of
                // decrementing it.
                if(variant.getQuantity() == 1) {
                    variant.setQuantity(0);
                    parentActivity.updateCart(variant, CartUtils.CART_ACTION_REMOVED);
                }else if(variant.getQuantity() > 1) {
                    variant.setQuantity(variant.getQuantity()-1);
                    parentActivity.updateCart(variant, CartUtils.CART_ACTION_CHANGE_NEGATIVE);
                }
            }
            Toast.makeText(parentActivity, "Sorry ! Offer could not be availed due to limited stock", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Sums the "quantity" of every entry whose "id" matches, across the "variants" arrays of all
     * cached "Offers" entries. It returns 0 when nothing matches. An exception keeps whatever was
     * summed before it.
     */
    private int getVariantQuantityInvolvedInOffer(long variantId) {
        int presentQuantity = 0;
        try {
            JSONArray data = CacheJSON.getPageFromCache("Offers", parentActivity);
            for (int i = 0; i < data.length(); i++) {
                JSONArray variants = data.getJSONObject(i).getJSONArray("variants");
                if(variants != null) {
                    for(int j=0;j<variants.length();j++) {
                        if(variants.getJSONObject(j).getLong("id") == variantId) {
                            presentQuantity += variants.getJSONObject(j).getInt("quantity");
                        }
                    }
                }
            }
        }catch (Exception e) {

        }
        return presentQuantity;
    }
}
