package com.ralvilin.ralvilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    private static void boot() {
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
