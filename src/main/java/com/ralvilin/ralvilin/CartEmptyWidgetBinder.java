/*
 * Binds a single "cart empty" row for a binder-based RecyclerView. The constructor measures the
 * visible screen height once and keeps an optional message and image resource. onBindViewHolder
 * stretches the row to that height, applies the message and image when given, and wires the
 * shop-now button to send the MainActivity to its home page. The activity passed in must be a
 * MainActivity, because the constructor casts it.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

public class CartEmptyWidgetBinder extends AbstractBinder<BinderWidgetTypes> {
    /**
     * Measured once at construction; a value of 0 or less leaves the row's minimum height as the
     * layout sets it.
     */
    int visibleHeight = 0;
    MainActivity parentActivity;
    private OnShopNowClickListener onShopNowClickListener;
    private String message;
    /**
     * -1 means no image was given, so the layout's own image is kept.
     */
    private int drawableId = -1;


    protected CartEmptyWidgetBinder(Activity activity,String message,int drawableId) {
        super(activity, BinderWidgetTypes.CART_EMPTY_WIDGET);
        visibleHeight = UserInterfaceUtils.getVisibleHeight(activity.getApplicationContext());
        // The cast fails for any activity that is not a MainActivity.
        parentActivity = (MainActivity) activity;
        this.message = message;
        this.drawableId = drawableId;
    }

    @Override
    public int layoutResId() {
        return R.layout.cart_empty_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // Set again on each bind, so a recycled holder always calls this binder's activity.
        viewHolder.btShopNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.goToHomePage();
            }
        });
        if(visibleHeight>0){
            // Makes the empty state fill at least the visible area, even inside a list that would
            // otherwise wrap it.
            viewHolder.itemView.setMinimumHeight(visibleHeight);
        }
        if(message != null) {
            // A null message keeps the text the layout already has.
            viewHolder.tvMessage.setText(message);
        }
        if(drawableId != -1){
            // Loads the drawable through the activity's resources on each bind.
            viewHolder.ivEmpty.setImageDrawable(parentActivity.getResources().getDrawable(drawableId));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setOnShopNowClickListener(OnShopNowClickListener onShopNowClickListener) {
        this.onShopNowClickListener = onShopNowClickListener;
    }

    public interface OnShopNowClickListener {
        public void onClick();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button btShopNow;
        LinearLayout llParentView;
        private TextView tvMessage;
        private ImageView ivEmpty;

        public ViewHolder(View itemView) {
            super(itemView);
            llParentView = (LinearLayout) itemView.findViewById(R.id.ll_parent_view);
            btShopNow = (Button) itemView.findViewById(R.id.bt_shop_now);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_cart_empty_mesage_1);
            ivEmpty = (ImageView) itemView.findViewById(R.id.iv_empty);
        }
    }
}
