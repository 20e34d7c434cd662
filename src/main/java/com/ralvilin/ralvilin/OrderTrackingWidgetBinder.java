/*
 * Binds one order's tracking card in a RecyclerView list from an OrderTracker: the reference
 * number, a delivery-information text with a highlighted delivery window and a bold payment
 * option, a step-by-step status bar, and the delivery person's name and photo. Each bind first
 * clears and hides the parts of a possibly recycled row, then shows only what the tracker's data
 * calls for. An order whose state is "delivered" and that is not yet rated gets a rating bar in
 * place of the status bar. User ratings go to the RateOrderClickListener and are stored back on
 * the tracker. Tapping the row sends the order reference number to the DetailsClickListener.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.helpers.ViewHelper;
import com.ralvilin.pojo.OrderTracker;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.views.RoundedImageView;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class OrderTrackingWidgetBinder extends AbstractBinder<BinderWidgetTypes>{

    private MainActivity parentActivity;
    /**
     * The order shown by this row; it is read both at bind time and again when the row is tapped
     * or rated, so a tracker swapped in through setOrderTracker also changes what later clicks
     * report.
     */
    private OrderTracker orderTracker;
    /**
     * Both listeners may stay null; the click and rating handlers check for null and then simply
     * do nothing.
     */
    public DetailsClickListener detailsClickListener;
    public RateOrderClickListener rateOrderClickListener;
    protected int positionOfWidget = 0;
    /**
     * When true the card sits flush with the item above it; otherwise it gets the standard
     * my-orders margin on top.
     */
    private boolean removeTopMargin = false;

    /**
     * The activity must be a MainActivity, because the cast here throws ClassCastException for any
     * other activity.
     */
    protected OrderTrackingWidgetBinder(Activity activity,OrderTracker orderTracker) {
        super(activity, BinderWidgetTypes.ORDER_TRACKING);
        this.parentActivity = (MainActivity) activity;
        this.orderTracker = orderTracker;
    }

    /**
     * Looks up every child view once per inflated row, so recycled rows reuse these references
     * instead of searching the layout again on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llOrderStatuses;
        TextView referenceNumberText;
        ProgressBar orderStatusProgress;
        TextView orderInformationText;
        TextView deliveryBoyName;
        RoundedImageView deliveryBoyImage;
        RelativeLayout ratingLayout;
        RatingBar orderRatingBar;
        View divider;
        TextView deliveredByText;
        LinearLayout orderTrackingLayout;
        LinearLayout progressBarStatusLayout;
        LinearLayout orderInfoLayout;

        public ViewHolder(View widget) {
            super(widget);
            referenceNumberText = (TextView)widget.findViewById(R.id.tv_order_reference_number);
            orderStatusProgress = (ProgressBar)widget.findViewById(R.id.pb_order_status);
            orderInformationText = (TextView)widget.findViewById(R.id.tv_order_information);
            deliveryBoyName = (TextView)widget.findViewById(R.id.tv_delivery_boy_name);
            deliveryBoyImage = (RoundedImageView)widget.findViewById(R.id.iv_delivery_boy);
            deliveredByText = (TextView)widget.findViewById(R.id.tv_string_delivery_by);
            ratingLayout = (RelativeLayout)widget.findViewById(R.id.rl_order_rating);
            orderRatingBar = (RatingBar)widget.findViewById(R.id.rb_order);
            divider = widget.findViewById(R.id.divider_2);
            llOrderStatuses = (LinearLayout)widget.findViewById(R.id.ll_order_statuses);
            progressBarStatusLayout = (LinearLayout)widget.findViewById(R.id.ll_pb_status);
            orderInfoLayout = (LinearLayout)widget.findViewById(R.id.ll_order_info);
            orderTrackingLayout = (LinearLayout)widget.findViewById(R.id.ll_order_tracking);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.order_tracking_widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The status steps are added as child views on every bind, so a recycled row must be
        // emptied first or steps from earlier orders would pile up.
        viewHolder.llOrderStatuses.removeAllViews();
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsClickListener != null)
                    detailsClickListener.onDetailsClick(orderTracker.getOrderReferenceNumber());
            }
        });
        // These parts are hidden up front because a recycled holder keeps the visibility from its
        // previous order; the branches below turn back on only what this order needs.
        viewHolder.deliveryBoyName.setVisibility(View.GONE);
        viewHolder.deliveryBoyImage.setVisibility(View.GONE);
        viewHolder.divider.setVisibility(View.GONE);
        viewHolder.deliveredByText.setVisibility(View.GONE);
        viewHolder.ratingLayout.setVisibility(View.GONE);
        // The layout params are changed in place, and the dimension in pixels is truncated to an
        // int.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)viewHolder.orderTrackingLayout.getLayoutParams();
        if(removeTopMargin){
            params.topMargin = 0;
        }
        else{
            params.topMargin = (int)getActivity().getResources().getDimension(R.dimen.my_order_views_margin_left_right);
        }

        try {
            if (orderTracker.getOrderReferenceNumber() != null)
                viewHolder.referenceNumberText.setText("#" + orderTracker.getOrderReferenceNumber());

            // Null and empty text both hide the information line, so no blank gap is left in the
            // card.
            if (orderTracker.getOrderInformationText() != null && !orderTracker.getOrderInformationText().isEmpty()) {
                viewHolder.orderInformationText.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                String actualDeliveryText = orderTracker.getOrderInformationText();
                spannable.append(actualDeliveryText);

                // The delivery time span covers the characters from the start position up to, but
                // not including, the end position. For example, start 10 and end 18 highlight
                // characters 10 to 17. When end is not greater than start, nothing is highlighted.
                // Positions beyond the text length make setSpan throw, and the outer catch then
                // skips the rest of the binding.
                if ((orderTracker.getDeliveryTimeEndPosition() - orderTracker.getDeliveryTimeStartPosition()) > 0) {
                    spannable.setSpan(new RoundedBackgroundSpan(parentActivity), orderTracker.getDeliveryTimeStartPosition(), orderTracker.getDeliveryTimeEndPosition(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The payment option is appended after the delivery text and bolded over exactly
                // the appended range. For example, a 30-character delivery text followed by "Cash"
                // makes characters 30 to 33 bold.
                if(StringUtils.isStringNotNullAndNotEmpty(orderTracker.getPaymentOptionDisplayString())){
                    String actualPaymentOption = orderTracker.getPaymentOptionDisplayString();
                    spannable.append(actualPaymentOption);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD),actualDeliveryText.length(),actualDeliveryText.length()+actualPaymentOption.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.orderInformationText.setText(spannable);
            } else {
                viewHolder.orderInformationText.setVisibility(View.GONE);
            }

            ArrayList<String> possibleOrderStatesList = orderTracker.getPossibleOrderStates();
            String currentOrderState = orderTracker.getCurrentOrderState();
            // ViewHelper fills the status row from the list of possible states and the current
            // state, and returns the value that the progress bar is then set to.
            int progress = ViewHelper.addProgressBarStatuses(viewHolder.llOrderStatuses, currentOrderState, possibleOrderStatesList, parentActivity);
            viewHolder.orderStatusProgress.setProgress(progress);

            // The "delivered by" label is shown only when a name exists. A photo without a name is
            // never shown, because the image check is nested inside this one.
            if(StringUtils.isStringNotNullAndNotEmpty(orderTracker.getDeliveryBoyName())) {
                viewHolder.deliveryBoyName.setVisibility(View.VISIBLE);
                viewHolder.deliveredByText.setVisibility(View.VISIBLE);
                viewHolder.deliveryBoyName.setText(orderTracker.getDeliveryBoyName());

                if(StringUtils.isStringNotNullAndNotEmpty(orderTracker.getDeliveryBoyImage())){
                    viewHolder.deliveryBoyImage.setVisibility(View.VISIBLE);
                    try {
                        // Picasso loads asynchronously, fitted and center-cropped into the view,
                        // with a placeholder while it loads and the missing-image drawable if the
                        // load fails.
                        com.squareup.picasso.Picasso.with(parentActivity.getApplicationContext()).load(orderTracker.getDeliveryBoyImage()).noFade().fit().centerCrop().error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(viewHolder.deliveryBoyImage);
                    } catch (Exception e) {
                        // Used only when building the request throws right away; the missing-image
                        // drawable is then loaded into the view instead.
                        com.squareup.picasso.Picasso.with(parentActivity.getApplicationContext()).load(R.drawable.missingimagegr200).noFade().fit().centerCrop().placeholder(R.drawable.placeholder).into(viewHolder.deliveryBoyImage);
                    }
                }
            }

            final RelativeLayout.LayoutParams orderInformationLayoutParams = (RelativeLayout.LayoutParams)viewHolder.orderInformationText.getLayoutParams();
            final LinearLayout.LayoutParams orderInfoLayoutParams = (LinearLayout.LayoutParams)viewHolder.orderInfoLayout.getLayoutParams();
            // The state is compared case-insensitively with "delivered". Only delivered orders
            // that are not yet rated get the rating layout; every other order falls through to the
            // status-bar layout in the else branch.
            if(orderTracker.getCurrentOrderState() != null && (orderTracker.getCurrentOrderState().equalsIgnoreCase("delivered")) && !orderTracker.isRated()){

                orderInformationLayoutParams.topMargin = (int)getActivity().getResources().getDimension(R.dimen.order_information_margin_bottom);
                viewHolder.deliveredByText.setText(getActivity().getString(R.string.delivered_by));
                viewHolder.progressBarStatusLayout.setVisibility(View.GONE);
                viewHolder.ratingLayout.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);

                orderInfoLayoutParams.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.order_tracking_ll_order_padding);

                // The rating source is chosen in order: the tracker's own rating if above zero,
                // else a rating cached in shared preferences for this reference number, else zero.
                // For example, a tracker rating of 0 with a cached 4.0 shows four stars.
                float cachedRating = SharedPrefHelper.getOrderRatingFromSharedPref(getActivity().getApplicationContext(), orderTracker.getOrderReferenceNumber());
                if(orderTracker.getRating()>0) {
                    viewHolder.orderRatingBar.setRating(orderTracker.getRating());
                } else if(cachedRating>0){
                    viewHolder.orderRatingBar.setRating(cachedRating);
                } else {
                    viewHolder.orderRatingBar.setRating(0);
                }

                viewHolder.orderRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The fromUser check ignores the programmatic setRating calls above, and a
                        // rating of zero is never sent. Storing the rating on the tracker lets a
                        // later rebind show it through getRating.
                        if (fromUser && rating != 0 && rateOrderClickListener != null) {
                            rateOrderClickListener.onRateOrderClick(orderTracker.getOrderReferenceNumber(), rating);
                            orderTracker.setRating(rating);
                        }
                    }
                });

            } else {
                // Undoes the delivered layout's changes to visibility, margins and label, since
                // this holder may last have shown a delivered order.
                viewHolder.progressBarStatusLayout.setVisibility(View.VISIBLE);
                orderInformationLayoutParams.topMargin = 0;
                orderInfoLayoutParams.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.my_orders_order_tracker_order_reference_number_margin_top);
                viewHolder.deliveredByText.setText(getActivity().getString(R.string.delivery_by));
            }
        }
        catch(Exception e){

        }
    }

    /**
     * Takes effect on the next bind, because the margin is applied inside onBindViewHolder.
     */
    public void setRemoveTopMargin(boolean removeTopMargin) {
        this.removeTopMargin = removeTopMargin;
    }

    public void setOnDetailsClickListener(DetailsClickListener detailsClickListener){
        this.detailsClickListener = detailsClickListener;
    }

    public void setOnRateOrderClickListener(RateOrderClickListener rateOrderClickListener){
        this.rateOrderClickListener = rateOrderClickListener;
    }

    /**
     * Receives the reference number of the tapped order.
     */
    public interface DetailsClickListener{
        void onDetailsClick(String orderReferenceNumber);
    }

    /**
     * Receives the order reference number and the star value chosen by the user; the value is
     * always non-zero.
     */
    public interface RateOrderClickListener{
        void onRateOrderClick(String orderReferenceNumber,float rating);
    }

    public void setPositionOfWidget(int position){
        this.positionOfWidget = position;
    }

    /**
     * Replaces the bound order; the row shows the new data only after it is bound again.
     */
    public void setOrderTracker(OrderTracker orderTracker) {
        this.orderTracker = orderTracker;
    }
}
