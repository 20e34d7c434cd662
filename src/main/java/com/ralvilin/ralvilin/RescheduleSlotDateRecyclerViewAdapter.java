/*
 * Shows each Slot as a date cell with the day of the month and a day label, and keeps one date
 * selected. onBindViewHolder paints each cell from its Slot's selected flag and whether it has
 * available slots, then installs a click handler. The handler moves the selection from
 * previousClickedView to the tapped view, and setClickedView records the choice in the Slot list
 * and reports it to the OnItemClickListener. previousClickedView is shared by binding and clicks,
 * so binding also keeps it in step with recycled views.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.Slot;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

public class RescheduleSlotDateRecyclerViewAdapter extends RecyclerView.Adapter<RescheduleSlotDateRecyclerViewAdapter.ViewHolder>
{




    private ArrayList<Slot> slots;
    private OnItemClickListener onItemClickListener;
    public Context context;

    /**
     * The container currently painted as selected. Binding a selected slot sets it, and binding an
     * unselected slot into that same recycled container clears it.
     */
    private View previousClickedView;
    private int previousSelectedPosition;


    public RescheduleSlotDateRecyclerViewAdapter(ArrayList<Slot> slots, Context c)
    {
        this.slots = slots;
        context = c;
        previousClickedView = null;
    }

    /**
     * Paints the view as selected, then clears every Slot's flag and sets only this position's
     * flag, so later rebinds redraw the same choice. The listener, if set, gets that Slot's raw
     * date and its position.
     */
    private void setClickedView(View view,int position)
    {
        view.setSelected(true);
        ((TextView)view.findViewById(R.id.tv_slot_day)).setTextColor(context.getResources().getColor(R.color.ButtonTextSelected));
        ((TextView)view.findViewById(R.id.tv_slot_date)).setTextColor(context.getResources().getColor(R.color.ButtonTextSelected));

        for (int i= 0;i <slots.size();i++)
        {
            slots.get(i).setSelected(false);
        }
        slots.get(position).setSelected(true);
        if (onItemClickListener != null)
            onItemClickListener.onClick(slots.get(position).getDate(),position);
    }

    /**
     * Swaps the list reference and redraws every item, so the selection shown comes from the new
     * Slots' flags.
     */
    public void changeDataset(ArrayList<Slot> slots)
    {
        this.slots = slots;
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvDay;
        public LinearLayout container;
        public ViewHolder(View v) {
            super(v);
            tvDate = (TextView)v.findViewById(R.id.tv_slot_date);
            tvDay = (TextView)v.findViewById(R.id.tv_slot_day);
            container = (LinearLayout)v.findViewById(R.id.container);
        }
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {
        String date = slots.get(position).getDate();
        // The drawable that gets tinted when a date has no slots; the first item switches to its
        // own variant so the tint matches its first-item background.
        int secondLastDrawableId = R.drawable.reschedule_slot_date_item_view_not_selected;
        // Only the third dash-separated part is shown, so "x-y-07" shows "07"; a date with fewer
        // than two dashes throws here.
        String[] dateWithoutDash = date.split("-");
        holder.tvDate.setText(dateWithoutDash[2]);
        holder.tvDay.setTextColor(context.getResources().getColor(R.color.properties_quantity_color));
        String displayDate = slots.get(position).getDisplayDate();
        // Today and tomorrow labels are compared case-insensitively and shown as given; any other
        // date gets a day name derived from the raw date.
        if (displayDate.equalsIgnoreCase(context.getString(R.string.today)) || displayDate.equalsIgnoreCase(context.getString(R.string.tomorrow)) )
        {
            holder.tvDay.setText(displayDate);
        }
        else
        {
            holder.tvDay.setText(StringUtils.getDayFromDate(slots.get(position).getDate()));
        }

        if (position == 0)
        {
            holder.container.setBackgroundResource(R.drawable.reschedule_slot_date_item_view_background_first);
            secondLastDrawableId = R.drawable.reschedule_slot_date_item_view_first_not_selected;
        }
        else if (position == slots.size() -1)
        {
            holder.container.setBackgroundResource(R.drawable.reschedule_slot_date_item_view_background);
        }
        else
        {
            holder.container.setBackgroundResource(R.drawable.reschedule_slot_date_item_view_background);
        }
        // Recycled holders can still carry the previous item's selected state, so it is reset
        // before the flags below are applied.
        holder.container.setSelected(false);

        Slot slot = slots.get(position);
        if (slot != null)
        {
            if (slot.getAvailableSlots().size() > 0)
            {
                holder.container.setEnabled(true);
            }
            else
            {
                // No slots on this date: disable it and tint its background
                holder.container.setEnabled(false);
                // mutate() keeps the colour change off other drawables loaded from the same
                // resource.
                LayerDrawable layerDrawable = (LayerDrawable)context.getResources().getDrawable(secondLastDrawableId);
                layerDrawable.mutate();
                GradientDrawable gradientDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.background);
                gradientDrawable.setColor(context.getResources().getColor(R.color.value_prop_background_color));


                StateListDrawable states = new StateListDrawable();
                // Only the not-selected state is supplied, replacing the background set above for
                // this disabled cell.
                states.addState(new int[]{-android.R.attr.state_selected}, layerDrawable);
                holder.container.setBackgroundDrawable(states);
            }
        }
        // The selected flag decides the colours and takes over previousClickedView, so a rebind
        // after scrolling keeps the click handler pointing at the visible selected cell.
        if (slots.get(position).isSelected())
        {
            holder.container.setSelected(true);
            previousClickedView = holder.container;
            previousSelectedPosition = position;
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.ButtonTextSelected));
            holder.tvDay.setTextColor(context.getResources().getColor(R.color.ButtonTextSelected));
        }
        else
        {
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.TextBlack));
            holder.tvDay.setTextColor(context.getResources().getColor(R.color.properties_quantity_color));
            if (previousClickedView == holder.container)
                previousClickedView = null;

        }

        // position is captured at bind time, so the handler reports the index this holder was last
        // bound to.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A tap on another cell clears the old one and restores its default colours; a
                    // tap on the already selected cell does nothing.
                    if (previousClickedView != null && previousClickedView != view) {
                        previousClickedView.setSelected(false);
                        setClickedView(view, position);
                        TextView tv = (TextView) previousClickedView.findViewById(R.id.tv_slot_day);
                        TextView tvDate = (TextView) previousClickedView.findViewById(R.id.tv_slot_date);
                        tv.setTextColor(context.getResources().getColor(R.color.properties_quantity_color));
                        tvDate.setTextColor(context.getResources().getColor(R.color.TextBlack));
                        previousClickedView = view;
                    } else if (previousClickedView == null) {
                        previousClickedView = view;
                        setClickedView(view, position);
                    }
                }
                catch(Exception e)
                {
                    // Any failure while switching the selection is reported through analytics
                    // instead of crashing the tap.
                    TrackApplication.getInstance().trackException(e);
                }
            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reschedule_slot_date_item_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped Slot's raw date string and its index in the list.
     */
    public interface OnItemClickListener
    {
        public void onClick(String date, int position);
    }



}
