package com.ralvilin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.R;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.TransactionDetails;
import com.ralvilin.ralvilin.Host;
import com.ralvilin.ralvilin.MainActivity;
import com.ralvilin.ralvilin.PaymentOptionsBinder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checkout totals box: the coupon rows, the charge rows, and what a refused order says. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutHelperTest {
    private PaymentOptionsBinder.ViewHolder box;
    private CheckoutHelper helper;

    @Before
    public void open() {
        MainActivity main = Host.main();
        helper = new CheckoutHelper(true, main, null);
        box = new PaymentOptionsBinder.ViewHolder(LayoutInflater.from(main).inflate(R.layout.payment_details_widget, null));
    }

    /** The text of a shown view, else "". */
    private static String text(TextView view) {
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** A coupon with only cashback shows only the cashback row; a validation without a message resets the coupon. */
    @Test
    public void couponRows() throws Exception {
        RalviLinHttpClient.setCookieThroughKeyAndValue("coupon", "CASH5");
        helper.validateCoupon(box, new JSONObject("{\"couponValidation\":{\"status\":\"SUCCESS\",\"couponDiscount\":0,"
                + "\"couponDiscountCashback\":5,\"message\":null}}"));
        assertTrue(box.isCouponApplied);
        assertEquals("cash5", box.couponCode);
        assertEquals("", text(box.tvCouponDiscount));
        assertEquals("₹ 5.00", text(box.tvCouponDiscountCashBack));
        helper.validateCoupon(box, new JSONObject("{\"couponValidation\":{\"status\":\"SUCCESS\",\"couponDiscount\":10,"
                + "\"couponDiscountCashback\":0}}"));
        assertFalse(box.isCouponApplied);
        assertEquals("₹ 0.00", text(box.tvCouponDiscount));
        assertEquals("", text(box.tvCouponDiscountCashBack));
    }

    /**
     * A zero charge hides its row, others show with two decimals; a refused order shows its reason or a general error,
     * an empty reply the busy message, and each lets the user tap Place order again.
     */
    @Test
    public void chargesAndRefusedOrders() throws Exception {
        helper.updateTransactionDetails(box, new TransactionDetails(new JSONObject("{\"useZoppies\":150,\"amount\":340.5,"
                + "\"shipping\":0,\"packing_charges\":12}")));
        assertEquals("150", box.etRedeemZoppies.getText().toString());
        assertEquals("₹ 340.50", text(box.tvAmountPayable));
        assertEquals("", text(box.tvShippingCharges) + text(box.tvStringShippingCharges));
        assertEquals("₹ 12.00", text(box.tvPackingCharges));

        box.btPlaceOrder.setEnabled(false);
        helper.handlePlaceOrder(new JSONObject("{\"reason\":\"Slot is full\"}"), box);
        assertTrue(box.btPlaceOrder.isEnabled());
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Slot is full")));
        helper.handlePlaceOrder(new JSONObject("{}"), box);
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Some Error Occured")));
        box.btPlaceOrder.setEnabled(false);
        helper.handlePlaceOrder(new JSONArray(), box);
        assertTrue(box.btPlaceOrder.isEnabled());
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Looks like we are in high demand right now")));
    }
}
