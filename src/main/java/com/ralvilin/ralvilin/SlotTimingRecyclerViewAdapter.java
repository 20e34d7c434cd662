package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.Slot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drives the horizontal row of delivery times. Each time is enabled or greyed out according to
 * slotAvailability, and at most one available time is shown as selected.
 */
public class SlotTimingRecyclerViewAdapter extends
        RecyclerView.Adapter<SlotTimingRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> allSlotTimings;
    private Slot slot;
    /**
     * Maps each time string to whether it can be picked. A time with no key is drawn as
     * unavailable, the same as false.
     */
    private HashMap<String, Boolean> slotAvailability = new HashMap<String, Boolean>();
    private Context context;
    private String selectedTime;
    private View previousClickedView;
    public SlotTimingRecyclerViewAdapter.SlotTimingOnItemClickListener onItemClickListener;

    public SlotTimingRecyclerViewAdapter(ArrayList<String> allSlotTimings,
                                         Slot slot, Context context) {
        this.allSlotTimings = allSlotTimings;
        this.slot = slot;
        this.context = context;
        // All times are first set to false, then the available ones to true. The order matters
        // because the later put overwrites the earlier one.
        for (int i = 0; i < allSlotTimings.size(); i++) {
            slotAvailability.put(allSlotTimings.get(i), false);
        }
        for (int j = 0; j < slot.getAvailableSlots().size(); j++) {
            slotAvailability.put(slot.getAvailableSlots().get(j), true);
        }
        this.selectedTime = slot.getDefaultSlot();
    }

    /**
     * Sets every entry to false. The caller must follow this with changeSlot to mark the available
     * times again; otherwise every row is greyed out.
     */
    public void changeAllSlotTimings(ArrayList<String> allSlotTimings) {
        this.allSlotTimings = allSlotTimings;
        slotAvailability.clear();
        for (int i = 0; i < allSlotTimings.size(); i++) {
            slotAvailability.put(allSlotTimings.get(i), false);
        }
        notifyDataSetChanged();

    }

    public void changeSelectedTime(String time) {
        selectedTime = time;
        notifyDataSetChanged();
    }

    /**
     * Only available times are stored, all as true, so unavailable times lose their key.
     * selectedTime is kept only if it is available in the new slot; otherwise it falls back to the
     * slot's default.
     */
    public void changeSlot(Slot slot) {
        this.slot = slot;
        slotAvailability.clear();
        for (int i = 0; i < slot.getAvailableSlots().size(); i++) {
            slotAvailability.put(slot.getAvailableSlots().get(i), true);
        }
        if (!slotAvailability.containsKey(selectedTime))
            selectedTime = slot.getDefaultSlot();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return allSlotTimings.size();
    }

    public HashMap<String, Boolean> getSlotAvailability() {
        return slotAvailability;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvTime.setText(allSlotTimings.get(position));
        // Only the first and last rows get end-cap backgrounds. With a single row, the first-child
        // drawable is used.
        if (position == 0) {
            holder.llSlotTime.setBackgroundResource(R.drawable.recycler_view_horizontal_first_child);
        } else if (position == (allSlotTimings.size() - 1)) {
            holder.llSlotTime.setBackgroundResource(R.drawable.recycler_view_horizontal_last_child);
        } else {
            holder.llSlotTime.setBackgroundResource(R.drawable.recycler_view_horizontal_item_selector_background);
        }
        // containsKey is checked first so that get never unboxes a null for a time missing from
        // the map.
        if (slotAvailability.containsKey(allSlotTimings.get(position))
                && slotAvailability.get(allSlotTimings.get(position))) {
            holder.llSlotTime.setClickable(true);
            holder.llSlotTime.setSelected(false);
            //Set the button text color according to availability of the slot
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.ButtonTextNormal));
            //show the image as unselected
            holder.ivSelectedTime.setVisibility(View.GONE);
            holder.ivNotSelectedTime.setVisibility(View.VISIBLE);
            holder.ivNotSelectedTime.setImageDrawable(context.getResources().getDrawable(R.drawable.slot_available));
            //Set the click listener for the given view
            holder.llSlotTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // previousClickedView is the one view currently drawn as selected. A second
                    // click on the same view does nothing.
                    if (previousClickedView != v) {
                        //reset the selected view previously selected
                        if (previousClickedView != null) {
                            previousClickedView.setSelected(false);
                        }

                        //set the view clicked currently as selected
                        v.setSelected(true);

                        //set the image and text color as selected
                        ImageView ivSelected = (ImageView) v.findViewById(R.id.iv_slot_time_selected);
                        ImageView ivNotSelected = (ImageView) v.findViewById(R.id.iv_slot_time_not_selected);
                        ivSelected.setVisibility(View.VISIBLE);
                        ivNotSelected.setVisibility(View.GONE);
                        ((TextView) v.findViewById(R.id.tv_slot_time)).setTextColor(context.getResources().getColor(R.color.ButtonTextSelected));

                    /*
                     * Reset the last item selected as normal deselected for which the this
                     * previous view is not null
                     */
                        try {

                            // With no earlier selection, previousClickedView is null and this
                            // reaches the catch below. The newly clicked row has already been
                            // styled by then.
                            TextView textView = (TextView) previousClickedView.findViewById(R.id.tv_slot_time);
                            if (textView != null) {
                                textView.setTextColor(context.getResources().getColor(R.color.ButtonTextNormal));
                            }
                            ImageView ivPreviousSelected = (ImageView) previousClickedView.findViewById(R.id.iv_slot_time_selected);
                            ImageView ivPreviousNotSelected = (ImageView) previousClickedView.findViewById(R.id.iv_slot_time_not_selected);
                            if (ivPreviousSelected != null && ivPreviousNotSelected != null) {
                                ivPreviousSelected.setVisibility(View.GONE);
                                ivPreviousNotSelected.setVisibility(View.VISIBLE);
                                ivPreviousNotSelected.setImageDrawable(context.getResources().getDrawable(R.drawable.slot_available));
                            }
                        } catch (Exception ex) {
                            TrackApplication.getInstance().trackException(ex);
                        }

                        //now set the view as previously selected as the selected one in last case
                        previousClickedView = v;

                        // position is the one captured when the row was bound. The listener is
                        // replaced on every bind, so it matches the text shown.
                        selectedTime = allSlotTimings.get(position);
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(selectedTime);
                    }

                }
            });
        } else {
            // An unavailable row is greyed, deselected and shows the slot_unavailable icon.
            holder.llSlotTime.setClickable(false);
            holder.llSlotTime.setSelected(false);
            holder.ivNotSelectedTime.setVisibility(View.VISIBLE);
            holder.ivSelectedTime.setVisibility(View.GONE);
            holder.ivNotSelectedTime.setImageDrawable(context.getResources().getDrawable(R.drawable.slot_unavailable));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.DisabledText));
        }

