/*
 * Polls the server for the live position of one order and passes the latitude, longitude and time
 * to a registered listener. The constructor prepares a single GET request to tracker.json and a
 * Runnable that reruns it. startOrderTracking arms a Timer whose task posts that Runnable through
 * a Handler, and the reply comes back into this object's own listener methods. stopOrderTracking
 * cancels the timer, removes pending posts and drops the listener and adapter, so replies after it
 * reach no listener. A static helper computes the compass bearing between two map points.
 */
package com.ralvilin.helpers;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.ralvilin.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener; the one NetworkAdapter reuses this object for every poll.
 */
public class OrderTrackingHelper implements NetworkResponseListener{

	private NetworkAdapter networkAdapter;
	public Timer timer;
	Runnable refreshRunnable;
	public OnOrderTrackedListener onOrderTrackedListener;

	public interface OnOrderTrackedListener{
		void onOrderTracked(String lat, String lng, String time);
		void onOrderTrackingFailed();
	}

	public void setOnOrderTrackedListener(OnOrderTrackedListener onOrderTrackedListener) {
		this.onOrderTrackedListener = onOrderTrackedListener;
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this helper, so each poll
	 * is started on that thread and not on the Timer's background thread.
	 */
	final Handler handler = new Handler();

	public OrderTrackingHelper(String orderID, MainActivity parentActivity) {
		RequestParams rp = new RequestParams();
		rp.put("order", orderID);
		networkAdapter = new NetworkAdapter("tracker.json", rp, this, "get");
		networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));

		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				// The null check covers a post that runs after stopOrderTracking has cleared the
				// adapter.
				if (networkAdapter != null)
					networkAdapter.requestServer();
			}
		};
	}

	// Polls the tracker after 4 seconds, then once a minute
	public void startOrderTracking() {
		// A new Timer is created on each call, and only the latest one is kept in the field for
		// stopOrderTracking to cancel.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(refreshRunnable);
			}
		}, 4000, 60000);
	}

	@Override
	public void getResponseInJSONObject(JSONObject jsonObject, String url) {

	}

	/**
	 * A SUCCESS message with a "text" object reports its lat, lng and time; any other type reports
	 * a tracking failure. Parse errors and exceptions from the listener are swallowed, so a bad
	 * reply just waits for the next poll.
	 */
	@Override
	public void getResponseInJSONArray(JSONArray jsonArray, String url) {
		try {
			JSONObject messageObject = JSONUtils.getJsonObject("Message", jsonArray);
			if (messageObject.has("type") && messageObject.getString("type").equals("SUCCESS")) {
				if (messageObject.has("text")) {
					try {
						JSONObject jsonObject = messageObject.getJSONObject("text");
						// Missing fields are passed to the listener as null rather than skipped.
						String lat = jsonObject.has("lat") ? jsonObject.getString("lat") : null;
						String lng = jsonObject.has("lng") ? jsonObject.getString("lng") : null;
						String time = jsonObject.has("time") ? jsonObject.getString("time") : null;
						if (onOrderTrackedListener != null) {
							onOrderTrackedListener.onOrderTracked(lat, lng, time);
						}
					} catch (JSONException e) {

					}
				}
			}else {
				onOrderTrackedListener.onOrderTrackingFailed();
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public void onResponseServerFailure() {

	}

	@Override
	public void onResponseNetworkFailure() {

	}

	/**
	 * Clearing the listener first means a reply already in flight is delivered to no one. Removing
	 * the callbacks drops any post the timer has queued but not yet run.
	 */
	public void stopOrderTracking() {
		onOrderTrackedListener = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeCallbacks(refreshRunnable);
		}
		if (refreshRunnable != null) {
			refreshRunnable = null;
		}
		if (networkAdapter != null) {
			networkAdapter = null;
		}
	}

	// Initial bearing in degrees (0-360) from the first location to the second
	public static double bearingBetweenLocations(LatLng latLng1,LatLng latLng2) {

		double PI = 3.14159;
		double lat1 = latLng1.latitude * PI/180;
		double long1 = latLng1.longitude * PI/180;
		double lat2 = latLng2.latitude * PI/180;
		double long2 = latLng2.longitude * PI/180;

		double dLon = (long2-long1);

		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLon);

		// Example: from (0, 0) to (0, 1), y is sin(dLon) > 0 and x is 0, so atan2 gives a quarter
		// turn, which is 90 degrees (due east).
		double brng = Math.atan2(y, x);

		brng = Math.toDegrees(brng);
		// Folds atan2's -180 to 180 range into 0 to 360, e.g. -90 becomes 270.
		brng = (brng + 360) % 360;

		return brng;
	}

}
