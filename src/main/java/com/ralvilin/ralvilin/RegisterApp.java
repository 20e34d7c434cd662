/*
 * Gets a push-messaging token off the main thread and reports it to the backend once the
 * background work ends. doInBackground registers with GoogleCloudMessaging using the sender id
 * resource and returns the token, or an empty string when registration throws. onPostExecute runs
 * on the main thread. It stores the token with the app version in preferences and then sends one
 * of two POST requests. A logged-in user in the saved settings gets mapDevice.json with a user id;
 * otherwise it is registerDevice.json. Both carry the device id, the token and getMetaData's
 * device metadata.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device for push messages and sends the token to the backend.
 */
public class RegisterApp extends AsyncTask<Void, Void, String> {
    /**
     * May be null; doInBackground then fetches the shared instance.
     */
    GoogleCloudMessaging gcm;
    Context context;
    private int appVersion;
    MainActivity activity;
    private WeakReference<MainActivity> weakReferenceActivity;
    String senderId = "";
    /**
     * Set in doInBackground and read by the request builders called from onPostExecute, which
     * AsyncTask runs only after doInBackground returns.
     */
    String token = null;
    /**
     * Id passed in by the caller and sent as user_id by mapDevice.
     */
    String userId = "";
    private boolean isRegisteredDevice = false;

    /**
     * The activity is kept only through the weak reference and is read from it again when the
     * backend call is made.
     */
    public RegisterApp(WeakReference<MainActivity> weakReferenceActivity, GoogleCloudMessaging gcm, int appVersion, String userId) {
        this.weakReferenceActivity = weakReferenceActivity;
        // get() is dereferenced at once, so the activity must still exist when the task is
        // created. The application context taken here is what the task uses for resources,
        // preferences and the device id.
        context = weakReferenceActivity.get().getApplicationContext();
        this.gcm = gcm;
        this.appVersion = appVersion;
        this.userId = userId;
    }

    /**
     * Returns the metaData of the device.
     *
     * @throws org.json.JSONException
     */
    public static JSONObject getMetaData(Context deviceContext) throws JSONException {
        // Fields: an availability flag, platform name, OS release, the ANDROID_ID setting as uuid,
        // the app versionName, device model and manufacturer.
        JSONObject metadata = new JSONObject();

        metadata.put("available", true);
        metadata.put("platform", "Android");
        metadata.put("version", android.os.Build.VERSION.RELEASE);
        android.content.ContentResolver cr = deviceContext.getContentResolver();
        metadata.put("uuid", android.provider.Settings.Secure.getString(cr, android.provider.Settings.Secure.ANDROID_ID));
        // Stays 0.0.0 when the package manager cannot find this package.
        String appVersion = "0.0.0";
        try {
            appVersion = deviceContext.getPackageManager().getPackageInfo(deviceContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        metadata.put("nativeAndroid", appVersion);
        metadata.put("model", android.os.Build.MODEL);
        metadata.put("manufacturer", android.os.Build.MANUFACTURER);

        return metadata;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    /**
     * Sends the same payload as sendRegistrationIdToBackend plus user_id. Metadata falls back to
     * an empty object if building it throws.
     */
    private void mapDevice() {
        JSONObject metadata = new JSONObject();
        try {
            metadata = getMetaData(context);
        } catch (Exception e) {
        }
        RequestParams requestMapDevice = new RequestParams();
        requestMapDevice.put("uuid", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        requestMapDevice.put("user_id", userId);
        requestMapDevice.put("token", token);
        requestMapDevice.put("metadata", metadata);

        // All four callbacks are empty, so neither the response nor a failure changes anything on
        // the device.
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONObject(JSONObject responseInJSONObject, String responseCheckSum) {
            }

            @Override
            public void getResponseInJSONArray(JSONArray responseInJSONArray, String responseCheckSum) {
            }

            @Override
            public void onResponseServerFailure() {
            }

            @Override
            public void onResponseNetworkFailure() {
            }

        };

        NetworkAdapter networkAdapter = new NetworkAdapter("mapDevice.json", requestMapDevice, networkResponseListener, "post");
        // Sent with the background load type and with the activity read from the weak reference in
        // onPostExecute.
        networkAdapter.setLoadType("background");
        networkAdapter.setAppCompatActivity(activity);
        networkAdapter.requestServer();
    }

    /**
     * Request used when no logged-in user is found: uuid, token and metadata, with no user id.
     */
    private void sendRegistrationIdToBackend() {
        JSONObject metadata = new JSONObject();
        try {
            metadata = getMetaData(context);
        } catch (Exception e) {
        }

        RequestParams requestregisterDevice = new RequestParams();
        requestregisterDevice.put("uuid", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        requestregisterDevice.put("token", token);
        requestregisterDevice.put("metadata", metadata);

        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONObject(JSONObject responseInJSONObject, String responseCheckSum) {
            }

            @Override
            public void getResponseInJSONArray(JSONArray responseInJSONArray, String responseCheckSum) {
            }

            @Override
            public void onResponseServerFailure() {
            }

            @Override
            public void onResponseNetworkFailure() {
            }

        };

        NetworkAdapter networkAdapter = new NetworkAdapter("registerDevice.json", requestregisterDevice, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setAppCompatActivity(activity);
        networkAdapter.requestServer();
    }


    /**
     * Writes to the preferences file named after MainActivity, together with the app version given
     * to the constructor.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays empty when any exception is thrown, which tells onPostExecute to skip storing and
        // sending.
        String msg = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            senderId = context.getString(R.string.sender_id_gcm);
            // register blocks on network work, which is why it runs in doInBackground.
            token = gcm.register(senderId);
            msg = token;
        } catch (IOException ex) {
        } catch (Exception e) {
        }
        return msg;
    }

    @Override
    protected void onPostExecute(String registrationId) {

        // An empty id means registration failed, so nothing is stored or sent.
        if (!registrationId.isEmpty()) {
            final SharedPreferences prefs = context.getSharedPreferences(
                    MainActivity.class.getSimpleName(),
                    Context.MODE_PRIVATE);
            String registrationIdAsPerSession = prefs.getString("registration_id", "");

            SharedPreferences sharedPrefSettings = context.getSharedPreferences("SharedPref_Settings", Context.MODE_PRIVATE);
            // This local shadows the field: the saved userID only chooses the branch below, while
            // mapDevice still sends the constructor's value.
            String userId = sharedPrefSettings.getString("userID", "");
            boolean isLoggedIn = sharedPrefSettings.getBoolean("isLoggedIn", false);
            // The token is stored before either request starts, so it is saved whatever the
            // request's outcome.
            storeRegistrationId(context, registrationId);
            // Read just before the requests, which pass it to NetworkAdapter; it is null if the
            // activity has been collected since the task started.
            activity = weakReferenceActivity.get();
            if (!userId.isEmpty() && isLoggedIn) {
                mapDevice();
            } else {
                sendRegistrationIdToBackend();
            }
        }
        super.onPostExecute(registrationId);
    }
}
