/*
 * A pager adapter that builds one page per drawable id: an inflated layout holding an image sized
 * from the display stored in UserInterfaceUtils. That display must therefore be set before any
 * page is instantiated. Pages are added to the container when instantiated and removed when
 * destroyed. The inflated view itself serves as the page key, compared by identity in
 * isViewFromObject.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvilin.utils.UserInterfaceUtils;

import java.util.ArrayList;

class OnboardingScrollerViewPageAdapter extends PagerAdapter
{
    Context context;
    ArrayList<Integer> screenDrawableIds = new ArrayList<Integer>();
    LayoutInflater layoutInflater;

    public OnboardingScrollerViewPageAdapter(Context context, ArrayList<Integer> screenDrawableIds)
    {
        this.context=context;
        this.screenDrawableIds = screenDrawableIds;
        layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Both this cast and the one in isViewFromObject require the item layout's root to be a
        // LinearLayout.
        container.removeView((LinearLayout) object);
    }
    @Override
    public int getCount() {
        return screenDrawableIds.size();
    }

    // Called right before the item is displayed
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflating item layout
        View itemView = layoutInflater.inflate(R.layout.onboarding_scroller_item_view, container, false);
        ImageView ivScroller = (ImageView) itemView.findViewById(R.id.iv_onboarding_scroller_screen);
        // The image is the smaller of 75% of the width and 33% of the height wide, and 80% of that
        // tall. For example, 1080x1920 gives 633 by 506. Using LinearLayout.LayoutParams requires
        // the image's parent to be a LinearLayout.
        int picHeight = (int) Math.min(UserInterfaceUtils.display.getWidth()*0.75, UserInterfaceUtils.display.getHeight()*0.33);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picHeight, (int)(picHeight*0.8));
        ivScroller.setLayoutParams(layoutParams);
        ivScroller.setImageResource(screenDrawableIds.get(position));
        // The page is added to the container here, and the returned view is the object later
        // passed to destroyItem and isViewFromObject.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((LinearLayout) object);
    }
}
