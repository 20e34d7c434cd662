/*
 * Acts as the app-wide Application object: onCreate sets up crash reporting, the Facebook SDK, the
 * Firebase switch, the HTTP client's cookie store, Google Analytics trackers, a database session
 * and version migration, and the rest of the class offers reporting helpers reached through
 * getInstance(). onCreate must run before any helper, because it stores the singleton, the
 * Firebase field and the DAO session. Firebase work is gated twice: the field is created only when
 * the boolean resource enables it, and each Firebase call also checks the static flag. Google
 * Analytics hits are built with HitBuilders and sent through a tracker looked up fresh on each
 * call.
 */
package com.ralvilin.analytics;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import io.fabric.sdk.android.Fabric;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.a.a_2;
import com.loopj.android.http.PersistentCookieStore;
import com.ralvilin.R;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.DaoMaster;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.MigrationUtils;
import com.ralvilin.ralvilin.WidgetBinder;

public class TrackApplication extends Application {

    public static final String TAG = TrackApplication.class
            .getSimpleName();
    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean APP_LAUNCHED=false;
    /**
     * Read from the is_firebase_enabled boolean resource in onCreate, and forced to false if that
     * lookup throws.
     */
    public static boolean isFireBaseEnabled=false;
    /**
     * Assigned in onCreate, so getInstance() returns null before the Application has been created.
     */
    private static TrackApplication mInstance;
    private a_2 mFirebaseAnalytics;
    private DaoSession daoSession;
    private WidgetBinder widgetBinder;

    public static synchronized TrackApplication getInstance() {
        return mInstance;
    }

    /**
     * A null or empty transactionId sends nothing to either service. Otherwise one Google
     * Analytics transaction hit is sent, and a bundle carrying the same figures goes to the
     * Firebase field, with totalRevenue stored under "value".
     */
    public void addTransaction(String transactionId, String storeId,
            double totalRevenue, double totalTax, double totalShipping, String currencyCode) {
        Tracker gaTracker = getGoogleAnalyticsTracker();

        if (transactionId != null && transactionId.length() > 0) {
            gaTracker.send(new HitBuilders.TransactionBuilder()
                    .setTransactionId(transactionId).setAffiliation(storeId).setRevenue(totalRevenue)
                    .setTax(totalTax).setShipping(totalShipping).setCurrencyCode(currencyCode)
                    .build());
            Bundle params = new Bundle();
            params.putString("currency", currencyCode);
            params.putString("transaction_id", transactionId);
            params.putDouble("value", totalRevenue);
            params.putDouble("tax", totalTax);
            params.putDouble("shipping", totalShipping);
            // The field is null whenever Firebase was disabled at startup; the flag check repeats
            // that guard.
            if (mFirebaseAnalytics!=null && isFireBaseEnabled){
                mFirebaseAnalytics.a("ecommerce_purchase",params);
            }

        }

    }

