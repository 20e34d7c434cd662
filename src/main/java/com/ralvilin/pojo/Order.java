/*
 * Builds an order from a JSON object and holds its amounts, discounts, reward points, schedule,
 * addresses, line items, payment and refund history and tracker statuses. The constructor reads
 * each key in its own try block. A missing or wrongly typed key therefore leaves that field at its
 * Java default or initializer and does not stop the fields after it. A few fields get fallbacks:
 * the expected time falls back to the preferred time, and the return status starts as
 * "NOT_RETURNABLE". After construction the object is plain mutable state behind getters and
 * setters.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The getters for lists return the stored lists themselves, so changes a caller makes to them show
 * up in this order.
 */
public class Order {
    private double amount;
    private int itemsCount;
    private double couponDiscount;
    private double skuDiscount;
    private String appliedCoupon;
    private double invoiceAmount;
    private double payableAmount;
    private double maxAllowedFoodCoupons;
    private String paidViaWallet;
    private String paymentOption;
    private boolean isCancellable;
    private boolean isSlotEditable;
    private String preferredDate;
    private String preferredTime;
    private String expectedTime;
    /**
     * Replaced by a fresh list in the constructor before the tracker is read, so an order without
     * tracker data has an empty list, not null.
     */
    private ArrayList<String> allOrderStatuses=new ArrayList<String>();
    private double rating;
    private String referenceNumber;
    private double packingCharges;

    private double shipping;

    private double shippingDiscount;
    private long zoppiesEarned;
    private double totalSavings;
    private double zoppieDiscount;


    private String status;
    private long zoppiesUsed;
    private ArrayList<Variant> variants=new ArrayList<Variant>();
    private String currency;

    /**
     * Kept when the return_status object or its status key is absent.
     */
    private String returnStatus="NOT_RETURNABLE";

    private double couponDiscountCashBack;
    private boolean clickAndCollect=false;
    private String type;
    private Address pickUpAddress;

    /**
     * Both history lists are created in the constructor before their arrays are read, so they are
     * empty rather than null when the key is missing.
     */
    private ArrayList<History> paymentHistoryDetails;
    private ArrayList<History> refundHistoryDetails;

    private String orderTrackerStatus;

    private Address deliveryAddress;

    private String deliveryBoyName;
    private String deliveryBoyImage;

