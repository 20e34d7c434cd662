/*
 * Renders a slot picker: a horizontal list of dates and a column of time rows, one per entry of
 * allSlotTimings, each marked available or unavailable for the chosen date. The constructor picks
 * a starting date and time from SlotData, falling back to the first date that offers any time. It
 * then computes availability and builds the date adapter. A date tap recomputes availability and
 * sets isDateSlotChanged, and the next bind rebuilds the time rows from that flag. selectedDate,
 * selectedTime, currentSlot and previousSelectedView are shared by the constructor, the bind and
 * the click handlers, and the listeners receive their current values.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilin.pojo.Slot;
import com.ralvilin.pojo.SlotData;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RescheduleSlotWidgetBinder extends AbstractBinder<BinderWidgetTypes> {

    private OnConfirmClickListener onConfirmClickListener;
    private OnItemClickListener onItemClickListener;
    private OnSlotItemClickListener onSlotItemClickListener;
    private OnSlotTimeInitialiseListener onSlotTimeInitialiseListener;

    private MainActivity parentActivity;

    private RescheduleSlotDateRecyclerViewAdapter rescheduleSlotDateRecyclerViewAdapter;

    /**
     * Every time label shown as a row, in display order; slotAvailability and timeContainerHashMap
     * are keyed by these strings.
     */
    private ArrayList<String> allSlotTimings;
    public ArrayList<Slot> slots;
    public String selectedTime = null;
    public int selectedDatePosition = 0;
    /**
     * The time-row container currently drawn as selected, so a later tap can restore its
     * unselected look.
     */
    private View previousSelectedView = null;
	/**
	 * Maps each time label to whether currentSlot offers it; rebuilt by updateSlotAvailability.
	 */
	private HashMap<String, Boolean> slotAvailability = new HashMap<String, Boolean>();
    /**
     * Guards the one-time setup in onBindViewHolder: adapter, layout manager, confirm button and
     * the initialise callback.
     */
    private boolean isFirstTime = true;
    private String selectedDate = null;
    /**
     * Starts true so the first bind builds the time rows; it is cleared once they are built and
     * set again by a date tap.
     */
    private boolean isDateSlotChanged = true;
    private SlotData slotData = null;
    private boolean isConfirmButtonVisible = true;
    private String confirmButtonText;
	/**
	 * Maps a time label to its row container, filled while rows are built and read by the fallback
	 * selection; a repeated label keeps only its last row.
	 */
	private Map<String, View> timeContainerHashMap = new HashMap<String, View>();
    private boolean isAnySlotAvailable = false;
    private boolean isSelectedSlotAvailable = false;
    private boolean showDateTimeText = true;
    public Slot currentSlot;
    private boolean isPickup = false;

    /**
     * The Activity must be a MainActivity, because the cast into parentActivity throws otherwise.
     */
    protected RescheduleSlotWidgetBinder(Activity activity, ArrayList<String> allSlotTimings, SlotData slotData, boolean isDateTimeShowable, boolean pickup) {
        super(activity, BinderWidgetTypes.RESCHEDULE_SLOT_DATE);
        this.allSlotTimings = allSlotTimings;
        this.slotData = slotData;
        this.showDateTimeText = isDateTimeShowable;
        this.isPickup = pickup;

        if (slotData != null) {
            this.slots = slotData.getSlots();
            // Clears every date's selected flag so that only the date matched below ends up
            // selected.
            setAllSlotSelectedToFalse();

            if(slotData.getSelectedSlot() != null){
                String selectedDate = slotData.getSelectedSlot().getDate();

                //Select Current Slot Item and time
                for(int i= 0; i < slots.size(); i++) {
                    // The previously chosen date is matched by exact string equality against each
                    // slot's date; the first match wins.
                    if (selectedDate != null && selectedDate.equals(slots.get(i).getDate())) {
                        this.selectedDate = selectedDate;
                        currentSlot = slots.get(i);
                        currentSlot.setSelected(true);

                        String slotTime = slotData.getSelectedSlot().getSlot();
                        // A time stored as the literal text "null" is treated as no time, which
                        // triggers the fallback below.
                        this.selectedTime = (slotTime != null && slotTime.equals("null")) ? null : slotTime;
                        this.selectedDatePosition = i;
                        break;
                    }
                }

                //If the selected date or time is missing, select the first available slot
                if (currentSlot == null || selectedTime == null || selectedDate == null || (currentSlot != null && currentSlot.getAvailableSlots().size() == 0)) {
                    // Flags are reset again because the date matched above may already be marked
                    // selected.
                    setAllSlotSelectedToFalse();
                    //Current slot not found in available
                    for (int i = 0; i < slots.size(); i++) {
                        Slot slot = slots.get(i);
                        if (slot != null) {
                            ArrayList<String> availableSlots = slot.getAvailableSlots();
                            // Dates with no available times or no date string are skipped.
                            if (availableSlots.size() > 0 && slot.getDate() != null) {
                                currentSlot = slot;
                                currentSlot.setSelected(true);
                                this.selectedDate = slot.getDate();
                                this.selectedDatePosition = i;
                                for (int j = 0; j < availableSlots.size(); j++) {
                                    // Takes the first entry that is non-null and not the text
                                    // "null" in any case; if none qualifies, selectedTime keeps
                                    // its previous value.
                                    if (slot.getAvailableSlots().get(j) != null && !slot.getAvailableSlots().get(j).equalsIgnoreCase("null")) {
                                        this.selectedTime = slot.getAvailableSlots().get(j);
                                        break;
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }

        // Availability must be known before binding so the rows can be marked.
        updateSlotAvailability();
        this.allSlotTimings = allSlotTimings;
        this.parentActivity = (MainActivity) getActivity();
        updateRescheduleSlotDetails();
    }

    private void setAllSlotSelectedToFalse() {
        for(int i= 0; i < slots.size(); i++) {
            slots.get(i).setSelected(false);
        }
    }

    /**
     * Marks every label unavailable, then marks each time offered by currentSlot as available.
     * Example: labels [A, B, C] and offered [B] give {A:false, B:true, C:false} and
     * isAnySlotAvailable true. An offered time missing from allSlotTimings is still added to the
     * map but gets no row.
     */
    private void updateSlotAvailability() {
        isAnySlotAvailable = false;
        for(int j= 0; j < allSlotTimings.size(); j++) {
            slotAvailability.put(allSlotTimings.get(j), false);
        }

        if (currentSlot != null) {
            for (int i = 0; i < currentSlot.getAvailableSlots().size(); i++) {
                isAnySlotAvailable = true;
                slotAvailability.put(currentSlot.getAvailableSlots().get(i), true);
            }
        }
    }


    @Override
    public int layoutResId() {
        return R.layout.reschedule_slot_widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        ViewHolder holder = (ViewHolder) rawHolder;

        // Runs once per binder; later binds only refresh the summary text and, when flagged, the
        // time rows.
        if (isFirstTime) {
            isFirstTime = false;

            // Reports the starting time and slot to the listener once, before any user
            // interaction.
            if(onSlotTimeInitialiseListener != null) {
                onSlotTimeInitialiseListener.onInitialise(selectedTime, currentSlot);
            }

            holder.rvSlotDates.setAdapter(rescheduleSlotDateRecyclerViewAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
            holder.rvSlotDates.setLayoutManager(layoutManager);
            layoutManager.setAutoMeasureEnabled(false);

            //Move to selected item
            ((LinearLayoutManager) holder.rvSlotDates.getLayoutManager()).scrollToPositionWithOffset(selectedDatePosition, 100);

            holder.btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fields at click time, so the values reported are the latest date
                    // and time chosen by taps.
                    if(onConfirmClickListener != null) {
                        onConfirmClickListener.onClick(selectedDate, selectedTime);
                    }
                }
            });

            if(isConfirmButtonVisible) {
                holder.btConfirm.setVisibility(View.VISIBLE);
                if(confirmButtonText != null) {
                    holder.btConfirm.setText(confirmButtonText);
                } else {
                    holder.btConfirm.setText(parentActivity.getString(R.string.confirm_caps));

                }
            } else {
                holder.btConfirm.setVisibility(View.GONE);
            }
        }

        holder.tvSelectedDateAndTime.setVisibility(View.VISIBLE);
        // The summary is built as HTML so that the formatted date and time appear in bold,
        // followed by the pickup or delivery wording.
        holder.tvSelectedDateAndTime.setText(Html.fromHtml(getActivity().getString(R.string.you_have_selected) + " <b>" + StringUtils.getDateForOrderTrackingInformationWithYear(selectedDate) + ", " + selectedTime + " </b>" + (isPickup ? parentActivity.getString(R.string.for_pickup): parentActivity.getString(R.string.for_delivery))));

        if(isDateSlotChanged) {
			// Drops the containers of the previous date's rows so the fallback lookup only sees
			// the rows built now.
			timeContainerHashMap.clear();
            isDateSlotChanged = false;
            isSelectedSlotAvailable = false;
            holder.llSlotTimings.removeAllViews();

            for (int i = 0; i < allSlotTimings.size(); i++) {
                View timeSlotView = parentActivity.getLayoutInflater().inflate(R.layout.reschedule_time_slot_item_view, null);
                final LinearLayout container = (LinearLayout) timeSlotView.findViewById(R.id.container);
                final ImageView selectedIcon = (ImageView) timeSlotView.findViewById(R.id.iv_selected);
                final ImageView availableIcon = (ImageView) timeSlotView.findViewById(R.id.iv_available);
                selectedIcon.setVisibility(View.GONE);
                availableIcon.setVisibility(View.INVISIBLE);

                final TextView timeText = (TextView) timeSlotView.findViewById(R.id.tv_time);

                int layoutId;
                // The first row gets top-edge backgrounds and the last row gets bottom-edge ones;
                // with a single label, index 0 takes the top style.
                if( i == 0) {
                    layoutId = R.drawable.reschedule_time_slot_top_item_view_not_selected;
                    container.setBackgroundResource(R.drawable.reschedule_slot_time_top_item_view_background);
                } else if (i == allSlotTimings.size() - 1) {
                    layoutId = R.drawable.reschedule_time_slot_bottom_item_view_not_selected;
                    container.setBackgroundResource(R.drawable.reschedule_slot_time_bottom_item_view_background);
                } else {
                    layoutId = R.drawable.reschedule_time_slot_item_view_not_selected;
                    container.setBackgroundResource(R.drawable.reschedule_time_slot_item_view_background);
                }

                // This layered drawable is used only as the unavailable-row background further
                // down.
                LayerDrawable backgroundDrawable = (LayerDrawable) parentActivity.getResources().getDrawable(layoutId);

                // mutate detaches the drawable's state so that recolouring it does not change
                // other drawables loaded from the same resource.
                backgroundDrawable.mutate();
                ((GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.background)).setColor(parentActivity.getResources().getColor(R.color.value_prop_background_color));

                final String timeSlot = allSlotTimings.get(i);
                timeText.setText(timeSlot);
				timeContainerHashMap.put(timeSlot, container);

                if(slotAvailability.containsKey(timeSlot) && slotAvailability.get(timeSlot)) {
                    container.setClickable(true);
                    availableIcon.setVisibility(View.VISIBLE);
                    availableIcon.setImageDrawable(parentActivity.getResources().getDrawable(R.drawable.slot_available));

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A tap on a different row selects it, then restores the old row's
                            // available icon and grey text. A tap on the row that is already
                            // selected does nothing, and any exception in this path is swallowed.
                            if (previousSelectedView != null && previousSelectedView != view) {
                                try {
                                    container.setSelected(true);
                                    selectedIcon.setVisibility(View.VISIBLE);
                                    availableIcon.setVisibility(View.INVISIBLE);

                                    previousSelectedView.setSelected(false);
                                    selectedTime = timeText.getText().toString();

                                    timeText.setTextColor(parentActivity.getResources().getColor(R.color.ButtonTextSelected));

                                    if(onSlotItemClickListener != null) {
                                        onSlotItemClickListener.onClick(selectedTime, currentSlot);
                                    }

                                    // The old row's children are looked up by id inside
                                    // previousSelectedView, which holds the old container.
                                    ImageView previousAvailableIcon = (ImageView) previousSelectedView.findViewById(R.id.iv_available);
                                    ImageView previousSelectedIcon = (ImageView) previousSelectedView.findViewById(R.id.iv_selected);
                                    TextView previousTimeText = (TextView) previousSelectedView.findViewById(R.id.tv_time);

                                    if (previousAvailableIcon != null && previousSelectedIcon != null && previousTimeText != null) {
                                        previousAvailableIcon.setVisibility(View.VISIBLE);
                                        previousSelectedIcon.setVisibility(View.GONE);
                                        previousTimeText.setTextColor(parentActivity.getResources().getColor(R.color.DarkGreyText));
                                        previousAvailableIcon.setImageDrawable(parentActivity.getResources().getDrawable(R.drawable.slot_available));
                                    }
                                    previousSelectedView = container;
                                } catch(Exception ex) {
                                }
                            } else if(previousSelectedView == null) {
                                // This is the first tap when nothing is selected yet, so there is
                                // no old row to restore.
                                container.setSelected(true);
                                selectedIcon.setVisibility(View.VISIBLE);
                                availableIcon.setVisibility(View.INVISIBLE);
                                timeText.setTextColor(parentActivity.getResources().getColor(R.color.ButtonTextSelected));

                                selectedTime = timeText.getText().toString();

                                if(onSlotItemClickListener != null) {
                                    onSlotItemClickListener.onClick(selectedTime, currentSlot);
                                }
                                previousSelectedView = container;
                            }
                        }
                    });
                } else {
                    // An unavailable row cannot be tapped and shows the unavailable icon.
                    container.setClickable(false);
                    container.setSelected(false);
                    availableIcon.setVisibility(View.VISIBLE);
                    availableIcon.setImageDrawable(parentActivity.getResources().getDrawable(R.drawable.slot_unavailable));

                    StateListDrawable listDrawable = new StateListDrawable();
                    // The negated attribute applies this background only while the row is not
                    // selected.
                    listDrawable.addState(new int[]{-android.R.attr.state_selected},backgroundDrawable);
                    container.setBackgroundDrawable(listDrawable);
                    timeText.setTextColor(parentActivity.getResources().getColor(R.color.SecondaryText));
                }

                //If some slot time is selected by default when screen opens
                if(timeSlot.equals(selectedTime) && slotAvailability.containsKey(selectedTime) && slotAvailability.get(selectedTime)) {
                    isSelectedSlotAvailable = true;
                    container.setSelected(true);
                    previousSelectedView = container;
                    selectedIcon.setVisibility(View.VISIBLE);
                    availableIcon.setVisibility(View.INVISIBLE);
                    timeText.setTextColor(parentActivity.getResources().getColor(R.color.ButtonTextSelected));
                }

                // With no times at all for the date, the summary line is hidden.
                if(!isAnySlotAvailable) {
                    holder.tvSelectedDateAndTime.setVisibility(View.INVISIBLE);
                }

                holder.llSlotTimings.addView(timeSlotView);
            }

            //If selected slot is not available then choose another slot
            if(!isSelectedSlotAvailable) {
				for (int i = 0; i < allSlotTimings.size(); i++) {
					final String timeSlot = allSlotTimings.get(i);
					if (slotAvailability.containsKey(timeSlot) && slotAvailability.get(timeSlot)) {
						View timeSlotItem = timeContainerHashMap.get(timeSlot);
						selectedTime = timeSlot;
						timeSlotItem.setSelected(true);
						previousSelectedView = timeSlotItem;
						timeSlotItem.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
						timeSlotItem.findViewById(R.id.iv_available).setVisibility(View.INVISIBLE);
						break;
					}
				}
            }

            if(showDateTimeText) {
                holder.flHeader.setVisibility(View.VISIBLE);
            } else {
                holder.flHeader.setVisibility(View.GONE);
            }
        }
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public void setConfirmButtonVisible(boolean isConfirmButtonVisible) {
        this.isConfirmButtonVisible = isConfirmButtonVisible;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvSlotDates;
        private LinearLayout llSlotTimings;
        private TextView tvSelectedDateAndTime;
        private Button btConfirm;
        private FrameLayout flHeader ;

        public ViewHolder(View itemView) {
            super(itemView);

            rvSlotDates = (RecyclerView) itemView.findViewById(R.id.rv_slot_dates);
            llSlotTimings = (LinearLayout) itemView.findViewById(R.id.ll_slot_timings);
            tvSelectedDateAndTime = (TextView) itemView.findViewById(R.id.tv_selected_date_and_time);
            btConfirm = (Button) itemView.findViewById(R.id.bt_confirm);
            flHeader = (FrameLayout) itemView.findViewById(R.id.fl_header);
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * Clears only the confirm listener; the other listeners stay set.
     */
    public void onBinderDestroy() {
        setOnConfirmClickListener(null);
    }

    protected void updateRescheduleSlotDetails() {
        try {
            // The adapter is built over the same slots list the binder reads, and any exception
            // during setup is swallowed, which leaves the adapter possibly null.
            rescheduleSlotDateRecyclerViewAdapter = new RescheduleSlotDateRecyclerViewAdapter(slots, parentActivity);
            rescheduleSlotDateRecyclerViewAdapter.changeDataset(slots);
            rescheduleSlotDateRecyclerViewAdapter.setOnItemClickListener(new RescheduleSlotDateRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onClick(String date, int position) {
                    // The tapped position indexes slots directly, so the adapter's positions must
                    // match the list order.
                    currentSlot = slots.get(position);
                    updateSlotAvailability();

                    selectedDate = date;

                    // The chosen time is kept if the new date offers it; otherwise the slot's
                    // default time replaces it.
                    if (!currentSlot.getAvailableSlots().contains(selectedTime)) {
                        selectedTime = currentSlot.getDefaultSlot();
                    }

                    // Flags the time rows for a rebuild on the next bind; this handler does not
                    // touch any views itself.
                    isDateSlotChanged = true;
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(selectedTime, currentSlot);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSlotItemClickListener(OnSlotItemClickListener onSlotItemClickListener) {
        this.onSlotItemClickListener = onSlotItemClickListener;
    }

    public interface OnConfirmClickListener {
        public void onClick(String selectedDate, String selectedTime);
    }

    /**
     * Called after a date tap, with the time as adjusted for the new date.
     */
    public interface OnItemClickListener {
        public void onClick(String selectedTime, Slot currentSlot);
    }

    /**
     * Called after a time-row tap selects a new time.
     */
    public interface OnSlotItemClickListener {
        public void onClick(String selectedTime, Slot currentSlot);
    }

    public void setOnSlotTimeInitialiseListener(OnSlotTimeInitialiseListener onSlotTimeInitialiseListener) {
        this.onSlotTimeInitialiseListener = onSlotTimeInitialiseListener;
    }

    public interface OnSlotTimeInitialiseListener {
        public void onInitialise(String selectedTime, Slot currentSlot);
    }
}
