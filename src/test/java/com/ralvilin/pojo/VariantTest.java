package com.ralvilin.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a variant is read from the server's JSON: price, quantity, flags, images and returns. */
@RunWith(RobolectricTestRunner.class)
public class VariantTest {

    /**
     * The price is mrp less discount; the server's new quantity wins over the quantity; offer needs exactly "true",
     * is_problematic any text with "true"; the first image goes to https. An update without a discount has none.
     */
    @Test
    public void pricesQuantitiesFlagsAndImages() throws Exception {
        Variant variant = new Variant(new JSONObject("{\"id\":1011,\"mrp\":120,\"discount\":20,"
                + "\"quantity\":2,\"new_q\":5,\"offer\":\"TRUE\",\"is_problematic\":\"is true\",\"special_offer_price\":90,"
                + "\"images\":[\"//cdn/a.png\",\"//cdn/b.png\"],\"large_images\":[\"http://cdn/l.png\"]}"));
        assertEquals(100, variant.getActualPrice(), 0.001);
        assertEquals(5, variant.getQuantity());
        assertFalse(variant.getOffer());
        assertTrue(variant.getIsProblematic());
        assertEquals("https://cdn/a.png", variant.getImageUrl());

        variant.updateValuesFromJSON(new JSONObject("{\"mrp\":150,\"offer\":\"true\"}"));
        assertEquals(150, variant.getActualPrice(), 0.001);
        assertTrue(variant.getOffer() && !variant.getIsProblematic());
    }

    /** A returnable item needs a reason to return it, else it is not returnable; actions without an id are skipped. */
    @Test
    public void returnsNeedReasons() throws Exception {
        Variant bare = new Variant(new JSONObject("{\"id\":1,\"return_status\":{\"status\":\"RETURNABLE\"}}"));
        assertEquals("NOT_RETURNABLE", bare.getReturnStatus());
        JSONObject returnable = new JSONObject("{\"id\":1,\"return_status\":{\"status\":\"RETURNABLE\"},"
                + "\"return_reasons\":[{\"id\":\"r1\",\"text\":\"Damaged\"}],"
                + "\"actions_allowed\":[{\"id\":\"a1\",\"text\":\"Replace\"},{\"text\":\"No id\"}]}");
        Variant variant = new Variant(returnable);
        assertEquals("RETURNABLE", variant.getReturnStatus());
        assertEquals(1, variant.getReturnReasons().size());
        assertEquals(1, variant.getActions().size());
        // a stored variant refreshed with the same reply keeps one of each
        variant.updateValuesFromJSON(returnable);
        assertEquals(1, variant.getReturnReasons().size());
        assertEquals(1, variant.getActions().size());
    }
}