    /**
     * A parse failure is swallowed per field, so numbers default to 0, booleans to false and
     * strings and addresses to null.
     */
    public Order(JSONObject orderObject)
    {

        try
        {
            this.amount=orderObject.getDouble("amount");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.itemsCount=orderObject.getInt("items_count");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.couponDiscount=orderObject.getDouble("coupon_discount");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.skuDiscount=orderObject.getDouble("sku_discount");
        }
        catch(Exception e)
        {

        }
        try
        {
            // Android's getString turns non-string values into text; for example, a JSON null
            // comes back as the string "null".
            this.appliedCoupon=orderObject.getString("applied_coupon");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.invoiceAmount=orderObject.getDouble("invoice_amount");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.isCancellable=orderObject.getBoolean("is_cancellable");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.isSlotEditable=orderObject.getBoolean("is_slot_editable");
        }
        catch(Exception e)
        {

        }
        try
        {
            // Read from the key max_food_coupons_allowed, whose wording differs from the field
            // name.
            this.maxAllowedFoodCoupons=orderObject.getDouble("max_food_coupons_allowed");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.paidViaWallet=orderObject.getString("paid_via_wallet");
        }
        catch(Exception e)
        {

        }

        try
        {
            this.payableAmount=orderObject.getDouble("payable_amount");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.paymentOption=orderObject.getString("payment_option");
        }
        catch(Exception e)
        {

        }

        try
        {
            this.preferredDate=orderObject.getString("preferred_date");
        }
        catch(Exception e)
        {

        }
        try
        {
            // preferredTime must be read before the expected-time block below, because that block
            // copies it as a fallback.
            this.preferredTime=orderObject.getString("preferred_time");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.expectedTime=orderObject.getString("expected_delivery_time");
            // An empty value or the literal text "null" counts as absent; for example,
            // expected_delivery_time "" with preferred_time "10:00" gives expectedTime "10:00".
            if(expectedTime.isEmpty() || expectedTime.equalsIgnoreCase("null"))
            {
                expectedTime=preferredTime;
            }
        }
        catch (Exception e)
        {
            // A missing key gets the same fallback, so expectedTime is null only when
            // preferredTime is also null.
            expectedTime=preferredTime;
        }

        try
        {
            this.rating=orderObject.getDouble("rating");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.referenceNumber=orderObject.getString("reference_number");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.shipping=orderObject.getDouble("shipping");
        }
        catch(Exception e)
        {

        }

        try
        {
            this.packingCharges=orderObject.getDouble("packing_charges");
        }
        catch(Exception e)
        {
            // An explicit zero, which is also the default, so orders without packing charges
            // report 0.
            packingCharges=0;
        }
        try
        {
            this.shippingDiscount=orderObject.getDouble("shipping_discount");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.zoppiesEarned=orderObject.getLong("zoppies_earned");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.totalSavings=orderObject.getDouble("total_savings");
        }
        catch(Exception e)
        {

        }

        try
        {
            this.zoppieDiscount=orderObject.getDouble("zoppie_discount");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.status=orderObject.getString("status");
        }
        catch(Exception e)
        {

        }
        try
        {
            // Read as a string and parsed with Long.valueOf: "12" gives 12, while "12.5" or a
            // non-numeric value throws and is caught, which leaves 0.
            this.zoppiesUsed=Long.valueOf(orderObject.getString("zoppies_used"));
        }
        catch(Exception e)
        {

        }

        try
        {
            // The catch sits outside the loop, so a bad element stops the parse but keeps what was
            // already added; if element 2 fails, elements 0 and 1 remain.
            JSONArray variantArr=orderObject.getJSONArray("variants");
            int variantSize=variantArr.length();
            for(int i=0; i <variantSize; i++)
            {
                Variant variant=new Variant(variantArr.getJSONObject(i));
                variants.add(variant);
            }
        }
        catch(Exception e)
        {

        }

        try
        {
            this.currency=orderObject.getString("currency");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.couponDiscountCashBack=orderObject.getDouble("coupon_discount_as_cashback");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.clickAndCollect=orderObject.getBoolean("click_and_collect");
        }
        catch(Exception e)
        {

        }
        try
        {
            this.type=orderObject.getString("type");
        }
        catch(Exception e)
        {

        }

        try
        {
            // The address is created only when pickup_address is a JSON object; otherwise
            // pickUpAddress stays null.
            this.pickUpAddress=new Address(orderObject.getJSONObject("pickup_address"));
        }
        catch(Exception e)
        {

        }
        try
        {
            // The delivery address comes from the key "address", not from a key named for
            // delivery.
            this.deliveryAddress=new Address(orderObject.getJSONObject("address"));
        }
        catch(Exception e)
        {

        }
        try
        {
            // The status string is nested inside the return_status object.
            this.returnStatus=orderObject.getJSONObject("return_status").getString("status");
        }
        catch(Exception e)
        {

        }

        try
        {
            // Only JSONException is caught here, so any other exception thrown while building a
            // History leaves the constructor.
            paymentHistoryDetails=new ArrayList<History>();
            JSONArray paymentHistoryArray=orderObject.getJSONArray("payment_history");
            for(int i=0; i < paymentHistoryArray.length(); i++)
            {
                JSONObject paymentDetail=paymentHistoryArray.getJSONObject(i);

                // Each array element is wrapped as a History built with the label
                // "paymentHistoryCustom".
                History paymentHistory=new History(paymentDetail,"paymentHistoryCustom");
                paymentHistoryDetails.add(paymentHistory);
            }
        }
        catch (JSONException e)
        {

        }

        try
        {
            refundHistoryDetails=new ArrayList<History>();
            JSONArray refundHistoryArray=orderObject.getJSONArray("refund_history");
            for(int i=0; i < refundHistoryArray.length(); i++)
            {
                JSONObject refundDetail=refundHistoryArray.getJSONObject(i);

                // Refund entries use the label "refundHistory" instead.
                History refundHistory=new History(refundDetail,"refundHistory");
                refundHistoryDetails.add(refundHistory);
            }
        }
        catch (JSONException e)
        {

        }

        try
        {
            allOrderStatuses=new ArrayList<String>();
            // The same order_tracker object is read twice, here and for the status below, in
            // separate blocks, so a missing status list does not prevent reading the current
            // status.
            JSONArray orderTrackerArray=orderObject.getJSONObject("order_tracker").getJSONArray("all_statuses");
            int arrSize=orderTrackerArray.length();
            for (int i=0; i < arrSize; i++)
            {
                allOrderStatuses.add(orderTrackerArray.getString(i));
            }
        }
        catch (JSONException e)
        {
        }

        try
        {
            // Stays null when order_tracker or its status is missing, independent of
            // allOrderStatuses.
            orderTrackerStatus=orderObject.getJSONObject("order_tracker").getString("status");

        }
        catch (JSONException e)
        {

        }

        try
        {
            // Name is assigned before image, so when the image key is missing the name is still
            // set and deliveryBoyImage stays null.
            JSONObject deliveryBoyDetails=orderObject.getJSONObject("delivery_boy_details");

            this.deliveryBoyName=deliveryBoyDetails.getString("name");
            // The image value is passed through StringUtils.prefixHTTPToURL before it is stored.
            this.deliveryBoyImage= StringUtils.prefixHTTPToURL(deliveryBoyDetails.getString("image"));
        }
        catch (Exception e)
        {

        }


    }

