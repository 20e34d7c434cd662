/*
 * Fills the order-summary row of the thank-you screen from one Order and, on first bind only,
 * opens the payment gateway and records the completed order. The constructor keeps the activity as
 * a MainActivity, which the payment-gateway call needs. onBindViewHolder writes every amount, slot
 * and address field and sets each optional row's visibility explicitly, so a recycled row never
 * keeps state from an earlier bind. Two flags on the binder instance, isFirstTime and
 * isTransactionTracked, make the gateway call and the analytics call one-shot while the rest of
 * the bind runs every time.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.Address;
import com.ralvilin.pojo.Order;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

import org.json.JSONObject;

public class ThankYouModuleBinder extends AbstractBinder<BinderWidgetTypes> {
    /**
     * The constructor casts the passed Activity, so building this binder from any other activity
     * type throws ClassCastException.
     */
    private MainActivity parentActivity;
    private JSONObject jsonData;
    private Order order;
    private boolean isFragVisible;
    private String cardHeading;
    /**
     * Cleared after the payment gateway is first opened; it is never set back, so later rebinds of
     * this instance skip the gateway.
     */
    private boolean isFirstTime = true;
    /**
     * Set before the analytics call, so it stays set even when that call throws.
     */
    private boolean isTransactionTracked = false;

    protected ThankYouModuleBinder(Activity context, Order order, JSONObject jsonData, Boolean isFragVisible, String cardHeading) {
        super(context, BinderWidgetTypes.THANK_YOU_MODULE);
        parentActivity = (MainActivity) context;
        this.order = order;
        this.jsonData = jsonData;
        this.isFragVisible = isFragVisible;
        this.cardHeading = cardHeading;
    }

    /**
     * Any exception from the order-complete event is caught and passed to the tracker, so
     * analytics errors never stop the row from binding.
     */
    private void addTransactionToAnalytics() {
        try {
            CrashlyticsUtils.trackOrderCompleteEvent(order, parentActivity.getApplicationContext());
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }

    }

    @Override
    public int layoutResId() {
        return R.layout.thank_you_screen_order_summary;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThankYouModuleBinder.ViewHolder vH = (ViewHolder) holder;

        // Open the payment gateway only once for unpaid online orders
        if (order.getPaymentOption().equalsIgnoreCase("Online") && order.getPayableAmount() > 0 && isFirstTime) {
            // The flag is cleared before the gateway opens, so a rebind that happens while the
            // gateway is starting does not open it a second time.
            isFirstTime = false;
            parentActivity.openPaymentGateway(jsonData, order);
        }

        // Runs only on the first bind of this binder instance, so rebinds don't record the event again.
        if (!isTransactionTracked) {
            isTransactionTracked = true;
            addTransactionToAnalytics();
        }

        vH.tvThankYouPageOrderId.setText("Order Summary");
        // The reference number is shown after the hash string resource.
        vH.tvOrderReferenceNumber.setText(parentActivity.getString(R.string.hash) + order.getReferenceNumber());
        // Only the exact type "PICKUP" counts as pickup; a null or any other type is shown as
        // delivery.
        if (order.getType() != null && order.getType().equals("PICKUP")) {
            vH.tvThankYouPageOrderType.setText(StringUtils.capitalizeFirstLetterOfEveryWord("PICKUP"));
        } else {
            vH.tvThankYouPageOrderType.setText(StringUtils.capitalizeFirstLetterOfEveryWord("DELIVERY"));
        }
        vH.tvThankYouPagePrice.setText(parentActivity.getResources().getString(R.string.currency_symbol) + "  " + StringUtils.formatToTwoDecimalValue(order.getAmount()));
        vH.tvThankYouPageDiscountsAndSavings.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getSkuDiscount()));
        vH.tvThankYouPageAmountPayable.setText(parentActivity.getResources().getString(R.string.currency_symbol) + "  " + StringUtils.formatToTwoDecimalValue(order.getPayableAmount()));
        vH.tvThankYouPageSelectedSlot.setText(StringUtils.getPreferredDate(order.getPreferredDate()) + ", " + order.getPreferredTime());
        vH.tvThankYouPageItemsInOrder.setText(order.getItemsCount() + " Items");
        // Payment status is always cleared, and the applied-coupon field always shows "-",
        // whatever the order holds.
        vH.tvThankYouPagePaymentStatus.setText("");
        vH.tvThankYouPageAppliedCoupon.setText("-");
        vH.tvThankYouPageShippingCharges.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getShipping()));
        vH.tvThankYouPageZoppiesDiscount.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getZoppieDiscount()));
        // The coupon row is shown by default and hidden below only when there is cashback but no
        // coupon discount. With cashback 20 and coupon 0, the coupon row is hidden and the
        // cashback row shown; with cashback 0, the cashback row is hidden and the coupon row stays
        // visible even at 0.
        vH.tvThankYouPageStringCouponDiscount.setVisibility(View.VISIBLE);
        vH.tvThankYouPageCouponDiscount.setVisibility(View.VISIBLE);
        vH.tvThankYouPageCouponDiscount.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getCouponDiscount()));
        if(order.getCouponDiscountCashBack()>0)
        {
            vH.tvThankYouPageStringCouponDiscountCashBack.setVisibility(View.VISIBLE);
            vH.tvThankYouPageCouponDiscountCashBack.setVisibility(View.VISIBLE);
            vH.tvThankYouPageCouponDiscountCashBack.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getCouponDiscountCashBack()));
            if(order.getCouponDiscount()<=0)
            {
                vH.tvThankYouPageStringCouponDiscount.setVisibility(View.GONE);
                vH.tvThankYouPageCouponDiscount.setVisibility(View.GONE);
            }
        }
        else
        {
            vH.tvThankYouPageStringCouponDiscountCashBack.setVisibility(View.GONE);
            vH.tvThankYouPageCouponDiscountCashBack.setVisibility(View.GONE);
        }
        // The packing row is hidden when packing charges are zero or negative; both branches set
        // visibility because the row may be recycled.
        if(order.getPackingCharges()>0)
        {
            vH.tvThankYouPagePackingChargesText.setVisibility(View.VISIBLE);
            vH.tvThankYouPagePackingCharges.setVisibility(View.VISIBLE);
            vH.tvThankYouPagePackingCharges.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(order.getPackingCharges()));
        }
        else
        {
            vH.tvThankYouPagePackingChargesText.setVisibility(View.GONE);
            vH.tvThankYouPagePackingCharges.setVisibility(View.GONE);
        }
        // Stays empty when the chosen address is null, which clears any address left over from an
        // earlier bind.
        String addr = "";
        // The same "PICKUP" test as above picks the address, so a null type falls through to the
        // delivery address.
        if (order.getType() != null && order.getType().equals("PICKUP")) {
            Address pickupAddress = order.getPickUpAddress();
            if (pickupAddress != null) {
                // Only the pickup address has a name line, and only when the name is non-null; the
                // delivery address begins at its street line.
                if (pickupAddress.getName() != null) {
                    addr += pickupAddress.getName() + "\n";
                }
                addr = addr + pickupAddress.getAddress() + "\n" + pickupAddress.getLandmark() + "\n" + pickupAddress.getCity() + " - " + pickupAddress.getPincode();
            }
        } else {
            Address deliveryAddress = order.getDeliveryAddress();
            if (deliveryAddress != null) {
                addr = deliveryAddress.getAddress() + "\n" + deliveryAddress.getLandmark() + "\n" + deliveryAddress.getCity() + " - " + deliveryAddress.getPincode();
            }
        }

        // The heading is the order type followed by " ADDRESS", passed through the capitalization
        // helper; cardHeading is used only when the type is null.
        if (order.getType() != null) {
            vH.tvDeliverText.setText(StringUtils.capitalizeFirstLetterOfEveryWord(order.getType() + " ADDRESS"));
        } else {
            vH.tvDeliverText.setText(cardHeading);
        }

        vH.tvCheckoutAddress.setText(addr);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ThankYouModuleBinder.ViewHolder(view);
    }

    /**
     * Looks up each TextView of the summary layout once per inflated row, so binding does no view
     * searches.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvThankYouPageOrderId;
        private TextView tvThankYouPageOrderType;
        private TextView tvThankYouPagePrice;
        private TextView tvThankYouPageAppliedCoupon;
        private TextView tvThankYouPageDiscountsAndSavings;
        private TextView tvThankYouPageAmountPayable;
        private TextView tvThankYouPageSelectedSlot;
        private TextView tvThankYouPageItemsInOrder;
        private TextView tvThankYouPagePaymentStatus;
        private TextView tvThankYouPageCouponDiscount;
        private TextView tvThankYouPageStringCouponDiscount;
        private TextView tvThankYouPageCouponDiscountCashBack;
        private TextView tvThankYouPageStringCouponDiscountCashBack;
        private TextView tvThankYouPageShippingCharges;
        private TextView tvThankYouPagePackingCharges;
        private TextView tvThankYouPagePackingChargesText;
        private TextView tvThankYouPageZoppiesDiscount;
        private TextView tvThankYouPageStringZoppiesDiscount;
        private TextView tvDeliverText;
        private TextView tvCheckoutAddress;
        private TextView tvOrderReferenceNumber;

        public ViewHolder(View view) {
            super(view);
            tvThankYouPageOrderId = (TextView) view.findViewById(R.id.tv_order_summary);
            tvThankYouPageOrderType = (TextView) view.findViewById(R.id.tv_order_type);
            tvThankYouPagePrice = (TextView) view.findViewById(R.id.tv_price);
            tvThankYouPageAppliedCoupon = (TextView) view.findViewById(R.id.tv_applied_coupon);
            tvThankYouPageDiscountsAndSavings = (TextView) view.findViewById(R.id.tv_discounts_and_savings);
            tvThankYouPageAmountPayable = (TextView) view.findViewById(R.id.tv_amount_payable);
            tvThankYouPageSelectedSlot = (TextView) view.findViewById(R.id.tv_selected_slot);
            tvThankYouPageItemsInOrder = (TextView) view.findViewById(R.id.tv_items_in_order);
            tvThankYouPagePaymentStatus = (TextView) view.findViewById(R.id.tv_payment_status);
            tvThankYouPageCouponDiscount = (TextView) view.findViewById(R.id.tv_coupon_discounts_saving);
            tvThankYouPageStringCouponDiscount = (TextView) view.findViewById(R.id.tv_coupon_discount_text);
            tvThankYouPageCouponDiscountCashBack = (TextView) view.findViewById(R.id.tv_coupon_discount_cashback);
            tvThankYouPageStringCouponDiscountCashBack = (TextView) view.findViewById(R.id.tv_string_coupon_discount_cashback);
            tvThankYouPageShippingCharges = (TextView) view.findViewById(R.id.tv_shipping_charges);
            tvThankYouPagePackingCharges = (TextView) view.findViewById(R.id.tv_packing_charges);
            tvThankYouPagePackingChargesText = (TextView) view.findViewById(R.id.tv_packing_charges_text);
            tvThankYouPageZoppiesDiscount = (TextView) view.findViewById(R.id.tv_zoppies_discounts_saving);
            tvThankYouPageStringZoppiesDiscount = (TextView) view.findViewById(R.id.tv_zoppies_discount_text);
            tvDeliverText = (TextView) view.findViewById(R.id.tv_card_heading);
            tvCheckoutAddress = (TextView) view.findViewById(R.id.tv_selected_address);
            tvOrderReferenceNumber = (TextView) view.findViewById(R.id.tv_order_reference_number);
        }
    }
}
