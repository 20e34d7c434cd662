/*
 * Binds one order's tracking card in a RecyclerView, showing or hiding its sections by the order's
 * status and flags and then filling them in. Each bind first hides the optional sections: header,
 * delivery agent details, map, payment prompt, reschedule/cancel and rating. It then reveals the
 * ones that apply. For a DISPATCHED order the first bind creates a map fragment whose async map
 * callback goes to the fragment passed to the constructor. setmMap stores a map only for a
 * DISPATCHED order and adds the customer marker; setDeliveryBoyLocationInMap adds or animates the
 * truck marker, and both feed the shared markers list that the camera is fitted to. User actions
 * are passed out through the callback interfaces, and onBinderDestroy drops the listeners, the map
 * and the markers.
 */
package com.ralvilin.ralvilin;

import android.animation.Animator;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvilin.helpers.OrderTrackingHelper;
import com.ralvilin.helpers.ViewHelper;
import com.ralvilin.pojo.Order;
import com.ralvilin.utils.LatLngInterpolator;
import com.ralvilin.utils.MarkerAnimation;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.views.TouchHandleSupportMapFragment;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This binder will be responsible for Order Tracking
 */

public class MyOrderTrackingBinder extends AbstractBinder<BinderWidgetTypes> {
    //region :Private fields

    private final int CAMERA_PADDING_TWO_MARKERS = 120;
    /**
     * CAMERA_PADDING_TWO_MARKERS is the pixel padding around the bounds used when the customer
     * address is known. This zoom is used instead when only the truck marker can be framed.
     */
    private final int ZOOM_LEVEL_FOR_ONE_MARKER = 15;
    /**
     * Stays null unless setmMap is called for a DISPATCHED order, and is reset to null in
     * onBinderDestroy. Every map method checks it first, so location updates that arrive before
     * then are dropped.
     */
    protected GoogleMap mMap;
    private MainActivity parentActivity;
    private Order order;
    /**
     * Read once in the constructor; an empty list hides the order tracker on the first bind.
     */
    private ArrayList<String> orderStatuses;
    private JSONObject jsonPayData;
    /**
     * Any value above zero adds the "by zoppies" payment option, and the same value is handed to
     * that option's listener.
     */
    private int userZoppies;
    /**
     * Checked on each bind together with a non-empty markers list to decide whether the map card
     * is shown, so changing it takes effect on the next bind.
     */
    private boolean isOrderTrackingEnabled = false;
    /**
     * Receives the getMapAsync callback, and its recyclerView is told to stop intercepting touches
     * while the map is touched.
     */
    private WidgetBinder fragment;
    /**
     * Holds the customer marker added in setmMap and the truck marker added on the first location
     * update; the camera is fitted to every entry. Each setmMap call for a dispatched order with
     * an address appends another customer marker.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * True only when both coordinates are non-zero, so a location with exactly 0.0 latitude or
     * longitude is treated as having no address and the camera zooms on the truck alone.
     */
    private boolean isCustomerAddressSet = false;
    /**
     * Its child fragment manager hosts the map fragment added in transactMapFragment.
     */
    private WidgetBinder widgetBinder;
    /**
     * Null until the first location update; after that, updates move this one marker instead of
     * adding new ones.
     */
    private Marker deliveryBoyMarker = null;
    /**
     * Per binder instance, so tracker setup and map fragment creation run once even if the card is
     * bound again. This keeps a second map fragment from being added to the same container.
     */
    private boolean isFirstTime = true;
    private OnRatingClickListener onRatingClickListener;
    private OnOnlineClickListener onOnlineClickListener;
    private OnByZoppiesClickListener onByZoppiesClickListener;
    private SupportMapFragment mapFragment;
    //endregion

    //region :Public fields
    public OnRescheduleClickListener onRescheduleClickListener;
    public OnCancelOrderClickListener onCancelOrderClickListener;
    public OnReturnClickListener onReturnClickListener;
    //endregion


