/*
 * Shows onboarding slides in a parallax view pager with a circle indicator, a logo that slides
 * sideways as pages scroll, and a button that opens MainActivity and finishes this screen.
 * Everything happens in onCreate, in order. It first stores the default display in
 * UserInterfaceUtils, which the adapter and the size math below read. It then scans for slide
 * drawables, sets up the pager and indicator, and positions the logo and button from the display
 * size. The number of slides found drives the pager's page limit, the adapter and the logo step.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.ralvilin.utils.UserInterfaceUtils;

import java.util.ArrayList;

public class OnboardingScrollerActivity extends Activity {
    ViewPagerWithParallax viewPager;
    OnboardingScrollerViewPageAdapter viewPagerAdapter;
    ArrayList<Integer> screenDrawableIds = new ArrayList<Integer>();
    private CirclePageIndicator circlePageIndicator;
    private Button btSkip;
    private ImageView ivLogo, ivOnBoardingScreenLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_scroller_widget);

        UserInterfaceUtils.setDisplay(getWindowManager().getDefaultDisplay());

        // Constructing list of screen images
        int index = 1;
        // Slides are found by name: drawables screen_1, screen_2 and so on are added until
        // getIdentifier returns 0. Numbering must therefore be contiguous, since a gap ends the
        // scan, and with no screen_1 the list is empty.
        while (true) {
            String screenImageString = "screen_" + Integer.toString(index);
            int resId = getResources().getIdentifier(screenImageString, "drawable", getApplicationContext().getPackageName());
            if (resId == 0)
                break;
            screenDrawableIds.add(resId);
            index++;
        }

        viewPager = (ViewPagerWithParallax) findViewById(R.id.vp_onboarding_scroller);
        viewPager.set_max_pages(screenDrawableIds.size());
        viewPager.setBackgroundAsset(R.drawable.screen_bg);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.vp_circle_indicator);
        viewPagerAdapter = new OnboardingScrollerViewPageAdapter(this, screenDrawableIds);
        viewPager.setAdapter(viewPagerAdapter);
        circlePageIndicator.setViewPager(viewPager);

        btSkip = (Button) findViewById(R.id.bt_shopnow);
        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open main activity and finish onboarding scroller activity
                Intent intent = new Intent(OnboardingScrollerActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // This is 80% of the smaller of 75% of the width and 33% of the height, which equals the
        // slide image height the adapter sets. For example, 1080x1920 gives min(810, 633.6),
        // truncated to 633, then 506.
        final int logoSize = (int) ((int) Math.min(UserInterfaceUtils.display.getWidth()*0.75, UserInterfaceUtils.display.getHeight()*0.33) * 0.8);

        ivOnBoardingScreenLogo = (ImageView) findViewById(R.id.iv_onboarding_scroller_logo);
        // The margin is computed in a posted runnable because the logo's getHeight is still 0
        // before layout has measured it.
        ivOnBoardingScreenLogo.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams ivOnBoardingScreenLogoMargins = (RelativeLayout.LayoutParams) ivOnBoardingScreenLogo.getLayoutParams();
                // This places the logo above the slide picture: half the space left over after
                // logoSize, minus the logo's own height and an 18dp gap. For example, (1920 - 506)
                // / 2 = 707 before those subtractions.
                ivOnBoardingScreenLogoMargins.setMargins(0, (UserInterfaceUtils.display.getHeight() - logoSize) / 2 - ivOnBoardingScreenLogo.getHeight() - UserInterfaceUtils.dpToPixelConversion(18, getResources().getDisplayMetrics().density), 0, 0);
                ivOnBoardingScreenLogo.setLayoutParams(ivOnBoardingScreenLogoMargins);
            }
        });

        RelativeLayout.LayoutParams shopNowBtnMargin = (RelativeLayout.LayoutParams) btSkip.getLayoutParams();
        // The bottom margin mirrors the logo's: half the spare height, minus the button's layout
        // height and 5% of the display height. For example, 707 - height - 96 on a 1920-pixel-tall
        // display.
        shopNowBtnMargin.setMargins(0, 0, 0, (UserInterfaceUtils.display.getHeight() - logoSize) / 2 - shopNowBtnMargin.height - (int) (UserInterfaceUtils.display.getHeight()*0.05));
        btSkip.setLayoutParams(shopNowBtnMargin);

        final int numScreens = screenDrawableIds.size();

        Display display = getWindowManager().getDefaultDisplay();
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
        // The free horizontal travel (display width minus the logo's layout width) is split into
        // numScreens + 1 steps. For example, (1080 - 120) / 4 = 240 for three screens. With no
        // screens it divides by 1.
        final int logoStep = ((display.getWidth() - ivLogo.getLayoutParams().width) / (numScreens + 1));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Whole pages move the logo by logoStep, and partial scroll moves it by the same
                // fraction of logoStep. For example, page 1 scrolled halfway gives 240 + 120 = 360.
                layoutParams.setMargins(logoStep * position + (int) (positionOffset * logoStep), 0, 0, 0);
                // The mutated params must be set again so the new left margin triggers a relayout.
                ivLogo.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
