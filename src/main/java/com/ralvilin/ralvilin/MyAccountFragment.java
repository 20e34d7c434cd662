/*
 * Builds the account screen: loads a page description from the server, fills a profile header, a
 * loyalty-slab progress strip and a transaction snapshot, and shows a retry dialog on failure.
 * onCreateView starts two network setups, and fetchMyAccount's listener routes array responses to
 * handleResponse and object responses to an in-app page redirect. Nearly all user data comes from
 * SharedPrefHelper rather than the response, except the snapshot's "userDetails" and
 * "addressesHeading". The isFragVisible flag is shared by every callback so that nothing touches
 * views after onDestroyView. Most steps swallow exceptions, so a failure simply leaves later parts
 * of the screen unfilled or hidden.
 */
package com.ralvilin.ralvilin;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.Address;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends BaseFragment implements ListViewButtonClickListener {

    /**
     * Fixed headroom added to the last slab's threshold when sizing the loyalty bar, so the top
     * slab never sits exactly at the bar's end.
     */
    private final int LOYALTY_BASE_PROGRESS = 1000;
    /**
     * Set in updateLoyaltySlabProgress as base plus the last slab's min_amount; for example, a
     * last threshold of 5000 gives 6000.
     */
    private int LOYALTY_MAXIMUM_PROGRESS;
    protected ArrayList<Address> addressList;
    private NetworkAdapter networkAdapter;
    private AlertDialog.Builder builder;
    /**
     * True from onCreateView until onDestroyView; network and dialog callbacks check it so late
     * responses are dropped instead of writing to released views.
     */
    private Boolean isFragVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = super.onCreateView(inflater, container, savedInstanceState);
        isFragVisible = true;
        addressList = new ArrayList<>();
        isPageFetched = false;
        nestedScrollView.setVisibility(View.GONE);
        // The dialog builder is created once and reused; showMyAccountErrorMessage overwrites its
        // title, message and buttons before each show, so the no-op Retry set here is always
        // replaced.
        builder = new AlertDialog.Builder(
                parentActivity,
                R.style.Base_Theme_AppCompat_Light_Dialog_Alert
        );
        builder.setTitle("Unable to Reach Servers. Please try Again");
        builder.setMessage((CharSequence) null);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Both calls assign networkAdapter, and fetchMyAccount runs second, so the field ends up
        // holding the page-fetch adapter.
        updateNotificationData();
        fetchMyAccount(page, queryParams);

        return containerView;
    }

    /**
     * Shows the spinner, then issues a GET for the given page URL. The response shape picks the
     * path: a JSON array is the page content, and a JSON object is treated as a possible redirect
     * widget.
     */
    private void fetchMyAccount(String url, RequestParams requestParams) {
        progressBar.setVisibility(View.VISIBLE);
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray jsonArray, String urlGiven) {
                // Skipped once the view is destroyed, because handleFetchMyAccount would add views
                // to a released layout.
                if (isFragVisible) {
                    handleFetchMyAccount(jsonArray);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject jsonObject, String urlGiven) {
                if (isFragVisible) {
                    handleGoToWidget(jsonObject);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (isFragVisible) {
                    showMyAccountErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (isFragVisible) {
                    showMyAccountErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
                }
            }
        };
        networkAdapter = new NetworkAdapter(url, requestParams, networkResponseListener, "get");
        networkAdapter.setLoadType("page load");
        // The activity is passed as a weak reference, so a pending request does not keep a
        // finished activity in memory.
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
        networkAdapter.requestServer();
    }

    /**
     * An empty array counts as a server failure: it is logged as an empty-widget event and the
     * retry dialog is shown. A non-empty array enables pull-to-refresh before the content is
     * built.
     */
    private void handleFetchMyAccount(JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            try {
                enableRefreshing();
                handleResponse(jsonArray);
                CrashlyticsUtils.trackContentViewEvent(pageWithParams, "", getContext());
            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), pageWithParams);
            showMyAccountErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
        }
    }

    /**
     * Opens the page named in "data" only when "name" is exactly "GoTo". Missing keys throw and
     * are silently ignored, so any other object does nothing.
     */
    private void handleGoToWidget(JSONObject jsonObject) {
        try {
            if (jsonObject.getString("name").equals("GoTo")) {
                parentActivity.openPage(jsonObject.getString("data"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the spinner for the scrollable content, then adds the widgets in display order:
     * message, profile header, transaction snapshot. Any exception stops the remaining widgets and
     * is reported to analytics.
     */
    private void handleResponse(JSONArray jsonArray) {
        try {
            progressBar.setVisibility(View.GONE);
            background.setAlpha(255);
            nestedScrollView.setVisibility(View.VISIBLE);

            addMessageWidget(JSONUtils.getJsonObject("Message", jsonArray));

            JSONObject mainObject = JSONUtils.getJsonObject("CardAndSnapshot", jsonArray);
            // Each header view is added to the layout before its update call fills it, so the fill
            // calls write into views already on screen.
            View profilePictureView = intializeUserProfilePicture();
            linearLayout.addView(profilePictureView);

            updateProfilePictureAndUserDetails(mainObject);

            View transactionSnapshotView = intializeTransactionSnapshot();
            linearLayout.addView(transactionSnapshotView);

            updateTransactionSnapshot(mainObject);
            TrackApplication.getInstance().trackScreenView(page);
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Sets up the notification-count listener. Any successful response refreshes the unread badge
     * from preferences, and either failure only hides the notification spinner.
     */
    private void updateNotificationData() {
        NetworkResponseListener getPaymentResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray jsonArray, String url) {
                setNotificationNumber();
            }

            @Override
            public void getResponseInJSONObject(JSONObject jsonObject, String url) {
                setNotificationNumber();
            }

            @Override
            public void onResponseNetworkFailure() {
                hideProgressNotificationBar();
            }

            @Override
            public void onResponseServerFailure() {
                hideProgressNotificationBar();
            }
        };
        networkAdapter = new NetworkAdapter(getPaymentResponseListener, parentActivity);
    }

    private void hideProgressNotificationBar() {
        // The notification spinner may be absent from the layout, hence the null check.
        if (pbNotification != null)
            pbNotification.setVisibility(View.GONE);
    }

    /**
     * Fills name, phone, email, loyalty tag and photo from stored preferences, not from the passed
     * JSON. Phone and email views become visible only for non-empty values.
     */
    private void updateProfilePictureAndUserDetails(JSONObject jsonObject) {
        try {
            String userName = SharedPrefHelper.getUserNameFromSharedPref(getContext());
            tvUsername.setText(userName);

            String userPhone = SharedPrefHelper.getUserPhoneFromSharedPref(getContext());
            if (StringUtils.isStringNotNullAndNotEmpty(userPhone)) {
                tvUserPhone.setVisibility(View.VISIBLE);
                tvUserPhone.setText(userPhone);
            }
            String userEmail = SharedPrefHelper.getUserEmailFromSharedPref(getContext());
            if (StringUtils.isStringNotNullAndNotEmpty(userEmail)) {
                tvUserEmail.setVisibility(View.VISIBLE);
                tvUserEmail.setText(userEmail);
            }

            String loyaltySlab = SharedPrefHelper.getUserLoyaltySlabFromSharedPref(getContext());

            SharedPrefHelper.getUserLoyaltySlabLinkFromSharedPref(getContext());
            if (StringUtils.isStringNotNullAndNotEmpty(loyaltySlab)) {
                tvUserLoyaltySlab.setText(loyaltySlab);
                GradientDrawable shape = (GradientDrawable) parentActivity.getResources().getDrawable(R.drawable.slab_status_tag_background);
                // mutate gives this drawable its own state, so recoloring it does not change other
                // views that load the same background resource.
                shape.mutate();
                shape.setColor(parentActivity.getResources().getColor(R.color.loyalty_slab_primary_color));
                tvUserLoyaltySlab.setBackgroundDrawable(shape);
            }

            String profilePictureUrl = SharedPrefHelper.getUserProfileImageLinkFromSharedPref(getContext());
            // Falls back to the bundled default picture both when no URL is stored and when
            // loading throws.
            try {
                if (StringUtils.isStringNotNullAndNotEmpty(profilePictureUrl)) {
                    Picasso.with(parentActivity.getApplicationContext()).load(profilePictureUrl).placeholder(R.drawable.placeholder)
                            .into(ivUserPicture);
                } else {
                    Picasso.with(parentActivity.getApplicationContext()).load(R.drawable.ic_default_picture).placeholder(R.drawable.placeholder)
                            .into(ivUserPicture);
                }
            } catch (Exception e) {
                Picasso.with(parentActivity.getApplicationContext()).load(R.drawable.ic_default_picture).placeholder(R.drawable.placeholder)
                        .into(ivUserPicture);
            }
        } catch (Exception e) {
        }
        // Sits outside the try, so the loyalty strip is still attempted even if the profile fill
        // failed partway.
        updateLoyaltySlabProgress();
    }

    /**
     * Draws the loyalty bar from two stored JSON strings: the user's achievement and the ordered
     * slab list. Any parse or layout failure lands in the final catch, which hides the whole slab
     * section instead of showing a partial bar.
     */
    private void updateLoyaltySlabProgress() {
        try {
            JSONObject loyaltySlabResponse = new JSONObject(SharedPrefHelper.getLoyaltySlabAchievementFromSharedPref(parentActivity));
            final JSONArray loyaltyProgress = new JSONArray(SharedPrefHelper.getLoyaltySlabsFromSharedPref(parentActivity));
            // A missing "total" or "completed" key leaves that amount at 0 rather than aborting
            // the bar.
            double currentAmount = 0, requiredAmount = 0;
            try {
                currentAmount = loyaltySlabResponse.getDouble("total");
            } catch (JSONException e) {

            }
            try {
                requiredAmount = loyaltySlabResponse.getDouble("completed");
            } catch (JSONException e) {

            }
            // The last slab's threshold sets the scale. An empty slab list makes index -1 throw
            // here, which routes to the catch that hides the section.
            double maxAmount = loyaltyProgress.getJSONObject(loyaltyProgress.length() - 1).getDouble("min_amount");
            LOYALTY_MAXIMUM_PROGRESS = (int) (LOYALTY_BASE_PROGRESS + maxAmount);

            pbLoyaltySlab.setMax(LOYALTY_MAXIMUM_PROGRESS);
            // The bar draws "total" as secondary progress and "completed" as primary progress
            // against the same maximum.
            pbLoyaltySlab.setSecondaryProgress((int) currentAmount);
            pbLoyaltySlab.setProgress((int) requiredAmount);
            pbLoyaltySlab.measure(0, 0);

            // Each slab mark gets an equal weight. For example, 4 slabs with a last threshold of
            // 5000 and a maximum of 6000 give 5000 / (4 × 6000) ≈ 0.208.
            float slabViewWeight = 0;
            if (loyaltyProgress.length() != 0)
                slabViewWeight = (float) (maxAmount / (loyaltyProgress.length() * LOYALTY_MAXIMUM_PROGRESS));

            // The fraction of the bar covered by "total"; 3000 of 6000 gives 0.5, which places the
            // amount tooltip at mid-bar.
            double ratio = currentAmount / LOYALTY_MAXIMUM_PROGRESS;

            // The usable width is the display width minus the bar's left margin on both sides.
            int screenWidth = (int) (UserInterfaceUtils.display.getWidth() - 2 * getResources().getDimension(R.dimen.loyalty_slab_progress_bar_margin_left));

            setMarginLeftForToolTip(
                    screenWidth,
                    currentAmount, ratio
            );

            // One dotted-line mark per slab goes into loyaltyMarkContainer. Its label is placed
            // later, once layout gives the line a screen position.
            for (int i = 0; i < loyaltyProgress.length(); i++) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        slabViewWeight
                );
                final View view = parentActivity.getLayoutInflater().inflate(R.layout.vertical_line_with_loyalty_mark, loyaltyMarkContainer, false);
                final TextView lineView = (TextView) view.findViewById(R.id.iv_vertical_line);
                view.setLayoutParams(layoutParams);
                loyaltyMarkContainer.addView(view);

                final int index = i;
                final double finalRequiredAmount = requiredAmount;
                // Slab labels need the line's on-screen position, which is known only after layout
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // The listener is removed first, so each label is added only once even
                            // though global layout fires repeatedly.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            addSlabData(loyaltyProgress.getJSONObject(index).getDouble("min_amount"), loyaltyProgress.getJSONObject(index).getString("name"), lineView, finalRequiredAmount);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            ivLoyaltySlabLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentActivity.openPage("pages/loyalty-program-slabs.json");
                }
            });
        } catch (Exception e) {
            // Collapses every loyalty-related view and clears the divider padding, so the screen
            // closes up around the missing section.
            rlSlab.setVisibility(View.GONE);
            flDivider.setPadding(0, 0, 0, 0);
            flStatusTracker.setVisibility(View.GONE);
            flCurrentStatus.setVisibility(View.GONE);
            ivLoyaltySlabLink.setVisibility(View.GONE);
        }
    }

    /**
     * Places a label reading currency, amount and name centered over the given line. The fourth
     * parameter is not used here.
     */
    private void addSlabData(double slabAmount, String slabName, View view, double currentAmount) {
        View slabView = parentActivity.getLayoutInflater().inflate(R.layout.loyalty_slab_data_view, null);
        TextView tvSlabAmount = (TextView) slabView.findViewById(R.id.tv_loyalty_amount),
                tvSlabName = (TextView) slabView.findViewById(R.id.tv_loyalty_slab);
        tvSlabAmount.setText(parentActivity.getString(R.string.currency_symbol) + " " + (int) slabAmount + parentActivity.getString(R.string.comma) + " ");
        tvSlabName.setText(slabName);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // measure(0, 0) asks for the label's natural size, since it has not been laid out yet.
        slabView.measure(0, 0);
        int slabViewWidth = slabView.getMeasuredWidth();
        // Centers the label on the line's midpoint. For example, a line at x = 300, a label 80
        // wide and a line width of 4 give 300 − 40 + 2 = 262.
        layoutParams.leftMargin = (int) (location[0] - (slabViewWidth / 2) + parentActivity.getResources().getDimension(R.dimen.loyalty_slabs_vertical_dotted_line_width) / 2);

        slabView.setLayoutParams(layoutParams);
        rlSlab.addView(slabView, layoutParams);
        rlSlab.invalidate();
    }

    /**
     * Positions the current-amount label and its pointer along the bar. factor is half the label's
     * width as a fraction of the bar, so the label is centered on the amount unless that would
     * push it past either end.
     */
    private void setMarginLeftForToolTip(int maxWidth, double amount, double ratio) {

        int leftMargin = 0;

        tvCurrentExpenditure.setText(
                parentActivity.getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(amount)
        );

        tvCurrentExpenditure.measure(0, 0);
        int width = tvCurrentExpenditure.getMeasuredWidth();
        // For example, a label 100 wide on a 1000-wide bar gives factor 0.05.
        double factor = ((double) width / (double) maxWidth) / 2;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivToolTip.getLayoutParams();
        // At or beyond the maximum, the label is pinned to the right end and the pointer uses
        // right gravity.
        if (ratio >= 1) {
            layoutParams.gravity = Gravity.RIGHT;
            leftMargin = (int) (maxWidth - width + getResources().getDimension(R.dimen.loyalty_slab_total_amount_extra_margin_left));
        } else if (ratio == 0) {
            layoutParams.gravity = Gravity.LEFT;
            leftMargin = 0;
        } else if (ratio > 1 - factor) {

            // Near the right end (0.95 < ratio < 1 in the example), the label stays pinned right
            // and the pointer is shifted within it to the true position.
            leftMargin = (int) (maxWidth - width + getResources().getDimension(R.dimen.loyalty_slab_total_amount_extra_margin_left));
            layoutParams.leftMargin = (int) ((ratio - (1 - factor)) * maxWidth - getResources().getDimension(R.dimen.loyalty_slab_total_amount_extra_margin_left));

        } else if (ratio < factor) {

            // Near the left end, the label stays at 0 and the pointer is pushed in by the
            // shortfall; a ratio of 0.02 gives (0.05 − 0.02) × 1000 = 30.
            leftMargin = 0;

            layoutParams.rightMargin = (int) ((factor - ratio) * maxWidth);

        } else {
            // Centered case: a ratio of 0.5 gives 500 − 50 = 450.
            leftMargin = (int) (ratio * maxWidth) - (width / 2);
        }
        // These casts assume specific parent layout types; a mismatch throws into the caller's
        // catch, which hides the slab section.
        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) llCurrentExpenditure.getLayoutParams();
        linearLayoutParams.leftMargin = leftMargin;


    }

    /**
     * Fills the snapshot card from the response's "userDetails". A missing key throws and skips
     * every later step, including the question-mark handler and the address heading.
     */
    private void updateTransactionSnapshot(JSONObject jsonObject) {
        try {
            JSONObject userDetails = jsonObject.getJSONObject("userDetails");

            Long zoppies = userDetails.getLong("zoppies");
            String lastTransactionDate = userDetails.getString("last_transaction_time");
            Long myProductsCount = userDetails.getLong("my_products_count");

            setNotificationNumber();

            if (zoppies != null)
                tvZoppiesInAccount.setText(zoppies + " zoppies in account");

            // The literal text "null" is taken to mean no transaction has been made yet.
            if (!lastTransactionDate.equals("null"))
                tvLastTranscationOn.setText("Last transaction on " + lastTransactionDate);
            else
                tvLastTranscationOn.setText("You have not made a transaction yet");

            tvReferralMessage.setText(SharedPrefHelper.getReferralEarningTextFromSharedPref(parentActivity));

            if (myProductsCount != null)
                tvMyProductsCount.setText(myProductsCount + " products in my account");

            // A failure reading the cart count is ignored and the count stays 0.
            int cartCount = 0;
            try {
                cartCount = (int) parentActivity.cart.getItemsCount();
            } catch (Exception e) {

            }

            tvManageAddress.setText("Edit Address , Add address...");
            ivQuestionMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Anchors the tip at the icon's right edge and vertical middle, shifting right
                    // by the icon size and down by half of it.
                    location[0] = (int) (location[0] + parentActivity.getResources().getDimension(R.dimen.transaction_snapshot_question_mark_size));
                    location[1] = (int) (location[1] + parentActivity.getResources().getDimension(R.dimen.transaction_snapshot_question_mark_size) / 2);

                    EasyDialogCardView dialog = new EasyDialogCardView(parentActivity, parentActivity, false);
                    View view = parentActivity.getLayoutInflater().inflate(R.layout.transaction_snapshot_tip_tool, null);

                    dialog.setLinearLayoutHeight((int) parentActivity.getResources().getDimension(R.dimen.transaction_tip_tool_height));
                    dialog.setLayout(view)
                            .setBackgroundColor(getResources().getColor(R.color.transparent))
                            .setLocation(location)
                            .setGravity(EasyDialogCardView.GRAVITY_RIGHT)
                            .setAnimationScaleShow(190)
                            .setAnimationStartAndEndLocation(location)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setOutsideColor(getResources().getColor(R.color.transparent))
                            .show();
                }
            });

            // Stored both in the inherited field and in preferences, so other screens can read the
            // heading.
            addressListHeading = jsonObject.getString("addressesHeading");
            SharedPrefHelper.putAddressListHeadingInSharedPref(addressListHeading, parentActivity);
        } catch (Exception e) {
        }
    }

    /**
     * Reconfigures the shared builder as a non-cancelable choice: Retry refetches the same page
     * and Cancel leaves via back navigation. Errors while showing are ignored.
     */
    private void showMyAccountErrorMessage(String errorMessage) {
        try {
            progressBar.setVisibility(View.GONE);
            builder.setTitle((CharSequence) null);
            builder.setMessage(errorMessage);
            builder.setCancelable(false);
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchMyAccount(page, queryParams);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    parentActivity.onBackPressed();
                }
            });
            // Showing a dialog on a destroyed activity or a removed fragment would fail, so it is
            // shown only while both are alive.
            if (parentActivity != null && !parentActivity.isActivityDestroyed && isFragVisible) {
                builder.show();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBtnClick(View v) {
    }

    /**
     * Always hides the notification spinner. The unread badge is set only for a positive count and
     * an existing view, and is never hidden here.
     */
    private void setNotificationNumber() {
        hideProgressNotificationBar();
        int unreadNotifications = SharedPrefHelper.getNumberOfUnreadNotifications(parentActivity);
        if (tvUnread != null && unreadNotifications > 0) {
            tvUnread.setVisibility(View.VISIBLE);
            tvUnread.setText(Integer.toString(unreadNotifications));
        }
    }

    @Override
    public void onResume() {
        // Re-records the screen view on return only once the page is flagged as fetched; the first
        // view is recorded in handleResponse.
        if (isPageFetched) {
            TrackApplication.getInstance().trackScreenView(page);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before teardown so any response arriving afterward is ignored by the listeners.
        isFragVisible = false;
        super.onDestroyView();
        // Drawables are released and the root reference dropped so the destroyed view hierarchy
        // can be collected.
        unbindDrawables(containerView);
        containerView = null;
    }
}
