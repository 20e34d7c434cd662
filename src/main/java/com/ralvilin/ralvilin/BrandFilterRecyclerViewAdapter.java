/*
 * Binds brand rows whose tick image carries a tag, "selected" or "unSelected", that records the
 * row's drawn state, first taken from the slug-to-boolean map passed in by the activity. Every
 * bind and every tap goes through enableOrDisableBrand, which sets the drawable and tag and
 * reports the slug and state to the listener. The listener therefore hears about rows when they
 * are drawn, not only when they are tapped. A tap flips the row and writes the new value into the
 * map.
 */
package com.ralvilin.ralvilin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilin.pojo.Brand;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandFilterRecyclerViewAdapter extends RecyclerView.Adapter<BrandFilterRecyclerViewAdapter.ViewHolder> {

    private ArrayList<Brand> brands;
    private BrandActivity parentActivity;
    private HashMap<String, Boolean> selectedBrandsHashMap;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onClick(String slug, String clickstate);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the map with a new empty one rather than emptying it, so the map object the
     * activity passed in keeps its entries; a null map stays null.
     */
    public void clearFilter() {
        if (selectedBrandsHashMap != null) {
            selectedBrandsHashMap = new HashMap<String, Boolean>();
        }
    }

    public BrandFilterRecyclerViewAdapter(BrandActivity activity, ArrayList<Brand> brands, HashMap<String, Boolean> selectedBrandsHashMap) {
        this.parentActivity = activity;
        this.brands = brands;
        this.selectedBrandsHashMap = selectedBrandsHashMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = parentActivity.getLayoutInflater().inflate(R.layout.product_grid_brand_item_view, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Brand brand = brands.get(position);
        final String slug = brand.getSlug();
        // A null slug, or a slug missing from the map, is drawn unselected; the separate null
        // check stops the Boolean from unboxing null.
        if (slug != null && selectedBrandsHashMap.get(slug)!=null && selectedBrandsHashMap.get(slug)) {
            enableOrDisableBrand(holder, brand, R.drawable.selected_tick, "selected");
        } else {
            enableOrDisableBrand(holder,brand, R.drawable.ic_default_tick, "unSelected");
        }

        // A tap toggles based on the tag set by enableOrDisableBrand and records the new state in the map.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the tag, not the map, so it flips whatever state this row last
                // drew.
                if (holder.ivTick.getTag().equals("selected")) {
                    selectedBrandsHashMap.put(slug, false);
                    enableOrDisableBrand(holder, brand, R.drawable.ic_default_tick, "unSelected");
                }
                else {
                    selectedBrandsHashMap.put(slug, true);
                    enableOrDisableBrand(holder, brand, R.drawable.selected_tick, "selected");
                }
            }
        });
        String brandName = brand.getName();
        if (brandName != null) {
            holder.tvName.setText(brandName);
        }
    }

    private void enableOrDisableBrand(ViewHolder holder, Brand brand, int drawableId, String clickState) {
        holder.ivTick.setImageDrawable(parentActivity.getResources().getDrawable(drawableId));
        // The tag is the state the click handler reads back on the next tap.
        holder.ivTick.setTag(clickState);
        // Rows with a null slug are drawn but never reported, so they cannot reach the activity's
        // slug list.
        if (onItemClickListener != null && brand.getSlug() != null) {
            onItemClickListener.onClick(brand.getSlug(), clickState);
        }
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivTick;
        private Button btDone;

        public ViewHolder(View rootView) {
            super(rootView);
            ivTick = (ImageView) rootView.findViewById(R.id.iv_default_tick);
            tvName = (TextView) rootView.findViewById(R.id.tv_brand_name);
        }
    }
}
