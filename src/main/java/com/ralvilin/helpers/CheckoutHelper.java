/*
 * Drives the payment section of checkout for one MainActivity and its WidgetBinder.
 * fetchTransactionDetails builds request params, and requestTransactionSnaphot posts them to
 * "transactionSnapshot.json". The reply then goes through handleRequestTransactionSnapshot into
 * validateCoupon and updateTransactionDetails, which fill the views of a
 * PaymentOptionsBinder.ViewHolder. placeOrder posts to "thankyou.json", and handlePlaceOrder
 * either renders the returned widgets as the thank-you page or shows an error dialog. Shared state
 * is the two progress dialogs, the last snapshot params that the Retry button resends, and
 * isFragVisible, which every listener callback and every error, coupon or message dialog checks
 * first.
 */
package com.ralvilin.helpers;

import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.ralvilin.R;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.Slot;
import com.ralvilin.pojo.TransactionDetails;
import com.ralvilin.pojo.UserDetails;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.views.CommonDialogFragment;
import com.ralvilin.ralvilin.MainActivity;
import com.ralvilin.ralvilin.PaymentOptionsBinder;
import com.ralvilin.ralvilin.WidgetBinder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutHelper {


    /**
     * Replaced by each request, so it refers only to the most recent snapshot or order call.
     */
    private NetworkAdapter networkAdapter;
    private String requestType;
    /**
     * When isFragVisible is false, listener callbacks do nothing and no error, coupon or message
     * dialog is shown. isTransactionSnapshotRequested becomes true once a non-empty snapshot reply
     * has been handled.
     */
    private boolean isFragVisible, isTransactionSnapshotRequested = false;
    /**
     * Params of the latest requestTransactionSnaphot call; the Retry button of the snapshot error
     * dialog resends exactly these.
     */
    private RequestParams requestTransactionSnaphotParams;
    private WidgetBinder widgetBinder;
    /**
     * Blocking dialog for a snapshot request, created only when a non-empty dialogMessage is
     * passed; the snapshot reply and error paths dismiss it.
     */
    private ProgressDialog couponProgressDialog;
    /**
     * Created by placeOrder and dismissed by both handlePlaceOrder overloads and by
     * showPlaceOrderErrorMessage.
     */
    private ProgressDialog placeOrderProgressDialog;
    private MainActivity parentActivity;

    public CheckoutHelper(boolean isFragVisible, MainActivity parentActivity, WidgetBinder widgetBinder) {
        this.isFragVisible = isFragVisible;
        this.parentActivity = parentActivity;
        this.widgetBinder = widgetBinder;
    }

    /**
     * color is a color resource id, resolved through the activity's resources. mutate() gives this
     * drawable its own state, so setColor does not also recolor other drawables loaded from
     * coupon_apply_background.
     */
    private void changeApplyCouponBackground(PaymentOptionsBinder.ViewHolder holder, int color) {
        GradientDrawable shape = (GradientDrawable) parentActivity.getResources().getDrawable(R.drawable.coupon_apply_background);
        shape.mutate();
        shape.setColor(parentActivity.getResources().getColor(color));
        holder.btApplyCoupon.setBackgroundDrawable(shape);
    }

    /**
     * Acts only when "name" is "GoTo", opening the page named by "data". A missing key or any
     * other exception is swallowed, so other object replies are ignored.
     */
    private void handleGoToWidget(JSONObject response) {
        try {
            if (response.getString("name").equals("GoTo")) {
                parentActivity.openPage(response.getString("data"));
            }
        } catch (Exception e) {
            return;
        }

    }


    /**
     * Returns the coupon UI to its unapplied state. The stored and held codes become empty, and
     * the discount row shows the currency symbol with zero formatted to two decimals. The cashback
     * and applied rows hide, the input is emptied and re-enabled, and the button reads apply on
     * the default background. validateCoupon calls this for a non-SUCCESS status and on any
     * exception.
     */
    private void hideCouponFieldsAndClearCouponField(PaymentOptionsBinder.ViewHolder holder) {
        SharedPrefHelper.putCouponCodeInSharedPref(parentActivity, "");
        holder.couponCode = "";
        holder.tvCouponDiscount.setVisibility(View.VISIBLE);
        holder.tvStringCouponDiscount.setVisibility(View.VISIBLE);
        holder.tvCouponDiscount.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(0.0));
        holder.tvStringAppliedCoupon.setVisibility(View.GONE);
        holder.tvStringCouponDiscountCashBack.setVisibility(View.GONE);
        holder.tvCouponDiscountCashBack.setVisibility(View.GONE);
        holder.tvAppliedCoupon.setVisibility(View.GONE);
        holder.etApplyCoupon.setText("");
        holder.etApplyCoupon.setEnabled(true);
        holder.etApplyCoupon.clearFocus();
        holder.btApplyCoupon.setText(parentActivity.getString(R.string.apply));
        changeApplyCouponBackground(holder, R.color.coupon_apply_background);
        holder.isCouponApplied = false;
        holder.tvCouponStatus.setVisibility(View.GONE);
    }

    /**
     * Re-enables the place-order button so the user can try again. The dialog has an empty
     * negative label and is shown only while isFragVisible holds. Exceptions go to trackException
     * instead of propagating.
     */
    private void showPlaceOrderErrorMessage(String respMsg, final PaymentOptionsBinder.ViewHolder holder) {

        try {
            if (placeOrderProgressDialog != null) {
                placeOrderProgressDialog.dismiss();
            }
            holder.btPlaceOrder.setEnabled(true);
            CommonDialogFragment errorAlert = new CommonDialogFragment();
            errorAlert.setTitle("ERROR");
            errorAlert.setMessage(respMsg);
            errorAlert.setPositiveButton("OK", null);
            errorAlert.setNegativeButton("", null);
            if (isFragVisible) {
                errorAlert.show(parentActivity.getSupportFragmentManager(), "ALERT");
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }

    }

    /**
     * Restores the payment views and closes the coupon progress dialog before asking the user to
     * retry or leave.
     */
    private void showTransactionSnapshotErrorMessage(String respMsg, final PaymentOptionsBinder.ViewHolder holder, String dialogMessage) {

        try {
            holder.rlPaymentWidget.setVisibility(View.VISIBLE);
            holder.pbPaymentWidget.setVisibility(View.GONE);
            holder.tvUpadatingPaymentDetails.setVisibility(View.GONE);
            if (couponProgressDialog != null) {
                couponProgressDialog.dismiss();
            }
            CommonDialogFragment errorAlert = new CommonDialogFragment();
            errorAlert.setMessage(respMsg);
            errorAlert.setPositiveButton("Retry", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resends requestTransactionSnaphotParams as it stands when clicked, which is
                    // whatever the latest request stored.
                    requestTransactionSnaphot(requestTransactionSnaphotParams, holder, dialogMessage);
                }
            });
            errorAlert.setNegativeButton("Cancel", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel delegates to the activity's back navigation.
                    parentActivity.onBackPressed();
                }
            });
            if (isFragVisible) {
                errorAlert.show(parentActivity.getSupportFragmentManager(), "ALERT");
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }

    }


    /**
     * Shown only when the message has "text", the activity is not destroyed and isFragVisible
     * holds. Any exception, including one from a null message, ends the call silently.
     */
    public void addBackgroundMessageWidget(JSONObject message) {
        try {
            CommonDialogFragment messageAlert = DialogHelper.getMessageWidgetBuilder(message, null, null, parentActivity);
            if (message.has("text") && !parentActivity.isActivityDestroyed && isFragVisible) {
                messageAlert.show(parentActivity.getSupportFragmentManager(), "MESSAGE");
            }
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Passes an empty dialogMessage, so no blocking progress dialog appears, only the inline
     * loading views.
     */
    public void fetchTransactionDetails(String coupon, String preferredTime, Slot slot, String paymentOption, PaymentOptionsBinder.ViewHolder holder) {
        fetchTransactionDetails(coupon, preferredTime, slot, paymentOption, holder, "");
    }


    /**
     * coupon must not be null, and an empty value sends no coupon. A non-null preferredTime is
     * sent as both "slot" and "preferred_time".
     */
    public void fetchTransactionDetails(String coupon, String preferredTime, Slot slot, String paymentOption, PaymentOptionsBinder.ViewHolder holder, String dialogMessage) {
        // Example: coupon "", preferredTime "10-12", slot null and paymentOption "card" send only
        // paymentOption, slot and preferred_time. A non-null slot adds its date as preferred_date.
        RequestParams params = new RequestParams();
        if (!coupon.isEmpty()) {
            params.put("coupon", coupon);
        }
        params.put("paymentOption", paymentOption);
        if (preferredTime != null) {
            params.put("slot", preferredTime);
            params.put("preferred_time", preferredTime);
        }
        if (slot != null) {
            params.put("preferred_date", slot.getDate());
        }
        // requestTransactionSnaphot stores these params so that a Retry resends them.
        requestTransactionSnaphot(params, holder, dialogMessage);
    }


    /**
     * A non-empty array is the success reply: its widgets replace the checkout content and the
     * cart is cleared. An empty array is handled as a failure, logged against "thankyou.json" and
     * shown as the high-demand error.
     */
    public void handlePlaceOrder(JSONArray response, PaymentOptionsBinder.ViewHolder holder) {
        if (response.length() > 0) {
            try {
                if (placeOrderProgressDialog != null) {
                    placeOrderProgressDialog.dismiss();
                }
                TrackApplication.getInstance().trackEvent("App", "Order Successfully Placed", "");

                holder.isCouponApplied = false;
                widgetBinder.clearAdapterAndResetValues();
                holder.btPlaceOrder.setEnabled(true);
                widgetBinder.addWidgetsToLayout(response, widgetBinder);
                parentActivity.setToolbarTitle("Thank You");

                // Runs last, after the thank-you widgets and title are in place. An exception
                // earlier in the block skips it, because the catch is empty.
                parentActivity.clearCart();
            } catch (Exception ex) {
            }

        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), "thankyou.json");
            showPlaceOrderErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder);
        }

    }

    /**
     * An object reply is handled as a failure. Its "reason" becomes the dialog message, or "Some
     * Error Occured" when reason is missing. A null reply shows the high-demand error instead.
     */
    public void handlePlaceOrder(JSONObject response, PaymentOptionsBinder.ViewHolder holder) {
        if (response != null) {
            if (placeOrderProgressDialog != null) {
                placeOrderProgressDialog.dismiss();
            }
            String respMsg;
            // Re-enabled before the dialog so the user can submit again after reading the reason.
            holder.btPlaceOrder.setEnabled(true);
            CommonDialogFragment errorAlert = new CommonDialogFragment();
            try {
                respMsg = response.getString("reason");
                errorAlert.setTitle(null);
                errorAlert.setMessage(respMsg);
            } catch (Exception ex) {
                errorAlert.setTitle(null);
                errorAlert.setMessage("Some Error Occured");
            }
            errorAlert.setPositiveButton("OK", null);
            errorAlert.setNegativeButton("", null);
            if (isFragVisible) {
                errorAlert.show(parentActivity.getSupportFragmentManager(), "ALERT");
            }
        } else {
            showPlaceOrderErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder);
        }

    }

    /**
     * On a non-empty reply this restores the payment views and shows an optional "Message" widget.
     * It then walks from TransactionDetails through slotData to transactionSnapshot before
     * validating the coupon and refreshing the amounts. An empty reply is logged against
     * "transactionSnapshot.json" and offers Retry.
     */
    public void handleRequestTransactionSnapshot(JSONArray response, final PaymentOptionsBinder.ViewHolder holder, String dialogMessage) {
        if (response.length() > 0) {
            try {
                JSONObject transactionSnapshot;
                holder.rlPaymentWidget.setVisibility(View.VISIBLE);
                holder.pbPaymentWidget.setVisibility(View.GONE);
                holder.tvUpadatingPaymentDetails.setVisibility(View.GONE);
                if (couponProgressDialog != null) {
                    couponProgressDialog.dismiss();
                }
                isTransactionSnapshotRequested = true;
                // The message is optional; its absence or failure must not stop the snapshot from
                // being applied.
                try {
                    transactionSnapshot = JSONUtils.getJsonObject("Message", response);
                    addBackgroundMessageWidget(transactionSnapshot);
                } catch (Exception ex) {

                }
                transactionSnapshot = JSONUtils.getJsonObject("TransactionDetails", response);
                // Fails fast when the response carries no slot data
                transactionSnapshot.getJSONObject("slotData");
                transactionSnapshot = transactionSnapshot.getJSONObject("transactionSnapshot");
                // Coupon state is settled before the amounts, and both are read from the same
                // transactionSnapshot object.
                validateCoupon(holder, transactionSnapshot);
                holder.transactionDetails = new TransactionDetails(transactionSnapshot);
                updateTransactionDetails(holder, holder.transactionDetails);

            } catch (Exception ex) {
                // Any failure here leaves holder.transactionDetails and the shown amounts as they
                // were. Views already made visible stay visible.
                ex.printStackTrace();
            }

        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), "transactionSnapshot.json");
            showTransactionSnapshotErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder, dialogMessage);
        }

    }


    /**
     * preferredDate is sent only with a slot and addressId only when a default address exists.
     */
    public void placeOrder(final PaymentOptionsBinder.ViewHolder holder, Slot slot, String preferredTime, boolean preferSimilar, String paymentMethod, long zoppies, UserDetails selectedAddress) {
        // Example: preferSimilar true and zoppies 0 send allow_substitutes true and zoppies 0
        // along with preferredTime and paymentMethod. The slot and the address add their fields
        // only when present.
        RequestParams params = new RequestParams();
        if (slot != null) {
            params.put("preferredDate", slot.getDate());
        }
        params.put("preferredTime", preferredTime);
        params.put("allow_substitutes", Boolean.valueOf(preferSimilar));

        params.put("paymentMethod", paymentMethod);
        params.put("zoppies", zoppies);
        if (selectedAddress != null && selectedAddress.getDefaultAddress() != null) {
            params.put("addressId", selectedAddress.getDefaultAddress().getId());
        }
        // The non-cancelable dialog and the disabled button block a second submission until a
        // reply or failure callback re-enables the button.
        placeOrderProgressDialog = ProgressDialog.show(parentActivity, "", "Placing Order. Please wait...", false);
        placeOrderProgressDialog.setCancelable(false);
        holder.btPlaceOrder.setEnabled(false);

        // Object replies are failures with a reason, and array replies are the thank-you widgets.
        // The two failure callbacks differ only in their message.
        NetworkResponseListener listener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONObject(JSONObject result, String jsonRequestHash) {
                if (isFragVisible) {
                    handlePlaceOrder(result, holder);
                }
            }

            @Override
            public void getResponseInJSONArray(JSONArray result, String jsonRequestHash) {
                if (isFragVisible) {
                    handlePlaceOrder(result, holder);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (isFragVisible) {
                    showPlaceOrderErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.", holder);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (isFragVisible) {
                    showPlaceOrderErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder);
                }
            }
        };

        networkAdapter = new NetworkAdapter("thankyou.json", params, listener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.requestServer();
        requestType = "placeOrder";
    }

    /**
     * Switches the payment area to its loading state, then posts params to
     * "transactionSnapshot.json". The payment widget goes INVISIBLE rather than GONE, so it keeps
     * its layout space while the progress bar shows. UI exceptions are swallowed so the request is
     * still sent.
     */
    public void requestTransactionSnaphot(RequestParams params, final PaymentOptionsBinder.ViewHolder holder, final String dialogMessage) {
        try {
            if (!dialogMessage.isEmpty()) {
                couponProgressDialog = ProgressDialog.show(parentActivity, null, dialogMessage);
            }
            holder.tvUpadatingPaymentDetails.setVisibility(View.VISIBLE);
            holder.rlPaymentWidget.setVisibility(View.INVISIBLE);
            holder.pbPaymentWidget.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
        // Stored before the request goes out, so a Retry from any error path resends these params.
        requestTransactionSnaphotParams = params;
        NetworkResponseListener listener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONObject(JSONObject result, String jsonRequestHash) {
                if (isFragVisible) {
                    holder.rlPaymentWidget.setVisibility(View.VISIBLE);
                    holder.pbPaymentWidget.setVisibility(View.GONE);
                    holder.tvUpadatingPaymentDetails.setVisibility(View.GONE);
                    if (couponProgressDialog != null) {
                        couponProgressDialog.dismiss();
                    }
                    handleGoToWidget(result);
                }
            }

            @Override
            public void getResponseInJSONArray(JSONArray result, String jsonRequestHash) {
                if (isFragVisible) {
                    handleRequestTransactionSnapshot(result, holder, dialogMessage);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (isFragVisible) {
                    showTransactionSnapshotErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.", holder, dialogMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (isFragVisible) {
                    showTransactionSnapshotErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder, dialogMessage);
                }
            }
        };
        networkAdapter = new NetworkAdapter("transactionSnapshot.json", params, listener, "post");
        networkAdapter.setLoadType("background");
        // The WeakReference lets the adapter reach the activity without its own reference keeping
        // the activity from being garbage collected.
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
        networkAdapter.requestServer();
        requestType = "requestTransactionSnaphot";
    }

    /**
     * Each amount is shown as the currency symbol, a space and a two-decimal value. Shipping and
     * packing rows appear only when their charge is nonzero. For example, shipping 0.0 hides both
     * its label and value, while packing 15.0 shows its row. Any exception stops the remaining
     * updates silently.
     */
    public void updateTransactionDetails(PaymentOptionsBinder.ViewHolder holder, TransactionDetails transactionDetails) {
        try {
            holder.etRedeemZoppies.setText("" + transactionDetails.getUseZoppies());
            // Moves the cursor to the end of the redeem field so further typing appends to the
            // value.
            holder.etRedeemZoppies.setSelection(holder.etRedeemZoppies.getText().length());
            holder.tvPaidByZoppies.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(transactionDetails.getAmountPaidByZoppies()));
            holder.tvPendingAmount.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(transactionDetails.getPayableAmount()));
            holder.tvAmountPayable.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(transactionDetails.getAmount()));
            holder.tvCartAmount.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(transactionDetails.getActualAmount()));
            // The item count comes from the activity's cart, not from the snapshot.
            holder.tvItemsInOrder.setText("" + parentActivity.cart.getItemsCount());
            if (transactionDetails.getShipping() != 0.0) {
                holder.tvShippingCharges.setVisibility(View.VISIBLE);
                holder.tvStringShippingCharges.setVisibility(View.VISIBLE);
                holder.tvShippingCharges.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(transactionDetails.getShipping()));
            } else {
                holder.tvShippingCharges.setVisibility(View.GONE);
                holder.tvStringShippingCharges.setVisibility(View.GONE);
            }
            if (transactionDetails.getPacking() != 0.0) {
                holder.tvPackingCharges.setVisibility(View.VISIBLE);
                holder.tvStringPackingCharges.setVisibility(View.VISIBLE);
                holder.tvPackingCharges.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(transactionDetails.getPacking()));
            } else {
                holder.tvPackingCharges.setVisibility(View.GONE);
                holder.tvStringPackingCharges.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads "couponValidation" from the snapshot. On SUCCESS the discount and cashback rows are
     * filled, and the coupon field locks with a remove button; any other status resets the coupon
     * UI. A missing field, including "message", throws into the catch, which also resets the
     * coupon UI even after a SUCCESS display.
     */
    public void validateCoupon(PaymentOptionsBinder.ViewHolder holder, JSONObject transactionSnapshot) {

        try {
            transactionSnapshot = transactionSnapshot.getJSONObject("couponValidation");
            if (transactionSnapshot.getString("status").equals("SUCCESS")) {
                double couponDiscount = transactionSnapshot.getDouble("couponDiscount");
                double couponDiscountCashBack = transactionSnapshot.getDouble("couponDiscountCashback");
                holder.tvCouponDiscount.setVisibility(View.VISIBLE);
                holder.tvStringCouponDiscount.setVisibility(View.VISIBLE);
                holder.tvCouponDiscount.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(couponDiscount));
                // Cashback rows show only for a positive cashback, and then a non-positive
                // discount hides the discount row. Discount 0 with cashback 50 shows only
                // cashback, while discount 20 with cashback 0 shows only discount.
                if (couponDiscountCashBack > 0.0) {
                    holder.tvCouponDiscountCashBack.setVisibility(View.VISIBLE);
                    holder.tvStringCouponDiscountCashBack.setVisibility(View.VISIBLE);
                    holder.tvCouponDiscountCashBack.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(couponDiscountCashBack));
                    if (couponDiscount <= 0.0) {
                        holder.tvCouponDiscount.setVisibility(View.GONE);
                        holder.tvStringCouponDiscount.setVisibility(View.GONE);
                    }
                } else {
                    holder.tvCouponDiscountCashBack.setVisibility(View.GONE);
                    holder.tvStringCouponDiscountCashBack.setVisibility(View.GONE);
                }
                // The applied code comes from the "coupon" cookie rather than the reply. The
                // holder keeps a lowercase copy, while the field shows the original case.
                String tempCouponCode = RalviLinHttpClient.getCookie("coupon").getValue();
                holder.couponCode = tempCouponCode.toLowerCase();
                holder.etApplyCoupon.setText(tempCouponCode);
                holder.etApplyCoupon.setEnabled(false);
                holder.etApplyCoupon.clearFocus();
                holder.isCouponApplied = true;
                holder.btApplyCoupon.setText(parentActivity.getString(R.string.remove));
                changeApplyCouponBackground(holder, R.color.NotifyMeButtonBorder);
                holder.tvCouponStatus.setVisibility(View.VISIBLE);
            } else {
                hideCouponFieldsAndClearCouponField(holder);
            }
            // A message equal to the text "null" shows no dialog. Any other message is shown in an
            // OK dialog when isFragVisible holds.
            if (!transactionSnapshot.getString("message").equals("null")) {
                CommonDialogFragment couponAlert = new CommonDialogFragment();
                couponAlert.setMessage(transactionSnapshot.getString("message"));
                couponAlert.setPositiveButton("OK", null);
                if (isFragVisible) {
                    couponAlert.show(parentActivity.getSupportFragmentManager(), "ALERT");
                }
            }
            // Applied-coupon rows are hidden after every status that is handled without an
            // exception.
            holder.tvStringAppliedCoupon.setVisibility(View.GONE);
            holder.tvAppliedCoupon.setVisibility(View.GONE);
        } catch (Exception e) {
            hideCouponFieldsAndClearCouponField(holder);
        }
    }

}
