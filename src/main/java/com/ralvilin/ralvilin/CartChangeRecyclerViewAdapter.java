/*
 * Lists cart entries that changed, under one fixed header row. Position 0 is always the header,
 * and each later position p shows cartChangeList entry p - 1, so the row count is the list size
 * plus one. getItemViewType picks header or item type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder dispatches on the holder's class. Reason code "R" or "A" gets its
 * own label, and any other code shows "Limited Stock".
 */
package com.ralvilin.ralvilin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvilin.pojo.CartChange;

import java.util.ArrayList;

public class CartChangeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of position 0. Every other position reports type 1, which onCreateViewHolder
     * treats as an item row.
     */
    private static final int HEADER_VIEW = 0;
    public ArrayList<CartChange> cartChangeList;

    public CartChangeRecyclerViewAdapter (ArrayList<CartChange> cartChangeList) {
        this.cartChangeList = cartChangeList;
    }
    /**
     * Holds the header layout's views. The header is never filled with data, so these references
     * are not read in this adapter.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        public TextView tvname,tvReason,tvYouAdded,tvNowInCart;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvname = (TextView) itemView.findViewById(R.id.tv_name);
            tvReason = (TextView) itemView.findViewById(R.id.tv_reason);
            tvYouAdded = (TextView) itemView.findViewById(R.id.tv_you_added);
            tvNowInCart = (TextView) itemView.findViewById(R.id.tv_now_in_cart);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{

        public TextView tvname,tvReason,tvYouAdded,tvNowInCart;

        public ItemViewHolder(View itemView){
            super(itemView);

            tvname = (TextView) itemView.findViewById(R.id.tv_name);
            tvReason = (TextView) itemView.findViewById(R.id.tv_reason);
            tvYouAdded = (TextView) itemView.findViewById(R.id.tv_you_added);
            tvNowInCart = (TextView) itemView.findViewById(R.id.tv_now_in_cart);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header, so the list's entries start at position 1.
        if(position ==0){
            return HEADER_VIEW;
        }else{
            return 1;
        }
    }

    public void headerOnBindViewHolder(HeaderViewHolder holder, int position)
    {
        //empty due to no fields to be added into header

    }

    public void itemViewOnBindViewHolder(ItemViewHolder holder,int position)
    {
        // The header takes position 0, so the list index is one less than the position. For
        // example, position 3 reads entry 2.
        CartChange cartChange = cartChangeList.get(position-1);

        holder.tvNowInCart.setText(cartChange.getNowInCart());
        holder.tvname.setText(cartChange.getName());
        holder.tvYouAdded.setText(cartChange.getYouAdded());
        // The default label for any reason code other than "R" or "A". The codes are compared
        // exactly, so "r" also gets this label.
        String reason = "Limited Stock";
        if(cartChange.getReason().equals("R"))
            reason = "Removed on other device";
        else if(cartChange.getReason().equals("A"))
            reason = "Added on other device";
        holder.tvReason.setText(reason);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class was chosen in onCreateViewHolder from the view type, so it tells
        // header rows from item rows.
        if(holder instanceof HeaderViewHolder ){
            headerOnBindViewHolder((HeaderViewHolder) holder,position);
        }else{
            itemViewOnBindViewHolder((ItemViewHolder) holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType==HEADER_VIEW){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.your_cart_has_changed_header,parent,false);
            holder = new HeaderViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.your_cart_has_changed_item_view,parent,false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header alone.
        return cartChangeList.size()+1;
    }
}
