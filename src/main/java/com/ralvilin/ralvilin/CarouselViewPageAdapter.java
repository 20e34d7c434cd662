/*
 * Feeds carousel pages to a view pager, building a new CarouselItemFragment for each position from
 * the item at that position, the scaled width and the click listener. setTimer starts a
 * java.util.Timer that waits 4 seconds and then, every interval, posts a step onto the handler's
 * thread. Each step moves the pager forward one page and wraps from the last page back to the
 * first. stopTimer cancels the timer, and the binder clears the field afterwards.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralvilin.pojo.CarouselItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CarouselViewPageAdapter extends FragmentStatePagerAdapter {

    public ArrayList<CarouselItem> carousel;
    public int carouselScaledWidth;
    public Timer timer;
    /**
     * Created on the thread that builds the adapter and bound to its Looper, so timer ticks from
     * the background thread reach the pager on that thread.
     */
    final Handler handler = new Handler();
    private CarouselViewPagerClickListener carouselViewPagerClickListener;

    public CarouselViewPageAdapter(FragmentManager fm, ArrayList<CarouselItem> carousel, int carouselScaledWidth, CarouselViewPagerClickListener carouselViewPagerClickListener) {
        super(fm);
        this.carousel = carousel;
        this.carouselScaledWidth = carouselScaledWidth;
        this.carouselViewPagerClickListener = carouselViewPagerClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        CarouselItemFragment carouselItemFragment = new CarouselItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("carouselItem", carousel.get(position));
        args.putInt("scaleWidth", carouselScaledWidth);
        carouselItemFragment.setArguments(args);
        carouselItemFragment.setCarouselItemListener(carouselViewPagerClickListener);
        return carouselItemFragment;
    }

    @Override
    public int getCount() {
        return carousel.size();
    }

    public void setTimer(final ViewPager viewPager, final int timeInterval) {
        // The count is read once, so items added after setTimer do not move the wrap point.
        final int itemCount = getCount();
        final Runnable runnable = new Runnable() {

            int totalCount = itemCount;
            int currentPosition = 0;

            @Override
            public void run() {
                currentPosition = viewPager.getCurrentItem();
                // Wrap example with 3 items: at page 2 the position becomes -1 and the increment
                // gives 0; at page 1 it gives 2.
                if (currentPosition == (totalCount - 1)) {
                    currentPosition = -1;
                }
                viewPager.setCurrentItem(++currentPosition, true);
            }
        };

        // Each call replaces the field, and stopTimer cancels only the timer stored most recently.
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 4000L, timeInterval * 1000);
    }

    public void resetPageClickListener() {
        carouselViewPagerClickListener = null;
    }

    public void stopTimer() {
        // A cancelled Timer cannot schedule again, so setTimer always makes a new one to restart.
        timer.cancel();
    }

    public interface CarouselViewPagerClickListener {
        public void onCarouselItemClick(final CarouselItem carouselItem);
    }
}
