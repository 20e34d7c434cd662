/*
 * Holds the payment-gateway details taken from the pay object of an order response. Each key is
 * read in its own try block, so a missing or mistyped key leaves only that field at its default.
 * The defaults are null for the strings and formData, and false for redirectToPG.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

public class Pay {

    private String phone;
    private String email;
    private String gatewayUrl;
    private String transactionId;
    private String transactionHmac;
    private String accessKey;
    /**
     * False when redirectToPG is absent or is not a boolean.
     */
    private boolean redirectToPG;
    /**
     * The nested form_data object, kept as a JSONObject; null when that key is absent.
     */
    private JSONObject formData;

    /**
     * A null argument makes every read throw and be caught, so the object ends with all of its
     * defaults.
     */
    public Pay(JSONObject payInformation){

        try {

            phone = payInformation.getString("phone");

        }catch (Exception e){

        }

        try {

            email = payInformation.getString("email");

        }catch (Exception e){

        }

        try {

            gatewayUrl = payInformation.getString("gatewayUrl");

        }catch (Exception e){

        }

        try {

            transactionId = payInformation.getString("transactionId");

        }catch (Exception e){

        }

        try {

            transactionHmac = payInformation.getString("transactionHmac");

        }catch (Exception e){

        }

        try {

            accessKey = payInformation.getString("accessKey");

        }catch (Exception e){

        }

        try {

            redirectToPG = payInformation.getBoolean("redirectToPG");

        }catch (Exception e){

        }

        try {

            formData = payInformation.getJSONObject("form_data");

        }catch (Exception e){
            formData = null;
        }

    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored JSONObject itself, so any changes a caller makes are visible here too.
     */
    public JSONObject getFormData() {
        return formData;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getTransactionHmac() {
        return transactionHmac;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isRedirectToPG() {
        return redirectToPG;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFormData(JSONObject formData) {
        this.formData = formData;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRedirectToPG(boolean redirectToPG) {
        this.redirectToPG = redirectToPG;
    }

    public void setTransactionHmac(String transactionHmac) {
        this.transactionHmac = transactionHmac;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
