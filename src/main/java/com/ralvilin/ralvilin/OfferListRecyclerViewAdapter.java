package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter that shows one image per URL string in the list.
 */
public class OfferListRecyclerViewAdapter extends RecyclerView.Adapter<OfferListRecyclerViewAdapter.ViewHolder>{

    private ArrayList<String> mDataset;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is an image URL
        public ImageView ivOfferList;

        public ViewHolder(View v) {
            super(v);
            ivOfferList = (ImageView) v.findViewById(R.id.iv_offer_list);
        }
    }

    /**
     * The list is kept by reference, not copied. Its elements are read back as Strings, and a null
     * list fails in getItemCount.
     */
    public OfferListRecyclerViewAdapter(ArrayList myDataset,Context context) {
        this.mDataset = myDataset;
        this.context=context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public OfferListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offer_list_item_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // If building or starting the load throws, the launcher icon is shown instead.
            Picasso.with(context).load(mDataset.get(position)).error(R.drawable.missingimagegr200).into(holder.ivOfferList);
        }catch(Exception e)
        {
            Picasso.with(context).load(R.drawable.ic_launcher).into(holder.ivOfferList);

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
