/*
 * Binds a carousel row in a recycler list: a view pager backed by one fragment pager adapter per
 * binder, with a circle indicator and an auto-advance timer. The constructor builds the adapter
 * and derives the carousel size from the screen width. Scroll-state callbacks stop the timer while
 * the user drags and restart it afterwards. They also jump to the opposite end after a drag at
 * either edge and report the current page with widgetIndex to the listener. The saved page is
 * restored on the next bind. After removeTimerAndAdapter the adapter is null, and later binds fail
 * inside the try and are only logged.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;
import com.ralvilin.pojo.CarouselItem;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class CarouselBinder extends AbstractBinder<BinderWidgetTypes> {

    ArrayList<CarouselItem> carouselItems;
    CarouselViewPageAdapter pagerAdapter;
    ViewGroup.LayoutParams layoutParams;
    MainActivity parentActivity;
    public VisibleItemListener visibleItemListener;
    protected int startPositionOfWidget = 0;
    protected int widgetIndex = 0;
    private int visibleItemPosition = 0;
    int carouselHeight;
    int carouselWidth;

    /**
     * Static one-element arrays let the anonymous listener change them; being static, they are
     * shared by every CarouselBinder instance and every bound row.
     */
    static final int[] currentScrollState = { 0 };
    static final int[] previousScrollState = { -1 };
    static final int[] timerStoppedFlag = { 0 };
    static final int[] timerRunningFlag = { 1 };

    protected void setVisibleItemPosition(final int visibleItemPosition) {
        this.visibleItemPosition = visibleItemPosition;
    }

    protected int getVisibleItemPosition() {
        return visibleItemPosition;
    }

    protected CarouselBinder(Activity parentActivity, ArrayList<CarouselItem> carouselItems, Fragment fragment, CarouselViewPageAdapter.CarouselViewPagerClickListener carouselViewPagerClickListener) {
        super(parentActivity, BinderWidgetTypes.CAROUSEL);
        this.carouselItems = carouselItems;

        this.parentActivity = (MainActivity)parentActivity;
        // Height is 140/320 of the screen width and width is 1700/500 of that height, both in
        // integer math; a 1080 px screen gives height 472 and width 1604.
        this.carouselHeight = (parentActivity.getWindowManager().getDefaultDisplay().getWidth() * 140) / 320;
        this.carouselWidth = (this.carouselHeight * 1700 / 500);

        pagerAdapter = new CarouselViewPageAdapter(fragment.getChildFragmentManager(), carouselItems, carouselWidth, carouselViewPagerClickListener);
    }

    @Override
    public int layoutResId() {
        return R.layout.carousel_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged, and the row is left as it is.
        try {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Only the height of the existing layout params is changed; the width the layout set
            // is kept.
            layoutParams = viewHolder.viewPager.getLayoutParams();
            layoutParams.height = carouselHeight;

            viewHolder.viewPager.setLayoutParams(layoutParams);

            if (viewHolder.viewPager != null) {
                // Hands the adapter, the indicator and the saved page to
                // CustomViewPager.storeAdapter.
                viewHolder.viewPager.storeAdapter(pagerAdapter, viewHolder.pageIndicator, visibleItemPosition);
            }


            // A timer is started only when none exists, so rebinding the row does not start a
            // second one; it advances every 5 seconds.
            if (pagerAdapter.timer == null) {
                pagerAdapter.setTimer(viewHolder.viewPager, 5);
            }

            ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The paired flags make stop and restart happen once per drag, even though
                    // this callback fires for each state change; any state other than dragging
                    // restarts a stopped timer.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {

                        if (timerStoppedFlag[0] == 0) {

                            pagerAdapter.stopTimer();
                            timerStoppedFlag[0] = 1;
                            timerRunningFlag[0] = 0;
                        }
                    } else {

                        if (timerRunningFlag[0] == 0) {

                            pagerAdapter.setTimer(viewHolder.viewPager, 5);
                            timerRunningFlag[0] = 1;
                            timerStoppedFlag[0] = 0;
                        }
                    }
                    int currentItem = viewHolder.viewPager.getCurrentItem();
                    // Only while on the first or last page are the last two states recorded.
                    // Dragging (1) followed straight by idle (0) there means the drag ended
                    // without settling on a new page, so the pager jumps to the other end; with 4
                    // items page 0 goes to 3 and page 3 goes to 0.
                    if ((currentItem == carouselItems.size()-1) || (currentItem == 0)) {
                        previousScrollState[0] = currentScrollState[0];
                        currentScrollState[0] = state;
                        if ((previousScrollState[0] == 1) && (currentScrollState[0] == 0)) {

                            viewHolder.viewPager.setCurrentItem((currentItem ==0) ? (carouselItems.size()-1) : 0);

                        }
                    }

                    // Saved so the next bind of this row reopens the same page.
                    visibleItemPosition = viewHolder.viewPager.getCurrentItem();

                    if (visibleItemListener != null) {
                        visibleItemListener.onVisibleItemSet(visibleItemPosition, widgetIndex);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            };

            viewHolder.viewPager.setCurrentItem(visibleItemPosition);

            // INVISIBLE hides the indicator for a single item but keeps its space in the layout.
            if (carouselItems.size() > 1) {
                viewHolder.pageIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pageIndicator.setVisibility(View.INVISIBLE);
            }

            // The indicator passes the pager's page-change events on to this listener.
            viewHolder.pageIndicator.setOnPageChangeListener(onPageChangeListener);

        } catch (Exception exception){
            Log.e("CarouselBinder", "Failed to bind carousel row", exception);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Clears the adapter's click listener for fragments it creates later, cancels its timer and
     * drops the adapter; pagerAdapter must still hold a timer here, because stopTimer cancels it
     * without a null check.
     */
    protected void removeTimerAndAdapter() {
        if (pagerAdapter != null) {

            pagerAdapter.resetPageClickListener();
            pagerAdapter.stopTimer();

            pagerAdapter.timer= null;
            pagerAdapter = null;
        }
    }

    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }

    public void setVisibleItemListener(final VisibleItemListener visibleItemListener) {
        this.visibleItemListener = visibleItemListener;
    }

    public void setWidgetIndex(int widgetIndex) {
        this.widgetIndex = widgetIndex;
    }

    public interface VisibleItemListener {
        public void onVisibleItemSet(int visibleItem, int widgetIndex);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CustomViewPager viewPager;
        CirclePageIndicator pageIndicator;

        public ViewHolder(View rootView) {
            super(rootView);
            viewPager = (CustomViewPager) rootView.findViewById(R.id.vp_carousel);
            pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.vp_circle_indicator);
        }
    }
}
