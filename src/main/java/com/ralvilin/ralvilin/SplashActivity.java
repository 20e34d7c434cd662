/*
 * Shows the splash layout and, when the url_scheme string resource differs from a fixed value,
 * resizes three onboarding images. It stores the display for the UI utility and logs an init
 * event. A background thread then waits 1.5 s and opens onboarding on the first launch or the main
 * screen otherwise, using a FIRSTTIME flag in private preferences. onPause finishes the activity,
 * which lets the thread tell when the user has left.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.utils.UserInterfaceUtils;

public class SplashActivity extends Activity {

    public static final String PREFS_NAME = "SharedPref_Settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (!"mymorestore".equals(getResources().getString(R.string.url_scheme))) {
            ImageView ivOnboardingScrollerLogo = (ImageView) findViewById(R.id.iv_onboarding_scroller_logo);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (ivOnboardingScrollerLogo).getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            ImageView ivOnboardingScrollerScreen2 = (ImageView) findViewById(R.id.iv_onboarding_scroller_screen_2);
            layoutParams = (LinearLayout.LayoutParams) (ivOnboardingScrollerScreen2).getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            ImageView ivOnboardingScrollerScreen = (ImageView) findViewById(R.id.iv_onboarding_scroller_screen);
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) (ivOnboardingScrollerScreen).getLayoutParams();
            // A width of 0 makes this image take no horizontal space in its RelativeLayout.
            relativeLayoutParams.width = 0;
        }

        // Assign the display to the main UI Utility class.
        UserInterfaceUtils.setDisplay(getWindowManager().getDefaultDisplay());

        // Log an event for the new splash activity launch.
        TrackApplication.getInstance().trackEvent("App", "Init", "");

        // Thread for showing a splash screen delay of 1.5 seconds.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An interruption ends the wait early and is ignored; the finally block still
                    // runs the navigation.
                    sleep(1500);
                } catch (InterruptedException e) {

                } finally {
                    // A back press or leaving the app finished the splash (see onPause): then
                    // nothing is opened. A rotation still goes on.
                    if (isFinishing() && !isChangingConfigurations()) {
                        return;
                    }
                    try {
                        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                        // Check if the application is being launched for the
                        // first time.
                        boolean firstTime = preferences
                                .getBoolean("FIRSTTIME", true);
                        // The flag is written before onboarding starts, so any later launch goes
                        // straight to the main screen even if onboarding was never finished.
                        if (firstTime) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("FIRSTTIME", false);
                            // commit writes the preference file right away, which is acceptable
                            // here because this runs off the main thread.
                            editor.commit();

                            // If yes, then show onboarding activity.
                            Intent onBoardingActivityIntent = new Intent(getApplicationContext(), OnboardingScrollerActivity.class);
                            startActivity(onBoardingActivityIntent);
                        } else {
                            // Else continue to the main activity.
                            Intent mainActivityIntent = new Intent(SplashActivity.this,
                                    MainActivity.class);
                            startActivity(mainActivityIntent);
                        }
                    } catch (Exception ex) {
                        // If reading the preferences or opening onboarding fails, the main screen
                        // is opened.
                        Intent mainActivityIntent = new Intent(SplashActivity.this,
                                MainActivity.class);
                        startActivity(mainActivityIntent);
                    }
                }
            }
        };
        splashThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starting the next screen also pauses this one, so the splash finishes and is not left
        // behind it.
        finish();
    }
}
