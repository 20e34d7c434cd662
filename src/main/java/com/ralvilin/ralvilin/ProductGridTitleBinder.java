/*
 * Binds the heading row above a product grid. It sets the title text and a background colour, and
 * shows or hides sort and filter buttons whose taps go to an optional OnFilterSortClickListener.
 * The visibility flags are plain fields read at bind time, so their setters must run before the
 * row is bound, or the row must be rebound. The listener field, by contrast, is read only when a
 * button is tapped.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class ProductGridTitleBinder extends AbstractBinder<BinderWidgetTypes> {

    private String title;

    public OnFilterSortClickListener onFilterSortClickListener;

    private boolean shouldSortBeVisible;

    private boolean shouldFilterBeVisible;

    private Rect rect;

    private ArrayList<Long> brandList = new ArrayList<>();

    /**
     * -1 means no colour was given; only the constructor that takes backgroundColorId sets another
     * value.
     */
    private int backgroundColorId = -1;

    protected ProductGridTitleBinder(Activity activity, String title) {
        super(activity, BinderWidgetTypes.PRODUCT_GRID_TITLE);
        this.title = title;
    }

    protected ProductGridTitleBinder(Activity activity, String title, int backgroundColorId) {
        super(activity, BinderWidgetTypes.PRODUCT_GRID_TITLE);
        this.title = title;
        this.backgroundColorId = backgroundColorId;
    }

    protected ProductGridTitleBinder(Activity activity, String title, ArrayList<Long> brandList) {
        super(activity, BinderWidgetTypes.PRODUCT_GRID_TITLE);
        this.brandList = brandList;
        this.title = title;
    }

    @Override
    public int layoutResId() {
        return R.layout.product_grid_title;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Any id other than -1 is resolved as a colour resource; with -1 the row falls back to
        // R.color.parent_background, so a recycled view always gets its background reset.
        if (backgroundColorId != -1) {
            holder.itemView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(backgroundColorId));
        } else {
            holder.itemView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(R.color.parent_background));
        }
        if (shouldSortBeVisible) {
            holder.llSort.setVisibility(View.VISIBLE);
            // A new click listener is attached on each bind and checks the field for null at tap
            // time, so a listener set after binding is still used.
            holder.llSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFilterSortClickListener != null)
                        onFilterSortClickListener.onSortClick();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
            holder.llSort.setVisibility(View.GONE);
        }

        if (shouldFilterBeVisible) {
            holder.llFilter.setVisibility(View.VISIBLE);
            holder.llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFilterSortClickListener != null)
                        onFilterSortClickListener.onFilterClick();
                }
            });
        } else {
            holder.llFilter.setVisibility(View.GONE);
        }
        holder.tvHeadingTitle1.setText(title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvHeadingTitle1;

        public LinearLayout llSort;

        public LinearLayout llFilter;

        public ViewHolder(View itemView) {
            super(itemView);
            tvHeadingTitle1 = (TextView) itemView.findViewById(R.id.tv_heading_title_1);
            // Forces the row visible when the holder is created, whatever visibility the layout
            // declares.
            itemView.setVisibility(View.VISIBLE);
            llSort = (LinearLayout) itemView.findViewById(R.id.ll_sort);
            llFilter = (LinearLayout) itemView.findViewById(R.id.ll_filter);
        }
    }

    public void setOnFilterSortClickListener(OnFilterSortClickListener onFilterSortClickListener) {
        this.onFilterSortClickListener = onFilterSortClickListener;
    }

    /**
     * Both methods are called only from the click listeners attached in onBindViewHolder, one for
     * each button.
     */
    public static interface OnFilterSortClickListener {
        public void onSortClick();

        public void onFilterClick();
    }

    public void setShouldFilterBeVisible(boolean shouldFilterBeVisible) {
        this.shouldFilterBeVisible = shouldFilterBeVisible;
    }

    public void setShouldSortBeVisible(boolean shouldSortBeVisible) {
        this.shouldSortBeVisible = shouldSortBeVisible;
    }
}
