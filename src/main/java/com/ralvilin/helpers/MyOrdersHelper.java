/*
 * Runs three order actions against the server (paying an order with Zoppies, cancelling an order
 * and rescheduling its delivery slot) and turns each server reply into a dialog on the hosting
 * activity. Each public request method stores a new ProgressDialog in the shared progressDialog
 * field, builds POST parameters and hands a NetworkResponseListener to a NetworkAdapter. Object
 * replies go to handleGoToWidget, array replies go to that flow's handler, and server or network
 * failures go to that flow's error dialog. Every callback is skipped unless isFragVisible is true.
 * Handlers dismiss whatever dialog the field holds at that moment, so each reply is paired with
 * the most recent request's progress dialog.
 */
package com.ralvilin.helpers;

import android.app.ProgressDialog;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.views.CommonDialogFragment;
import com.ralvilin.ralvilin.MainActivity;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersHelper {
	private MainActivity parentActivity;
	/**
	 * Holds only the dialog of the latest request, because each request method overwrites it;
	 * handlers and error methods dismiss this instance.
	 */
	private ProgressDialog progressDialog ;
	/**
	 * Gates every network callback, so replies arriving while this is false update no UI and
	 * dismiss no progress dialog.
	 */
	private Boolean isFragVisible ;
	/**
	 * Chosen by the caller, it only decides where the cancel-success OK button leads: back when
	 * true, a reload of the current fragment when false.
	 */
	private boolean isCalledFromMyOrdersPage = false ;

	public MyOrdersHelper(MainActivity parentActivity,Boolean isFragVisible , boolean isCalledFromMyOrdersPage){
		this.parentActivity=parentActivity;
		this.isFragVisible = isFragVisible;
		this.isCalledFromMyOrdersPage = isCalledFromMyOrdersPage ;
	}

	/**
	 * Shows a blocking progress dialog, then posts the reference number to paymentViaZoppies.json;
	 * the result arrives later through the listener below.
	 */
	public void requestPayByZoppiesForOrder(String referenceNumber){
		RequestParams params=new RequestParams();
		params.put("reference_number", referenceNumber);
		String message = "Paying through Zoppies Please wait...";
		progressDialog = ProgressDialog.show(parentActivity, "", message ,false);
		progressDialog.setCancelable(false);

		// Routes a JSON object reply to the GoTo handling, a JSON array reply to the payment
		// result handling, and each failure kind to its own message.
		NetworkResponseListener networkResponseListener =new NetworkResponseListener() {
			@Override
			public void getResponseInJSONObject(JSONObject jsonObject,String url) {
				if(isFragVisible)
					handleGoToWidget(jsonObject);
			}

			@Override
			public void getResponseInJSONArray(JSONArray jsonArray,String url) {
				if(isFragVisible)
					handlePayByZoppiesResponse(jsonArray);
			}

			@Override
			public void onResponseServerFailure() {
				if(isFragVisible)
					showPayByZoppiesErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
			}

			@Override
			public void onResponseNetworkFailure() {
				if(isFragVisible)
					showPayByZoppiesErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
			}
		};

		NetworkAdapter networkUtils=new NetworkAdapter("paymentViaZoppies.json", params, networkResponseListener, "post");
		networkUtils.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
		networkUtils.requestServer();
	}

	/**
	 * Shared by all three flows: it dismisses the progress dialog and opens the page in "data"
	 * only when "name" is exactly "GoTo". A missing key throws and is ignored, so the user simply
	 * stays on the current screen.
	 */
	private void handleGoToWidget(JSONObject jsonObject){
		progressDialog.dismiss();
		try {
			if(jsonObject.getString("name").equals("GoTo")){
				parentActivity.openPage(jsonObject.getString("data"));
			}
		} catch (Exception e) {

		}
	}

	private void handlePayByZoppiesResponse(JSONArray jsonArray){
		progressDialog.dismiss();
		// An empty array is treated as a server problem and handled in the else branch below.
		if(jsonArray.length() > 0){
			try {
				// Any failure from here on, whether the Message entry is missing, has no "type" or
				// the dialog cannot be built, drops to the catch and shows the generic error
				// instead.
				JSONObject jsonObject = JSONUtils.getJsonObject("Message",jsonArray);
				CommonDialogFragment cdf = DialogHelper.getMessageWidgetBuilder(jsonObject,null,null,parentActivity);
				// The type check ignores case. Only a success adds an OK button that reloads the
				// current fragment and records analytics; other types keep the builder's own
				// buttons.
				if(jsonObject.getString("type").equalsIgnoreCase("SUCCESS")) {
					cdf.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							parentActivity.reloadCurrentFragment() ;
						}
					});
					TrackApplication.getInstance().trackEvent("App", "Order Paid By Zoppies", "");
					CrashlyticsUtils.trackOrderCancelEvent(parentActivity) ;
				}
				// Shown on both success and failure. If parsing throws before this line, the
				// error dialog is shown instead.
				cdf.show(parentActivity.getSupportFragmentManager(), "MESSAGE");
			} catch (Exception ex) {
				showPayByZoppiesErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
			}
		} else {
			// Logs the empty reply under the endpoint name before showing the generic error.
			CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), "paymentViaZoppies.json");
			showPayByZoppiesErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
		}
	}

	/**
	 * Dismisses the progress dialog before anything else so a spinner is not left under the error.
	 * The dialog is shown only while the activity exists and is not destroyed, and any exception
	 * is reported to analytics instead of being thrown.
	 */
	private void showPayByZoppiesErrorMessage(String message){
		try {
			progressDialog.dismiss();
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

	/**
	 * Posts the order id to cancelorder.json behind a progress dialog; replies follow the same
	 * listener routing as the payment flow.
	 */
	public void requestCancelOrder(String orderId){

		RequestParams params=new RequestParams();
		params.put("order",orderId);
		String message = "Cancelling order Please Wait...";
		progressDialog = ProgressDialog.show(parentActivity, "", message, false);
		progressDialog.setCancelable(false);
		NetworkResponseListener networkResponseListener =new NetworkResponseListener() {
			@Override
			public void getResponseInJSONObject(JSONObject jsonObject,String url) {
				if(isFragVisible)
					handleGoToWidget(jsonObject);
			}

			@Override
			public void getResponseInJSONArray(JSONArray jsonArray,String url) {
				if(isFragVisible)
				    handleCancelOrderResponse(jsonArray);
			}

			@Override
			public void onResponseServerFailure() {
				if(isFragVisible)
					showCancelOrderErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
			}

			@Override
			public void onResponseNetworkFailure() {
				if(isFragVisible)
					showCancelOrderErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
			}
		};

		NetworkAdapter networkUtils=new NetworkAdapter("cancelorder.json",params, networkResponseListener, "post");
		networkUtils.setLoadType("background");
		networkUtils.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
		networkUtils.requestServer();

	}

	private void handleCancelOrderResponse(JSONArray jsonArray) {
		if(jsonArray.length() > 0){
			try {
				// The dismiss sits inside the non-empty branch; on an empty reply the error method
				// below does the dismissing.
				progressDialog.dismiss();
				JSONObject jsonObject = JSONUtils.getJsonObject("Message",jsonArray);
				final CommonDialogFragment cdf = DialogHelper.getMessageWidgetBuilder(jsonObject,null,null,parentActivity);
				// Not cancelable, so the user must press a button, and on success that button runs
				// the navigation below.
				cdf.setCancelable(false);
				if(jsonObject.getString("type").equalsIgnoreCase("SUCCESS")) {
					TrackApplication.getInstance().trackEvent("App", "Order Cancelled", "");
					CrashlyticsUtils.trackOrderCancelEvent(parentActivity) ;
					cdf.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes the message dialog first, then either leaves the orders page
							// or refreshes the fragment the cancel was made from.
							cdf.getDialog().dismiss();
							if(isCalledFromMyOrdersPage)
								parentActivity.onBackPressed() ;
							else
								parentActivity.reloadCurrentFragment();
						}
					});
				}
				cdf.show(parentActivity.getSupportFragmentManager(), "MESSAGE");
			} catch (Exception ex){
				showCancelOrderErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
			}
		} else{
			CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), "cancelorder.json");
			showCancelOrderErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
		}
	}

	/**
	 * Works like the payment error method: it dismisses the progress dialog, shows the dialog only
	 * while the activity is alive, and reports any exception.
	 */
	private void showCancelOrderErrorMessage(String message){
		try {
			progressDialog.dismiss();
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


	/**
	 * Sends the new date and time for an order to my-orders.json. orderSlot is not sent; it is
	 * kept only so the success handler can log it.
	 */
	public void requestReschedule(final String orderId, final String orderSlot, final String preferredDate,final String preferredTime){
		progressDialog = ProgressDialog.show(parentActivity, "","Rescheduling Slot. Please Wait....", false);
		RequestParams params = new RequestParams();
		params.put("slot[preferred_date]", preferredDate);
		params.put("slot[preferred_time]", preferredTime);
		// The extra Zoppies charge is always sent as 0 from here.
		params.put("slot[extra_zoppies]", 0);
		params.put("order", orderId);

		NetworkResponseListener networkResponseListener =new NetworkResponseListener() {
			@Override
			public void getResponseInJSONObject(JSONObject jsonObject,String url) {
				if(isFragVisible)
				handleGoToWidget(jsonObject);
			}

			@Override
			public void getResponseInJSONArray(JSONArray jsonArray,String url) {
				// The request values are passed along so the handler can log them on success or
				// describe the request when the reply is empty.
				if(isFragVisible)
				    handleRescheduleResponse(jsonArray,orderId,orderSlot,preferredDate,preferredTime);
			}

			@Override
			public void onResponseServerFailure() {
				if(isFragVisible)
					showRescheduleErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
			}

			@Override
			public void onResponseNetworkFailure() {
				if(isFragVisible)
					showRescheduleErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
			}
		};

		NetworkAdapter networkUtils=new NetworkAdapter("my-orders.json", params, networkResponseListener, "post");
		networkUtils.setLoadType("background");
		networkUtils.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
		networkUtils.requestServer();
	}

	private void handleRescheduleResponse(JSONArray jsonArray,String orderId,String orderSlot,String preferrdDate,String preferredTime){
		if(jsonArray.length() > 0){
			try {
				JSONObject jsonObject = JSONUtils.getJsonObject("Message",jsonArray);
				final CommonDialogFragment cdf = DialogHelper.getMessageWidgetBuilder(jsonObject,null,null,parentActivity);
				cdf.setCancelable(false);
				if(jsonObject.getString("type").equalsIgnoreCase("SUCCESS")) {
					TrackApplication.getInstance().trackEvent("App", "Order Rescheduled", "");
					CrashlyticsUtils.trackOrderRescheduleEvent(orderSlot, preferredTime,parentActivity.getApplicationContext());
					cdf.setPositiveButton("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses the message dialog and then goes back, leaving the screen
							// the reschedule was made from.
							cdf.getDialog().dismiss();
							parentActivity.onBackPressed();
						}
					});
				}
				cdf.show(parentActivity.getSupportFragmentManager(), "MESSAGE");
				// Here the progress dialog is dismissed after the message dialog is shown, on both
				// success and other message types.
				progressDialog.dismiss();
			} catch (Exception ex){
				// Dismisses before calling the error method, which dismisses again; both calls act
				// on the same dialog instance.
				progressDialog.dismiss();
				showRescheduleErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
			}
		} else{
			// Logs the empty reply with a query-string style description built from the sent
			// values, e.g.
			// my-orders.json?slot[preferred_date]=D&slot[preferred_time]=T&slot[extra_zoppies]=0&order=42.
			CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), "my-orders.json?slot[preferred_date]=" + preferrdDate + "&slot[preferred_time]=" + preferredTime + "&slot[extra_zoppies]=0&order=" + orderId);
			showRescheduleErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
		}
	}

	private void showRescheduleErrorMessage(String message){
		try {
			progressDialog.dismiss();
			CommonDialogFragment cdf = new CommonDialogFragment();
			cdf.setTitle("ERROR");
			cdf.setMessage(message);
			cdf.setPositiveButton("OK",null);
			cdf.setNegativeButton("",null);
			// Unlike the other two error methods, this one also requires isFragVisible before
			// showing the dialog, although it always dismisses the progress dialog.
			if(parentActivity !=null && !parentActivity.isActivityDestroyed && isFragVisible) {
				cdf.show(parentActivity.getSupportFragmentManager(), "ALERT");
			}
		} catch (Exception e){
			progressDialog.dismiss();
			TrackApplication.getInstance().trackException(e);
		}
	}
}