//    The places where the selection happens directly when there occurs a data change in the initial
//        scenario. The views are set as previous clicked view
        if (allSlotTimings.get(position).equals(selectedTime)) {
//      Now check if the currentlySelected time is actually available to be selected i.e. if it is contained in the current slot object or not.
//      If it is not, then the selectedTime is changed to the slotDefaultTime

            if (slotAvailability.containsKey(selectedTime)
                    && slotAvailability.get(selectedTime)) {

                // Lets reset the previously clicked view
                if (previousClickedView != null) {
                    // Only one row may show as selected. This clears whichever view was marked
                    // last, whether by a click or by an earlier bind.
                    previousClickedView.setSelected(false);
                }

                // Lets set the view selected as selected for this holder.
                holder.llSlotTime.setSelected(true);
                holder.ivNotSelectedTime.setVisibility(View.GONE);
                holder.ivSelectedTime.setVisibility(View.VISIBLE);
                // Now change the text color as well of this selected element
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.ButtonTextSelected));
                // Now set the previous selected variable to this view.
                previousClickedView = holder.llSlotTime;

            } else {
                // The time is no longer available, so the selection moves to the default slot.
                // Rows that were already bound are not restyled by this change.
                selectedTime = slot.getDefaultSlot();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //framework calls this method to create view holder for each and every row in recycler view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slot_time_item_view, parent, false);
        return new ViewHolder(v);
    }


    /**
     * The listener receives only the time string, and only when a click changes the selection.
     */
    public void setOnItemClickListener(SlotTimingOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //View Holder class declaring the different views inside each row within RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llSlotTime;
        public TextView tvTime;
        public ImageView ivSelectedTime, ivNotSelectedTime;

        public ViewHolder(View itemView) {
            super(itemView);
            llSlotTime = (LinearLayout) itemView.findViewById(R.id.ll_slot_time);
            tvTime = (TextView) itemView.findViewById(R.id.tv_slot_time);
            ivSelectedTime = (ImageView) itemView.findViewById(R.id.iv_slot_time_selected);
            ivNotSelectedTime = (ImageView) itemView.findViewById(R.id.iv_slot_time_not_selected);
        }
    }

    public interface SlotTimingOnItemClickListener {
        void onItemClick(String time);
    }
}
