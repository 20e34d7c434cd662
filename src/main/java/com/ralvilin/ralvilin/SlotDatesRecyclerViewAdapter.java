package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvilin.pojo.Slot;

import java.util.ArrayList;

/**
 * The date row of SlotWidgetBinder, its only user, which nothing creates. It has the members
 * SlotWidgetBinder calls and shows no items.
 */
public class SlotDatesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SlotDatesRecyclerViewAdapter(ArrayList<Slot> slots, Context context) {
    }

    public void changeDataset(ArrayList<Slot> slots) {
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
    }

    /**
     * Not called: there are no items.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
