/*
 * Binds a banner carousel widget, of type BANNER_COMBO, in a RecyclerView. The constructor derives
 * sizes from the screen width and builds one BannerComboViewPagerAdapter on the fragment's child
 * FragmentManager. Each bind sizes and pads the CustomViewPager, then hands it that adapter with a
 * starting page. With more than one item the pager gets side padding, keeps one page on each side,
 * and starts halfway through the looped page count; with one item it is padded evenly and given
 * singleItemHeight. resetAdapter drops the adapter, so it belongs at teardown, after the last
 * bind.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.ralvilin.pojo.CarouselItem;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class BannerComboBinder extends AbstractBinder<BinderWidgetTypes> {
    static final int[] defaultZeroArray = {0};
    static final int[] defaultMinusOneArray = {-1};
    protected int startPositionOfWidget = 0;
    protected int widgetIndex = 0;
    ViewGroup.LayoutParams layoutParams;
    ArrayList<CarouselItem> carouselItems;
    MainActivity mainActivity;
    BannerComboViewPagerAdapter pagerAdapter;
    private int visibleItemPosition = 0;
    private int paddingLeftRightMiddleItem;
    int singleItemHeight;
    int carouselHeight;
    int pageWidth;

    protected int getVisibleItemPosition() {
        return visibleItemPosition;
    }

    @SuppressWarnings("ConstantConditions")
    protected BannerComboBinder(Activity context, final ArrayList<CarouselItem> carouselItems,
                                Fragment fragment, final BannerComboViewPagerAdapter.BannerViewPagerClickListener bannerViewPagerClickListener) {
        super(context, BinderWidgetTypes.BANNER_COMBO);
        this.carouselItems = carouselItems;
        mainActivity = (MainActivity) context;
        // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so this is the
        // dimension's pixel value cast to int.
        paddingLeftRightMiddleItem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.banner_combo_padding_sides), context.getResources().getDisplayMetrics());
        final int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        singleItemHeight = 155 * screenWidth / 285;
        carouselHeight = 140 * screenWidth / 320;
        pageWidth = 1700 * carouselHeight / 500;
        pagerAdapter = new BannerComboViewPagerAdapter(fragment.getChildFragmentManager(),
                this.carouselItems, pageWidth, bannerViewPagerClickListener);
    }

    @Override
    public int layoutResId() {
        return R.layout.banner_combo_carousel_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {

        try {

            ViewHolder viewHolder = (ViewHolder) holder;
            layoutParams = viewHolder.viewPager.getLayoutParams();
            layoutParams.height = carouselHeight;
            viewHolder.viewPager.setLayoutParams(layoutParams);

            viewHolder.viewPager.setClipToPadding(false);



            // The cast is applied before the division, so half of the item margin is rounded down:
            // a 15.0px margin gives 7. The PX conversion on the next line leaves the value
            // unchanged.
            int expectedDifference = (int) getActivity().getResources().getDimension(R.dimen.banner_combo_item_margin) / 2;
            expectedDifference = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, expectedDifference, mainActivity.getResources().getDisplayMetrics());

            if (carouselItems.size() > 1) {
                viewHolder.viewPager.setPageMargin(expectedDifference);
                viewHolder.viewPager.setPadding(paddingLeftRightMiddleItem, 0, paddingLeftRightMiddleItem, 0);
                // The start page is the item count times LOOPS_COUNT, halved with integer
                // division. It is recomputed on every bind, so when there is more than one item it
                // replaces any value passed to setVisibleItemPosition.
                visibleItemPosition = carouselItems.size() * BannerComboViewPagerAdapter.LOOPS_COUNT / 2;
                viewHolder.viewPager.setOffscreenPageLimit(1);
            }
            else
            {
                // Single item: equal padding on all four sides, and singleItemHeight replaces the
                // carouselHeight set above.
                viewHolder.viewPager.setPadding(expectedDifference,expectedDifference, expectedDifference, expectedDifference);
                viewHolder.viewPager.getLayoutParams().height = singleItemHeight;
            }

            if(viewHolder.viewPager!=null) {
                // Every bind passes the same adapter and start page to the pager. In the
                // single-item case visibleItemPosition keeps its earlier value, which is 0 unless
                // it was set.
                viewHolder.viewPager.storeAdapter(pagerAdapter, null, visibleItemPosition);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Afterwards pagerAdapter is null, so a later bind would pass null to storeAdapter.
     */
    public void resetAdapter() {
        pagerAdapter.resetPageClickListener();
        pagerAdapter = null;
    }

    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }

    protected void setVisibleItemPosition(int visibleItemPosition) {
        this.visibleItemPosition = visibleItemPosition;
    }

    public void setWidgetIndex(int widgetIndex) {
        this.widgetIndex = widgetIndex;
    }

    /**
     * Holds the carousel pager; the layout must contain vp_carousel as a CustomViewPager.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CustomViewPager viewPager;

        public ViewHolder(View widgetView) {
            super(widgetView);
            viewPager = (CustomViewPager) widgetView.findViewById(
                    R.id.vp_carousel);
        }
    }
}
