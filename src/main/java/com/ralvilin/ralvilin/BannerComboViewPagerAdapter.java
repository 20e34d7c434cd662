/*
 * A fragment pager that makes the carousel appear endless. With more than one item it reports the
 * list size times LOOPS_COUNT, and it maps each position back into the list by modulo. Every page
 * is a new BannerComboItemFragment that receives its item, the scaled width and the click listener
 * at creation.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvilin.pojo.CarouselItem;

import java.util.ArrayList;

public class BannerComboViewPagerAdapter extends FragmentStatePagerAdapter {


    public ArrayList<CarouselItem> carousel;
    public int carouselScaledWidth;
    public static int LOOPS_COUNT = 10000;


    private BannerViewPagerClickListener bannerViewPagerClickListener;

    public BannerComboViewPagerAdapter(FragmentManager fm, ArrayList<CarouselItem> carousel, int scaledWidth,BannerViewPagerClickListener bannerViewPagerClickListener) {
        super(fm);
        this.carousel = carousel;
        carouselScaledWidth = scaledWidth;
        this.bannerViewPagerClickListener = bannerViewPagerClickListener;
    }

    @Override
    public int getCount() {
        // With zero or one item the real size is returned, so a single banner does not loop.
        if (carousel == null || carousel.size() <= 1) {
            return carousel.size();
        } else {
            return carousel.size() * LOOPS_COUNT;

        }
    }

    @Override
    public Fragment getItem(int position) {

        BannerComboItemFragment bannerComboItemFragment = null;

        if (carousel != null && carousel.size() > 0) {
           // With 3 items the count is 30000, and position 7 maps to 7 % 3 = 1, the second item.
           int newPosition = position % carousel.size();

            bannerComboItemFragment = new BannerComboItemFragment();
            Bundle args = new Bundle();
            args.putParcelable("carouselItem", carousel.get(newPosition));
            args.putInt("scaleWidth", carouselScaledWidth);
            bannerComboItemFragment.setArguments(args);
            // The listener is copied into the fragment now, so later changes here reach only
            // fragments created afterwards.
            bannerComboItemFragment.setBannerViewPagerClickListener(bannerViewPagerClickListener);

        }
        // Null comes back when the list is null or empty.
        return bannerComboItemFragment;
    }


    @Override
    public float getPageWidth(int position) {

        if (carousel.size() < 1) {
            super.getPageWidth(position);
        }
        // Every position returns a width of 0.99999 of the pager.
        return 0.99999f;
    }

    public void resetPageClickListener() {
        // Fragments that already exist keep their own reference until their onDestroy clears it.
        this.bannerViewPagerClickListener = null;
    }

    public interface BannerViewPagerClickListener {
        void onCarouselItemClick(CarouselItem carouselItem);
    }
}
