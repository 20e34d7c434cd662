package com.ralvilin.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How an order is read for the order screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** An order with a preferred slot and the given further keys. */
    private static Order order(String more) throws Exception {
        return new Order(new JSONObject("{\"preferred_time\":\"7 PM - 9 PM\"" + more + "}"));
    }

    /**
     * A "null" expected time shows the preferred slot; zoppies used must be whole; missing lists are empty, the
     * tracker's status is read alone, and a bad variant ends the variants.
     */
    @Test
    public void fallbacksAndLists() throws Exception {
        assertEquals("8 PM", order(",\"expected_delivery_time\":\"8 PM\"").getExpectedTime());
        assertEquals("7 PM - 9 PM", order(",\"expected_delivery_time\":\"NULL\"").getExpectedTime());
        assertEquals(15, order(",\"zoppies_used\":\"15\"").getZoppiesUsed());
        assertEquals(0, order(",\"zoppies_used\":\"15.5\"").getZoppiesUsed());
        Order bare = order("");
        assertEquals(0, bare.getPaymentHistoryDetails().size() + bare.getAllOrderStatuses().size());
        assertNull(bare.getOrderTrackerStatus());
        Order order = order(",\"order_tracker\":{\"status\":\"DISPATCHED\"},\"variants\":[{\"id\":1},\"bad\",{\"id\":3}]");
        assertEquals("DISPATCHED", order.getOrderTrackerStatus());
        assertEquals(1, order.getVariants().size());
    }
}