    /**
     * Google Analytics only. Items attach to a purchase through the same transactionId passed to
     * addTransaction, and they use the same empty-id guard.
     */
    public void addTransactionItem(String transactionId,
            String name, String sku, String category,
            double unitPrice, long quantity, String currencyCode) {
        Tracker gaTracker = getGoogleAnalyticsTracker();

        if (transactionId != null && transactionId.length() > 0) {
            gaTracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(transactionId).setName(name).setSku(sku)
                    .setCategory(category).setPrice(unitPrice).setQuantity(quantity).setCurrencyCode(currencyCode)
                    .build());
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Asks AnalyticsTrackers for the APP tracker on every call, so AnalyticsTrackers.initialize
     * from onCreate must already have run.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    public WidgetBinder getWidgetBinder() {
        return widgetBinder;
    }

    /**
     * A variant with id 0 is skipped. The name is optional, and the quantity is always 1, stored
     * as a double.
     */
    public void logAddToCart(Variant variant) {


        Bundle bundle=new Bundle();
        if (variant.getId()!=0){
            bundle.putString("item_id", String.valueOf(variant.getId()));
            if (variant.getName()!=null) {
                bundle.putString("item_name", variant.getName());
            }
            bundle.putDouble("price", variant.getActualPrice());
            bundle.putDouble("quantity", 1);
            if (mFirebaseAnalytics!=null && isFireBaseEnabled){
                mFirebaseAnalytics.a("add_to_cart", bundle);
            }

        }


    }

    /**
     * Builds the same bundle and uses the same "add_to_cart" event name as logAddToCart, so the
     * two differ only in the quantity of -1.
     */
    public void logRemoveFromCart(Variant variant) {

        Bundle bundle=new Bundle();
        if (variant.getId()!=0){
            bundle.putString("item_id", String.valueOf(variant.getId()));
            if (variant.getName()!=null) {
                bundle.putString("item_name", variant.getName());
            }
            bundle.putDouble("price", variant.getActualPrice());
            bundle.putDouble("quantity", -1);
            if (mFirebaseAnalytics!=null && isFireBaseEnabled){
                mFirebaseAnalytics.a("add_to_cart", bundle);
            }

        }



    }

    @Override
    public void onCreate() {
        int versionCode=0;
        super.onCreate();
        mInstance = this;
        APP_LAUNCHED=true;
        // Crashlytics starts first, so crashes in the setup steps that follow are reported.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        try{
            // For example, if the resource is not defined, getBoolean throws and Firebase stays
            // off.
            isFireBaseEnabled=getResources().getBoolean(R.bool.is_firebase_enabled);
        }catch (Exception e){
            isFireBaseEnabled=false;
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        CrashlyticsUtils.setUserData(getApplicationContext());
        CrashlyticsUtils.setCustomKeyForMemoryHeap();

        RalviLinHttpClient.setContext(this);
        // The persistent store keeps HTTP cookies across app restarts.
        RalviLinHttpClient.setCookieStore(new PersistentCookieStore(this));
        if (isFireBaseEnabled) {
            mFirebaseAnalytics = a_2.a(this);
        }else {
            mFirebaseAnalytics=null;
        }

        //GoogleAnalytics Setup
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);

        // Opens the writable database on the main thread at startup. The resulting session is
        // handed out by getDaoSession.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ralvilin-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        try {
            // If this lookup fails, versionCode stays 0 and that 0 is what migrateIfNeeded
            // receives.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }
        // Runs after the DAO session exists, with the app's own version code.
        MigrationUtils.migrateIfNeeded(getApplicationContext(),versionCode);
    }

    public void setWidgetBinder(WidgetBinder widgetBinder) {
        this.widgetBinder = widgetBinder;
    }

    /***
     * Tracking event

     * @param category event category
     */
    public void trackEvent(String category, String action, String label) {
        // Sends an event with no numeric value; the overload below adds one.
        Tracker gaTracker = getGoogleAnalyticsTracker();
        // build event

        gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).build());

    }

    public void trackEvent(String category, String action, String label, long value) {
        Tracker gaTracker = getGoogleAnalyticsTracker();

        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * A generic Firebase hook. It does nothing when Firebase was disabled at startup.
     */
    public void trackEventInFireBase(String firebaseEvent, Bundle bundle){
        if (mFirebaseAnalytics!=null && isFireBaseEnabled) {
            mFirebaseAnalytics.a(firebaseEvent, bundle);
        }
    }

    /**
     * A null exception is ignored. Otherwise the hit is always non-fatal, and its description is
     * built by StandardExceptionParser from the current thread name and the exception.
     */
    public void trackException(Exception e) {
        if (e != null) {
            Tracker gaTracker = getGoogleAnalyticsTracker();
            gaTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new com.google.android.gms.analytics.StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /***
     * Tracking screen view
     *

     */
    public void trackScreenView(String screenName) {
        Tracker gaTracker = getGoogleAnalyticsTracker();
        // Set screen name.
        // Where path is a String representing the screen name.
        if (screenName != null) {
            // The screen name stays set on the tracker, so hits sent later by the other methods
            // also carry it.
            gaTracker.setScreenName(screenName);
            // Send a screen view.
            gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Runs even when screenName is null, pushing any queued local hits out right away.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

}
