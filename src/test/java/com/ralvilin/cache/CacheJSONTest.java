package com.ralvilin.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page cache: which pages it never keeps, how pages are kept, invalidated, cleared and marked rated. */
@RunWith(RobolectricTestRunner.class)
public class CacheJSONTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The user's own pages are never cached, with or without a query; catalogue pages are. */
    @Test
    public void personalPagesAreNeverCached() {
        for (String page : new String[] {"my-orders.json", "my-account.json", "invoice.json?order=R1", "invite.json",
                "checkout.json", "notifications.json"}) {
            assertTrue(page, CacheJSON.checkIfPageShouldBeIgnoredForCaching(page));
        }
        assertFalse(CacheJSON.checkIfPageShouldBeIgnoredForCaching("fresh-fruits.json?page=2"));
    }

    /** Pages are kept per url and page number, a missing one reads as empty; clearing keeps only the home page. */
    @Test
    public void pagesAreKeptPerPageAndClearedButTheHomePage() throws Exception {
        CacheJSON.putPageIntoCache(new JSONArray("[{\"name\":\"Message\"}]"), "index.json", 1, context);
        CacheJSON.putPageIntoCache(new JSONArray("[{\"name\":\"ProductGrid\"}]"), "list.json", 2, context);
        assertEquals("[{\"name\":\"ProductGrid\"}]", CacheJSON.getPageFromCache("list.json", 2, context).toString());
        assertEquals(0, CacheJSON.getPageFromCache("list.json", 1, context).length());
        CacheJSON.clearPageCache(context);
        assertEquals("[{\"name\":\"Message\"}]", CacheJSON.getPageFromCache("index.json", 1, context).toString());
        assertEquals(0, CacheJSON.getPageFromCache("list.json", 2, context).length());
    }

    /** Invalidating flags only that url and page, and only if cached; rating marks that order's tracker, in any case. */
    @Test
    public void invalidationAndRating() throws Exception {
        CacheJSON.putCachePageModelInHashMap("index.json", 1, 5L, "560038", "md5");
        CacheJSON.putCachePageModelInHashMap("list.json", 1, 5L, "560038", "md5");
        CacheJSON.invalidatePage("list.json", 1);
        CacheJSON.invalidatePage("list.json", 2);
        assertFalse(CacheJSON.getCachePageModelFromHashMap("index.json", 1).isInvalidate());
        assertTrue(CacheJSON.getCachePageModelFromHashMap("list.json", 1).isInvalidate());
        assertNull(CacheJSON.getCachePageModelFromHashMap("list.json", 2));

        CacheJSON.putPageIntoCache(new JSONArray("[{\"name\":\"orderTracker\",\"data\":{\"reference_number\":\"r1\"}},"
                + "{\"name\":\"orderTracker\",\"data\":{\"reference_number\":\"R2\"}}]"), "index.json", 1, context);
        CacheJSON.updateOrderTrackerWidgetAsRated("index.json", 1, "R1", context);
        JSONArray page = CacheJSON.getPageFromCache("index.json", 1, context);
        assertTrue(page.getJSONObject(0).getJSONObject("data").getBoolean("is_rated"));
        assertFalse(page.getJSONObject(1).getJSONObject("data").has("is_rated"));
    }
}
