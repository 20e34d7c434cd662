/*
 * Shows product variants as search suggestions in a RecyclerView, with one header row ahead of the
 * items, and lets the user raise or lower each variant's selected quantity within its stock.
 * onCreateViewHolder picks the header or item layout from the view type, and onBindViewHolder
 * shifts the adapter position by one to index the variant list. Add and remove clicks change the
 * Variant's quantity in place and update the row's views directly. Each change is then reported to
 * the item listener with an action string and to AdapterNotify. Adding needs MainActivity's login
 * or pincode flag; without either, the pincode callback runs or a toast is shown.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvilin.pojo.Variant;

import java.util.ArrayList;

public class SearchDataRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and read back by onCreateViewHolder to choose
     * which layout to inflate.
     */
    private static final int SUGGESTION_HEADER_VIEW = 2;
    private static final int HISTORY_SEARCH_ITEM_VIEW = 3;
    public OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener;
    public OpenPincodeFieldCallback openPincodeFieldCallback;
    /**
     * Decides which position holds the header in getItemViewType: position 0 while false, position
     * 1 while true; nothing in this class assigns it after initialisation.
     */
    private boolean isScanBarcodeEnabled = false;
    private AdapterNotify adapterNotify;
    private ArrayList<Variant> variants = new ArrayList<>();
    private MainActivity parentActivity;
    private OnSuggestionClickListener onSuggestionClickListener;
    /**
     * Alpha values for the add button: faded once quantity has reached stock, opaque otherwise.
     */
    final double disabledAlpha = 0.3;
    final double enabledAlpha = 1;


    /**
     * Keeps a reference to the caller's list rather than a copy, so the buttons change quantities
     * on the caller's Variant objects; the activity must be a MainActivity or the cast throws
     * ClassCastException.
     */
    public SearchDataRecyclerViewAdapter(ArrayList<Variant> variants, Activity activity) {
        this.variants = variants;
        this.parentActivity = (MainActivity) activity;
    }

    /**
     * The action is one of "add", "change_positive", "change_negative" or "remove", chosen by the
     * button handlers from the quantity before the click.
     */
    private void callbackOnItemRemovedAddedOrChanged(Variant variant, String action) {
        if (onItemAddedOrRemovedOrChangedListener != null)
            onItemAddedOrRemovedOrChangedListener.addedOrRemovedOrChanged(variant, action);
    }

    private void notifyAdapter() {
        if (adapterNotify != null)
            adapterNotify.onItemAddedOrRemoved();
    }

    /**
     * Replaces the list with a fresh empty one instead of clearing it, so the list given to the
     * constructor keeps its contents; with zero variants getItemCount returns 0 and the header row
     * goes away as well.
     */
    public void clearRecyclerView() {
        this.variants = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 3 variants give 4 rows, and an empty list shows no header
        // at all.
        return (variants.size() == 0) ? 0 : variants.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // && binds tighter than ||, so this reads as (position 0 and flag off) or (position 1 and
        // flag on).
        return (position == 0 && !isScanBarcodeEnabled || position == 1 && isScanBarcodeEnabled) ? SUGGESTION_HEADER_VIEW : HISTORY_SEARCH_ITEM_VIEW;
    }

    public void onBindSuggestionItemViewHolder(final SearchDataRecyclerViewAdapter.SuggestionItemViewHolder holder, int position) {
        // The position was already reduced by one in onBindViewHolder, so it indexes variants
        // directly.
        final Variant variant = variants.get(position);

        //load the product image
        Glide.with(parentActivity).load(variant.getImageUrl()).error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(holder.ivProductImage);
        //on image and name clicked, pass the product url to the listener
        holder.llImageAndName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSuggestionClickListener != null)
                    onSuggestionClickListener.onSuggestionClick(variant.getUrl());
            }
        });

        final int quantity = variant.getQuantity();
        // Rows are recycled, so each bind first resets all three controls to visible and
        // recomputes whether add is enabled; otherwise a row could keep the hidden or disabled
        // state of the variant shown in it before. Example: quantity 2 with stock 2 gives a
        // disabled add button at 0.3 alpha.
        holder.ibAdd.setVisibility(View.VISIBLE);
        holder.ibRemove.setVisibility(View.VISIBLE);
        holder.tvQuantity.setVisibility(View.VISIBLE);
        boolean canAdd = quantity < variant.getStock();
        holder.ibAdd.setEnabled(canAdd);
        holder.ibAdd.setAlpha((float) (canAdd ? enabledAlpha : disabledAlpha));

        // An out-of-stock variant hides the add, remove and count controls.
        if (variant.getStock() == 0) {
            holder.ibAdd.setVisibility(View.GONE);
            holder.ibRemove.setVisibility(View.GONE);
            holder.tvQuantity.setVisibility(View.GONE);
        }
        //check if the product was selected
        if (quantity == 0) {
            // With nothing selected only the add button remains; a non-zero quantity shows its
            // count and the remove button.
            holder.ibRemove.setVisibility(View.GONE);
            holder.tvQuantity.setVisibility(View.GONE);
        } else {

            holder.tvQuantity.setText(Integer.toString(quantity));
            holder.ibRemove.setVisibility(View.VISIBLE);
            holder.tvQuantity.setVisibility(View.VISIBLE);

        }
        holder.tvProductName.setText(variant.getFullName());

        holder.ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both flags are static on MainActivity, and either one allows adding.
                    if (MainActivity.isLoggedIn || MainActivity.isPincodeSet) {

                        // Stock and quantity are reread from the Variant at click time, because
                        // earlier add and remove clicks change the quantity after the row was
                        // bound.
                        int stock = variant.getStock();
                        int currentQuantity = variant.getQuantity();
                        //increment the quantity if it is less than the stock
                        if (currentQuantity < stock) {
                            holder.tvQuantity.setText(String.valueOf(currentQuantity + 1));
                            variant.setQuantity(currentQuantity + 1);
                            // Example with stock 3: going from 0 to 1 shows the remove button and
                            // count and reports "add"; going from 1 to 2 reports
                            // "change_positive".
                            if (currentQuantity == 0) {
                                holder.ibRemove.setVisibility(View.VISIBLE);
                                holder.tvQuantity.setVisibility(View.VISIBLE);
                                callbackOnItemRemovedAddedOrChanged(variant, "add");
                            } else if (currentQuantity > 0) {
                                holder.ibRemove.setVisibility(View.VISIBLE);
                                holder.tvQuantity.setVisibility(View.VISIBLE);
                                callbackOnItemRemovedAddedOrChanged(variant, "change_positive");
                            }
                            notifyAdapter();
                        }
                        // disable the button if it is equal to stock
                        if (variant.getQuantity() >= stock) {
                            holder.ibAdd.setEnabled(false);
                            holder.ibAdd.setAlpha((float) .3);
                        }
                    } else {
                        // Without login or pincode the quantity is left unchanged; the callback
                        // opens the pincode field when one is set, otherwise a toast asks for the
                        // pincode.
                        if (openPincodeFieldCallback != null) {
                            openPincodeFieldCallback.openPincodeField();
                        } else {
                            Toast.makeText(parentActivity, "Please enter the pincode", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }

            }
        });

        //when remove button is clicked
        holder.ibRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: quantity 3 becomes 2 and reports "change_negative"; 1 becomes 0, hides
                // the controls and reports "remove"; 0 only hides the controls again and calls no
                // item listener.
                int currentQuantity = variant.getQuantity();
                //if the quantity is equal to 1 remove the button and quantity text
                if (currentQuantity == 1) {
                    variant.setQuantity(0);
                    holder.ibRemove.setVisibility(View.GONE);
                    holder.tvQuantity.setVisibility(View.GONE);
                    callbackOnItemRemovedAddedOrChanged(variant, "remove");
                } else if (currentQuantity == 0) {
                    variant.setQuantity(0);
                    holder.ibRemove.setVisibility(View.GONE);
                    holder.tvQuantity.setVisibility(View.GONE);
                } else {
                    //reduce the quantity number by 1
                    variant.setQuantity(currentQuantity - 1);
                    holder.tvQuantity.setText(String.valueOf(currentQuantity - 1));
                    callbackOnItemRemovedAddedOrChanged(variant, "change_negative");
                }
                // A removal leaves the quantity below the stock that disabled add, so the button
                // is enabled again at full alpha.
                if (!holder.ibAdd.isEnabled()) {
                    //enable add button
                    holder.ibAdd.setEnabled(true);
                    holder.ibAdd.setAlpha((float) 1);
                }
                // AdapterNotify fires on every remove click, including the quantity-0 case that
                // reports nothing to the item listener.
                notifyAdapter();
            }
        });

    }

    public void onBindSuggestionTitleViewHolder(SearchDataRecyclerViewAdapter.SuggestionTitleViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header holder gets the raw position; item holders get position minus one to skip the
        // header row.
        if (holder instanceof SuggestionTitleViewHolder)
            onBindSuggestionTitleViewHolder((SuggestionTitleViewHolder) holder, position);
        else
            onBindSuggestionItemViewHolder((SuggestionItemViewHolder) holder, position - 1);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The header and item rows use separate layouts, keyed by the type from getItemViewType.
        if (viewType == SUGGESTION_HEADER_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_header, parent, false);
            viewHolder = new SuggestionTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_item_view, parent, false);
            viewHolder = new SuggestionItemViewHolder(view);
        }
        return viewHolder;
    }

    public void setOnAdapterNotify(AdapterNotify adapterNotify) {
        this.adapterNotify = adapterNotify;
    }

    public void setOnItemAddedOrRemovedOrChangedListener(OnItemAddedOrRemovedOrChangedListener onItemAddedOrRemovedOrChangedListener) {
        this.onItemAddedOrRemovedOrChangedListener = onItemAddedOrRemovedOrChangedListener;
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener onSuggestionClickListener) {
        this.onSuggestionClickListener = onSuggestionClickListener;
    }

    public void setOpenPincodeFieldCallback(OpenPincodeFieldCallback openPincodeFieldCallback) {
        this.openPincodeFieldCallback = openPincodeFieldCallback;
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding can reuse them as
     * rows are recycled.
     */
    public static class SuggestionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProductName, tvQuantity;
        public ImageView ivProductImage;
        public ImageButton ibAdd, ibRemove;
        public LinearLayout llImageAndName;

        public SuggestionItemViewHolder(View view) {
            super(view);
            tvProductName = (TextView) view.findViewById(R.id.tv_name);
            tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            ibAdd = (ImageButton) view.findViewById(R.id.ib_add);
            ibRemove = (ImageButton) view.findViewById(R.id.ib_remove);
            llImageAndName = (LinearLayout) view.findViewById(R.id.ll_image_and_name);
        }
    }

    public static class SuggestionTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHistoryTitle;

        public SuggestionTitleViewHolder(View itemView) {
            super(itemView);
            tvHistoryTitle = (TextView) itemView.findViewById(R.id.search_history);
        }
    }

    /**
     * Called after each quantity change made by the add or remove buttons, in addition to the
     * per-variant listener.
     */
    public interface AdapterNotify {
        public void onItemAddedOrRemoved();
    }

    /**
     * Receives the variant's URL when its image or name area is tapped.
     */
    public interface OnSuggestionClickListener {
        public void onSuggestionClick(String url);
    }
}
