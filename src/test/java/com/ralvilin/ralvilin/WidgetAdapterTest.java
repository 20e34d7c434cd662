package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.ralvilin.cache.CacheJSON;
import com.ralvilin.db.SharedPrefHelper;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** When a page load is served from the page cache: fresh for 5 minutes, for the same address and pincode. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAdapterTest {
    private static final long OLD = CacheJSON.pageReloadDuration + 1000;
    private AppCompatActivity activity;
    private String target;
    private JSONArray served;

    @Before
    public void setUp() {
        Host.boot();
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        SharedPrefHelper.putAddressIdInSharedPref(activity, 5L);
        SharedPrefHelper.putPincodeInSharedPref(activity, "560038");
    }

    /** Caches a one-widget page as a page load does, aged by the given milliseconds. */
    private void cache(String url, int page, long age) throws Exception {
        CacheJSON.putCachePageModelInHashMap(url, page, 5L, "560038", "md5");
        CacheJSON.getCachePageModelFromHashMap(url, page).setTimeStamp(System.currentTimeMillis() - age);
        CacheJSON.putPageIntoCache(new JSONArray("[{\"name\":\"Message\"}]"), url, page, activity);
    }

    /** Asks for page 1 of the url as a page load; what is served for it, at once or later, lands in served. */
    private WidgetAdapter load(String url) {
        target = url;
        served = null;
        WidgetAdapter adapter = new WidgetAdapter(url, 1, new WidgetDataListener() {
            public void getWidgetDataInJSONArray(JSONArray data, String requestURL, int pageNo) {
                if (requestURL.equals(target)) {
                    served = data;
                }
            }

            public void getWidgetDataInJSONArrayForBackgroundCall(JSONArray data, String requestURL, int pageNo) { }
            public void getWidgetDataInJSONObject(JSONObject data, String requestURL, int pageNo) { }
            public void onWidgetDataServerFailure() { }
            public void onWidgetDataNetworkFailure() { }
        }, new WeakReference<>(activity), "get", "page load");
        adapter.requestData();
        return adapter;
    }

    /**
     * A fresh page is served at once; an invalidated or other-pincode one is not; an old one is fetched and cached
     * anew; the order pages that a myOrders widget caches are served whatever their age.
     */
    @Test
    public void pageLoadServesOnlyAFreshMatchingPage() throws Exception {
        cache("list.json", 1, 0);
        load("list.json");
        assertEquals("[{\"name\":\"Message\"}]", String.valueOf(served));
        CacheJSON.invalidatePage("list.json", 1);
        load("list.json");
        assertNull(served);
        cache("my-summaries-brands.json?month=3", 1, OLD);
        load("my-summaries-brands.json?month=3");
        assertEquals(1, served.length());

        long start = System.currentTimeMillis();
        cache("fresh-fruits.json", 1, OLD);
        load("fresh-fruits.json");
        assertNull(served);
        assertTrue(Host.idleUntil(() -> served != null && served.toString().contains("ProductGrid")));
        assertEquals(served.toString(), CacheJSON.getPageFromCache("fresh-fruits.json", 1, activity).toString());
        assertTrue(CacheJSON.getCachePageModelFromHashMap("fresh-fruits.json", 1).getTimeStamp() >= start);

        cache("other.json", 1, 0);
        SharedPrefHelper.putPincodeInSharedPref(activity, "110001");
        load("other.json");
        assertNull(served);
    }

    /** A paged list is whole in the cache only when every page up to the count is fresh and matching. */
    @Test
    public void allPagesMustBeFresh() throws Exception {
        cache("list.json", 1, 0);
        cache("list.json", 2, 0);
        WidgetAdapter adapter = load("list.json");
        assertTrue(adapter.isTotalPageIsInCache("list.json", 2));
        assertFalse(adapter.isTotalPageIsInCache("list.json", 3));
        assertFalse(adapter.isTotalPageIsInCache("list.json", 0));
        cache("list.json", 2, OLD);
        assertFalse(adapter.isTotalPageIsInCache("list.json", 2));
        cache("list.json", 2, 0);
        SharedPrefHelper.putAddressIdInSharedPref(activity, 6L);
        assertFalse(adapter.isTotalPageIsInCache("list.json", 1));
    }
}
