/*
 * Shows a list of value propositions, each row with a title, a description and an image loaded by
 * Picasso into the value_props_item_view layout. The list passed to the constructor is the one
 * read on every call, so the item count and the rows follow that list.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.pojo.ValueProp;

import java.util.ArrayList;

public class ValuePropsRecyclerViewAdapter extends
        RecyclerView.Adapter<ValuePropsRecyclerViewAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the constructor argument; passing null makes getItemCount
     * throw.
     */
    private ArrayList<ValueProp> valueProps = new ArrayList<>();
    private Context context;

    public ValuePropsRecyclerViewAdapter(ArrayList<ValueProp> valueProps, Context mContext) {
        this.valueProps = valueProps;
        this.context = mContext;
    }

    @Override
    public int getItemCount() {
        return valueProps.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder customViewHolder, int i) {
        // Text is set before the image load, so a row still shows its text when the load throws.
        customViewHolder.tvTitle.setText(valueProps.get(i).getTitle());
        customViewHolder.tvDescription.setText(valueProps.get(i).getDescription());
        try {
            // The placeholder stays until the download completes; exceptions thrown here are
            // ignored, leaving the row without an image request.
            Picasso.with(context).load(valueProps.get(i).getImage())
                    .placeholder(R.drawable.placeholder)
                    .into(customViewHolder.ivImage);
        } catch (Exception ex) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent for layout params but without attaching, since RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.value_props_item_view, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDescription;
        public ImageView ivImage;

        public ViewHolder(View view) {
            super(view);
            tvTitle =  (TextView)view.findViewById(R.id.tv_title);
            tvDescription =  (TextView)view.findViewById(R.id.tv_description);
            ivImage =  (ImageView) view.findViewById(R.id.iv_image);
        }
    }
}
