/*
 * Holds a short order summary as text: reference number, delivery date and time, amount and reward
 * points. It can be built from explicit values, from a JSON object or from a Parcel. Every field
 * is a public String that is also reachable through getters and setters.
 */
package com.ralvilin.pojo;

import android.os.Parcel;

import org.json.JSONObject;

public class OrderDetail
{
    public String orderNumber;
    public String deliveryDate;
    public String deliveryTime;
    public String amount;
    public String zoppiesEarned;

    /**
     * This form takes no time, so deliveryTime is set to an empty string instead of null.
     */
    public OrderDetail(String orderNumber,String deliveryDate,String amount,String zoppiesEarned)
    {
        this.orderNumber=orderNumber;
        this.deliveryDate=deliveryDate;
        this.deliveryTime="";
        this.amount=amount;
        this.zoppiesEarned=zoppiesEarned;
    }

    /**
     * Each key is read on its own, and a missing one leaves its field null; numbers arrive as
     * text, so amount 249.5 is stored as "249.5".
     */
    public OrderDetail(JSONObject orderObj)
    {
        try
        {
            // The order number comes from reference_number, and the earned points from the key
            // "zoppie".
            this.orderNumber = orderObj.getString("reference_number");
        }
        catch (Exception e)
        {

        }
        try
        {
            this.deliveryDate = orderObj.getString("preferred_date");
        }
        catch (Exception e)
        {

        }
        try
        {
            this.deliveryTime = orderObj.getString("preferred_time");
        }
        catch (Exception e)
        {

        }
        try
        {
            this.amount = orderObj.getString("amount");
        }
        catch (Exception e)
        {

        }
        try
        {
            this.zoppiesEarned = orderObj.getString("zoppie");
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Reads the five strings in a fixed order, which must match the order they were written to the
     * parcel, or the fields end up swapped.
     */
    protected OrderDetail(Parcel in)
    {
        this.orderNumber=in.readString();
        this.deliveryDate=in.readString();
        this.deliveryTime=in.readString();
        this.amount=in.readString();
        this.zoppiesEarned=in.readString();
    }

    public String getAmount()
    {
        return amount;
    }

    public String getDeliveryDate()
    {
        return deliveryDate;
    }

    public String getDeliveryTime()
    {
        return deliveryTime;
    }

    public String getOrderNumber()
    {
        return orderNumber;
    }

    public String getZoppiesEarned()
    {
        return zoppiesEarned;
    }

    public void setAmount(String amount)
    {
        this.amount=amount;
    }

    public void setDeliveryDate(String deliveryDate)
    {
        this.deliveryDate=deliveryDate;
    }

    public void setDeliveryTime(String deliveryTime)
    {
        this.deliveryTime=deliveryTime;
    }

    public void setOrderNumber(String orderNumber)
    {
        this.orderNumber=orderNumber;
    }

    public void setZoppiesEarned(String zoppiesEarned)
    {
        this.zoppiesEarned=zoppiesEarned;
    }

}
