/*
 * Binds one list row that holds a horizontal strip of dates, a horizontal strip of times and a
 * done button. It tracks the chosen date (currentSlot and selectedDatePosition) and the chosen
 * time (selectedTime). The constructor picks the starting date from the SlotData, builds both
 * adapters and the shared decorators, then runs updateRescheduleSlotDetails. That refresh marks
 * the chosen date, settles the time, pushes both into the adapters and wires click listeners so
 * taps in either strip update the binder's fields. The done button reports the current date and
 * time; updateSlotData and updateAllSlotTimings rerun the same refresh with new input.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.SelectedSlot;
import com.ralvilin.pojo.Slot;
import com.ralvilin.pojo.SlotData;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class SlotWidgetBinder extends AbstractBinder<BinderWidgetTypes> {
    public int selectedDatePosition = 0;
    public String selectedTime = null;
    public Slot currentSlot;
    public ArrayList<Slot> slots;
    public SlotDatesRecyclerViewAdapter slotDatesRecyclerViewAdapter;
    public SlotTimingRecyclerViewAdapter slotTimingRecyclerViewAdapter;
    public OnDoneClickListener onDoneClickListener;
    public Context context;
    public MainActivity parentActivity;
    private ArrayList<String> allSlotTimings = new ArrayList<String>();
    private String button_text;
    private int startPositionOfWidget = 0;
    private SlotData slotData;
    /**
     * Static, so every new binder replaces the decorators for all instances; a row's ViewHolder
     * keeps whichever pair existed when it was created.
     */
    public static TimeSlotWidgetItemDecorator timeSlotWidgetItemDecorator, dateSlotWidgetItemDecorator;

    protected SlotWidgetBinder(Activity activity, ArrayList<String> allSlotTimings, SlotData slotData, String button_text) {
        super(activity, BinderWidgetTypes.SLOT_WIDGET_BINDER);
        this.parentActivity = (MainActivity) activity;
        context = parentActivity.getApplicationContext();
        this.button_text = button_text;

        //initialise some parameters
        this.slotData = slotData;
        // A blank Slot, so the getDate checks below and in the refresh have an object to call on;
        // it stays blank when no date matches.
        currentSlot = new Slot();

        if (slotData != null) {
            slots = slotData.getSlots();

            //Lets see if the slot selected by the user is to be selected previously
            if (slotData.getSelectedSlot() != null) {
                String date = slotData.getSelectedSlot().getDate();

                //find the slot matching the selected date
                for (int i = 0; i < slots.size(); i++) {
                    // With duplicate dates the last matching slot wins; a null selected date
                    // matches nothing.
                    if (date != null && date.equals(slots.get(i).getDate()))
                        currentSlot = slots.get(i);
                }

                //this will handle the default case when the Slot Date selected is null
                if (currentSlot.getDate() == null && slots.size() > 0 && slots.get(0).getDate() != null) {
                    // This fallback to the first slot only runs when a selected slot exists but
                    // none of the dates matched it.
                    currentSlot = slots.get(0);
                }
            }
        }
        this.allSlotTimings = allSlotTimings;
        // slots is still null here when slotData was null, and the dates adapter receives that
        // null.
        slotDatesRecyclerViewAdapter = new SlotDatesRecyclerViewAdapter(slots, parentActivity.getApplicationContext());
        slotTimingRecyclerViewAdapter = new SlotTimingRecyclerViewAdapter(allSlotTimings, currentSlot, parentActivity.getApplicationContext());


//        This will initialise the time and date slot widget item decorators

        int horizontalSpacing = UserInterfaceUtils.dpToPixelConversion((int) (parentActivity.getResources().getDimension(R.dimen.edit_field_header_padding_left) / parentActivity.getResources().getDisplayMetrics().density),
                context.getResources().getDisplayMetrics().density);
        // The pixel dimension is divided by density to get a dp value, with the int cast dropping
        // any fraction, and that value and the density go to the utility for conversion.
        SlotWidgetBinder.timeSlotWidgetItemDecorator = new TimeSlotWidgetItemDecorator(horizontalSpacing);
        SlotWidgetBinder.dateSlotWidgetItemDecorator = new TimeSlotWidgetItemDecorator(horizontalSpacing);

//        This method updates the reschedule slot details to the corresponding initialisation members and adapters.
        updateRescheduleSlotDetails();
    }

    public int getStartPositionOfWidget() {
        return startPositionOfWidget;
    }

    public void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }

    @Override
    public int layoutResId() {
        return R.layout.slots_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both adapters are attached again on every bind, so a recycled row always shows this
        // binder's data.
        viewHolder.rvSlotTiming.setAdapter(slotTimingRecyclerViewAdapter);
        viewHolder.rvSlotDates.setAdapter(slotDatesRecyclerViewAdapter);

        LinearLayoutManager layoutManager = (LinearLayoutManager) viewHolder.rvSlotDates.getLayoutManager();
        // The offset is in pixels from the start edge, so the chosen date and time sit a little
        // inside the strip and not flush against its edge.
        int offset = 100;
        layoutManager.scrollToPositionWithOffset(selectedDatePosition, offset);
        if (selectedTime != null) {
            // The scroll target is the chosen time's index in the full timing list, not in the
            // slot's available list.
            int slotP = allSlotTimings.indexOf(selectedTime);
            ((LinearLayoutManager) viewHolder.rvSlotTiming.getLayoutManager()).scrollToPositionWithOffset(slotP, offset);
        }
        viewHolder.btDone.setText(button_text);

        //set the on click listener for the button
        viewHolder.btDone.setVisibility(View.VISIBLE);

        // currentSlot and selectedTime are read at click time, so the callback gets whatever the
        // strip listeners last stored.
        viewHolder.btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDoneClickListener != null)
                    onDoneClickListener.setOnDoneClick(currentSlot.getDate(), selectedTime);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }


    public void setOnDoneClickListener(OnDoneClickListener onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

    public void updateAllSlotTimings(ArrayList<String> times) {
        this.allSlotTimings = times;
        updateRescheduleSlotDetails();
    }

    /**
     * Any exception in here ends the whole refresh with nothing reported. This includes a null
     * slotData. Adapter updates and listeners after the failing point are then skipped.
     */
    protected void updateRescheduleSlotDetails() {
        try {
            // A null slotData throws here, before anything is changed, so the binder keeps its
            // earlier state.
            SelectedSlot selectedSlot = slotData.getSelectedSlot();
            String date = selectedSlot == null ? null : selectedSlot.getDate();
            String time = selectedSlot == null ? null : selectedSlot.getSlot();
            slots = slotData.getSlots();
            // The literal string "null" is treated the same as a missing time.
            if (time == null || time.equals("null"))
                time = null;

            for (int i = 0; i < slots.size(); i++) {
                Slot slot = slots.get(i);
                String slotDate = slot.getDate();
                // The saved date is used only while currentSlot has no date; once it has one, the
                // next branch wins. Example: currentSlot on D2 and saved date D1 leaves D2
                // selected and D1 cleared.
                if (date != null && date.equals(slotDate) && currentSlot.getDate() == null) {
                    slot.setSelected(true);
                    // currentSlot is swapped for the instance from the fresh list, so after
                    // updateSlotData it points at the new data.
                    currentSlot = slot;
                    selectedDatePosition = i;
                } else if (currentSlot.getDate() != null && currentSlot.getDate().equals(slotDate)) {
                    slot.setSelected(true);
                    currentSlot = slot;
                    selectedDatePosition = i;
                } else {
                    slot.setSelected(false);
                }
            }

            // On the first refresh the saved time is taken as is; later refreshes keep the current
            // time only if the chosen slot still offers it, else its first available time.
            if (selectedTime == null)
                selectedTime = time;
            else {
                // A failure in this check is logged and the refresh goes on with the old time.
                try {
                    if (!currentSlot.getAvailableSlots().contains(selectedTime) && currentSlot.getAvailableSlots().size() > 0) {
                        selectedTime = currentSlot.getAvailableSlots().get(0);
                    }
                } catch (Exception ex) {
                    TrackApplication.getInstance().trackException(ex);
                }
            }
            // A slot with no available times leaves no time selected.
            if (selectedTime == null && currentSlot.getAvailableSlots().size() > 0) {
                selectedTime = currentSlot.getAvailableSlots().get(0);
            }

            //We need to notify the slot dates recycler adapter on its change

            SlotWidgetBinder.dateSlotWidgetItemDecorator.setChildCount(slots.size());

            slotDatesRecyclerViewAdapter.changeDataset(slots);

            //We need to notify the slot timing recycler adapter on its change of all slot times

            slotTimingRecyclerViewAdapter.changeAllSlotTimings(allSlotTimings);
            slotTimingRecyclerViewAdapter.changeSlot(currentSlot);
            slotTimingRecyclerViewAdapter.changeSelectedTime(selectedTime);
            SlotWidgetBinder.timeSlotWidgetItemDecorator.setChildCount(allSlotTimings.size());

            // The listeners are replaced on each refresh and reach the current slots list through
            // the binder's fields.
            slotDatesRecyclerViewAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                //This is the listener for any item selection which is used to propagate the events correctly.
                @Override
                public void onItemClick(View view, int pos) {
                    // The time adapter is switched first; if the selected time is missing it falls
                    // back to the slot's default, and the check below makes the same choice for
                    // the binder's own copy.
                    slotTimingRecyclerViewAdapter.changeSlot(slots.get(pos));
                    currentSlot = slots.get(pos);
                    selectedDatePosition = pos;

                    //It is required to update the selected time based on the selected date. Lets stay with the selected time and if not exists then change it to defaultTime.
                    //Lets check if in the current slot, this slot is present or is available or not.

                    if (!currentSlot.getAvailableSlots().contains(selectedTime)) {
                        // This only updates the binder's field; the time strip is not redrawn by
                        // this step.
                        selectedTime = currentSlot.getDefaultSlot();
                    }

                }

            });

            slotTimingRecyclerViewAdapter.setOnItemClickListener(new SlotTimingRecyclerViewAdapter.SlotTimingOnItemClickListener() {
                @Override
                public void onItemClick(String time) {
                    // This keeps the binder's time in step with taps in the time strip, so the
                    // done button reports the tapped time.
                    selectedTime = time;
                }
            });
        } catch (Exception ex) {

        }
    }

    public void updateSlotData(SlotData slotData) {
        this.slotData = slotData;
        updateRescheduleSlotDetails();
    }

    /**
     * The constructor reads the static decorators and attaches them, so this holder uses the pair
     * that existed when it was created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button btDone;
        public RecyclerView rvSlotDates;
        public RecyclerView rvSlotTiming;
        LinearLayoutManager layoutManagerDates, layoutManagerTiming;

        public ViewHolder(View itemView) {
            super(itemView);
            btDone = (Button) itemView.findViewById(R.id.bt_done);
            rvSlotDates = (RecyclerView) itemView.findViewById(R.id.rv_slot_dates);
            rvSlotTiming = (RecyclerView) itemView.findViewById(R.id.rv_slot_time);
            // Both strips are marked as fixed size, so changes to their contents do not make them
            // measure themselves again.
            rvSlotDates.setHasFixedSize(true);
            rvSlotTiming.setHasFixedSize(true);

            rvSlotDates.addItemDecoration(dateSlotWidgetItemDecorator);
            rvSlotTiming.addItemDecoration(timeSlotWidgetItemDecorator);

            layoutManagerDates = new LinearLayoutManager(itemView.getContext());
            layoutManagerDates.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManagerTiming = new LinearLayoutManager(itemView.getContext());
            layoutManagerTiming.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvSlotDates.setLayoutManager(layoutManagerDates);
            rvSlotTiming.setLayoutManager(layoutManagerTiming);
        }
    }

    /**
     * The time passed on can be null when the chosen date offers no times and none was saved.
     */
    public interface OnDoneClickListener {
        void setOnDoneClick(String date, String selectedTime);
    }
}
