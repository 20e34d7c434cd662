/*
 * Binds one horizontally scrolling row of product variants into a larger recycler list and routes
 * the row's item events back to the hosting activity. The constructor creates the inner adapter
 * once. It registers callbacks that send cart changes, notify-me taps, page opens, pincode entry
 * and similar-product requests to BaseActivity, and send variant-picker taps to an optional
 * ScrollListener. Each bind reattaches that same adapter and restores the saved scroll position.
 * It then installs a scroll listener that records the first fully visible item and reports it with
 * the widget index. setAdapterListenersToNull removes the adapter callbacks again.
 */
package com.ralvilin.ralvilin;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CartToImageAnimationUtils;
import com.ralvilin.utils.ImageToCartAnimationUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class ProductScrollerBinder extends AbstractBinder<BinderWidgetTypes>
{
    /**
     * Host activity: every adapter callback and the view-all link call into it, and its ivCartIcon
     * is the start or end point of the cart animations.
     */
    private BaseActivity parentActivity;
    private String title;
    private String[] titleParts;
    private String viewUrl;
    /**
     * Optional receiver for taps on an item's see-other-variants control; such taps are dropped
     * while it is null.
     */
    public ScrollListener scrollListener;
    /**
     * Created once in the constructor and reattached on every bind, so its data and callbacks
     * outlive recycled view holders.
     */
    private ProductScrollerRecyclerViewAdapter productScrollerRecyclerViewAdapter;
    public FirstVisibleItemListener firstVisibleItemListener;
    /**
     * Index of the first completely visible item. The scroll listener writes it and
     * onBindViewHolder replays it, so a rebound row keeps its place.
     */
    protected int firstVisibleItemPosition = 0;
    protected int startPositionOfWidget = 0;
    /**
     * Sent with every first-visible report so the listener can tell which row scrolled.
     */
    protected int widgetIndex = 0;
    /**
     * Only called for binders built for checkout, after a cart change.
     */
    protected AdapterNotify adapterNotify;
    /**
     * Checkout mode changes the title styling and enables the adapterNotify call after cart
     * changes.
     */
    private boolean isFromCheckout = false;

    /**
     * Builds the adapter with the application context and the activity, then registers the six
     * adapter callbacks. Only setAdapterListenersToNull changes them afterwards.
     */
    protected ProductScrollerBinder(BaseActivity parentActivity, BinderWidgetTypes viewType, ArrayList<Variant> variantList, String title, String viewUrl, final boolean isFromCheckout, String dummy) {
        super(parentActivity, viewType);
        this.parentActivity = parentActivity;
        this.isFromCheckout = isFromCheckout;

        productScrollerRecyclerViewAdapter = new ProductScrollerRecyclerViewAdapter(variantList, parentActivity.getApplicationContext(), parentActivity);

        this.title = title;
        this.viewUrl = viewUrl;
        productScrollerRecyclerViewAdapter.setOnItemAddedOrRemovedOrChangedListener(new OnItemAddedOrRemovedOrChangedListener() {
            @Override
            public void addOrRemoveCartAnimation(ImageView productImage, String state) {
                // state must not be null. Only the exact values addToCart and removeFromCart start
                // an animation; any other value does nothing. Adding flies the product image to
                // the cart icon.
                if (state.equals("addToCart")) {
                    new ImageToCartAnimationUtils()
                            .attachActivity(parentActivity)
                            .setTargetView(productImage)
                            .setDestView(ProductScrollerBinder.this.parentActivity.ivCartIcon)
                            .startAnimation();
                } else if (state.equals("removeFromCart")) {
                    // Removing runs the reverse path, from cart icon to product image. getFraction
                    // with base and pbase of 1 returns the resource's fraction unscaled, and that
                    // value is passed to the animation as its scale.
                    new CartToImageAnimationUtils()
                            .attachActivity(parentActivity)
                            .setTargetView(ProductScrollerBinder.this.parentActivity.ivCartIcon)
                            .setDestView(productImage)
                            .startAnimation(parentActivity.getResources().getFraction(R.fraction.remove_from_cart_scale_factor_product_scroller, 1, 1));
                }
            }

            @Override
            public void addedOrRemovedOrChanged(Variant variant, String state) {
                // The activity's cart is updated before the checkout listener is told.
                ProductScrollerBinder.this.parentActivity.updateCart(variant, state);
                if (ProductScrollerBinder.this.adapterNotify != null && isFromCheckout) {
                    ProductScrollerBinder.this.adapterNotify.onItemAdded();
                }
            }
        });
        productScrollerRecyclerViewAdapter.setOnNotifyMeClickListener(new OnItemNotifyMeClickListener() {
            @Override
            public void onNotifyMeClick(String varientId) {
                parentActivity.clickNotifyMe(varientId);
            }
        });
        productScrollerRecyclerViewAdapter.setOnProductScrollerImageItemClickListener(new ProductScrollerRecyclerViewAdapter.OnProductScrollerImageItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Variant variant) {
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
            public void onItemClick(View productVariantFormat, View productVariantContainer, View mainLayout, int pos, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View productVariantListContainer) {
                // Without a registered ScrollListener the tap is ignored.
                if (scrollListener != null) {
                    scrollListener.onScrollListener(productVariantFormat, productVariantContainer, mainLayout, pos, variant, productScrollerItemChangeListener, productVariantListContainer);
                }
            }
        });
        productScrollerRecyclerViewAdapter.setOnSimilarItemClickListener(new ProductScrollerRecyclerViewAdapter.OnSimilarItemClickListener() {
            @Override
            public void onSimilarItemClick(Product variant) {
                parentActivity.getSimilarProducts(variant);
            }
        });
    }

    protected int getFirstVisibleItemPosition() {
        return firstVisibleItemPosition;
    }

    @Override
    public int layoutResId() {
        return R.layout.product_scroller_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both optional headers start hidden because holders are recycled between rows. They are
        // shown again below only when title or viewUrl is set.
        viewHolder.viewAllText.setVisibility(View.GONE);
        viewHolder.titleText.setVisibility(View.GONE);
        // A listener left from an earlier binding of this holder would keep writing to that other
        // binder's position, so old listeners are removed before a new one is added at the end.
        viewHolder.recyclerView.clearOnScrollListeners();
        viewHolder.recyclerView.setAdapter(productScrollerRecyclerViewAdapter);
        ((LinearLayoutManager) viewHolder.recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstVisibleItemPosition, 100);
        if (title != null) {
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(title);
            // Checkout rows show the title in the properties quantity colour at normal weight;
            // other rows do not set colour or weight here.
            if(isFromCheckout) {
                viewHolder.titleText.setTextColor(parentActivity.getResources().getColor(R.color.properties_quantity_color));
                viewHolder.titleText.setTypeface(null, Typeface.NORMAL);
            }
        }
        if (viewUrl != null) {
            viewHolder.viewAllText.setVisibility(View.VISIBLE);
            // A new click listener replaces any earlier one, so the link opens this binder's
            // viewUrl.
            viewHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentActivity.openPage(viewUrl);
                }
            });
        }
        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1)
                // when no item fits fully in view, and that value is stored as is.
                firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItemListener != null) {
                    firstVisibleItemListener.onVisibleItemSet(firstVisibleItemPosition, widgetIndex);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Clears all six adapter callbacks set in the constructor. After this, item events no longer
     * reach the activity or the ScrollListener.
     */
    public void setAdapterListenersToNull() {
        productScrollerRecyclerViewAdapter.setOnNotifyMeClickListener(null);
        productScrollerRecyclerViewAdapter.setOnProductScrollerImageItemClickListener(null);
        productScrollerRecyclerViewAdapter.setOpenPincodeFieldCallback(null);
        productScrollerRecyclerViewAdapter.setOnProductScrollerSeeOtherVariantsItemClickListener(null);
        productScrollerRecyclerViewAdapter.setOnSimilarItemClickListener(null);
        productScrollerRecyclerViewAdapter.setOnItemAddedOrRemovedOrChangedListener(null);
    }

    /**
     * Lets callers set the position that the next bind scrolls to.
     */
    protected void setFirstVisibleItemPosition(int firstVisibleItemPosition) {
        this.firstVisibleItemPosition = firstVisibleItemPosition;

    }

    public void setOnAdapterNotify(AdapterNotify adapterNotify) {
        this.adapterNotify = adapterNotify;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }

    public void setVisibleItemListener(FirstVisibleItemListener visibleItemListener) {
        firstVisibleItemListener = visibleItemListener;
    }

    public void setWidgetIndex(int widgetIndex) {
        this.widgetIndex = widgetIndex;
    }

    public interface FirstVisibleItemListener {
        void onVisibleItemSet(int firstVisibleItemPosition, int widgetIndex);
    }

    public interface AdapterNotify {
        void onItemAdded();
    }

    public interface ScrollListener {
        void onScrollListener(View view, View smallView, View mainView, int pos, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View variantListLinearLayout);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        LinearLayoutManager layoutManager;
        Button viewAllButton;
        TextView titleText, viewAllText;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inner list scrolls horizontally, with fixed size and product scroller spacing.
            // These are set once per holder, so rebinding does not stack decorations.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_product_scroller_for_order);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            viewAllButton = (Button) itemView.findViewById(R.id.bt_view_all_my_products);
            titleText = (TextView) itemView.findViewById(R.id.tv_productscroller_title);
            viewAllText = (TextView) itemView.findViewById(R.id.tv_view_all_my_products);
            ProductScrollerItemDecoration productScrollerItemDecoration = new ProductScrollerItemDecoration(itemView.getContext());
            recyclerView.addItemDecoration(productScrollerItemDecoration);
        }
    }
}
