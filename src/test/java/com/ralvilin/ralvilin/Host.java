package com.ralvilin.ralvilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvilin.cache.CacheJSON;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.utils.CartUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does what the app's host does under Robolectric: starts the backend replacement, creates the activities that
 * intents name, and runs the main looper while loopj's threads wait for the server.
 */
public final class Host {
    private static ActivityController<? extends Activity> current;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper in steps of 50 ms, with a short real wait between, until done holds or 15 s pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Makes the local time of the app and the server (one JVM) the given time of day, by choosing the default time
     * zone: of the zones that have it, the one nearest to the offset near (seconds), which is within 12 hours of it.
     */
    public static void clock(LocalTime local, int near) {
        int offset = Math.floorDiv(local.toSecondOfDay() - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() + 59, 60) * 60;
        offset += offset - near > 12 * 3600 ? -24 * 3600 : near - offset > 12 * 3600 ? 24 * 3600 : 0;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset)));
    }

    /** Runs the main looper for about ms milliseconds of real and looper time. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Creates, starts and resumes the activity that the intent names, pausing and stopping the one before. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            if (current != null && !current.get().isFinishing()) {
                current.pause().stop();
            } else if (current != null) {
                current.pause().stop().destroy();
            }
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller;
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the backend replacement. Like a device without Google Play services, it binds no advertising-id
     * service: a bind that the Facebook SDK made while the application was created gets no binder, which that
     * SDK's connection can't take, so its callback is dropped.
     */
    public static void boot() {
        server.ShopServer.start();
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        for (int i = 0; i < 5; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (NullPointerException e) {
                // the advertising-id connection's callback
            }
        }
        // A device has an id of its own, and a new process has none of the pages or the cart sync state that an
        // earlier test kept in memory.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        CacheJSON.cachePageModelHashMap.clear();
        CartUtils.isSyncInProgress = false;
        CartUtils.isSyncRequired = false;
        current = null;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        boot();
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** The next activity that the app started, or null when it started none within 15 s. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches MainActivity as the app does on a later run and lets its home page load. */
    public static MainActivity main() {
        boot();
        MainActivity activity = start(new Intent(app(), MainActivity.class));
        idleUntil(() -> rows(activity) > 0);
        return activity;
    }

    /**
     * Returns from the current activity, which has finished, to the one below that started it for a result: hands
     * that one the result and resumes it (onActivityResult, then onRestart, onStart, onResume and onPostResume).
     */
    public static <T extends Activity> T back(T below) {
        Activity top = current.get();
        shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        current.pause().stop().destroy();
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(below), "controller");
        current = controller.restart().resume();
        return below;
    }

    /**
     * Hands an intent to a running activity, as Android does for a singleTask activity: the current one, if another,
     * closes, and the activity gets onNewIntent and resumes.
     */
    public static <T extends Activity> T deliver(T to, Intent intent) {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(to), "controller");
        if (current != controller) {
            current.pause().stop().destroy();
            controller.restart();
        } else {
            controller.pause();
        }
        current = controller.newIntent(intent).resume();
        return to;
    }

    /**
     * Sends a request to the backend replacement as another client would: a GET, or a POST of the url-encoded form
     * when there is one, with the app's Authorization header when a guid is given. Returns the reply's body.
     */
    public static String request(String path, String form, String guid) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(RalviLinHttpClient.getBaseUrl() + path).openConnection();
        if (guid != null) {
            http.setRequestProperty("Authorization", "RalviLin " + guid);
        }
        if (form != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Signs a new customer up and logs it in through the server, as that customer's other phone does; returns its phone,
     * its password and that phone's guid.
     */
    public static String[] customer() throws IOException {
        String phone = "9" + (100000000 + new Random().nextInt(900000000));
        String welcome = request("signup.json", "name=Ravi+Kumar&phone=" + phone
                + "&address=4%2C+1st+Main%2C+Koramangala&landmark=Near+the+park&pincode=560034&agreeTerms=on", null);
        Matcher password = Pattern.compile("Your password is (\\d+)").matcher(welcome);
        if (!password.find()) {
            throw new IllegalStateException(welcome);
        }
        String login = request("login.json", "username=" + phone + "&password=" + password.group(1), null);
        Matcher guid = Pattern.compile("\"guid\":\"([^\"]+)\"").matcher(login);
        if (!guid.find()) {
            throw new IllegalStateException(login);
        }
        return new String[]{phone, password.group(1), guid.group(1)};
    }

    /** Launches MainActivity, logs in as the seeded user through the drawer's login screen, and waits for the home page. */
    public static MainActivity login() {
        MainActivity main = main();
        main.findViewById(R.id.rl_myaccount).performClick();
        Activity login = start(nextStarted());
        ((EditText) login.findViewById(R.id.et_login_email_or_phone)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("asha1234");
        login.findViewById(R.id.bt_login).performClick();
        idleUntil(login::isFinishing);
        RecyclerView before = list(main);
        back(main);
        idleUntil(() -> list(main) != before && rows(main) > 0);
        return main;
    }

    /** The texts of the page shown in the main activity's page container. */
    public static String page(Activity activity) {
        return text(activity.findViewById(R.id.sub_page_container));
    }

    /** The page on top of the main activity's page stack, or "" when it has none. */
    public static String top(MainActivity main) {
        return main.pageStack.isEmpty() ? "" : main.pageStack.get(main.pageStack.size() - 1).getPage();
    }

    /** The rows of the page shown in the main activity's page container. */
    public static int rows(MainActivity activity) {
        RecyclerView list = list(activity);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The first RecyclerView of the current page. */
    public static RecyclerView list(Activity activity) {
        return find(activity.findViewById(R.id.sub_page_container), RecyclerView.class);
    }

    /** The first view of the given class in a view tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the latest dialog while it shows, else "" (also while a progress dialog shows). */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? "" : text(dialog.getWindow().getDecorView());
    }

    /** Taps the toolbar's menu button and draws the screen until the drawer has slid open; false if it doesn't. */
    public static boolean openDrawer(MainActivity main) {
        ((View) ReflectionHelpers.getField(main.findViewById(R.id.tool_bar), "mNavButtonView")).performClick();
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        return idleUntil(() -> {
            decor.draw(canvas);
            return main.navigationDrawer.isDrawerOpen(Gravity.START);
        });
    }

    /** Touches the middle of the view with a finger: a press and a release dispatched to its window's decor view. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the first view around a shown TextView with exactly this text that has a click listener; false if none. */
    public static boolean tap(View view, String label) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the shown TextViews in a view tree, one line each, in drawing order. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        text(view, out);
        return out.toString();
    }

    private static void text(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text(group.getChildAt(i), out);
            }
        }
    }
}
