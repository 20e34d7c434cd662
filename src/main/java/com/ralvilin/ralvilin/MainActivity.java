/*
 * Runs the app's main screen: a toolbar with logo, search and cart actions, a side navigation
 * drawer, an address or pincode bar under the toolbar, and one container whose page fragment is
 * swapped by openPage. openPage turns a URL into a page name and routes it to a fragment opener, a
 * login or sign-up activity, or an external viewer. Each opener given firstHit true appends to
 * pageStack, which onBackPressed and the reload methods pop and read to rebuild earlier pages.
 * Server calls go through NetworkAdapter with one listener per request; its callbacks check
 * isActivityDestroyed before handing JSON to a matching handle method.
 */
package com.ralvilin.ralvilin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.helpers.DialogHelper;
import com.ralvilin.helpers.PaymentGatewayHelper;
import com.ralvilin.http.CookieUtils;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.Address;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.CartChange;
import com.ralvilin.pojo.Order;
import com.ralvilin.pojo.PageModel;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.ProductDao;
import com.ralvilin.pojo.Variant;
import com.ralvilin.pojo.VariantDao;
import com.ralvilin.utils.CartToImageAnimationUtils;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.ImageToCartAnimationUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.utils.WidgetUtils;
import com.ralvilin.views.CommonDialogFragment;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * cart, ivCartIcon and isActivityDestroyed are used here but not declared, so they come from the
 * superclass, which also declares the hooks overridden below such as openPage, setCart, setAddress
 * and setPincode.
 */
public class MainActivity extends BaseActivity {


    /**
     * ************************************************************
     * ************************Static Strings*******************************
     * ************************************************************
     */


    protected static final String CHANGE_TYPE_ADDRESS = "address";
    /**
     * The two change types tell updateNavigationListOnPincodeOrAddressChange which progress text
     * to show. They also tell revertAddressOrPincodeChanges which cookie to restore from shared
     * preferences when the index refresh fails.
     */
    protected static final String CHANGE_TYPE_PINCODE = "pincode";
    public static final String FOOTER_DATA_PREFS_NAME = "Footer_Data";
    public static final String PREFS_NAME = "SharedPref_Settings";
    public static final String OFFER_LIST_PREFS_NAME = "Offer_List_data";
    /**
     * Key under which getRegistrationId reads the push registration id from the preferences file
     * named after this class; when the entry is absent, mapDevice sends an empty token.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Request code for startBrandActivity. onActivityResult stores the returned url in currentUrl,
     * and onResume then loads that url in place of the current page.
     */
    public static final int REQUEST_CODE_BRAND = 71;
    /**
     * These tags double as fragment tags and back-stack entry names.
     * checkCurrentFragmentTagIsNotSame compares them with currentFragment's tag so that an opener
     * skips a page that is already shown.
     */
    private static String HOME_PAGE_FRAGMENT_TAG = "HomePageFragment";
    private static String MY_ACCOUNT_FRAGMENT_TAG = "MyAccountFragment";
    private static String MY_ZOPPIES_FRAGMENT_TAG = "MyZoppiesFragment";
    private static String MONTHLY_SUMMARIES = "MonthlySummaryFragment";
    private static String CHECKOUT_FRAGMENT_TAG = "CheckoutFragment";
    /**
     * The drawer fragment is looked up by this tag in onCreate and openNavigationDrawerFragment.
     * After recreation the restored instance is reused, so a second drawer fragment is not added.
     */
    public static String NAVIGATION_DRAWER_FRAGMENT_TAG = "NavigationDrawerFragment";
    private static String ABOUT_US_FRAGMENT_TAG = "AboutUsFragment";


    /**
     * ************************************************************
     * ************************Fields & Variables*******************************
     * ************************************************************
     */


    public ArrayList<PageModel> pageStack = new ArrayList<>();
    /**
     * Opened in onCreate from PREFS_NAME. The logged-out branch of updateAddressViews reads a
     * saved pincode from it and falls back to the static pincode field when none is stored.
     */
    public SharedPreferences settings;
    protected ImageButton ibCartIcon;

    /**
     * Set after a successful login or a sign-out. reloadHomePageAndClearStackIfLoginStateChanged,
     * run from onPostResume and from sign-out, then clears the page stack, reopens home and resets
     * the flag. Being static, the flag is shared by all instances of this class.
     */
    public static boolean isLoginStateChanged = false;
    private ImageButton navigationBackButton;
    protected RelativeLayout rlDefaultPincodeBox;
    protected RelativeLayout rlPincodeEditTextBox;
    private TextView address;
    private ProgressDialog addressChangeProgressDialog;
    /**
     * Static last known pincode, starting at -1. setPincode copies it from server JSON, and
     * updateAddressViews copies it from the chosen address and also saves it to preferences.
     */
    public static String pincode = "-1";
    protected RelativeLayout rlNotLoggedInDefaultPincode;
    private EditText etNotLoggedInPincode;
    private ImageView ibPincodeDropDown;
    /**
     * Both flags are static and are reloaded from shared preferences in onCreate. Later a login
     * result, sign-out, a successful pincode check and setPincodeInHeader update them in memory,
     * and some of these paths also persist them.
     */
    public static boolean isLoggedIn = false;
    public static boolean isPincodeSet = false;
    protected TextView tvCartCount;

    /**
     * The fade-in and fade-out sets on the rlPopUpBg backdrop are kept as fields so expand and
     * collapse can cancel each other's running animation. The backdrop's tap handler also checks
     * whether a fade-out is still running.
     */
    private AnimatorSet animationSetFadeIn;
    private AnimatorSet animationSetFadeOut;
    /**
     * Holds only the adapter of the most recent request. Every request method assigns a new
     * adapter here, so an earlier request is no longer reachable through this field.
     */
    private NetworkAdapter networkAdapter;
    /**
     * Page to open on the next onResume. It comes from the redirectPage extra of a login, sign-up,
     * change-password or manage-addresses result and is cleared after it is opened.
     */
    private String redirectPageUrl = "";

    /**
     * Request codes that onActivityResult uses to tell which launched activity returned a result.
     */
    protected static int LOGIN_ACTIVITY_REQUEST_CODE = 1;
    protected static int SIGN_UP_ACTIVITY_REQUEST_CODE = 4;
    protected static int CHANGE_PASSWORD_ACTIVITY_REQUEST_CODE = 5;
    protected static int MANAGE_ADDRESSES_ACTIVITY_REQUEST_CODE = 6;
    /**
     * Search widget from the material searchview library. setSearchDisabled sets its
     * searchDisabled flag, and onPrepareOptionsMenu reads the flag to disable the search menu
     * item.
     */
    protected ru.shmakinv.android.widget.material.searchview.SearchView searchView = null;
    private int defaultCartViewPage = 0;

    protected DrawerLayout navigationDrawer;
    /**
     * ************************************************************
     * ************************LinearLayouts**************************
     * ************************************************************
     */

    private LinearLayout llLoginDefaultPinCode;
    private LinearLayout llBtPincodeGo;

    /**
     * ************************************************************
     * ************************TextViews**************************
     * ************************************************************
     */

    private TextView toolbarTitle;
    private TextView toolbarTitleCount;
    private TextView tvNotInYourArea;

    /**
     * Set by setDrawerState. When it is true, onPrepareOptionsMenu hides both the search and the
     * cart items, so locking the drawer also removes those two actions.
     */
    private boolean hideAllActionBarButtons = false;
    /**
     * Sent as the reset password argument to MyAccountFragment by openMyAccountFragment. Nothing
     * in this class changes it from false, so it takes effect only when set from outside.
     */
    public Boolean isResetPasswordClicked = false;
    private String userID = "";
    /**
     * The fragment last placed in the container by an opener. Reload methods set it to null so the
     * tag check lets the same page open again. The payment handlers test its type to decide what
     * OK does.
     */
    private Fragment currentFragment = null;
    /**
     * Page name of the last opened page. The search listener compares it with a new search URL to
     * decide whether the first query pushes a page or replaces the current one.
     */
    private String currentPage = "index.json";

    /**
     * ************************************************************
     * ************************EditTexts**************************
     * ************************************************************
     */

    private EditText etPincodeNotFoundEmail;
    private EditText etPincodeNotFoundPhoneNumber;
    /**
     * Holds the #fragment part of the last URL given to openPage that had one. A later URL without
     * a fragment leaves the previous value in place.
     */
    protected String staticPageFragmentId = "";

    /**
     * ************************************************************
     * ************************Buttons**************************
     * ************************************************************
     */

    private Button btKeepMeInformed;
    private Button btnRetry;
    public Boolean isAddNewAddressClicked = false;
    private Button btNoThanks;

    /**
     * ************************************************************
     * ************************Others**************************
     * ************************************************************
     */

    private RelativeLayout rlKeepMeInformedLayout;
    private RelativeLayout rlPopUpBg;
    private RelativeLayout rlProgressBar;
    private RelativeLayout rlNetworkErrorSideDrawer;

    private ImageView progressBar;
    private FrameLayout flSearchBackground;
    private NavigationDrawerFragment navigationDrawerFragment;
    private ArrayList<Long> lastBrandList;
    private WidgetBinder widgetBinder;

    private ProgressDialog progressDialog;
    /**
     * Pincode of the latest checkPincode call. handleCheckPincode writes it to the pincode cookie
     * on success, because by then the text field has already been cleared.
     */
    private String pincodeFromCheckPincode;
    /**
     * Kept so that showYourCartHasChangedDialog builds a new dialog only when no earlier one is
     * still showing.
     */
    private Dialog cartChangeDialog;
    /**
     * Saved and restored with the instance state, so showUpdateMessage shows the update dialog at
     * most once per activity, even across recreation.
     */
    private boolean updateMessageShown = false;
    /**
     * Pincode typed into the logged-out header box. It is set by the Go button and the Done key,
     * and requestKeepMeInformed sends it along with the email and phone.
     */
    private String pincodeEntered;
    private InputMethodManager imm;
    private Toolbar toolbar;
    /**
     * The last email and phone sent by requestKeepMeInformed. They are kept so the Retry button of
     * the error dialog can send them again.
     */
    private String keepMeinformedEmail;
    private String keepMeInformedPhoneNumber;
    /**
     * Toolbar logo view found by getToolbarLogoView. Tapping it goes to the home page, and
     * setDrawerState hides it while the drawer is locked.
     */
    private View logoView;

    private ImageView ivProfileNotificationsDot;
    /**
     * Cart icon listeners that setCart swaps in: a non-empty cart opens the cart page, and an
     * empty cart shows the empty-cart message.
     */
    private View.OnClickListener openCartItemsClickListener;
    private View.OnClickListener throwMessageClickListener;

    /**
     * ************************************************************
     * ************************Classes or Objects or Collections **************************
     * ************************************************************
     */


    /**
     * The variants that the search view suggests, kept by the adapter by reference: those of the
     * first page of the latest search's results (showSearchSuggestions).
     */
    ArrayList<Variant> searchSuggestions = new ArrayList<>();
    /**
     * Adapter over searchSuggestions. showSearchSuggestions refills that list in place and
     * notifies this adapter. onOptionsItemSelected attaches the adapter to the search view each
     * time search opens.
     */
    SearchDataRecyclerViewAdapter searchDataAdapter = new SearchDataRecyclerViewAdapter(searchSuggestions, this);

    /**
     * URL returned by the brand screen. onResume replaces the current page with it and then clears
     * it, and it takes priority over redirectPageUrl.
     */
    private String currentUrl = "";
    private android.support.v7.app.ActionBarDrawerToggle navigationDrawerToggle;


    /**
     * Set in onRestoreInstanceState. The next onResume then reapplies the toolbar and address-bar
     * state for the top saved page once and clears the flag.
     */
    private boolean isActivityRestored = false;


    public ArrayList<Long> getLastBrandList() {
        return lastBrandList;
    }

    public void setLastBrandList(ArrayList<Long> lastBrandList) {
        this.lastBrandList = lastBrandList;

    }

    /**
     * Header HTML built by setPincodeInHeader or by the logged-out branch of updateAddressViews.
     * The logged-in branch uses a local variable of the same name instead of this field.
     */
    private static String addressData;

    /**
     * Counts cart-page opens from the toolbar cart item. removePagesFromStackIfNotEligible counts
     * it down while dropping cart pages when going back, and keeps the cart page at which it
     * reaches 1.
     */
    private int cartWidgetCount = 0;

