package com.ralvilin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvilin.R;

import java.util.ArrayList;

public class UserInterfaceUtils {

    public static Display display;
    public static void setDisplay(Display display){
        UserInterfaceUtils.display=display;
    }
    public static double goldenAspectRatio= 1.9108279943466187;

    /**
     * Sums the measured height of every adapter row plus the dividers between them. A null list or
     * adapter gives 0.
     */
    public static int getListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return 0;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }

        int totalHeight = 0;

        // The list's current width is used, so the list must be laid out for rows to wrap
        // correctly.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        //total height is the sum of the heights of each view in the listview plus the sum of all the dividers heights
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convert view, so one view may be rebound for
            // every row; each is measured before the next getView.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)//we need to set a fixed width, other wise, the list width will be 0 we only need to do this once in the loop to set the width of each list item.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += listItem.getMeasuredHeight();

        }

        // n rows have n - 1 dividers: 4 rows with 2 px dividers add 6 px.
        totalHeight += listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);

        return totalHeight;

    }

    /**
     * Same sum as getListViewHeightBasedOnChildren, applied as the list's height. The list must
     * already have layout params.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        //total height is the sum of the heights of each view in the listview plus the sum of all the dividers heights
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)//we need to set a fixed width, other wise, the list width will be 0 we only need to do this once in the loop to set the width of each list item.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += listItem.getMeasuredHeight();

        }

        totalHeight += listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);

        listView.requestLayout();
    }
    /**
     * There are 15 colours; any higher index returns 0, which is fully transparent.
     */
    public static int getSliceColorForIndex(int index){
        if(index<allPieChartSliceColors.size()) {
            return allPieChartSliceColors.get(index);
        } else {
            return 0;
        }
    }
    public static ArrayList<Integer> allPieChartSliceColors;
    static {
        allPieChartSliceColors = new ArrayList<>();
        allPieChartSliceColors.add(Color.parseColor("#FDC700"));
        allPieChartSliceColors.add(Color.parseColor("#A2BA22"));
        allPieChartSliceColors.add(Color.parseColor("#B25A81"));
        allPieChartSliceColors.add(Color.parseColor("#F55A5B"));
        allPieChartSliceColors.add(Color.parseColor("#5BC63C"));
        allPieChartSliceColors.add(Color.parseColor("#9B89EF"));
        allPieChartSliceColors.add(Color.parseColor("#178FF9"));
        allPieChartSliceColors.add(Color.parseColor("#F48657"));
        allPieChartSliceColors.add(Color.parseColor("#B8BCC9"));
        allPieChartSliceColors.add(Color.parseColor("#DA69E1"));
        allPieChartSliceColors.add(Color.parseColor("#37AFAE"));
        allPieChartSliceColors.add(Color.parseColor("#4D7180"));
        allPieChartSliceColors.add(Color.parseColor("#887D7D"));
        allPieChartSliceColors.add(Color.parseColor("#435F97"));
        allPieChartSliceColors.add(Color.parseColor("#68B6E4"));
    }
    public static int AddressDialogFragmentYPosition = 38;

    public static int getToolTipPadding(float screenDensity) {
        return dpToPixelConversion(5, screenDensity);
    }

    public static int dpToPixelConversion(int dpSize, float screenDensity) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5, giving 8 px.
        int px = (int) (dpSize * screenDensity + 0.5f);
        return px;
    }

    public static int getActionBarHeight(float screenDensity) {
        return dpToPixelConversion(64, screenDensity);
    }

    public static int getStatusBarHeight(float screenDensity) {
        return dpToPixelConversion(25, screenDensity);
    }
    /**
     * Screen height minus a 25 dp status bar and a 64 dp action bar. Example: 1920 px at density 3
     * gives 1920 - 75 - 192 = 1653.
     */
    public static int getVisibleHeight(Context con) {
        // Density is cut to an int, so 1.5 becomes 1 and 2.625 becomes 2 for the bar sizes.
        int screenDensity = (int) con.getResources().getDisplayMetrics().density;
        int screenHeight = con.getResources().getDisplayMetrics().heightPixels;
        int productCardContainerHeight = screenHeight - getStatusBarHeight(screenDensity);
        int deliveryTextVal = (int) con.getResources().getDimension(R.dimen.address_text_height) + (int) con.getResources().getDimension(R.dimen.address_text_margin_top) + (int) con.getResources().getDimension(R.dimen.address_text_margin_bottom);
        productCardContainerHeight = productCardContainerHeight - getActionBarHeight(screenDensity);
        return productCardContainerHeight;
    }

    public static int toolbarHeight;

    public static boolean isTablet(Context con) {
        // A large or bigger screen size counts as a tablet
        return (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * setDisplay must be called first. Integer division floors the result: 1080 / 300 gives 3.
     */
    public static int getNumberOfProductsInOneRow(Context con){
        int widthOfScreen=display.getWidth();
        int widthOfProductAdapter= (int) con.getResources().getDimension(R.dimen.product_scroller_width);
        return widthOfScreen/widthOfProductAdapter;
    }
}
