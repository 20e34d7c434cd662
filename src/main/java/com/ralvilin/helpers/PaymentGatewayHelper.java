/*
 * Starts the payment gateway screen for an order from the "pay" object in a server reply.
 * redirectToPaymentPage wraps that object in Pay and picks one of two parameter sets for
 * MainActivity.openPaymentActivity. The first is a prepared form together with the gateway URL.
 * The second is a set it builds from the payer and transaction fields, the given amount and udf1,
 * after checkIfRequiredParamsAreNotNull confirms each is present. If neither set is available, or
 * anything throws, the user sees a "Payment Details are missing" alert.
 */
package com.ralvilin.helpers;

import android.support.v7.app.AlertDialog;

import com.ralvilin.R;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.Pay;
import com.ralvilin.ralvilin.MainActivity;

import org.json.JSONObject;

public class PaymentGatewayHelper {
    private MainActivity parentActivity;

    public PaymentGatewayHelper(MainActivity parentActivity){
        this.parentActivity = parentActivity;
    }

    /**
     * A prepared form takes priority. Example: formData and a gateway URL present opens the
     * gateway with that form as-is; otherwise all six Pay fields and udf1 must be non-null, and
     * the amount is added from the argument rather than from Pay.
     */
    public void redirectToPaymentPage(JSONObject pay, String referenceNumber, double transactionAmount, String udf1){
        try {
            JSONObject gatewayParams = new JSONObject();
            Pay paymentObject = new Pay(pay.getJSONObject("pay"));
            if((paymentObject.getFormData() != null) && (paymentObject.getGatewayUrl() != null)) {
                JSONObject formData = paymentObject.getFormData();
                String gatewayURL = paymentObject.getGatewayUrl();
                parentActivity.openPaymentActivity(formData.toString(), referenceNumber, gatewayURL);
            } else if(checkIfRequiredParamsAreNotNull(paymentObject) && (udf1 != null)){
                gatewayParams.put("email", paymentObject.getEmail());
                gatewayParams.put("phone", paymentObject.getPhone());
                gatewayParams.put("transaction_id", paymentObject.getTransactionId());
                gatewayParams.put("transaction_hmac", paymentObject.getTransactionHmac());
                gatewayParams.put("transaction_amount", transactionAmount);
                gatewayParams.put("access_key", paymentObject.getAccessKey());
                gatewayParams.put("udf1", udf1) ;
                parentActivity.openPaymentActivity(gatewayParams.toString(), referenceNumber, paymentObject.getGatewayUrl());
            } else {
                showPaymentDetailsMissingDialog();
            }
        }
        catch (Exception e){
            // Covers a missing "pay" key or a failed JSON put: the exception is reported, then the
            // same missing-details alert is shown.
            TrackApplication.getInstance().trackException(e);
            showPaymentDetailsMissingDialog();
        }
    }

    private boolean checkIfRequiredParamsAreNotNull(Pay paymentObject){
        if(paymentObject.getGatewayUrl() != null && paymentObject.getEmail() != null && paymentObject.getPhone() != null &&
        paymentObject.getTransactionId() != null && paymentObject.getTransactionHmac() != null && paymentObject.getAccessKey() != null)
            return true ;
        else
            return false ;
    }

    private void showPaymentDetailsMissingDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert) ;
        dialogBuilder.setTitle("Error") ;
        dialogBuilder.setMessage("Payment Details are missing.") ;
        dialogBuilder.show();
    }
}
