/*
 * Turns one order-tracking JSON response into an object that also carries a ready-made summary
 * sentence. The constructor reads each key in its own try block, so a missing or mistyped key
 * leaves only that field at its default and the rest still load. The delivery-boy details and the
 * nested pay object are handled by StringUtils and Pay. After the raw fields are read, the
 * constructor finds the current status's index in the ordered status list. It then builds
 * orderInformationText and records where the delivery time sits inside that text. The setters only
 * store values; none of them recomputes the position, offsets or summary.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTracker {
    public static final String PAYMENT_ALLOWED_ONLINE ="online";
    public static final String PAYMENT_ALLOWED_ZOPPIE ="zoppie";
    /**
     * Status that switches the summary to the past-tense wording without a date or time; it is
     * matched case-insensitively.
     */
    public static final String ORDER_STATUS_DELIVERED="delivered";
    /**
     * Ordered status names from all_status; empty when that key is missing or is not an array.
     * currentOrderStatePosition indexes into this list.
     */
    private ArrayList<String> possibleOrderStates = new ArrayList<>();
    private String currentOrderState;
    /**
     * Index of currentOrderState in possibleOrderStates; it stays 0 when nothing matches, so an
     * unknown status looks the same as the first state.
     */
    private int currentOrderStatePosition;
    private String orderReferenceNumber;
    private String preferredTime;
    private String preferredDate;
    private int numberOfItemsInOrder;
    private double invoiceAmount;
    private double payableAmount;
    private String paymentOption;
    private boolean isOrderCancellable;
    private boolean isOrderSlotEditable;
    private int zoppies;
    private String paymentMode;
    private String currency;
    private Pay pay;
    private boolean isRated = false;
    private float rating = 0;
    /**
     * Summary sentence built at the end of the constructor; null if building it throws.
     */
    private String orderInformationText;
    /**
     * Taken from expected_delivery_time, with preferredTime as the fallback when that value is
     * absent, empty or the text null.
     */
    private String expectedTime;
    /**
     * Character offsets into orderInformationText that bracket the date and time part; both stay 0
     * in the past-tense branch.
     */
    private int deliveryTimeStartPosition;
    private int deliveryTimeEndPosition;
    /**
     * Label set only when something is payable and the option is cash or online; otherwise null.
     */
    private String paymentOptionDisplayString;
    private String deliveryBoyName;
    private String deliveryBoyImage;
    private String returnMessage,returnStatus;


    /**
     * Order matters here: expectedTime falls back to preferredTime, so preferredTime is read
     * first. The summary at the end needs the status, date, count, amounts and currency that are
     * read before it.
     */
    public OrderTracker(JSONObject responseObject){


        try {
            orderReferenceNumber = responseObject.getString("reference_number");
        }catch (Exception e){

        }

        try {

           preferredTime = responseObject.getString("preferred_time");
        }catch (Exception e){

        }

        try {

            expectedTime = responseObject.getString("expected_delivery_time");
            // An empty value or the literal text null counts as no expected time; the
            // preferredTime used instead may itself be null.
            if(expectedTime.isEmpty() || expectedTime.equalsIgnoreCase("null"))
                expectedTime = preferredTime;
        }catch (Exception e){
            // A missing key also ends up here and gets the same fallback.
            expectedTime = preferredTime;
        }

        try {

            preferredDate = responseObject.getString("preferred_date");
        }catch (Exception e){

        }

        try {

            numberOfItemsInOrder = responseObject.getInt("count_items");
        }catch (Exception e){

        }

        try {

            invoiceAmount = responseObject.getDouble("invoice_amount");
        }catch (Exception e){

        }

        try {

            payableAmount = responseObject.getDouble("payable_amount");
        }catch (Exception e){

        }

        try {

            paymentOption = responseObject.getString("payment_option");
        }catch (Exception e){

        }

        try {

            isOrderCancellable = responseObject.getBoolean("is_cancellable");
        }catch (Exception e){

        }

        try {

            isOrderSlotEditable = responseObject.getBoolean("is_slot_editable");
        }catch (Exception e){

        }

        try {

            zoppies = responseObject.getInt("zoppies");
        }catch (Exception e){

        }

        try {

            paymentMode = responseObject.getString("payment_mode");
        }catch (Exception e){

        }

        try {

            // pay stays null unless a pay object is present.
            pay = new Pay(responseObject.getJSONObject("pay"));
        }catch (Exception e){

        }

        try {

            currency = responseObject.getString("currency");
        }catch (Exception e){

        }

        try {

            // The has check keeps isRated false when the key is absent; a value that is not a
            // boolean throws and also leaves it false.
            if(responseObject.has("is_rated"))
            isRated = responseObject.getBoolean("is_rated");

        }catch (Exception e){

        }

        try {

            // Name and image are read in sequence in one block, so a missing name means the image
            // is never read and both stay null.
            if(responseObject.has("delivery_boy_details")) {
                JSONObject deliveryBoyJSONObject = responseObject.getJSONObject("delivery_boy_details");
                deliveryBoyName = deliveryBoyJSONObject.getString("name");
                deliveryBoyImage = StringUtils.prefixHTTPToURL(deliveryBoyJSONObject.getString("image"));


            }

        }catch (Exception e){

        }


        try {

            // The status is read in this same block, so when all_status is missing or malformed,
            // currentOrderState stays null as well.
            JSONArray statuses =  responseObject.getJSONArray("all_status");

            for(int statusCounter = 0;statusCounter < statuses.length();statusCounter++){

               possibleOrderStates.add(statuses.getString(statusCounter));

            }

            currentOrderState = responseObject.getString("status");


        }catch (Exception e){

        }

        // Every entry is checked with no break, so with duplicate names the last match wins. For
        // example, states placed, packed, delivered with status Packed give position 1.
        for(int counterPossibleStatus = 0 ;counterPossibleStatus < possibleOrderStates.size();counterPossibleStatus++){
            if(currentOrderState!=null && currentOrderState.equalsIgnoreCase(possibleOrderStates.get(counterPossibleStatus)))
                currentOrderStatePosition = counterPossibleStatus;
        }

        try{
            String orderInformation = "";

            // Past-tense branch, e.g. "Your order had 3 items worth ... . ", with no date or time
            // and no offsets recorded.
            if(preferredTime==null || currentOrderState.equalsIgnoreCase(ORDER_STATUS_DELIVERED)){
                orderInformation = "Your order";

                orderInformation = orderInformation + " had ";
            }else{
                String date = StringUtils.getDateForOrderTrackingInformation(preferredDate);
                // The comma and space are added only when the date helper returns text, so an
                // empty date leaves just the time.
                if(!date.isEmpty())
                    date = date + ", ";
                orderInformation = "Your order";
                orderInformation = orderInformation + " is scheduled for  ";
                // The start offset is taken before the leading space, date and time are appended.
                // The prefix "Your order is scheduled for  " has 29 characters, so the start is
                // 29. With an empty date and time "10 AM", the appended " 10 AM " makes the end
                // 36.
                deliveryTimeStartPosition = orderInformation.length();

                orderInformation = orderInformation+" "+date + (expectedTime==null?preferredTime:expectedTime) + " ";
                deliveryTimeEndPosition = orderInformation.length();
                // The joining words are added only when an item count will follow them.
                if(numberOfItemsInOrder>0) {

                    orderInformation = orderInformation + "  and has ";

                }
            }

            // Both branches share this part. One item gives "1 item" and two give "2 items". The
            // amount is added only when the count and the invoice are both positive.
            if(numberOfItemsInOrder>0){
                String item = "items";
                if(numberOfItemsInOrder==1)
                    item = "item";
                orderInformation = orderInformation + numberOfItemsInOrder  + " "+item;

                if(invoiceAmount>0) {
                    // The currency symbol and the two-decimal amount are joined with a backspace
                    // character, not a space.
                    String invoiceString = StringUtils.getCurrencySymbolFromCurrency(currency) + "\b" + StringUtils.formatToTwoDecimalValue(invoiceAmount);
                    orderInformation = orderInformation +" worth "+invoiceString;
                }
            }
           // Every summary ends with a period and a trailing space.
           orderInformation = orderInformation + ". ";
            // The comparison is case-insensitive. Any other option, a null option or a payable
            // amount of zero leaves the display string null.
            if(payableAmount>0 && paymentOption!=null && paymentOption.equalsIgnoreCase("cash"))
                paymentOptionDisplayString = "Cash\bon\bDelivery";
            else if(payableAmount>0 && paymentOption!=null && paymentOption.equalsIgnoreCase("online"))
                paymentOptionDisplayString = "Online";
            // The field is assigned only once the sentence is complete, so an exception above
            // leaves it null rather than half-built.
            this.orderInformationText = orderInformation;

        }catch (Exception e){

        }


    }


    public String getCurrency() {
        return currency;
    }

    public String getCurrentOrderState() {
        return currentOrderState;
    }

    public int getCurrentOrderStatePosition() {
        return currentOrderStatePosition;
    }

    public String getDeliveryBoyImage() {
        return deliveryBoyImage;
    }

    public String getDeliveryBoyName() {
        return deliveryBoyName;
    }

    public int getDeliveryTimeEndPosition() {
        return deliveryTimeEndPosition;
    }

    public int getDeliveryTimeStartPosition() {
        return deliveryTimeStartPosition;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public double getInvoiceAmount() {
        return invoiceAmount;
    }

    public int getNumberOfItemsInOrder() {
        return numberOfItemsInOrder;
    }

    public String getOrderInformationText() {
        return orderInformationText;
    }

    public String getOrderReferenceNumber() {
        return orderReferenceNumber;
    }

    public Pay getPay() {
        return pay;
    }

    public double getPayableAmount() {
        return payableAmount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public String getPaymentOptionDisplayString() {
        return paymentOptionDisplayString;
    }

    /**
     * Returns the list itself, so changes made by a caller alter this object's state.
     */
    public ArrayList<String> getPossibleOrderStates() {
        return possibleOrderStates;
    }

    public String getPreferredTime() {
        return preferredTime;
    }

    public float getRating() {
        return rating;
    }

    public int getZoppies() {
        return zoppies;
    }

    public boolean isOrderCancellable() {
        return isOrderCancellable;
    }

    public boolean isOrderSlotEditable() {
        return isOrderSlotEditable;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Does not update currentOrderStatePosition or the summary text.
     */
    public void setCurrentOrderState(String currentOrderState) {
        this.currentOrderState = currentOrderState;
    }

    public void setCurrentOrderStatePosition(int currentOrderStatePosition) {
        this.currentOrderStatePosition = currentOrderStatePosition;
    }

    public void setDeliveryBoyImage(String deliveryBoyImage) {
        this.deliveryBoyImage = deliveryBoyImage;
    }

    public void setDeliveryBoyName(String deliveryBoyName) {
        this.deliveryBoyName = deliveryBoyName;
    }

    public void setDeliveryTimeEndPosition(int deliveryTimeEndPosition) {
        this.deliveryTimeEndPosition = deliveryTimeEndPosition;
    }

    public void setDeliveryTimeStartPosition(int deliveryTimeStartPosition) {
        this.deliveryTimeStartPosition = deliveryTimeStartPosition;
    }

    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    public void setInvoiceAmount(double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setNumberOfItemsInOrder(int numberOfItemsInOrder) {
        this.numberOfItemsInOrder = numberOfItemsInOrder;
    }

    public void setOrderCancellable(boolean orderCancellable) {
        isOrderCancellable = orderCancellable;
    }

    public void setOrderInformationText(String orderInformationText) {
        this.orderInformationText = orderInformationText;
    }

    public void setOrderReferenceNumber(String orderReferenceNumber) {
        this.orderReferenceNumber = orderReferenceNumber;
    }

    public void setOrderSlotEditable(boolean orderSlotEditable) {
        isOrderSlotEditable = orderSlotEditable;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public void setPayableAmount(double payableAmount) {
        this.payableAmount = payableAmount;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setPaymentOptionDisplayString(String paymentOptionDisplayString) {
        this.paymentOptionDisplayString = paymentOptionDisplayString;
    }

    /**
     * Replaces the list without recomputing currentOrderStatePosition.
     */
    public void setPossibleOrderStates(ArrayList<String> possibleOrderStates) {
        this.possibleOrderStates = possibleOrderStates;
    }

    public void setPreferredTime(String preferredTime) {
        this.preferredTime = preferredTime;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setZoppies(int zoppies) {
        this.zoppies = zoppies;
    }


}