    protected MyOrderTrackingBinder(MainActivity activity, Order order, WidgetBinder fragment, JSONObject jsonPayData, int userZoppies, WidgetBinder widgetBinder) {
        super(activity, BinderWidgetTypes.MY_ORDER_TRACKING);
        this.parentActivity = activity;
        this.fragment = fragment;
        this.order = order;
        this.jsonPayData = jsonPayData;
        this.userZoppies = userZoppies;
        // Both coordinates must be non-zero; for example 12.97, 0.0 counts as unset.
        if (order.getDeliveryAddress().getLatitude() != 0.0 && order.getDeliveryAddress().getLongitude() != 0.0) {
            isCustomerAddressSet = true;
        }
        this.orderStatuses = order.getAllOrderStatuses();
        this.widgetBinder = widgetBinder;
    }

    //region :Private Methods
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cvMapView;
        private LinearLayout llHeader;
        private TextView tvOrderHeader;
        private View vOrderHeaderDivider;
        private LinearLayout llOrderTracker;
        private TextView tvOrderReferenceNumber;
        private ProgressBar pbOrderStatus;
        private TextView tvOrderTrackerDeliveryTime;
        private LinearLayout llOrderStatuses;
        private LinearLayout llDeliveryBoyDetails;
        private ImageView ivDeliveryBoy;
        private TextView tvDeliveryBoyInformation;
        private TextView tvDeliveryTimeInformation;
        private LinearLayout llRescheduleCancel;
        private TextView tvReschedule;
        private TextView tvCancelOrder;
        private LinearLayout llOrderRating;
        private TextView tvReturnExchange;
        private RatingBar rbRating;
        private LinearLayout llPayOnlineOrZoppies;
        private LinearLayout llPayOnline;
        private TextView tvPendingAmount;
        private TextView tvOnline;
        private TextView tvByZoppies;
        private TextView tvOr;
        private TextView tvPayText;
        private View dividerBottom;
        /**
         * Lists the sections in top-to-bottom order; onBindViewHolder walks it backwards to find
         * the lowest visible one.
         */
        private ArrayList<View> viewHierarchy;
        private int cancelOrderLeftMargin;


        public ViewHolder(View itemView) {
            super(itemView);
            viewHierarchy = new ArrayList<>();
            cvMapView = (CardView) itemView.findViewById(R.id.cv_map);
            llHeader = (LinearLayout) itemView.findViewById(R.id.ll_order_header);
            tvOrderHeader = (TextView) itemView.findViewById(R.id.tv_order_header);
            vOrderHeaderDivider = itemView.findViewById(R.id.tv_order_header);
            llOrderTracker = (LinearLayout) itemView.findViewById(R.id.ll_order_tracker);
            tvOrderReferenceNumber = (TextView) itemView.findViewById(R.id.tv_order_reference_number);
            pbOrderStatus = (ProgressBar) itemView.findViewById(R.id.pb_order_status);
            tvOrderTrackerDeliveryTime = (TextView) itemView.findViewById(R.id.tv_delivery_time_order_tracker);
            llOrderStatuses = (LinearLayout) itemView.findViewById(R.id.ll_order_statuses);
            llDeliveryBoyDetails = (LinearLayout) itemView.findViewById(R.id.ll_delivery_boy_details);
            ivDeliveryBoy = (ImageView) itemView.findViewById(R.id.iv_delivery_boy);
            tvDeliveryBoyInformation = (TextView) itemView.findViewById(R.id.tv_delivery_boy_information);
            tvDeliveryTimeInformation = (TextView) itemView.findViewById(R.id.tv_delivery_time_information);
            llRescheduleCancel = (LinearLayout) itemView.findViewById(R.id.ll_reschedule_cancel);
            tvReschedule = (TextView) itemView.findViewById(R.id.tv_reschedule);
            tvCancelOrder = (TextView) itemView.findViewById(R.id.tv_cancel_order);
            // Read right after lookup, before any bind changes it, so this holds the layout's own
            // margin.
            cancelOrderLeftMargin = ((LinearLayout.LayoutParams) tvCancelOrder.getLayoutParams()).leftMargin;
            llOrderRating = (LinearLayout) itemView.findViewById(R.id.ll_order_rating);
            tvReturnExchange = (TextView) itemView.findViewById(R.id.tv_return_exchange);
            rbRating = (RatingBar) itemView.findViewById(R.id.rb_rating);
            llPayOnlineOrZoppies = (LinearLayout) itemView.findViewById(R.id.ll_pay_online_or_zoppies);
            llPayOnline = (LinearLayout) itemView.findViewById(R.id.ll_pay_online);
            tvPendingAmount = (TextView) itemView.findViewById(R.id.tv_pending_amount);
            tvOnline = (TextView) itemView.findViewById(R.id.tv_online);
            tvByZoppies = (TextView) itemView.findViewById(R.id.tv_by_zoppies);
            tvOr = (TextView) itemView.findViewById(R.id.tv_or);
            tvPayText = (TextView) itemView.findViewById(R.id.tv_pay);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);


