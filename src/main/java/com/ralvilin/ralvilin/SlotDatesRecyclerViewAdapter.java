package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.pojo.Slot;

import java.util.ArrayList;

/**
 * The delivery dates of the checkout slot picker: one item per slot showing its day and day of
 * month. Tapping a date that has free slots selects it and tells the listener. Only
 * SlotWidgetBinder uses it.
 */
public class SlotDatesRecyclerViewAdapter extends RecyclerView.Adapter<SlotDatesRecyclerViewAdapter.ViewHolder> {
    private ArrayList<Slot> slots;
    private Context context;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public SlotDatesRecyclerViewAdapter(ArrayList<Slot> slots, Context context) {
        this.slots = slots;
        this.context = context;
    }

    public void changeDataset(ArrayList<Slot> slots) {
        this.slots = slots;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reschedule_slot_date_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Slot slot = slots.get(position);
        // Dates are "yyyy-MM-dd"; the third part is the day of month.
        String[] dateParts = slot.getDate().split("-");
        holder.tvDate.setText(dateParts[dateParts.length - 1]);
        holder.tvDay.setText(slot.getDisplayDate());
        holder.container.setEnabled(slot.getAvailableSlots().size() > 0);
        holder.container.setSelected(slot.isSelected());
        int textColor = context.getResources().getColor(slot.isSelected() ? R.color.ButtonTextSelected : R.color.TextBlack);
        holder.tvDate.setTextColor(textColor);
        holder.tvDay.setTextColor(textColor);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < slots.size(); i++) {
                    slots.get(i).setSelected(i == position);
                }
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvDay;
        public LinearLayout container;

        public ViewHolder(View v) {
            super(v);
            tvDate = (TextView) v.findViewById(R.id.tv_slot_date);
            tvDay = (TextView) v.findViewById(R.id.tv_slot_day);
            container = (LinearLayout) v.findViewById(R.id.container);
        }
    }
}
