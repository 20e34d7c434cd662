/*
 * Holds one row of an order list, parsed from a JSON object. Each key is read in its own try
 * block, so a missing key leaves only that field null.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListItem {
    private String orderReferenceNumber;
    private String orderDate;
    private String orderTime;
    /**
     * A boxed Double, so a missing amount stays null instead of reading as 0.
     */
    private Double invoiceAmount;
    private String status;
    private String zoppies;

    public OrderListItem(JSONObject orderObject){

        try {
            orderReferenceNumber = orderObject.getString("reference_number");
        } catch (JSONException e) {

        }
        try {
            orderDate=orderObject.getString("preferred_date");
        } catch (JSONException e) {

        }
        try {
            orderTime=orderObject.getString("preferred_time");
        } catch (JSONException e) {

        }
        try {
            invoiceAmount=orderObject.getDouble("amount");
        } catch (JSONException e) {

        }
        try {
            status=orderObject.getString("status");
        } catch (JSONException e) {

        }
        try {
            zoppies=orderObject.getString("zoppie");
            // A value that StringUtils.isStringNotNullAndNotEmpty rejects, such as "", is replaced
            // with "0"; a missing key leaves null.
            if(!StringUtils.isStringNotNullAndNotEmpty(zoppies))
            {
                zoppies="0";
            }
        } catch (JSONException e) {

        }
    }
    /**
     * May return null, and unboxing it into a double would throw.
     */
    public Double getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderReferenceNumber() {
        return orderReferenceNumber;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getStatus() {
        return status;
    }

    public String getZoppies() {
        return zoppies;
    }
}
