/*
 * Fetches widget data for one page of a url and passes it to a WidgetDataListener, taking it from
 * a locally built cart widget, the page cache or the network. requestData must run first: it
 * strips the url's parameters, builds the query with the page number and picks the source. A cache
 * hit sets a flag that lets requestDataInBackgroundIfPageIsFromCache refetch quietly and pass on
 * new data only when its MD5 differs from the stored hash. Network results come back through the
 * NetworkResponseListener callbacks. Non-empty arrays from a "page load" are cached with the
 * current address id and pincode, then passed on.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.CachePageModel;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//Links NetworkAdapter and the page cache to a WidgetDataListener
public class WidgetAdapter implements NetworkResponseListener {
    private String url;
    /**
     * Parameter-stripped urls whose cached pages are served regardless of age, address, pincode or
     * invalidation.
     */
    private ArrayList<String> customWidgetsURls;
    /**
     * queryParams and urlWithRemovedParams are set by requestData and reused by the background
     * fetch, which does nothing while either is null.
     */
    private RequestParams queryParams;
    private String urlWithRemovedParams;
    private int pageNo;
    private WidgetDataListener widgetDataListener;
    private NetworkAdapter networkAdapter;
    private String requestType;
    /**
     * Stops a second background fetch from starting while one is running; every callback of the
     * background listener clears it.
     */
    private boolean isBackgroundFetchGoingOn = false;
    /**
     * Set only when requestData serves the page from cache; the background refresh runs only while
     * it is true.
     */
    private boolean isPageIsFetchedFromCache = false;
    /**
     * Only "page load" enables cache reads in requestData and cache writes on responses.
     */
    private String loadType;
    private Context context;
    private AppCompatActivity parentActivity;

    public WidgetAdapter(String url, int pageNo, WidgetDataListener widgetDataListener, WeakReference<AppCompatActivity> activityWeakReference, String requestType, String loadType) {
        this.url = url;
        this.pageNo = pageNo;
        this.widgetDataListener = widgetDataListener;
        // The activity is read from the weak reference once and kept in a field; it must not be
        // null, because getApplicationContext is called on it right away.
        parentActivity = activityWeakReference.get();
        context = parentActivity.getApplicationContext();
        this.requestType = requestType;
        this.loadType = loadType;
        addCustomWidgetsToList();
    }

    private void addCustomWidgetsToList() {
        customWidgetsURls = new ArrayList<>();
        customWidgetsURls.add("rescheduleOrderCustom.json");
        customWidgetsURls.add("paymentHistoryCustom.json");
        customWidgetsURls.add("returnItemsCustom.json");
        customWidgetsURls.add("my-summaries-brands.json");
        customWidgetsURls.add("my-summaries-categories.json");
        customWidgetsURls.add("my-summaries-orders.json");
    }

    /**
     * Always puts page=pageNo, then puts every value of every query parameter parsed from url; for
     * "list.json?sort=new" at page 2 this gives page=2 and sort=new, and a repeated parameter is
     * put once per value.
     */
    private RequestParams getQueryParams() {
        RequestParams queryParams = new RequestParams();

        queryParams.put("page", pageNo);
        if (url.matches(".*?.*")) {
            Map<String, List<String>> queryParameteresMap = StringUtils.getQueryParams(url);
            for (Map.Entry<String, List<String>> entry : queryParameteresMap.entrySet()) {
                for (int indexOfQueryParams = 0; indexOfQueryParams < entry.getValue().size(); indexOfQueryParams++) {
                    queryParams.put(entry.getKey(), entry.getValue().get(indexOfQueryParams));
                }
            }
        }
        return queryParams;
    }

    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void getResponseInJSONArray(JSONArray widgetData, String requestURL) {
        // The MD5 of the array's text is stored with the address id and pincode so later reads can
        // check freshness and the background refresh can detect changes.
        if (widgetData.length() > 0 && loadType.equals("page load") && !CacheJSON.checkIfPageShouldBeIgnoredForCaching(url)) {

            CacheJSON.putCachePageModelInHashMap(url, pageNo, SharedPrefHelper.getAddressIdFromSharedPref(context), SharedPrefHelper.getPincodeFromSharedPref(context), StringUtils.converTomd5Hash(widgetData.toString()));
            CacheJSON.putPageIntoCache(widgetData, url, pageNo, context);
        }
        // The data is passed on whether or not it was cached.
        widgetDataListener.getWidgetDataInJSONArray(widgetData, requestURL, pageNo);
    }

    @Override
    public void getResponseInJSONObject(JSONObject widgetObject, String requestURL) {
        widgetDataListener.getWidgetDataInJSONObject(widgetObject, requestURL, pageNo);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns true only if every page from 1 to totalPageCount has a cache entry that is within
     * pageReloadDuration, matches the current address and pincode, and is not invalidated. A count
     * of 0, or any missing or stale page, gives false; for a count of 3 with page 2 missing, it
     * returns false at index 2.
     */
    public boolean isTotalPageIsInCache(String url, int totalPageCount) {
        if (totalPageCount != 0) {
            for (int indexOfPage = 1; indexOfPage <= totalPageCount; indexOfPage++) {
                CachePageModel cachePageModel = CacheJSON.getCachePageModelFromHashMap(url, indexOfPage);
                if (cachePageModel != null) {
                    long currentTimeStamp = System.currentTimeMillis();
                    long cacheTimeStamp = cachePageModel.getTimeStamp();
                    long addressId = SharedPrefHelper.getAddressIdFromSharedPref(context);
                    String pinCode = SharedPrefHelper.getPincodeFromSharedPref(context);
                    // A matching page falls through the empty branch to the next index.
                    if (currentTimeStamp <= cacheTimeStamp + CacheJSON.pageReloadDuration && addressId == cachePageModel.getAddress() && pinCode.equals(cachePageModel.getPincode()) && !cachePageModel.isInvalidate()) {
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onResponseNetworkFailure() {
        widgetDataListener.onWidgetDataNetworkFailure();
    }

    @Override
    public void onResponseServerFailure() {
        widgetDataListener.onWidgetDataServerFailure();
    }

    public void requestData() {
        urlWithRemovedParams = StringUtils.getUrlWithRemovedParams(url);
        queryParams = getQueryParams();
        // The cart view is built locally by CartUtils and sent as a one-element array, with no
        // cache or network call.
        if (url.contains("cartView.json")) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(CartUtils.getCartViewWidget(context));
            widgetDataListener.getWidgetDataInJSONArray(jsonArray, url, pageNo);
        } else {
            // A cache entry counts only if the current time is strictly below its timestamp plus
            // pageReloadDuration and the address and pincode match. For an entry stored at time T,
            // a request at exactly T + pageReloadDuration misses and goes to the network.
            if (loadType.equals("page load")) {
                CachePageModel cachePageModel = CacheJSON.getCachePageModelFromHashMap(url, pageNo);
                if (cachePageModel != null) {
                    long currentTimeStamp = System.currentTimeMillis();
                    long cacheTimeStamp = cachePageModel.getTimeStamp();
                    long addressId = SharedPrefHelper.getAddressIdFromSharedPref(context);
                    String pinCode = SharedPrefHelper.getPincodeFromSharedPref(context);
                    if (customWidgetsURls.contains(urlWithRemovedParams) || (currentTimeStamp < cacheTimeStamp + CacheJSON.pageReloadDuration && addressId == cachePageModel.getAddress() && pinCode.equals(cachePageModel.getPincode()) && !cachePageModel.isInvalidate())) {
                        //Marks the page as served from cache so that
                        //requestDataInBackgroundIfPageIsFromCache may refresh it
                        isPageIsFetchedFromCache = true;
                        widgetDataListener.getWidgetDataInJSONArray(CacheJSON.getPageFromCache(url, pageNo, context), url, pageNo);
                        try {
                            if (parentActivity instanceof BaseActivity) {
                                // After a cache hit, a BaseActivity parent also gets a cart sync
                                // with isSyncRequired set; exceptions from it are ignored, and the
                                // return skips the network request.
                                CartUtils.isSyncRequired = true;
                                CartUtils.syncCart((BaseActivity) parentActivity, null);
                            }
                        } catch (Exception e) {
                        }

                        return;
                    }
                }
            }
            // Reached on a cache miss or when loadType is not "page load"; with this object as
            // listener, results go through the caching callbacks above, and the adapter's load
            // type is always "page load" whatever loadType holds.
            networkAdapter = new NetworkAdapter(urlWithRemovedParams, queryParams, this, requestType);
            networkAdapter.setAppCompatActivity(parentActivity);
            networkAdapter.setLoadType("page load");
            networkAdapter.requestServer();
        }

    }

    public void requestDataInBackgroundIfPageIsFromCache() {
        // Runs only after a requestData call that served the page from cache and while no other
        // background fetch is running.
        if (urlWithRemovedParams != null && queryParams != null && !isBackgroundFetchGoingOn && isPageIsFetchedFromCache) {
            NetworkResponseListener listener = new NetworkResponseListener() {
                @Override
                public void getResponseInJSONArray(JSONArray widgetData, String requestURL) {
                    if (widgetData.length() > 0 && loadType.equals("page load") && !CacheJSON.checkIfPageShouldBeIgnoredForCaching(url)) {
                        CachePageModel cachePageModel = CacheJSON.getCachePageModelFromHashMap(url, pageNo);
                        // The cache is rewritten and the listener told only when an entry exists
                        // and its hash differs, so identical data produces no callback.
                        if (cachePageModel != null && !cachePageModel.getMd5Hash().equals(StringUtils.converTomd5Hash(widgetData.toString()))) {
                            CacheJSON.putCachePageModelInHashMap(url, pageNo, SharedPrefHelper.getAddressIdFromSharedPref(context), SharedPrefHelper.getPincodeFromSharedPref(context), StringUtils.converTomd5Hash(widgetData.toString()));
                            CacheJSON.putPageIntoCache(widgetData, url, pageNo, context);
                            widgetDataListener.getWidgetDataInJSONArrayForBackgroundCall(widgetData, requestURL, pageNo);
                        }
                    }
                    // Cleared for every outcome, including empty or unchanged data, so a later
                    // call can fetch again.
                    isBackgroundFetchGoingOn = false;
                }

                @Override
                public void getResponseInJSONObject(JSONObject widgetObject, String requestURL) {
                    isBackgroundFetchGoingOn = false;
                }

                @Override
                public void onResponseNetworkFailure() {
                    isBackgroundFetchGoingOn = false;
                }

                @Override
                public void onResponseServerFailure() {
                    isBackgroundFetchGoingOn = false;
                }
            };
            // Set before the request starts, so a call made meanwhile returns at once.
            isBackgroundFetchGoingOn = true;
            networkAdapter = new NetworkAdapter(urlWithRemovedParams, queryParams, listener, requestType);
            networkAdapter.setAppCompatActivity(parentActivity);
            networkAdapter.setLoadType("page load");
            networkAdapter.requestServer();
        }
    }

    /**
     * A new page number takes effect at the next requestData; until then the background fetch uses
     * the query built earlier.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Like setPageNo, a new url is used only once requestData recomputes urlWithRemovedParams and
     * queryParams.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
