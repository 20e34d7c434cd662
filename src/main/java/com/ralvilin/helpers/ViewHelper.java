/*
 * Builds two progress displays from data: a row of order-status labels, and a loyalty bar with one
 * labelled mark per slab plus a tooltip showing the current amount. The static
 * addProgressBarStatuses works alone and returns the percentage a caller can apply to its own bar.
 * The loyalty path starts at updateLoyaltySlabProgress, which looks up the views into the instance
 * fields, reads the slab JSON from shared preferences and sets the bar. It then positions the
 * tooltip and, after each mark is laid out, places that mark's label. setMarginLeftForToolTip and
 * addSlabData read those fields, so they must run after the lookup.
 */
package com.ralvilin.helpers;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.R;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.ralvilin.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHelper {
    /**
     * Upper bound of the loyalty bar, shared by every instance and recomputed on each update as
     * the last slab's min_amount plus 1000.
     */
    private static int LOYALTY_MAXIMUM_PROGRESS;
    /**
     * View references below are filled by updateLoyaltySlabProgress and are also used later by
     * layout callbacks that run after that method has returned.
     */
    private ProgressBar pbLoyaltySlab;
    private FrameLayout flSlab;
    private LinearLayout loyaltyMarkContainer;
    private LinearLayout llCurrentExpenditure;
    private TextView tvCurrentExpenditure;
    private ImageView ivToolTip;
    private ImageView ivLoyaltySlabLink;

    /**
     * Add the statuses into the container according to the number of status
     *
     * @param statusContainer The layout in which the statuses are to be added
     * @param currentStatus   The status of the order in String
     * @param statusOfOrder   The statuses of the order as String
     * @param context         An object of Context
     * @return The progress percentage reached by the current status
     */
    public static int addProgressBarStatuses(LinearLayout statusContainer, String currentStatus, ArrayList<String> statusOfOrder, Activity context) {
        // Each status gets one equally weighted TextView, and a matching target percentage is kept
        // at the same index. An empty list adds nothing and returns 0, because the division by the
        // list size happens only inside the loop.
        ArrayList<TextView> tvStatuses = new ArrayList<>();
        ArrayList<Integer> progressPercentages = new ArrayList<>();
        int currentProgress = -1;

        // currentStatus must equal one of the entries exactly (case-sensitive). If none matches,
        // currentProgress stays -1: no status is highlighted and the progress is 0.
        for (int status = 0; status < statusOfOrder.size(); status++) {
            // Integer share per status. With 4 statuses it is 25, so the percentages become 15,
            // 40, 65 and then 100 for the last one.
            int maxWeight = 100 / statusOfOrder.size();
            TextView tvStatus = new TextView(context);
            tvStatus.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tvStatuses.add(tvStatus);
            // The last status is right-aligned and always maps to a full 100 percent, whatever
            // remainder the integer division leaves.
            if (status == (statusOfOrder.size() - 1)) {
                tvStatus.setGravity(Gravity.RIGHT);
                progressPercentages.add(100);
            } else {
                progressPercentages.add(maxWeight * (status + 1) - 10);
            }
            // The Context overload of setTextAppearance covers devices below API level M.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                tvStatus.setTextAppearance(context, R.style.order_tracker_text_view);
            else
                tvStatus.setTextAppearance(R.style.order_tracker_text_view);
            String statusString = statusOfOrder.get(status);
            tvStatus.setText(StringUtils.capitalizeFirstLetterOfEveryWord(statusString));
            statusContainer.addView(tvStatus);
            // If the same status appears twice, the later index wins because the loop keeps
            // overwriting currentProgress.
            if (statusOfOrder.get(status).equals(currentStatus)) {
                currentProgress = status;
            }

        }

        // Colours every status up to and including the current one. With current index 2, the
        // first three labels are tinted.
        for (int status = 0; status <= currentProgress; status++) {
            tvStatuses.get(status).setTextColor(context.getResources().getColor(R.color.order_tracker_order_status_color));
        }

        // With 4 statuses and current index 2, this returns 65.
        return currentProgress < 0 ? 0 : progressPercentages.get(currentProgress);
    }

    /**
     * Inflates a label showing the slab's minimum amount, truncated to an int, and its name. It
     * then adds the label to flSlab centred over the given mark view. The mark must already be
     * laid out, because its on-screen x position drives the margin.
     */
    private void addSlabData(double minAmount, String slabName, final View slabView, final double completedAmount, final MainActivity mainActivity, int paddingSide) {
        final View view;
        view = mainActivity.getLayoutInflater().inflate(R.layout.loyalty_slab_data_view, null);
        final TextView tvLoyaltyAmount = (TextView) view.findViewById(R.id.tv_loyalty_amount);
        final TextView tvLoyaltySlab = (TextView) view.findViewById(R.id.tv_loyalty_slab);

        tvLoyaltyAmount.setText(mainActivity.getString(R.string.currency_symbol) + " " + (int) minAmount + mainActivity.getString(R.string.comma) + " ");
        tvLoyaltySlab.setText(slabName);
        FrameLayout.LayoutParams viewLayoutParams;
        int[] coordinates = new int[2];
        slabView.getLocationOnScreen(coordinates);
        viewLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Measures with unspecified size so the label's natural width is known before it is
        // attached.
        view.measure(0, 0);
        int viewWidth = view.getMeasuredWidth();
        // Converts the mark's screen x into a margin inside flSlab and centres the label on the
        // dotted line. For example, x 300, paddingSide 20, label width 80 and line width 2 give
        // 300 - 20 - 40 + 1 = 241.
        viewLayoutParams.leftMargin = (int) (coordinates[0] - paddingSide - (viewWidth / 2) + (mainActivity.getResources().getDimension(R.dimen.loyalty_slabs_vertical_dotted_line_width) / 2f));
        view.setLayoutParams(viewLayoutParams);

        flSlab.addView(view, viewLayoutParams);
        flSlab.invalidate();
    }

    /**
     * Sets equal left and right margins by editing the existing params in place. The view's params
     * must be RelativeLayout params, or the cast throws.
     */
    private void setInsideMargin(int margin, View view) {

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) view.getLayoutParams();

        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }

    /**
     * Places the current-amount tooltip along a bar of maxWidth pixels, where ratioFloat is the
     * amount's fraction of the bar. The text container is shifted via its left margin, and the
     * arrow via gravity and margins. Near either end the text is clamped inside the bar and only
     * the arrow moves.
     */
    private void setMarginLeftForToolTip(int maxWidth, final double maximum, double ratioFloat, MainActivity mainActivity, int paddingSide) {
        int marginLeft = 0;

        tvCurrentExpenditure.setText(mainActivity.getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(maximum));
        tvCurrentExpenditure.measure(0, 0);
        int tvCurrentExpenditureWidth = tvCurrentExpenditure.getMeasuredWidth();
        // Half of the text width as a fraction of the available width
        double tvCurrentExpenditureMarginFloat = (double) tvCurrentExpenditureWidth / maxWidth / 2.0;

        // Arrow params are reset first so margins from an earlier call do not carry over.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivToolTip.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        // At or beyond the bar's end, the text is pinned to the right edge and the arrow is
        // right-aligned.
        if (ratioFloat >= 1.0) {
            layoutParams.gravity = Gravity.RIGHT;
            marginLeft = (int) (maxWidth - tvCurrentExpenditureWidth + mainActivity.getResources().getDimension(R.dimen.loyalty_slab_total_amount_extra_margin_left));
        } else if (ratioFloat == 0.0) {
            // At exactly zero, the text stays at margin 0 and the arrow sits at its left.
            layoutParams.gravity = Gravity.LEFT;
        } else if (ratioFloat > 1.0 - tvCurrentExpenditureMarginFloat) {
            // The point is within half a text width of the right end, so the text is pinned right
            // and the arrow is pushed right by the overshoot.
            marginLeft += (int) (maxWidth - tvCurrentExpenditureWidth + mainActivity.getResources().getDimension(R.dimen.loyalty_slab_total_amount_extra_margin_left));

            layoutParams.leftMargin = (int) ((ratioFloat - (1.0 - tvCurrentExpenditureMarginFloat)) * maxWidth - mainActivity.getResources().getDimension(R.dimen.loyalty_slab_total_amount_extra_margin_left));
        } else if (ratioFloat < tvCurrentExpenditureMarginFloat) {
            // Near the left end the text stays at 0, and a right margin shifts the centred arrow
            // leftwards. With maxWidth 1000, text width 200 (fraction 0.1) and ratio 0.05, the
            // right margin is 50.
            layoutParams.rightMargin = (int) ((tvCurrentExpenditureMarginFloat - ratioFloat) * maxWidth);
        } else {
            // Otherwise the text is centred on the point. With maxWidth 1000, ratio 0.5 and text
            // width 200, the margin is 500 - 100 = 400.
            marginLeft += (maxWidth * ratioFloat);
            marginLeft -= tvCurrentExpenditureWidth / 2;
        }

        // The text container must sit in a FrameLayout for this cast to hold.
        FrameLayout.LayoutParams leftMarginParams = (FrameLayout.LayoutParams) llCurrentExpenditure.getLayoutParams();
        leftMarginParams.leftMargin = marginLeft;
    }

    /**
     * Update the loyalty slab progress, its slab marks and the current expenditure tool tip.
     */
    public void updateLoyaltySlabProgress(final MainActivity mainActivity, View loyaltySlabView, double maximum, double minimum, int paddingSide, int innerMargin) {
        // Any failure here, including JSON parse errors or missing views, falls to the catch at
        // the end and hides the whole loyalty block.
        try {
            //get reference to layout components
            pbLoyaltySlab = (ProgressBar) loyaltySlabView.findViewById(R.id.pb_loyalty_slab);
            loyaltyMarkContainer = (LinearLayout) loyaltySlabView.findViewById(R.id.ll_loyalty_mark_container);
            // Marks and labels are cleared so repeated updates do not stack duplicates.
            loyaltyMarkContainer.removeAllViews();
            flSlab = (FrameLayout) loyaltySlabView.findViewById(R.id.ll_slab);
            flSlab.removeAllViews();
            tvCurrentExpenditure = (TextView) loyaltySlabView.findViewById(R.id.tv_current_expenditure);
            llCurrentExpenditure = (LinearLayout) loyaltySlabView.findViewById(R.id.ll_current_expenditure);
            ivToolTip = (ImageView) loyaltySlabView.findViewById(R.id.iv_tool_tip);
            ivLoyaltySlabLink = (ImageView) loyaltySlabView.findViewById(R.id.iv_loyalty_slab_link);
            // Horizontal inset on each side of the bar, so the usable width is the display width
            // minus twice this value.
            int padding = paddingSide + innerMargin;

            //fetch the data
            final JSONObject loyaltySlabs = new JSONObject(SharedPrefHelper.getLoyaltySlabAchievementFromSharedPref(mainActivity));
            JSONArray allLoyaltySlabs = new JSONArray(SharedPrefHelper.getLoyaltySlabsFromSharedPref(mainActivity));


            // -1 is a sentinel meaning "use the stored achievement": total for the secondary
            // value, completed for the primary one. A missing key falls back to 0.
            if (maximum == -1) {
                try {
                    maximum = loyaltySlabs.getDouble("total");
                } catch (JSONException e) {
                    maximum = 0.00;
                }
            }
            if (minimum == -1) {
                try {
                    minimum = loyaltySlabs.getDouble("completed");
                } catch (JSONException e) {
                    minimum = 0.00;
                }
            }
            // The last slab is taken as the highest threshold. An empty slab array throws here, so
            // the catch hides the view.
            double minimumAmountFloat = allLoyaltySlabs.getJSONObject(allLoyaltySlabs.length() - 1).getDouble("min_amount");

            // For example, a last min_amount of 5000 gives a bar maximum of 6000.
            LOYALTY_MAXIMUM_PROGRESS = (int) (minimumAmountFloat + 1000);

            pbLoyaltySlab.setMax(LOYALTY_MAXIMUM_PROGRESS);
            // The secondary progress shows the total and the primary shows the completed amount.
            // Both are truncated to int.
            pbLoyaltySlab.setSecondaryProgress((int) maximum);
            pbLoyaltySlab.setProgress((int) minimum);

            pbLoyaltySlab.measure(0, 0);

            float viewsWeight = 0f;

            if (allLoyaltySlabs.length() != 0) {
                // Equal weight per mark. With 3 slabs, a last min_amount of 5000 and a maximum of
                // 6000, each weight is 5000 / 18000 ≈ 0.278.
                viewsWeight = (float) (minimumAmountFloat / ((allLoyaltySlabs.length()) * LOYALTY_MAXIMUM_PROGRESS));
            }
            // For example, a total of 3000 on a 6000 bar gives 0.5.
            double ratioFloat = maximum / LOYALTY_MAXIMUM_PROGRESS;

            setMarginLeftForToolTip(UserInterfaceUtils.display.getWidth() - (padding) * 2, maximum, ratioFloat, mainActivity, paddingSide);

            // Adds one weighted vertical-line mark per slab, in array order.
            for (int iteratorValue = 0; iteratorValue < allLoyaltySlabs.length(); iteratorValue++) {
                LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, viewsWeight);

                View line = mainActivity.getLayoutInflater().inflate(R.layout.vertical_line_with_loyalty_mark, loyaltyMarkContainer, false);
                final TextView ll = (TextView) line.findViewById(R.id.iv_vertical_line);
                line.setLayoutParams(lpView);

                loyaltyMarkContainer.addView(line);

                // Copies into final locals so the anonymous layout listener can capture this
                // iteration's index and views.
                final int p = iteratorValue;
                final View slab = line;
                final double min = minimum;

                // The slab label is positioned once the mark has been laid out
                slab.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    // The listener is removed first so the label is added only
                                    // once, not on every later layout pass.
                                    slab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    // Passes the mark's line view, so the label centres on the
                                    // line itself rather than on the whole mark.
                                    addSlabData(allLoyaltySlabs.getJSONObject(p).getDouble("min_amount"), allLoyaltySlabs.getJSONObject(p).getString("name"), ll, min, mainActivity, paddingSide);
                                } catch (JSONException ignored) {

                                }
                            }
                        }
                );

            }

            ivLoyaltySlabLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openPage("pages/loyalty-program-slabs.json");
                }
            });

        } catch (Exception e) {
            // On any failure the block is removed from layout rather than shown half-filled.
            loyaltySlabView.findViewById(R.id.fl_loyalty_slab).setVisibility(View.GONE);
        }
    }

    public void updateLoyaltySlabProgress(MainActivity mainActivity, View loyaltySlabView, int paddingSide, int innerMargin) {
        // Passes -1 for both amounts so the stored achievement values are used.
        updateLoyaltySlabProgress(mainActivity, loyaltySlabView, -1, -1, paddingSide, innerMargin);
    }
}
