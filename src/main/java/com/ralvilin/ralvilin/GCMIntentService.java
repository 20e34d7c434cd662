/*
 * Receives push messages, copies their fields into instance state, and then either clears the
 * app's data or posts a notification. onMessageReceived fills the fields and tries to download the
 * optional image before it chooses a branch. createNotification reads those same fields, so it
 * must run only after they are set. Each notification opens MainActivity with the page,
 * notification id and message as extras. Every notification uses the same id, so a new one
 * replaces the one shown before it.
 */
package com.ralvilin.ralvilin;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMIntentService extends GcmListenerService {
	
	/**
	 * Picture for the big-picture style, downloaded from image_url. It is reset to null for each
	 * message, so one message's image is not shown for a later message.
	 */
	Bitmap imageBitmap;

	private String page;
	private String title;
	private String subtitle;
	private String message;
	private String tickerText;
	private int vibrate;
	private int sound;
	private String notifictionId;
	private String largeIcon;
	private String smallIcon;
	private String imageUrl;
	private String remoteWipeData;
	private NotificationManager mNotificationManager;
	private static final String REMOTE_DATA_WIPE_REJECT = "Remote Wipe Reject";
	private static final String REMOTE_DATA_WIPE_ACCEPT = "Remote Wipe Accept";
	
	public GCMIntentService() {
		super();
	}

	
	private void createNotification() {
		int icon = R.drawable.notification;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The request code changes with each message (milliseconds truncated to int), so each
		// PendingIntent is distinct and FLAG_UPDATE_CURRENT does not rewrite the extras of an
		// earlier notification's intent.
		int randomNumber = (int) java.lang.System.currentTimeMillis();
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		notificationIntent.putExtra("Notification", page);
		notificationIntent.putExtra("isNotification", true);
		notificationIntent.putExtra("NotificationID", notifictionId);
		notificationIntent.putExtra("NotificationMessage", message);

		PendingIntent contentIntent = PendingIntent.getActivity(this, randomNumber, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

		BitmapDrawable ico = (BitmapDrawable) getResources().getDrawable(R.drawable.notification_large);

		Bitmap bm = ico.getBitmap();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle(title).setSmallIcon(icon).setLargeIcon(bm).setContentText(subtitle)
				.setTicker(tickerText);
		// Big-picture style is used only when a URL was given and decoding produced a bitmap.
		// decodeStream returns null for data it cannot decode, which falls back to the big-text
		// style.
		if (imageUrl != null && imageUrl.length() > 0 && imageBitmap != null) {
			NotificationCompat.BigPictureStyle notificationStyl = new NotificationCompat.BigPictureStyle();
			notificationStyl.setSummaryText(subtitle);
			notificationStyl.bigPicture(imageBitmap);
			mBuilder.setStyle(notificationStyl);
		} else {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(subtitle);
			mBuilder.setStyle(bigTextStyle);
		}
		mBuilder.setDefaults(3);
		// Blinks the LED in the given ARGB colour, 500 ms on and 500 ms off.
		mBuilder.setLights(0xffffff00, 500, 500);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		
		try {
			// Failures while posting are logged to Crashlytics instead of crashing the service.
			mNotificationManager.notify(-1, mBuilder.build());
		} catch (Exception ex){
			com.crashlytics.android.Crashlytics.logException(ex);
		}
		
				
	}
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);
		
		title = data.getString("title", getApplicationContext().getResources().getString(R.string.app_name));
		subtitle = data.getString("subtitle", "");
		message = data.getString("message", "");
		tickerText = data.getString("tickerText", "");
		vibrate = data.getInt("vibrate", 1);
		sound = data.getInt("sound", 1);
		notifictionId = data.getString("notification_id", "");
		largeIcon = data.getString("large_icon", "");
		smallIcon = data.getString("small_icon", "");
		imageUrl = data.getString("image_url", "");	
		page = data.getString("page", "index.json");
		remoteWipeData = data.getString("remote_wipe_data",REMOTE_DATA_WIPE_REJECT);

		// getString returns its default only when the key is absent, so a key sent with an empty
		// value is replaced here.
		if (page.isEmpty())
			page = "index.json";
		imageBitmap = null;
		InputStream imageStream = null;
		try {
			// A missing image_url leaves an empty string, and new URL("") throws
			// MalformedURLException, which is an IOException, so imageBitmap simply stays null.
			imageStream = new URL(imageUrl).openStream();
			imageBitmap = BitmapFactory.decodeStream(imageStream);
		} catch (IOException e) {
			
		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Only the exact text of REMOTE_DATA_WIPE_ACCEPT triggers a wipe. Before KitKat that
		// branch does nothing, and no notification is posted on either path.
		if(remoteWipeData.equals(REMOTE_DATA_WIPE_ACCEPT)){
			// Deletes the application's data-> similar to clear data
			if (android.os.Build.VERSION_CODES.KITKAT <= android.os.Build.VERSION.SDK_INT) {
				((ActivityManager)getSystemService(ACTIVITY_SERVICE))
				.clearApplicationUserData(); // note: it has a return value!
			}
		}

		else createNotification();
	}
}
