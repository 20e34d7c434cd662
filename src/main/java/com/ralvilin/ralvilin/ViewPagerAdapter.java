/*
 * Gives a ViewPager one page per category, with the category name as tab title. Each page is a new
 * WidgetBinder fragment whose "page" argument carries the category's URL.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvilin.pojo.Category;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Category> categories;
    int categoryCount;

    public ViewPagerAdapter(FragmentManager fm,ArrayList<Category> categoriesList) {
        super(fm);
        categories = categoriesList;
        // The count is taken once here, so items later added to or removed from the list do not
        // change the page count.
        categoryCount = categories.size();
    }

    @Override
    public int getCount() {
        return categoryCount;
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is made for each call; the pager state adapter calls this only for a page
        // it has no saved fragment for.
        WidgetBinder widgetBinderFragment = new WidgetBinder();
        Bundle args = new Bundle();
        args.putString("page",categories.get(i).getUrl());
        widgetBinderFragment.setArguments(args);
        return widgetBinderFragment;
    }

    @Override
    public String getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
