/*
 * Thumbnail strip adapter that shows each URL as a small image and marks one selected position
 * with a distinct background. The selection changes from the host through changeSelectedItem, or
 * from a tap, which reports the tapped position to the listener. Each change rebinds every row, so
 * both the old and new highlights redraw.
 */
package com.ralvilin.ralvilin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ZoomImageRecyclerViewAdapter extends RecyclerView.Adapter<ZoomImageRecyclerViewAdapter.ItemViewHolder> {

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView ivProductImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivProductImage = (ImageView)itemView.findViewById(R.id.iv_product_image);
        }
    }

    public static interface OnImageClickListener{
        public void onClick(int index);
    }



    private ArrayList<String> imagesUrl = new ArrayList<>();
    private OnImageClickListener onImageClickListener;
    /**
     * Index of the highlighted thumbnail; starts at the first image.
     */
    private int selectedPosition = 0;
    private ZoomImageActivity parentActivity;


    public ZoomImageRecyclerViewAdapter(ArrayList<String> imagesUrl , ZoomImageActivity parentActivity) {
        this.imagesUrl = imagesUrl;
        this.parentActivity = parentActivity;
    }


    public void changeSelectedItem(int position){
        selectedPosition = position;
        // A full refresh is used because both the previously selected and the newly selected rows
        // need new backgrounds.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imagesUrl.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        // Every row sets one of the two backgrounds, since recycled views would otherwise keep a
        // stale highlight.
        if(position == selectedPosition) {
            holder.itemView.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.zoom_image_view_background));
        }
        else{
            holder.itemView.setBackgroundDrawable(parentActivity.getResources().getDrawable(R.drawable.product_scroller_variant_view_background));
        }

        try {
            Picasso.with(parentActivity)
                    .load(imagesUrl.get(position))
                    .error(R.drawable.missingimagegr200)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivProductImage);
        }
        catch(Exception e){
            // Fallback when starting the URL load throws: show the missing-image drawable.
            Picasso.with(parentActivity)
                    .load(R.drawable.missingimagegr200)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivProductImage);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, not even a highlight change.
                if(onImageClickListener != null){
                    // position is the bind-time value captured by this closure.
                    onImageClickListener.onClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = parentActivity.getLayoutInflater().inflate(R.layout.zoom_image_item_view , null);
        return new ItemViewHolder(itemView);
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

}