            // Add All views to hierarchy to remove padding bottom from bottommost view
            viewHierarchy.add(llHeader);
            viewHierarchy.add(llOrderTracker);
            viewHierarchy.add(cvMapView);
            viewHierarchy.add(llDeliveryBoyDetails);
            viewHierarchy.add(llPayOnlineOrZoppies);
            viewHierarchy.add(llRescheduleCancel);
            viewHierarchy.add(llOrderRating);
        }
    }

    /**
     * Shows the payment row when money is owed. The payment block later in onBindViewHolder does
     * the same and also fills it in.
     */
    private void setDetailsForPendingOrder(ViewHolder viewHolder, String reference) {

        if (order.getPayableAmount() > 0) {
            viewHolder.llPayOnlineOrZoppies.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the text view's left margin to the standard side margin. The cast means the view must
     * sit in a RelativeLayout.
     */
    private void setLayoutParamsForDeliveryInformation(TextView tv) {
        ((RelativeLayout.LayoutParams) tv.getLayoutParams()).leftMargin = ((int) parentActivity.getResources().getDimension(R.dimen.my_order_views_margin_left_right));
    }

    /**
     * Creates the map fragment and requests its map asynchronously for the WidgetBinder fragment.
     * The touch hook makes the RecyclerView stop intercepting the gesture, so a drag on the map
     * pans the map instead of scrolling the list.
     */
    private void setMapListeners() {
        mapFragment = new TouchHandleSupportMapFragment();
        mapFragment.getMapAsync(fragment); // Get the Async Map Here
        ((TouchHandleSupportMapFragment) mapFragment).setOnTouchListener(new TouchHandleSupportMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                fragment.recyclerView.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    /**
     * Must run after setMapListeners, since it adds mapFragment to the R.id.map container.
     * commitAllowingStateLoss lets the commit go through even after the host's state has been
     * saved, but the addition is then not kept in that saved state.
     */
    private void transactMapFragment() {
        FragmentTransaction ft = widgetBinder.getChildFragmentManager().beginTransaction();
        ft.add(R.id.map, mapFragment, "mapFragmentTag");
        ft.commitAllowingStateLoss();
    }

    //endregion

    //region :Public Methods

    public void fitTheMapToIncludeMarkers() {
        // Defers the camera move to onMapLoaded, because bounds with padding need a laid-out map.
        // setOnMapLoadedCallback keeps a single callback, so each call replaces the previous
        // pending one.
        if (mMap != null) {
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try {
                        CameraUpdate cus = null;//the camera between the markers
                        // With a known address the camera spans all markers, for example the home
                        // and the truck, with 120 px padding. Without one it centres the truck at
                        // zoom 15. A missing truck marker, or an empty list whose builder.build()
                        // throws IllegalStateException, ends in the catch, and the camera stays
                        // where it was.
                        if (isCustomerAddressSet) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (Marker marker : markers) {
                                builder.include(marker.getPosition());
                            }
                            cus = CameraUpdateFactory.newLatLngBounds(builder.build(), CAMERA_PADDING_TWO_MARKERS);
                        } else { // If the customer address is not set
                            cus = CameraUpdateFactory.newLatLngZoom(deliveryBoyMarker.getPosition(), ZOOM_LEVEL_FOR_ONE_MARKER);
                        }
                        mMap.animateCamera(cus);
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    public boolean isOrderTrackingEnabled() {
        return isOrderTrackingEnabled;
    }


    @Override
    public int layoutResId() {
        return R.layout.my_order_tracker_binder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reset every section on each bind so visibility left by an earlier bind of this holder
        // does not carry over.
        ViewHolder viewHolder = (ViewHolder) holder;
        // Hide Layouts
        viewHolder.llHeader.setVisibility(View.GONE);
        viewHolder.llDeliveryBoyDetails.setVisibility(View.GONE);
        viewHolder.llOrderRating.setVisibility(View.GONE);
        viewHolder.llPayOnlineOrZoppies.setVisibility(View.GONE);
        viewHolder.llRescheduleCancel.setVisibility(View.GONE);
        viewHolder.cvMapView.setVisibility(View.GONE);
        viewHolder.dividerBottom.setVisibility(View.GONE);
        viewHolder.tvDeliveryBoyInformation.setVisibility(View.GONE);
        viewHolder.ivDeliveryBoy.setVisibility(View.GONE);
        viewHolder.tvCancelOrder.setVisibility(View.GONE);


        // Only the first bind of this binder sets up the map fragment and the tracker, so later
        // binds keep the tracker as first built.
        if (isFirstTime) {

            isFirstTime = false;
            // Only a dispatched order gets a map; for other statuses mapFragment stays null and
            // mMap is never set.
            if (order.getStatus().equalsIgnoreCase("DISPATCHED")) {
                setMapListeners();
                // Add map fragment to our layout
                transactMapFragment();
            }
            // Makes the rating bar editable; the change listener set further down reports the
            // user's choice.
            viewHolder.rbRating.setIsIndicator(false);// Rating Bar can be changed by user

            // Setup Order Tracker Data
            String orderTrackerStatus = order.getOrderTrackerStatus();
            // The tracker is shown only if there are statuses and the order is neither COMPLETED
            // nor CANCELLED, both compared in exact case. Inside, a DISPATCHED order hides the
            // expected delivery time line.
            if (orderStatuses.size() != 0 && !order.getStatus().equals("COMPLETED") && !order.getStatus().equals("CANCELLED")) {
                // If we have tacker statuses, show order tracker
                viewHolder.llOrderTracker.setVisibility(View.VISIBLE);
                // Show the delivery time unless the order is dispatched or completed
                if (!(order.getStatus().equalsIgnoreCase("DISPATCHED") || order.getStatus().equalsIgnoreCase("COMPLETED"))) {
                    viewHolder.tvOrderTrackerDeliveryTime.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvOrderTrackerDeliveryTime.setVisibility(View.GONE);
                }
                // ViewHelper draws the status steps into llOrderStatuses and returns the progress
                // value for the current tracker status, which is applied to the progress bar
                // directly.
                int status = ViewHelper.addProgressBarStatuses(viewHolder.llOrderStatuses, orderTrackerStatus, orderStatuses, parentActivity);
                viewHolder.pbOrderStatus.setProgress(status);
            } else {
                // no tacker statuses, so hide order tracker
                viewHolder.llOrderTracker.setVisibility(View.GONE);
            }
        }

        String orderStatus = order.getStatus();
        // Built from the hash string resource followed by the reference number, and used for both
        // the header and the tracker label.
        String reference = parentActivity.getString(R.string.hash) + order.getReferenceNumber();
        String deliveryAgentName = order.getDeliveryBoyName();
        String deliveryAgentImageUrl = order.getDeliveryBoyImage();
        // The agent line is made visible whenever a name exists, but its text is set only in the
        // COMPLETED and DISPATCHED branches below.
        if (deliveryAgentName != null) {
            viewHolder.tvDeliveryBoyInformation.setVisibility(View.VISIBLE);
        }
        // The expected time takes priority; the customer's preferred time is used only when no
        // expected time is set.
        String preferredTime = order.getExpectedTime();
        if (preferredTime == null) {
            preferredTime = order.getPreferredTime();
        }
        // Status checks here ignore case. A completed order shows the header, agent details and
        // rating, with "delivered by" text when the agent is known and a plain delivered-between
        // line otherwise.
        if (orderStatus.equalsIgnoreCase("COMPLETED")) {
            // Show delivered status, delivery agent information, rating bar for order
            viewHolder.llHeader.setVisibility(View.VISIBLE);
            viewHolder.llDeliveryBoyDetails.setVisibility(View.VISIBLE);
            viewHolder.llOrderRating.setVisibility(View.VISIBLE);

            if (deliveryAgentName != null) {
                viewHolder.tvDeliveryBoyInformation.setText(Html.fromHtml(parentActivity.getString(R.string.delivered_by) + " <b>" + deliveryAgentName + "</b>"));
                viewHolder.tvDeliveryTimeInformation.setText(Html.fromHtml(parentActivity.getString(R.string.between) + " <b> " + preferredTime + "</b> " + StringUtils.getDateInEnglishFormat(order.getPreferredDate(), false)));
            } else {
                viewHolder.tvDeliveryTimeInformation.setText(Html.fromHtml(parentActivity.getString(R.string.delivered_between) + " <b> " + preferredTime + "</b> " + StringUtils.getDateInEnglishFormat(order.getPreferredDate(), false)));
            }
        } else if (orderStatus.equalsIgnoreCase("DISPATCHED")) {
            // Show dispatched by agent, delivery agent information
            viewHolder.llDeliveryBoyDetails.setVisibility(View.VISIBLE);
            // A dispatched order names the agent only when one is known, but always shows the
            // expected time window below.
            if (deliveryAgentName != null) {
                viewHolder.tvDeliveryBoyInformation.setText(Html.fromHtml(parentActivity.getString(R.string.dispatched_with) + " <b>" + deliveryAgentName + "</b>"));

            }

            viewHolder.tvDeliveryTimeInformation.setText(Html.fromHtml(parentActivity.getString(R.string.expected_between) + " <b> " + preferredTime + "</b> " + StringUtils.getDateInEnglishFormat(order.getPreferredDate(), false)));

        } else {
            // If the order is not COMPLETED or DISPATCHED, setup layout for this
            setDetailsForPendingOrder(viewHolder, reference);

        }

        // Show the order tracking map when markers are available
        if (isOrderTrackingEnabled && markers.size() > 0) {
            // The map card needs tracking to be enabled and at least one marker. Markers appear
            // only after setmMap or a location update, so a bind before either leaves the map
            // hidden even for a dispatched order.
            viewHolder.cvMapView.setVisibility(View.VISIBLE);
            fitTheMapToIncludeMarkers();
        }
        // Setup Order reference number or Order Header
        viewHolder.tvOrderHeader.setText(reference);
        viewHolder.tvOrderReferenceNumber.setText(reference);
        // The label starts with the pickup wording for PICKUP orders and the delivery wording
        // otherwise, followed by the time in bold and the date formatted with the year.
        viewHolder.tvOrderTrackerDeliveryTime.setText(Html.fromHtml((order.getType().equalsIgnoreCase("PICKUP") ? parentActivity.getString(R.string.pickup_between) : parentActivity.getString(R.string.delivery_between)) + " <b>" + preferredTime + "</b> " + StringUtils.getDateForOrderTrackingInformationWithYear(order.getPreferredDate())));

        // Setup Re-schedule or Cancel
        if (order.isSlotEditable()) {
            // The container is shown if either reschedule or cancel applies. The cancel margin is
            // restored here because the else branch may have set it to zero on an earlier bind.
            viewHolder.llRescheduleCancel.setVisibility(View.VISIBLE);
            viewHolder.tvReschedule.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) viewHolder.tvCancelOrder.getLayoutParams()).leftMargin = viewHolder.cancelOrderLeftMargin;
            viewHolder.tvReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRescheduleClickListener != null) {
                        onRescheduleClickListener.onRescheduleClick(order);
                    }
                }
            });
        } else {
            // Without a reschedule button to its left, the cancel button's left margin is set to
            // zero so it starts at the edge.
            viewHolder.tvReschedule.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) viewHolder.tvCancelOrder.getLayoutParams()).leftMargin = 0;
        }

        // Cancel can show on its own; its visibility was reset to GONE at the top of the bind.
        if (order.isCancellable()) {
            viewHolder.llRescheduleCancel.setVisibility(View.VISIBLE);
            viewHolder.tvCancelOrder.setVisibility(View.VISIBLE);
            viewHolder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancelOrderClickListener != null) {
                        onCancelOrderClickListener.onCancelClick(order.getReferenceNumber());
                    }
                }
            });
        }

        // Return Or Exchange
        if(order.getReturnStatus().equals("RETURNABLE")||order.getReturnStatus().equals("PLACED_FOR_RETURN"))
        {
            // Only these two return states show the button, with a different label for each; both
            // report the reference number when tapped.
            viewHolder.tvReturnExchange.setVisibility(View.VISIBLE);
            if(order.getReturnStatus().equals("PLACED_FOR_RETURN"))
            {
                viewHolder.tvReturnExchange.setText("View returns");
            }
            if(order.getReturnStatus().equals("RETURNABLE"))
            {
                viewHolder.tvReturnExchange.setText(parentActivity.getString(R.string.return_exchange));
            }
            viewHolder.tvReturnExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReturnClickListener != null) {
                        onReturnClickListener.onReturnClick(order.getReferenceNumber());
                    }
                }
            });
        }else{
            viewHolder.tvReturnExchange.setVisibility(View.GONE);
        }
        // Pay Online or Zoppies
        if (order.getPayableAmount() > 0) {
            // The payment row and the bottom divider appear together whenever money is owed.
            viewHolder.llPayOnlineOrZoppies.setVisibility(View.VISIBLE);
            viewHolder.dividerBottom.setVisibility(View.VISIBLE);

            viewHolder.tvPayText.setText(parentActivity.getString(R.string.pay) + " ");
            viewHolder.tvOnline.setText(parentActivity.getString(R.string.online));

            // addRule with 0 clears an anchor, so both position rules and both margins are reset
            // before one layout is chosen. Without this, a holder bound earlier in the other state
            // would keep BELOW and RIGHT_OF together.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.llPayOnline.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);

            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;

            // For a completed order the online link sits to the right of the pending amount on one
            // line. Otherwise it drops below the amount with top and left margins, and the amount
            // text adds the keep-cash-ready prompt.
            if (orderStatus.equalsIgnoreCase("COMPLETED")) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_pending_amount);
                viewHolder.tvPendingAmount.setText(Html.fromHtml("<b>" + parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getPayableAmount()) + "</b> " + parentActivity.getString(R.string.is_pending) + parentActivity.getString(R.string.full_stop) + " "));
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_pending_amount);
                layoutParams.topMargin = (int) parentActivity.getResources().getDimension(R.dimen.pay_online_or_zoppies_binder_pay_online_margin_top);
                layoutParams.leftMargin = (int) parentActivity.getResources().getDimension(R.dimen.my_order_views_margin_left_right);
                viewHolder.tvPendingAmount.setText(Html.fromHtml("<b>" + parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getPayableAmount()) + "</b> " + parentActivity.getString(R.string.is_pending) + parentActivity.getString(R.string.full_stop) + " " + parentActivity.getString(R.string.please_keep_cash_ready_or)));
            }
            // Hands the order and the pay data from the constructor to the listener unchanged.
            viewHolder.tvOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOnlineClickListener != null) {
                        onOnlineClickListener.onClick(order, jsonPayData);
                    }
                }
            });

            // With no zoppies the "or" and "by zoppies" parts are hidden, leaving only the online
            // option.
            if (userZoppies > 0) {
                viewHolder.tvOr.setText(" " + parentActivity.getString(R.string.or));
                viewHolder.tvOr.setVisibility(View.VISIBLE);
                viewHolder.tvByZoppies.setText(" " + parentActivity.getString(R.string.by_zoppies));
                viewHolder.tvByZoppies.setVisibility(View.VISIBLE);
                viewHolder.tvByZoppies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onByZoppiesClickListener != null) {
                            onByZoppiesClickListener.onClick(order, userZoppies);
                        }
                    }
                });
            } else {
                viewHolder.tvOr.setVisibility(View.GONE);
                viewHolder.tvByZoppies.setVisibility(View.GONE);
            }
        }


        // Setup Delivery Agent image if any
        if (deliveryAgentImageUrl != null) {
            // A null URL leaves the image hidden and applies the text margins instead. An empty
            // URL, or any exception while loading, shows the default picture.
            try {
                viewHolder.ivDeliveryBoy.setVisibility(View.VISIBLE);
                if (StringUtils.isStringNotNullAndNotEmpty(deliveryAgentImageUrl)) {
                    Picasso.with(parentActivity.getApplicationContext()).load(deliveryAgentImageUrl).placeholder(R.drawable.placeholder).into(viewHolder.ivDeliveryBoy);
                } else {
                    Picasso.with(parentActivity.getApplicationContext()).load(R.drawable.ic_default_picture).placeholder(R.drawable.placeholder).into(viewHolder.ivDeliveryBoy);
                }
            } catch (Exception e) {
                Picasso.with(parentActivity.getApplicationContext()).load(R.drawable.ic_default_picture).placeholder(R.drawable.placeholder).into(viewHolder.ivDeliveryBoy);
            }
        } else {
            // Change layout for delivery information to remove left margin
            setLayoutParamsForDeliveryInformation(viewHolder.tvDeliveryBoyInformation);
            setLayoutParamsForDeliveryInformation(viewHolder.tvDeliveryTimeInformation);
        }

        // Get Order Rating and set to rating bar
        float orderRating = (float) order.getRating();
        // Calling setRating before the new listener is attached keeps this programmatic value from
        // being reported as the user's rating.
        viewHolder.rbRating.setRating(orderRating);

        // Monitor Rating Changes
        viewHolder.rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Only changes made by the user with a non-zero value are reported, so setRating calls
            // and clearing the bar send nothing.
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser && rating != 0) {
                    if (onRatingClickListener != null) {
                        onRatingClickListener.onClick(order.getReferenceNumber(), rating);
                    }
                }
            }
        });

        // Remove bottom padding of bottommost view
        for (int i = viewHolder.viewHierarchy.size() - 1; i >= 0; i--) {
            // Starting from the bottom, the first visible section that is not a CardView gets the
            // bottom padding; the map card is skipped. setPadding also sets that view's left, top
            // and right padding to zero.
            View view = viewHolder.viewHierarchy.get(i);

            if (view.getVisibility() == View.VISIBLE && !(view instanceof CardView)) {
                view.setPadding(0, 0, 0, ((int) parentActivity.getResources().getDimension(R.dimen.my_orders_order_tracker_bottommost_view_padding_bottom)));
                break;
            }
        }
    }

    /**
     * Call when the binder is discarded; it detaches the click and map touch listeners and drops
     * the map and marker references. A later location update is then ignored because mMap is null.
     */
    public void onBinderDestroy() {
        setOnByZoppiesClickListener(null);
        setOnRescheduleClickListener(null);
        setOnCancelOrderClickListener(null);
        setOnOnlineClickListener(null);
        setOnReturnClickListener(null);
        // mapFragment exists only when the first bind saw a DISPATCHED order.
        if (mapFragment != null) {
            ((TouchHandleSupportMapFragment) mapFragment).setOnTouchListener(null);
        }
        mMap = null;
        markers.clear();
        deliveryBoyMarker = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Has no effect until setmMap has stored a map. The first call adds the truck marker, records
     * it in markers and fits the camera. Later calls rotate it toward the new point, animate it
     * there, refit the camera when the animation ends, and update the "last updated" title with
     * the given time.
     */
    public void setDeliveryBoyLocationInMap(double latitude, double longitude, String time) {
        // Sanity Check
        if (mMap != null) {
            LatLng newLatLngPosition = new LatLng(latitude, longitude);
            // Check if marker is already set for delivery boy
            if (deliveryBoyMarker == null) {
                deliveryBoyMarker = mMap.addMarker(new MarkerOptions().title(getActivity().getString(R.string.last_updated) + time).position(newLatLngPosition));
                deliveryBoyMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_truck_icon));
                deliveryBoyMarker.setFlat(true);
                markers.add(deliveryBoyMarker);
                if (deliveryBoyMarker != null) {
                    fitTheMapToIncludeMarkers();
                }
            } else {
                // Align the marker with the bearing between the old and new position
                deliveryBoyMarker.setRotation((float) OrderTrackingHelper.bearingBetweenLocations(deliveryBoyMarker.getPosition(), newLatLngPosition));
                // Animate marker to new vector
                Animator.AnimatorListener markerAnimationListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fitTheMapToIncludeMarkers();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };
                // Moves the marker along a linear path; the refit waits for onAnimationEnd so the
                // camera frames the final position.
                MarkerAnimation.animateMarkerToICS(deliveryBoyMarker, newLatLngPosition, new LatLngInterpolator.LinearFixed(), markerAnimationListener);
                // Set the new update time
                deliveryBoyMarker.setTitle(getActivity().getString(R.string.last_updated) + time);
            }
        }

    }
    //endregion


    //region :Setters
    public void setOnByZoppiesClickListener(OnByZoppiesClickListener onByZoppiesClickListener) {
        this.onByZoppiesClickListener = onByZoppiesClickListener;
    }

    public void setOnCancelOrderClickListener(OnCancelOrderClickListener onCancelOrderClickListener) {
        this.onCancelOrderClickListener = onCancelOrderClickListener;
    }

    public void setOnOnlineClickListener(OnOnlineClickListener onOnlineClickListener) {
        this.onOnlineClickListener = onOnlineClickListener;
    }

    public void setOnRatingClickListener(OnRatingClickListener onRatingClickListener) {
        this.onRatingClickListener = onRatingClickListener;
    }

    public void setOnRescheduleClickListener(OnRescheduleClickListener onRescheduleClickListener) {
        this.onRescheduleClickListener = onRescheduleClickListener;
    }
    public void setOnReturnClickListener(OnReturnClickListener onReturnClickListener) {
        this.onReturnClickListener = onReturnClickListener;
    }
    /**
     * Read only during binding, so the map card appears or hides on the next bind.
     */
    public void setOrderTrackingEnabled(boolean orderTrackingEnabled) {
        isOrderTrackingEnabled = orderTrackingEnabled;
    }

    /**
     * For any status other than DISPATCHED the map is not stored, so every map method stays inert.
     * For a dispatched order with a known address, each call adds a home marker to markers without
     * fitting the camera.
     */
    public void setmMap(GoogleMap mMap) {

        // When the order status is dispatched, set the map and show markers on map
        if (order.getStatus().equalsIgnoreCase("DISPATCHED")) {
            this.mMap = mMap;
            if (isCustomerAddressSet) {
                LatLng latLng = new LatLng(order.getDeliveryAddress().getLatitude(), order.getDeliveryAddress().getLongitude());
                Marker customerMarker = this.mMap.addMarker(new MarkerOptions().title(parentActivity.getString(R.string.you)).position(latLng));
                customerMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_home));
                markers.add(customerMarker);

            }
        }
    }
    //endregion

    //region :Callback Interfaces
    public interface OnByZoppiesClickListener {
        /**
         * Receives the order and the zoppie count passed to the constructor.
         */
        void onClick(Order order, int noOfZoppies);
    }

    public interface OnRatingClickListener {
        /**
         * Called with the order's reference number and a non-zero rating chosen by the user.
         */
        void onClick(String orderId, float rating);
    }

    public interface OnRescheduleClickListener {
        /**
         * Receives the whole order when the user taps reschedule on a slot-editable order.
         */
        void onRescheduleClick(Order order);
    }
    public interface OnReturnClickListener {
        /**
         * Receives the reference number for both returnable and already-placed returns.
         */
        void onReturnClick(String referenceNumber);
    }
    public interface OnCancelOrderClickListener {
        /**
         * Receives the order's reference number, not an internal id.
         */
        void onCancelClick(String orderId);
    }

    public interface OnOnlineClickListener {
        /**
         * Receives the order and the JSON pay data given to the constructor.
         */
        void onClick(Order order, JSONObject jsonObject);
    }
    //endregion
}
