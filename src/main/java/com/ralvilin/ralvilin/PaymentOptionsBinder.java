/*
 * Drives the checkout payment widget. It reads paymentOption, allowSubstitutes, userDetails,
 * zoppies and transactionDetails from the JSON given at construction and fills the held views
 * through CheckoutHelper. It also wires the coupon, zoppie-redemption, cash/online and place-order
 * controls. Redeemed zoppies are re-evaluated by handleRedeemZoppiesInput on bind, on editor
 * actions, on touches of the RecyclerView and before an order is placed; each pass rewrites the
 * TransactionDetails amounts and asks CheckoutHelper to redraw them. The chosen option, used
 * zoppies and user details live in fields, so every click reads whatever the latest bind or click
 * left there. Coupon and order work is handed to listeners set through the setters.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvilin.helpers.CheckoutHelper;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.TransactionDetails;
import com.ralvilin.pojo.UserDetails;

import app.binder.recycler.AbstractBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsBinder extends AbstractBinder<BinderWidgetTypes> {

    private OnApplyCouponClickListener onApplyCouponClickListener;
    private OnPaymentOptionClickListener onPaymentOptionClickListener;
    private OnPlaceOrderClickListener onPlaceOrderClickListener;
    private OnInitializeListener onInitializeListener;

    private JSONObject jsonData;
    private CheckoutHelper checkoutHelper;
    private RecyclerView recyclerView;

    private MainActivity parentActivity;
    /**
     * Null until the first bind, then kept across binds; after a successful bind it holds "cash"
     * or "online".
     */
    private String paymentOption;
    /**
     * Balance read from the "zoppies" key; if the key is missing it keeps its previous value,
     * initially 0.
     */
    private long zoppiesInAccount = 0;
    /**
     * Result of the last clamp in handleRedeemZoppiesInput; this is what the place-order listener
     * receives.
     */
    private long usedZoppies = 0;
    private UserDetails userDetails = null;
    private boolean allowSubstitutes = true;

    private boolean isFirstTime = true;

    protected PaymentOptionsBinder(Activity context, JSONObject jsonObject, CheckoutHelper instance,
        RecyclerView rvList) {

        super(context, BinderWidgetTypes.PAYMENT_OPTIONS);
        // The cast fails with ClassCastException unless the activity passed in is a MainActivity.
        parentActivity = (MainActivity) context;

        jsonData = jsonObject;
        checkoutHelper = instance;
        recyclerView = rvList;
    }

    @Override
    public int layoutResId() {

        return R.layout.payment_details_widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {

        return new ViewHolder(view);
    }

    /**
     * Converts the typed zoppie count into a credit at 10 zoppies per currency unit and caps it at
     * both the balance and the total due. Example: cart 200, coupon 20, shipping 30, packing 0
     * gives a total of 210 and a cap of 2100. With 5000 in the account and 3000 typed, 2100 are
     * used, giving a credit of 210.0 and 0 payable. With 500 in the account and 300 typed, the
     * credit is 30.0 and 180.0 is payable.
     */
    private void handleRedeemZoppiesInput(final ViewHolder holder, TransactionDetails transactionDetails) {

        usedZoppies = 0;
        // Empty text skips parsing. Non-numeric text throws inside the try and is swallowed, so
        // both cases leave 0.
        if (!holder.etRedeemZoppies.getText().toString().equals("")) {
            try {
                usedZoppies = Long.valueOf(holder.etRedeemZoppies.getText().toString());
            }
            catch (Exception ex) {}
        }

        double couponDiscount = transactionDetails.getCouponDiscount();
        double cartAmount = transactionDetails.getActualAmount();
        double shipping = transactionDetails.getShipping();
        double packing = transactionDetails.getPacking();
        long maximumUsableZoppies = zoppiesInAccount;


            // The balance is only lowered to the total due times 10, floored, so the credit can
            // never exceed what is owed.
            if(zoppiesInAccount > ((cartAmount - couponDiscount + shipping + packing) * 10.0)) {
                maximumUsableZoppies = (long)Math.floor((cartAmount  - couponDiscount + shipping+ packing) * 10.0);
            }

        if (usedZoppies > maximumUsableZoppies) {

            usedZoppies = maximumUsableZoppies;
        }

        // Negative input such as "-5" parses successfully and ends up as 0 here.
        if (usedZoppies < 0) {
            usedZoppies = 0;
        }

            usedZoppies = (long)Math.floor(usedZoppies);

        // The count, credit and payable amount are all written back onto the holder's
        // TransactionDetails before the redraw.
        transactionDetails.setUseZoppies(usedZoppies);
        double zoppiesCredit = usedZoppies / 10.0;
        transactionDetails.setAmountPaidByZoppies(zoppiesCredit);
        double payableAmount = cartAmount - couponDiscount - zoppiesCredit + shipping + packing;

        transactionDetails.setPayableAmount(payableAmount);

        checkoutHelper.updateTransactionDetails(holder, transactionDetails);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Coupon result rows start hidden on every bind, before any data is applied.
        final ViewHolder _holder = (ViewHolder) holder;
        _holder.tvCouponDiscountCashBack.setVisibility(View.GONE);
        _holder.tvStringCouponDiscountCashBack.setVisibility(View.GONE);
        _holder.tvAppliedCoupon.setVisibility(View.GONE);
        _holder.tvStringAppliedCoupon.setVisibility(View.GONE);
        _holder.tvCouponStatus.setVisibility(View.GONE);

        try {
            // The JSON value is only a first default, so a later rebind keeps the user's last
            // cash/online choice.
            if(paymentOption == null) {
                paymentOption = jsonData.getString("paymentOption");
            }

            if(onInitializeListener != null) {
                // On a freshly created holder, couponCode is still the empty string.
                onInitializeListener.onClick(_holder.couponCode, paymentOption, _holder);
            }

            // getBoolean, getJSONObject and getString throw if their key is missing. That jumps to
            // the empty catch and skips everything after it in this block, including amounts and
            // radio images. The click listeners below are still attached.
            allowSubstitutes = jsonData.getBoolean("allowSubstitutes");
            updateApplyCoupon(_holder);


            JSONObject userDetailsJson = jsonData.getJSONObject("userDetails");
            userDetails = new UserDetails(userDetailsJson);
            long zoppies = 0;

            // A missing "zoppies" key is tolerated: 0 is displayed and zoppiesInAccount keeps its
            // earlier value.
            try {
                zoppies = jsonData.getLong("zoppies");
                zoppiesInAccount = zoppies;
            }
            catch (JSONException ex) {
            }



            _holder.tvZoppiesinAccount.setText(
                Html.fromHtml("You have <b>" + zoppies + "</b> Zoppies in account."));

            if (checkoutHelper != null) {
                checkoutHelper.validateCoupon(_holder, jsonData.getJSONObject("transactionDetails"));
            }

            // Stored on the holder so that every listener below works on this same instance.
            _holder.transactionDetails = new TransactionDetails(jsonData.getJSONObject("transactionDetails"));
            checkoutHelper.updateTransactionDetails(_holder, _holder.transactionDetails);

            // Handling event on et_redeem_zoppies
            _holder.etRedeemZoppies.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {

                        _holder.etRedeemZoppies.clearFocus();
                        handleRedeemZoppiesInput(_holder, _holder.transactionDetails);
                    }

                    // Returning false leaves the editor's default handling of the action in place.
                    return false;
                }
            });

            // Applies any text already in the field right away, so the shown amounts match it.
            handleRedeemZoppiesInput(_holder, _holder.transactionDetails);

            if (paymentOption.equals("cash")) {

                _holder.ivRadioButtonCod.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_filled));

                _holder.ivRadioButtonOnline.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_default));
            }
            else {
                // Any value other than "cash" is normalised to "online" and shown as selected.
                paymentOption = "online";

                _holder.ivRadioButtonOnline.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_filled));

                _holder.ivRadioButtonCod.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_default));
            }
        }
        catch (JSONException ex) {}

        // Attached outside the try, so option switching still works when JSON parsing failed part
        // way.
        _holder.rlCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentOption = "cash";
                _holder.ivRadioButtonCod.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_filled));

                _holder.ivRadioButtonOnline.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_default));

                if (onPaymentOptionClickListener != null) {
                    onPaymentOptionClickListener.onClick(_holder.couponCode, _holder, paymentOption);
                }
            }
        });

        _holder.rlOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentOption = "online";
                _holder.ivRadioButtonOnline.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_filled));

                _holder.ivRadioButtonCod.setImageDrawable(
                    parentActivity.getResources().getDrawable(R.drawable.radio_button_default));

                if (onPaymentOptionClickListener != null) {

                    onPaymentOptionClickListener.onClick(_holder.couponCode, _holder, paymentOption);
                }
            }
        });

        _holder.btPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without a listener. Zoppies are recomputed first so that text
                // typed without an editor action is included, and a default address is required.
                if (onPlaceOrderClickListener != null) {

                    if (userDetails != null && userDetails.getDefaultAddress() != null) {
                        handleRedeemZoppiesInput(_holder, _holder.transactionDetails);
                        onPlaceOrderClickListener.onClick(userDetails, _holder, usedZoppies, paymentOption, allowSubstitutes);
                    }
                    else {

                        Toast.makeText(parentActivity,
                            "Please add address to be able to place order", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // A view holds only one touch listener, so each bind replaces the previous one. A finger
        // lift anywhere while the redeem field has focus commits the value and hides the keyboard.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ((_holder.etRedeemZoppies.isFocused()) && event.getAction() == MotionEvent.ACTION_UP) {

                    _holder.etRedeemZoppies.clearFocus();
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handleRedeemZoppiesInput(_holder, _holder.transactionDetails);
                }

                // Returning false lets the RecyclerView keep handling the touch, for example
                // scrolling.
                return false;
            }
        });
    }

    /**
     * The button's label selects its mode. When it equals the apply string, the typed code is
     * sent. Otherwise the click removes the current coupon.
     */
    private void updateApplyCoupon(final ViewHolder _holder) {

        _holder.btApplyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onApplyCouponClickListener != null) {

                    if (_holder.btApplyCoupon.getText().equals(parentActivity.getResources().getString(R.string.apply))) {
                        if(!_holder.etApplyCoupon.getText().toString().equals("")) {
                            // couponCode is compared with the lower-cased input, but the listener
                            // receives the text as typed. Empty input is ignored without feedback.
                            if(!_holder.couponCode.equals(_holder.etApplyCoupon.getText().toString().toLowerCase())) {
                                String enteredCouponCode = _holder.etApplyCoupon.getText().toString();
                                onApplyCouponClickListener.onClick(enteredCouponCode, parentActivity.getString(R.string.applying_coupon), _holder, paymentOption);
                            }
                            else {
                                Toast.makeText(getActivity(), "Coupon has been already applied", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    else {
                        // couponCode is cleared even when no coupon is applied, but the cookie and
                        // the listener are only touched when isCouponApplied is true.
                        _holder.couponCode = "";
                        if(_holder.isCouponApplied) {
                            // The "coupon" cookie is deleted before the listener is told to remove
                            // the coupon, using an empty code.
                            RalviLinHttpClient.deleteCookie(RalviLinHttpClient.getCookie("coupon"));
                            onApplyCouponClickListener.onClick("", parentActivity.getString(R.string.removing_coupon), _holder, paymentOption);
                        }
                    }
                }
            }
        });

        _holder.etApplyCoupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // NEXT and GO only drop focus from the coupon field; no coupon is applied from the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    _holder.etApplyCoupon.clearFocus();
                }
                else if(actionId == EditorInfo.IME_ACTION_GO) {
                    _holder.etApplyCoupon.clearFocus();
                }
                return false;
            }
        });
    }

    public void setOnApplyCouponClickListener(OnApplyCouponClickListener onApplyCouponClickListener) {

        this.onApplyCouponClickListener = onApplyCouponClickListener;
    }

    public void setOnInitializeListener(OnInitializeListener onInitializeListener) {

        this.onInitializeListener = onInitializeListener;
    }

    public void setOnPaymentOptionClickListener(
        OnPaymentOptionClickListener onPaymentOptionClickListener) {

        this.onPaymentOptionClickListener = onPaymentOptionClickListener;
    }

    public void setOnPlaceOrderClickListener(OnPlaceOrderClickListener onPlaceOrderClickListener) {

        this.onPlaceOrderClickListener = onPlaceOrderClickListener;
    }

    public interface OnInitializeListener {

        public void onClick(String couponCode, String paymentOption, ViewHolder holder);
    }

    /**
     * usedZoppies is already clamped to the balance and the amount due when this is called.
     */
    public interface OnPlaceOrderClickListener {

        public void onClick(UserDetails userDetails, ViewHolder holder, long usedZoppies, String paymentOption, boolean allowSubstitutes);
    }

    public interface OnApplyCouponClickListener {

        public void onClick(String enteredCouponCode, String message, ViewHolder holder, String paymentOption);
    }

    public interface OnPaymentOptionClickListener {

        public void onClick(String couponCode, ViewHolder holder, String paymentOption);
    }

    /**
     * Besides the looked-up views, it carries per-row state: couponCode, isCouponApplied and the
     * TransactionDetails that the listeners share.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Starts empty; the apply path compares against it, and the remove path resets it.
         */
        public String couponCode = "";
        public boolean isCouponApplied = false;
        public TransactionDetails transactionDetails;

        public TextView btPayOnline;
        public TextView btCashOnDelivery;

        public EditText etRedeemZoppies;
        public EditText etApplyCoupon;

        public TextView tvZoppiesinAccount;
        public TextView tvPaidByZoppies;
        public TextView tvPendingAmount;
        public TextView tvCouponDiscount;
        public TextView tvStringCouponDiscount;
        public TextView tvAppliedCoupon;
        public TextView tvStringAppliedCoupon;
        public TextView tvCartAmount;
        public TextView tvAmountPayable;

        public TextView tvShippingCharges;
        public TextView tvStringShippingCharges;

        public TextView tvPackingCharges;
        public TextView tvStringPackingCharges;
        public TextView tvItemsInOrder;

        public Button btPlaceOrder;
        public TextView btApplyCoupon;

        public ImageView pbPaymentWidget;
        public RelativeLayout rlPaymentWidget;
        public TextView tvUpadatingPaymentDetails;

        public ImageView ivRadioButtonOnline;
        public ImageView ivRadioButtonCod;
        public RelativeLayout rlOnline;
        public RelativeLayout rlCash;

        public TextView tvCouponStatus;

        public TextView tvCouponDiscountCashBack;
        public TextView tvStringCouponDiscountCashBack;

        public ViewHolder(View v) {
            super(v);
            btPayOnline = (TextView) v.findViewById(R.id.tv_pay_online);
            btCashOnDelivery = (TextView) v.findViewById(R.id.tv_cash_on_delivery);
            etRedeemZoppies = (EditText) v.findViewById(R.id.et_redeem_zoppies);
            tvZoppiesinAccount = (TextView) v.findViewById(R.id.tv_zoppies_in_account);
            tvCouponDiscount = (TextView) v.findViewById(R.id.tv_coupon_discount);
            tvCouponDiscountCashBack = (TextView) v.findViewById(R.id.tv_coupon_discount_cashback);

            tvStringCouponDiscount = (TextView) v.findViewById(R.id.tv_string_coupon_discount);
            tvStringCouponDiscountCashBack = (TextView) v.findViewById(R.id.tv_string_coupon_discount_cashback);
            tvPaidByZoppies = (TextView) v.findViewById(R.id.tv_paid_by_zoppies);
            tvAmountPayable = (TextView) v.findViewById(R.id.tv_amount_payable);
            tvPendingAmount = (TextView) v.findViewById(R.id.tv_pending_amount);
            btPlaceOrder = (Button) v.findViewById(R.id.bt_place_order);
            tvStringAppliedCoupon = (TextView) v.findViewById(R.id.tv_string_coupon_applied);
            tvAppliedCoupon = (TextView) v.findViewById(R.id.tv_coupon_applied);
            tvCartAmount = (TextView) v.findViewById(R.id.tv_cart_amount);

            tvShippingCharges = (TextView) v.findViewById(R.id.tv_shipping_charges);
            tvStringShippingCharges = (TextView) v.findViewById(R.id.tv_string_shipping_charges);

            tvPackingCharges = (TextView) v.findViewById(R.id.tv_packing_charges);
            tvStringPackingCharges = (TextView) v.findViewById(R.id.tv_string_packing_charges);
            tvItemsInOrder = (TextView) v.findViewById(R.id.tv_items_in_order);
            pbPaymentWidget = (ImageView) v.findViewById(R.id.pb_payment_widget);
            // The background must be an AnimationDrawable or this cast throws. The animation is
            // started once and the view is then hidden, so it is already running whenever the view
            // is shown.
            AnimationDrawable frameAnimation =
                (AnimationDrawable) pbPaymentWidget.getBackground();
            frameAnimation.start();
            pbPaymentWidget.setVisibility(View.GONE);
            rlPaymentWidget = (RelativeLayout)v.findViewById(R.id.rl_payment_widget);
            tvUpadatingPaymentDetails = (TextView)v.findViewById(R.id.tv_updating_payment_details);
            etApplyCoupon = (EditText)v.findViewById(R.id.et_apply_coupon);
            btApplyCoupon = (TextView)v.findViewById(R.id.tv_apply_coupon);


            ivRadioButtonOnline = (ImageView) v.findViewById(R.id.iv_radio_button_online);
            ivRadioButtonCod = (ImageView) v.findViewById(R.id.iv_radio_button_cod);

            rlOnline = (RelativeLayout) v.findViewById(R.id.rl_online);
            rlCash = (RelativeLayout) v.findViewById(R.id.rl_cash);

            tvCouponStatus = (TextView) v.findViewById(R.id.tv_coupon_status);

        }
    }
}
