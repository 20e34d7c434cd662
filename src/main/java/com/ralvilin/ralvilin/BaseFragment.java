/*
 * Renders a server-driven page inside one fragment and passes widget events back to the hosting
 * MainActivity. onAttach stores the activity, and onCreateView then inflates the common container,
 * reads the "page" argument into page, pageWithParams and queryParams, starts the loading
 * animation and sets up swipe-to-refresh. callMethodsBasedOnNames sends each widget entry of a
 * JSON array to a public one-argument handler on a target object, found by reflection. Handlers
 * such as addMessageWidget call an initialize helper, which inflates a widget layout and stores
 * its child views in shared fields, and then fill those views and append the widget to
 * linearLayout. addCartWidget hands the parsed cart to the activity.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.CartChange;
import com.ralvilin.pojo.Variant;
import com.ralvilin.utils.RefreshUtils;
import com.ralvilin.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for page fragments: it holds the view fields that the initialize helpers fill, and it
 * implements OnItemSelectedListener with empty callbacks so subclasses can register themselves on
 * spinners and override only what they need.
 */
public class BaseFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    protected View containerView;
    /**
     * Page path taken from pageWithParams by StringUtils.getPagesFromURL in onCreateView; it stays
     * null when the fragment has no arguments.
     */
    protected String page;
    /**
     * Raw "page" argument as passed in the bundle, query string included; the refresh listener and
     * enableRefreshing both read it.
     */
    protected String pageWithParams;
    protected boolean isTablet;
    protected Bundle bundle;
    protected Context context;
    /**
     * Set in onAttach; every initialize helper, onCreateView and the click handlers read it, so
     * none of them may run before the fragment is attached.
     */
    protected MainActivity parentActivity;
    protected SwipeRefreshLayout srRefresh;
    protected LinearLayout linearLayout, linearLayoutBg; // This layout will contain the dynamic content arriving from the server
    protected LayoutInflater inflater;
    protected NestedScrollView nestedScrollView;
    protected OfferListRecyclerViewAdapter offerListRecyclerViewAdapter;
    protected ValuePropsRecyclerViewAdapter valuePropsRecyclerViewAdapter;
    protected ProductScrollerRecyclerViewAdapter productScrollerRecyclerViewAdapter;
    /**
     * Last cart parsed by setCartInParentActivity; it is assigned before the cart changes are
     * read, so it holds the new cart even when the change list fails to parse.
     */
    protected Cart cart;
    protected Drawable background;
    protected ImageView progressBar;
    /**
     * Parses dates in formatTheDate; it is static, so every fragment shares this one instance.
     */
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat formatterWithoutTime = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared static calendar that formatTheDate overwrites on each call; its MONTH field is
     * zero-based, which matches the indexing of months.
     */
    public static Calendar cal = Calendar.getInstance();
    /**
     * Indexed directly by Calendar.MONTH, so index 0 is January and index 11 is December.
     */
    public static String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    protected Button btAdd, btReset, btMyAccountRecharge;
    protected EditText etAddressLine1, etArea, etLandmark, etPincode, etOldPassword, etNewPassword, etRepeatPassword, etphonenumber;
    protected TextView tvAddressListHeading, tvOrderReferenceNumber, tvDeliveryDate, tvOrderStatus, tvAmount, tvNumberOfItems, tvZoppiesEarned, tvUsername, tvUserPhone, tvUserEmail, tvUserLoyaltySlab, tvZoppiesSummary, tvTotalZoppieEarned, tvTotalZoppieUsed, tvTotalZoppieExpired, tvBalance, tvWalletRecharge, tvUnread;
    protected Button btAddAllToCart, btgetotp;
    protected ExpandableListView elPastOrders;
    protected ProgressBar myOrderProgressBar;
    /**
     * Filled in onCreateView from the query string of pageWithParams; it stays null when the
     * fragment has no arguments.
     */
    protected RequestParams queryParams;
    protected TableLayout tableLayoutPastTransactions;
    protected LinearLayout lladdresswidget, containerTablePastTransactions;
    /**
     * Public flag that subclasses or the activity can read to see whether the page content has
     * already been loaded; nothing in this class sets it to true.
     */
    public boolean isPageFetched = false;
    protected String addressListHeading;
    protected Spinner spinnerOrderReferenceNumbers;
    public ArrayList<ArrayList<Variant>> allProductScrollerVariants = new ArrayList<ArrayList<Variant>>();
    public ArrayList<ProductScrollerRecyclerViewAdapter> allProductScrollerRecyclerViewAdapter = new ArrayList<>();
    public ArrayList<RecyclerView> allProductScrollerRecyclerViews = new ArrayList<>();
    protected LinearLayout llPaymentResponse, loyaltyMarkContainer;
    public boolean reloadFragment = false;
    protected ImageView ivUserPicture, ivToolTip, ivQuestionMark, ivLoyaltySlabLink;
    protected Button btRs1000, btRs2500, btRs5000, btRs10000, btRecharge, btButton1, btButton2;
    protected RelativeLayout rlZoppiesInAccount, rlLastTranscationOn, rlMyProducts, rlManageAddresses, rlChangePassword, rlMonthlySummaries, rlNotification;
    protected LinearLayout rlReferAFriend;
    protected TextView tvZoppiesInAccount, tvLastTranscationOn, tvMyProductsCount, tvCurrentExpenditure, tvStringWalletRecharge, tvThankYouHeading, tvThankYouHeadingResponse, tvMessage, tvCheckoutAddress, tvManageAddress, tvDeliverText, tvEnterYourOwnAmount, tvRechargeYourRalvilinWallet;
    protected TextView tvReferralMessage;
    protected RecyclerView rvOfferList, rvValueProps, rvProductScroller;
    protected LinearLayoutManager rvLayoutManager;
    protected ProgressBar pbLoyaltySlab, pbNotification;
    /**
     * Page number sent with a swipe-to-refresh reload; it starts at 1 and subclasses may advance
     * it.
     */
    protected int pageNo = 1;
    protected FrameLayout rlSlab, flStatusTracker, flCurrentStatus, flDivider;
    protected LinearLayout llCurrentExpenditure, llMessageWidget;
    protected EditText etEnterAmount;

    public static final String VALIDATE_NOT_EMPTY = "nv";
    public static final String VALIDATE_PINCODE = "pin";

    /**
     * Walks the widget array in order and calls, on target, the public method whose name
     * nameToMethods gives for the widget's "name", passing the widget's "data" object. getMethod
     * finds only public methods, so handlers such as addCartWidget must be public and take exactly
     * one JSONObject. If nameToMethods has no entry for a name, getMethod throws on the null name.
     * In the first branch the catch-all skips that widget; in the Message branch the exception
     * reaches the outer catch and the remaining widgets are not processed.
     */
    public void callMethodsBasedOnNames(JSONArray jsonHeaderWidgetsArray, Object target) {
        try {
            for (int i = 0; i < jsonHeaderWidgetsArray.length(); i++) {
                // A missing "name" throws here, outside the inner try blocks, so the outer catch
                // ends the whole loop at this entry.
                String widgetName = jsonHeaderWidgetsArray.getJSONObject(i).getString("name");
                JSONObject jsonForWidgets = new JSONObject();
                if (!widgetName.equals("Message")) {
                    // For entries other than "Message", "data" is also read inside the inner try.
                    // A missing "data" only skips this entry, and the loop goes on to the next widget.
                    try {
                        jsonForWidgets = jsonHeaderWidgetsArray.getJSONObject(i).getJSONObject("data");
                        // Target's runtime class is searched, so a handler defined on a subclass
                        // is found even when target is typed as a base class.
                        Method method = target.getClass().getMethod(com.ralvilin.utils.StringUtils.nameToMethods.get(widgetName), JSONObject.class);
                        method.invoke(target, jsonForWidgets);
                    } catch (NoSuchMethodException e) {
                    } catch (InvocationTargetException e) {
                        // The handler's own exception arrives wrapped, so the cause is logged
                        // rather than the wrapper; the loop then goes on with the next widget.
                        Log.e("BaseFragment", "Widget handler failed: " + widgetName, e.getCause());
                    } catch (IllegalAccessException e) {
                    } catch (Exception e) {
                    }
                } else if (widgetName.equals("Message")) {
                    // TODO: handle the message widgets uniformally and bring to a state where it can be fired with a single line
                    try {
                        // A missing "data" here raises a JSONException that is caught below, so
                        // only this message entry is skipped.
                        jsonForWidgets = jsonHeaderWidgetsArray.getJSONObject(i).getJSONObject("data");
                        Method method = target.getClass().getMethod(com.ralvilin.utils.StringUtils.nameToMethods.get(widgetName), JSONObject.class);
                        method.invoke(target, jsonForWidgets);
                    } catch (JSONException e) {
                    } catch (InvocationTargetException e) {
                    } catch (NoSuchMethodException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
            }
        } catch (Exception e) {
            // TODO: handle error when json format changed or no json is returned
        }
    }

    /**
     * Reflection entry point for cart widgets; it only forwards to setCartInParentActivity, which
     * does the parsing and hands the cart to the activity.
     */
    public void addCartWidget(JSONObject cartJsonObject) {
        setCartInParentActivity(cartJsonObject);

    }

    /**
     * Adds a message banner to linearLayout only when the JSON has "text"; without it nothing is
     * inflated or added. Type is ERROR only when "type" equals ERROR ignoring case; anything else,
     * or no "type", is treated as SUCCESS. An error thrown after the view has been added, for
     * example by an action entry without "url", is swallowed and leaves the partly filled banner
     * on screen.
     */
    public void addMessageWidget(final JSONObject jsonMessageObject) {
        String type = "SUCCESS";
        String url = "";
        try {
            String message = "";
            if (jsonMessageObject.has("text")) {
                message = jsonMessageObject.getString("text");
                // initializeMessageWidget must run before the lines below, because it assigns the
                // llMessageWidget, tvMessage and button fields that they style.
                final View view = initializeMessageWidget();
                if (jsonMessageObject.has("type") && (jsonMessageObject.getString("type")).equalsIgnoreCase("ERROR")) {
                    type = "ERROR";
                }
                linearLayout.addView(view);

                // ERROR gives the error background with white text, and every other type gives the
                // success background with black text.
                if (type.equals("ERROR")) {
                    llMessageWidget.setBackgroundColor(getResources().getColor(R.color.MessageWidgetBackgroundError));
                    tvMessage.setTextColor(context.getResources().getColor(R.color.White));
                } else {
                    llMessageWidget.setBackgroundColor(getResources().getColor(R.color.MessageWidgetBackgroundSuccess));
                    tvMessage.setTextColor(context.getResources().getColor(R.color.TextBlack));
                }

                tvMessage.setText(message);
                // Url is read again inside the click handler rather than captured here, and
                // parentActivity is checked at click time because the fragment may have been
                // detached by then.
                if (jsonMessageObject.has("url")) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (parentActivity != null) {
                                    parentActivity.openPage(jsonMessageObject.getString("url"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // Only the first two actions are bound, to btButton1 and btButton2, but "text" and
                // "url" are still read for every entry, so a malformed later entry throws and
                // stops the method.
                if (jsonMessageObject.has("actions")) {
                    JSONArray actionButton = jsonMessageObject.getJSONArray("actions");
                    for (int i = 0; i < actionButton.length(); i++) {
                        String text = actionButton.getJSONObject(i).getString("text");
                        url = actionButton.getJSONObject(i).getString("url");
                        if (i == 0) {
                            btButton1.setVisibility(View.VISIBLE);
                            // Copied into a final local because url is reassigned on each pass and
                            // the anonymous listener needs a value that does not change; for two
                            // actions each button keeps its own url.
                            final String finalUrl = url;
                            btButton1.setText(text);
                            btButton1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (parentActivity != null) {
                                        parentActivity.openPage(finalUrl);
                                    }
                                }
                            });
                            // Button text colour follows the banner type: the error colour on an
                            // ERROR banner, black otherwise.
                            if (type.equalsIgnoreCase("ERROR")) {
                                btButton1.setTextColor(context.getResources().getColor(R.color.MessageWidgetBackgroundError));
                            } else {
                                btButton1.setTextColor(context.getResources().getColor(R.color.TextBlack));
                            }

                        }
                        if (i == 1) {
                            btButton2.setVisibility(View.VISIBLE);
                            final String finalUrl = url;
                            btButton2.setText(text);
                            btButton2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (parentActivity != null) {
                                        parentActivity.openPage(finalUrl);
                                    }
                                }
                            });
                            if (type.equalsIgnoreCase("ERROR")) {
                                btButton2.setTextColor(context.getResources().getColor(R.color.MessageWidgetBackgroundError));
                            } else {
                                btButton2.setTextColor(context.getResources().getColor(R.color.TextBlack));
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns swipe-to-refresh on unless the page without its query part is on the RefreshUtils
     * ignore list; for an ignored page the layout keeps whatever state it had, which is disabled
     * after setSwipeRefresh.
     */
    protected void enableRefreshing() {
        if (!RefreshUtils.checkIfUrlHasToBeIgnoredForRefresh(StringUtils.getPageWithoutParams(pageWithParams)))
            srRefresh.setEnabled(true);
    }

    /**
     * Disables unconditionally; setSwipeRefresh calls it, so every page starts with refresh off
     * until a subclass calls enableRefreshing.
     */
    protected void disableRefreshing() {
        srRefresh.setEnabled(false);
    }

    /**
     * This helper and the other initialize helpers follow one pattern: inflate a layout with no
     * parent and overwrite the matching fields, so the fields always point at the views of the
     * most recent call. The caller must add the returned view to a parent itself.
     */
    protected View intializeResetPassword() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View manageResetPasswordView = inflater.inflate(R.layout.reset_password_widget, null);
        etphonenumber = (EditText) manageResetPasswordView.findViewById(R.id.et_phone_number);
        btgetotp = (Button) manageResetPasswordView.findViewById(R.id.bt_get_otp);

        return manageResetPasswordView;
    }

    protected View intializeSingleOrderSnapshot() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View manageOrderSnapshotView = inflater.inflate(R.layout.order_snapshot_widget, null);
        tvOrderReferenceNumber = (TextView) manageOrderSnapshotView.findViewById(R.id.tv_order_reference_number);
        tvDeliveryDate = (TextView) manageOrderSnapshotView.findViewById(R.id.tv_delivery_date);
        tvOrderStatus = (TextView) manageOrderSnapshotView.findViewById(R.id.tv_order_status);
        tvAmount = (TextView) manageOrderSnapshotView.findViewById(R.id.tv_amount_rupees);
        tvNumberOfItems = (TextView) manageOrderSnapshotView.findViewById(R.id.tv_number_of_items);
        tvZoppiesEarned = (TextView) manageOrderSnapshotView.findViewById(R.id.tv_zoppies_earned);
        btAddAllToCart = (Button) manageOrderSnapshotView.findViewById(R.id.bt_add_all_to_cart);

        return manageOrderSnapshotView;
    }

    protected View intializeOfferListView() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View offerListView = inflater.inflate(R.layout.offer_list_widget, null);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rvOfferList = (RecyclerView) offerListView.findViewById(R.id.rv_offer_list);
        // Fixed size lets the RecyclerView skip measuring itself again when the adapter contents
        // change, which holds only while item changes never alter the list's own size.
        rvOfferList.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(parentActivity.getApplicationContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvOfferList.setLayoutManager(llm);

        return offerListView;
    }

    protected View intializePastOrders() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View manageOrderView = inflater.inflate(R.layout.my_orders_widget, null);

        elPastOrders = (ExpandableListView) manageOrderView.findViewById(R.id.el_past_orders);

        return manageOrderView;
    }

    protected View intializeAddressBlock() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addressBlockView = inflater.inflate(R.layout.address_list_widget, null);
        tvAddressListHeading = (TextView) addressBlockView.findViewById(R.id.tv_address_list_heading);
        lladdresswidget = (LinearLayout) addressBlockView.findViewById(R.id.ll_my_account_address);
        return addressBlockView;
    }

    protected View intializeChangePassword() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View manageChangePasswordView = inflater.inflate(R.layout.change_password_widget, null);
        etOldPassword = (EditText) manageChangePasswordView.findViewById(R.id.et_old_password);
        etNewPassword = (EditText) manageChangePasswordView.findViewById(R.id.et_new_password);
        etRepeatPassword = (EditText) manageChangePasswordView.findViewById(R.id.et_repeat_password);
        btReset = (Button) manageChangePasswordView.findViewById(R.id.bt_reset);

        return manageChangePasswordView;
    }

    protected View intializeAddNewAddress() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View manageaddressView = inflater.inflate(R.layout.add_address_widget, null);
        etAddressLine1 = (EditText) manageaddressView.findViewById(R.id.et_address_line_1);
        etArea = (EditText) manageaddressView.findViewById(R.id.et_area);
        etLandmark = (EditText) manageaddressView.findViewById(R.id.et_landmark);
        etPincode = (EditText) manageaddressView.findViewById(R.id.et_pincode);
        btAdd = (Button) manageaddressView.findViewById(R.id.bt_add);
        return manageaddressView;
    }


    /**
     * The past-transactions table is created new with context on each call and is not attached to
     * the returned view, so context must already be set by onCreateView.
     */
    protected View intializeUserTransactions(final JSONObject parentJsonObject) {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userTransactionView = inflater.inflate(R.layout.user_transactions_widget, null);
        tvZoppiesSummary = (TextView) userTransactionView.findViewById(R.id.tv_zoppies_summary);
        tvTotalZoppieEarned = (TextView) userTransactionView.findViewById(R.id.tv_total_zoppie_earned);
        tvTotalZoppieUsed = (TextView) userTransactionView.findViewById(R.id.tv_total_zoppie_used);
        tvTotalZoppieExpired = (TextView) userTransactionView.findViewById(R.id.tv_total_zoppies_expired);
        tvBalance = (TextView) userTransactionView.findViewById(R.id.tv_balance);
        tvWalletRecharge = (TextView) userTransactionView.findViewById(R.id.tv_wallet_recharged);
        tvStringWalletRecharge = (TextView) userTransactionView.findViewById(R.id.tv_string_wallet_recharged);
        tableLayoutPastTransactions = new TableLayout(context);

        return userTransactionView;
    }

    protected View initializeMessageWidget() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View messageWidgetView = inflater.inflate(R.layout.message_widget, null);
        llMessageWidget = (LinearLayout) messageWidgetView.findViewById(R.id.ll_message_widget);
        tvMessage = (TextView) messageWidgetView.findViewById(R.id.tv_message);
        btButton1 = (Button) messageWidgetView.findViewById(R.id.bt_button1);
        btButton2 = (Button) messageWidgetView.findViewById(R.id.bt_button2);
        return messageWidgetView;
    }

    protected View intializeWallet() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View walletView = inflater.inflate(R.layout.wallet_widget, null);
        tvRechargeYourRalvilinWallet = (TextView) walletView.findViewById(R.id.tv_recharge_your_ralvilin_wallet);
        tvEnterYourOwnAmount = (TextView) walletView.findViewById(R.id.tv_enter_your_own_amount);
        btRs1000 = (Button) walletView.findViewById(R.id.bt_rs_1000);
        btRs2500 = (Button) walletView.findViewById(R.id.bt_rs_2500);
        btRs5000 = (Button) walletView.findViewById(R.id.bt_rs_5000);
        btRs10000 = (Button) walletView.findViewById(R.id.bt_rs_10000);
        btRecharge = (Button) walletView.findViewById(R.id.bt_recharge);
        etEnterAmount = (EditText) walletView.findViewById(R.id.et_enter_amount);
        return walletView;
    }

    /**
     * Builds one footer column: FooterText is split by StringUtils.convertToTwoHeadings into two
     * title lines, and each key of jsonFooterItemObject becomes a clickable sub item labelled with
     * the key that opens the URL stored under it. A sub item is added only when its URL passes
     * checkIfUrlContainsPages. A key whose value cannot be read as a string is skipped silently.
     */
    protected View intializeFooterItemView(String FooterText, final JSONObject jsonFooterItemObject) {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerItemView = inflater.inflate(R.layout.footer_item_view, null);
        TextView tvFooterItemTitle = (TextView) footerItemView.findViewById(R.id.tv_footer_item_title);
        TextView tvFooterItemTitle2 = (TextView) footerItemView.findViewById(R.id.tv_footer_item_title2);

        String[] headings = StringUtils.convertToTwoHeadings(FooterText);
        tvFooterItemTitle.setText(headings[0]);
        tvFooterItemTitle2.setText(headings[1]);

        LinearLayout subItemsContainer = (LinearLayout) footerItemView.findViewById(R.id.ll_sub_items_container);

        for (Iterator iterator = jsonFooterItemObject.keys(); iterator.hasNext(); ) {
            final String key = (String) iterator.next();
            // Each sub item is inflated on its own and looked up by id, which also returns the
            // inflated root when the root itself carries that id.
            LinearLayout footerSubItemView = (LinearLayout) inflater.inflate(R.layout.footer_sub_item_view, null).findViewById(R.id.ll_footer_sub_item_view);
            ((TextView) footerSubItemView.findViewById(R.id.tv_sub_text)).setText(key);
            footerSubItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Url is looked up at click time from the same JSON object, and any
                        // failure to open it is ignored.
                        parentActivity.openPage(jsonFooterItemObject.getString(key));
                    } catch (Exception e) {
                    }
                }
            });
            try {
                if (StringUtils.checkIfUrlContainsPages(jsonFooterItemObject.getString(key))) {
                    subItemsContainer.addView(footerSubItemView);
                }
            } catch (Exception e) {
            }
        }

        // When the container ends up with exactly one child, an empty layout is returned in place
        // of the footer item view, so the caller never receives the column in that case.
        if (subItemsContainer.getChildCount() == 1) {
            return inflater.inflate(R.layout.empty_layout, null);
        } else {
            return footerItemView;
        }

    }

    protected View intializeValuePropsView() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View valuePropsView = inflater.inflate(R.layout.value_props_widget, null);
        rvValueProps = (RecyclerView) valuePropsView.findViewById(R.id.rv_value_props);

        // use a linear layout manager
        CustomLinearLayoutManager llm = new CustomLinearLayoutManager(parentActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rvValueProps.setLayoutManager(llm);

        return valuePropsView;
    }

    protected View intializeUserProfilePicture() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userProfilePictureView = inflater.inflate(R.layout.user_profile_picture, null);
        tvUsername = (TextView) userProfilePictureView.findViewById(R.id.tv_user_name);
        tvUserPhone = (TextView) userProfilePictureView.findViewById(R.id.tv_user_phone);
        tvUserEmail = (TextView) userProfilePictureView.findViewById(R.id.tv_user_email);
        tvUserLoyaltySlab = (TextView) userProfilePictureView.findViewById(R.id.tv_user_loyalty_slab);
        ivUserPicture = (ImageView) userProfilePictureView.findViewById(R.id.iv_user_profile_picture);
        pbLoyaltySlab = (ProgressBar) userProfilePictureView.findViewById(R.id.pb_loyalty_slab);
        loyaltyMarkContainer = (LinearLayout) userProfilePictureView.findViewById(R.id.ll_loyalty_mark_container);
        rlSlab = (FrameLayout) userProfilePictureView.findViewById(R.id.ll_slab);
        flDivider = (FrameLayout) userProfilePictureView.findViewById(R.id.fl_divider);
        flStatusTracker = (FrameLayout) userProfilePictureView.findViewById(R.id.fm_status_tracker);
        flCurrentStatus = (FrameLayout) userProfilePictureView.findViewById(R.id.ll_current_status);
        tvCurrentExpenditure = (TextView) userProfilePictureView.findViewById(R.id.tv_current_expenditure);
        llCurrentExpenditure = (LinearLayout) userProfilePictureView.findViewById(R.id.ll_current_expenditure);
        ivToolTip = (ImageView) userProfilePictureView.findViewById(R.id.iv_tool_tip);
        ivLoyaltySlabLink = (ImageView) userProfilePictureView.findViewById(R.id.iv_loyalty_slab_link);
        return userProfilePictureView;
    }

    /**
     * Inflates the account snapshot and wires each row to a fixed page or activity on
     * parentActivity; the listeners read parentActivity when clicked, so they assume the fragment
     * is still attached then.
     */
    protected View intializeTransactionSnapshot() {
        inflater = (LayoutInflater) parentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View transactionSnapshotView = inflater.inflate(R.layout.transaction_snapshot_widget, null);
        tvZoppiesInAccount = (TextView) transactionSnapshotView.findViewById(R.id.tv_zoppies_in_account);
        rlZoppiesInAccount = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_zoppies_in_account);
        ivQuestionMark = (ImageView) transactionSnapshotView.findViewById(R.id.iv_question_mark);

        rlLastTranscationOn = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_last_transaction_on);
        tvLastTranscationOn = (TextView) transactionSnapshotView.findViewById(R.id.tv_last_transaction_on);

        rlMyProducts = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_my_products);
        tvMyProductsCount = (TextView) transactionSnapshotView.findViewById(R.id.tv_my_products_count);

        rlManageAddresses = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_manage_addresses);
        tvManageAddress = (TextView) transactionSnapshotView.findViewById(R.id.tv_manage_address);
        rlChangePassword = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_change_password);
        rlMonthlySummaries = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_monthly_summaries);

        rlReferAFriend = (LinearLayout) transactionSnapshotView.findViewById(R.id.rl_refer_a_friend);
        tvReferralMessage = (TextView) transactionSnapshotView.findViewById(R.id.tv_referral_message);

        btMyAccountRecharge = (Button) transactionSnapshotView.findViewById(R.id.bt_recharge);
        rlNotification = (RelativeLayout) transactionSnapshotView.findViewById(R.id.rl_notification);
        tvUnread = (TextView) transactionSnapshotView.findViewById(R.id.tv_unread);
        pbNotification = (ProgressBar) transactionSnapshotView.findViewById(R.id.pb_notifications);

        String refferalText = SharedPrefHelper.getReferralEarningTextFromSharedPref(parentActivity);
        // Falls back to an explicit empty string so that any text set in the layout is not shown
        // when no referral text is stored.
        if (StringUtils.isStringNotNullAndNotEmpty(refferalText)) {
            tvReferralMessage.setText(refferalText);
        } else {
            tvReferralMessage.setText("");
        }

        rlZoppiesInAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.openPage("my-zoppies.json");
            }
        });

        rlLastTranscationOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.openPage("my-orders.json");
            }
        });
        rlMyProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.openPage("my-products.json");
            }
        });
        rlManageAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.startManageAddressesActivity();
            }
        });
        rlChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.startChangePasswordActivity();
            }
        });
        rlMonthlySummaries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.openPage("my-summaries.json");
            }
        });
        rlReferAFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.openPage("invite.json");
            }
        });
        rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.openPage("notifications.json");
            }
        });
        return transactionSnapshotView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the framework add the returned view to container
        // itself.
        containerView = inflater.inflate(R.layout.common_container, container, false);
        srRefresh = (SwipeRefreshLayout) containerView.findViewById(R.id.sr_refresh);
        linearLayout = (LinearLayout) containerView.findViewById(R.id.container);
        linearLayoutBg = (LinearLayout) containerView.findViewById(R.id.ll_container_bg);
        nestedScrollView = (NestedScrollView) containerView.findViewById(R.id.container_scroll_view);

        // Background of linearLayoutBg is kept so subclasses can restore or change it later.
        background = linearLayoutBg.getBackground();

        // Application context is used so that context holds no reference to the activity;
        // inflating views against it does not pick up the activity theme.
        context = parentActivity.getApplicationContext();

        // Runs before the bundle is read, so pageWithParams is still null here; the refresh
        // listener reads the field only when a refresh fires, by which time it holds the argument.
        setSwipeRefresh();
        bundle = getArguments();
        // TODO: handle the case when bundle is null when a fragment was reinstantiated
        if (bundle != null) {
            pageWithParams = bundle.getString("page");
            page = StringUtils.getPagesFromURL(pageWithParams);
            // Getting the query params in the page and storing them in Request Params
            queryParams = new RequestParams();
            if (pageWithParams.matches(".*?.*")) {
                // Every value of a repeated query key is walked, so each occurrence is handed to
                // queryParams.put in order.
                for (Map.Entry<String, List<String>> entry : StringUtils.getQueryParams(pageWithParams).entrySet()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        queryParams.put(entry.getKey(), entry.getValue().get(i));
                    }
                }
            }
        }

        progressBar = (ImageView) containerView.findViewById(R.id.progress_bar);
        // Start the animation
        ((AnimationDrawable) progressBar.getBackground()).start();
        return containerView;
    }

    /**
     * Used to get the formatted date
     *
     * @param date date in the "yyyy-MM-dd HH:mm:ss" format
     * @return the date as day with suffix, month name and year, or null if it can't be parsed
     */
    public static String formatTheDate(String date) {
        // Stays null and is returned as null when the input cannot be parsed with formatter.
        String completeDate = null;
        try {
            Date dateSent = formatter.parse(date);

            //getting the day of the month, for which suffix will be added
            cal.setTime(dateSent);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Example: an input whose month field is 03 parses to Calendar.MONTH 2, which indexes
            // months to "March"; the day of the month goes through StringUtils.addSuffixToDate
            // before it is joined with the month name and year.
            completeDate = StringUtils.addSuffixToDate(day) + " " + months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
        } catch (Exception e) {
        }
        return completeDate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host activity must be a MainActivity, otherwise this cast throws a ClassCastException;
        // onCreateView relies on this field being set here first.
        parentActivity = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Walks the view tree depth-first and clears each background's callback so the drawable stops
     * referring to its view. Children are visited before removeAllViews, because removing them
     * first would leave the loop nothing to walk.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // Exceptions are swallowed because some ViewGroups, such as AdapterView, throw
            // UnsupportedOperationException from removeAllViews.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses the cart and always hands it to the activity unless the Cart constructor itself
     * throws, in which case nothing is set. A missing or malformed "changes" array is caught by
     * the inner try, so the cart is still set without a dialog.
     */
    protected void setCartInParentActivity(JSONObject cartJsonObject) {
        try {
            cart = new Cart(cartJsonObject);
            // Check if there are any changes in cart
            try {
                ArrayList<CartChange> cartChanges = new ArrayList<>();
                JSONArray jsonCartChanges = cartJsonObject.getJSONArray("changes");
                for (int i = 0; i < jsonCartChanges.length(); i++) {
                    // Changes are numbered from 1, so the first entry of the array gets 1 and the
                    // third gets 3.
                    cartChanges.add(new CartChange(i + 1, (JSONObject) jsonCartChanges.get(i)));
                }
                // Dialog is shown only for a non-empty list; an empty "changes" array sets the
                // cart without any prompt.
                if (cartChanges.size() > 0) {
                    parentActivity.showYourCartHasChangedDialog(cartChanges);
                }
            } catch (Exception e) {

            }
            parentActivity.setCart(cart);
        } catch (Exception e) {
        }
    }

    /**
     * Empty here; calls do nothing unless a subclass overrides it.
     */
    protected void updateCartHashMap() {
    }

    protected void setSwipeRefresh() {
        // Disable swiping to refresh for pages which are not supported
        disableRefreshing();
        // One accent colour is passed three times so the spinner does not cycle through different
        // colours.
        int color = parentActivity.getResources().getColor(R.color.ColorAccent);
        srRefresh.setColorSchemeColors(color, color, color);
        srRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads through the activity with the current pageWithParams and pageNo,
                        // both read at the moment of the swipe.
                        parentActivity.reloadCurrentFragmentAfterInvalidating(pageWithParams, pageNo);
                    }
                }
        );
    }
}