    public ArrayList<String> getAllOrderStatuses()
    {
        return allOrderStatuses;
    }

    public double getAmount()
    {
        return amount;
    }

    public double getCouponDiscount()
    {
        return couponDiscount;
    }

public double getCouponDiscountCashBack()
    {
        return this.couponDiscountCashBack;
    }

    public String getCurrency()
    {
        return currency;
    }

    public Address getDeliveryAddress()
    {
        return deliveryAddress;
    }

    public String getDeliveryBoyImage()
    {
        return deliveryBoyImage;
    }

    public String getDeliveryBoyName()
    {
        return deliveryBoyName;
    }

    /**
     * After construction this holds either the delivery estimate or the preferred-time fallback.
     */
    public String getExpectedTime()
    {
        return expectedTime;
    }

    public double getInvoiceAmount()
    {
        return invoiceAmount;
    }

    public int getItemsCount()
    {
        return itemsCount;
    }

    public double getMaxAllowedFoodCoupons()
    {
        return maxAllowedFoodCoupons;
    }

    public String getOrderTrackerStatus()
    {
        return this.orderTrackerStatus;
    }

    public double getPackingCharges()
    {
        return this.packingCharges;
    }

    public String getPaidViaWallet()
    {
        return paidViaWallet;
    }

    public double getPayableAmount()
    {
        return payableAmount;
    }

    public ArrayList<History> getPaymentHistoryDetails()
    {
        return paymentHistoryDetails;
    }

    public String getPaymentOption()
    {
        return paymentOption;
    }

    public Address getPickUpAddress()
    {
        return pickUpAddress;
    }

    public String getPreferredDate()
    {
        return preferredDate;
    }

    public String getPreferredTime()
    {
        return preferredTime;
    }

    public double getRating()
    {
        return rating;
    }

    public String getReferenceNumber()
    {
        return referenceNumber;
    }

    public ArrayList<History> getRefundHistoryDetails()
    {
        return refundHistoryDetails;
    }

    public String getReturnStatus()
    {
        return returnStatus;
    }

    public double getShipping()
    {
        return shipping;
    }

    public double getShippingDiscount()
    {
        return shippingDiscount;
    }

    public double getSkuDiscount()
    {
        return skuDiscount;
    }

    public String getStatus()
    {
        return status;
    }

