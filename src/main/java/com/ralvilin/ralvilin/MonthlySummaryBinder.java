/*
 * Shows one month's shopping summary card from a JSON object: totals, savings, loyalty progress,
 * and counts of orders, categories and brands, with arrows to move between months. The
 * selectedMonth value counts months back from the current calendar month and monthLimit is the
 * furthest back allowed; onBindViewHolder turns selectedMonth into a month name and year and dims
 * the arrow at each end of that range. Clicks go to listeners stored through the setters, which
 * receive either the shown month index and name or the neighboring index. An exception while
 * reading the JSON is caught and ends the bind, leaving the views as far as they were set.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.helpers.ViewHelper;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlySummaryBinder extends AbstractBinder<BinderWidgetTypes> {
    private MainActivity parentActivity;
    /**
     * Year and month of the shown summary; recomputed on every bind and read later by the click
     * listeners to pass the month name.
     */
    private int currentYear;
    private int currentMonth;
    private JSONObject jsonData;
    /**
     * Alpha for active controls; dimmed ones use DISABLED_ALPHA.
     */
    private final float ENABLED_ALPHA = 1.0f;
    private float DISABLED_ALPHA = 0.5f;
    /**
     * Index 0 is empty so months index directly by calendar number, 1 for January to 12 for
     * December.
     */
    String[] monthNames = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    private OnCategoryClickListener onCategoryClickListener;
    private OnBrandClickListener onBrandClickListener;
    private OnOrderClickListener onOrderClickListener;
    private OnRightClickListener onRightClickListener;
    private OnLeftClickListener onLeftClickListener;

    protected MonthlySummaryBinder(Activity parentActivity, JSONObject jsonData) {
        super(parentActivity, BinderWidgetTypes.MONTHLY_SUMMARY_BINDER);
        this.parentActivity = (MainActivity)parentActivity;
        this.jsonData = jsonData;
        // Initial values only; onBindViewHolder recomputes both before using them.
        currentMonth = Integer.parseInt(StringUtils.getCurrentMonth());
        currentYear = StringUtils.getCurrentYear();
    }

    @Override
    public int layoutResId() {
        return R.layout.monthly_summary_binder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        String currencySymbol = parentActivity.getString(R.string.currency_symbol);

        // Every control is reset to enabled and full alpha first, since the ViewHolder may be
        // recycled from a bind that dimmed some of them; the checks below then disable only what
        // applies to this month.
        viewHolder.ivRight.setAlpha(ENABLED_ALPHA);
        viewHolder.ivLeft.setAlpha(ENABLED_ALPHA);
        viewHolder.ivOrdersNavigation.setAlpha(ENABLED_ALPHA);
        viewHolder.ivCategories.setAlpha(ENABLED_ALPHA);
        viewHolder.ivBrands.setAlpha(ENABLED_ALPHA);

        viewHolder.ivLeft.setEnabled(true);
        viewHolder.ivRight.setEnabled(true);
        viewHolder.ivOrdersNavigation.setEnabled(true);
        viewHolder.rlBrands.setEnabled(true);
        viewHolder.rlOrders.setEnabled(true);
        viewHolder.rlCategories.setEnabled(true);

        ViewHelper viewHelper = new ViewHelper();

        try {

            // getInt, getDouble and getJSONArray throw JSONException when a key is missing or has
            // the wrong type, which jumps to the catch and skips the rest of the bind.
            final int monthLimit = jsonData.getInt("monthLimit");
            final int selectedMonth = jsonData.getInt("selectedMonth");

            Double total = jsonData.getDouble("totalShoppingAmount");
            Double totalSavings = jsonData.getDouble("totalSaving");
            // Pixel margins passed to the loyalty progress helper.
            int left = (int) parentActivity.getResources().getDimension(R.dimen.monthly_summary_card_view_margin);
            int right = (int) parentActivity.getResources().getDimension(R.dimen.monthly_summary_details_margin);

            // At the oldest allowed month the left arrow, which moves further back, is dimmed and
            // disabled.
            if(selectedMonth==monthLimit) {
                viewHolder.ivLeft.setAlpha(DISABLED_ALPHA);
                viewHolder.ivLeft.setEnabled(false);
            }

            // selectedMonth 0 is the current month: the right arrow, which moves forward, is
            // disabled and loyalty progress is drawn without amounts; for past months it gets
            // total minus savings for both amount arguments.
            if(selectedMonth==0){
                viewHolder.ivRight.setAlpha(DISABLED_ALPHA);
                viewHolder.ivRight.setEnabled(false);
                viewHelper.updateLoyaltySlabProgress(parentActivity, viewHolder.itemView, left, right);
            }
            else{
                viewHelper.updateLoyaltySlabProgress(parentActivity, viewHolder.itemView, total - totalSavings, total - totalSavings, left, right);
            }

            // step back from the current month so that a repeated bind does not shift the month again
            currentMonth = Integer.parseInt(StringUtils.getCurrentMonth());
            currentYear = StringUtils.getCurrentYear();
            // Steps one calendar month back per unit of selectedMonth, wrapping from 1 to 12 and
            // lowering the year. Example: current month 2 and selectedMonth 3 give 1, then 12 with
            // the year lowered by one, then 11, so November of the previous year is shown.
            int selectedMonthForIndex = selectedMonth;
            while(selectedMonthForIndex > 0) {
                selectedMonthForIndex--;
                currentMonth--;
                if(currentMonth==0)
                {
                    currentMonth=12;
                    currentYear--;
                }
            }
            viewHolder.tvMonth.setText(monthNames[currentMonth]+" "+currentYear);

            // Set only when both amounts are non-null, and then takes the full total.
            Double buyFromOutSide = null;
            if((totalSavings!=null) && (total!=null))
            {
                buyFromOutSide = total;
            }
            if(total!=null){
                // This field and tvTotalPrice both show total minus savings to two decimals; for
                // example total 120.5 and savings 20.25 show 100.25 after the currency symbol.
                viewHolder.tvBuyFromRalvilin.setText(currencySymbol+" "+StringUtils.formatToTwoDecimalValue(total-totalSavings));

                viewHolder.tvTotalPrice.setText(currencySymbol + " " + StringUtils.formatToTwoDecimalValue(total - totalSavings));
            }

            if(totalSavings!=null)
                viewHolder.tvSavings.setText(currencySymbol+" "+ StringUtils.formatToTwoDecimalValue(totalSavings));

            if(buyFromOutSide!=null)
                viewHolder.tvBuyFromOutside.setText(currencySymbol+" "+StringUtils.formatToTwoDecimalValue(buyFromOutSide));

            // An empty orders array still shows "0 Orders" but dims the navigation icon and
            // disables the row.
            JSONArray orders = jsonData.getJSONArray("orders");
            if(orders != null) {
                viewHolder.tvTotalOrders.setText(orders.length() + " Orders");
                if(orders.length() == 0){
                    viewHolder.ivOrdersNavigation.setAlpha(DISABLED_ALPHA);
                    viewHolder.rlOrders.setEnabled(false);
                }
            }

            JSONArray categories = jsonData.getJSONArray("categories");
            if(categories != null) {
                // Count and label come from setCategoriesAndBrands; an empty array disables the
                // row and dims its icon.
                viewHolder.tvTotalCategories.setText(setCategoriesAndBrands(categories, "Categories"));
                if(categories.length() == 0){
                    viewHolder.rlCategories.setEnabled(false);
                    viewHolder.ivCategories.setAlpha(DISABLED_ALPHA);
                }
            }

            JSONArray brands = jsonData.getJSONArray("brands");
            if(brands != null) {
                // Same rule as categories: an empty brands array disables the row and dims its
                // icon.
                viewHolder.tvTotalBrands.setText(setCategoriesAndBrands(brands, "Brands"));
                if(brands.length() == 0){
                    viewHolder.rlBrands.setEnabled(false);
                    viewHolder.ivBrands.setAlpha(DISABLED_ALPHA);
                }
            }

            // Listeners are reassigned on every bind; they capture selectedMonth from this bind
            // but read currentMonth from the field when clicked, so the name they pass is the one
            // computed by this binder's latest bind.
            viewHolder.rlBrands.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onBrandClickListener) {
                        onBrandClickListener.onClick(selectedMonth, monthNames[currentMonth]);
                    }
                }
            });

            viewHolder.rlCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onCategoryClickListener) {
                        onCategoryClickListener.onClick(selectedMonth, monthNames[currentMonth]);
                    }
                }
            });


            // Left moves one month older, so it passes selectedMonth + 1; the right arrow below
            // passes selectedMonth - 1 to move one month newer.
            viewHolder.ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onLeftClickListener) {
                        onLeftClickListener.onClick(selectedMonth + 1);
                    }
                }
            });

            viewHolder.ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onRightClickListener) {
                        onRightClickListener.onClick(selectedMonth - 1);
                    }
                }
            });

            viewHolder.rlOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onOrderClickListener) {
                        onOrderClickListener.onClick(selectedMonth, monthNames[currentMonth]);
                    }
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Looks up each view once per inflated row so later binds reuse the references.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMonth;
        private TextView tvTotalOrders;
        private TextView tvTotalPrice;
        private TextView tvBuyFromOutside;
        private TextView tvBuyFromRalvilin;
        private TextView tvSavings;
        private TextView tvTotalCategories;
        private TextView tvTotalBrands;
        private FrameLayout ivLeft;
        private FrameLayout ivRight;
        private FrameLayout flLoyaltySlab;
        private RelativeLayout rlCategories;
        private RelativeLayout rlBrands;
        private RelativeLayout rlOrders;
        private ImageView ivOrdersNavigation;
        private ImageView ivCategories;
        private ImageView ivBrands;


        public ViewHolder(View itemView) {
            super(itemView);
            tvMonth = (TextView)itemView.findViewById(R.id.tv_month);
            tvTotalOrders = (TextView)itemView.findViewById(R.id.tv_number_of_orders);
            tvTotalPrice = (TextView)itemView.findViewById(R.id.tv_total_price);
            tvBuyFromOutside = (TextView)itemView.findViewById(R.id.tv_buy_from_outside);
            tvBuyFromRalvilin = (TextView)itemView.findViewById(R.id.tv_buy_from_ralvilin);
            tvSavings = (TextView)itemView.findViewById(R.id.tv_total_saving);
            tvTotalCategories = (TextView)itemView.findViewById(R.id.tv_total_categories);
            tvTotalBrands = (TextView)itemView.findViewById(R.id.tv_total_brands);
            ivLeft = (FrameLayout) itemView.findViewById(R.id.iv_left);
            ivRight = (FrameLayout) itemView.findViewById(R.id.iv_right);
            flLoyaltySlab = (FrameLayout) itemView.findViewById(R.id.fl_loyalty_slab);
            rlCategories = (RelativeLayout) itemView.findViewById(R.id.rl_categories);
            rlBrands = (RelativeLayout) itemView.findViewById(R.id.rl_brands);
            rlOrders = (RelativeLayout) itemView.findViewById(R.id.rl_orders);
            ivOrdersNavigation = (ImageView) itemView.findViewById(R.id.iv_orders_navigation);
            ivCategories = (ImageView) itemView.findViewById(R.id.iv_categories);
            ivBrands = (ImageView) itemView.findViewById(R.id.iv_brands);
        }
    }

    /**
     * Builds a two-line label: the array length in dark grey at 1.64 times the text size, a
     * newline, then the title in the quantity color. Example: three categories give "3" above
     * "Categories".
     */
    private SpannableStringBuilder setCategoriesAndBrands(final JSONArray jsonArray, String title) {
        // initialize string builder
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // The length of the data list
        String data = Integer.toString(jsonArray.length());

        // Creating new Spannable String for the data
        SpannableString countSpannable = new SpannableString(data);

        // set color and size for the string builder through spans
        countSpannable.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.DarkGreyText)), 0, data.length(), 0);
        countSpannable.setSpan(new RelativeSizeSpan(1.64f), 0, data.length(), 0);
        spannableStringBuilder.append(countSpannable);
        spannableStringBuilder.append("\n");

        // Creating new Spannable String for the title
        SpannableString titleSpannable = new SpannableString(title);

        // set color for the string builder through spans
        titleSpannable.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.properties_quantity_color)), 0, title.length(), 0);
        spannableStringBuilder.append(titleSpannable);

        return spannableStringBuilder;
    }

    /**
     * Each setter stores one listener and replaces any earlier one; while a listener is null its
     * click does nothing.
     */
    public void setOnBrandClickListener(OnBrandClickListener onBrandClickListener) {
        this.onBrandClickListener = onBrandClickListener;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        this.onLeftClickListener = onLeftClickListener;
    }

    public void setOnOrderClickListener(OnOrderClickListener onOrderClickListener) {
        this.onOrderClickListener = onOrderClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    /**
     * Month-detail listeners receive the selectedMonth index from the JSON and the name of the
     * month shown.
     */
    public interface OnBrandClickListener {
        void onClick(int monthIndex, String monthName);
    }

    public interface OnCategoryClickListener {
        void onClick(int monthIndex, String monthName);
    }

    public interface OnTotalOrderClickListener {
        void onClick(int monthIndex);
    }

    public interface OnOrderClickListener {
        void onClick(int monthIndex, String monthName);
    }

    /**
     * Arrow listeners receive the index of the neighboring month to load, one larger for older
     * months.
     */
    public interface OnLeftClickListener {
        void onClick(int monthIndex);
    }

    public interface OnRightClickListener {
        void onClick(int monthIndex);
    }
}
