/*
 * Sends a customer's star rating for an order to the server in the background and, when the server
 * replies with a non-empty array, records it in analytics and in shared preferences.
 * submitOrderRating builds the request and listener, and handleRatingResponse and
 * showRatingErrorMessage act on the array reply. No progress dialog is shown, and object replies
 * and failures produce no visible result.
 */
package com.ralvilin.helpers;

import android.app.ProgressDialog;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.views.CommonDialogFragment;
import com.ralvilin.ralvilin.MainActivity;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRatingHelper {
	private MainActivity parentActivity;
	private ProgressDialog progressDialog;

	public OrderRatingHelper(MainActivity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * Posts the rating and order id to rateorder.json. Only JSON array replies are acted on;
	 * object replies and both failure callbacks are left empty, so those outcomes are silent.
	 */
	public void submitOrderRating(final String orderId, final float rating) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("rating", rating);
		requestParams.put("order", orderId);

		NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
			@Override
			public void getResponseInJSONObject(JSONObject jsonObject,String url) {

			}

			@Override
			public void getResponseInJSONArray(JSONArray jsonArray,String url) {
				// Skips the handling when the activity is already destroyed, since the handler
				// touches its context and fragment manager.
				if(!parentActivity.isActivityDestroyed) {
					handleRatingResponse(jsonArray, rating, orderId);
				}
			}

			@Override
			public void onResponseServerFailure() {

			}

			@Override
			public void onResponseNetworkFailure() {

			}
		};


		NetworkAdapter networkUtils = new NetworkAdapter("rateorder.json", requestParams, networkResponseListener, "post");
		networkUtils.setLoadType("background");
		networkUtils.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
		networkUtils.requestServer();
	}

	private void handleGoToWidget(JSONObject jsonObject){
		try {
			if(jsonObject.getString("name").equals("GoTo")){
				parentActivity.openPage(jsonObject.getString("data"));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A non-empty array counts as success without reading its contents: the rating is logged to
	 * analytics and saved locally under the order id. An empty array is logged and reported with
	 * an error dialog.
	 */
	private void handleRatingResponse(JSONArray jsonArray, float rating, String orderId) {
		if(jsonArray.length() > 0){
			TrackApplication.getInstance().trackEvent("App", "Order Rated", "");
			CrashlyticsUtils.trackOrderRatingEvent(rating, orderId,parentActivity.getApplicationContext());
			SharedPrefHelper.putOrderRatingInSharedPref(parentActivity.getApplicationContext(), orderId, rating);
		} else {
			CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), "rateorder.json");
			showRatingErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");

		}
	}

	/**
	 * Shows the error only while the activity exists and is not destroyed; any exception while
	 * building or showing it is reported to analytics.
	 */
	private void showRatingErrorMessage(String message){
		try {
			CommonDialogFragment cdf = new CommonDialogFragment();
			cdf.setTitle("ERROR");
			cdf.setMessage(message);
			cdf.setPositiveButton("OK",null);
			cdf.setNegativeButton("",null);
			if(parentActivity !=null && !parentActivity.isActivityDestroyed) {
				cdf.show(parentActivity.getSupportFragmentManager(), "ALERT");
			}
		} catch (Exception e){
			TrackApplication.getInstance().trackException(e);
		}
	}
}