    public double getTotalSavings()
    {
        return totalSavings;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Returns the live list that the constructor filled, not a copy.
     */
    public ArrayList<Variant> getVariants()
    {
        return variants;
    }

    public double getZoppieDiscount()
    {
        return zoppieDiscount;
    }

    public long getZoppiesEarned()
    {
        return zoppiesEarned;
    }

    public long getZoppiesUsed()
    {
        return zoppiesUsed;
    }

    public boolean isCancellable()
    {
        return isCancellable;
    }

    public boolean isClickAndCollect()
    {
        return clickAndCollect;
    }

    public boolean isSlotEditable()
    {
        return isSlotEditable;
    }

    public void setAmount(double amount)
    {
        this.amount=amount;
    }

    public void setClickAndCollect(boolean clickAndCollect)
    {
        this.clickAndCollect=clickAndCollect;
    }

    public void setCouponDiscount(double couponDiscount)
    {
        this.couponDiscount=couponDiscount;
    }

    public void setCouponDiscountCashBack(double couponDiscountCashBack)
    {
        this.couponDiscountCashBack=couponDiscountCashBack;
    }

    public void setCurrency(String currency)
    {
        this.currency=currency;
    }

    public void setDeliveryAddress(Address deliveryAddress)
    {
        this.deliveryAddress=deliveryAddress;
    }

    /**
     * Assigns directly, without the constructor's fallback to preferredTime.
     */
    public void setExpectedTime(String expectedTime)
    {
        this.expectedTime=expectedTime;
    }

    public void setInvoiceAmount(double invoiceAmount)
    {
        this.invoiceAmount=invoiceAmount;
    }

    public void setIsCancellable(boolean isCancellable)
    {
        this.isCancellable=isCancellable;
    }

    public void setIsSlotEditable(boolean isSlotEditable)
    {
        this.isSlotEditable=isSlotEditable;
    }

    public void setItemsCount(int itemsCount)
    {
        this.itemsCount=itemsCount;
    }

    public void setMaxAllowedFoodCoupons(double maxAllowedFoodCoupons)
    {
        this.maxAllowedFoodCoupons=maxAllowedFoodCoupons;
    }

    public void setOrderTrackerStatus(String orderTrackerStatus)
    {
        this.orderTrackerStatus=orderTrackerStatus;
    }

    public void setPackingCharges(double packingCharges)
    {
        this.packingCharges=packingCharges;
    }

    public void setPaidViaWallet(String paidViaWallet)
    {
        this.paidViaWallet=paidViaWallet;
    }

    public void setPayableAmount(double payableAmount)
    {
        this.payableAmount=payableAmount;
    }

    public void setPaymentOption(String paymentOption)
    {
        this.paymentOption=paymentOption;
    }

    public void setPickUpAddress(Address pickUpAddress)
    {
        this.pickUpAddress=pickUpAddress;
    }

    public void setPreferredDate(String preferredDate)
    {
        this.preferredDate=preferredDate;
    }

    public void setPreferredTime(String preferredTime)
    {
        this.preferredTime=preferredTime;
    }

    public void setRating(double rating)
    {
        this.rating=rating;
    }

    public void setReferenceNumber(String referenceNumber)
    {
        this.referenceNumber=referenceNumber;
    }

    public void setReturnStatus(String returnStatus)
    {
        this.returnStatus=returnStatus;
    }

    public void setShipping(double shipping)
    {
        this.shipping=shipping;
    }

    public void setShippingDiscount(double shippingDiscount)
    {
        this.shippingDiscount=shippingDiscount;
    }

    public void setSkuDiscount(double skuDiscount)
    {
        this.skuDiscount=skuDiscount;
    }

    public void setStatus(String status)
    {
        this.status=status;
    }

    public void setTotalSavings(double totalSavings)
    {
        this.totalSavings=totalSavings;
    }

    public void setType(String type)
    {
        this.type=type;
    }

    /**
     * Replaces the list reference outright; later getVariants calls return whatever was passed,
     * including null.
     */
    public void setVariants(ArrayList<Variant> variants)
    {
        this.variants=variants;
    }

    public void setZoppieDiscount(double zoppieDiscount)
    {
        this.zoppieDiscount=zoppieDiscount;
    }

    public void setZoppiesEarned(long zoppiesEarned)
    {
        this.zoppiesEarned=zoppiesEarned;
    }

    public void setZoppiesUsed(long zoppiesUsed)
    {
        this.zoppiesUsed=zoppiesUsed;
    }


}
