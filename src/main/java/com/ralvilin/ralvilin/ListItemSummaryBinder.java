/*
 * Binds one summary row showing an item's name, its value prefixed with the currency symbol and
 * formatted to two decimals, and an optional tinted color swatch. Two flags, set on the binder
 * before binding, choose whether the top divider shows and whether the bottom divider runs edge to
 * edge with a top gap or is inset from the sides.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.pojo.SummaryItem;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class ListItemSummaryBinder extends AbstractBinder<BinderWidgetTypes> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvAmount;
        public ImageView ivColorCode;
        public View vTopDivider;
        public View vBottomDivider;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView
                    .findViewById(R.id.tv_name);

            tvAmount = (TextView) itemView
                    .findViewById(R.id.tv_amount);

            ivColorCode = (ImageView) itemView.findViewById(R.id.iv_item_color);

            vTopDivider = itemView.findViewById(R.id.v_top_divider);

            vBottomDivider = itemView.findViewById(R.id.v_bottom_divider);

        }
    }

    private SummaryItem summaryItem;

    /**
     * Read on every bind, so a change shows only after the row is bound again.
     */
    private boolean showTopDivider = false;

    private boolean removeBottomDividerMargins = false;

    /**
     * Zero means no swatch is tinted; any other value is used as the swatch color.
     */
    private int colorCode;

    protected ListItemSummaryBinder(Activity activity, SummaryItem summaryItem,int colorCode) {
        super(activity, BinderWidgetTypes.LIST_ITEM_SUMMARY);
        this.summaryItem = summaryItem;
        this.colorCode = colorCode;

    }

    public boolean isShowTopDivider() {
        return showTopDivider;
    }

    public void setShowTopDivider(boolean showTopDivider) {
        this.showTopDivider = showTopDivider;
    }

    public boolean isRemoveBottomDividerMargins() {
        return removeBottomDividerMargins;
    }

    public void setRemoveBottomDividerMargins(boolean removeBottomDividerMargins) {
        this.removeBottomDividerMargins = removeBottomDividerMargins;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int layoutResId() {
        return R.layout.summary_list_item_binder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder summaryItemViewHolder = (ViewHolder) holder;

        // Both branches set visibility so a recycled holder never keeps the divider state of
        // another row.
        if (showTopDivider) {
            summaryItemViewHolder.vTopDivider.setVisibility(View.VISIBLE);
        } else {
            summaryItemViewHolder.vTopDivider.setVisibility(View.GONE);
        }

        if (summaryItem != null && summaryItem.getName() != null) {
            summaryItemViewHolder.tvName.setText(summaryItem.getName());
        }

        if (summaryItem != null) {
            // Shows the currency symbol, a space, then the value converted with Double.valueOf and
            // formatted by StringUtils.formatToTwoDecimalValue.
            summaryItemViewHolder.tvAmount.setText(getActivity().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(Double.valueOf(summaryItem.getValue())));
        }

        if(colorCode!=0){
            // mutate() gives this row its own drawable state, so setting the color does not tint
            // other rows that use the same resource.
            GradientDrawable drawable =(GradientDrawable)getActivity().getResources().getDrawable(R.drawable.summary_item_color_code).mutate();
            drawable.setColor(colorCode);
            summaryItemViewHolder.ivColorCode.setBackgroundDrawable(drawable);
        }

        // The cast requires the bottom divider's parent to be a LinearLayout; the params object is
        // changed in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) summaryItemViewHolder.vBottomDivider.getLayoutParams();

        // Edge to edge means side margins of 0 and a top margin from resources; otherwise the
        // sides are inset from resources and there is no top margin.
        if (removeBottomDividerMargins) {
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.topMargin = (int) getActivity().getResources().getDimension(R.dimen.summary_item_list_bottom_divider_margin_top);
        } else {
            params.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.summary_item_list_bottom_divider_margin_left);
            params.rightMargin = (int) getActivity().getResources().getDimension(R.dimen.summary_item_list_bottom_divider_margin_right);
            params.topMargin = 0;
        }
    }


}
