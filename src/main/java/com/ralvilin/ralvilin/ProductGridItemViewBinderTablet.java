/*
 * Binds one tablet grid row. The row's view holds a horizontal RecyclerView, and every bind points
 * it at a single ProductScrollerRecyclerViewAdapter built once in the constructor from the given
 * variants. The constructor wires the adapter's callbacks. Cart changes, notify-me taps, image
 * taps, pincode prompts and similar-item taps go to the hosting MainActivity, while "see other
 * variants" taps go to the supplied WidgetBinder. Callers can add variants later, read the list
 * size, and register an AdapterNotify that hears about cart changes.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartToImageAnimationUtils;
import com.ralvilin.utils.ImageToCartAnimationUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class ProductGridItemViewBinderTablet extends AbstractBinder<BinderWidgetTypes> {

    /**
     * Created once per binder and reused by every bind, so every row bound by this binder shows
     * and changes the same product list.
     */
    public ProductScrollerRecyclerViewAdapter productScrollerRecyclerViewAdapter;

    public int startPositionOfWidget;

    public MainActivity parentActivity;

    /**
     * Built from the vertical dotted-line drawable; isFirstItemDecorator decides whether it also
     * draws a line along the top of each item.
     */
    public ProductGridRowTabletItemDecoration productScrollerItemDecoration;

    /**
     * Optional; it stays null until setOnAdapterNotify is called and is checked for null before
     * each use.
     */
    protected AdapterNotify adapterNotify;

    protected ProductGridItemViewBinderTablet(Activity activity, ArrayList<Variant> products, final WidgetBinder widgetBinder, int itemPadding, boolean isFirstItemDecorator) {
        super(activity, BinderWidgetTypes.PRODUCT_GRID_ITEM_VIEW_TABLET);
        // The cast requires activity to be a MainActivity, otherwise construction throws
        // ClassCastException; every callback below relies on this reference.
        parentActivity = (MainActivity) activity;
        productScrollerRecyclerViewAdapter = new ProductScrollerRecyclerViewAdapter(products, parentActivity.getApplicationContext(), parentActivity, itemPadding);
        productScrollerItemDecoration = new ProductGridRowTabletItemDecoration(activity, R.drawable.vertical_dotted_line, isFirstItemDecorator);
        productScrollerRecyclerViewAdapter.setOnItemAddedOrRemovedOrChangedListener(new OnItemAddedOrRemovedOrChangedListener() {
            @Override
            public void addOrRemoveCartAnimation(ImageView targetView, String addedOrRemoved) {
                // Only the exact strings "addToCart" and "removeFromCart" start an animation.
                // Adding flies from the product image to the cart icon. Removing runs from the
                // cart icon back to the image, scaled by a fraction resource. Any other value does
                // nothing.
                if (addedOrRemoved.equals("addToCart")) {
                    new ImageToCartAnimationUtils().attachActivity(parentActivity).setTargetView(targetView).setDestView(parentActivity.ivCartIcon).startAnimation();
                } else if (addedOrRemoved.equals("removeFromCart")) {
                    new CartToImageAnimationUtils().attachActivity(parentActivity).setTargetView(parentActivity.ivCartIcon).setDestView(targetView).startAnimation(parentActivity.getResources().getFraction(R.fraction.remove_from_cart_scale_factor_product_scroller, 1, 1));
                }
            }

            @Override
            public void addedOrRemovedOrChanged(Variant variant, String addedOrRemoved) {
                // The activity updates the cart first, and only then is the optional AdapterNotify
                // told, so a listener sees the cart after the change.
                parentActivity.updateCart(variant, addedOrRemoved);
                if (adapterNotify != null)
                    adapterNotify.onItemAdded();
            }
        });
        productScrollerRecyclerViewAdapter.setOnNotifyMeClickListener(new OnItemNotifyMeClickListener() {
            @Override
            public void onNotifyMeClick(String productId) {
                parentActivity.clickNotifyMe(productId);
            }
        });
        productScrollerRecyclerViewAdapter.setOnProductScrollerImageItemClickListener(new ProductScrollerRecyclerViewAdapter.OnProductScrollerImageItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Variant variant) {
                parentActivity.openPage(variant.getUrl());
            }
        });
        productScrollerRecyclerViewAdapter.setOpenPincodeFieldCallback(new OpenPincodeFieldCallback() {
            @Override
            public void openPincodeField() {
                parentActivity.showPincodeEditField();
            }
        });
        productScrollerRecyclerViewAdapter.setOnProductScrollerSeeOtherVariantsItemClickListener(new ProductScrollerRecyclerViewAdapter.OnProductScrollerSeeOtherVariantsItemClickListener() {
            @Override
            public void onItemClick(View v, View llProductDetails, View rvScroller, int position, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View ibProductClose) {

                // This callback goes to the WidgetBinder captured from the constructor rather than
                // to the activity, with the boolean argument fixed to false.
                widgetBinder.scrollRecyclerView(v, llProductDetails, rvScroller, position, variant, productScrollerItemChangeListener, false, ibProductClose);
            }
        });

        productScrollerRecyclerViewAdapter.setOnSimilarItemClickListener(new ProductScrollerRecyclerViewAdapter.OnSimilarItemClickListener() {
            @Override
            public void onSimilarItemClick(Product product) {
                parentActivity.getSimilarProducts(product);
            }
        });
    }


    protected void addVariantToProductScroller(Variant variant) {
        productScrollerRecyclerViewAdapter.addVariant(variant);
    }

    protected int getProductListSize() {
        // Reads the size from the shared adapter, so it includes variants added through
        // addVariantToProductScroller.
        return productScrollerRecyclerViewAdapter.getProductScrollerListSize();
    }


    @Override
    public int layoutResId() {
        return R.layout.product_grid_tablet_row;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The same adapter is set on each bound holder, so position is not used and no per-row
        // data is chosen here.
        holder.rvProductGridRow.setAdapter(productScrollerRecyclerViewAdapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rvProductGridRow;
        public LinearLayoutManager linearLayoutManager;

        public ViewHolder(View itemView) {
            super(itemView);
            // The horizontal layout manager is made once per holder, so a recycled holder keeps it
            // across binds.
            linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvProductGridRow = (RecyclerView) itemView.findViewById(R.id.rv_product_grid);
            rvProductGridRow.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Replaces each callback set in the constructor with null, dropping the adapter's references
     * to the anonymous listeners that hold this binder, the activity and the WidgetBinder.
     */
    public void setAdapterListenersToNull() {
        productScrollerRecyclerViewAdapter.setOnNotifyMeClickListener(null);
        productScrollerRecyclerViewAdapter.setOnProductScrollerImageItemClickListener(null);
        productScrollerRecyclerViewAdapter.setOpenPincodeFieldCallback(null);
        productScrollerRecyclerViewAdapter.setOnProductScrollerSeeOtherVariantsItemClickListener(null);
        productScrollerRecyclerViewAdapter.setOnSimilarItemClickListener(null);
        productScrollerRecyclerViewAdapter.setOnItemAddedOrRemovedOrChangedListener(null);
    }

    public void setOnAdapterNotify(AdapterNotify adapterNotify) {
        this.adapterNotify = adapterNotify;
    }

    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }

    /**
     * Called after every cart update the adapter reports, whether an add, a remove or a change.
     */
    public static interface AdapterNotify {
        public void onItemAdded();
    }


}