    /**
     * If the logged-out pincode box is open, it is folded and its field cleared before the login
     * screen starts. The result returns to onActivityResult under LOGIN_ACTIVITY_REQUEST_CODE.
     */
    public void startLoginActivity() {
        if (rlNotLoggedInDefaultPincode.getVisibility() == View.VISIBLE) {
            ibPincodeDropDown.setRotation(90);
            collapse(rlNotLoggedInDefaultPincode);
            etNotLoggedInPincode.setText("");
        }
        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), LOGIN_ACTIVITY_REQUEST_CODE);
    }

    public void putFooterDataInSharedPref(JSONObject message) {
        SharedPrefHelper.putFooterDataInSharedPref(getApplicationContext(), message);
    }

    /**
     * Only forwards to putFooterDataInSharedPref, so the footer JSON is stored in shared
     * preferences through SharedPrefHelper and not drawn here.
     */
    public void updateFooterData(JSONObject message) {
        putFooterDataInSharedPref(message);
    }

    /**
     * Does nothing for a null or empty message. Otherwise it shows a dialog titled Notification
     * that the user cannot cancel, and OK follows url when one is given. Any exception from show,
     * such as one raised after the state is saved, is swallowed.
     */
    protected void showNotificationMessage(String msg, Uri url, Boolean showCancelButton) {
        if (msg != null && msg.length() > 0) {
            String DIALOG_TAG = "ALERT";
            final CommonDialogFragment messageDialog = new CommonDialogFragment();
            messageDialog.setTitle("Notification");
            messageDialog.setMessage(msg);
            final Uri notificationUrl = url;
            messageDialog.setPositiveButton("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notificationUrl != null) {
                        handleNotificationPageRedirect(notificationUrl);
                    }
                }
            });
            // The Cancel button is added only on request; otherwise the negative button gets an
            // empty label.
            if (showCancelButton) {
                messageDialog.setNegativeButton("Cancel", null);
            } else {
                messageDialog.setNegativeButton("", null);
            }
            messageDialog.setCancelable(false);
            try {
                messageDialog.show(getSupportFragmentManager(), DIALOG_TAG);
            } catch (Exception ex) {

            }
        }

    }


    /**
     * Routes a deep link one of three ways. On the app scheme with the payments host, all query
     * parameters go to requestPaymentResponse. Other app-scheme links open their last path piece
     * as a page. Any other URI is opened whole unless its path is exactly the root.
     */
    protected void handleSchemeIntent(Uri uri) {
        String uriString = uri.toString();
        String[] segmentedString = uriString.split("/");
        URI uriPath = null;
        try {
            // Parsed only to test the path. If parsing fails, uriPath stays null, so a non-scheme
            // string falls into the last branch and is opened as given.
            uriPath = new URI(uriString);
        } catch (URISyntaxException e) {
        }
        String urlScheme = getApplicationContext().getResources().getString(R.string.url_scheme);

        if (uriString.contains(urlScheme + "://payments")) {
            RequestParams queryParams = new RequestParams();
            for (String queryName : uri.getQueryParameterNames()) {
                queryParams.add(queryName, uri.getQueryParameter(queryName));
            }
            requestPaymentResponse(queryParams);
        } else if (uriString.contains(urlScheme + "://")) {
            if (segmentedString.length > 0 && segmentedString[segmentedString.length - 1] != "") {
                String page = segmentedString[segmentedString.length - 1];
                openPage(page);
            }
        } else if (uriPath == null || !uriPath.getPath().equals("/")) {
            openPage(uriString);
        }
    }

    /**
     * Asks the server in the background for replacements of a variant. An array reply goes to
     * handleGetReplacements, an object reply to handleGoToWidget, and both failure callbacks do
     * nothing. The variant is stored in getReplacementVariant so the reply handler can pass it to
     * showReplacementDialog.
     */
    @Override
    protected void getReplacements(Variant itemToBeReplaced) {
        RequestParams queryParams = new RequestParams();
        queryParams.put("var_id", itemToBeReplaced.getId());

        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleGetReplacements(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    handleGoToWidget(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
            }

            @Override
            public void onResponseServerFailure() {
            }
        };
        networkAdapter = new NetworkAdapter("replacement.json", queryParams, networkResponseListener, "get");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
        getReplacementVariant = itemToBeReplaced;
    }

    /**
     * Shows a dialog with a loading animation right away, then fills it when similarItems.json
     * answers. Each id in the SimilarItems widget's items list is loaded from the local variant
     * table, and the list goes to showSimilarProductsDialog. Empty replies and failures replace
     * the spinner with a message, and tapping the message sends the same request again.
     */
    @Override
    protected void getSimilarProducts(Product product) {
        RequestParams queryParams = new RequestParams();
        queryParams.put("product", product.getId());
        ArrayList<Variant> similarProducts = new ArrayList<Variant>();
        VariantDao variantDao = ((TrackApplication) getApplicationContext()).getDaoSession().getVariantDao();

        final Dialog dialog = new Dialog(MainActivity.this, R.style.AppTheme);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.alternatives_for_out_of_stock_products_widget);
        dialog.getWindow().setGravity(Gravity.CENTER);
        final ImageView loading = (ImageView) dialog.findViewById(R.id.pb_similar_products);
        AnimationDrawable loadingAnim = ((AnimationDrawable) loading.getBackground());
        loadingAnim.start();
        loading.setVisibility(View.VISIBLE);
        final TextView message = (TextView) dialog.findViewById(R.id.tv_tap_to_retry);
        message.setVisibility(View.GONE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    rlPopUpBg.setVisibility(View.GONE);

                }
            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialog.isShowing()) {
                        // The activity's own backdrop is anchored below the toolbar_normal view
                        // and shown while the dialog is up. onDismiss hides it again, however the
                        // dialog closes.
                        setRlPopUpBelowId(R.id.toolbar_normal);
                        rlPopUpBg.setVisibility(View.VISIBLE);
                    } else {
                        rlPopUpBg.setVisibility(View.GONE);
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {

        }
        ImageView ivCross = (ImageView) dialog.findViewById(R.id.iv_cross);
        final RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.container);
        // Taps on the dialog's container view close the dialog and hide the backdrop, just like
        // the cross icon.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPopUpBg.setVisibility(View.GONE);
                dialog.dismiss();

            }
        });
        ivCross.setVisibility(View.VISIBLE);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPopUpBg.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                // Only the widget named SimilarItems is used. Its data object holds an items array
                // of variant ids that are resolved locally, so the reply carries ids and not full
                // variant data.
                if (data.length() > 0) {
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            if (object.getString("name").equals("SimilarItems")) {
                                JSONObject dataObject = object.getJSONObject("data");
                                JSONArray items = dataObject.getJSONArray("items");
                                for (int j = 0; j < items.length(); j++) {
                                    long similarVariantId = items.getLong(j);
                                    Variant variant = variantDao.load(similarVariantId);
                                    similarProducts.add(variant);
                                }
                                loading.setVisibility(View.GONE);
                                showSimilarProductsDialog(product, similarProducts, dialog);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "similarItems.json");
                    try {
                        loading.setVisibility(View.GONE);
                        message.setVisibility(View.VISIBLE);
                        message.setText("Our servers are experiencing load issues.\nPlease Tap to try again");
                    } catch (Exception ex) {

                    }
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {

            }

            @Override
            public void onResponseNetworkFailure() {
                try {
                    loading.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                    message.setText("Please check your internet connection.\nTap to try again");
                } catch (Exception ex) {

                }
            }

            @Override
            public void onResponseServerFailure() {
                try {
                    loading.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                    message.setText("Servers are overloaded Please try after some time. Tap to try again");
                } catch (Exception ex) {

                }
            }
        };
        // Retry shows the spinner again and sends similarItems.json with the same params and
        // listener, so a later reply fills this same dialog.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                final NetworkAdapter adapter = new NetworkAdapter("similarItems.json", queryParams, networkResponseListener, "get");
                adapter.requestServer();
            }
        });
        networkAdapter = new NetworkAdapter("similarItems.json", queryParams, networkResponseListener, "get");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();

    }


    /**
     * Hides the logged-out pincode box at once, without the animation that collapse uses. The
     * backdrop is reset to no handler, hidden and alpha 0.8, the level that dialogs showing it
     * without a fade rely on. The divider is restored and the keyboard closed. openPage,
     * goToHomePage, onBackPressed and a successful login call this.
     */
    private void collapsePincodeHeader() {
        if (rlNotLoggedInDefaultPincode != null) {
            rlNotLoggedInDefaultPincode.setVisibility(View.GONE);
            ibPincodeDropDown.setRotation(90);
            if (rlPopUpBg != null) {
                rlPopUpBg.setOnClickListener(null);
                rlPopUpBg.setVisibility(View.GONE);
                rlPopUpBg.setAlpha((float) 0.8);
            }
            View viewBelowPincodeBox = findViewById(R.id.divider_btw_pincode);
            viewBelowPincodeBox.setVisibility(View.VISIBLE);
            try {
                if (etNotLoggedInPincode != null) {
                    imm.hideSoftInputFromWindow(etNotLoggedInPincode.getWindowToken(), 0);
                }
            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
        }
    }

    protected void hideAddressBar() {
        if (rlDefaultPincodeBox != null) {
            rlDefaultPincodeBox.setVisibility(View.GONE);
        }
    }

    protected void showAddressBar() {
        if (rlDefaultPincodeBox != null) {
            rlDefaultPincodeBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 in any state other than VISIBLE, so callers can offset content without checking
     * visibility. Before the first layout pass getHeight is still 0, so the result is also 0 then.
     */
    public int getAddressBarHeight() {
        return rlDefaultPincodeBox.getVisibility() == View.VISIBLE ? rlDefaultPincodeBox.getHeight() : 0;
    }

    /**
     * Screen coordinates of the bar's top-left corner, as x at index 0 and y at index 1.
     */
    public int[] getAddressBarRect() {
        int[] location = new int[2];
        rlDefaultPincodeBox.getLocationOnScreen(location);
        return location;
    }

    /**
     * Shows the address picker styled as a full panel. An IllegalStateException from show, raised
     * once state is saved, is ignored. The listeners are set right after show, because the
     * fragment transaction that show commits runs later.
     */
    protected void showAddressChangeDialog() {
        AddressChangeDialogFragment addressChangeDialogFragment = new AddressChangeDialogFragment();
        addressChangeDialogFragment.setStyle(0, android.R.style.Theme_Panel);
        try {
            addressChangeDialogFragment.show(getSupportFragmentManager(), "AddressChange");
        } catch (IllegalStateException ex) {
        }
        // Choosing an address closes the drawer, writes the address, pick-up hub and order type
        // cookies, and then refreshes index.json under the address change type. If that refresh
        // fails, the cookies are restored from preferences.
        addressChangeDialogFragment.setOnAddressChangeListener(new AddressChangeDialogFragment.AddressChangeListener() {
            @Override
            public void onAddressChange(Address address) {
                navigationDrawer.closeDrawers();
                CookieUtils.setAddressOrPickUpHubIdAndOrderTypeCookie(address);
                updateNavigationListOnPincodeOrAddressChange(CHANGE_TYPE_ADDRESS);
            }
        });
        addressChangeDialogFragment.setAddNewAddressClickListener(new AddressChangeDialogFragment.AddNewAddressClickListener() {
            @Override
            public void onClick() {
                openAddAddressInMyAccounts();
            }
        });
    }


    /**************************************************************
     ******************** onCreate *****************
     **************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: the saved login and pincode state, the toolbar and
        // logo, the search and drawer listeners, the drawer fragment, the header pincode views,
        // and then the first page. On a fresh start it also handles a notification or deep link
        // and starts push registration.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static login flag, user id and pincode flag are loaded from preferences before any
        // view reads them. setPincodeInHeader further down depends on isLoggedIn being loaded
        // already.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        isLoggedIn = SharedPrefHelper.getLoginBooleanFromSharedPref(getApplicationContext());
        userID = SharedPrefHelper.getUserIdFromSharedPref(getApplicationContext());
        isPincodeSet = SharedPrefHelper.getPincodeSetBoolFromSharedPref(getApplicationContext());
        progressBar = (ImageView) findViewById(R.id.progress_bar);
        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress_bar);
        rlNetworkErrorSideDrawer = (RelativeLayout) findViewById(R.id.rl_network_error_side_drawer);
        rlNetworkErrorSideDrawer.setVisibility(View.GONE);
        // The loading image is an animation drawable background. It is started once here and keeps
        // running, and the code elsewhere shows or hides it only through visibility.
        AnimationDrawable loadingAnim = ((AnimationDrawable) progressBar.getBackground());
        loadingAnim.start();
        rlPopUpBg = (RelativeLayout) findViewById(R.id.rl_replacement_pop_up_background);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.GONE);
        toolbarTitleCount = (TextView) findViewById(R.id.tv_toolbar_title_count);
        toolbarTitleCount.setVisibility(View.GONE);
        // The toolbar becomes the action bar with its title text hidden. The logo is set before
        // getToolbarLogoView runs, because that helper can only find a logo view that exists.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.ic_toolbar_logo);
        rlPincodeEditTextBox = (RelativeLayout) findViewById(R.id.rl_enter_pincode_box);
        llLoginDefaultPinCode = (LinearLayout) findViewById(R.id.ll_login_text);
        toolbar.setTitle("");
        logoView = getToolbarLogoView(toolbar);
        btnRetry = (Button) findViewById(R.id.bt_retry);


        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlNetworkErrorSideDrawer.setVisibility(View.GONE);
            }
        });
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHomePage();
            }
        });
        // The display is stored in UserInterfaceUtils so that showProductScrollerVariantsDialog
        // can read the screen width and height later.
        UserInterfaceUtils.setDisplay(getWindowManager().getDefaultDisplay());
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());
        ibCartIcon = (ImageButton) findViewById(R.id.ib_cart_icon);
        // Creates the cart that onCreateOptionsMenu reads for the first badge count.
        // onRestoreInstanceState creates a new one after recreation.
        cart = new Cart(getApplicationContext());
        openCartItemsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("cartView.json");
            }
        };
        throwMessageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCartEmptyMessage();
            }
        };


        // One search view instance is bound to this activity. The query listener below drives the
        // search pages as the user types and submits.
        searchView = ru.shmakinv.android.widget.material.searchview.SearchView.getInstance(this);

        searchView.setOnQueryTextListener(new ru.shmakinv.android.widget.material.searchview.SearchView.OnQueryTextListener() {
            // While this is true, the next query of three or more characters pushes a new search
            // page. Once a page for a different URL has been pushed, it turns false, and later
            // keystrokes replace that page instead. Submitting or dismissing the search sets it
            // back to true.
            boolean firstQuery = true;

            @Override
            public void onQueryTextChanged(String newText) {
                // Queries shorter than three characters are ignored. Example: typing r, then ri,
                // then ric opens ric-s.json only on the third keystroke; typing rice then replaces
                // that page with rice-s.json.
                if (newText.length() >= 3) {
                    hideSearchViewWhiteBackground();
                    CrashlyticsUtils.trackSearchEvent(newText, getApplicationContext());
                    String searchUrl = getSearchWord(newText);
                    if (firstQuery) {
                        if (!currentPage.equals(searchUrl)) {
                            firstQuery = false;
                        }
                        openPage(searchUrl);
                    } else {
                        reloadCurrentFragmentWithNewUrl(searchUrl);
                    }
                }
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting closes the search and pushes the results page, then resets firstQuery
                // so the next search pushes again. Returning false leaves the submit to the
                // widget's default handling as well.
                searchView.dismiss();
                hideSearchViewWhiteBackground();
                CrashlyticsUtils.trackSearchEvent(query, getApplicationContext());
                String searchUrl = getSearchWord(query);
                openPage(searchUrl);
                firstQuery = true;
                return false;
            }

            @Override
            public void onViewDismissed() {
                hideSearchViewWhiteBackground();
                firstQuery = true;
            }
        });

        // A tapped suggestion opens its variant's page and closes the search.
        searchDataAdapter.setOnSuggestionClickListener(new SearchDataRecyclerViewAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String url) {
                searchView.dismiss();
                openPage(url);
            }
        });

        navigationDrawer = (DrawerLayout) findViewById(R.id.navigation_drawer);
        // When the drawer opens, it first folds the pincode box if it is open and refreshes the
        // drawer fragment's notification data, then lets the toggle run its own handling. When the
        // drawer closes, focus is cleared from it.
        navigationDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(MainActivity.this, navigationDrawer, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                navigationDrawer.clearFocus();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (MainActivity.this.rlNotLoggedInDefaultPincode.getVisibility() == View.VISIBLE) {
                    MainActivity.this.ibPincodeDropDown.setRotation(90);
                    collapse(MainActivity.this.rlNotLoggedInDefaultPincode);
                    MainActivity.this.etNotLoggedInPincode.setText("");
                }
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.updateNotificationData();
                }
                super.onDrawerOpened(drawerView);
            }
        };

        navigationDrawer.setDrawerListener(navigationDrawerToggle);
        // The toggle's built-in indicator is turned off and toolbar_menu is shown in its place.
        // With the indicator off, the toggle passes navigation taps to the listener set next,
        // which opens the drawer from the start edge.
        navigationDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerToggle.setHomeAsUpIndicator(R.drawable.toolbar_menu);
        navigationDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationDrawer.openDrawer(Gravity.START);
            }
        });
        navigationDrawer.setFocusableInTouchMode(false);
        navigationDrawerToggle.syncState();
        navigationBackButton = (ImageButton) toolbar.findViewById(R.id.ibtn_navigation_back);

        navigationBackButton.setVisibility(View.GONE);
        navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_side_drawer);

        // The side drawer is sized to 80% of the display width. Example: a display 1080 pixels
        // wide gives an 864-pixel drawer.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        double percentColumn = 0.8;
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.width = (int) (percentColumn * width);
        linearLayout.setLayoutParams(params);

        // After recreation the restored drawer fragment is first looked up by tag.
        // openNavigationDrawerFragment then adds a new one only when no fragment with that tag is
        // attached.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag(NAVIGATION_DRAWER_FRAGMENT_TAG);
            }
            openNavigationDrawerFragment(-1);
        }

        rlDefaultPincodeBox = (RelativeLayout) findViewById(R.id.rl_default_pincode_box);
        address = (TextView) findViewById(R.id.tv_default_pincode);
        ibPincodeDropDown = (ImageView) findViewById(R.id.ib_default_edit_pincode_show);
        // Throughout this class, rotation 90 marks the folded state of the dropdown arrow and 270
        // its open state.
        ibPincodeDropDown.setRotation(90);
        rlNotLoggedInDefaultPincode = (RelativeLayout) findViewById(R.id.rl_default_pincode_not_logged_in);
        rlNotLoggedInDefaultPincode.setVisibility(View.GONE);
        etNotLoggedInPincode = (EditText) findViewById(R.id.et_default_pincode_not_logged_in);
        etNotLoggedInPincode.clearFocus();
        llBtPincodeGo = (LinearLayout) findViewById(R.id.ll_bt_go);

        etPincodeNotFoundEmail = (EditText) findViewById(R.id.pincode_not_found_email);
        etPincodeNotFoundPhoneNumber = (EditText) findViewById(R.id.pincode_not_found_phone_number);
        btKeepMeInformed = (Button) findViewById(R.id.bt_keep_me_informed);

        rlKeepMeInformedLayout = (RelativeLayout) findViewById(R.id.rl_keep_me_informed);
        btNoThanks = (Button) findViewById(R.id.bt_no_thanks);

        tvNotInYourArea = (TextView) findViewById(R.id.tv_string_not_there_in_your_area);

        flSearchBackground = (FrameLayout) findViewById(R.id.fl_search_white_screen);

        // Logged-out users see a header built from the pincode cookie. For logged-in users,
        // setAddress fills the header later through updateAddressViews.
        if (!isLoggedIn) {
            setPincodeInHeader();
        }
        llLoginDefaultPinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(rlNotLoggedInDefaultPincode);
                ibPincodeDropDown.setRotation(90);
                startLoginActivity();
            }
        });

        // When logged in, a tap opens the address picker if stored addresses exist, and the
        // manage-addresses screen otherwise. When logged out, the tap toggles the pincode box, and
        // opening it also resets the box to its pincode entry mode.
        rlDefaultPincodeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    if (WidgetUtils.getAddressCount(getApplicationContext()) > 0) {
                        showAddressChangeDialog();
                        CrashlyticsUtils.trackOpenAddressChangeDialog("Header", getApplicationContext());
                    } else {
                        startManageAddressesActivity();
                    }
                } else {
                    if (rlNotLoggedInDefaultPincode.getVisibility() == View.VISIBLE) {
                        ibPincodeDropDown.setRotation(90);
                        collapse(rlNotLoggedInDefaultPincode);
                        etNotLoggedInPincode.setText("");
                    } else {
                        expand(rlNotLoggedInDefaultPincode);
                        ibPincodeDropDown.setRotation(270);
                        setDoNotDeliverToThisPincodeLayoutItemsGone();
                    }
                }
            }
        });

        // This watcher and the two that follow clear a field's error as soon as its text changes,
        // so a validation message disappears while the user fixes the input.
        etPincodeNotFoundEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etPincodeNotFoundEmail.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPincodeNotFoundPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etPincodeNotFoundPhoneNumber.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The typed pincode is saved into pincodeEntered before it is checked, so a later
        // keep-me-informed request sends the same pincode.
        llBtPincodeGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pincodeEntered = etNotLoggedInPincode.getText().toString();
                if (pincodeEntered.length() >= 0) {
                    checkPincode(pincodeEntered);
                }
            }
        });

        etNotLoggedInPincode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key is handled and consumed; any other editor action returns false
                // and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String pincode = etNotLoggedInPincode.getText().toString();
                    if (pincode.length() >= 0) {
                        pincodeEntered = pincode;
                        checkPincode(pincode);
                        return true;
                    }
                }
                return false;
            }
        });

        etNotLoggedInPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etNotLoggedInPincode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDoNotDeliverToThisPincodeLayoutItemsGone();
            }
        });

        // Each field is checked separately and gets its own error: Field cannot be left blank when
        // empty, or an invalid-value message. The request is sent only when both pass. The email
        // must match the platform email pattern, and the phone number is checked next.
        btKeepMeInformed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = "";
                String phoneNumber = "";
                if (etPincodeNotFoundEmail.getText().toString().equals("")) {
                    etPincodeNotFoundEmail.setError("Field cannot be left blank");
                }
                if (etPincodeNotFoundPhoneNumber.getText().toString().equals("")) {
                    etPincodeNotFoundPhoneNumber.setError("Field cannot be left blank");
                }
                if (!etPincodeNotFoundEmail.getText().toString().equals("")) {
                    if (Patterns.EMAIL_ADDRESS.matcher(etPincodeNotFoundEmail.getText().toString().trim()).matches()) {
                        email = etPincodeNotFoundEmail.getText().toString().trim();
                    } else {
                        etPincodeNotFoundEmail.setError("Enter a valid Email id");
                    }
                }
                if (!etPincodeNotFoundPhoneNumber.getText().toString().equals("")) {
                    // The trimmed phone number must be ten digits starting with 7, 8 or 9.
                    // Example: 9876543210 passes, while 6876543210 and 987654321 fail.
                    if (etPincodeNotFoundPhoneNumber.getText().toString().trim().matches("^[789]\\d{9}$")) {
                        phoneNumber = etPincodeNotFoundPhoneNumber.getText().toString().trim();
                    } else {
                        etPincodeNotFoundPhoneNumber.setError("Enter a valid Phone Number");
                    }
                }
                if (!email.equals("") && !phoneNumber.equals("")) {
                    requestKeepMeInformed(email, phoneNumber);
                }
            }
        });

        final Intent intent = getIntent();
        boolean isNotification = intent.getBooleanExtra("isNotification", false);
        String msg = intent.getStringExtra("NotificationMessage");
        String url = intent.getStringExtra("Notification");
        // On a fresh start the home page is opened. After recreation the fragment manager restores
        // the content, and the early return also skips the notification, deep-link and push
        // registration steps below.
        if (findViewById(R.id.sub_page_container) != null) {
            if (savedInstanceState != null) {
                return;
            }
            openPage("index.json");
        }
        // A launch from a notification opens its page 800 ms later, shows its message with no link
        // and no cancel button, and reports the click to the server.
        if (isNotification && url != null && !url.isEmpty()) {
            String notificationID = intent.getStringExtra("NotificationID");
            handleNotificationPageRedirect(Uri.parse(url));
            showNotificationMessage(msg, null, false);
            notificationUsedOnDevice(notificationID);
        }

        // The deep link is handled 800 ms later, so its page is opened after the home page
        // requested above.
        if (intent.getData() != null) {
            new Handler().postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            handleUriSchemeFromIntent(intent);
                        }
                    },
                    800);
        }
        RegisterDevice();
    }

    protected void handleUriSchemeFromIntent(Intent intent) {
        Uri uri = intent.getData();
        handleSchemeIntent(uri);
    }

    /**
     * Posts a notification click in the background with the device's ANDROID_ID, action click and,
     * when present, the notification id. The reply only feeds analytics through
     * handleNotificationUsedOnDevice, and both failure callbacks do nothing.
     */
    protected void notificationUsedOnDevice(String notificationID) {
        RequestParams queryParams = new RequestParams();
        queryParams.put("uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        queryParams.put("action", "click");
        if (notificationID != null && !notificationID.isEmpty()) {
            queryParams.put("notification_id", notificationID);
        }
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleNotificationUsedOnDevice(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    handleGoToWidget(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
            }

            @Override
            public void onResponseServerFailure() {
            }
        };

        networkAdapter = new NetworkAdapter("notificationUsedOnDevice.json", queryParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.requestServer();
    }

    /**
     * A JSON object reply named GoTo is a redirect, and its data string is opened as a page. Other
     * names and any parse error are ignored. Most request listeners in this class route their
     * object replies here.
     */
    private void handleGoToWidget(JSONObject data) {
        try {
            if (data.getString("name").equals("GoTo")) {
                openPage(data.getString("data"));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Requires progressDialog to exist, as created by handleSignOut before requestSignOut. It
     * dismisses that dialog before showing the toast.
     */
    private void showSignOutErrorMessage(String msg) {
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the full-screen progress and asks whether to retry. Retry sends the saved email and
     * phone again with the current pincodeEntered, and Cancel only closes the dialog. Failures
     * while building the dialog are tracked.
     */
    private void showKeepMeInformedErrorMessage(String msg) {
        try {
            progressBar.setVisibility(View.GONE);
            rlProgressBar.setVisibility(View.GONE);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    this);
            builder.setTitle(msg);
            builder.setMessage((CharSequence) null);
            builder.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestKeepMeInformed(keepMeinformedEmail, keepMeInformedPhoneNumber);
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }

    }


    /**
     * Posts the pincode, email and phone to pincodeNotifier.json while the full-screen progress is
     * visible and the keyboard hidden. The reply goes to handleRequestKeepMeInformed, and failures
     * open the retry dialog.
     */
    private void requestKeepMeInformed(String email, String phoneNumber) {
        RequestParams queryParams = new RequestParams();
        queryParams.put("pincode", pincodeEntered);
        queryParams.put("email", email);
        queryParams.put("phone", phoneNumber);
        rlProgressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleRequestKeepMeInformed(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    handleGoToWidget(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                    showKeepMeInformedErrorMessage(networkErrorMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                    showKeepMeInformedErrorMessage(networkErrorMessage);
                }
            }
        };

        networkAdapter = new NetworkAdapter("pincodeNotifier.json", queryParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.requestServer();
        // Saved after the request is sent so that the Retry button of the error dialog can send
        // the same values again.
        keepMeinformedEmail = email;
        keepMeInformedPhoneNumber = phoneNumber;
    }

    /**
     * A non-empty reply hides the progress, switches the header box back to pincode entry and
     * shows the server's Message widget. On SUCCESS the message becomes a thank-you naming the
     * typed pincode. An empty reply is tracked and handled like a server failure.
     */
    public void handleRequestKeepMeInformed(JSONArray data) {
        int count = data.length();
        if (count > 0) {
            try {
                progressBar.setVisibility(View.GONE);
                rlProgressBar.setVisibility(View.GONE);
                setDoNotDeliverToThisPincodeLayoutItemsGone();
                JSONObject messageObject = JSONUtils.getJsonObject("Message", data);
                CommonDialogFragment messageDialog = DialogHelper.getMessageWidgetBuilder(
                        messageObject, null, null, this);
                if (messageObject.getString("type").equalsIgnoreCase("SUCCESS")) {
                    // The pincode is read from the field before the next line clears it, so the
                    // thank-you text still contains the pincode.
                    messageDialog.setMessage("Thank you for your interest in our services.\nWe will inform you as soon as we are online in " + etNotLoggedInPincode.getText().toString() + ".");
                    etNotLoggedInPincode.setText("");
                }
                messageDialog.show(getSupportFragmentManager(), "MESSAGE");
            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "pincodeNotifier.json");
            String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showKeepMeInformedErrorMessage(networkErrorMessage);
        }
    }

    /**
     * Switches the logged-out box to the not-deliverable mode, where the keep-me-informed form
     * takes the place of the pincode field.
     */
    private void setDoNotDeliverToThisPincodeLayoutItemsVisible() {
        rlKeepMeInformedLayout.setVisibility(View.VISIBLE);
        etNotLoggedInPincode.setVisibility(View.GONE);
        rlPincodeEditTextBox.setVisibility(View.GONE);
    }


    /**
     * Returns the box to pincode entry mode. It also shows the Go button, which the visible mode
     * leaves as it is.
     */
    private void setDoNotDeliverToThisPincodeLayoutItemsGone() {
        rlKeepMeInformedLayout.setVisibility(View.GONE);
        etNotLoggedInPincode.setVisibility(View.VISIBLE);
        llBtPincodeGo.setVisibility(View.VISIBLE);
        rlPincodeEditTextBox.setVisibility(View.VISIBLE);
    }

    /**
     * Only input of exactly six characters is sent; any other length puts an error on the field.
     * Example: 56001 is rejected, while 560001 is posted to pincode.json with the full-screen
     * progress shown. The reply goes to handleCheckPincode.
     */
    public void checkPincode(String pincode) {
        pincodeFromCheckPincode = pincode;
        if(pincode.length() != 6){
            etNotLoggedInPincode.setError("Please submit a valid pincode");
        }else {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            rlProgressBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            RequestParams queryParams = new RequestParams();
            queryParams.put("pincode", pincode);
            NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
                @Override
                public void getResponseInJSONArray(JSONArray data, String page) {
                    if (!isActivityDestroyed) {
                        handleCheckPincode(data);
                    }
                }

                @Override
                public void getResponseInJSONObject(JSONObject data, String page) {
                    if (!isActivityDestroyed) {
                        handleGoToWidget(data);
                    }
                }

                @Override
                public void onResponseNetworkFailure() {
                    if (!isActivityDestroyed) {
                        String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                        showCheckPincodeErrorMessage(networkErrorMessage);
                    }
                }

                @Override
                public void onResponseServerFailure() {
                    if (!isActivityDestroyed) {
                        String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                        showCheckPincodeErrorMessage(networkErrorMessage);
                    }
                }
            };

            networkAdapter = new NetworkAdapter("pincode.json", queryParams, networkResponseListener, "post");
            networkAdapter.setLoadType("background");
            networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
            networkAdapter.requestServer();
        }
    }

    private void showCheckPincodeErrorMessage(String msg) {
        try {
            if (!isActivityDestroyed) {
                rlProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    /**
     * An ERROR Message means the pincode is not served: the keep-me-informed fields are emptied
     * and shown with the typed pincode in the notice. SUCCESS saves the pincode as a cookie, sets
     * the pincode flag in memory and in preferences, folds the box at once and refreshes
     * index.json under the pincode change type.
     */
    public void handleCheckPincode(JSONArray data) {
        int count = data.length();
        if (count > 0) {
            try {
                JSONObject messageObject = JSONUtils.getJsonObject("Message", data);
                if (messageObject.getString("type").equalsIgnoreCase("ERROR")) {
                    etPincodeNotFoundPhoneNumber.setText("");
                    etPincodeNotFoundPhoneNumber.setError(null);
                    etPincodeNotFoundEmail.setText("");
                    etPincodeNotFoundEmail.setError(null);
                    setDoNotDeliverToThisPincodeLayoutItemsVisible();
                    tvNotInYourArea.setText("Oops! Looks like we are not there in your area " + etNotLoggedInPincode.getText().toString() + " as yet.");
                } else if (messageObject.getString("type").equalsIgnoreCase("SUCCESS")) {
                    etNotLoggedInPincode.setText("");
                    ibPincodeDropDown.setRotation(90);
                    rlPopUpBg.setVisibility(View.GONE);
                    rlNotLoggedInDefaultPincode.setVisibility(View.GONE);
                    // pincodeFromCheckPincode is used rather than the field text, because the
                    // field was already cleared a few lines above.
                    CookieUtils.setPincodeCookie(pincodeFromCheckPincode.toString());
                    SharedPrefHelper.putPincodeSetBoolInSharedPref(getApplicationContext(), true);
                    isPincodeSet = true;
                    imm.hideSoftInputFromWindow(etNotLoggedInPincode.getWindowToken(), 0);
                    View viewBelowPincodeBox = findViewById(R.id.divider_btw_pincode);
                    viewBelowPincodeBox.setVisibility(View.VISIBLE);
                    updateNavigationListOnPincodeOrAddressChange(CHANGE_TYPE_PINCODE);
                }
                rlProgressBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "pincode.json");
            String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showCheckPincodeErrorMessage(networkErrorMessage);
        }
    }

    /**
     * Measures the view's wrapped height, then grows the view from 0 to that height while the
     * backdrop fades from 0 to 0.8 alpha over 700 ms. The grow step lasts 200 ms plus one
     * millisecond per pixel: a 300-pixel box takes 500 ms. When it ends, the pincode field gets
     * focus and the keyboard. A view already shown is collapsed instead.
     */
    private void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        View viewBelowPincodeBox = findViewById(R.id.divider_btw_pincode);
        viewBelowPincodeBox.setVisibility(View.GONE);
        // Anchors the backdrop below the pincode box while it is open.
        setRlPopUpBelowId(R.id.rl_default_pincode_not_logged_in);
        if (view.isShown()) {
            // hide
            collapse(view);
        } else {
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(rlPopUpBg, "alpha", 0f, 0.8f);
            fadeAnim.setDuration(700);
            animationSetFadeIn = new AnimatorSet();
            animationSetFadeIn.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(final Animator fadeInAnim) {
                    // The backdrop's tap handler is attached when the fade-in starts and removed
                    // when a fade-out ends. Taps that arrive while a fade-out is running are
                    // ignored, so collapse is not started twice.
                    rlPopUpBg.setAlpha(0f);
                    rlPopUpBg.setVisibility(View.VISIBLE);
                    rlPopUpBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (animationSetFadeOut == null || !animationSetFadeOut.isRunning()) {
                                collapse(rlNotLoggedInDefaultPincode);
                                try {
                                    if (etNotLoggedInPincode != null) {
                                        imm.hideSoftInputFromWindow(etNotLoggedInPincode.getWindowToken(), 0);
                                    }
                                } catch (Exception ex) {
                                    TrackApplication.getInstance().trackException(ex);
                                }
                                ibPincodeDropDown.setRotation(90);
                            }

                        }
                    });


                }

                @Override
                public void onAnimationEnd(Animator animation) {


                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationSetFadeIn.play(fadeAnim);
            // A running fade-out is cancelled so that two alpha animators do not fight over the
            // backdrop. When collapse starts its own fade-out, it likewise cancels a running
            // fade-in.
            if ((animationSetFadeOut != null && animationSetFadeOut.isRunning())) {
                animationSetFadeOut.cancel();
            }
            animationSetFadeIn.start();
            rotateDropdownImageDownAnimation();
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the last frame the height becomes WRAP_CONTENT instead of the measured
                    // number, so the box can still resize if its content changes.
                    view.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    requestFocusOnEtPincode();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The grow step lasts 200 ms plus the target height in pixels, so taller boxes open
            // more slowly.
            a.setDuration(200 + targetHeight);
            view.startAnimation(a);
        }
    }

    private void rotateDropdownImageDownAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_upside_anti_clockwise);
        ibPincodeDropDown.startAnimation(anim);
    }

    private void rotateDropdownImageUpAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_downside_clockwise);
        ibPincodeDropDown.startAnimation(anim);
    }

    private void requestFocusOnEtPincode() {
        try {
            if (rlNotLoggedInDefaultPincode.getVisibility() == View.VISIBLE) {
                etNotLoggedInPincode.requestFocus();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    /**
     * Shrinks the view from its measured height to 0 and hides it on the last frame. At the same
     * time the backdrop fades from its current alpha to 0 over 700 ms, and the arrow rotates back.
     * After the box folds, the keyboard closes, keep-me-informed mode is reset if it was showing,
     * and the divider is restored.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        float alpha = rlPopUpBg.getAlpha();
        // The fade starts from the current alpha, so collapsing halfway through a fade-in
        // continues smoothly from that level.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(rlPopUpBg, "alpha", alpha, 0f);
        fadeAnim.setDuration(700);
        animationSetFadeOut = new AnimatorSet();
        animationSetFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

                if (animationSetFadeIn != null && animationSetFadeIn.isRunning()) {
                    animationSetFadeIn.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the fade-out ends, the backdrop is fully reset: no tap handler, hidden, and
                // alpha back to 0.8 for dialogs that show it without a fade.
                rlPopUpBg.setOnClickListener(null);
                rlPopUpBg.setVisibility(View.GONE);
                rlPopUpBg.setAlpha((float) 0.8);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationSetFadeOut.play(fadeAnim);
        animationSetFadeOut.start();
        rotateDropdownImageUpAnimation();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {

                    imm.hideSoftInputFromWindow(etNotLoggedInPincode.getWindowToken(), 0);
                    if (btKeepMeInformed.getVisibility() == View.VISIBLE) {
                        setDoNotDeliverToThisPincodeLayoutItemsGone();
                    }
                    View viewBelowPincodeBox = findViewById(R.id.divider_btw_pincode);
                    viewBelowPincodeBox.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    TrackApplication.getInstance().trackException(ex);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The duration is 200 ms plus the current layout height. After expand has finished, that
        // height is WRAP_CONTENT, which is -2, so the fold takes 198 ms.
        a.setDuration(200 + view.getLayoutParams().height);
        view.startAnimation(a);
    }

    /**
     * Adds a BELOW rule to the backdrop's layout params. addRule replaces the earlier anchor for
     * the same verb, so the backdrop follows whichever view was set last.
     */
    private void setRlPopUpBelowId(int id) {
        RelativeLayout.LayoutParams rl_para = (RelativeLayout.LayoutParams) rlPopUpBg.getLayoutParams();
        rl_para.addRule(RelativeLayout.BELOW, id);
    }

    /**
     * Builds the logged-out header from the pincode cookie. If the cookie exists, isPincodeSet is
     * set and the header shows Delivering near with the bold pincode. If not, isPincodeSet is
     * cleared and the select-area prompt is shown.
     */
    protected void setPincodeInHeader() {
        cz.msebera.android.httpclient.cookie.Cookie cookie = RalviLinHttpClient.getCookie("pincode");
        if (cookie != null) {
            isPincodeSet = true;
            addressData = "Delivering near - <b> " + cookie.getValue() + "</b>";
            address.setText(Html.fromHtml(addressData));
        } else {
            isPincodeSet = false;
            addressData = "<b> Select an area to deliver </b>";
            address.setText(Html.fromHtml(addressData));
        }
    }

    /**
     * For a logged-in user on an order, payment, returns, checkout, cart, account, notifications,
     * zoppies, invite, products or summaries page, only the address bar is hidden. In every other
     * case, including those pages when logged out, the toolbar title and count are cleared, the
     * drawer is unlocked and the address bar is shown.
     */
    private void setToolbarTitleAndDisableDrawer(String url) {
        if ((url.contains("my-orders.json") || url.contains("paymentHistoryCustom.json") || url.contains("rescheduleOrderCustom.json") ||
                url.contains("invoice.json") || url.contains("returnItemsCustom.json") || url.contains("checkout.json") ||
                url.contains("cartView.json") || url.contains("my-account.json") || url.contains("notifications.json") ||
                url.contains("my-zoppies.json") || url.contains("invite.json") || url.contains("my-summaries.json") ||
                url.contains("my-products.json") || url.contains("my-summaries-categories.json") || url.contains("my-summaries-brands.json") ||
                url.contains("my-summaries-orders.json")) && isLoggedIn) {
            hideAddressBar();

        } else {
            toolbarTitle.setVisibility(View.GONE);
            toolbarTitle.setText("");
            toolbarTitleCount.setText("");
            toolbarTitleCount.setVisibility(View.GONE);
            setDrawerState(true);
            showAddressBar();
        }
    }


    /**
     * Cached page JSON is cleared before finishing. Any exception from clearing is swallowed so
     * that finish still runs.
     */
    @Override
    public void finish() {
        try {
            CacheJSON.clearPageCache(getApplicationContext());
        } catch (Exception ex) {

        }
        super.finish();
    }

    /**
     * openPage shows this when checkout is requested while the local address table is empty. The
     * dialog cannot be cancelled, and OK opens the manage-addresses screen.
     */
    private void showAddAddressMessage() {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        String DIALOG_TAG = "ALERT";
        commonDialogFragment.setTitle("ALERT");
        commonDialogFragment.setMessage("Please add address before Checkout");
        commonDialogFragment.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddAddressInMyAccounts();
            }
        });
        commonDialogFragment.setNegativeButton("", null);
        commonDialogFragment.setCancelable(false);
        try {
            commonDialogFragment.show(this.getSupportFragmentManager(), DIALOG_TAG);
        } catch (Exception ex) {

        }
    }

    private void showCartEmptyMessage() {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        String DIALOG_TAG = "ALERT";
        commonDialogFragment.setTitle(null);
        commonDialogFragment.setMessage("You have not Shopped yet..");
        commonDialogFragment.setPositiveButton("OK", null);
        try {
            commonDialogFragment.show(this.getSupportFragmentManager(), DIALOG_TAG);
        } catch (Exception ex) {

        }
    }

    /**
     * executePendingTransactions runs the add at once, so the drawer fragment is attached before
     * onCreate continues and later lookups by tag find it.
     */
    public void openNavigationDrawerFragment(long selectedId) {
        if ((NavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag(NAVIGATION_DRAWER_FRAGMENT_TAG) == null) {
            navigationDrawerFragment = new NavigationDrawerFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, navigationDrawerFragment, NAVIGATION_DRAWER_FRAGMENT_TAG).commit();
            supportFragmentManager.executePendingTransactions();
        }
    }

    /**
     * The cart and search items use custom action views, which do not pass taps to the menu
     * themselves. Their click handlers call performIdentifierAction so the taps reach
     * onOptionsItemSelected. The cart badge is set here from cart and later kept current by
     * setCart.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem cartItem = menu.findItem(R.id.cart_icon);
        MenuItemCompat.setActionView(cartItem, R.layout.cart_image);
        RelativeLayout root = (RelativeLayout) MenuItemCompat.getActionView(cartItem);
        tvCartCount = (TextView) root.findViewById(R.id.tv_cart_count);
        ivCartIcon = (ImageView) root.findViewById(R.id.iv_cart);

        // The count is cast to int for display. With an empty cart the badge is not touched here.
        int cartItemsCount = (int) cart.getItemsCount();

        if (cartItemsCount > 0) {
            tvCartCount.setVisibility(View.VISIBLE);
            tvCartCount.setText("" + cartItemsCount);
        }

        /***************** Cart Icon ***********************/

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(cartItem.getItemId(), 0);
            }
        });

        /************************Search Icon **********************/

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setActionView(searchItem, R.layout.action_bar_search_icon);
        RelativeLayout searchRoot = (RelativeLayout) MenuItemCompat.getActionView(searchItem);
        ImageButton searchIcon = (ImageButton) searchRoot.findViewById(R.id.ib_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(searchItem.getItemId(), 0);
            }
        });
        return true;
    }

    public int getDefaultCartViewPage() {
        return defaultCartViewPage;
    }

    public void setDefaultCartViewPage(int defaultCartViewPage) {
        this.defaultCartViewPage = defaultCartViewPage;
    }

    /**
     * For an activity that is already running, a deep link is handled at once, without the 800 ms
     * delay used in onCreate. A notification does not open its page directly. It shows its message
     * with a Cancel button, and OK opens the linked page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            handleUriSchemeFromIntent(intent);
        }
        String notificationID = intent.getStringExtra("NotificationID");
        String url = intent.getStringExtra("Notification");
        String msg = intent.getStringExtra("NotificationMessage");
        if (url != null && !url.isEmpty()) {
            showNotificationMessage(msg, Uri.parse(url), true);
            notificationUsedOnDevice(notificationID);
        }
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the search item's enabled
     * state follows the flag.
     */
    public void setSearchDisabled(boolean searchDisabled) {
        searchView.searchDisabled = searchDisabled;
        invalidateOptionsMenu();
    }

    /**
     * Search folds the pincode box, disables the search item, attaches the suggestions adapter and
     * shows the white background, then passes the item to the search view. Cart opens the cart
     * page when items exist and counts that open, or shows the empty-cart message otherwise. Every
     * item other than search then goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // For logged-out users, focus moves to the pincode field whenever any menu item is
        // selected.
        if (etNotLoggedInPincode != null) {
            if (!isLoggedIn) {
                etNotLoggedInPincode.requestFocus();
            }
        }

        boolean flag;
        if (id == R.id.action_search) {
            if (rlNotLoggedInDefaultPincode.getVisibility() == View.VISIBLE) {
                ibPincodeDropDown.setRotation(90);
                collapse(rlNotLoggedInDefaultPincode);
                etNotLoggedInPincode.setText("");
            }
            setSearchDisabled(true);
            searchView.setSuggestionAdapter(searchDataAdapter);

            showSearchViewWhiteBackground();
            flag = searchView.onOptionsItemSelected(getSupportFragmentManager(), item);
        } else {
            if (id == R.id.cart_icon) {
                if (cart.getItemsCount() > 0) {
                    // Each cart open from the toolbar raises cartWidgetCount, which lets back
                    // navigation keep one cart page and skip earlier ones.
                    cartWidgetCount++;
                    openPage("cartView.json");
                } else {
                    showCartEmptyMessage();
                }
            }
            flag = super.onOptionsItemSelected(item);
        }
        return flag;

    }

    private void hideSearchViewWhiteBackground() {
        if (flSearchBackground != null) {
            flSearchBackground.setVisibility(View.GONE);
        }
    }

    private void showSearchViewWhiteBackground() {
        if (flSearchBackground != null) {
            flSearchBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only after the login state changed. It pops the top back-stack entry and empties
     * pageStack and currentFragment, so the tag check cannot block the home page, which then opens
     * as the first entry. The flag is reset at the end.
     */
    protected void reloadHomePageAndClearStackIfLoginStateChanged() {
        if (isLoginStateChanged) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                supportFragmentManager.popBackStack();
            }
            pageStack.clear();
            currentFragment = null;
            openPage("index.json");
            isLoginStateChanged = false;
        }
    }

    public void openMyAccountFragment() {
        openMyAccountFragment(true);
    }

    /**
     * Does nothing if the account page is already current. The arguments carry the two click
     * flags, firstHit and the page name. With firstHit true the page is appended to pageStack;
     * with false, used by back navigation, the existing entry is reused. commitAllowingStateLoss
     * lets the transaction go through even after the state has been saved.
     */
    public void openMyAccountFragment(boolean firstHit) {
        Bundle myAccountFragmentDetails = new Bundle();
        myAccountFragmentDetails.putBoolean("reset password", isResetPasswordClicked);
        myAccountFragmentDetails.putBoolean("AddNewAddress", isAddNewAddressClicked);
        myAccountFragmentDetails.putBoolean("firstHit", firstHit);
        myAccountFragmentDetails.putString("page", "my-account.json");
        try {
            if (checkCurrentFragmentTagIsNotSame(MY_ACCOUNT_FRAGMENT_TAG)) {
                // When exactly one back-stack entry exists, it is popped before the replacement is
                // added. The new page thus takes the old page's place in the fragment back stack
                // rather than stacking on it, and the history lives in pageStack.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    getSupportFragmentManager().popBackStack();
                }
                MyAccountFragment myaccountFragment = new MyAccountFragment();
                myaccountFragment.setArguments(myAccountFragmentDetails);
                FragmentTransaction transactionObject = getSupportFragmentManager().beginTransaction();

                transactionObject.replace(R.id.sub_page_container, myaccountFragment, MY_ACCOUNT_FRAGMENT_TAG);
                transactionObject.addToBackStack(MY_ACCOUNT_FRAGMENT_TAG);
                transactionObject.commitAllowingStateLoss();
                if (firstHit) {
                    pageStack.add(new PageModel("my-account.json", pageStack.size()));
                }
                currentPage = "my-account.json";
                currentFragment = myaccountFragment;
                CrashlyticsUtils.logMemory(pageStack.size(), "my-account.json");
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    /**
     * Shows the address bar and folds the pincode box. Only if the back stack has an entry does it
     * pop it, empty pageStack and open index.json, which becomes the first entry again. With an
     * empty back stack nothing is opened.
     */
    public void goToHomePage() {
        showAddressBar();
        collapsePincodeHeader();
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                pageStack.clear();
                openPage("index.json");
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    public void openMyProductsFragment() {
        openWidgetBinder("my-products.json",true);
    }


    protected void openAddAddressInMyAccounts() {
        startManageAddressesActivity();
    }

    /**
     * Builds a search page name: the query is trimmed, newlines become spaces, -s.json is appended
     * and the whole string is URL-encoded. Example: " red rice " becomes red+rice-s.json. If
     * encoding throws, index.json is returned.
     */
    private String getSearchWord(String result) {
        String url = "index.json";
        result = result.trim();
        result = StringUtils.replaceNewLineCharacterWithSpace(result);

        result = result + "-s.json";
        try {
            url = URLEncoder.encode(result, "UTF-8");
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Shows the variants of a search's first result page (the ids its grid lists) as the search
     * view's suggestions.
     */
    public void showSearchSuggestions(JSONArray variantIds) {
        VariantDao variantDao = ((TrackApplication) getApplicationContext()).getDaoSession().getVariantDao();
        // The list is cleared and refilled in place, because the adapter holds this same list
        // object. Ids are read with optLong, so an entry that is not a number becomes 0.
        searchSuggestions.clear();
        for (int i = 0; i < variantIds.length(); i++) {
            searchSuggestions.add(variantDao.load(variantIds.optLong(i)));
        }
        searchDataAdapter.notifyDataSetChanged();
    }

    public void openMyZoppiesFragment() {
        openMyZoppiesFragment(true);
    }

    /**
     * Works like openMyAccountFragment but commits with commit. If it is called after the state is
     * saved, the exception this raises is caught and tracked.
     */
    public void openMyZoppiesFragment(boolean firstHit) {
        Bundle myzoppiesDetails = new Bundle();
        myzoppiesDetails.putString("page", "my-zoppies.json");
        myzoppiesDetails.putBoolean("firstHit", firstHit);
        try {
            if (checkCurrentFragmentTagIsNotSame(MY_ZOPPIES_FRAGMENT_TAG)) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    getSupportFragmentManager().popBackStack();
                }
                MyZoppiesFragment myZoppiesFragment = new MyZoppiesFragment();
                myZoppiesFragment.setArguments(myzoppiesDetails);
                FragmentTransaction transactionObject = getSupportFragmentManager().beginTransaction();
                transactionObject.replace(R.id.sub_page_container, myZoppiesFragment, MY_ZOPPIES_FRAGMENT_TAG);
                transactionObject.addToBackStack(MY_ZOPPIES_FRAGMENT_TAG);
                transactionObject.commit();
                if (firstHit) {
                    pageStack.add(new PageModel("my-zoppies.json", pageStack.size()));
                }
                currentPage = "my-zoppies.json";
                currentFragment = myZoppiesFragment;
                CrashlyticsUtils.logMemory(pageStack.size(), "my-zoppies.json");
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    /**
     * Opens the about-us page with only its page argument. firstHit decides whether pageStack
     * gains an entry.
     */
    public void openAboutUsPage(boolean firstHit) {
        Bundle aboutUsFragmentDetails = new Bundle();
        aboutUsFragmentDetails.putString("page", "about-us.json");
        try {
            if (checkCurrentFragmentTagIsNotSame(ABOUT_US_FRAGMENT_TAG)) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    getSupportFragmentManager().popBackStack();
                }
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                aboutUsFragment.setArguments(aboutUsFragmentDetails);
                FragmentTransaction transactionObject = getSupportFragmentManager().beginTransaction();
                transactionObject.replace(R.id.sub_page_container, aboutUsFragment, ABOUT_US_FRAGMENT_TAG);
                transactionObject.addToBackStack(ABOUT_US_FRAGMENT_TAG);
                transactionObject.commitAllowingStateLoss();
                if (firstHit) {
                    pageStack.add(new PageModel("about-us.json", pageStack.size()));
                }
                currentFragment = aboutUsFragment;
                CrashlyticsUtils.logMemory(pageStack.size(), "about-us.json");
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    /**
     * Opens a page that is described by server JSON. For index.json it first calls
     * updateNotificationData. The page name is normalised with StringUtils.removePHPAtTheEnd and
     * then serves as the key for the tag check, the back-stack name and, except for home, the
     * fragment tag.
     */
    public void openWidgetBinder(String urlForWidgetBinder, boolean firstHit) {

        Bundle widgetDetails = new Bundle();
        if (urlForWidgetBinder.contains("index.json")) {
            updateNotificationData();
        }
        urlForWidgetBinder = StringUtils.removePHPAtTheEnd(urlForWidgetBinder);
        widgetDetails.putString("page", urlForWidgetBinder);
        widgetDetails.putBoolean("firstHit", firstHit);

        try {
            if (checkCurrentFragmentTagIsNotSame(urlForWidgetBinder)) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    getSupportFragmentManager().popBackStack();
                }
                widgetBinder = new WidgetBinder();
                widgetBinder.setArguments(widgetDetails);
                FragmentTransaction transactionObject = getSupportFragmentManager().beginTransaction();

                // The home fragment is tagged HOME_PAGE_FRAGMENT_TAG rather than index.json, so
                // the tag check above never finds home already shown and always reopens it.
                if (urlForWidgetBinder.contains("index.json")) {
                    transactionObject.replace(R.id.sub_page_container, widgetBinder, HOME_PAGE_FRAGMENT_TAG);
                } else {
                    transactionObject.replace(R.id.sub_page_container, widgetBinder, urlForWidgetBinder);
                }

                transactionObject.addToBackStack(urlForWidgetBinder);
                transactionObject.commit();
                if (firstHit) {
                    pageStack.add(new PageModel(urlForWidgetBinder, pageStack.size()));
                }
                currentPage = urlForWidgetBinder;
                currentFragment = widgetBinder;
                CrashlyticsUtils.logMemory(pageStack.size(), urlForWidgetBinder);
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }


    /**
     * Returns true unless currentFragment exists and its tag equals the given one. A fragment with
     * a null tag throws inside the try, the exception is tracked, and the result is still true.
     */
    private boolean checkCurrentFragmentTagIsNotSame(String tagToBeChecked) {
        boolean isNotSame = true;
        try {
            if (currentFragment != null) {
                if (currentFragment != null && currentFragment.getTag().equals(tagToBeChecked)) {
                    isNotSame = false;
                }
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }

        return isNotSame;
    }

    /**
     * Disabling locks the drawer with lock mode 1 (closed), hides the logo and the menu icon,
     * shows the back button, and through the menu refresh hides the search and cart items.
     * Enabling uses lock mode 0 (unlocked) and restores all of these.
     */
    public void setDrawerState(boolean isEnabled) {
        int drawerLockMode = 0;
        int navigationDrawerToggleState = 0;
        int logoVisibility = View.VISIBLE;
        int navigationHomeButtonVisibility = View.GONE;
        int navigationIcon = R.drawable.toolbar_menu;
        hideAllActionBarButtons = false;
        if (isEnabled == false) {
            drawerLockMode = 1;
            logoVisibility = View.GONE;
            navigationDrawerToggleState = 1;
            navigationHomeButtonVisibility = View.VISIBLE;
            hideAllActionBarButtons = true;
            navigationIcon = 0;
        }
        navigationDrawer.setDrawerLockMode(drawerLockMode);
        navigationDrawerToggle.onDrawerStateChanged(navigationDrawerToggleState);
        navigationDrawerToggle.setHomeAsUpIndicator(navigationIcon);
        navigationDrawerToggle.syncState();
        logoView.setVisibility(logoVisibility);
        navigationBackButton.setVisibility(navigationHomeButtonVisibility);
        invalidateOptionsMenu();
    }


    public void setToolbarTitle(int fragmentTitleResourceId) {
        String fragmentTitle = getResources().getString(fragmentTitleResourceId);
        toolbarTitle.setText(fragmentTitle);
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle.setText(toolbarTitle);
    }

    /**
     * pageStack is saved as a parcelable list, so PageModel has to be Parcelable. The list and the
     * update-message flag are read back in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("UpdateMessageShown", updateMessageShown);
        outState.putParcelableArrayList("PageStack", pageStack);
        super.onSaveInstanceState(outState);
    }

    /**
     * The restored stack replaces the empty one left by onCreate, which returns early on restore,
     * and a new cart is created. isActivityRestored tells onResume to reapply the toolbar state
     * for the top page.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        updateMessageShown = savedInstanceState.getBoolean("UpdateMessageShown");
        cart = new Cart(getApplicationContext());
        pageStack = savedInstanceState.getParcelableArrayList("PageStack");
        isActivityRestored = true;
    }

    /**
     * A successful login takes the login flag from the result and, when it is true, stores the
     * user id, sends the device mapping with the push token, marks the state change for
     * onPostResume, saves the flag and folds the pincode box. Login, sign-up, change-password and
     * manage-addresses results may name a redirectPage for onResume, and the brand result's url
     * replaces the current page there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == LOGIN_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            isLoggedIn = data.getBooleanExtra("isLoggedIn", false);
            if (isLoggedIn) {
                if (data.hasExtra("user_id")) {
                    userID = data.getStringExtra("user_id");
                }
                mapDevice();
                isLoginStateChanged = true;
                SharedPrefHelper.putLoginBooleanInSharedPref(getApplicationContext(), isLoggedIn);
                collapsePincodeHeader();
            }
            // The redirect is read even when the login flag is false, so a cancelled or failed
            // login can still name the page to open.
            if (data != null && data.hasExtra("redirectPage")) {
                redirectPageUrl = data.getStringExtra("redirectPage");
            }
        } else if (requestCode == SIGN_UP_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            setRedirectPageUrl(data);
        } else if (requestCode == CHANGE_PASSWORD_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            setRedirectPageUrl(data);
        } else if (requestCode == MANAGE_ADDRESSES_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            setRedirectPageUrl(data);
        } else if (requestCode == REQUEST_CODE_BRAND && resultCode == RESULT_OK) {
            currentUrl = data.getStringExtra("url");
        }
    }

    private void setRedirectPageUrl(Intent data) {
        if (data != null && data.hasExtra("redirectPage")) {
            redirectPageUrl = data.getStringExtra("redirectPage");
        }
    }

    /**
     * Links that contain index.json are not opened. Any other link is opened 800 ms later through
     * a Handler on the thread that called this method.
     */
    protected void handleNotificationPageRedirect(Uri url) {
        final String path = url.toString();
        if (!path.contains("index.json")) {
            new Handler().postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            openPage(path);
                        }
                    },
                    800);

        }
    }

    /**
     * Replaces the top page instead of pushing a new one. It drops the top entry from pageStack,
     * points currentPage at the page below (empty if none), clears currentFragment, pops the
     * fragment and opens newUrl. Example: [index, rice-s.json] with rices-s.json gives [index,
     * rices-s.json]. With an empty back stack it does nothing.
     */
    public void reloadCurrentFragmentWithNewUrl(String newUrl) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                pageStack.remove(pageStack.size() - 1);
                if (pageStack.size() > 0) {
                    currentPage = pageStack.get(pageStack.size() - 1).getPage();
                } else {
                    currentPage = "";
                }
                currentFragment = null;
                fragmentManager.popBackStack();
                openPage(newUrl);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Builds the top page again from scratch, using the same steps as
     * reloadCurrentFragmentWithNewUrl but with the same page name. The page gets a new fragment
     * and its entry returns to the same depth in pageStack.
     */
    @Override
    public void reloadCurrentFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                String page = pageStack.get(pageStack.size() - 1).getPage();
                pageStack.remove(pageStack.size() - 1);
                if (pageStack.size() > 0) {
                    currentPage = pageStack.get(pageStack.size() - 1).getPage();
                } else {
                    currentPage = "";
                }
                currentFragment = null;
                fragmentManager.popBackStack();
                openPage(page);
            }
        } catch (Exception ex) {
        }


    }

    /**
     * Refreshes the cart page in place, without building a new fragment, but only when the top
     * stack page is the cart. For pages other than home, openWidgetBinder uses the back-stack
     * entry name as the fragment tag, so that name finds the fragment.
     */
    @Override
    public void reloadCartViewInWidgetBinder() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && pageStack.get(pageStack.size() - 1).getPage().contains("cartView.json")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // tag of the topmost back stack entry
            String topEntryName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(topEntryName);
            // Only a WidgetBinder can reload its cart views; any other fragment found under that
            // name is left alone.
            if (fragment instanceof WidgetBinder) {
                ((WidgetBinder) fragment).reloadCartItemViewsAndHeader();
            }
        }
    }

    /**
     * Invalidates the cached copy of url, passing value through to CacheJSON.invalidatePage, and
     * then rebuilds the top page.
     */
    public void reloadCurrentFragmentAfterInvalidating(String url, int value) {

        CacheJSON.invalidatePage(url, value);
        reloadCurrentFragment();
    }

    /**
     * Entry point for navigation. Null, empty and # URLs are ignored. A URL whose host does not
     * contain the website URL minus its first four characters goes to an external viewer, and a
     * root path goes home. Otherwise the raw path, fragment and query are taken, the path is
     * reduced to a page name and the query is added back.
     */
    @Override
    public void openPage(String url) {
        if (StringUtils.isStringNotNullAndNotEmpty(url) && !url.equals("#")) {
            collapsePincodeHeader();
            String queryParams = "";
            try {
                URI uri = new URI(url);
                // A relative URL such as cartView.json has no host, so it skips the external check
                // and is handled inside the app.
                String host = uri.getHost();
                String urlWithoutScheme = RalviLinHttpClient.getWebsiteUrl().substring(4);
                if (host != null && !host.contains(urlWithoutScheme)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return;
                } else {
                    if (uri.getRawPath() != null) {
                        url = uri.getRawPath();
                        if (url.equals("/")) {
                            goToHomePage();
                            return;
                        }
                    }
                    if (uri.getFragment() != null) {
                        staticPageFragmentId = uri.getFragment();
                    }
                    if (uri.getRawQuery() != null) {
                        queryParams = uri.getRawQuery();
                    }
                }
            } catch (URISyntaxException e) {
            }
            // An unparsable URL reaches this point unchanged and is reduced to a page name as
            // given. Example: path /offers.json with query id=3 gives offers.json?id=3 when
            // getPagesFromURL returns offers.json for that path.
            String page = StringUtils.getPagesFromURL(url);
            if (!queryParams.isEmpty()) {
                page = page + "?" + queryParams;
            }
            setToolbarTitleAndDisableDrawer(page);
            boolean firstHit = true;
            // The branches test the page name with contains, in this order, and the first match
            // wins. Account and zoppies pages need a login; otherwise the login screen opens and
            // nothing is pushed. The branches for account, products, zoppies and about-us also
            // reset the drawer selection with -1.
            if (page.contains("my-account.json")) {
                navigationDrawerFragment.updateNavigationList(-1);
                if (isLoggedIn) {
                    openMyAccountFragment();
                } else {
                    startLoginActivity();
                }
            } else if (page.contains("my-products.json")) {
                navigationDrawerFragment.updateNavigationList(-1);
                openMyProductsFragment();
            } else if (page.contains("my-zoppies.json")) {
                navigationDrawerFragment.updateNavigationList(-1);
                if (isLoggedIn) {
                    openMyZoppiesFragment();
                } else {
                    startLoginActivity();
                }
            } else if (page.contains("about-us.json")) {
                navigationDrawerFragment.updateNavigationList(-1);
                openAboutUsPage(true);
            } else if (page.contains("checkout.json")) {
                // Checkout needs a login and at least one locally stored address. With no address,
                // the add-address prompt appears instead. The address bar is hidden in every
                // checkout case.
                if (isLoggedIn) {
                    try {
                        if (((TrackApplication) getApplicationContext()).getDaoSession().getAddressDao().count() == 0) {
                            showAddAddressMessage();
                        } else {
                            openWidgetBinder(page, firstHit);
                        }
                    } catch (Exception ex) {

                    }
                } else {
                    startLoginActivity();
                }
                hideAddressBar();
            } else if (page.contains("signup.json")) {
                if (!isLoggedIn) {
                    startSignUpActivity(page);
                }
            } else if (page.contains("login.json")) {
                if (!isLoggedIn) {
                    startLoginActivity();
                }
            } else if (page.contains("returnItemsCustom.json") || page.contains("cartView.json")) {
                openWidgetBinder(page, firstHit);
                hideAddressBar();
            } else if (page.contains("invite.json")) {
                if (isLoggedIn) {
                    openWidgetBinder(page, firstHit);
                } else {
                    startLoginActivity();
                }
            } else {
                openWidgetBinder(page, firstHit);
            }
        }
    }

    public void openPaymentGateway(JSONObject orderTokenJSON, Order order) {
        PaymentGatewayHelper paymentHelper = new PaymentGatewayHelper(this);
        paymentHelper.redirectToPaymentPage(orderTokenJSON, "ORDER", order.getPayableAmount(), order.getReferenceNumber());
    }

    /**
     * The payment type is stored in preferences so handleRequestPaymentResponse can report it with
     * the outcome later. The payment screen then gets the gateway URL, the query string and the
     * type.
     */
    public void openPaymentActivity(String queryParams, String paymentType, String paymentGateWayURL) {
        TrackApplication.getInstance().trackEvent("App", "Online Payment Initiated", "");
        CrashlyticsUtils.trackPaymentEvent(getApplicationContext(), "INITIATED", paymentType);
        SharedPrefHelper.putPaymentTypeInSharedPref(getApplicationContext(), paymentType);
        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
        intent.putExtra("queryParams", queryParams);
        intent.putExtra("paymentGatewayURL", paymentGateWayURL);
        intent.putExtra("paymentType", paymentType);
        startActivity(intent);
    }

    public void startChangePasswordActivity() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivityForResult(intent, CHANGE_PASSWORD_ACTIVITY_REQUEST_CODE);
        overridePendingTransition(0, 0);
    }

    public void startManageAddressesActivity() {
        Intent intent = new Intent(this, ManageAddressesActivity.class);
        startActivityForResult(intent, MANAGE_ADDRESSES_ACTIVITY_REQUEST_CODE);
        overridePendingTransition(0, 0);

    }


    protected void startSignUpActivity(String page) {
        Intent i = new Intent(getApplicationContext(), SignupActivity.class);
        i.putExtra("page", page);
        startActivityForResult(i, SIGN_UP_ACTIVITY_REQUEST_CODE);
    }

    public void refreshMyOrdersFragment() {
        reloadCurrentFragment();
    }

    /**
     * Verifies a payment return by posting the deep link's query parameters to
     * paymentResponse.json behind a blocking progress dialog. Array replies carry a Message widget
     * and object replies a reason, and each path dismisses that dialog.
     */
    public void requestPaymentResponse(RequestParams paymentResponseParams) {
        progressDialog = ProgressDialog.show(
                this, "", "Verifying Payment Please wait...",
                false);

        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleRequestPaymentResponse(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    handleRequestPaymentResponse(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                    showPaymentResponseErrorMessage(networkErrorMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                    showPaymentResponseErrorMessage(networkErrorMessage);
                }
            }
        };

        networkAdapter = new NetworkAdapter("paymentResponse.json", paymentResponseParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    private void showPaymentResponseErrorMessage(String msg) {
        try {
            progressDialog.dismiss();
            CommonDialogFragment messageDialog = new CommonDialogFragment();
            messageDialog.setTitle("ERROR");
            messageDialog.setMessage(msg);
            messageDialog.setPositiveButton("OK", null);
            if (!isActivityDestroyed) {
                messageDialog.show(getSupportFragmentManager(), "ALERT");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * ERROR shows the server message and tracks a failure. SUCCESS tracks the success; on a
     * WidgetBinder page the pay-online button is hidden and OK reloads only if that page's tag
     * contains my-orders.json, while on other pages OK reloads the current page. An empty reply
     * counts as a server failure.
     */
    public void handleRequestPaymentResponse(JSONArray data) {
        int count = data.length();
        if (count > 0) {
            try {
                progressDialog.dismiss();
                JSONObject messageObject = JSONUtils.getJsonObject("Message", data);
                CommonDialogFragment messageWidget = DialogHelper.getMessageWidgetBuilder(messageObject, null, null, this);
                messageWidget.setCancelable(false);
                if (messageObject.getString("type").equalsIgnoreCase("ERROR")) {
                    String text = messageObject.getString("text");
                    messageWidget.show(getSupportFragmentManager(), "MESSAGE");
                    TrackApplication.getInstance().trackEvent("App", "Online Payment status: FAILED", "");
                    CrashlyticsUtils.trackPaymentEvent(getApplicationContext(), "FAILURE", SharedPrefHelper.getPaymentTypeFromSharedPref(getApplicationContext()));
                } else if (messageObject.getString("type").equalsIgnoreCase("SUCCESS")) {
                    CrashlyticsUtils.trackPaymentEvent(getApplicationContext(), "SUCCESS", SharedPrefHelper.getPaymentTypeFromSharedPref(getApplicationContext()));
                    TrackApplication.getInstance().trackEvent("App", "Online Payment status: SUCCESS", "");
                    String text = messageObject.getString("text");
                    if (currentFragment instanceof WidgetBinder) {
                        // The tag is read now, so OK later acts on the page that was shown when
                        // the reply arrived, even if currentFragment changes meanwhile.
                        final String tag = currentFragment.getTag();
                        ((WidgetBinder) currentFragment).hidePayOnlineButton();
                        messageWidget.setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tag != null && tag.contains("my-orders.json")) {
                                    reloadCurrentFragment();
                                }
                            }
                        });
                        messageWidget.show(getSupportFragmentManager(), "MESSAGE");
                    } else {
                        messageWidget.setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reloadCurrentFragment();
                            }
                        });
                        messageWidget.show(getSupportFragmentManager(), "MESSAGE");
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "paymentResponse.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showPaymentResponseErrorMessage(errorMessage);
        }
    }

    /**
     * Shows the reply's reason text in a dialog. On the zoppies page the dialog cannot be
     * cancelled and OK reloads that page. A null object counts as a server failure.
     */
    public void handleRequestPaymentResponse(JSONObject messageObject) {
        if (messageObject != null) {
            progressDialog.dismiss();
            try {
                String reason = messageObject.getString("reason");
                CommonDialogFragment messageWidget = new CommonDialogFragment();
                if (currentFragment instanceof MyZoppiesFragment) {
                    messageWidget.setCancelable(false);
                }
                messageWidget.setTitle("Message");
                messageWidget.setMessage(reason);
                messageWidget.setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currentFragment instanceof MyZoppiesFragment) {
                            reloadCurrentFragment();
                        }
                    }
                });
                messageWidget.show(getSupportFragmentManager(), "MESSAGE");
            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
        } else {
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showPaymentResponseErrorMessage(errorMessage);
        }
    }

    /**
     * After the superclass handles the address JSON, the header is redrawn for logged-in users
     * only. Any error while redrawing is swallowed.
     */
    @Override
    public void setAddress(JSONObject addressData) {
        super.setAddress(addressData);
        try {
            if (isLoggedIn) {
                updateAddressViews();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Logged in, the header uses the stored address id, or else the first stored address of the
     * saved delivery type; with neither it reads Add Address. Pick-up shows the name, or the
     * address text when unnamed, and the pincode. Delivery shows landmark and pincode: landmark
     * Park Gate and pincode 560001 give Delivering near Park Gate - 560001.
     */
    protected void updateAddressViews() {
        Address address = WidgetUtils.getAddressFromDB(SharedPrefHelper.getAddressIdFromSharedPref(getApplicationContext()), getApplicationContext());
        ArrayList<Address> addresses;
        String deliveryType = SharedPrefHelper.getDeliveryTypeFromSharedPref(getApplicationContext());
        if (deliveryType.equals("Pick Up")) {
            addresses = WidgetUtils.getAllPickUpAddressFromDB(getApplicationContext());
        } else {
            addresses = WidgetUtils.getAllDeliveryAddressFromDB(getApplicationContext());
        }
        if (isLoggedIn) {
            // The delivery type decides which table supplies the fallback: Pick Up uses the
            // pick-up addresses and any other value uses the delivery addresses.
            if (address == null && addresses.size() == 0) {
                this.address.setText("Add Address");
            } else if(address == null) {
                address = addresses.get(0);
            }
            String addressData = "";
            if (address != null) {
                if (address.getIsPickUp()) {
                    if (address.getName() != null) {
                        addressData = "Pickup from <b>" + address.getName();
                    } else {
                        addressData = "Pickup from <b>" + address.getAddress();
                    }
                    addressData = addressData + " - " + address.getPincode() + "</b>";
                } else {
                    addressData = "Delivering near <b>" + address.getLandmark() + " - " + address.getPincode() + "</b>";
                }
                this.address.setText(Html.fromHtml(addressData));
                MainActivity.pincode = address.getPincode();
                SharedPrefHelper.putPincodeInSharedPref(getApplicationContext(), MainActivity.pincode);
            }
        } else {
            // Logged out, the pincode saved under the key pincode in settings is preferred, and
            // the static field is the fallback.
            String pincode = null;
            if (settings != null) {
                pincode = settings.getString("pincode", null);
            }
            if (pincode == null) {
                pincode = MainActivity.pincode;
            }
            addressData = "Delivering near - <b> " + pincode + "</b>";
            this.address.setVisibility(View.VISIBLE);
            this.address.setText(Html.fromHtml(addressData));
            ibPincodeDropDown.setRotation(90);
        }
    }

    /**
     * The pincode is read from the JSON into the static field before the superclass call. For
     * logged-out users the header then shows it if a pincode is set, and the select-area prompt
     * otherwise. A missing pincode key throws, and the superclass call and header update are
     * skipped.
     */
    @Override
    public void setPincode(JSONObject pincodeData) {
        try {
            pincode = pincodeData.getString("pincode");
            super.setPincode(pincodeData);
            if (!isLoggedIn) {
                if(isPincodeSet) {
                    updateAddressViews();
                }else {
                    address.setVisibility(View.VISIBLE);
                    address.setText(Html.fromHtml("<b> Select an area to deliver </b>"));
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Posts the returns request to returnItems.json behind a progress dialog. Every callback
     * dismisses that dialog first, then passes the reply on or shows an error.
     */
    public void sendInitiateReturnsParams(RequestParams params) {
        progressDialog = ProgressDialog.show(this, null, "Please wait while we initiate returns...");
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    progressDialog.dismiss();
                    handleInitiateReturnResponse(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    progressDialog.dismiss();
                    handleGoToWidget(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isActivityDestroyed) {
                    progressDialog.dismiss();
                    String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                    showInitiateReturnErrorMessage(networkErrorMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isActivityDestroyed) {
                    progressDialog.dismiss();
                    String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                    showInitiateReturnErrorMessage(networkErrorMessage);
                }
            }
        };
        networkAdapter = new NetworkAdapter("returnItems.json", params, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    private void showInitiateReturnErrorMessage(String msg) {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        String DIALOG_TAG = "ALERT";
        commonDialogFragment.setMessage(msg);
        commonDialogFragment.setTitle("ERROR");
        commonDialogFragment.setPositiveButton("OK", null);
        if (!isActivityDestroyed) {
            try {
                commonDialogFragment.show(this.getSupportFragmentManager(), DIALOG_TAG);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The Message type is tracked for both outcomes. On SUCCESS, OK closes the dialog and also
     * goes back, leaving the returns page. An empty reply shows the high-demand error.
     */
    private void handleInitiateReturnResponse(JSONArray data) {
        int count = data.length();
        if (count > 0) {
            try {
                JSONObject messageObject = JSONUtils.getJsonObject("Message", data);
                CommonDialogFragment messageWidget = DialogHelper.getMessageWidgetBuilder(messageObject, null, null, this);
                if (messageObject.getString("type").equalsIgnoreCase("SUCCESS")) {
                    messageWidget.setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            messageWidget.getDialog().dismiss();
                            onBackPressed();
                        }
                    });
                }
                CrashlyticsUtils.trackReturnItemInitiatedEvent(messageObject.getString("type"), getApplicationContext());
                TrackApplication.getInstance().trackEvent("App", "Return Initiated:" + messageObject.getString("type"), "");
                messageWidget.show(getSupportFragmentManager(), "MESSAGE");
            } catch (Exception ex) {
            }
        } else {
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showInitiateReturnErrorMessage(errorMessage);
        }
    }

    /**
     * Replaces the cart, then updates the badge and the listener of ibCartIcon. Until
     * onCreateOptionsMenu has run, tvCartCount is null; the exception is swallowed and the
     * listener is not changed, and the badge is set later in onCreateOptionsMenu from the same
     * cart.
     */
    @Override
    public void setCart(Cart cart) {
        this.cart = cart;
        long itemsCount = cart.getItemsCount();
        try {
            int cartItemsCount = (int) itemsCount;
            if (cartItemsCount > 0) {
                tvCartCount.setVisibility(View.VISIBLE);
                tvCartCount.setText("" + cartItemsCount);
                ibCartIcon.setOnClickListener(openCartItemsClickListener);
            } else {
                tvCartCount.setVisibility(View.GONE);
                ibCartIcon.setOnClickListener(throwMessageClickListener);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Search and cart visibility follow hideAllActionBarButtons. The search item is disabled while
     * the search view's flag is set; this method never sets it back to enabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (hideAllActionBarButtons) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.cart_icon).setVisible(false);
        } else {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.cart_icon).setVisible(true);
        }
        if (searchView != null && searchView.searchDisabled) {

            menu.findItem(R.id.action_search).setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the appUpdateMessage at most once per activity. With forceUpdate true the negative
     * button reads Exit and ends the process, and the dialog stays open after Update. Otherwise
     * Cancel and Update both close it. setCancelable(false) blocks closing it by back or by
     * outside taps.
     */
    public void showUpdateMessage(JSONObject data) {
        try {
            if (data.has("appUpdateMessage")) {
                JSONObject appUpdateMessageObject = data.getJSONObject("appUpdateMessage");
                if (!updateMessageShown && appUpdateMessageObject.has("message")) {
                    String dialogText = appUpdateMessageObject.getString("message");
                    final CommonDialogFragment messageDialog = new CommonDialogFragment();
                    messageDialog.setTitle("");
                    messageDialog.setMessage(dialogText);
                    final boolean forceUpdate;
                    String negativeButtonText;
                    if (appUpdateMessageObject.has("forceUpdate") && appUpdateMessageObject.getBoolean("forceUpdate")) {
                        forceUpdate = true;
                        negativeButtonText = "Exit";
                    } else {
                        forceUpdate = false;
                        negativeButtonText = "Cancel";
                    }
                    messageDialog.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            messageDialog.getDialog().dismiss();
                            if (forceUpdate) {
                                System.exit(0);
                            }
                        }
                    });
                    messageDialog.setPositiveButtonWithoutDismiss("Update", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.play_store_url))));
                            } catch (Exception ex) {

                            }
                            if (!forceUpdate) {
                                messageDialog.getDialog().dismiss();
                            }
                        }
                    });
                    messageDialog.setCancelable(false);
                    messageDialog.show(getSupportFragmentManager(), "ALERT");
                    updateMessageShown = true;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Finds the toolbar's logo view, which Toolbar has no getter for. It gives the logo a content
     * description, searches the toolbar for views with that description and takes the first match,
     * or null if none. A description that was empty before is removed again afterwards.
     */
    public static View getToolbarLogoView(Toolbar toolbar) {
        boolean withoutLogoDescription = TextUtils.isEmpty(toolbar.getLogoDescription());
        String contentDescription = String.valueOf(!withoutLogoDescription ? toolbar.getLogoDescription() : "logoContentDescription");
        toolbar.setLogoDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<>();
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View iconView = potentialViews.size() > 0 ? potentialViews.get(0) : null;
        if (withoutLogoDescription) {
            toolbar.setLogoDescription(null);
        }
        return iconView;
    }


    private FragmentManager.OnBackStackChangedListener getListener() {

        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
            }
        };


        return result;
    }

    /**
     * A brand result takes priority over a redirect page, and both are used once and then cleared.
     * After restoration, the toolbar and address-bar state of the top saved page is applied once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        if (!currentUrl.isEmpty()) {
            reloadCurrentFragmentWithNewUrl(currentUrl);
            currentUrl = "";
        } else if (!redirectPageUrl.isEmpty()) {
            openPage(redirectPageUrl);
            redirectPageUrl = "";
        }
        if (isActivityRestored && pageStack.size() > 0) {
            isActivityRestored = false;
            setToolbarTitleAndDisableDrawer(pageStack.get(pageStack.size() - 1).getPage());
        }
    }

    /**
     * Runs after onResume, so a page opened there for a redirect or brand result comes before any
     * home reload that a login change triggers.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        reloadHomePageAndClearStackIfLoginStateChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called by onBackPressed after it drops the top page. Removes any run of returns, checkout
     * and cart pages from the top, so back skips past them. With items in the cart,
     * cartWidgetCount counts down at each cart page, and the cart page where it is 1 is kept.
     * Example: [index, cartView] with count 1 stays as it is and count becomes 0; with count 0 it
     * becomes [index].
     */
    private void removePagesFromStackIfNotEligible() {
        if(pageStack.size() != 0) {
            String url = pageStack.get(pageStack.size() - 1).getPage();

            while (url.contains("returnItemsCustom.json") || url.contains("checkout.json") || url.contains("cartView.json")) {

                // The count is only used while the cart has items. With an empty cart every cart
                // page on top is removed.
                if (url.contains("cartView.json") && cart.getItemsCount() > 0) {
                    if (cartWidgetCount == 1) {
                        cartWidgetCount--;
                        break;
                    } else if (cartWidgetCount > 0) {
                        cartWidgetCount--;
                    }
                }
                pageStack.remove(pageStack.size() - 1);
                if (pageStack.size() == 0) {
                    break;
                }
                url = pageStack.get(pageStack.size() - 1).getPage();
            }
        }
    }

    public void handleMapDevice(JSONArray jsonObject) {
        int count = jsonObject.length();
        if (count > 0) {
        }
    }


    /**
     * Back first closes an open drawer, then folds an open pincode box, and only after that
     * navigates. With one page on pageStack the activity finishes and the process exits. Otherwise
     * the default handling pops the fragment.
     */
    @Override
    public void onBackPressed() {

        if (navigationDrawer.isDrawerOpen(Gravity.START)) {
            navigationDrawer.closeDrawer(Gravity.START);
            navigationDrawer.clearFocus();
        } else if (rlNotLoggedInDefaultPincode.getVisibility() == View.VISIBLE) {

            collapse(MainActivity.this.rlNotLoggedInDefaultPincode);
            try {
                if (etNotLoggedInPincode != null) {
                    imm.hideSoftInputFromWindow(etNotLoggedInPincode.getWindowToken(), 0);
                }
            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
            ibPincodeDropDown.setRotation(90);

        } else {
            try {
                // One entry means the home page is the only page left, so back exits rather than
                // showing an empty container.
                if (pageStack.size() == 1) {
                    finish();
                    System.exit(0);
                }
            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
            super.onBackPressed();
            // super.onBackPressed pops the fragment back stack at once, so a count of 0 means the
            // single shown page is gone and the page below must be rebuilt from pageStack.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (pageStack.size() > 0) {
                    pageStack.remove(pageStack.size() - 1);
                    removePagesFromStackIfNotEligible();
                }
                if (pageStack.size() > 0) {
                    String page = pageStack.get(pageStack.size() - 1).getPage();
                    collapsePincodeHeader();
                    setToolbarTitleAndDisableDrawer(page);
                    // Pages are rebuilt with firstHit false, so the entry that is already on
                    // pageStack is reused and not pushed again.
                    if (page.contains("my-account.json")) {
                        openMyAccountFragment(false);
                    } else if (page.contains("my-zoppies.json")) {
                        openMyZoppiesFragment(false);
                    } else if (page.contains("about-us.json")) {
                        openAboutUsPage(false);
                    } else if (page.contains("checkout.json")) {
                        openWidgetBinder(page, true);
                        hideAddressBar();
                    } else {
                        openWidgetBinder(pageStack.get(pageStack.size() - 1).getPage(), false);
                    }
                    if (pageStack.size() == 0) {
                        finish();
                        System.exit(0);
                    }
                }
            }
        }
    }

    /**
     * Fetches a page in the background to apply a pincode or address change; the change flow
     * passes index.json. Any reply closes the change progress dialog and reloads the current page.
     * A failure restores the previous cookie for the change type from preferences and shows an
     * error.
     */
    protected void fetchNavigationBarList(String url, String changeType) {
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    if (addressChangeProgressDialog != null && addressChangeProgressDialog.isShowing()) {
                        addressChangeProgressDialog.dismiss();
                        reloadCurrentFragment();
                    }
                    handleFetchNavigationBarList(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    if (addressChangeProgressDialog != null && addressChangeProgressDialog.isShowing()) {
                        addressChangeProgressDialog.dismiss();
                        reloadCurrentFragment();
                    }
                    handleGoToWidget(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                    revertAddressOrPincodeChanges(changeType);
                    showNavigationBarListErrorMessage(networkErrorMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                    revertAddressOrPincodeChanges(changeType);
                    showNavigationBarListErrorMessage(networkErrorMessage);
                }
            }
        };
        networkAdapter = new NetworkAdapter(url, null, networkResponseListener, "get");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    /**
     * Closes the progress dialog and rewrites either the address cookies or the pincode cookie
     * from shared preferences, undoing the cookie change that started the refresh.
     */
    private void revertAddressOrPincodeChanges(String changeType) {
        if (addressChangeProgressDialog != null && addressChangeProgressDialog.isShowing()) {
            addressChangeProgressDialog.dismiss();
        }
        if (changeType.equals(CHANGE_TYPE_ADDRESS)) {
            CookieUtils.setAddressAndPickUpHubIdAndOrderTypeCookieFromSharedPref(getApplicationContext());
        } else if (changeType.equals(CHANGE_TYPE_PINCODE)) {
            CookieUtils.setPincodeCookieThroughSharedPref(getApplicationContext());
        }
    }


    /**
     * Non-empty replies need no further handling here. An empty reply is tracked and reported as a
     * server problem.
     */
    public void handleFetchNavigationBarList(JSONArray data) {
        int count = data.length();
        if (count <= 0) {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "index.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showNavigationBarListErrorMessage(errorMessage);
        }
    }

    /**
     * Picks the progress text from the change type, shows it in a blocking dialog, and fetches
     * index.json. The fetch callbacks close the dialog or revert the change.
     */
    protected void updateNavigationListOnPincodeOrAddressChange(String changeType) {
        String dialogMessage = "Fetching New Data. Please wait...";
        if (changeType.equals(CHANGE_TYPE_ADDRESS)) {
            dialogMessage = "Changing Address. Please wait...";
        } else if (changeType.equals(CHANGE_TYPE_PINCODE)) {
            dialogMessage = "Changing Pincode. Please wait...";
        }
        addressChangeProgressDialog = ProgressDialog.show(this, "", dialogMessage, false);
        fetchNavigationBarList("index.json", changeType);
    }

    private void showNavigationBarListErrorMessage(String msg) {
        if (!isActivityDestroyed) {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            String DIALOG_TAG = "ALERT";
            commonDialogFragment.setMessage(msg);
            commonDialogFragment.setTitle(null);
            commonDialogFragment.setPositiveButton("OK", null);
            if (!isActivityDestroyed) {
                try {
                    commonDialogFragment.show(this.getSupportFragmentManager(), DIALOG_TAG);
                } catch (Exception ex) {

                }
            }
        }

    }

    /**
     * Creates the progress dialog that the sign-out handlers dismiss, so requestSignOut has to be
     * called after it, as done here.
     */
    public void handleSignOut() {
        navigationDrawer.closeDrawers();
        progressDialog = ProgressDialog.show(
                this, "", "Logging out. Please wait...",
                false);
        requestSignOut();
    }


    protected void requestSignOut() {
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleRequestSignOut(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    handleRequestSignOut(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                    showSignOutErrorMessage(networkErrorMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                    showSignOutErrorMessage(networkErrorMessage);
                }
            }
        };
        networkAdapter = new NetworkAdapter("logout.json", null, networkResponseListener, "get");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    /**
     * Any non-null object reply counts as a successful sign-out. The login flag, user id, name,
     * email, address id and GUID are cleared, and home reloads with an empty stack. Stored
     * delivery and pick-up addresses are deleted, and the header is redrawn for the logged-out
     * state.
     */
    public void handleRequestSignOut(JSONObject messageObject) {
        if (messageObject != null) {
            try {
                progressDialog.dismiss();
                isLoggedIn = false;
                CrashlyticsUtils.trackSignOutEvent(getApplicationContext());
                TrackApplication.getInstance().trackScreenView("logout.json");
                SharedPrefHelper.putLoginBooleanInSharedPref(getApplicationContext(), isLoggedIn);
                SharedPrefHelper.putUserIdInSharedPref(this, "");
                SharedPrefHelper.putUserNameInSharedPref(this, "");
                SharedPrefHelper.putUserEmailInSharedPref(this, "");
                SharedPrefHelper.putAddressIdInSharedPref(this, -1L);
                SharedPrefHelper.putGUIDInSharedPref(this, null);
                isLoginStateChanged = true;
                reloadHomePageAndClearStackIfLoginStateChanged();
                WidgetUtils.clearAllDeliveryAddressInDB(getApplicationContext());
                WidgetUtils.clearAllPickUpAddressInDB(getApplicationContext());
                updateAddressViews();
                Toast.makeText(getApplicationContext(), "Signed Out Successfully", Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
                TrackApplication.getInstance().trackException(ex);
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "logout.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showSignOutErrorMessage(errorMessage);
        }
    }

    /**
     * A non-empty array reply leaves the user signed in and the progress dialog open; only an
     * empty array is handled, as an error.
     */
    public void handleRequestSignOut(JSONArray data) {
        int count = data.length();
        if (count <= 0) {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "logout.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showSignOutErrorMessage(errorMessage);
        }
    }

    /**
     * Builds a full-screen dialog listing the cart changes, but only when no earlier one is
     * showing, so calls made while it is open are ignored. The backdrop follows the dialog's show
     * and dismiss, and the list adapter is attached after show.
     */
    @Override
    public void showYourCartHasChangedDialog(ArrayList<CartChange> cartChanges) {
        if (cartChangeDialog == null || !cartChangeDialog.isShowing()) {
            cartChangeDialog = new Dialog(MainActivity.this, R.style.AppTheme);
            cartChangeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cartChangeDialog.setContentView(R.layout.your_cart_has_changed);
            cartChangeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            RelativeLayout main = (RelativeLayout) cartChangeDialog.findViewById(R.id.container);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartChangeDialog.dismiss();
                }
            });
            ImageView ivCross = (ImageView) cartChangeDialog.findViewById(R.id.iv_close_button);
            cartChangeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cartChangeDialog.isShowing()) {
                        cartChangeDialog.dismiss();
                        rlPopUpBg.setVisibility(View.GONE);
                    }
                }
            });
            cartChangeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    rlPopUpBg.setVisibility(View.GONE);
                }
            });
            cartChangeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (cartChangeDialog.isShowing()) {
                        rlPopUpBg.setVisibility(View.VISIBLE);
                    } else {
                        rlPopUpBg.setVisibility(View.GONE);
                    }
                }
            });
            cartChangeDialog.show();
            RecyclerView rvCartChange = (RecyclerView) cartChangeDialog.findViewById(R.id.rv_cart_change);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvCartChange.setLayoutManager(linearLayoutManager);
            rvCartChange.setAdapter(new CartChangeRecyclerViewAdapter(cartChanges));
        }
    }

    /**
     * Opens the logged-out pincode box with the arrow in its open position. Any exception from
     * expand is swallowed.
     */
    @Override
    public void showPincodeEditField() {
        try {
            ibPincodeDropDown.setRotation(270);
            expand(rlNotLoggedInDefaultPincode);
        } catch (Exception ex) {

        }
    }

    /**
     * Fills the similar-products dialog with a horizontal list. Add and remove animate an image to
     * or from the toolbar cart icon and update the cart. The variant button opens the variants
     * tooltip. An image tap closes the dialog and opens the variant's page. A pincode request
     * closes the dialog and opens the pincode box.
     */
    protected void showSimilarProductsDialog(Product product, ArrayList<Variant> similarProducts, Dialog dialog){
        ProductScrollerRecyclerViewAdapter similarProductAdapter;
        RecyclerView similarProductsRecycler = (RecyclerView) dialog.findViewById(R.id.rv_product_scroller_for_order);
        similarProductAdapter = new ProductScrollerRecyclerViewAdapter(similarProducts, getApplicationContext(), this);
        similarProductAdapter.setOnItemAddedOrRemovedOrChangedListener(new OnItemAddedOrRemovedOrChangedListener() {

            @Override
            public void addOrRemoveCartAnimation(ImageView imageView, String addOrRemoveCart) {
                if (addOrRemoveCart.equals("addToCart")) {
                    new ImageToCartAnimationUtils().attachActivity(MainActivity.this)
                            .setTargetView(imageView).
                            setDestView(ivCartIcon).startAnimation();
                } else if (addOrRemoveCart.equals("removeFromCart")) {
                    new CartToImageAnimationUtils().attachActivity(MainActivity.this)
                            .setTargetView(ivCartIcon).setDestView(imageView).
                            startAnimation(getResources().getFraction(R.fraction.remove_from_cart_scale_factor_product_scroller, 1, 1));
                }
            }

            @Override
            public void addedOrRemovedOrChanged(Variant variant, String addedOrRemovedOrChange) {
                updateCart(variant, addedOrRemovedOrChange);
            }

        });
        similarProductAdapter.setOnProductScrollerSeeOtherVariantsItemClickListener(new ProductScrollerRecyclerViewAdapter.OnProductScrollerSeeOtherVariantsItemClickListener() {

            @Override
            public void onItemClick(View view, View anchorView, View currentItem, int position, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View seeOtherVariants) {
                showProductScrollerVariantsDialog(view, anchorView, currentItem, position, variant, productScrollerItemChangeListener, false, seeOtherVariants);
            }
        });
        similarProductAdapter.setOnProductScrollerImageItemClickListener(new ProductScrollerRecyclerViewAdapter.OnProductScrollerImageItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Variant clickedVariant) {
                dialog.dismiss();
                openPage(clickedVariant.getUrl());
            }
        });
        similarProductAdapter.setOpenPincodeFieldCallback(new OpenPincodeFieldCallback() {
            @Override
            public void openPincodeField() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showPincodeEditField();
            }
        });

        similarProductsRecycler.setAdapter(similarProductAdapter);
        TextView productTitle = (TextView) dialog.findViewById(R.id.tv_product_name);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        similarProductsRecycler.setLayoutManager(linearLayoutManager);
        int startIndex = 0;
        Variant itemToBeReplaced = product.getCurrentVariant();
        // The title is the full name up to the last occurrence of the quantity text. Example: full
        // name Basmati Rice 1 kg with quantity 1 kg gives the title Basmati Rice followed by a
        // space.
        startIndex = itemToBeReplaced.getFullName().lastIndexOf(itemToBeReplaced.getPropertiesQuantity());
        String title = itemToBeReplaced.getFullName().substring(0, startIndex);
        // Spaces inside the quantity become no-break spaces, so 1 kg is never split across two
        // lines of the header.
        String propertiesQuantityString = itemToBeReplaced.getPropertiesQuantity().replace(' ', '\u00A0');
        SpannableStringBuilder splitTextView = new SpannableStringBuilder();
        SpannableString propertiesQuantity = new SpannableString(propertiesQuantityString);
        SpannableString plainText = new SpannableString("Possible replacements for");
        plainText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, plainText.length(), 0);
        splitTextView.append(plainText);
        plainText = new SpannableString(" " + title);
        plainText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, plainText.length(), 0);
        plainText.setSpan(new StyleSpan(Typeface.BOLD), 0, plainText.length(), 0);
        splitTextView.append(plainText);
        propertiesQuantity.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.properties_quantity_color)), 0, propertiesQuantity.length(), 0);
        splitTextView.append(propertiesQuantity);
        productTitle.setText(splitTextView, TextView.BufferType.SPANNABLE);
        similarProductsRecycler.addItemDecoration(new ProductScrollerItemDecoration(getApplicationContext(), R.dimen.alternative_for_out_of_stock_products_widget_header_margin_left_right));

    }

    /**
     * The layer drawable is mutated so the new radii do not affect other users of the same
     * resource. The radii are then set on both its shape and stroke layers, and the shape is
     * returned for colouring. The eight values are x,y pairs for the top-left, top-right,
     * bottom-right and bottom-left corners.
     */
    private GradientDrawable changeCornerRadius(float[] radii, LayerDrawable layerDrawable) {
        layerDrawable.mutate();
        GradientDrawable shapeDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape);
        shapeDrawable.setCornerRadii(radii);
        ((GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.stroke)).setCornerRadii(radii);
        return shapeDrawable;
    }

    /**
     * Shows a tooltip next to the tapped item listing the product's variants, sorted by
     * Variant.sortVariantsByMRP; a product with one variant gets a toast instead. Tapping a row
     * marks that variant selected through the listener and closes the tooltip. The tooltip goes
     * below the item when the space there exceeds the list height, above it when the space above
     * is larger, and below otherwise.
     */
    protected void showProductScrollerVariantsDialog(final View parentView, final View anchorView, final View currentItem, final int position, final Variant selectedVariant, final ProductScrollerItemChangeListener productScrollerItemChangeListener, boolean boxImage, final View seeOtherVariants) {
        final Product product = selectedVariant.getProduct();
        if (product.getVariants().size() == 1) {
            Toast.makeText(this, "Product has only one Variant", Toast.LENGTH_SHORT).show();
        } else {
            CrashlyticsUtils.trackSeeOtherVariantsEvent(getApplicationContext());
            float dense = getResources().getDisplayMetrics().density;
            final EasyDialogCardView dialog = new EasyDialogCardView(this, this);
            int[] locationOfParentViewOnScreen = new int[2];
            parentView.getLocationOnScreen(locationOfParentViewOnScreen);
            int[] locationOfAnchorViewOnScreen = new int[2];
            anchorView.getLocationOnScreen(locationOfAnchorViewOnScreen);
            int[] locationOfScreenPointOnScreen = new int[2];
            currentItem.getLocationOnScreen(locationOfScreenPointOnScreen);
            // The tooltip points at the item's horizontal centre, 30% of the way down its height.
            // Example: an item whose top is at y 400 and which is 200 high gives y 460.
            locationOfScreenPointOnScreen[0] += currentItem.getWidth() / 2;
            locationOfScreenPointOnScreen[1] = (int) (locationOfScreenPointOnScreen[1] + currentItem.getHeight() * 0.3);
            LayoutInflater layoutInflater = getLayoutInflater();
            View textView = layoutInflater.inflate(R.layout.product_scroller_variants_view, null);
            LinearLayout parentContainer = (LinearLayout) textView.findViewById(R.id.product_scroller_variants_container);
            final ArrayList<Variant> productVariants = (ArrayList<Variant>) product.getVariants();
            // The variants are sorted in the product's own list, so this order is the one the
            // second loop below relies on when it indexes child rows.
            Variant.sortVariantsByMRP(productVariants);
            for (int i = 0; i < productVariants.size(); i++) {
                final Variant variant = productVariants.get(i);
                layoutInflater = getLayoutInflater();
                View variantItemView = layoutInflater.inflate(R.layout.product_scroller_variant_item_view, null);
                parentContainer.addView(variantItemView);
                TextView variantMRP = (TextView) variantItemView.findViewById(R.id.tv_vairant_mrp_offer);
                TextView variantMRPActual = (TextView) variantItemView.findViewById(R.id.tv_vairant_mrp_actual);
                TextView variantName = (TextView) variantItemView.findViewById(R.id.tv_variant_name);
                variantMRPActual.setPaintFlags(variantMRPActual.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The struck-through price shows the MRP when the variant has a discount or a
                // special offer price. The main price is the special offer price when there is
                // one, and the actual price otherwise.
                if (productVariants.get(i).getDiscount() > 0) {
                    variantMRPActual.setVisibility(View.VISIBLE);
                    variantMRPActual.setText(getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(productVariants.get(i).getMrp()));
                }
                String mrpText = getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(productVariants.get(i).getActualPrice());
                if (productVariants.get(i).getSpecialOfferPrice() != null) {
                    mrpText = getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(productVariants.get(i).getSpecialOfferPrice());
                    variantMRPActual.setVisibility(View.VISIBLE);
                    variantMRPActual.setText(getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(productVariants.get(i).getMrp()));
                }
                variantMRP.setText(mrpText);
                variantName.setText(productVariants.get(i).getName());
                LinearLayout linearLayout = (LinearLayout) variantItemView.findViewById(R.id.ll_variant_price_name);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (productScrollerItemChangeListener != null) {
                            productScrollerItemChangeListener.changeVariantItemToSelected(variant, position);
                            productScrollerItemChangeListener.changeVariantItemToNormal(position, seeOtherVariants);
                            dialog.dismiss();
                        }
                    }
                });
            }
            // measure(0, 0) uses unspecified size specs, so the list reports its natural size,
            // which decides the placement below.
            parentContainer.measure(0, 0);
            int height = parentContainer.getMeasuredHeight();
            int width = parentContainer.getMeasuredWidth();
            // GRAVITY_BOTTOM shows the dialog below the item, GRAVITY_TOP above it
            int gravityForDialog;
            int topSpace = 0;
            int bottomSpace = 0;
            int totalHeight = UserInterfaceUtils.display.getHeight();
            // The space above runs from the item's top down to the bottom of the action bar and
            // status bar, and the space below runs from the item's bottom to the display height.
            // Example: display 1920 high, item top at 1500 and height 300 leave 120 pixels below.
            topSpace = locationOfParentViewOnScreen[1] - UserInterfaceUtils.getActionBarHeight((int) dense) - UserInterfaceUtils.getStatusBarHeight((int) dense);
            bottomSpace = totalHeight - locationOfParentViewOnScreen[1] - parentView.getHeight();
            float dimensionPixelSize = getResources().getDimension(R.dimen.corner_radius);
            float topLeftRadius = dimensionPixelSize, topRightRadius = dimensionPixelSize, bottomRightRadius = dimensionPixelSize, bottomLeftRadius = dimensionPixelSize;
            int heightForDialog = 0;
            LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.product_scroller_variant_view_background);
            layerDrawable.mutate();
            // Even in the below case the height is capped at the free space, so a tall list gets a
            // shorter container instead of running off screen.
            if (bottomSpace > height) {
                gravityForDialog = EasyDialogCardView.GRAVITY_BOTTOM;
                heightForDialog = Math.min(height, bottomSpace);
                if (boxImage == true) {
                    // With boxImage, the first corner pair is zeroed, so the top-left corner is
                    // square and the rest stay rounded; the above case squares the bottom-left
                    // corner instead.
                    changeCornerRadius(new float[]{0, 0, topRightRadius, topRightRadius, topRightRadius, topRightRadius, topRightRadius, topRightRadius}, layerDrawable);
                }
            } else if (bottomSpace < topSpace) {
                gravityForDialog = EasyDialogCardView.GRAVITY_TOP;
                heightForDialog = Math.min(height, topSpace);
                if (boxImage == true) {
                    changeCornerRadius(new float[]{topLeftRadius, topLeftRadius, bottomRightRadius, bottomRightRadius, bottomRightRadius, bottomRightRadius, 0, 0}, layerDrawable);
                }
            } else {
                gravityForDialog = EasyDialogCardView.GRAVITY_BOTTOM;
                heightForDialog = Math.min(height, bottomSpace);
                if (boxImage == true) {
                    changeCornerRadius(new float[]{0, 0, topRightRadius, topRightRadius, topRightRadius, topRightRadius, topRightRadius, topRightRadius}, layerDrawable);
                }
            }
            parentContainer.setBackgroundDrawable(layerDrawable);
            for (int i = 0; i < productVariants.size(); i++) {
                final Variant variant = productVariants.get(i);
                View variantItemView = parentContainer.getChildAt(i);
                GradientDrawable shapeDrawable;
                LayerDrawable itemBackground;
                // The first row rounds its top corners and the last row its bottom corners, and
                // middle rows keep their plain background. With boxImage, the corner facing the
                // item is squared as well.
                if (i == 0) {
                    float[] radiusArray = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0, 0, 0, 0};
                    itemBackground = (LayerDrawable) getResources().getDrawable(R.drawable.variant_box_item_view_with_top);
                    if (boxImage == true && gravityForDialog == EasyDialogCardView.GRAVITY_BOTTOM) {
                        radiusArray = new float[]{0, 0, topRightRadius, topRightRadius, 0, 0, 0, 0};
                    }
                    shapeDrawable = changeCornerRadius(radiusArray, itemBackground);
                } else if (i == productVariants.size() - 1) {
                    itemBackground = (LayerDrawable) getResources().getDrawable(R.drawable.variant_box_item_view_with_bottom);
                    float[] radiusArray = new float[]{0, 0, 0, 0, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
                    if (boxImage == true && gravityForDialog == EasyDialogCardView.GRAVITY_TOP) {
                        radiusArray = new float[]{0, 0, 0, 0, bottomRightRadius, bottomRightRadius, 0, 0};
                    }
                    shapeDrawable = changeCornerRadius(radiusArray, itemBackground);
                } else {
                    itemBackground = (LayerDrawable) getResources().getDrawable(R.drawable.variant_box_item_view);
                    itemBackground.mutate();
                    shapeDrawable = (GradientDrawable) itemBackground.findDrawableByLayerId(R.id.shape);
                }
                // Compared by reference, so selectedVariant must be the same object as the one
                // found in product.getVariants().
                if (variant == selectedVariant) {
                    TextView variantMRP = (TextView) variantItemView.findViewById(R.id.tv_vairant_mrp_offer);
                    TextView variantMRPActual = (TextView) variantItemView.findViewById(R.id.tv_vairant_mrp_actual);
                    TextView variantName = (TextView) variantItemView.findViewById(R.id.tv_variant_name);
                    shapeDrawable.setColor(getResources().getColor(R.color.see_other_variants_selected_background));
                    variantMRPActual.setTextColor(getResources().getColor(R.color.ButtonTextSelected));
                    variantMRP.setTextColor(getResources().getColor(R.color.ButtonTextSelected));
                    variantName.setTextColor(getResources().getColor(R.color.ButtonTextSelected));
                }
                variantItemView.setBackgroundDrawable(itemBackground);
            }
            dialog.setLinearLayoutHeight(heightForDialog);
            final int ARROW_WIDTH = 45;
            // The arrow width of 45 is converted from dp to pixels with the display density.
            int arrowWidth = UserInterfaceUtils.dpToPixelConversion(ARROW_WIDTH, (int) dense);
            int p = UserInterfaceUtils.getToolTipPadding((int) dense);
            dialog.setOnDialogDismissListener(new EasyDialogCardView.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {

                    if (productScrollerItemChangeListener != null) {
                        productScrollerItemChangeListener.changeVariantItemToNormal(position, seeOtherVariants);

                    }
                }
            });
            dialog.setOnEasyDialogDismissed(new EasyDialogCardView.OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    seeOtherVariants.setBackgroundDrawable(getResources().getDrawable(R.drawable.variant_button));
                }
            });
            if (boxImage == true) {
                locationOfParentViewOnScreen[0] += width / 2;
            } else {
                locationOfParentViewOnScreen[0] += parentView.getWidth() / 2;
                // The x position is clamped so the arrow stays inside the screen. Example: display
                // 1080 wide, padding 20 and arrow 90 limit x to between 110 and 970.
                locationOfParentViewOnScreen[0] = Math.min(locationOfParentViewOnScreen[0], (UserInterfaceUtils.display.getWidth() - p) - arrowWidth);
                locationOfParentViewOnScreen[0] = Math.max(locationOfParentViewOnScreen[0], p + arrowWidth);
            }
            // The above placement shows the button without its top edge and starts the animation
            // from the anchor's horizontal centre. The below placement shows it without its bottom
            // edge and starts at the item's bottom.
            if (gravityForDialog == EasyDialogCardView.GRAVITY_TOP) {
                seeOtherVariants.setBackgroundDrawable(getResources().getDrawable(R.drawable.variant_button_without_top));
                locationOfAnchorViewOnScreen[0] += anchorView.getWidth() / 2;

                locationOfScreenPointOnScreen[0] = Math.min(locationOfScreenPointOnScreen[0], (UserInterfaceUtils.display.getWidth() - p) - arrowWidth);
                locationOfScreenPointOnScreen[0] = Math.max(locationOfScreenPointOnScreen[0], arrowWidth + p);
                int[] startLocationToBeUsed = new int[2];
                parentView.getLocationOnScreen(startLocationToBeUsed);
                startLocationToBeUsed[0] = locationOfAnchorViewOnScreen[0];
                // Starts the show animation one item height above the item's top, toward where the
                // tooltip opens.
                startLocationToBeUsed[1] -= parentView.getHeight();
                dialog.setLayout(textView)
                        .setBackgroundColor(getResources().getColor(R.color.White))
                        .setLocation(locationOfParentViewOnScreen)
                        .setGravity(gravityForDialog)
                        .setAnimationScaleShow(190)
                        .setAnimationStartAndEndLocation(startLocationToBeUsed)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_gray))
                        .show();
            } else {
                seeOtherVariants.setBackgroundDrawable(getResources().getDrawable(R.drawable.variant_button_without_bottom));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_password_background));
                locationOfParentViewOnScreen[1] += parentView.getHeight();
                int[] animationLocation = new int[2];
                if (boxImage == true) {
                    parentView.getLocationOnScreen(animationLocation);
                } else {
                    animationLocation = locationOfParentViewOnScreen;
                }
                dialog.setLayout(textView)
                        .setBackgroundColor(getResources().getColor(R.color.White))
                        .setLocation(locationOfParentViewOnScreen)
                        .setGravity(gravityForDialog)
                        .setAnimationScaleShow(190)
                        .setAnimationStartAndEndLocation(animationLocation)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_gray))
                        .show();
            }
        }
    }

    /**
     * Shows the replacement products for a variant with an on/off switch. The adapter's static
     * count and productsSelected set the switch's starting state and decide what Done sends. Done
     * posts the product id and a JSON array of the selected replacement ids to replacement.json,
     * then closes the dialog and disables the button.
     */
    protected void showReplacementDialog(final Variant itemToBeReplaced, ArrayList<Product> replacements){
        final ProductReplacementScrollerRecyclerViewAdapter replacementAdapter;
        final Dialog dialog = new Dialog(MainActivity.this, R.style.AppTheme);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.product_replacement_scroller_widget);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final RecyclerView productReplacementScrollerRecyclerView = (RecyclerView) dialog.findViewById(R.id.rv_product_replacement_scroller_for_order);
        final CheckBox replacementSwitch = (CheckBox) dialog.findViewById(R.id.cb_replacement_switch);
        replacementAdapter = new ProductReplacementScrollerRecyclerViewAdapter(replacements, getApplicationContext(), replacementSwitch, itemToBeReplaced);


        productReplacementScrollerRecyclerView.setAdapter(replacementAdapter);
        TextView productTitle = (TextView) dialog.findViewById(R.id.tv_product_to_be_replaced_name);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        final TextView substitutionMode = (TextView) dialog.findViewById(R.id.tv_substition_mode);
        final TextView substitutionModeDescription = (TextView) dialog.findViewById(R.id.tv_substitution_mode_description);
        final Button bUpdateReplacementPreference = (Button) dialog.findViewById(R.id.bt_done);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productReplacementScrollerRecyclerView.setLayoutManager(linearLayoutManager);
        replacementAdapter.initializeReplacementProductsSelected();
        replacementAdapter.changeDataSet(replacements);
        // Spacing between items is added only when there is more than one replacement.
        if (replacements.size() > 1) {
            productReplacementScrollerRecyclerView.addItemDecoration(new ProductScrollerItemDecoration(getApplicationContext()));
        }
        // The switch starts on when the adapter has at least one product selected, and off when
        // its static count is 0.
        if (ProductReplacementScrollerRecyclerViewAdapter.count == 0) {
            replacementSwitch.setChecked(false);
        } else {
            replacementSwitch.setChecked(true);
        }
        // Splits the header title from the quantity the same way as the similar-products header,
        // so the quantity keeps its own colour and no-break spaces.
        int startIndex = itemToBeReplaced.getFullName().lastIndexOf(itemToBeReplaced.getPropertiesQuantity());
        String title = itemToBeReplaced.getFullName().substring(0, startIndex);
        String propertiesQuantityString = itemToBeReplaced.getPropertiesQuantity().replace(' ', '\u00A0');
        SpannableStringBuilder splitTextView = new SpannableStringBuilder();
        SpannableString propertiesQuantity = new SpannableString(propertiesQuantityString);
        SpannableString plainText = new SpannableString(getResources().getString(R.string.replacement_header));
        plainText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, plainText.length(), 0);
        splitTextView.append(plainText);
        plainText = new SpannableString(" " + title);
        plainText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, plainText.length(), 0);
        plainText.setSpan(new StyleSpan(Typeface.BOLD), 0, plainText.length(), 0);
        splitTextView.append(plainText);
        propertiesQuantity.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.properties_quantity_color)), 0, propertiesQuantity.length(), 0);
        splitTextView.append(propertiesQuantity);
        productTitle.setText(splitTextView, TextView.BufferType.SPANNABLE);
        final RelativeLayout main = (RelativeLayout) dialog.findViewById(R.id.product_replacement_widget);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (replacementSwitch.isChecked()) {
            substitutionModeDescription.setText(getApplicationContext().getResources().getString(R.string.if_you_select_on));

        } else {
            substitutionModeDescription.setText(getApplicationContext().getResources().getString(R.string.if_you_select_off));
        }
        // Turning the switch on with nothing selected selects the first product and syncs the
        // visible checkboxes with productsSelected. Turning it off unchecks every visible
        // checkbox, resets the selection and scrolls back to the start.
        replacementSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    substitutionMode.setText(getApplication().getResources().getString(R.string.on_caps));
                    substitutionModeDescription.setText(getApplicationContext().getResources().getString(R.string.if_you_select_on));
                    if (ProductReplacementScrollerRecyclerViewAdapter.count == 0) {
                        replacementAdapter.initializeReplacementProductsSelected();
                        try {
                            productReplacementScrollerRecyclerView.scrollToPosition(0);
                            if (productReplacementScrollerRecyclerView.getChildAt(0).findViewById(R.id.ib_check_replacement) != null) {
                                replacementAdapter.setSelectedReplacementProduct(0);
                                // Only rows that are currently attached exist as children, so the
                                // checkboxes are matched to productsSelected by child index.
                                for (int i = 0; i < productReplacementScrollerRecyclerView.getChildCount(); i++) {
                                    CheckBox replacement = ((CheckBox) productReplacementScrollerRecyclerView.getChildAt(i).findViewById(R.id.ib_check_replacement));
                                    if (ProductReplacementScrollerRecyclerViewAdapter.productsSelected.get(i)) {
                                        replacement.setChecked(true);
                                    } else {
                                        replacement.setChecked(false);
                                    }
                                }

                            }

                        } catch (Exception ex) {

                        }

                    }
                } else {
                    substitutionMode.setText(getApplication().getResources().getString(R.string.off_caps));
                    substitutionModeDescription.setText(getApplicationContext().getResources().getString(R.string.if_you_select_off));
                    try {
                        for (int i = 0; i < productReplacementScrollerRecyclerView.getChildCount(); i++) {
                            try {
                                CheckBox replacement = ((CheckBox) productReplacementScrollerRecyclerView.getChildAt(i).findViewById(R.id.ib_check_replacement));
                                if (replacement != null) {
                                    replacement.setChecked(false);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        replacementAdapter.initializeReplacementProductsSelected();
                        productReplacementScrollerRecyclerView.scrollToPosition(0);
                    } catch (Exception ex) {
                    }
                }
            }
        });
        ImageView ivCross = (ImageView) dialog.findViewById(R.id.iv_cross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.rlPopUpBg.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        bUpdateReplacementPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MainActivity.this.rlPopUpBg.setVisibility(View.GONE);
                    JSONArray arrayOfReplacements = new JSONArray();
                    int countNumberOfReplacements = 0;
                    Set<String> updateProductIdsForReplacements = new HashSet<String>();
                    RequestParams queryParams = new RequestParams();
                    String updatedReplacementProductIds = "";
                    queryParams.put("id", itemToBeReplaced.getProduct().getId());
                    // Example: productsSelected of true, false, true sends the substitute ids at
                    // positions 0 and 2 as a two-element JSON array. An id that is not numeric
                    // makes Integer.parseInt throw, and the request is not sent.
                    for (int i = 0; i < ProductReplacementScrollerRecyclerViewAdapter.productsSelected.size(); i++) {
                        if (ProductReplacementScrollerRecyclerViewAdapter.productsSelected.get(i)) {
                            countNumberOfReplacements += 1;
                            String productIdForReplacement = replacementAdapter.getSubstituteProductId(i);
                            updatedReplacementProductIds = updatedReplacementProductIds + replacementAdapter.getSubstituteProductId(i) + ",";
                            updateProductIdsForReplacements.add(productIdForReplacement);
                            arrayOfReplacements.put(Integer.parseInt(productIdForReplacement));
                        }
                    }
                    if (productReplacementScrollerRecyclerView == null) {
                    }
                    dialog.dismiss();
                    queryParams.put("product_ids", arrayOfReplacements.toString());
                    String p_ids = arrayOfReplacements.toString();
                    bUpdateReplacementPreference.setEnabled(false);

                    NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
                        @Override
                        public void getResponseInJSONArray(JSONArray data, String page) {
                            if (!isActivityDestroyed) {
                                handleReplacementSelectionResponse(data);
                            }
                        }

                        @Override
                        public void getResponseInJSONObject(JSONObject data, String page) {
                            if (!isActivityDestroyed) {
                                handleGoToWidget(data);
                            }
                        }

                        @Override
                        public void onResponseNetworkFailure() {
                            if (!isActivityDestroyed) {
                                String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                                showReplacementSelectionErrorMessage(networkErrorMessage);
                            }
                        }

                        @Override
                        public void onResponseServerFailure() {
                            if (!isActivityDestroyed) {
                                String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                                showReplacementSelectionErrorMessage(networkErrorMessage);
                            }
                        }
                    };
                    networkAdapter = new NetworkAdapter("replacement.json", queryParams, networkResponseListener, "post");
                    networkAdapter.setLoadType("background");
                    networkAdapter.requestServer();


                } catch (Exception ex) {

                }
                bUpdateReplacementPreference.setEnabled(false);

            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MainActivity.this.rlPopUpBg.setVisibility(View.GONE);

                }
            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialog.isShowing()) {
                        setRlPopUpBelowId(R.id.toolbar_normal);
                        rlPopUpBg.setVisibility(View.VISIBLE);
                    } else {
                        rlPopUpBg.setVisibility(View.GONE);
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Looks for the widget named replacements and loads its product ids from the local product
     * table. The dialog opens for getReplacementVariant only when products were found and prefType
     * is not user; otherwise the scan stops. An empty reply is only tracked.
     */
    public void handleGetReplacements(JSONArray data) {
        ProductDao productDao = ((TrackApplication) getApplicationContext()).getDaoSession().getProductDao();
        int count = data.length();
        if (count > 0) {
            try {
                ArrayList<Product> replacements = new ArrayList<>();
                JSONObject messageDataObject;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    if (jsonObject.getString("name").equals("replacements")) {
                        messageDataObject = jsonObject.getJSONObject("data");
                        JSONArray replacementProductIds = messageDataObject.getJSONArray("products");
                        String preferenceType = messageDataObject.getString("prefType");
                        for (int k = 0; k < replacementProductIds.length(); k++) {
                            Product replacement = productDao.load(replacementProductIds.getLong(k));
                            replacements.add(replacement);
                        }
                        // A prefType of user means no dialog is shown, even when replacement
                        // products were found.
                        if (replacements.size() != 0 && !preferenceType.equals("user")) {
                            showReplacementDialog(getReplacementVariant, replacements);
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "replacement.json");
        }
    }

    /**
     * Variant whose replacements were last requested. It is set by getReplacements and read when
     * the reply opens the dialog.
     */
    private Variant getReplacementVariant;

    /**
     * Toasts the text of the last Message widget in the reply, or an empty string when the reply
     * has no Message widget.
     */
    public void handleReplacementSelectionResponse(JSONArray data) {
        int count = data.length();
        if (count > 0) {
            try {
                String text = "";
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    if (object.getString("name").equals("Message")) {
                        JSONObject message = object.getJSONObject("data");
                        text = message.getString("text");
                    }
                }
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else {
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showReplacementSelectionErrorMessage(errorMessage);
        }
    }


    private void showReplacementSelectionErrorMessage(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), "Slow Internet Please Try Again", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Posts the variant id to notifyme-add.json behind a progress dialog. Array replies go to
     * handleClickNotifyMe, and failures close the dialog and show an error.
     */
    @Override
    public void clickNotifyMe(String variantId) {
        RequestParams queryParams = new RequestParams();
        queryParams.put("var_id", variantId);
        progressDialog = ProgressDialog.show(this, "", "Please wait...", false);
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleClickNotifyMe(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "An error occurred while trying to reach our servers. Please check your internet connection.";
                    showNotifyMeErrorMessage(networkErrorMessage);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isActivityDestroyed) {
                    String networkErrorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
                    showNotifyMeErrorMessage(networkErrorMessage);
                }
            }
        };
        networkAdapter = new NetworkAdapter("notifyme-add.json", queryParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    /**
     * The Message type is tracked as FAILED or SUCCESS, then the server's message is shown in a
     * dialog that cannot be cancelled. An empty reply counts as a server failure.
     */
    public void handleClickNotifyMe(JSONArray data) {
        int count = data.length();
        if (count > 0) {
            progressDialog.dismiss();
            try {
                JSONObject messageObject = JSONUtils.getJsonObject("Message", data);
                CommonDialogFragment messageWidget = DialogHelper.getMessageWidgetBuilder(messageObject, null, null, this);
                if (messageObject.getString("type").equalsIgnoreCase("ERROR")) {
                    TrackApplication.getInstance().trackEvent("App", "Notify Me status: FAILED", "");
                } else if (messageObject.getString("type").equalsIgnoreCase("SUCCESS")) {
                    TrackApplication.getInstance().trackEvent("App", "Notify Me status: SUCCESS", "");
                }
                messageWidget.setCancelable(false);
                if (!isActivityDestroyed) {
                    messageWidget.show(getSupportFragmentManager(), "MESSAGE");
                }
            } catch (Exception ex) {
            }
        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "notifyme-add.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showNotifyMeErrorMessage(errorMessage);
        }
    }

    private void showNotifyMeErrorMessage(String msg) {
        progressDialog.dismiss();
        CommonDialogFragment messageDialog = new CommonDialogFragment();
        messageDialog.setMessage(msg);
        messageDialog.setTitle("ERROR");
        messageDialog.setPositiveButton("OK", null);
        if (!isActivityDestroyed) {
            try {
                messageDialog.show(getSupportFragmentManager(), "ALERT");
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Only feeds analytics. Here the type is compared with equals, so it is case-sensitive, unlike
     * the equalsIgnoreCase used by the other Message handlers.
     */
    public void handleNotificationUsedOnDevice(JSONArray data) {
        JSONObject messageObject;
        int count = data.length();
        try {
            if (count > 0) {
                messageObject = JSONUtils.getJsonObject("Message", data);
                if (messageObject.getString("type").equals("ERROR")) {
                    TrackApplication.getInstance().trackEvent("App", "NotificationClickError", "");
                } else if (messageObject.getString("type").equals("SUCCESS")) {
                    TrackApplication.getInstance().trackEvent("App", "NotificationClickSuccess", "");
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Links this device to the signed-in user by posting the ANDROID_ID, the stored user id, the
     * push token and the metadata from RegisterApp. If reading the metadata fails, the error is
     * tracked and an empty JSON object is sent instead. Array replies go to handleMapDevice, and
     * failures do nothing.
     */
    private void mapDevice() {
        String deviceName = android.os.Build.MODEL;
        JSONObject metaData = new JSONObject();
        try {
            metaData = RegisterApp.getMetaData(getApplicationContext());
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
        RequestParams queryParams = new RequestParams();
        queryParams.put("uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        queryParams.put("user_id", SharedPrefHelper.getUserIdFromSharedPref(getApplicationContext()));
        // The token is empty when no registration id has been stored yet.
        queryParams.put("token", getRegistrationId(getApplicationContext()));
        queryParams.put("metadata", metaData.toString());
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
                if (!isActivityDestroyed) {
                    handleMapDevice(data);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {
                if (!isActivityDestroyed) {
                    handleGoToWidget(data);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
            }

            @Override
            public void onResponseServerFailure() {
            }
        };
        networkAdapter = new NetworkAdapter("mapDevice.json", queryParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    protected void RegisterDevice() {
        startGCMRegistration();
    }

    /**
     * Reads the stored registration id; a missing entry gives an empty string.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    /**
     * A preferences file named after this class's simple name, separate from the PREFS_NAME file.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Starts the RegisterApp task with a weak reference to this activity, the push messaging
     * instance, the app's version code and the stored user id. What the task does is defined in
     * RegisterApp.
     */
    protected void startGCMRegistration() {
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(getApplicationContext());
        final int appVersion = getAppVersion(getApplicationContext());
        RegisterApp task = new RegisterApp(new WeakReference<>(this), gcm, appVersion, SharedPrefHelper.getUserIdFromSharedPref(getApplicationContext()));
        task.execute();
    }

    /**
     * The app's own package is always installed, so NameNotFoundException is rethrown as an
     * unchecked exception rather than handled.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Starts the brand screen with the selected brand ids, names and current url. Its result
     * returns under REQUEST_CODE_BRAND and replaces the current page in onResume.
     */
    public void startBrandActivity(ArrayList<String> lastSelectedBrands, ArrayList<Long> selectedTags, String url) {
        Intent intent = new Intent(this, BrandActivity.class);
        intent.putExtra("brandIds", selectedTags);
        intent.putExtra("selectedBrands", lastSelectedBrands);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_CODE_BRAND);
        overridePendingTransition(R.anim.translate_slide_in, R.anim.no_animation);

    }

    public void updateOverFlowMenu() {
        invalidateOptionsMenu();
    }

    private void updateNotificationData() {
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray data, String page) {
            }

            @Override
            public void getResponseInJSONObject(JSONObject data, String page) {

            }

            @Override
            public void onResponseNetworkFailure() {

            }

            @Override
            public void onResponseServerFailure() {
            }
        };
        networkAdapter = new NetworkAdapter(networkResponseListener, MainActivity.this);

    }
}
