package com.ralvilin.ralvilin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvilin.pojo.Variant;

import java.util.ArrayList;

public class VariantGridViewAdapter extends BaseAdapter {

    Context context;
    private ArrayList<Variant> variants;
    private long selectedVariantId;

    public VariantGridViewAdapter(Context context, ArrayList<Variant> variants, long selectedVariantId) {
        this.context = context;
        this.variants = variants;
        this.selectedVariantId = selectedVariantId;
    }

    // A single variant is not shown as a choice
    @Override
    public int getCount() {
        if (variants.size() > 1) {
            return variants.size();
        } else {
            return 0;
        }
    }

    @Override
    public Variant getItem(int position) {
        return variants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the variant's own id.
        return position;
    }

    public long getSelectedVariantId() {
        return selectedVariantId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Variant variant = getItem(position);
        View gridView = convertView;
        // The layout is chosen only when a new view is inflated. A recycled convertView comes from
        // the same view type (see getItemViewType), so it already has the matching layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.grid_view_variant_item, null);
            if (selectedVariantId == variant.getId()) {
                gridView = inflater.inflate(R.layout.grid_view_variant_item_pressed, null);
            }
        }


        TextView variantName = (TextView) gridView.findViewById(R.id.tv_variant);
        variantName.setText(variant.getName());
        return gridView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return selectedVariantId == getItem(position).getId() ? 1 : 0;
    }

    /**
     * Affects only views bound afterwards; see getView.
     */
    public void setSelectedVariantId(long variantId) {
        this.selectedVariantId = variantId;
    }
}
