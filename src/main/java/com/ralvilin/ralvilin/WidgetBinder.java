/*
 * Shows one server-described page as a scrolling list. A WidgetAdapter fetches the page's widget
 * JSON, the WidgetDataListener callbacks hand it back, and per-widget add methods turn each entry
 * into a binder appended to SECTION_1 of a BinderAdapter, with the loading footer in SECTION_2.
 * Later pages of a product grid or referral history are requested when a row's scroll listener
 * fires, and only the ProductGrid and InviteModule entries of those pages are drawn. A page
 * reopened from the activity's page stack can instead be rebuilt from its cached pages, merged
 * into totalResponse, with saved vertical and horizontal scroll positions restored. The add
 * methods share counters (numberOfRows, numberOfWidgetsAttached, productCount, pageNo) and
 * checkout, tracking and return state, so the order of adds matters, and onDestroyView detaches
 * the listeners the binders hold.
 */
package com.ralvilin.ralvilin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.loopj.android.http.RequestParams;
import com.ralvilin.Binders.HTMLBlockBinder;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.helpers.CheckoutHelper;
import com.ralvilin.helpers.MyOrdersHelper;
import com.ralvilin.helpers.OrderRatingHelper;
import com.ralvilin.helpers.OrderTrackingHelper;
import com.ralvilin.helpers.PaymentGatewayHelper;
import com.ralvilin.listeners.OnScrollListener;
import com.ralvilin.pojo.ActionAllowed;
import com.ralvilin.pojo.CarouselItem;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.Category;
import com.ralvilin.pojo.CategoryDao;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.FeaturedTextWithImage;
import com.ralvilin.pojo.History;
import com.ralvilin.pojo.ImageWithDescriptionGroupItem;
import com.ralvilin.pojo.LargeImageWithDescription;
import com.ralvilin.pojo.MessageAction;
import com.ralvilin.pojo.Notification;
import com.ralvilin.pojo.Order;
import com.ralvilin.pojo.OrderListItem;
import com.ralvilin.pojo.OrderTracker;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.ReferralHistory;
import com.ralvilin.pojo.ReturnReason;
import com.ralvilin.pojo.Slot;
import com.ralvilin.pojo.SlotData;
import com.ralvilin.pojo.SortItem;
import com.ralvilin.pojo.SummaryItem;
import com.ralvilin.pojo.UserDetails;
import com.ralvilin.pojo.Variant;
import com.ralvilin.pojo.VariantDao;
import com.ralvilin.pojo.WidgetHorizontalScrollDetails;
import com.ralvilin.utils.AppUtils;
import com.ralvilin.utils.CartToImageAnimationUtils;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.ImageToCartAnimationUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.PersonalizationUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.utils.WidgetUtils;
import com.ralvilin.views.CommonDialogFragment;
import com.ralvilin.views.SortByDailogFragment;

import app.binder.recycler.BinderAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so an order-details page can start tracking once its map exists,
 * and WidgetDataListener so WidgetAdapter can deliver page data, background refreshes and failures
 * back to this fragment.
 */
public class WidgetBinder extends BaseFragment implements OnMapReadyCallback, WidgetDataListener {
    /**
     * Brand names the server marks as selected for the current grid. They are rebuilt from
     * "selected_brands" by setSelectedBrandList and passed with brandList to the brand screen when
     * the filter action is clicked.
     */
    private ArrayList<String> selectedBrands;
    /**
     * Brand ids offered as filters, read from the "id" of each "brandFilter" entry. When a grid
     * page has no variants and no filters, the activity's last list is used instead. The filter
     * action opens only when both this list and selectedBrands are non-null.
     */
    private ArrayList<Long> brandList;
    /**
     * Checkout page data kept by addCheckoutLoggedin. A product scroller's item-added callback
     * re-fetches transaction details only when this and checkoutHelper are both set, so outside
     * checkout that callback does nothing.
     */
    private JSONObject checkoutJsonData;
    /**
     * Last payment option reported by the payment options binder. Along with coupon and
     * paymentOptionsViewHolder, it is reused when a slot is picked or a scroller item is added, so
     * totals are recomputed with the user's current choices.
     */
    private String paymentOption;
    /**
     * Set by the payment options binder's callbacks. While it is null, slot clicks and
     * fetchTransactionDetails skip the transaction-details request, because there is no view
     * holder to write results into yet.
     */
    private PaymentOptionsBinder.ViewHolder paymentOptionsViewHolder;
    private String coupon;
    private CheckoutHelper checkoutHelper;
    protected RecyclerView recyclerView;
    /**
     * True from onCreateView until onDestroyView. Data callbacks, dialogs and toasts check it so
     * that nothing is drawn or shown for a view that is already gone.
     */
    private Boolean isFragVisible;
    /**
     * Created only when an order-details page ("order=" in the page path) is built. onMapReady and
     * the tracking helper's callbacks drive it, and onDestroyView clears its listeners, calls
     * onBinderDestroy and nulls it.
     */
    private MyOrderTrackingBinder myOrderTrackingBinder;
    /**
     * Follows the delivery location of the order shown on a details page. It is started from
     * onMapReady, and onDestroyView stops it before dropping it.
     */
    private OrderTrackingHelper orderTrackingHelper;
    /**
     * Taken from the application in onCreateView. It is used to load categories and variants by
     * the ids listed in the widget JSON.
     */
    private DaoSession daoSession;
    /**
     * Sectioned list adapter: SECTION_1 holds the page rows and SECTION_2 holds the loading
     * footer. onDestroyView sets it to null, which is why refreshProducts tests for null first.
     */
    protected BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter = new BinderAdapter<>();
    protected LinearLayoutManager rvLinearLayoutManager;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager vpCart;
    /**
     * The same object as this. It is assigned in onCreateView, registered with the application,
     * and handed to binders and to addWidgetsToLayout.
     */
    protected WidgetBinder fragment;
    /**
     * Delivery time text and slot chosen in checkout. They are set by the slot binder's initialise
     * and click callbacks and passed to placeOrder and to the transaction-details requests.
     */
    private String selectedTime;
    private Slot slot;
    /**
     * Running count of rows added to SECTION_1 by the add methods. Right after an add,
     * numberOfRows - 1 is used as that row's adapter position. It is reset to zero only by
     * clearAdapterAndResetValues.
     */
    protected int numberOfRows = 0;
    /**
     * Horizontal padding per product in a tablet grid row, computed when the grid title is added.
     * Each ProductGridItemViewBinderTablet receives it.
     */
    private int finalExtraSpace;
    /**
     * Number of products a tablet grid row holds. It decides how many variants fill up the last
     * row before a new row is started.
     */
    private int finalNumberOfProductsInOneRow;
    /**
     * One more than the adapter position of the in-list grid title. It stays null until a grid's
     * first page adds that title, so showProductGridTitle does nothing on pages without a grid.
     */
    private Integer productGridTitleRow;
    /**
     * Sort options from the grid's "sort.options", stored as (label, key) pairs for the sort
     * dialog. A non-empty list makes the sort action visible.
     */
    private ArrayList<SortItem> sortItemArrayList;
    /**
     * Key of the sort option whose label equals "Relevance", ignoring case. When a different sort
     * key is current, grid items skip personalisation and show the variant as loaded.
     */
    private String relevanceKey;
    /**
     * Sort key the server reports as current ("sort.current"). The dialog marks it as selected,
     * and it is compared with relevanceKey.
     */
    private String currentSelectedParam = "";
    /**
     * Kept so that onDestroyView can remove the same listener it added.
     */
    private RecyclerView.OnScrollListener recyclerViewScrollListener;
    /**
     * Set when a grid title is added, so only the next newly created tablet row is built with top
     * decoration. The flag is then cleared.
     */
    private boolean decorateTopView = false;
    protected RequestParams queryParams;
    /**
     * Animated loading image. Its animation starts in onCreateView and renderWidgets hides it.
     */
    protected ImageView progressBar;
    /**
     * Comes from the "firstHit" argument and defaults to true. False means the page is being
     * reopened from the page stack and may be rebuilt from cached pages.
     */
    private boolean firstHit = true;
    /**
     * True while a reopened page is rebuilt from cache. During that time, fetched pages are merged
     * by appendWidgetData instead of drawn, and widgets restore saved horizontal positions instead
     * of recording new ones. fetchTotalPage sets it back to false.
     */
    private boolean isTotalPageIsInCache = false;
    // This variable is used to maintain history of response processed
    private JSONArray totalResponse = new JSONArray();
    // This array list is used to maintain history of any new horizontal widget added.
    private ArrayList<WidgetHorizontalScrollDetails> widgetHorizontalScrollDetailsArrayList = new ArrayList<>();
    // This variable maintains the previous server response
    private JSONArray previousResponse = new JSONArray();
    // This variable holds the current request response
    private JSONArray currentRequestResponse = new JSONArray();
    protected String page;
    /**
     * Set when an order-details page is built. onMapReady starts tracking only when this is true.
     */
    private boolean isOrderTrackingEnabled = false;
    /**
     * Set by addThankYouModule. Once it is set, addInvoiceWidget adds nothing.
     */
    private boolean isThankYouWidgetAdded = false;
    /**
     * Set by reloadCartItemViewsAndHeader when the cart has no variants. It lets the cart page
     * show its empty-cart widget instead of the generic message.
     */
    private boolean isCartEmpty = false;
    /**
     * Set by addCartViewWidget. It stops appendErrorWidgetIfAdapterLengthIsEmpty from adding the
     * generic "no products" message on the cart page.
     */
    private boolean isCartView = false;
    private boolean isSortAndFilterVisible = false;

    /**
     * Grid products added so far and the server's "count" (totalProductCount). A grid row's scroll
     * callback stops paging once the two are equal.
     */
    protected long productCount = 0;
    /**
     * Referral rows added so far and the server's referral "count" (totalReferalUserCount). They
     * control paging of the referral history the same way the product counters control the grid.
     */
    protected long referalUserCount = 0;
    protected long totalProductCount = 0;
    protected long totalReferalUserCount = 0;

    /**
     * Page count last reported by getWidgetDataInJSONArray. onDestroyView saves it into the page
     * stack, and a reopened page uses it as the number of pages to request again.
     */
    protected int numberOfPagesLoaded = 0;
    /**
     * Index of the next widget in widgetHorizontalScrollDetailsArrayList. Widgets that keep a
     * horizontal position use it both as their widget index and to look up a saved position, then
     * increment it.
     */
    protected int numberOfWidgetsAttached = 0;
    /**
     * Cleared in renderWidgets once a response is drawn.
     */
    protected boolean loading = false;
    protected TextView tvItemsInOrder;
    private LinearLayout llCartDetailsAndCheckout;
    private LinearLayout llSlidingTab;
    private TextView tvYouPay;
    private TextView tvsave;
    private TextView tvCheckout;
    private LinearLayout rlCheckout;
    /**
     * Counts order tracking widgets on the page, so the second and later ones are drawn without a
     * top margin.
     */
    private int numberOfOrderTrackersAdded = 0;

    /**
     * Created the first time a cart view is added. Later cart updates refresh its pages instead of
     * building it again.
     */
    private CartViewFragmentStatePagerAdapter cartViewFragmentStatePagerAdapter;
    /**
     * Title used for app indexing, set in addHeaderWidget. Indexing neither starts nor ends while
     * it is null.
     */
    private String pageTitle;

    /**
     * Fetches pages for pageWithParams and reports the results back through the WidgetDataListener
     * methods. It is created in onCreateView only when the page path is not empty.
     */
    private WidgetAdapter widgetAdapter;
    /**
     * Loading footer kept in SECTION_2. addFooterViewWidget creates it on the first page of a grid
     * or referral list, and it is disabled once every item has been loaded.
     */
    protected FooterWidgetBinder footerWidgetBinder;
    /**
     * Pay-online button. It starts hidden and is shown by addThankYouModule only when the order
     * still has an amount to pay.
     */
    private Button btThankYouPagePayOnline;
    /**
     * Read again from R.bool.isTablet each time a layout choice depends on it.
     */
    private boolean isTablet;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * Sticky copy of the grid title laid over the list. Its sort and filter buttons call the same
     * listener as the in-list title, and showProductGridTitle shows it only while the in-list
     * title is off screen.
     */
    private RelativeLayout rlProductGridTitle;

    /**
     * Scratch arrays for isViewVisible: the grid title's screen position, and the address bar
     * rectangle returned by the activity.
     */
    private int[] locationOfProductGridTitle = new int[2];
    private int[] locationOfAddressHeader = new int[2];
    /**
     * Static flag raised when a background refresh result arrives. While it is set,
     * addOrderTrackingWidget does not ask for another background request. It is cleared when a
     * page result is drawn or when a same-length background result has been compared.
     */
    public static boolean IS_BACKGROUND_DATA_FETCHED = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key-value pair into the bundle before the superclass saves its own state.
        // Nothing in this class reads the pair back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates the layout, registers this fragment with the application and wires the list. It
     * then either rebuilds a reopened page from its cached pages or requests the current page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.parent_recycler_view, container, false);
        isFragVisible = true;
        // Used by every add method that turns an id in the JSON into a Category or Variant.
        daoSession = ((TrackApplication) parentActivity.getApplicationContext()).getDaoSession();

        // The registration below is undone at the end of onDestroyView.
        fragment = this;
        ((TrackApplication) parentActivity.getApplicationContext()).setWidgetBinder(fragment);

        progressBar = (ImageView) containerView.findViewById(R.id.progress_bar);
        // The progress image's background is expected to be an AnimationDrawable. It is started
        // here and keeps running until renderWidgets hides the image.
        AnimationDrawable progressAnim = (AnimationDrawable) progressBar.getBackground();
        progressAnim.start();

        llCartDetailsAndCheckout = (LinearLayout) containerView.findViewById(R.id.ll_cart_details_and_checkout);
        tvItemsInOrder = (TextView) containerView.findViewById(R.id.tv_items_in_order);
        tvYouPay = (TextView) containerView.findViewById(R.id.tv_you_pay);
        tvsave = (TextView) containerView.findViewById(R.id.tv_save);
        tvCheckout = (TextView) containerView.findViewById(R.id.tv_checkout);
        rlCheckout = (LinearLayout) containerView.findViewById(R.id.rl_checkout);
        vpCart = (ViewPager) containerView.findViewById(R.id.vp_cart);
        slidingTabLayout = (SlidingTabLayout) containerView.findViewById(R.id.tabStrip);
        llSlidingTab = (LinearLayout) containerView.findViewById(R.id.ll_tab_strip);
        srRefresh = (SwipeRefreshLayout) containerView.findViewById(R.id.sr_refresh);
        setSwipeRefresh();
        btThankYouPagePayOnline = (Button) containerView.findViewById(R.id.bt_pay_online_now);
        rlProductGridTitle = (RelativeLayout) containerView.findViewById(R.id.product_grid_title);
        // The sticky title shows its divider, unlike the in-list title rows.
        rlProductGridTitle.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        // The pay-online button stays hidden unless a thank-you module is added.
        btThankYouPagePayOnline.setVisibility(View.GONE);
        vpCart.setClickable(false);

        recyclerView = (RecyclerView) containerView.findViewById(R.id.parent_recycler_view);
        rvLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(rvLinearLayoutManager);
        // The adapter is attached while still empty; rows appear as the add methods append binders
        // once data arrives.
        recyclerView.setAdapter(adapter);

        Bundle bundle = getArguments();
        // The page path, including any query string, is read from the arguments. It drives the
        // request and is matched against names such as "my-orders.json" and "-s.json" throughout
        // the class.
        pageWithParams = bundle.getString("page");

        if (bundle.containsKey("firstHit")) {
            firstHit = bundle.getBoolean("firstHit");
        }

        // An empty page path returns a null view at this point. The scroll listener, WidgetAdapter
        // and API client are then never created.
        if (pageWithParams.isEmpty()) {
            return null;
        }

        // On every scroll, checks whether the in-list grid title is still visible so the sticky
        // title can be shown or hidden.
        recyclerViewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                showProductGridTitle();
            }
        };
        recyclerView.addOnScrollListener(recyclerViewScrollListener);

        WeakReference appCompatActivity = new WeakReference<>(parentActivity);
        // Requests go to pageWithParams starting at the current pageNo. The results come back to
        // this fragment through the WidgetDataListener methods.
        widgetAdapter = new WidgetAdapter(pageWithParams, pageNo, this, appCompatActivity, "get", "page load");


        int cachePageNumber = 0;
        // For a reopened page, the top page-stack entry holds the page count saved in
        // onDestroyView, and widgetAdapter reports whether all of those pages are cached. A first
        // visit uses 1 and skips the cache check.
        if (parentActivity.pageStack.size() > 0 && !firstHit) {
            cachePageNumber = parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).getPageNo();
            isTotalPageIsInCache = widgetAdapter.isTotalPageIsInCache(pageWithParams, cachePageNumber);
        } else {
            cachePageNumber = 1;
        }

        // Only a reopened page whose pages are all cached is rebuilt, using the saved horizontal
        // positions stored by updateHorizontalPositions. Any other case fetches the current page
        // normally.
        if (firstHit == false && isTotalPageIsInCache) {
            widgetHorizontalScrollDetailsArrayList = parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).allWidgetHorizontalScrollDetails;
            fetchTotalPage(cachePageNumber);
        } else {
            fetchPage();
        }

        // The indexing client is built here. It connects only once addHeaderWidget supplies a page
        // title.
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext()).addApi(AppIndex.API).build();

        return containerView;
    }

    /**
     * Saves the list position and page count into the top page-stack entry and stores the
     * horizontal positions. It then ends indexing and detaches listeners from the binders so none
     * of them call back into this fragment. Last, it drops the adapter and the map fragment.
     */
    @Override
    public void onDestroyView() {
        isFragVisible = false;
        try {
            if (parentActivity.pageStack.size() > 0) {
                // fetchTotalPage later scrolls back to this first visible position when the page
                // is reopened from cache.
                parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).setScrollPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                // numberOfPagesLoaded becomes the number of pages a reopened page requests again.
                parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).setPageNo(numberOfPagesLoaded);
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }

        // Stores the current list object in the page stack so a later onCreateView can hand the
        // saved positions back.
        updateHorizontalPositions();
        disconnectGoogleApiClientAndEndIndexing();

        recyclerView.removeOnScrollListener(recyclerViewScrollListener);
        super.onDestroyView();

        try {
            // Each SECTION_1 binder is checked against every known type, and its listeners are set
            // to null so that views and helpers it still holds do not reach this fragment. Any
            // exception ends the cleanup silently, including the nulling steps after the loop.
            int size = adapter.countBinders(BinderWidgetSection.SECTION_1);
            for (int i = 0; i < size; i++) {
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof CarouselBinder) {
                    ((CarouselBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).removeTimerAndAdapter();
                    ((CarouselBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setVisibleItemListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof BannerComboBinder) {
                    ((BannerComboBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).resetAdapter();
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof ProductScrollerBinder) {
                    ((ProductScrollerBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setAdapterListenersToNull();
                    ((ProductScrollerBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setScrollListener(null);
                    ((ProductScrollerBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setVisibleItemListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof ProductDetailsBinder) {
                    ((ProductDetailsBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnSimilarItemClickListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof ProductGridItemViewBinder) {
                    ((ProductGridItemViewBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnSimilarItemClickListener(null);
                    ((ProductGridItemViewBinder) adapter.findBinder(BinderWidgetSection.SECTION_1,i)).setOnItemAddedOrRemovedOrChangedListener(null);
                    ((ProductGridItemViewBinder) adapter.findBinder(BinderWidgetSection.SECTION_1,i)).setOnNotifyMeClickListener(null);
                    ((ProductGridItemViewBinder) adapter.findBinder(BinderWidgetSection.SECTION_1,i)).setOnProductItemImageItemClickListener(null);
                    ((ProductGridItemViewBinder) adapter.findBinder(BinderWidgetSection.SECTION_1,i)).setOnVariantItemClickListener(null);
                    ((ProductGridItemViewBinder) adapter.findBinder(BinderWidgetSection.SECTION_1,i)).setOpenPincodeFieldCallback(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof LargeImageWithDescriptionBinder) {
                    ((LargeImageWithDescriptionBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnLargeImageWithDescriptionClickListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof ProductGridTitleBinder) {
                    ((ProductGridTitleBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnFilterSortClickListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof ProductGridItemViewBinderTablet) {
                    ((ProductGridItemViewBinderTablet) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnAdapterNotify(null);
                    ((ProductGridItemViewBinderTablet) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setAdapterListenersToNull();
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof OrderTrackingWidgetBinder) {
                    ((OrderTrackingWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnRateOrderClickListener(null);
                    ((OrderTrackingWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnDetailsClickListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof MyOrdersListItemBinder) {
                    ((MyOrdersListItemBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnOrderClickListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof MyOrderDetailsWidgetBinder) {
                    ((MyOrderDetailsWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnPaymentHistoryClickListener(null);
                    ((MyOrderDetailsWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setInvoiceOnClickListener(null);
                    ((MyOrderDetailsWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnAddToCartClickListener(null);
                }
                // The tracking binder and helper are fields rather than adapter entries, so their
                // listeners are cleared here no matter which binder index i refers to.
                if (myOrderTrackingBinder != null) {
                    myOrderTrackingBinder.setOnCancelOrderClickListener(null);
                    myOrderTrackingBinder.setOnByZoppiesClickListener(null);
                    myOrderTrackingBinder.setOnOnlineClickListener(null);
                    myOrderTrackingBinder.setOnReturnClickListener(null);
                    myOrderTrackingBinder.setOnRatingClickListener(null);
                    myOrderTrackingBinder.setOnRescheduleClickListener(null);
                }
                if (orderTrackingHelper != null) {
                    orderTrackingHelper.setOnOrderTrackedListener(null);
                }
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof RescheduleSlotWidgetBinder) {
                    ((RescheduleSlotWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnConfirmClickListener(null);
                    ((RescheduleSlotWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnSlotItemClickListener(null);
                    ((RescheduleSlotWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnSlotTimeInitialiseListener(null);
                    ((RescheduleSlotWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnItemClickListener(null);
                }

                // These binder types also get onBinderDestroy, after their listeners have been
                // cleared above.
                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof MyOrderDetailsWidgetBinder) {
                    ((MyOrderDetailsWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).onBinderDestroy();
                }

                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof MyOrdersListItemBinder) {
                    ((MyOrdersListItemBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).onBinderDestroy();
                }

                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof RescheduleSlotWidgetBinder) {
                    ((RescheduleSlotWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).onBinderDestroy();
                }

                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof PaymentOptionsBinder) {
                    ((PaymentOptionsBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnApplyCouponClickListener(null);
                    ((PaymentOptionsBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnInitializeListener(null);
                    ((PaymentOptionsBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnPlaceOrderClickListener(null);
                }

                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof NotificationBinder) {
                    ((NotificationBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnItemClickListener(null);
                }

                if (adapter.findBinder(BinderWidgetSection.SECTION_1, i) instanceof MonthlySummaryBinder) {
                    ((MonthlySummaryBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnBrandClickListener(null);
                    ((MonthlySummaryBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnCategoryClickListener(null);
                    ((MonthlySummaryBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnLeftClickListener(null);
                    ((MonthlySummaryBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, i)).setOnOrderClickListener(null);
                }
            }
            if (orderTrackingHelper != null) {
                // Tracking is stopped before the helper is dropped, so it no longer reports
                // locations into a destroyed view.
                orderTrackingHelper.stopOrderTracking();
                orderTrackingHelper = null;
            }
            if (myOrderTrackingBinder != null) {
                myOrderTrackingBinder.onBinderDestroy();
                myOrderTrackingBinder = null;
            }
            // From here on, refreshProducts does nothing, because it tests for a null adapter.
            adapter = null;
            if (vpCart != null) {
                vpCart.addOnPageChangeListener(null);
            }

        } catch (Exception ignored) {

        }

        try {
            // The order map fragment lives in the activity's fragment manager, so it is removed
            // there explicitly.
            SupportMapFragment mapFragment = (SupportMapFragment) parentActivity.getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                parentActivity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
            }
        } catch (Exception ignored) {

        }

        ((TrackApplication) getActivity().getApplicationContext()).setWidgetBinder(null);
    }

    /**
     * Runs when the order map is ready. On pages where addMyOrdersWidget enabled tracking, it
     * hands the map to the tracking binder and starts order tracking.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (myOrderTrackingBinder != null && isOrderTrackingEnabled)
            myOrderTrackingBinder.setmMap(googleMap);
        if (orderTrackingHelper != null && isOrderTrackingEnabled)
            orderTrackingHelper.startOrderTracking();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds every row on resume, so binders redraw from their current model state.
        refreshProducts();
    }

    /**
     * Keeps the merged response used to rebuild a reopened page. Page 1 replaces totalResponse
     * entirely. A later page only adds its ProductGrid variants to the grid already held: with
     * page 1 variants [11, 12] and page 2 variants [13, 14], the held grid ends with [11, 12, 13,
     * 14]. Other widgets on later pages are dropped.
     */
    private void appendWidgetData(JSONArray response, int pageNumber) {
        if (pageNumber == 1) {
            totalResponse = response;
        } else {
            try {
                JSONObject productGrid = JSONUtils.getJsonObject("ProductGrid", response);
                JSONObject previousHistoryLatestProductGrid = JSONUtils.getJsonObject("ProductGrid", totalResponse);
                // The merged grid is written back at the same index, wrapped as {"name":
                // "ProductGrid", "data": ...}, so the entry keeps its place among the page's
                // widgets.
                int index = JSONUtils.getJsonIndex("ProductGrid", totalResponse);
                JSONArray array = previousHistoryLatestProductGrid.getJSONArray("variants");
                JSONArray productArray = productGrid.getJSONArray("variants");
                for (int j = 0; j < productArray.length(); j++) {
                    array.put(productArray.get(j));
                }
                previousHistoryLatestProductGrid.put("variants", array);
                totalResponse.put(index, new JSONObject().put("data", previousHistoryLatestProductGrid).put("name", "ProductGrid"));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Compares a refreshed copy of the page with the last drawn response. A different widget count
     * reloads the whole fragment. With the same count, only order trackers whose "md5_hash"
     * changed are updated in place.
     */
    @Override
    public void getWidgetDataInJSONArrayForBackgroundCall(JSONArray response, String requestURL, int pageNo) {
        IS_BACKGROUND_DATA_FETCHED = true;
        // Nothing is compared while the view is gone or before a first response has been stored.
        if (isFragVisible && parentActivity!=null && previousResponse!=null && previousResponse.length()>0) {
            if (response.length() != previousResponse.length()) {
                parentActivity.reloadCurrentFragment();
            } else {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject latestWidget = response.getJSONObject(i);
                        JSONObject previousWidget = previousResponse.getJSONObject(i);
                        // Only pairs where both the new and the old entry at the same index are
                        // order trackers are compared. Every other widget is assumed unchanged.
                        if (latestWidget.get("name").equals("orderTracker") && previousWidget.get("name").equals("orderTracker")) {
                            if (!latestWidget.getJSONObject("data").get("md5_hash").equals(previousWidget.getJSONObject("data").get("md5_hash"))) {
                                // The row position is read from the previous widget's data, which
                                // is where addOrderTrackingWidget wrote "widget_position" for the
                                // object it drew.
                                int positionOfWidget = previousWidget.getJSONObject("data").getInt("widget_position");
                                if (adapter.findBinder(BinderWidgetSection.SECTION_1, positionOfWidget) instanceof OrderTrackingWidgetBinder) {
                                    OrderTracker orderTracker = new OrderTracker(latestWidget.getJSONObject("data"));
                                    ((OrderTrackingWidgetBinder) adapter.findBinder(BinderWidgetSection.SECTION_1, positionOfWidget)).setOrderTracker(orderTracker);
                                    // Only that one row is re-bound, so the rest of the list keeps
                                    // its state.
                                    adapter.notifyItemChanged(positionOfWidget);
                                }
                            }
                        }
                    }catch (Exception ignored){

                    }
                }
                // The flag is cleared only in this same-length branch. After a reload, it is
                // cleared by the next drawn response.
                IS_BACKGROUND_DATA_FETCHED = false;
            }
        }
    }

    @Override
    public void getWidgetDataInJSONObject(JSONObject response, String requestURL, int pageNo) {
        // A JSON object response is only handled as a possible "GoTo" redirect.
        if (isFragVisible) {
            handleGoToWidget(response);
        }

    }

    @Override
    public void getWidgetDataInJSONArray(JSONArray response, String requestURL, int howManyPages) {
        if (isFragVisible) {
            // During a cached rebuild, each page is merged into totalResponse and drawing is left
            // to fetchTotalPage. Otherwise the page is drawn right away.
            if (!firstHit && isTotalPageIsInCache) {
                appendWidgetData(response, howManyPages);
            } else {
                renderWidgets(response, howManyPages);
            }
            // Stored so a later background refresh has something to compare against.
            this.previousResponse = response;
            this.numberOfPagesLoaded = howManyPages;
            if(IS_BACKGROUND_DATA_FETCHED){
                IS_BACKGROUND_DATA_FETCHED = false;
            }
        }
    }

    @Override
    public void onWidgetDataServerFailure() {
        if (isFragVisible) {
            // Both failure callbacks show a dialog that can retry the current page or go back.
            showErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
        }
    }

    @Override
    public void onWidgetDataNetworkFailure() {
        if (isFragVisible) {
            showErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
        }
    }

    /**
     * Re-binds every row so binders pick up model changes such as cart quantities. It is skipped
     * once onDestroyView has dropped the adapter.
     */
    public void refreshProducts() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the loading state (refresh enabled, spinner hidden) and draws the response. Any
     * exception is reported through trackException instead of crashing.
     */
    private void renderWidgets(JSONArray response, int pageNumber) {
        try {
            enableRefreshing();
            loading = false;
            progressBar.setVisibility(View.GONE);
            handleResponse(response, pageNumber);
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }

    }

    public void hidePayOnlineButton() {
        btThankYouPagePayOnline.setVisibility(View.GONE);
    }


    /**
     * Page 1 builds the whole page and runs the first-view side effects. Later pages only extend
     * the product grid and the invite module's referral list.
     */
    public void handleResponse(JSONArray jsonArray,int pageNumber) {
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.NAVIGATION_DRAWER_FRAGMENT_TAG);
        if (pageNumber == 1) {
            // Kept as the response of the current request.
            currentRequestResponse = jsonArray;
            addWidgetsToLayout(jsonArray, fragment);
            appendErrorWidgetIfAdapterLengthIsEmpty();
            // The category id comes from the top page-stack entry, which addHeaderWidget updates
            // while the widgets above are added. That is why this lookup runs after
            // addWidgetsToLayout.
            navigationDrawerFragment.updateNavigationList(parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).getCategoryId());
            TrackApplication.getInstance().trackScreenView(pageWithParams);
            // The category name is sent with the content-view event. An id with no stored category
            // sends an empty name.
            Category category = daoSession.getCategoryDao().load(parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).getCategoryId());
            if (category != null) {
                CrashlyticsUtils.trackContentViewEvent(pageWithParams, category.getName(), getContext());
            } else {
                CrashlyticsUtils.trackContentViewEvent(pageWithParams, "", getContext());
            }
        } else {
            try {
                // Each widget type is handled in its own try, so a page without a grid still gets
                // its invite rows, and the other way round.
                JSONObject jsonObject = JSONUtils.getJsonObject("ProductGrid", jsonArray);
                addProductGridWidget(jsonObject);
            } catch (Exception ignored) {

            }
            try {
                JSONObject jsonObject = JSONUtils.getJsonObject("InviteModule", jsonArray);
                addInviteModule(jsonObject);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Adds a single message row when page 1 produced no rows. The page path chooses the message:
     * my-products, my-orders, an empty cart, a search, or a generic text. A cart page that is not
     * empty gets nothing here.
     */
    public void appendErrorWidgetIfAdapterLengthIsEmpty() {
        if (adapter.isEmptyAt(BinderWidgetSection.SECTION_1)) {
            if (pageWithParams.contains("my-products.json")) {
                CartEmptyWidgetBinder cartEmptyWidgetBinder = new CartEmptyWidgetBinder(parentActivity, parentActivity.getString(R.string.empty_my_products), R.drawable.ic_my_products_empty);
                adapter.addBinder(BinderWidgetSection.SECTION_1, cartEmptyWidgetBinder);
            } else if (pageWithParams.contains("my-orders.json")) {
                CartEmptyWidgetBinder cartEmptyWidgetBinder = new CartEmptyWidgetBinder(parentActivity, parentActivity.getString(R.string.empty_my_orders), R.drawable.ic_my_orders_empty);
                adapter.addBinder(BinderWidgetSection.SECTION_1, cartEmptyWidgetBinder);
            } else if (pageWithParams.contains("cartView.json") && isCartEmpty) {
                // An empty cart also hides the cart footer, pager and tabs before showing its
                // message.
                hideCartViews();
                CartEmptyWidgetBinder cartEmptyWidgetBinder = new CartEmptyWidgetBinder(parentActivity, parentActivity.getString(R.string.empty_cart), R.drawable.ic_my_cart_empty);
                adapter.addBinder(BinderWidgetSection.SECTION_1, cartEmptyWidgetBinder);

            } else if (pageWithParams.contains("-s.json")) {
                CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), pageWithParams);
                String url = pageWithParams;
                try {
                    url = URLDecoder.decode(pageWithParams, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {

                }
                // The search term is the decoded path without its last seven characters, which is
                // the length of "-s.json". For example, "milk%20bread-s.json" decodes to "milk
                // bread-s.json" and the message names "milk bread".
                ErrorMessageWidget errorMessageWidget = new ErrorMessageWidget(parentActivity, BinderWidgetTypes.ERROR_MESSAGE_WIDGET, "Sorry, we couldn't find any products for " + url.substring(0, url.length() - 7));
                adapter.addBinder(BinderWidgetSection.SECTION_1, errorMessageWidget);
            } else if (!isCartView) {
                String message;
                // A notifications path without "brands" gets the no-new-notifications text. Other
                // paths get the generic products text.
                if (pageWithParams.contains("brands") == false && pageWithParams.contains("notifications.json")) {
                    message = getString(R.string.no_new_notifications);
                } else {
                    message = "Sorry, we couldn't find any products on this page";
                }
                CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(), pageWithParams);
                ErrorMessageWidget errorMessageWidget = new ErrorMessageWidget(parentActivity, BinderWidgetTypes.ERROR_MESSAGE_WIDGET, message);
                adapter.addBinder(BinderWidgetSection.SECTION_1, errorMessageWidget);
            }
        }


    }

    /**
     * Each view is tested for null because this can run before the views are bound.
     */
    private void hideCartViews() {
        if (llCartDetailsAndCheckout != null) {
            llCartDetailsAndCheckout.setVisibility(View.GONE);
        }

        if (vpCart != null) {
            vpCart.setVisibility(View.GONE);
        }

        if (llSlidingTab != null) {
            llSlidingTab.setVisibility(View.GONE);
        }
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    /**
     * Reads "carouselDetails" only to make sure it exists. A missing key throws before anything is
     * added, and the exception is ignored. Both branches build the same banner combo.
     */
    public void addBannerComboWidget(JSONObject widgetJsonObject) {
        try {
            isTablet = parentActivity.getResources().getBoolean(R.bool.isTablet);
            JSONArray carouselArray = widgetJsonObject.getJSONArray("carouselDetails");
            ArrayList<CarouselItem> carouselItems = new ArrayList<>();
            if (!isTablet) {
                addBannerComboCarouselWidget(widgetJsonObject);
            } else {
                addBannerComboCarouselWidget(widgetJsonObject);
            }

        } catch (Exception ignored) {

        }

    }

    /**
     * Builds a banner combo from each "carouselDetails" entry and keeps its horizontal position
     * the same way addCarouselWidget does.
     */
    public void addBannerComboCarouselWidget(JSONObject widgetJsonObject) {
        try {
            ArrayList<CarouselItem> carouselItems = new ArrayList<>();
            JSONArray carouselArray = widgetJsonObject.getJSONArray("carouselDetails");
            JSONObject infoObject = new JSONObject();
            for (int i = 0; i < carouselArray.length(); i++) {
                infoObject = carouselArray.getJSONObject(i);
                CarouselItem carouselItem = new CarouselItem(infoObject);
                carouselItems.add(carouselItem);
            }

            BannerComboBinder bannerComboBinder = new BannerComboBinder(parentActivity, carouselItems, fragment, new BannerComboViewPagerAdapter.BannerViewPagerClickListener() {
                @Override
                public void onCarouselItemClick(CarouselItem carouselItem) {
                    try {
                        String url = carouselItem.getLink();
                        // A link of "#" marks an item that does not navigate.
                        if (!carouselItem.getLink().equals("#")) {
                            parentActivity.openPage(url);
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
            numberOfRows++;

            // On a normal load, a new (0, row) entry is recorded for this widget. On a cached
            // rebuild, the entry at this widget's index gives its starting position, and a fresh
            // entry is recorded only if the saved list is shorter.
            if (!isTotalPageIsInCache) {
                addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
            } else {
                if (widgetHorizontalScrollDetailsArrayList.size() > numberOfWidgetsAttached) {
                    bannerComboBinder.setVisibleItemPosition(widgetHorizontalScrollDetailsArrayList.get(numberOfWidgetsAttached).getHorizontalScrollPosition());
                } else {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }
            }

            // The widget index lets the binder report its position back to the matching entry in
            // widgetHorizontalScrollDetailsArrayList.
            bannerComboBinder.setWidgetIndex(numberOfWidgetsAttached);
            bannerComboBinder.setStartPositionOfWidget(numberOfRows - 1);
            adapter.addBinder(BinderWidgetSection.SECTION_1, bannerComboBinder);
            numberOfWidgetsAttached++;
        } catch (Exception ignored) {

        }


    }

    /**
     * Builds a swiping carousel from "carouselDetails". Each item opens its link unless the link
     * is "#". The carousel's first visible item is saved and restored through
     * widgetHorizontalScrollDetailsArrayList.
     */
    public void addCarouselWidget(JSONObject widgetJsonObject) {
        try {
            ArrayList<CarouselItem> carouselItems = new ArrayList<>();
            JSONArray carouselArray = widgetJsonObject.getJSONArray("carouselDetails");
            JSONObject infoObject = new JSONObject();
            for (int i = 0; i < carouselArray.length(); i++) {
                infoObject = carouselArray.getJSONObject(i);
                CarouselItem carouselItem = new CarouselItem(infoObject);
                carouselItems.add(carouselItem);
            }

            CarouselBinder carouselBinder = new CarouselBinder(parentActivity, carouselItems, fragment, new CarouselViewPageAdapter.CarouselViewPagerClickListener() {
                @Override
                public void onCarouselItemClick(CarouselItem carouselItem) {
                    try {
                        String url = carouselItem.getLink();
                        if (!carouselItem.getLink().equals("#")) {
                            parentActivity.openPage(url);
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
            numberOfRows++;
            if (!isTotalPageIsInCache) {
                addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
            } else {
                if (widgetHorizontalScrollDetailsArrayList.size() > numberOfWidgetsAttached) {
                    carouselBinder.setVisibleItemPosition(widgetHorizontalScrollDetailsArrayList.get(numberOfWidgetsAttached).getHorizontalScrollPosition());
                } else {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }
            }
            carouselBinder.setWidgetIndex(numberOfWidgetsAttached);
            // The binder reports its first visible item with its widget index. That updates the
            // saved entry so the position survives the page being reopened. An index outside the
            // list is ignored.
            carouselBinder.setVisibleItemListener(new CarouselBinder.VisibleItemListener() {
                @Override
                public void onVisibleItemSet(int firstVisible, int position) {

                    try {
                        widgetHorizontalScrollDetailsArrayList.get(position).setHorizontalScrollPosition(firstVisible);
                    } catch (Exception ignored) {

                    }
                }
            });
            carouselBinder.setStartPositionOfWidget(numberOfRows - 1);
            adapter.addBinder(BinderWidgetSection.SECTION_1, carouselBinder);
            numberOfWidgetsAttached++;
        } catch (Exception ignored) {

        }
    }

    /**
     * Switches the page into cart mode: clears the list, shows the cart footer and pager, and
     * caches the cart JSON under "cartViewJsonObject".
     */
    public void addCartViewWidget(JSONObject cartView) {
        isCartView = true;
        clearAdapterAndResetValues();
        showCartFooterAndSetValuesFromSharedPref();

        CacheJSON.putPageIntoCache(cartView, "cartViewJsonObject", parentActivity);

        // The pager adapter and tabs are built once. Later calls refresh the pages instead, and
        // the page selected in the pager is remembered by the activity.
        if (cartViewFragmentStatePagerAdapter == null) {
            cartViewFragmentStatePagerAdapter = new CartViewFragmentStatePagerAdapter(getChildFragmentManager(), parentActivity, slidingTabLayout);
            vpCart.setAdapter(cartViewFragmentStatePagerAdapter);
            vpCart.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    parentActivity.setDefaultCartViewPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            slidingTabLayout.setViewPager(vpCart, parentActivity);
            slidingTabLayout.setSelectedIndicatorColors(parentActivity.getResources().getColor(R.color.product_scroller_scrollbar));
        } else {
            // When the activity's default cart page is not the first, the offer page for zoppies
            // is refreshed as well.
            if (parentActivity.getDefaultCartViewPage() == 0) {
                cartViewFragmentStatePagerAdapter.updateCartProduct();
                cartViewFragmentStatePagerAdapter.updateCartOffer();
            } else {
                cartViewFragmentStatePagerAdapter.updateCartProduct();
                cartViewFragmentStatePagerAdapter.updateZoppieOffer();
                cartViewFragmentStatePagerAdapter.updateCartOffer();
            }
        }
    }

    /**
     * Empties the adapter and the row count. numberOfWidgetsAttached and the horizontal-position
     * list are left as they are.
     */
    public void clearAdapterAndResetValues() {
        adapter.removeAllBinders();
        numberOfRows = 0;
    }

    /**
     * Rebuilds the cart from the cart widget stored by CartUtils. With no variants, it marks the
     * cart empty and lets the empty-cart message be added. A missing "data" or "variants" key
     * leaves the list unchanged.
     */
    protected void reloadCartItemViewsAndHeader() {
        JSONObject cartWidgetParentObject = CartUtils.getCartViewWidget(getContext());
        try {
            JSONObject cartWidgetObject = cartWidgetParentObject.getJSONObject("data");

            if (cartWidgetObject.getJSONArray("variants").length() > 0) {
                clearAdapterAndResetValues();
                addCartViewWidget(cartWidgetObject);
                showCartFooterAndSetValuesFromSharedPref();
                isCartEmpty = false;
            } else {
                isCartEmpty = true;
                appendErrorWidgetIfAdapterLengthIsEmpty();
            }


        } catch (Exception ignored) {

        }

    }

    /**
     * Fills the footer from the stored cart totals, formatted to two decimals with the currency
     * symbol. The checkout button opens "checkout.json".
     */
    protected void showCartFooterAndSetValuesFromSharedPref() {
        llCartDetailsAndCheckout.setVisibility(View.VISIBLE);
        vpCart.setVisibility(View.VISIBLE);
        llSlidingTab.setVisibility(View.VISIBLE);

        Cart cart = new Cart(parentActivity);
        tvYouPay.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(Double.valueOf(cart.getYouPay())));
        // Savings are shown only when positive. Otherwise the text is set to zero without changing
        // the view's visibility.
        if (Double.compare(cart.getSavings(), 0.0) > 0) {
            tvsave.setVisibility(View.VISIBLE);
            tvsave.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(Double.valueOf(cart.getSavings())));
        } else {
            tvsave.setText(parentActivity.getResources().getString(R.string.currency_symbol) + " " + StringUtils.formatToTwoDecimalValue(Double.valueOf(0.0)));
        }

        rlCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.openPage("checkout.json");
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled. Retry requests the current pageNo again, and Cancel
     * goes back. It is shown only while the activity and this view are alive.
     */
    public void showErrorMessage(String message) {
        try {
            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.setMessage(message);
            commonDialogFragment.setPositiveButton("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchPage();
                }
            });
            commonDialogFragment.setNegativeButton("Cancel", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentActivity.onBackPressed();
                }
            });
            commonDialogFragment.setCancelable(false);
            if (parentActivity != null && !parentActivity.isActivityDestroyed && isFragVisible) {
                commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Adds a spacer row with no colour, using -1 as the colour id.
     */
    public void addSpaceBetweenWidgets() {
        addSpaceBetweenWidgets(-1);
    }

    /**
     * Counts as a row, so numberOfRows stays in step with row positions after the spacer.
     */
    public void addSpaceBetweenWidgets(int colorId) {
        SpaceBetweenWidgetsBinder spaceBetweenWidgetsBinder = new SpaceBetweenWidgetsBinder(parentActivity);
        spaceBetweenWidgetsBinder.setColorId(colorId);
        numberOfRows++;
        adapter.addBinder(BinderWidgetSection.SECTION_1, spaceBetweenWidgetsBinder);
    }

    /**
     * Adds a titled category list with two categories per row. When the count is odd, the last
     * category gets a row of its own. A spacer row follows.
     */
    public void addCategoryListWidget(JSONObject widgetJsonObject) {

        try {
            try {

                String categoryTitle = widgetJsonObject.getString("title");
                ProductGridTitleBinder productGridTitleBinder = new ProductGridTitleBinder(parentActivity, categoryTitle, R.color.White);
                numberOfRows++;
                adapter.addBinder(BinderWidgetSection.SECTION_1, productGridTitleBinder);
                // The title counts as a widget and, on a normal load, records a horizontal entry.
                // This keeps numberOfWidgetsAttached in line with the entry list.
                numberOfWidgetsAttached++;

                if (!isTotalPageIsInCache) {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }

            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }

            JSONArray catArray = widgetJsonObject.getJSONArray("categories");

            CategoryListBinder categoryListBinder;
            CategoryListBinderSpanSize2 categoryListBinderSpanSize2;

            CategoryDao categoryDao = daoSession.getCategoryDao();

            // Ids are loaded from categoryDao two at a time. For 5 ids, rows hold (0,1) and (2,3),
            // then id 4 alone, which adds three rows.
            if (catArray.length() % 2 == 0) {

                for (int i = 0; i < catArray.length(); i = i + 2) {
                    Category category1 = categoryDao.load(catArray.getLong(i));
                    Category category2 = categoryDao.load(catArray.getLong(i + 1));
                    categoryListBinderSpanSize2 = new CategoryListBinderSpanSize2(parentActivity, category1, category2, i);
                    numberOfRows++;
                    adapter.addBinder(BinderWidgetSection.SECTION_1, categoryListBinderSpanSize2);
                }
            } else {
                for (int i = 0; i < catArray.length(); ) {
                    if (i == catArray.length() - 1) {
                        Category category = categoryDao.load(catArray.getLong(i));
                        categoryListBinder = new CategoryListBinder(parentActivity, category, i);
                        numberOfRows++;
                        adapter.addBinder(BinderWidgetSection.SECTION_1, categoryListBinder);
                        i++;
                    } else {
                        Category category1 = categoryDao.load(catArray.getLong(i));
                        Category category2 = categoryDao.load(catArray.getLong(i + 1));
                        categoryListBinderSpanSize2 = new CategoryListBinderSpanSize2(parentActivity, category1, category2, i);
                        numberOfRows++;
                        adapter.addBinder(BinderWidgetSection.SECTION_1, categoryListBinderSpanSize2);
                        i = i + 2;
                    }
                }
            }

            addSpaceBetweenWidgets();

        } catch (Exception ignored) {

        }

    }

    /**
     * Adds the product grid. The first page builds the title, sort and filter state and the
     * footer. Every page then appends one row per product on phones, or fills rows of several
     * products on tablets. Each phone row's scroll callback requests the next page until
     * productCount reaches the server count.
     */
    public void addProductGridWidget(JSONObject productGridJSONObject) {
        int checkoutPersonalizationLevel = PersonalizationUtils.GET_PREFERRED_VARIANT;
        try {
            try {
                // A search's first page also gives the search view its suggestions.
                if (pageNo == 1 && pageWithParams.contains("-s.json")) {
                    parentActivity.showSearchSuggestions(productGridJSONObject.getJSONArray("variants"));
                }
                // A page with no variants only refreshes the brand filter state and returns. If it
                // has no filters, the activity's last brand list is kept so the filter screen
                // still has options.
                if (productGridJSONObject.getJSONArray("variants").length() == 0) {
                    setSelectedBrandList(productGridJSONObject);
                    if (productGridJSONObject.has("brandFilter") && productGridJSONObject.getJSONArray("brandFilter").length() > 0) {
                        setBrandList(productGridJSONObject);
                    } else {
                        brandList = parentActivity.getLastBrandList();
                    }
                    return;
                }
            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
                return;
            }

            // The level defaults to GET_PREFERRED_VARIANT when "personalisation_level" is missing.
            try {
                checkoutPersonalizationLevel = productGridJSONObject.getInt("personalisation_level");
            } catch (Exception ignored) {

            }

            VariantDao variantDao = daoSession.getVariantDao();

            try {
                // Only the first page builds the footer, the title and the sort data, so later
                // pages just append rows.
                if (pageNo == 1) {
                    addFooterViewWidget();
                    String productGridTitle = productGridJSONObject.getString("title");

                    setSelectedBrandList(productGridJSONObject);
                    setBrandList(productGridJSONObject);
                    // The brand list is stored on the activity so a later empty result can reuse
                    // it.
                    parentActivity.setLastBrandList(brandList);
                    final ProductGridTitleBinder productGridTitleBinder = new ProductGridTitleBinder(parentActivity, productGridTitle);
                    sortItemArrayList = new ArrayList<>();
                    // Options are kept in the JSON object's key order. The key labelled
                    // "Relevance" is remembered so sorting by something else turns off
                    // personalisation.
                    if (productGridJSONObject.has("sort")) {
                        JSONObject sort = productGridJSONObject.getJSONObject("sort");
                        currentSelectedParam = sort.getString("current");
                        if (sort.has("options")) {
                            JSONObject options = sort.getJSONObject("options");
                            Iterator<String> iterator = options.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = options.getString(key);
                                sortItemArrayList.add(new SortItem(value, key));
                                if (value.equalsIgnoreCase("Relevance")) {
                                    relevanceKey = key;
                                }
                            }
                        }
                    }

                    // The current sort key is captured once, so the dialog marks the sort that was
                    // active when this page was built.
                    final String selectedSortParam = currentSelectedParam;
                    // Runs after both lists are filled, because visibility depends on whether
                    // brands or sort options exist.
                    setFilterOrSortVisibility(productGridTitleBinder);
                    final ProductGridTitleBinder.OnFilterSortClickListener listener = new ProductGridTitleBinder.OnFilterSortClickListener() {
                        @Override
                        public void onFilterClick() {
                            if (selectedBrands != null && brandList != null) {
                                parentActivity.startBrandActivity(selectedBrands, brandList, pageWithParams);
                            }
                        }

                        @Override
                        public void onSortClick() {
                            SortByDailogFragment sortByDailogFragment = new SortByDailogFragment();
                            sortByDailogFragment.setStyle(0,
                                    android.R.style.Theme_Panel);
                            sortByDailogFragment.setSortItems(sortItemArrayList);
                            sortByDailogFragment.setSelectedSortItemParam(selectedSortParam);
                            sortByDailogFragment.setOnSortItemClickListener(new SortByDailogFragment.OnSortItemClickListener() {
                                @Override
                                public void onItemClick(String itemParam) {
                                    ArrayList<String> params = new ArrayList<>();
                                    params.add(itemParam);
                                    // Picking an option reloads the page with its "sort" parameter
                                    // replaced by the chosen key.
                                    parentActivity.reloadCurrentFragmentWithNewUrl(StringUtils.modifyParams(pageWithParams, "sort", params));
                                }
                            });
                            sortByDailogFragment.show(parentActivity.getSupportFragmentManager(), "SORT_DIALOG");

                        }
                    };
                    ((TextView) rlProductGridTitle.findViewById(R.id.tv_heading_title_1)).setText(productGridTitle);
                    // The sticky title's buttons call the same listener as the in-list title, so
                    // both behave the same way.
                    rlProductGridTitle.findViewById(R.id.ll_sort).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSortClick();
                        }
                    });
                    rlProductGridTitle.findViewById(R.id.ll_filter).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onFilterClick();
                        }
                    });

                    productGridTitleBinder.setOnFilterSortClickListener(listener);
                    numberOfRows++;
                    // Stored after the increment, so productGridTitleRow - 1 is the title's
                    // adapter position.
                    productGridTitleRow = numberOfRows;
                    adapter.addBinder(BinderWidgetSection.SECTION_1, productGridTitleBinder);

                    Display display = parentActivity.getWindowManager().getDefaultDisplay();
                    context = parentActivity.getApplicationContext();
                    int sizeOfCell = (int) context.getResources().getDimension(R.dimen.product_scroller_width);
                    int widthOfScreen = display.getWidth();
                    int numberOfProductsInOneRow = UserInterfaceUtils.getNumberOfProductsInOneRow(context);
                    // This is the free width split evenly around each product. For example, a 1080
                    // px screen with 300 px cells and 3 per row gives (1080 - 900) / 6 = 30 px.
                    finalExtraSpace = (widthOfScreen - sizeOfCell * numberOfProductsInOneRow) / (2 * numberOfProductsInOneRow);
                    finalNumberOfProductsInOneRow = numberOfProductsInOneRow;
                    decorateTopView = true;
                    numberOfWidgetsAttached++;
                    if (!isTotalPageIsInCache) {
                        addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                    }

                }

            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }


            try {
                // The server count is what the scroll callbacks compare productCount against. If
                // it is missing, it keeps its previous value.
                totalProductCount = productGridJSONObject.getLong("count");
            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }

            if (productGridJSONObject.getJSONArray("variants").length() == 0) {
                return;
            }
            JSONArray jsonArray = null;
            try {
                ArrayList<Variant> variantList = new ArrayList<>();
                jsonArray = productGridJSONObject.getJSONArray("variants");
                isTablet = parentActivity.getResources().getBoolean(R.bool.isTablet);
                // On phones each product is its own row, and each row carries the callbacks for
                // cart changes, navigation, variants and paging.
                if (!isTablet) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final Variant variant = variantDao.load(jsonArray.getLong(i));

                        variantList.add(variant);
                        ProductGridItemViewBinder productGridItemViewBinder = null;

                        // With no personalisation, or with any sort other than relevance, the
                        // variant is shown as loaded. Otherwise PersonalizationUtils chooses the
                        // preferred variant or the offer variant for the product.
                        if ((checkoutPersonalizationLevel == PersonalizationUtils.NO_PERSONALISATION_REQUIRED) || (relevanceKey != null && StringUtils.isStringNotNull(currentSelectedParam) && !currentSelectedParam.equals(relevanceKey))) {
                            productGridItemViewBinder = new ProductGridItemViewBinder(parentActivity, variantList.get(i), adapter);
                        } else if (checkoutPersonalizationLevel == PersonalizationUtils.GET_PREFERRED_VARIANT) {
                            Variant preferredVariant = PersonalizationUtils.getPreferredVariant(context, variant);
                            productGridItemViewBinder = new ProductGridItemViewBinder(parentActivity, preferredVariant, adapter);
                        } else if (checkoutPersonalizationLevel == PersonalizationUtils.GET_OFFER_VARIANTS) {
                            Variant offerPreferredVariant = PersonalizationUtils.getOfferPreferredVariantForProduct(variant);
                            productGridItemViewBinder = new ProductGridItemViewBinder(parentActivity, offerPreferredVariant, adapter);
                        }

                        productGridItemViewBinder.setOnNotifyMeClickListener(new OnItemNotifyMeClickListener() {
                            @Override
                            public void onNotifyMeClick(String url) {
                                parentActivity.clickNotifyMe(url);
                            }
                        });

                        productGridItemViewBinder.setOnItemAddedOrRemovedOrChangedListener(new OnItemAddedOrRemovedOrChangedListener() {

                            @Override
                            public void addOrRemoveCartAnimation(ImageView imageView, String notificationForAnimation) {
                                // Adding animates the product image towards the cart icon.
                                // Removing animates from the icon back to the image, scaled by the
                                // list-grid fraction.
                                if (notificationForAnimation.equals("addToCart")) {
                                    ImageToCartAnimationUtils animationUtil = new ImageToCartAnimationUtils();
                                    animationUtil.attachActivity(parentActivity).setTargetView(imageView).setDestView(parentActivity.ivCartIcon).startAnimation();
                                } else if (notificationForAnimation.equals("removeFromCart")) {
                                    CartToImageAnimationUtils animationUtil = new CartToImageAnimationUtils();
                                    animationUtil.attachActivity(parentActivity).setTargetView(parentActivity.ivCartIcon).setDestView(imageView)
                                            .startAnimation(parentActivity.getResources().getFraction(R.fraction.remove_from_cart_scale_factor_list_grid, 1, 1));
                                }
                            }

                            @Override
                            public void addedOrRemovedOrChanged(Variant variant, String flag) {
                                parentActivity.updateCart(variant, flag);
                            }

                        });

                        productGridItemViewBinder.setOnProductItemImageItemClickListener(new ProductGridItemViewBinder.OnProductItemImageItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, Variant variant) {
                                parentActivity.openPage(variant.getUrl());

                            }
                        });

                        productGridItemViewBinder.setOpenPincodeFieldCallback(new OpenPincodeFieldCallback() {
                            @Override
                            public void openPincodeField() {
                                parentActivity.showPincodeEditField();
                            }
                        });


                        productGridItemViewBinder.setOnVariantItemClickListener(new ProductGridItemViewBinder.OnVariantItemClickListener() {
                            @Override
                            public void onItemClick(View view, View firstChild, View firstSibling, int position, Variant variant, ProductScrollerItemChangeListener productScrollerItemChangeListener, View viewIfExpanded) {
                                // Variant clicks may scroll the list so the variants dialog fits
                                // below the item before it opens.
                                scrollRecyclerView(view, firstChild, firstSibling, position, variant, productScrollerItemChangeListener, true, viewIfExpanded);
                            }
                        });

                        productGridItemViewBinder.setOnSimilarItemClickListener(new ProductGridItemViewBinder.OnSimilarItemClickListener() {
                            @Override
                            public void onSimilarItemClick(Product product) {
                                parentActivity.getSimilarProducts(product);
                            }
                        });


                        numberOfRows++;
                        productCount++;
                        // When a row asks for more, paging stops once productCount equals the
                        // server count. For example, with a count of 45, after pages of 20 and 20
                        // (40 added) page 3 is requested; after it brings 5 more (45), the footer
                        // is disabled.
                        productGridItemViewBinder.setOnScrollListener(new OnScrollListener() {
                            @Override
                            public void onScroll(int linearLayoutManager) {
                                if (productCount == totalProductCount) {
                                    removeFooterWidget();
                                } else {
                                    pageNo++;
                                    fetchPage();
                                }
                            }
                        });
                        productGridItemViewBinder.setWidgetBinder(WidgetBinder.this);
                        // Set after the increment, so it is this row's adapter position.
                        productGridItemViewBinder.setStartPositionOfWidget(numberOfRows - 1);
                        adapter.addBinder(BinderWidgetSection.SECTION_1, productGridItemViewBinder);
                    }

                } else {

                    // On tablets, products are packed into rows of finalNumberOfProductsInOneRow.
                    // A new page first fills the last row left from the previous page, then starts
                    // new rows.
                    for (int i = 0; i < jsonArray.length(); ) {
                        ArrayList<Variant> list = new ArrayList<>();
                        ProductGridItemViewBinderTablet productGridItemViewBinder;
                        int countOfProductsInTheNewRow;
                        if (adapter.findBinder(BinderWidgetSection.SECTION_1, adapter.countBinders(BinderWidgetSection.SECTION_1) - 1) instanceof ProductGridItemViewBinderTablet) {
                            // The last row's free slots are filled first. For example, with 3 per
                            // row, a last row holding 2 products and a page of 5, product 0 joins
                            // that row, products 1 to 3 make a new row, and on the next pass
                            // product 4 starts another row.
                            int countOfProductsToBeAddedInTheProductScroller = finalNumberOfProductsInOneRow - ((ProductGridItemViewBinderTablet) adapter.findBinder(BinderWidgetSection.SECTION_1, adapter.countBinders(BinderWidgetSection.SECTION_1) - 1)).getProductListSize();
                            for (int j = i; j < Math.min(i + countOfProductsToBeAddedInTheProductScroller, jsonArray.length()); j++) {
                                ((ProductGridItemViewBinderTablet) adapter.findBinder(BinderWidgetSection.SECTION_1, adapter.countBinders(BinderWidgetSection.SECTION_1) - 1)).addVariantToProductScroller(variantDao.load(jsonArray.getLong(j)));
                            }
                            i = i + countOfProductsToBeAddedInTheProductScroller;
                            productCount = productCount + countOfProductsToBeAddedInTheProductScroller;
                            countOfProductsInTheNewRow = Math.min(finalNumberOfProductsInOneRow, jsonArray.length() - i);
                            for (int j = i; j < Math.min(i + countOfProductsInTheNewRow, jsonArray.length()); j++) {
                                list.add(variantDao.load(jsonArray.getLong(j)));
                            }
                            productGridItemViewBinder = new ProductGridItemViewBinderTablet(parentActivity, list, WidgetBinder.this, finalExtraSpace, false);
                            productCount = productCount + countOfProductsInTheNewRow;
                            i = i + countOfProductsInTheNewRow;
                        } else {
                            countOfProductsInTheNewRow = Math.min(finalNumberOfProductsInOneRow, jsonArray.length() - i);
                            for (int j = i; j < Math.min(i + countOfProductsInTheNewRow, jsonArray.length()); j++) {
                                list.add(variantDao.load(jsonArray.getLong(j)));
                            }
                            i = i + countOfProductsInTheNewRow;
                            productCount = productCount + countOfProductsInTheNewRow;
                            // Only the first row built after the grid title gets top decoration,
                            // so later rows and later pages are created without it.
                            if (decorateTopView) {
                                productGridItemViewBinder = new ProductGridItemViewBinderTablet(parentActivity, list, WidgetBinder.this, finalExtraSpace, true);
                                decorateTopView = false;
                            } else {
                                productGridItemViewBinder = new ProductGridItemViewBinderTablet(parentActivity, list, WidgetBinder.this, finalExtraSpace, false);
                            }
                        }
                        numberOfRows++;
                        productGridItemViewBinder.setStartPositionOfWidget(numberOfRows - 1);
                        adapter.addBinder(BinderWidgetSection.SECTION_1, productGridItemViewBinder);
                    }

                }

            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }


        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }


    }

    /**
     * Shows sort, filter or both on both copies of the title. When neither list has entries, the
     * visibility is left unchanged.
     */
    private void setFilterOrSortVisibility(ProductGridTitleBinder productGridTitleBinder) {
        if (brandList != null && brandList.size() > 0 && sortItemArrayList != null && sortItemArrayList.size() > 0) {
            productGridTitleBinder.setShouldFilterBeVisible(true);
            productGridTitleBinder.setShouldSortBeVisible(true);
            rlProductGridTitle.findViewById(R.id.ll_sort).setVisibility(View.VISIBLE);
            rlProductGridTitle.findViewById(R.id.ll_filter).setVisibility(View.VISIBLE);
        } else if (brandList != null && brandList.size() > 0) {
            productGridTitleBinder.setShouldFilterBeVisible(true);
            productGridTitleBinder.setShouldSortBeVisible(false);
            rlProductGridTitle.findViewById(R.id.ll_sort).setVisibility(View.GONE);
            rlProductGridTitle.findViewById(R.id.ll_filter).setVisibility(View.VISIBLE);
        } else if (sortItemArrayList != null && sortItemArrayList.size() > 0) {
            productGridTitleBinder.setShouldFilterBeVisible(false);
            productGridTitleBinder.setShouldSortBeVisible(true);
            rlProductGridTitle.findViewById(R.id.ll_sort).setVisibility(View.VISIBLE);
            rlProductGridTitle.findViewById(R.id.ll_filter).setVisibility(View.GONE);
        }


    }

    private void setSelectedBrandList(JSONObject productGridJSONObject) {
        // Starts a new list on every call, so brands from an earlier page are not kept.
        selectedBrands = new ArrayList<>();
        try {
            if (productGridJSONObject.has("selected_brands")) {
                JSONArray selectedBrand = productGridJSONObject.getJSONArray("selected_brands");
                for (int i = 0; i < selectedBrand.length(); i++) {
                    selectedBrands.add(selectedBrand.getString(i));
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void setBrandList(JSONObject productGridJSONObject) {
        try {
            // A bad entry stops the loop, keeping the ids read before it.
            brandList = new ArrayList<>();
            if (productGridJSONObject.has("brandFilter")) {
                JSONArray brands = productGridJSONObject.getJSONArray("brandFilter");
                for (int i = 0; i < brands.length(); i++) {
                    Long brandId = brands.getJSONObject(i).getLong("id");
                    brandList.add(brandId);
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Opens the variants dialog for a multi-variant product. If the dialog's estimated height does
     * not fit below the item, the list scrolls first. The estimate is the variant count times the
     * measured row height plus a 30 dp margin, capped by the screen height minus the sticky
     * header, action bar and status bar.
     */
    public void scrollRecyclerView(final View itemView, final View firstChildVariantList, final View changedChildVariantList, final int position, final Variant variant, final ProductScrollerItemChangeListener listener, final boolean isGridItem, final View viewIfExpanded) {
        LayoutInflater inflater = parentActivity.getLayoutInflater();
        View productScrollerVariantItemView = inflater.inflate(R.layout.product_scroller_variant_item_view, null);
        Product product = variant.getProduct();
        int[] x = new int[2];
        itemView.getLocationOnScreen(x);
        int height = UserInterfaceUtils.display.getHeight();
        productScrollerVariantItemView.measure(0, 0);

        float density = parentActivity.getResources().getDisplayMetrics().density;
        int margin = UserInterfaceUtils.dpToPixelConversion(30, density);
        int listSize = product.getVariants().size();
        int listHeight = listSize * (productScrollerVariantItemView.getMeasuredHeight() + margin);

        int stickyHeaderHeight = firstChildVariantList.getHeight();
        int actionBarHeight = UserInterfaceUtils.getActionBarHeight(parentActivity.getResources().getDisplayMetrics().density);
        int statusBarHeight = UserInterfaceUtils.getStatusBarHeight(parentActivity.getResources().getDisplayMetrics().density);
        listHeight = Math.min(listHeight, height - stickyHeaderHeight - actionBarHeight - statusBarHeight);

        // x[1] is the item's top on screen. For example, with a 1920 px screen, an item at 1500
        // and a 600 px list, only 420 px are free, so the list scrolls by 180 px. A product with a
        // single variant opens no dialog.
        if (product.getVariants().size() > 1 && listHeight > height - x[1]) {
            // Show the variants dialog only once the list has scrolled enough to fit it
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The one-shot listener removes itself at the first idle state, so the
                        // dialog opens once after the scroll settles.
                        recyclerView.removeOnScrollListener(this);
                        parentActivity.showProductScrollerVariantsDialog(itemView, firstChildVariantList, changedChildVariantList, position, variant, listener, isGridItem, viewIfExpanded);
                    }
                }
            });

            int scrollBy = listHeight - (height - x[1]);
            recyclerView.smoothScrollBy(0, scrollBy);
        } else if (product.getVariants().size() > 1) {
            parentActivity.showProductScrollerVariantsDialog(itemView, firstChildVariantList, changedChildVariantList, position, variant, listener, isGridItem, viewIfExpanded);
        }

    }

    /**
     * Marks the footer as disabled once every item has been loaded.
     */
    public void removeFooterWidget() {
        footerWidgetBinder.updateIsFooterEnabled(false);
    }

    /**
     * The footer goes into SECTION_2 so it stays below all SECTION_1 rows, whatever is appended
     * later.
     */
    public void addFooterViewWidget() {
        footerWidgetBinder = new FooterWidgetBinder(parentActivity, BinderWidgetTypes.FOOTER);
        footerWidgetBinder.updateIsFooterEnabled(true);
        adapter.addBinder(BinderWidgetSection.SECTION_2, footerWidgetBinder);
    }

    public void addProductScrollerWidget(JSONObject productScrollerWidgetJSONObject) {
        // A scroller outside checkout.
        this.addProductScrollerWidget(productScrollerWidgetJSONObject, false);
    }

    public void addProductScrollerWidget(JSONObject productScrollerWidgetJSONObject,
                                         boolean fromCheckout) {
        int checkoutPersonalizationLevel = PersonalizationUtils.GET_PREFERRED_VARIANT;
        try {
            // The level defaults to GET_PREFERRED_VARIANT when "personalisation_level" is missing.
            checkoutPersonalizationLevel = productScrollerWidgetJSONObject.getInt("personalisation_level");
        } catch (Exception ignored) {

        }

        try {
            if (productScrollerWidgetJSONObject.getJSONArray("variants").length() == 0) {
                return;
            }
            ArrayList<Variant> variantsArrayList = new ArrayList<>();
            VariantDao variantDao = daoSession.getVariantDao();
            try {
                JSONArray jsonArray = productScrollerWidgetJSONObject.getJSONArray("variants");

                // Variant ids with no stored variant are skipped, so the scroller may show fewer
                // items than the JSON lists.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Variant variant = variantDao.load(jsonArray.getLong(i));
                    if (variant != null) {
                        if (checkoutPersonalizationLevel == PersonalizationUtils.GET_PREFERRED_VARIANT) {
                            Variant preferredVariant = PersonalizationUtils.getPreferredVariant(getContext(), variant);
                            variantsArrayList.add(preferredVariant);
                        } else if (checkoutPersonalizationLevel == PersonalizationUtils.GET_OFFER_VARIANTS) {
                            Variant offerPreferredVariant = PersonalizationUtils.getOfferPreferredVariantForProduct(variant);
                            variantsArrayList.add(offerPreferredVariant);
                        } else {
                            variantsArrayList.add(variant);
                        }
                    }
                }
            } catch (Exception ignored) {

            }

            String title = null;
            String viewAllURL = null;
            try {
                title = productScrollerWidgetJSONObject.getString("title");
                if (productScrollerWidgetJSONObject.has("viewAllURL")) {
                    viewAllURL = productScrollerWidgetJSONObject.getString("viewAllURL");
                }
            } catch (Exception ignored) {

            }

            ProductScrollerBinder productScrollerBinder = new ProductScrollerBinder(parentActivity, BinderWidgetTypes.PRODUCT_SCROLLER, variantsArrayList, title, viewAllURL, fromCheckout, pageWithParams);
            numberOfRows++;

            // On a normal load, a new (0, row) entry is recorded. On a cached rebuild, the saved
            // entry at this widget's index gives the first visible item. This matches the carousel
            // bookkeeping.
            if (!isTotalPageIsInCache) {
                addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
            } else {
                if (widgetHorizontalScrollDetailsArrayList.size() > numberOfWidgetsAttached) {
                    productScrollerBinder.setFirstVisibleItemPosition(widgetHorizontalScrollDetailsArrayList.get(numberOfWidgetsAttached).getHorizontalScrollPosition());
                } else {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }
            }

            productScrollerBinder.setWidgetIndex(numberOfWidgetsAttached);

            productScrollerBinder.setVisibleItemListener(new ProductScrollerBinder.FirstVisibleItemListener() {
                @Override
                public void onVisibleItemSet(int firstVisible, int position) {
                    try {
                        widgetHorizontalScrollDetailsArrayList.get(position).setHorizontalScrollPosition(firstVisible);
                    } catch (Exception ignored) {

                    }

                }
            });

            productScrollerBinder.setScrollListener(new ProductScrollerBinder.ScrollListener() {
                @Override
                public void onScrollListener(View itemView, View firstChildVariantList, View changedChildVariantList, int position, Variant variant, ProductScrollerItemChangeListener listener, View viewIfExpanded) {
                    scrollRecyclerView(itemView, firstChildVariantList, changedChildVariantList, position, variant, listener, false, viewIfExpanded);
                }
            });

            // Adding an item from a checkout scroller re-fetches totals with the stored coupon,
            // slot and payment option. Outside checkout, checkoutJsonData is null and nothing
            // happens.
            productScrollerBinder.setOnAdapterNotify(new ProductScrollerBinder.AdapterNotify() {
                @Override
                public void onItemAdded() {
                    if (checkoutHelper != null && checkoutJsonData != null) {
                        fetchTransactionDetails();
                    }
                }
            });

            productScrollerBinder.setStartPositionOfWidget(numberOfRows - 1);
            adapter.addBinder(BinderWidgetSection.SECTION_1, productScrollerBinder);
            numberOfWidgetsAttached++;
        } catch (Exception ignored) {

        }


    }

    /**
     * Builds the return request from the items the user edited. An item with quantity 0 and both
     * reason and action at -1 is skipped. A fully chosen item is sent, and a partly chosen one
     * shows an error and sends nothing.
     */
    public void setParamsForInitiateReturns(ArrayList<Variant> returnItems, String referenceNumber, String pickupDate, String pickupTime) {
        RequestParams requestParams = new RequestParams();
        int index = 0;
        boolean isSelected = false;

        for (int i = 0; i < returnItems.size(); i++) {
            Variant tempVariant = returnItems.get(i);

            if (!((tempVariant.getReplaceQuantity() == 0) && (tempVariant.getReplaceAction() == -1) && (tempVariant.getReplaceReason() == -1))) {
                if (tempVariant.getReplaceQuantity() > 0 && tempVariant.getReplaceAction() != -1 && tempVariant.getReplaceReason() != -1) {
                    int reason = tempVariant.getReplaceReason();
                    int action = tempVariant.getReplaceAction();
                    ArrayList<ReturnReason> returnReasons = tempVariant.getReturnReasons();
                    // The action key is taken from the actions allowed for the chosen reason,
                    // indexed by the chosen action position.
                    ArrayList<ActionAllowed> actionAllowedsForThisReason = returnReasons.get(reason).getActionAlloweds();

                    // Sent items are numbered consecutively from zero, so skipped items leave no
                    // gaps. For example, the first sent item uses returns[0][id],
                    // returns[0][reason] and so on.
                    String id = "returns[" + index + "][id]";
                    String reasonString = "returns[" + index + "][reason]";
                    String actionString = "returns[" + index + "][action]";
                    String quantity = "returns[" + index + "][quantity]";

                    requestParams.put(id, tempVariant.getOrderItemId());
                    requestParams.put(reasonString, returnReasons.get(reason).getKey());
                    requestParams.put(actionString, actionAllowedsForThisReason.get(action).getKey());
                    requestParams.put(quantity, tempVariant.getReplaceQuantity());
                    index++;
                    isSelected = true;
                } else {
                    showErrorDialog(parentActivity.getResources().getString(R.string.review_your_return_items));
                    return;
                }
            }
        }

        // Order, date and time are added only when at least one item was sent. Otherwise the user
        // is told nothing was selected.
        if (isSelected) {
            requestParams.put("order", referenceNumber);
            requestParams.put("preferred_date", pickupDate);
            requestParams.put("preferred_time", pickupTime);
            parentActivity.sendInitiateReturnsParams(requestParams);
        } else {
            showErrorDialog(parentActivity.getResources().getString(R.string.you_have_not_selected_any_items_for_return));
        }
    }

    /**
     * A dialog with an OK button only, shown while the activity and this view are alive.
     */
    private void showErrorDialog(String message) {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setMessage(message);
        commonDialogFragment.setTitle("ERROR");
        commonDialogFragment.setPositiveButton("OK", null);
        commonDialogFragment.setNegativeButton(null, null);
        if (parentActivity != null && !parentActivity.isActivityDestroyed && isFragVisible)
            commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
    }

    /**
     * Reads the order and the optional slot data for a return. If the slot data fails to parse, it
     * becomes null, and any slots read before the failure are still passed on.
     */
    public void addInitiateReturns(JSONObject returnJSONObject) {
        ArrayList<String> allSlotsArrayList = new ArrayList<>();
        JSONObject jsonOrder;

        try {
            jsonOrder = returnJSONObject.getJSONObject("selectedOrder");
            final Order order = new Order(jsonOrder);



            SlotData slotData = null;
            try {
                JSONObject jsonSlotData;
                if (returnJSONObject.has("slotData")) {
                    jsonSlotData = returnJSONObject.getJSONObject("slotData");
                    slotData = new SlotData(jsonSlotData);
                }

                if (returnJSONObject.has("allSlots")) {
                    for (int i = 0; i < returnJSONObject.getJSONArray("allSlots").length(); i++) {
                        allSlotsArrayList.add(returnJSONObject.getJSONArray("allSlots").getString(i));
                    }
                }
            } catch (Exception ignored) {
                slotData = null;
            }

            addInitiateReturnItemsWidget(order, slotData, allSlotsArrayList);
        } catch (Exception ignored) {

        }

    }

    /**
     * Adds one editable row per order item, followed by a slot picker whose confirm button sends
     * the return.
     */
    private void addInitiateReturnItemsWidget(final Order order, SlotData slotData, ArrayList<String> allSlotsArrayList) {
        final ArrayList<Variant> returnItems = order.getVariants();

        for (int i = 0; i < returnItems.size(); i++) {
            Variant tempVariant = returnItems.get(i);
            final InitiateReturnItemsBinder initiateReturnItemsBinder = new InitiateReturnItemsBinder(parentActivity, tempVariant);
            numberOfRows++;
            initiateReturnItemsBinder.setStartPositionOfWidget(numberOfRows - 1);
            adapter.addBinder(BinderWidgetSection.SECTION_1, initiateReturnItemsBinder);

            // The -1 marks mean "not chosen yet". setParamsForInitiateReturns uses them to tell
            // untouched items from partly chosen ones.
            tempVariant.setReplaceReason(-1);
            tempVariant.setReplaceAction(-1);

            // Each row's dialogs edit the variant at its own index in the order's list.
            final ArrayList<Variant> variants = returnItems;
            final int position = i;
            initiateReturnItemsBinder.setOnReasonClickListener(new InitiateReturnItemsBinder.ReasonClickListener() {
                @Override
                public void onReasonClick(int selectedReasonPosition) {
                    showActionOrReasonDialog("reason", selectedReasonPosition, initiateReturnItemsBinder, variants.get(position));
                }
            });

            initiateReturnItemsBinder.setOnActionClickListener(new InitiateReturnItemsBinder.ActionClickListener() {
                @Override
                public void onActionClick(int selectedActionPosition) {
                    showActionOrReasonDialog("action", selectedActionPosition, initiateReturnItemsBinder, variants.get(position));
                }
            });
        }

        // A pickup order opens the slot picker in pickup mode. The true flag marks it as a return
        // picker.
        RescheduleSlotWidgetBinder rescheduleSlotWidgetBinder = getRescheduleSlotWidgetBinder(allSlotsArrayList, slotData, true, order.getType().equalsIgnoreCase("PICKUP") ? true : false);
        numberOfRows++;
        rescheduleSlotWidgetBinder.setConfirmButtonText(parentActivity.getString(R.string.initiate_return));
        rescheduleSlotWidgetBinder.setOnConfirmClickListener(new RescheduleSlotWidgetBinder.OnConfirmClickListener() {
            @Override
            public void onClick(final String date, final String time) {
                setParamsForInitiateReturns(returnItems, order.getReferenceNumber(), date, time);
            }
        });
        adapter.addBinder(BinderWidgetSection.SECTION_1, rescheduleSlotWidgetBinder);
    }

    /**
     * Opens a single-choice list of the variant's actions or return reasons with the current
     * choice marked. Any other type opens nothing.
     */
    private void showActionOrReasonDialog(final String type, int selectedPosition, final InitiateReturnItemsBinder initiateReturnItemsBinder, final Variant variant) {
        AlertDialog.Builder alert = new AlertDialog.Builder(parentActivity);

        CharSequence[] charSequences;

        if (type.equals("action")) {
            alert.setTitle("Select Action");
            ArrayList<CharSequence> items = new ArrayList<>();
            for (int i = 0; i < variant.getActions().size(); i++) {
                items.add(variant.getActions().get(i).getValue());
            }
            charSequences = items.toArray(new CharSequence[items.size()]);
        } else if (type.equals("reason")) {
            alert.setTitle("Select Reason");
            ArrayList<CharSequence> items = new ArrayList<>();
            for (int i = 0; i < variant.getReturnReasons().size(); i++) {
                items.add(variant.getReturnReasons().get(i).getValue());
            }
            charSequences = items.toArray(new CharSequence[items.size()]);
        } else {
            return;
        }

        alert.setSingleChoiceItems(charSequences, selectedPosition, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The dialog closes as soon as an item is picked, after the choice is stored.
                sendBackSelectedOption(type, initiateReturnItemsBinder, variant, item);
                dialog.dismiss();// dismiss the alertbox
            }

        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Stores the picked index on both the row binder and the variant. The variant's copy is what
     * setParamsForInitiateReturns reads. Every row is then re-bound.
     */
    private void sendBackSelectedOption(String type, InitiateReturnItemsBinder initiateReturnItemsBinder, Variant variant, int item) {
        if (type.equals("reason")) {
            initiateReturnItemsBinder.setSelectedReason(item);
            variant.setReplaceReason(item);
        } else if (type.equals("action")) {
            initiateReturnItemsBinder.setSelectedAction(item);
            variant.setReplaceAction(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds an order header, then either the read-only returned items or the return form, depending
     * on the order's return status. Any other status leaves only the header.
     */
    public void addReturnItemsWidget(JSONObject jsonObject) {
        try {
            JSONObject jsonOrder = jsonObject.getJSONObject("selectedOrder");
            Order order = new Order(jsonOrder);

            if (order != null) {
                ReturnsHeaderBinder returnsHeaderBinder = new ReturnsHeaderBinder(parentActivity, order.getReferenceNumber());
                adapter.addBinder(BinderWidgetSection.SECTION_1, returnsHeaderBinder);
            }
            if (order.getReturnStatus().equals("PLACED_FOR_RETURN")) {
                addViewReturnsWidget(order.getVariants());
            } else if (order.getReturnStatus().equals("RETURNABLE")) {
                addInitiateReturns(jsonObject);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Read-only rows for items already placed for return. These are not counted in numberOfRows.
     */
    public void addViewReturnsWidget(ArrayList<Variant> returnedItems) {
        ViewReturnsItemBinder returnsItemBinder;
        for (int i = 0; i < returnedItems.size(); i++) {
            returnsItemBinder = new ViewReturnsItemBinder(parentActivity, returnedItems.get(i));
            adapter.addBinder(BinderWidgetSection.SECTION_1, returnsItemBinder);
        }

    }

    /**
     * Starts app indexing for this page as a view action on base_url plus the page path, and only
     * when a title is known. The end call in onDestroyView builds the same action.
     */
    private void connectGoogleApiClientAndStartIndexing(){
        if(googleApiClient!=null && pageTitle!=null && pageWithParams!=null) {
            googleApiClient.connect();
            com.google.android.gms.appindexing.Action viewAction = com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction", pageTitle, Uri.parse(getContext().getString(R.string.base_url) + pageWithParams));
            AppIndex.AppIndexApi.start(googleApiClient, viewAction);
        }
    }

    private void disconnectGoogleApiClientAndEndIndexing(){
        if(googleApiClient!=null && pageTitle!=null && pageWithParams!=null) {
            com.google.android.gms.appindexing.Action viewAction = com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction", pageTitle, Uri.parse(getContext().getString(R.string.base_url) + pageWithParams));
            AppIndex.AppIndexApi.end(googleApiClient, viewAction);
            googleApiClient.disconnect();
        }
    }

    /**
     * With "content", the list is moved into the nested scroll view and its own nested scrolling
     * is turned off, so the outer view does the scrolling. Without content, nothing is added.
     */
    public void addHTMLBlockWidget(JSONObject htmlBlockJsonObject) {
        boolean hasContent = htmlBlockJsonObject.has("content");
        try {
            if (hasContent) {
                // Move the list into the nested scroll view used for HTML content
                srRefresh.removeView(recyclerView);
                NestedScrollView nestedScrollView = (NestedScrollView) containerView.findViewById(R.id.ns_html);
                nestedScrollView.setVisibility(View.VISIBLE);
                nestedScrollView.addView(recyclerView);
                // Below API 21, the compat helper sets the flag, because the view method is not
                // available there.
                if (Build.VERSION.SDK_INT < 21) {
                    ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                } else {
                    recyclerView.setNestedScrollingEnabled(false);
                }
                HTMLBlockBinder htmlBlockBinder = new HTMLBlockBinder(parentActivity, htmlBlockJsonObject.getString("content"));
                adapter.addBinder(BinderWidgetSection.SECTION_1, htmlBlockBinder);
                numberOfRows++;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Stores the current category id on the top page-stack entry and sets the page title.
     * My-orders, my-products and my-account pages use fixed titles, and others use the server
     * title. Indexing then starts.
     */
    public void addHeaderWidget(JSONObject jsonObject) {
        try {
            if (jsonObject.has("currentCat")) {
                JSONObject currentCat = jsonObject.getJSONObject("currentCat");
                if (currentCat != null) {
                    String categoryIdFromJSONMenuResponse = currentCat.getString("id");
                    parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).setCategoryId(Long.valueOf(categoryIdFromJSONMenuResponse));
                }
            }

        } catch (Exception ignored) {

        }

        try {
            if (jsonObject.has("title")) {
                String categoryTitle = jsonObject.getString("title");
                // A title of "null" as text is treated as missing, as are null and empty titles.
                if (categoryTitle != null && !categoryTitle.isEmpty() && !categoryTitle.equals("null")) {

                    if (pageWithParams != null && pageWithParams.contains("my-orders.json")) {
                        pageTitle = parentActivity.getResources().getString(R.string.my_orders);
                        String orderId = StringUtils.getOrderIdInQuery(pageWithParams);
                        if (orderId != null && !orderId.isEmpty()) {
                            // An order-details path adds its order id to the title, for example
                            // "My Orders: 123".
                            pageTitle = pageTitle + ": " + orderId;
                        }
                    } else {
                        if (pageWithParams != null && pageWithParams.contains("my-products.json")) {
                            pageTitle = parentActivity.getResources().getString(R.string.my_products);
                        } else if (pageWithParams != null && pageWithParams.contains("my-account.json")) {
                            pageTitle = parentActivity.getResources().getString(R.string.my_account);
                        } else {
                            pageTitle = categoryTitle;
                        }
                    }

                    connectGoogleApiClientAndStartIndexing();
                }

            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Adds a tracking card for one order. Its details action opens the order page and its rating
     * goes through handleRatingClick. The row position is stored back into the widget JSON so a
     * later background refresh can find the row.
     */
    public void addOrderTrackingWidget(JSONObject orderTrackingJSONObject) {
        try {
            OrderTracker orderTracker = new OrderTracker(orderTrackingJSONObject);
            OrderTrackingWidgetBinder orderTrackingWidgetBinder = new OrderTrackingWidgetBinder(parentActivity, orderTracker);
            // Second and later tracking cards drop their top margin, so consecutive cards stack
            // tightly.
            if (numberOfOrderTrackersAdded >= 1) {
                orderTrackingWidgetBinder.setRemoveTopMargin(true);
            }
            orderTrackingWidgetBinder.setOnDetailsClickListener(new OrderTrackingWidgetBinder.DetailsClickListener() {
                @Override
                public void onDetailsClick(String orderId) {
                    String url = "my-orders.json?order=" + orderId;
                    parentActivity.openPage(url);
                }
            });

            orderTrackingWidgetBinder.setOnRateOrderClickListener(new OrderTrackingWidgetBinder.RateOrderClickListener() {
                @Override
                public void onRateOrderClick(String referenceNumber, float rating) {
                    handleRatingClick(referenceNumber, rating);
                }
            });
            numberOfRows++;
            orderTrackingWidgetBinder.setPositionOfWidget(numberOfRows - 1);
            adapter.addBinder(BinderWidgetSection.SECTION_1, orderTrackingWidgetBinder);
            // This position is what getWidgetDataInJSONArrayForBackgroundCall reads from the
            // previous response to update the row in place.
            orderTrackingJSONObject.put("widget_position",numberOfRows-1);

            if (!isTotalPageIsInCache) {
                addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
            }
            // A page drawn from cache asks for fresh data in the background, unless a background
            // result has already arrived and not yet been cleared.
            if(widgetAdapter != null && !IS_BACKGROUND_DATA_FETCHED) {
                widgetAdapter.requestDataInBackgroundIfPageIsFromCache();
            }
            numberOfWidgetsAttached++;
            numberOfOrderTrackersAdded++;
        } catch (Exception ignored) {

        }

    }

    /**
     * Sends the rating and marks the tracker as rated in the cached page. A thank-you dialog is
     * shown only when asking for a Play Store rating, so ratings of 3 or below show no dialog.
     */
    private void handleRatingClick(String referenceNumber, float rating) {
        OrderRatingHelper orderRatingHelper = new OrderRatingHelper(parentActivity);
        orderRatingHelper.submitOrderRating(referenceNumber, rating);
        CacheJSON.updateOrderTrackerWidgetAsRated(pageWithParams, pageNo, referenceNumber, parentActivity.getApplicationContext());

        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        String thankYouMessage = parentActivity.getResources().getString(R.string.thank_you_for_feedback);
        // Ask for a Play Store rating on good ratings, once per app version
        final boolean askForPlayStoreRating = rating > 3.0 && !SharedPrefHelper.isRatedInPlayStoreFromSharedPref(parentActivity.getApplicationContext(), AppUtils.getVersionCode(parentActivity.getApplicationContext()));
        commonDialogFragment.setMessage(askForPlayStoreRating ? thankYouMessage + " " + parentActivity.getResources().getString(R.string.rate_us_in_play_store) : thankYouMessage);
        commonDialogFragment.setPositiveButton(askForPlayStoreRating ? "Rate" : "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (askForPlayStoreRating) {
                    // Choosing Rate records the current app version as rated before opening the
                    // store page, so this version is not asked again.
                    SharedPrefHelper.putRatedInPlayStoreInSharedPref(parentActivity.getApplicationContext(), AppUtils.getVersionCode(parentActivity.getApplicationContext()));
                    parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parentActivity.getApplicationContext().getString(R.string.play_store_url))));
                }
            }
        });
        if (askForPlayStoreRating) {
            commonDialogFragment.setNegativeButton("Later", null);
        }
        // The dialog shows only while the view exists. Failures while showing it are ignored.
        if (isFragVisible && askForPlayStoreRating) {
            try {
                commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Adds a slot picker for moving an order. Confirm sends the new date and time through
     * MyOrdersHelper. A malformed order or slot JSON adds nothing.
     */
    public void addRescheduleOrderWidget(JSONObject jsonObject) {
        try {
            JSONObject jsonOrder = jsonObject.getJSONObject("selectedOrder");
            final Order order = new Order(jsonOrder);
            ArrayList<String> allSlotsArrayList = new ArrayList<>();
            SlotData slotData = null;
            JSONObject jsonSlotData;

            if (jsonObject.has("slotData")) {
                jsonSlotData = jsonObject.getJSONObject("slotData");
                slotData = new SlotData(jsonSlotData);
            }

            if (jsonObject.has("allSlots")) {
                for (int i = 0; i < jsonObject.getJSONArray("allSlots").length(); i++) {
                    allSlotsArrayList.add(jsonObject.getJSONArray("allSlots").getString(i));
                }
            }

            final MyOrdersHelper myOrdersHelper = new MyOrdersHelper(parentActivity, isFragVisible, true);
            RescheduleSlotWidgetBinder rescheduleSlotWidgetBinder = getRescheduleSlotWidgetBinder(allSlotsArrayList, slotData, false, order.getType().equalsIgnoreCase("PICKUP") ? true : false);
            rescheduleSlotWidgetBinder.setOnConfirmClickListener(new RescheduleSlotWidgetBinder.OnConfirmClickListener() {
                @Override
                public void onClick(String date, String time) {
                    // The confirm sends the order's current preferred time together with the
                    // chosen date and time.
                    myOrdersHelper.requestReschedule(order.getReferenceNumber(), order.getPreferredTime(), date, time);
                }
            });

            adapter.addBinder(BinderWidgetSection.SECTION_1, rescheduleSlotWidgetBinder);

        } catch (Exception ignored) {

        }
    }

    /**
     * Adds the order confirmation header and module. It also sets the flag that stops an invoice
     * from being added to this page.
     */
    public void addThankYouModule(final JSONObject jsonObject) {
        try {
            isThankYouWidgetAdded = true;
            btThankYouPagePayOnline.setVisibility(View.VISIBLE);

            final JSONObject jsonOrder = jsonObject.getJSONObject("order");
            final Order order = new Order(jsonOrder);
            String cardHeading = "WE ARE DELIVERING TO";
            if (jsonObject.has("cardHeading")) {
                cardHeading = jsonObject.getString("cardHeading");
            }
            ThankYouHeaderBinder thankYouBinder = new ThankYouHeaderBinder(parentActivity, cardHeading, order);
            adapter.addBinder(BinderWidgetSection.SECTION_1, thankYouBinder);
            ThankYouModuleBinder thankYouModuleBinder = new ThankYouModuleBinder(parentActivity, order, jsonObject, isFragVisible, cardHeading);

            // Orders not paid online get a different call-to-action text on the button.
            if (!order.getPaymentOption().equalsIgnoreCase("Online")) {
                btThankYouPagePayOnline.setText("PAY ONLINE , SAVE TIME");
            }
            // The button shows only while something is left to pay and opens the payment gateway
            // for this order. Otherwise it is hidden.
            if (order.getPayableAmount() > 0) {
                btThankYouPagePayOnline.setVisibility(View.VISIBLE);
                btThankYouPagePayOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentActivity.openPaymentGateway(jsonObject, order);
                    }
                });
            } else {
                btThankYouPagePayOnline.setVisibility(View.GONE);
            }

            adapter.addBinder(BinderWidgetSection.SECTION_1, thankYouModuleBinder);

        } catch (Exception ignored){

        }

    }

    /**
     * With "order=" in the path, builds the details page: the tracking card, the order details,
     * and a scroller or a "no products" text. Otherwise builds the order list split into current
     * and past orders.
     */
    public void addMyOrdersWidget(final JSONObject jsonObject) {
        ArrayList<String> allSlotsArrayList = new ArrayList<>();
        JSONObject jsonPaymentData = null;
        try {
            final JSONObject jsonOrder = jsonObject.getJSONObject("selectedOrder");
            final Order order = new Order(jsonOrder);

            // Payment data is wrapped under "pay". If the source cannot be read, an empty object
            // is used, so the binders always receive a non-null object.
            jsonPaymentData = new JSONObject();
            if (jsonObject.has("pay")) {
                try {
                    jsonPaymentData.put("pay", jsonObject.getJSONObject("pay"));
                } catch (Exception e) {
                    jsonPaymentData = new JSONObject();
                }
            }


            SlotData slotData = null;
            JSONObject jsonSlotData;
            // The user's zoppies default to 0 when missing. They are passed to the details binders
            // and to the pay-by-zoppies dialog.
            final int userZoppies = (jsonObject.has("zoppies") ? jsonObject.getInt("zoppies") : 0);
            try {
                if (jsonObject.has("slotData")) {
                    jsonSlotData = jsonObject.getJSONObject("slotData");
                    slotData = new SlotData(jsonSlotData);
                }

                if (jsonObject.has("allSlots")) {
                    for (int i = 0; i < jsonObject.getJSONArray("allSlots").length(); i++) {
                        allSlotsArrayList.add(jsonObject.getJSONArray("allSlots").getString(i));
                    }
                }
            } catch (Exception ignored) {
                slotData = null;
            }

            if (pageWithParams.contains("order=")) {
                isOrderTrackingEnabled = true;
                final MyOrdersHelper myOrdersHelper = new MyOrdersHelper(parentActivity, isFragVisible, true);
                myOrderTrackingBinder = new MyOrderTrackingBinder(parentActivity, order, this, jsonPaymentData, userZoppies, this);
                myOrderTrackingBinder.setOnCancelOrderClickListener(new MyOrderTrackingBinder.OnCancelOrderClickListener() {
                    @Override
                    public void onCancelClick(String orderId) {
                        showCancelOrderDialog(myOrdersHelper, orderId);
                    }
                });
                myOrderTrackingBinder.setOnByZoppiesClickListener(new MyOrderTrackingBinder.OnByZoppiesClickListener() {
                    @Override
                    public void onClick(Order order, int userZoppies) {
                        double payableAmount = order.getPayableAmount();
                        showPayViaZoppiesDialog(myOrdersHelper, order.getReferenceNumber(), payableAmount, userZoppies, order.getCurrency());
                    }
                });
                myOrderTrackingBinder.setOnOnlineClickListener(new MyOrderTrackingBinder.OnOnlineClickListener() {
                    @Override
                    public void onClick(Order order, JSONObject jsonPaymentData) {
                        PaymentGatewayHelper paymentGatewayHelper = new PaymentGatewayHelper(parentActivity);
                        paymentGatewayHelper.redirectToPaymentPage(jsonPaymentData, "ORDER", order.getPayableAmount(), order.getReferenceNumber());
                    }
                });
                myOrderTrackingBinder.setOnReturnClickListener(new MyOrderTrackingBinder.OnReturnClickListener() {
                    @Override
                    public void onReturnClick(String referenceNumber) {
                        String url;
                        url = "returnItemsCustom.json?order=" + referenceNumber;
                        parentActivity.openPage(url);
                    }
                });
                myOrderTrackingBinder.setOnRatingClickListener(new MyOrderTrackingBinder.OnRatingClickListener() {
                    @Override
                    public void onClick(String referenceNumber, float rating) {
                        handleRatingClick(referenceNumber, rating);
                    }
                });
                orderTrackingHelper = new OrderTrackingHelper(order.getReferenceNumber(), parentActivity);
                // The first reported location turns on the map view and re-binds the list. A
                // failure turns it off again. Each location is then placed on the map.
                orderTrackingHelper.setOnOrderTrackedListener(new OrderTrackingHelper.OnOrderTrackedListener() {
                    @Override
                    public void onOrderTracked(String latitude, String longitude, String time) {
                        try {
                            if (myOrderTrackingBinder.isOrderTrackingEnabled() == false) {
                                myOrderTrackingBinder.setOrderTrackingEnabled(true);
                                adapter.notifyDataSetChanged();
                            }
                            myOrderTrackingBinder.setDeliveryBoyLocationInMap(Double.valueOf(latitude), Double.valueOf(longitude), time);
                        }catch (Exception ignored){

                        }
                    }

                    @Override
                    public void onOrderTrackingFailed() {
                        if (myOrderTrackingBinder.isOrderTrackingEnabled() == true) {
                            myOrderTrackingBinder.setOrderTrackingEnabled(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                myOrderTrackingBinder.setOnRescheduleClickListener(new MyOrderTrackingBinder.OnRescheduleClickListener() {
                    @Override
                    public void onRescheduleClick(Order order) {
                        String url = "rescheduleOrderCustom.json" + "?order=" + order.getReferenceNumber();
                        parentActivity.openPage(url);
                    }
                });
                adapter.addBinder(BinderWidgetSection.SECTION_1, myOrderTrackingBinder);
                updateOrderDetails(jsonOrder, jsonPaymentData, slotData, allSlotsArrayList, userZoppies, myOrdersHelper, jsonObject);
                // The order's products are shown in a scroller with personalisation forced off, so
                // the scroller does not swap in preferred or offer variants. An empty list shows a
                // text row instead.
                if (jsonObject.has("variants")) {
                    if (jsonObject.getJSONArray("variants").length() != 0) {
                        jsonObject.put("personalisation_level", PersonalizationUtils.NO_PERSONALISATION_REQUIRED);
                        addProductScrollerWidget(jsonObject);
                    } else {
                        NormalTextViewBinder normalTextViewBinder = new NormalTextViewBinder(parentActivity, "Sorry, we couldn't find any products for this selection.");
                        adapter.addBinder(BinderWidgetSection.SECTION_1, normalTextViewBinder);
                    }
                }
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("orders");
                MyOrdersListItemBinder myOrdersListItemBinder = null;
                ArrayList<MyOrdersListItemBinder> expiredOrders = new ArrayList<>();
                ArrayList<MyOrdersListItemBinder> currentOrders = new ArrayList<>();
                JSONObject orderJSONObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    orderJSONObject = jsonArray.getJSONObject(i);
                    OrderListItem orderListItem = new OrderListItem(orderJSONObject);
                    myOrdersListItemBinder = new MyOrdersListItemBinder(getActivity(), orderListItem);
                    // The last order in the response gets no divider. Within the current group,
                    // the last item's divider is also removed below.
                    if (i == jsonArray.length() - 1) {
                        myOrdersListItemBinder.setShowDivider(false);
                    }
                    myOrdersListItemBinder.setOnOrderClickListener(new MyOrdersListItemBinder.OrderClickListener() {
                        @Override
                        public void onOrderClick(String orderId) {
                            openMyOrderDetailsPage(orderId);
                        }
                    });
                    try {
                        // COMPLETED and CANCELLED orders, and orders whose status cannot be read,
                        // are listed as past orders. Every other status counts as current.
                        if (orderJSONObject.getString("status").equals("COMPLETED") || orderJSONObject.getString("status").equals("CANCELLED")) {
                            expiredOrders.add(myOrdersListItemBinder);
                        } else {
                            currentOrders.add(myOrdersListItemBinder);
                        }
                    } catch (Exception e) {
                        expiredOrders.add(myOrdersListItemBinder);
                    }
                }

                // Each non-empty group gets a header and is wrapped between two adds of the same
                // divider binder. An empty group adds nothing.
                if (currentOrders.size() > 0) {
                    MyOrdersHeader currentOrdersHeader = new MyOrdersHeader(getActivity(), getString(R.string.current_orders));
                    adapter.addBinder(BinderWidgetSection.SECTION_1, currentOrdersHeader);
                    DividerBinder dividerBinder = new DividerBinder(getActivity());
                    adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
                    for (int i = 0; i < currentOrders.size(); i++) {
                        if (i == currentOrders.size() - 1) {
                            currentOrders.get(i).setShowDivider(false);
                        }
                        adapter.addBinder(BinderWidgetSection.SECTION_1, currentOrders.get(i));
                    }
                    adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
                }

                if (expiredOrders.size() > 0) {
                    MyOrdersHeader expiredOrdersHeader = new MyOrdersHeader(getActivity(), getString(R.string.past_orders));
                    adapter.addBinder(BinderWidgetSection.SECTION_1, expiredOrdersHeader);
                    DividerBinder dividerBinder = new DividerBinder(getActivity());
                    adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
                    for (int i = 0; i < expiredOrders.size(); i++) {
                        adapter.addBinder(BinderWidgetSection.SECTION_1, expiredOrders.get(i));
                    }
                    adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
                }


            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
            return;
        }


    }

    /**
     * Adds the order details card. Its invoice and payment-history actions open pages for the
     * order, and its add-to-cart action adds the order's in-stock items.
     */
    protected void updateOrderDetails(final JSONObject jsonOrder, JSONObject jsonPaymentData, SlotData slotData, ArrayList<String> allSlotsArrayList, int userZoppies, final MyOrdersHelper myOrdersHelper, final JSONObject jsonObject) {
        MyOrderDetailsWidgetBinder myOrderDetailsWidgetBinder;
        final Order order = new Order(jsonOrder);
        try {
            myOrderDetailsWidgetBinder = new MyOrderDetailsWidgetBinder(parentActivity, order, jsonPaymentData);
            myOrderDetailsWidgetBinder.setUserZoppies(userZoppies);
            myOrderDetailsWidgetBinder.setInvoiceOnClickListener(new MyOrderDetailsWidgetBinder.InvoiceClickListener() {
                @Override
                public void onInvoiceClick(String orderId) {
                    String invoiceUrl = "invoice.json?order=" + orderId;
                    parentActivity.openPage(invoiceUrl);
                }
            });
            myOrderDetailsWidgetBinder.setOnAddToCartClickListener(new MyOrderDetailsWidgetBinder.OnAddToCartClickListener() {
                @Override
                public void onClick() {
                    VariantDao variantDao = daoSession.getVariantDao();
                    try {

                        // Only items not already in the cart and in stock are added, each with
                        // quantity 1. For example, a variant with quantity 0 and stock 4 is added
                        // once, while one already in the cart is skipped.
                        for (int i = 0; i < jsonObject.getJSONArray("variants").length(); i++) {
                            Variant variant = variantDao.load(jsonObject.getJSONArray("variants").getLong(i));
                            if (variant != null && variant.getQuantity() == 0 && variant.getStock() > 0) {
                                variant.setQuantity(1);
                                parentActivity.updateCart(variant, "add");
                            }
                        }
                        refreshProducts();
                    } catch (Exception ignored) {

                    }
                    // The toast appears even if loading the variants failed partway.
                    showAllItemsAddedToCartToast();
                }
            });
            myOrderDetailsWidgetBinder.setOnPaymentHistoryClickListener(new MyOrderDetailsWidgetBinder.OnPaymentHistoryClickListener() {
                @Override
                public void onClick(Order order) {
                    String paymentHistoryUrl = "paymentHistoryCustom.json?order=" + order.getReferenceNumber();
                    parentActivity.openPage(paymentHistoryUrl);
                }
            });
            numberOfRows++;
            myOrderDetailsWidgetBinder.setPositionOfWidget(numberOfRows - 1);
            adapter.addBinder(BinderWidgetSection.SECTION_1, myOrderDetailsWidgetBinder);
        } catch (Exception ignored) {

        }
    }

    /**
     * Lists payment history rows, then refund rows under their own header when there are any. The
     * last row of each list is flagged so it can be drawn as the end of that list.
     */
    public void addPaymentHistoryWidget(JSONObject paymentHistoryJsonObject) {
        try {
            JSONObject jsonOrder = paymentHistoryJsonObject.getJSONObject("selectedOrder");
            Order order = new Order(jsonOrder);
            MyOrdersHeader paymentDetailsHeader = new MyOrdersHeader(getActivity(), parentActivity.getString(R.string.payment_details));
            adapter.addBinder(BinderWidgetSection.SECTION_1, paymentDetailsHeader);
            DividerBinder dividerBinder = new DividerBinder(getActivity());
            adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);

            ArrayList<History> paymentHistoryDetails = order.getPaymentHistoryDetails();
            for (int i = 0; i < paymentHistoryDetails.size(); i++) {
                HistoryBinder historyBinder = new HistoryBinder(parentActivity, paymentHistoryDetails.get(i), i == paymentHistoryDetails.size() - 1);
                adapter.addBinder(BinderWidgetSection.SECTION_1, historyBinder);
            }
            adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);

            ArrayList<History> refundHistoryDetails = order.getRefundHistoryDetails();
            if (refundHistoryDetails.size() > 0) {
                MyOrdersHeader refundDetailsHeader = new MyOrdersHeader(parentActivity, parentActivity.getString(R.string.refund_details));
                adapter.addBinder(BinderWidgetSection.SECTION_1, refundDetailsHeader);
                adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
                for (int i = 0; i < refundHistoryDetails.size(); i++) {
                    HistoryBinder historyBinder = new HistoryBinder(parentActivity, refundHistoryDetails.get(i), i == refundHistoryDetails.size() - 1);
                    adapter.addBinder(BinderWidgetSection.SECTION_1, historyBinder);
                }
                adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Creates a slot picker whose item and slot clicks re-bind the list. Callers may replace these
     * listeners with their own.
     */
    private RescheduleSlotWidgetBinder getRescheduleSlotWidgetBinder(ArrayList<String> allSlotsArrayList, SlotData slotData, boolean isInitiateReturns, boolean forPickup) {
        RescheduleSlotWidgetBinder rescheduleSlotWidgetBinder = new RescheduleSlotWidgetBinder(parentActivity, allSlotsArrayList, slotData, isInitiateReturns, forPickup);
        rescheduleSlotWidgetBinder.setOnItemClickListener(new RescheduleSlotWidgetBinder.OnItemClickListener() {
            @Override
            public void onClick(String text, Slot slot) {
                refreshProducts();
            }
        });
        rescheduleSlotWidgetBinder.setOnSlotItemClickListener(new RescheduleSlotWidgetBinder.OnSlotItemClickListener() {
            @Override
            public void onClick(String text, Slot slot) {
                refreshProducts();
            }
        });

        return rescheduleSlotWidgetBinder;
    }

    /**
     * Adds the product details block only when the JSON has a "variant". Like other top-level
     * widgets, it records a horizontal entry on a normal load.
     */
    public void addProductDetailsWidget(JSONObject jsonObject) {
        try {
            if (jsonObject.has("variant")) {
                ProductDetailsBinder productDetailsBinder = new ProductDetailsBinder(parentActivity, jsonObject);
                productDetailsBinder.setOnSimilarItemClickListener(new ProductDetailsBinder.OnSimilarItemClickListener() {
                    @Override
                    public void onSimilarItemClick(Product product) {
                        parentActivity.getSimilarProducts(product);
                    }
                });
                numberOfRows++;
                adapter.addBinder(BinderWidgetSection.SECTION_1, productDetailsBinder);
                numberOfWidgetsAttached++;
                if (!isTotalPageIsInCache) {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }


    }

    /**
     * Builds the logged-in checkout page: address card, product scroller, slot picker, a divider
     * and payment options. The fields set here connect them, so a slot change or an added item
     * recomputes totals with the current coupon and payment option.
     */
    public void addCheckoutLoggedin(JSONObject checkoutJsonData) {
        try {

            this.checkoutJsonData = checkoutJsonData;
            checkoutHelper = new CheckoutHelper(isFragVisible, parentActivity, this);
            parentActivity.hideAddressBar();

            String cardHeading = checkoutJsonData.getString("cardHeading");
            CheckoutAddressBinder checkoutAddressBinder = new CheckoutAddressBinder(parentActivity, cardHeading);
            adapter.addBinder(BinderWidgetSection.SECTION_1, checkoutAddressBinder);


            JSONArray jsonArray = new JSONArray();
            // The checkout data is wrapped as a one-item ProductScroller response and saved before
            // the scroller is built, because the scroller loads each variant id from variantDao.
            jsonArray.put(new JSONObject().put("name", "ProductScroller").put("data", checkoutJsonData));
            WidgetUtils.saveResponseModelsInDB(jsonArray, parentActivity.getApplicationContext());
            addProductScrollerWidget(jsonArray.getJSONObject(0).getJSONObject("data"), true);

            JSONObject jsonSlotData;
            ArrayList<String> allSlots = new ArrayList<>();
            SlotData slotData = null;

            if (checkoutJsonData.has("slotData")) {
                jsonSlotData = checkoutJsonData.getJSONObject("slotData");
                slotData = new SlotData(jsonSlotData);
            }

            if (checkoutJsonData.has("allSlots")) {
                for (int i = 0; i < checkoutJsonData.getJSONArray("allSlots").length(); i++) {
                    allSlots.add(checkoutJsonData.getJSONArray("allSlots").getString(i));
                }
            }

            // Pickup mode follows the saved address's pickup flag.
            boolean isPickup = (WidgetUtils.getAddressFromDB(SharedPrefHelper.getAddressIdFromSharedPref(getActivity()), getActivity()).getIsPickUp() ? true : false);
            RescheduleSlotWidgetBinder rescheduleSlotWidgetBinder = getRescheduleSlotWidgetBinder(allSlots, slotData, true, isPickup);
            // Checkout has no confirm button on the slot picker, because the order is placed from
            // the payment options.
            rescheduleSlotWidgetBinder.setConfirmButtonVisible(false);
            rescheduleSlotWidgetBinder.setOnItemClickListener(new RescheduleSlotWidgetBinder.OnItemClickListener() {
                @Override
                public void onClick(String text, Slot slot) {
                    refreshProducts();
                    selectedTime = text;
                    WidgetBinder.this.slot = slot;
                    // A slot change recomputes totals only once payment options has reported a
                    // view holder.
                    if (paymentOptionsViewHolder != null) {
                        checkoutHelper.fetchTransactionDetails(coupon, text, slot, paymentOption, paymentOptionsViewHolder);
                    }
                }
            });

            rescheduleSlotWidgetBinder.setOnSlotTimeInitialiseListener(new RescheduleSlotWidgetBinder.OnSlotTimeInitialiseListener() {
                @Override
                public void onInitialise(String currentSelectedTime, Slot slot) {
                    selectedTime = currentSelectedTime;
                    WidgetBinder.this.slot = slot;
                }
            });

            rescheduleSlotWidgetBinder.setOnSlotItemClickListener(new RescheduleSlotWidgetBinder.OnSlotItemClickListener() {
                @Override
                public void onClick(String text, Slot slot) {
                    refreshProducts();
                    selectedTime = text;
                    WidgetBinder.this.slot = slot;
                    if (paymentOptionsViewHolder != null) {
                        checkoutHelper.fetchTransactionDetails(coupon, text, slot, paymentOption, paymentOptionsViewHolder);
                    }
                }
            });

            adapter.addBinder(BinderWidgetSection.SECTION_1, rescheduleSlotWidgetBinder);
            addDividerBinder();
            addPaymentOptionsBinder();
        } catch (Exception ignored){

        }

    }


    private void addDividerBinder() {
        DividerBinder dividerBinder = new DividerBinder(parentActivity);
        adapter.addBinder(BinderWidgetSection.SECTION_1, dividerBinder);
    }

    /**
     * Adds the payment options binder. Each of its callbacks records the coupon, payment option
     * and view holder it reports, and requests totals for the currently selected slot. Place order
     * uses the stored slot and time.
     */
    private void addPaymentOptionsBinder() {
        PaymentOptionsBinder paymentOptionsBinder = new PaymentOptionsBinder(parentActivity, checkoutJsonData, checkoutHelper, recyclerView);
        paymentOptionsBinder.setOnPlaceOrderClickListener(new PaymentOptionsBinder.OnPlaceOrderClickListener() {
            @Override
            public void onClick(UserDetails userDetails, PaymentOptionsBinder.ViewHolder viewHolder, long usedZoppies, String paymentOption, boolean allowSubstitutes) {
                checkoutHelper.placeOrder(viewHolder, WidgetBinder.this.slot, selectedTime, allowSubstitutes, paymentOption, usedZoppies, userDetails);

            }
        });

        paymentOptionsBinder.setOnApplyCouponClickListener(new PaymentOptionsBinder.OnApplyCouponClickListener() {
            @Override
            public void onClick(String couponValue, String selectedOrder, PaymentOptionsBinder.ViewHolder viewHolder, String selectedPayment) {
                // Applying a coupon also passes the selected order, unlike the other fetches.
                checkoutHelper.fetchTransactionDetails(couponValue, selectedTime, WidgetBinder.this.slot, selectedPayment, viewHolder, selectedOrder);
                coupon = couponValue;
                paymentOption = selectedPayment;
                paymentOptionsViewHolder = viewHolder;
            }
        });

        paymentOptionsBinder.setOnPaymentOptionClickListener(new PaymentOptionsBinder.OnPaymentOptionClickListener() {
            @Override
            public void onClick(String couponText, PaymentOptionsBinder.ViewHolder viewHolder, String selectedPayment) {
                checkoutHelper.fetchTransactionDetails(couponText, selectedTime, slot, selectedPayment, viewHolder);
                coupon = couponText;
                paymentOption = selectedPayment;
                paymentOptionsViewHolder = viewHolder;
            }
        });

        paymentOptionsBinder.setOnInitializeListener(new PaymentOptionsBinder.OnInitializeListener() {
            @Override
            public void onClick(String couponText, String selectedPayment, PaymentOptionsBinder.ViewHolder viewHolder) {
                coupon = couponText;
                paymentOption = selectedPayment;
                paymentOptionsViewHolder = viewHolder;
                checkoutHelper.fetchTransactionDetails(couponText, selectedTime, slot, selectedPayment, viewHolder);
            }
        });

        adapter.addBinder(BinderWidgetSection.SECTION_1, paymentOptionsBinder);
    }

    /**
     * This widget just opens the login screen and adds no rows.
     */
    public void addLoginRedirectWidget(JSONObject jsonObject) {
        parentActivity.startLoginActivity();
    }

    /**
     * Adds the image block only when it has an image. Its clicks open the given link.
     */
    public void addLargeImageWithDescriptionWidget(JSONObject largeImageWithDescription) {
        try {
            LargeImageWithDescription largeImageWithDescription1 = new LargeImageWithDescription(largeImageWithDescription);
            if (largeImageWithDescription1.getImage() != null) {
                LargeImageWithDescriptionBinder largeImageWithDescriptionBinder = new LargeImageWithDescriptionBinder(parentActivity, largeImageWithDescription1);
                largeImageWithDescriptionBinder.setOnLargeImageWithDescriptionClickListener(new LargeImageWithDescriptionBinder.OnLargeImageWithDescriptionClickListener() {
                    @Override
                    public void onLargeImageWithDescriptionClick(String url) {
                        parentActivity.openPage(url);
                    }
                });
                numberOfRows++;

                adapter.addBinder(BinderWidgetSection.SECTION_1, largeImageWithDescriptionBinder);
                numberOfWidgetsAttached++;
                if (!isTotalPageIsInCache) {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }

            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }

    }

    /**
     * On phones, adds one row per featured item. On tablets, groups items into rows of one, two or
     * three. Both cases count as one widget followed by a spacer row.
     */
    public void addFeaturedTextWithImageWidget(JSONObject jsonObject) {
        FeaturedTextWithImage featuredTextWithImage;


        try {
            JSONArray jsonArray = jsonObject.getJSONArray("items");


            try {
                isTablet = parentActivity.getResources().getBoolean(R.bool.isTablet);
                if (isTablet) {

                    int orderCount = jsonArray.length();
                    int i = 0;
                    FeaturedTextImageBinderSpanSize2 featuredTextImageBinderSpanSize2;
                    FeaturedTextImageBinderSpanSize3 featuredTextImageBinderSpanSize3;

                    // Pairs are taken until the remainder divides by 3, then triples. For example,
                    // 7 items give (0,1), (2,3) and (4,5,6); 4 give two pairs; 5 give a pair and a
                    // triple; a single item gets a row of its own.
                    while (orderCount > 0 && orderCount % 3 != 0) {
                        if (orderCount == 1) {
                            FeaturedTextWithImage featuredTextWithImage1 = new FeaturedTextWithImage(jsonArray.getJSONObject(i));
                            FeaturedTextImageBinder featuredTextImageBinder = new FeaturedTextImageBinder(parentActivity, featuredTextWithImage1, i);
                            numberOfRows++;
                            adapter.addBinder(BinderWidgetSection.SECTION_1, featuredTextImageBinder);
                            orderCount--;
                            i++;
                            break;
                        } else {

                            FeaturedTextWithImage featuredTextWithImage1 = new FeaturedTextWithImage(jsonArray.getJSONObject(i));
                            FeaturedTextWithImage featuredTextWithImage2 = new FeaturedTextWithImage(jsonArray.getJSONObject(i + 1));
                            featuredTextImageBinderSpanSize2 = new FeaturedTextImageBinderSpanSize2(parentActivity, featuredTextWithImage1, featuredTextWithImage2, i);
                            numberOfRows++;
                            adapter.addBinder(BinderWidgetSection.SECTION_1, featuredTextImageBinderSpanSize2);
                            orderCount = orderCount - 2;
                            i = i + 2;
                        }
                    }

                    while (orderCount > 0 && orderCount % 3 == 0) {
                        FeaturedTextWithImage featuredTextWithImage1 = new FeaturedTextWithImage(jsonArray.getJSONObject(i));
                        FeaturedTextWithImage featuredTextWithImage2 = new FeaturedTextWithImage(jsonArray.getJSONObject(i + 1));
                        FeaturedTextWithImage featuredTextWithImage3 = new FeaturedTextWithImage(jsonArray.getJSONObject(i + 2));
                        featuredTextImageBinderSpanSize3 = new FeaturedTextImageBinderSpanSize3(parentActivity, featuredTextWithImage1, featuredTextWithImage2, featuredTextWithImage3, i);
                        numberOfRows++;
                        adapter.addBinder(BinderWidgetSection.SECTION_1, featuredTextImageBinderSpanSize3);
                        orderCount = orderCount - 3;
                        i = i + 3;
                    }
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        featuredTextWithImage = new FeaturedTextWithImage(jsonArray.getJSONObject(i));
                        FeaturedTextImageBinder featuredTextImageBinder = new FeaturedTextImageBinder(parentActivity, featuredTextWithImage, i);
                        numberOfRows++;
                        adapter.addBinder(BinderWidgetSection.SECTION_1, featuredTextImageBinder);

                    }
                }


                numberOfWidgetsAttached++;
                if (!isTotalPageIsInCache) {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }
            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }

            addSpaceBetweenWidgets();
        } catch (Exception e) {

        }

    }

    /**
     * Asks for confirmation before cancelling. Yes sends the cancel request through
     * MyOrdersHelper.
     */
    private void showCancelOrderDialog(final MyOrdersHelper myOrdersHelper, final String orderId) {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setTitle(null);
        commonDialogFragment.setMessage("Are you sure you want to cancel the order?");
        commonDialogFragment.setPositiveButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOrdersHelper.requestCancelOrder(orderId);
            }
        });
        commonDialogFragment.setNegativeButton("No", null);
        commonDialogFragment.setCancelable(true);
        try {
            commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
        } catch (Exception ignored) {

        }

    }

    private void openMyOrderDetailsPage(String orderId) {
        String url = "my-orders.json?order=" + orderId;
        parentActivity.openPage(url);
    }

    /**
     * Converts zoppies at 0.1 currency unit each. If they cover less than the amount due, the
     * dialog offers their full value and names the remainder. For example, 300 zoppies (30.00)
     * against 50.00 offers 30.00 and states 20.00 remaining.
     */
    private void showPayViaZoppiesDialog(final MyOrdersHelper myOrdersHelper, final String orderId, double payableAmount, int userZoppies, String currency) {
        double totalZoppieAmount = 0.1 * userZoppies;
        String message = "";
        String note = "";
        String currencySymbol = StringUtils.getCurrencySymbolFromCurrency(currency);
        if (totalZoppieAmount < payableAmount) {
            message = " The remaining amount to be paid will be " + currencySymbol + "\b" + StringUtils.formatToTwoDecimalValue(payableAmount - totalZoppieAmount);
            payableAmount = totalZoppieAmount;
        }
        note = "Are you sure you want to pay " + currencySymbol + "\b" + StringUtils.formatToTwoDecimalValue(payableAmount) + " by Zoppies?" + message;
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setTitle(null);
        commonDialogFragment.setMessage(note);
        commonDialogFragment.setPositiveButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached copy of this page is removed before paying, so the page is fetched
                // fresh next time.
                CacheJSON.removeCachePageModelFromHashMap(pageWithParams, pageNo);
                myOrdersHelper.requestPayByZoppiesForOrder(orderId);
            }
        });
        commonDialogFragment.setNegativeButton("Cancel", null);
        commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");


    }

    /**
     * Month arrows reload this fragment in place with "month=N", while a sub-view opens a new page
     * for the same month.
     */
    private void navigateInMonthlySummary(int monthNumber) {
        String parameter = "month=" + monthNumber;
        parentActivity.reloadCurrentFragmentWithNewUrl("my-summaries.json?" + parameter);
    }

    private void openMonthlySummarySubViews(int monthNumber, String url) {
        String parameter = "month=" + monthNumber;
        parentActivity.openPage(url + "?" + parameter);
    }

    /**
     * Takes the first two groups that have an image and adds the block only when both are found.
     * Any other case adds nothing.
     */
    public void addImageWithDescriptionWidget(JSONObject imageWithDescription) {
        try {
            final JSONArray groups;
            if (imageWithDescription.has("groups")) {
                groups = imageWithDescription.getJSONArray("groups");
                ArrayList<ImageWithDescriptionGroupItem> arrayList = new ArrayList<>();
                for (int i = 0; i < groups.length() && arrayList.size() != 2; i++) {
                    ImageWithDescriptionGroupItem tempItem = new ImageWithDescriptionGroupItem(groups.getJSONObject(i));
                    if (tempItem.getImage() != null) {
                        arrayList.add(tempItem);
                    }
                }

                if (arrayList.size() >= 2) {
                    ImageWithDescriptionBinder imageWithDescriptionBinder = new ImageWithDescriptionBinder(parentActivity, arrayList);
                    imageWithDescriptionBinder.setOnImageWithDescriptionClickListener(new ImageWithDescriptionBinder.OnImageWithDescriptionClickListener() {
                        @Override
                        public void onImageWithDescriptionClick(String url) {
                            parentActivity.openPage(url);
                        }
                    });

                    numberOfRows++;
                    adapter.addBinder(BinderWidgetSection.SECTION_1, imageWithDescriptionBinder);
                    numberOfWidgetsAttached++;

                    if (!isTotalPageIsInCache) {
                        addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                    }
                }
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Adds the title and column header for substituted or edited items.
     */
    private void addSubsAndEditedItems() {
        addTitleOrTextToInvoiceWidget("Substitutions And Edits", false, true);
        String[] myValues = new String[]{"Subs and Edited Name", "MRP", "Qty", "You Pay"};
        InvoiceItemRowBinder invoiceRowBinder = new InvoiceItemRowBinder(getActivity(), "ITEM_HEADING", myValues, null, null);
        numberOfRows++;
        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinder);
    }

    /**
     * Builds an invoice: reference number, warehouse address, customer, address, times and payment
     * method, then items, freebies, charges and discounts, taxes, and a closing blank title. A
     * missing "zoppieDetails" or "taxDetails" ends it through the catch before any row is added.
     */
    public void addInvoiceWidget(JSONObject invoiceJsonObject) {
        try {
            if (!isThankYouWidgetAdded) {

                numberOfWidgetsAttached++;
                JSONObject orderJSONObject = invoiceJsonObject.getJSONObject("order");
                String currency = orderJSONObject.getString("currency");
                JSONObject zoppieDetails = invoiceJsonObject.getJSONObject("zoppieDetails");
                JSONObject taxDetails = invoiceJsonObject.getJSONObject("taxDetails");

                String currencySymbol = StringUtils.getCurrencySymbolFromCurrency(currency);

                numberOfRows++;

                String referenceNumber = "Order Reference : " + orderJSONObject.getLong("reference_number");
                InvoiceTitleBinder invoiceTitleBinder = new InvoiceTitleBinder(getActivity(), referenceNumber, true);

                adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceTitleBinder);

                if (invoiceJsonObject.has("warehouse")) {
                    JSONObject warehouseJsonObject = invoiceJsonObject.getJSONObject("warehouse");
                    if (warehouseJsonObject.has("city")) {
                        JSONObject city = warehouseJsonObject.getJSONObject("city");
                        String companyAddress = "";
                        if (city.has("address")) {
                            companyAddress = city.getString("address").replace("\n", " ").trim();
                        }
                        // Only a city with "tin" gets a tax id line. A preferred date that
                        // StringUtils.isBeforeFirstJuly accepts shows the TIN, and any other date,
                        // or no date, shows the GSTIN.
                        if (city.has("tin")) {
                            if (orderJSONObject.has("preferred_date")) {
                                if (StringUtils.isBeforeFirstJuly(orderJSONObject.getString("preferred_date").trim())) {
                                    companyAddress += "\nTIN: " + city.getString("tin");
                                } else {
                                    companyAddress += "\nGSTIN: " + city.getString("gstin");
                                }
                            } else {
                                companyAddress += "\nGSTIN: " + city.getString("gstin");
                            }
                        }

                        if (!companyAddress.isEmpty()) {
                            addTitleOrTextToInvoiceWidget(companyAddress, true, false);
                        }
                    }
                }

                if (orderJSONObject.has("user")) {
                    JSONObject users = orderJSONObject.getJSONObject("user");
                    String user = users.getString("name") + " (" + users.getString("default_phone") + ")";
                    addTitleOrTextToInvoiceWidget(user, false, true);
                }


                String addressText = "";
                boolean isPickup = false;
                // A pickup address takes precedence and switches the time label to "Pickup Time".
                if (orderJSONObject.has("pickup_address")) {
                    JSONObject address = orderJSONObject.getJSONObject("pickup_address");
                    String addressLine1 = address.getString("address");
                    String addressLine2 = address.getString("landmark");
                    long pinCode = address.getLong("pincode");
                    String city = address.getString("city");
                    addressText = "Pickup address:\n" + addressLine1 + "\n" + addressLine2 + "\n" + city + "-" + pinCode;
                    isPickup = true;
                } else if (orderJSONObject.has("address")) {
                    JSONObject address = orderJSONObject.getJSONObject("address");
                    String addressLine1 = address.getString("address");
                    String addressLine2 = address.getString("landmark");
                    long pinCode = address.getLong("pincode");
                    String city = address.getString("city");
                    addressText = "Delivery address:\n" + addressLine1 + "\n" + addressLine2 + "\n" + city + "-" + pinCode;
                }

                addTitleOrTextToInvoiceWidget(addressText, true, false);
                String orderTime = "Order Time: " + orderJSONObject.getString("placed_at");
                String preferredTime = orderJSONObject.getString("preferred_date") + "," + orderJSONObject.getString("preferred_time");
                String deliveryTime;
                if (isPickup) {
                    deliveryTime = "Pickup Time: " + preferredTime;
                } else {
                    deliveryTime = "Delivery Time: " + preferredTime;
                }
                String paymentMethod = "Payment Method: " + orderJSONObject.getString("payment_option");

                addTitleOrTextToInvoiceWidget(orderTime + "\n" + deliveryTime + "\n" + paymentMethod + "\n", false, false);

                addTitleOrTextToInvoiceWidget("Invoice", false, true);

                // The item rows return the product discount total, which the charges section shows
                // as "Product Discount".
                double totalDiscount = addInvoiceItemDetails(orderJSONObject, currencySymbol);
                addFreebiesWidget(invoiceJsonObject, currencySymbol);
                addShippingAndCouponDetails(orderJSONObject, totalDiscount, currencySymbol);
                addTaxDetails(taxDetails, currencySymbol);

                InvoiceTitleBinder invoiceTitleBinder1 = new InvoiceTitleBinder(getActivity(), "", true);
                adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceTitleBinder1);
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Adds the item header and one row per ordered item, grouped by the brand keys of "variants".
     * Returns the summed discount. An error partway keeps the rows already added and returns the
     * sum so far.
     */
    private double addInvoiceItemDetails(JSONObject orderJSONObject, String currencySymbol) {
        String[] myValues = new String[]{"Name", "MRP", "Qty", "You Pay"};
        numberOfRows++;

        InvoiceItemRowBinder invoiceRowBinder = new InvoiceItemRowBinder(getActivity(), "ITEM_HEADING", myValues, null, null);
        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinder);
        double totalDiscount = 0;

        try {
            JSONObject variants = orderJSONObject.getJSONObject("variants");

            String[] dataList = new String[4];
            JSONArray itemDetails;
            Iterator<String> iterator = variants.keys();

            while (iterator.hasNext()) {
                String tempBrand = iterator.next();


                // Check to handle incorrect json data from the server
                if (variants.get(tempBrand) instanceof JSONArray) {
                    itemDetails = variants.getJSONArray(tempBrand);

                    for (int k = 0; k < itemDetails.length(); k++) {
                        JSONObject tempObject = itemDetails.getJSONObject(k);

                        String itemName = tempObject.getString("full_name");
                        String quantity = tempObject.getJSONObject("properties").getString("Quantity");
                        // The quantity text is cut from the end of the name and re-appended with
                        // its spaces replaced by non-breaking spaces. Example: "Milk 500 ml" with
                        // quantity "500 ml" becomes "Milk " + "500\u00A0ml". If the quantity does
                        // not occur in the name, lastIndexOf gives -1, substring throws, and the
                        // remaining items are skipped.
                        itemName = itemName.substring(0, itemName.lastIndexOf(quantity)) + quantity.replace(' ', '\u00A0');
                        String mrp = StringUtils.getFormattedValue(tempObject.getString("mrp"), 2);
                        String mcu = tempObject.getString("current_quantity_in_order");
                        double disc = tempObject.getDouble("discount");
                        String offer = null;
                        try {
                            JSONArray offerArray = tempObject.getJSONArray("offer");
                            if (offerArray.length() > 0) {
                                offer = "<b>Offer: </b>" + offerArray.getString(0);
                            }
                        } catch (Exception ignored) {

                        }

                        // The discount is per unit, so it is multiplied by the quantity in the
                        // order. For example, 2 units at 15.5 add 31.0.
                        totalDiscount += Double.parseDouble(mcu) * disc;

                        dataList = new String[]{itemName, mrp, mcu, StringUtils.formatToTwoDecimalValue(disc)};
                        numberOfRows++;
                        InvoiceItemRowBinder invoiceItemRowBinder = new InvoiceItemRowBinder(parentActivity, "ITEM_DETAIL", dataList, offer, currencySymbol);
                        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceItemRowBinder);

                    }
                }

            }
            addDividerAndTabLayoutColorSpace();
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
        return totalDiscount;
    }

    /**
     * Lists free items under a congratulation heading. A missing field becomes an empty string.
     * The spacer and divider are added whenever "freebies" is an array, even an empty one.
     */
    private void addFreebiesWidget(JSONObject jsonObject, String currencySymbol) {
        try {
            if (jsonObject.has("freebies") && jsonObject.get("freebies") instanceof JSONArray) {
                JSONArray items = jsonObject.getJSONArray("freebies");

                if (items.length() > 0) {
                    String freebieHeader = parentActivity.getResources().getString(R.string.freebies_congrats);
                    addTitleOrTextToInvoiceWidget(freebieHeader, false, true);

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemJsonObject = items.getJSONObject(i);

                        String[] dataList = new String[4];
                        try {
                            dataList[0] = itemJsonObject.getString("name");
                        } catch (JSONException e) {
                            dataList[0] = "";
                        }

                        try {
                            dataList[1] = StringUtils.formatToTwoDecimalValue(itemJsonObject.getDouble("mrp"));
                        } catch (JSONException e) {
                            dataList[1] = "";
                        }

                        try {
                            dataList[2] = itemJsonObject.getString("quantity");
                        } catch (JSONException e) {
                            dataList[2] = "";
                        }

                        // Free items repeat the MRP in the last column.
                        dataList[3] = dataList[1];

                        InvoiceItemRowBinder invoiceItemRowBinder = new InvoiceItemRowBinder(parentActivity, "ITEM_DETAIL", dataList, null, currencySymbol);
                        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceItemRowBinder);
                    }
                }

                addDividerAndTabLayoutColorSpace();
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Adds charge and discount rows, then totals. Shipping is shown before its discount, and the
     * discount gets its own negative row. For example, shipping 0 with a 30 discount shows 30.00
     * and then -30.00.
     */
    private void addShippingAndCouponDetails(JSONObject orderJSONObject, double totalDiscount, String currencySymbol) {
        try {
            double shipping = orderJSONObject.getDouble("shipping");
            double packingCharges = orderJSONObject.getDouble("packing_charges");
            double shippingDiscount = orderJSONObject.getDouble("shipping_discount");
            double couponDiscount = orderJSONObject.getDouble("coupon_discount");
            String zoppiesUsed = orderJSONObject.getString("zoppies_used");
            // Zoppies are worth a tenth each. For example, "250" gives a value of 25.00 and the
            // label "250 zoppies used". A non-integer string fails Integer.parseInt and ends this
            // section before any row is added.
            double zoppiesUsedValue = Double.parseDouble(zoppiesUsed) / 10;
            String zoppiesStringValue = Integer.parseInt(zoppiesUsed) + " zoppies used";
            String totalSavings = orderJSONObject.getString("total_savings");
            String payableAmount = orderJSONObject.getString("payable_amount");
            String maxFoodCoupons = orderJSONObject.getString("max_food_coupons_allowed");

            numberOfRows++;
            String[] savingDetails = new String[]{"Shipping", null, null, StringUtils.formatToTwoDecimalValue(shipping + shippingDiscount)};

            InvoiceItemRowBinder invoiceRowSavingsBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowSavingsBinder);

            if (packingCharges > 0) {
                numberOfRows++;
                savingDetails = new String[]{"Packing Charges", null, null, StringUtils.getFormattedValue(packingCharges + "", 2)};

                InvoiceItemRowBinder invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL", savingDetails, null, currencySymbol);
                adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);
            }

            numberOfRows++;
            savingDetails = new String[]{"Product Discount", null, null, StringUtils.getFormattedValue(totalDiscount + "", 2)};

            InvoiceItemRowBinder invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);

            numberOfRows++;
            savingDetails = new String[]{"Shipping Discount", null, null, StringUtils.formatToTwoDecimalValue(shippingDiscount)};

            invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);

            if (couponDiscount > 0) {
                numberOfRows++;
                savingDetails = new String[]{"Coupon Discount", null, null, StringUtils.formatToTwoDecimalValue(couponDiscount)};

                invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN", savingDetails, null, currencySymbol);
                adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);
            }

            numberOfRows++;
            savingDetails = new String[]{zoppiesStringValue, null, null, StringUtils.getFormattedValue(zoppiesUsedValue + "", 2)};

            invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);


            numberOfRows++;
            savingDetails = new String[]{"Total Savings", null, null, StringUtils.getFormattedValue(totalSavings + "", 2)};

            invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL_WITH_NEGATIVE_SIGN", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);

            numberOfRows++;
            savingDetails = new String[]{"Net Payable Amount", null, null, StringUtils.getFormattedValue(payableAmount + "", 2)};

            invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);

            numberOfRows++;
            savingDetails = new String[]{"Max Food Coupons", null, null, maxFoodCoupons};

            invoiceRowDiscountBinder = new InvoiceItemRowBinder(getActivity(), "DISCOUNT_DETAIL", savingDetails, null, currencySymbol);
            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowDiscountBinder);

            addDividerAndTabLayoutColorSpace();
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Adds one row per tax rate, then a total. The keys of taxDetails are the rates as text, and
     * each "net_amt" includes the tax. An empty object adds nothing.
     */
    private void addTaxDetails(JSONObject taxJsonObject, String currencySymbol) {
        if (taxJsonObject.length() < 1) {
            return;
        }
        // Tax details
        addTitleOrTextToInvoiceWidget("Taxes", false, true);

        numberOfRows++;
        String[] taxValues = new String[]{"% Tax", "Price", "Tax Amt", "Net Amt"};
        InvoiceRowBinder invoiceRowBinder = new InvoiceRowBinder(getActivity(), "ITEM_HEADING", taxValues, null);
        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinder);

        double totalVat = 0;
        try {
            Iterator<String> keys = taxJsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                if (taxJsonObject.get(key) instanceof JSONObject) {
                    JSONObject object = taxJsonObject.getJSONObject(key);

                    double taxRate = Double.parseDouble(key);
                    double netAmt = Double.parseDouble(object.getString("net_amt"));

                    // Amount before tax, derived from the tax-inclusive net amount
                    double amount = 100 * (netAmt / (100 + taxRate));
                    // For example, rate "5" with net 105 gives 100 before tax and 5 tax.
                    double vat = netAmt - amount;
                    totalVat += vat;

                    String[] taxDetails = new String[]{StringUtils.getFormattedValue(taxRate + "", 2) + "%", StringUtils.getFormattedValue(amount + "", 2), StringUtils.getFormattedValue(vat + "", 2), StringUtils.getFormattedValue(netAmt + "", 2)};

                    numberOfRows++;
                    InvoiceRowBinder invoiceRowBinderTax = new InvoiceRowBinder(getActivity(), "TAX_DETAIL", taxDetails, currencySymbol);
                    adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinderTax);

                }

            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }

        numberOfRows++;
        // The total row is added even if a rate failed, covering the rates read before the
        // failure.
        String[] vat = new String[]{"Vat Total", null, null, StringUtils.getFormattedValue(totalVat + "", 2)};

        InvoiceRowBinder invoiceRowVatBinder = new InvoiceRowBinder(getActivity(), "ZOPPIES_FOR_THIS_ORDER", vat, currencySymbol);
        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowVatBinder);
        addDividerAndTabLayoutColorSpace();
    }

    private void addDividerAndTabLayoutColorSpace() {
        addDividerBinder();
        addSpaceBetweenWidgets(R.color.TabLayoutColor);
    }

    /**
     * Adds earned, used and remaining zoppie rows. The closing spacer row is added even if reading
     * them failed.
     */
    private void addInvoiceZoppiesDetails(JSONObject zoppieDetails, String currencySymbol) {
        //User Zoppies:
        try {
            addTitleOrTextToInvoiceWidget("Zoppies Details", false, true);
            int earned = zoppieDetails.getInt("zoppiesEarned");
            int used = zoppieDetails.getInt("zoppiesUsed");
            int userZoppies = zoppieDetails.getInt("zoppies");
            String earnedValue = zoppieDetails.getString("zoppiesEarnedValue");
            String usedValue = zoppieDetails.getString("zoppiesUsedValue");
            String userZoppieValue = zoppieDetails.getString("zoppiesValue");

            numberOfRows++;
            String[] zopVal = new String[]{"Earned", null, String.valueOf(earned), StringUtils.getFormattedValue(earnedValue, 2)};

            InvoiceRowBinder invoiceRowBinderEarned = new InvoiceRowBinder(getActivity(), "ZOPPIES_FOR_THIS_ORDER", zopVal, currencySymbol);

            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinderEarned);

            numberOfRows++;
            zopVal = new String[]{"Used", null, String.valueOf(used), StringUtils.getFormattedValue(usedValue, 2)};

            InvoiceRowBinder invoiceRowBinderUsed = new InvoiceRowBinder(getActivity(), "ZOPPIES_FOR_THIS_ORDER", zopVal, currencySymbol);

            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinderUsed);

            numberOfRows++;
            zopVal = new String[]{"Remaining", null, String.valueOf(userZoppies), StringUtils.getFormattedValue(userZoppieValue, 2)};

            InvoiceRowBinder invoiceRowBinder = new InvoiceRowBinder(getActivity(), "ZOPPIES_FOR_THIS_ORDER", zopVal, currencySymbol);

            adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinder);

        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }


        numberOfRows++;

        String[] dummyData = new String[]{null, null, null, null};

        InvoiceRowBinder invoiceRowBinderUser = new InvoiceRowBinder(getActivity(), "SPACE_WITH_DIVIDER", dummyData, null);
        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceRowBinderUser);

    }

    /**
     * Each invoice text counts as one row.
     */
    private void addTitleOrTextToInvoiceWidget(String text, boolean withUnderline, boolean bold) {
        numberOfRows++;
        InvoiceTextDataBinder invoiceTextDataBinder = new InvoiceTextDataBinder(getActivity(), text, withUnderline, bold);
        adapter.addBinder(BinderWidgetSection.SECTION_1, invoiceTextDataBinder);
    }

    /**
     * Stores the share and referral texts in shared preferences for the invite screens. On page 1
     * it adds the invite module. On any page it appends referral history rows, which page like the
     * product grid.
     */
    public void addInviteModule(JSONObject inviteTextJsonObject) {

        try {
            if (inviteTextJsonObject.has("subject")) {
                String subject = inviteTextJsonObject.getString("subject");
                SharedPrefHelper.putMessageInSharePref(getContext(), "emailSubject", subject);
            }

            if (inviteTextJsonObject.has("message")) {
                String emailMessage = inviteTextJsonObject.getString("message");
                SharedPrefHelper.putMessageInSharePref(getContext(), "emailMessage", emailMessage);
            }


            if (inviteTextJsonObject.has("shareText")) {
                String shareText = inviteTextJsonObject.getString("shareText");
                SharedPrefHelper.putMessageInSharePref(getContext(), "shareMessage", shareText);
            }

            if (inviteTextJsonObject.has("facebook_text")) {
                String facebookMessage = inviteTextJsonObject.getString("facebook_text");
                SharedPrefHelper.putMessageInSharePref(getContext(), "facebookMessage", facebookMessage);
            }

            if (inviteTextJsonObject.has("twitterText")) {
                String twitterMessage = inviteTextJsonObject.getString("twitterText");
                SharedPrefHelper.putMessageInSharePref(getContext(), "twitterMessage", twitterMessage);
            }

            if (inviteTextJsonObject.has("whatsappText")) {
                String whatsAppMessage = inviteTextJsonObject.getString("whatsappText");
                SharedPrefHelper.putMessageInSharePref(getContext(), "whatsAppMessage", whatsAppMessage);
            }

            if (inviteTextJsonObject.has("app_store_link")) {
                String appStoreLink = inviteTextJsonObject.getString("app_store_link");
                SharedPrefHelper.putMessageInSharePref(getContext(), "appStoreLink", appStoreLink);
            }

            if (inviteTextJsonObject.has("play_store_link")) {
                String playStoreLink = inviteTextJsonObject.getString("play_store_link");
                SharedPrefHelper.putMessageInSharePref(getContext(), "playStoreLink", playStoreLink);
            }

            if (inviteTextJsonObject.has("windows_store_link")) {
                String windowsStoreLink = inviteTextJsonObject.getString("windows_store_link");
                SharedPrefHelper.putMessageInSharePref(getContext(), "windowsStoreLink", windowsStoreLink);
            }

            if (inviteTextJsonObject.has("referral_title")) {
                String referralTitle = inviteTextJsonObject.getString("referral_title");
                SharedPrefHelper.putMessageInSharePref(getContext(), "referralTitle", referralTitle);
            }

            if (inviteTextJsonObject.has("referral_message")) {
                String referralMessage = inviteTextJsonObject.getString("referral_message");
                SharedPrefHelper.putMessageInSharePref(getContext(), "referralMessage", referralMessage);
            }

            if (inviteTextJsonObject.has("inviteThumbUrl")) {
                String imageUrl = inviteTextJsonObject.getString("inviteThumbUrl");
                SharedPrefHelper.putMessageInSharePref(getContext(), "referralImage", imageUrl);
            }


        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }


        //Invite Module Widget


        try {
            // Only page 1 adds the module, so paging the referral list does not repeat it.
            if (pageNo == 1) {
                InviteModuleBinder inviteModuleBinder = new InviteModuleBinder(parentActivity);
                numberOfRows++;
                adapter.addBinder(BinderWidgetSection.SECTION_1, inviteModuleBinder);
                numberOfWidgetsAttached++;
                if (!isTotalPageIsInCache) {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }
            }
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }

        //Referral History Rows
        try {

            JSONObject referred_users = inviteTextJsonObject.getJSONObject("referred_users");
            totalReferalUserCount = referred_users.getLong("count");
            JSONArray referredUserJsonArray = referred_users.getJSONArray("data");

            // The footer, title and column header are added on page 1 only, and only when the user
            // has referrals.
            if (pageNo == 1 && totalReferalUserCount > 0) {
                addFooterViewWidget();

                String[] myValues = new String[]{"Your referral history"};
                ProductGridTitleBinder productGridTitleBinder = new ProductGridTitleBinder(parentActivity, myValues[0]);
                adapter.addBinder(BinderWidgetSection.SECTION_1, productGridTitleBinder);

                numberOfRows++;
                ReferralHistory referralHistoryHeader = new ReferralHistory("Username", "Joined Date", "Shopped", "Zoppies Earned");
                ReferralHistoryBinder referralHistoryBinderHeader = new ReferralHistoryBinder(parentActivity, referralHistoryHeader, false);
                numberOfRows++;
                adapter.addBinder(BinderWidgetSection.SECTION_1, referralHistoryBinderHeader);
            }
            if (referredUserJsonArray.length() > 0) {
                ReferralHistory referralHistory;
                ReferralHistoryBinder referralHistoryBinder;
                boolean hasFooter = false;

                for (int i = 0; i < referredUserJsonArray.length(); i++) {
                    // The last row of each loaded page is flagged.
                    if (i == referredUserJsonArray.length() - 1) {
                        hasFooter = true;
                    }

                    JSONObject tempObject = referredUserJsonArray.getJSONObject(i);
                    referralHistory = new ReferralHistory(tempObject);

                    referralHistoryBinder = new ReferralHistoryBinder(parentActivity, referralHistory, hasFooter);

                    numberOfRows++;
                    referalUserCount++;
                    referralHistoryBinder.setWidgetBinder(WidgetBinder.this);
                    // Paging stops once referalUserCount reaches the server count, the same way
                    // the product grid stops.
                    referralHistoryBinder.setOnScrollListener(new OnScrollListener() {
                        @Override
                        public void onScroll(int linearLayoutManager) {
                            if (totalReferalUserCount == referalUserCount) {
                                removeFooterWidget();
                            } else {
                                pageNo++;
                                fetchPage();
                            }
                        }
                    });
                    adapter.addBinder(BinderWidgetSection.SECTION_1, referralHistoryBinder);

                }

            }
        } catch (Exception ignored) {

        }


    }

    /**
     * Adds the month summary. The left and right arrows reload the page for the month they report,
     * and brand, category and order views open sub-pages for that month after updating their
     * heading.
     */
    public void addMonthlySummaryWidget(JSONObject monthlySummaryWidgetJsonObject) {
        try {
            MonthlySummaryBinder monthlySummaryBinder = new MonthlySummaryBinder(parentActivity, monthlySummaryWidgetJsonObject);
            monthlySummaryBinder.setOnLeftClickListener(new MonthlySummaryBinder.OnLeftClickListener() {
                @Override
                public void onClick(int monthNumber) {
                    navigateInMonthlySummary(monthNumber);
                }
            });
            monthlySummaryBinder.setOnRightClickListener(new MonthlySummaryBinder.OnRightClickListener() {
                @Override
                public void onClick(int monthNumber) {
                    navigateInMonthlySummary(monthNumber);
                }
            });
            monthlySummaryBinder.setOnBrandClickListener(new MonthlySummaryBinder.OnBrandClickListener() {
                @Override
                public void onClick(int monthNumber, String title) {
                    StringUtils.updateMonthlySummaryBrandsHeading(title, parentActivity);
                    openMonthlySummarySubViews(monthNumber, "my-summaries-brands.json");
                }
            });

            monthlySummaryBinder.setOnCategoryClickListener(new MonthlySummaryBinder.OnCategoryClickListener() {
                @Override
                public void onClick(int monthNumber, String title) {
                    StringUtils.updateMonthlySummaryCategoryHeading(title, parentActivity);
                    openMonthlySummarySubViews(monthNumber, "my-summaries-categories.json");
                }
            });

            monthlySummaryBinder.setOnOrderClickListener(new MonthlySummaryBinder.OnOrderClickListener() {
                @Override
                public void onClick(int monthNumber, String title) {
                    StringUtils.updateMonthlySummaryHeading(title, parentActivity);
                    openMonthlySummarySubViews(monthNumber, "my-summaries-orders.json");
                }
            });
            adapter.addBinder(BinderWidgetSection.SECTION_1, monthlySummaryBinder);
        } catch (Exception ignored) {

        }
    }

    /**
     * Lists a month's orders with zoppies shown. Each opens its details page, and the last has no
     * divider.
     */
    public void addMonthlySummaryOrdersWidget(JSONObject monthlySummaryOrdersJsonObject) {


        try {
            JSONArray ordersJsonArray = monthlySummaryOrdersJsonObject.getJSONArray("orders");

            OrderListItem orderListItem;
            MyOrdersListItemBinder myOrderBinder;

            for (int i = 0; i < ordersJsonArray.length(); i++) {
                orderListItem = new OrderListItem(ordersJsonArray.getJSONObject(i));
                myOrderBinder = new MyOrdersListItemBinder(parentActivity, orderListItem);
                myOrderBinder.setShowZoppies(true);
                if (i == ordersJsonArray.length() - 1) {
                    myOrderBinder.setShowDivider(false);
                }
                myOrderBinder.setOnOrderClickListener(new MyOrdersListItemBinder.OrderClickListener() {
                    @Override
                    public void onOrderClick(String orderId) {
                        openMyOrderDetailsPage(orderId);
                    }
                });
                adapter.addBinder(BinderWidgetSection.SECTION_1, myOrderBinder);
            }
            addDividerBinder();
        } catch (Exception ignored) {

        }


    }

    public void addMonthlySummaryBrandsWidget(JSONObject monthlySummaryBrandsJsonObject) {
        addMonthlySummariesPieChartBasedOnType(monthlySummaryBrandsJsonObject, "brand");
    }

    public void addMonthlySummaryCategoriesWidget(JSONObject monthlySummaryCategoriesJsonObject) {
        addMonthlySummariesPieChartBasedOnType(monthlySummaryCategoriesJsonObject, "category");
    }

    /**
     * Builds a pie chart and a colour-keyed list from "brands" for type "brand", or "categories"
     * otherwise. Both stop at 15 entries.
     */
    public void addMonthlySummariesPieChartBasedOnType(JSONObject alllBrandsOrCategoryJsonObject, String type) {
        try {
            String brandOrCategory = "categories";
            if (type.equals("brand")) {
                brandOrCategory = "brands";
            }
            ArrayList<SummaryItem> summaryItems = new ArrayList<>();
            ArrayList<Float> data = new ArrayList<>();
            if (alllBrandsOrCategoryJsonObject.has(brandOrCategory)) {
                JSONArray allBrandsOrCategoryJsonArray = alllBrandsOrCategoryJsonObject.getJSONArray(brandOrCategory);

                for (int i = 0; i < allBrandsOrCategoryJsonArray.length() && i != 15; i++) {
                    String name = allBrandsOrCategoryJsonArray.getJSONObject(i).getString("name");
                    double amount = allBrandsOrCategoryJsonArray.getJSONObject(i).getDouble("amount");
                    summaryItems.add(new SummaryItem(name, amount));
                    data.add((float) amount);
                }
            }
            PieChartSummaryBinder pieChartSummaryBinder = new PieChartSummaryBinder(parentActivity, data, type);
            ListItemSummaryBinder listItemSummaryBinder;
            numberOfRows++;
            adapter.addBinder(BinderWidgetSection.SECTION_1, pieChartSummaryBinder);
            for (int i = 0; i < summaryItems.size() && i != 15; i++) {
                listItemSummaryBinder = new ListItemSummaryBinder(parentActivity, summaryItems.get(i), UserInterfaceUtils.getSliceColorForIndex(i));
                // The first row gets a top divider and the last row loses its bottom margins,
                // framing the list under the chart.
                if (i == 0) {
                    listItemSummaryBinder.setShowTopDivider(true);
                }
                if (i == summaryItems.size() - 1) {
                    listItemSummaryBinder.setRemoveBottomDividerMargins(true);
                }
                numberOfRows++;
                adapter.addBinder(BinderWidgetSection.SECTION_1, listItemSummaryBinder);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Adds one row per notification and counts the unread ones into a shared one-element array.
     * Each click opens the link and stores the count minus one, whatever the clicked item's read
     * state. For example, 3 unread become 2 after a click.
     */
    public void addNotificationsWidget(JSONObject notificationJsonObject) {
        Notification notification;
        NotificationBinder notificationBinder;

        try {
            JSONArray jsonArray = notificationJsonObject.getJSONArray("notifications");

            final int[] unreadCount = {0};
            Typeface robotoRegular = Typeface.create("sans-serif",
                    Typeface.NORMAL);

            Typeface robotoMedium = Typeface.create("sans-serif-medium",
                    Typeface.NORMAL);

            Typeface robotoBold = Typeface.create("sans-serif",
                    Typeface.BOLD);

            for (int i = 0; i < jsonArray.length(); i++) {
                notification = new Notification(jsonArray.getJSONObject(i));
                notificationBinder = new NotificationBinder(parentActivity, notification, robotoRegular, robotoMedium, robotoBold);
                notificationBinder.setOnItemClickListener(new NotificationBinder.OnItemClickListener() {
                    @Override
                    public void onClick(String url) {
                        parentActivity.openPage(url);
                        SharedPrefHelper.putNumberOfUnreadNotificationsInSharedPref(parentActivity.getApplicationContext(), --unreadCount[0]);
                    }
                });
                if (i == jsonArray.length() - 1) {
                    notificationBinder.setRemoveBottomDivider(true);
                }
                adapter.addBinder(BinderWidgetSection.SECTION_1, notificationBinder);

                if (notification.getRead() == 0) {
                    unreadCount[0] = unreadCount[0] + 1;
                }
            }

        } catch (JSONException ignored) {

        }
    }

    /**
     * Adds a text message styled as SUCCESS unless "type" is ERROR. An optional "url" makes it
     * clickable and optional "actions" are attached. The row is re-bound after each change.
     */
    @Override
    public void addMessageWidget(final JSONObject jsonObject) {
        MessageBinder messageBinder;
        try {
            if (jsonObject.has("text")) {
                String message = jsonObject.getString("text");
                String type = "SUCCESS";
                if (jsonObject.has("type") && jsonObject.getString("type").equalsIgnoreCase("ERROR")) {
                    type = "ERROR";
                }

                messageBinder = new MessageBinder(parentActivity, message, type);
                numberOfRows++;
                messageBinder.setStartPositionOfWidget(numberOfRows - 1);
                adapter.addBinder(BinderWidgetSection.SECTION_1, messageBinder);
                numberOfWidgetsAttached++;
                if (!isTotalPageIsInCache) {
                    addHorizontalScrollPositionToPageStack(new WidgetHorizontalScrollDetails(0, numberOfRows - 1));
                }

                if (jsonObject.has("url")) {
                    messageBinder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                parentActivity.openPage(jsonObject.getString("url"));
                            } catch (Exception ignored) {

                            }

                        }
                    });
                    adapter.notifyItemChanged(messageBinder.startPositionOfWidget);
                }
                if (jsonObject.has("actions")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("actions");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        messageBinder.addMessageAction(new MessageAction(jsonArray.getJSONObject(j)));
                    }
                    adapter.notifyItemChanged(messageBinder.startPositionOfWidget);
                }
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Hands the response to callMethodsBasedOnNames.
     */
    public void addWidgetsToLayout(JSONArray response, Object from) {
        callMethodsBasedOnNames(response, from);
    }

    /**
     * Stores the current list object on the top page-stack entry so a reopened page can restore
     * horizontal positions.
     */
    private void updateHorizontalPositions() {
        if (parentActivity.pageStack.size() > 0) {
            parentActivity.pageStack.get(parentActivity.pageStack.size() - 1).allWidgetHorizontalScrollDetails = getAllWidgetHorizontalScrollDetails();
        }

    }
    private ArrayList<WidgetHorizontalScrollDetails> getAllWidgetHorizontalScrollDetails (){
        return widgetHorizontalScrollDetailsArrayList;
    }

    /**
     * Entries are appended in the order widgets are attached, so an entry's index is the widget
     * index its binder reports.
     */
    private void addHorizontalScrollPositionToPageStack(WidgetHorizontalScrollDetails widgetHorizontalScrollDetails){
        widgetHorizontalScrollDetailsArrayList.add(widgetHorizontalScrollDetails);
    }

    /**
     * Rebuilds a reopened page by requesting each of its pages, then draws whatever totalResponse
     * holds as page 1. Afterwards it resumes at the last page and scrolls to the saved position.
     */
    private void fetchTotalPage(int totalNumberOfPages){
        for(int i =1 ; i<=totalNumberOfPages ; i++){
            widgetAdapter.setPageNo(i);
            widgetAdapter.requestData();
        }
        renderWidgets(totalResponse,1);
        // Cleared so later pages and widgets take the normal path.
        isTotalPageIsInCache = false;
        pageNo = totalNumberOfPages;
        int position = parentActivity.pageStack.get(parentActivity.pageStack.size()-1).getScrollPosition();
        recyclerView.getLayoutManager().scrollToPosition(position);
        showProductGridTitle();
    }

    /**
     * Requests the current pageNo. Callers raise pageNo first when paging.
     */
    private void fetchPage() {
        widgetAdapter.setPageNo(pageNo);
        widgetAdapter.requestData();
    }

    /**
     * A widget named "GoTo" opens the page given in its "data". Anything else is ignored.
     */
    private void handleGoToWidget(JSONObject currentObject) {
        try {
            if ((currentObject.getString("name")).equals("GoTo")) {
                parentActivity.openPage(currentObject.getString("data"));
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Recomputes checkout totals with the stored coupon, slot and payment option once payment
     * options has supplied a view holder.
     */
    private void fetchTransactionDetails() {
        if (paymentOptionsViewHolder != null) {
            checkoutHelper.fetchTransactionDetails(coupon, selectedTime, slot, paymentOption, paymentOptionsViewHolder);
        }
    }

    public void showAllItemsAddedToCartToast() {
        if (isFragVisible) {
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.in_stock_items_added_to_cart), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a profile header with the user's image. A missing image leaves the URL null.
     */
    private void updateProfilePicture(JSONObject object) {
        String profileUrl = null;
        try {
            profileUrl = object.getJSONObject("userDetails").getString("profile_image");
        } catch (Exception ignored) {

        }

        numberOfRows++;
        UserProfileHeaderWidgetBinder userProfileHeaderWidgetBinder = new UserProfileHeaderWidgetBinder(parentActivity, BinderWidgetTypes.USER_PROFILE_HEADER, "YOUR <b>ORDER HISTORY</b>", "", profileUrl);
        adapter.addBinder(BinderWidgetSection.SECTION_1, userProfileHeaderWidgetBinder);

    }

    /**
     * Works only on pages that have a grid title row. The row view is null when that position is
     * not laid out, which counts as not visible.
     */
    private void showProductGridTitle() {
        if (productGridTitleRow != null) {
            // The sticky title is hidden while the in-list grid title is still on screen
            View productGridTitle = rvLinearLayoutManager.findViewByPosition(productGridTitleRow - 1);
            if (productGridTitle != null && isViewVisible(productGridTitle)) {
                if (rlProductGridTitle != null) {
                    rlProductGridTitle.setVisibility(View.GONE);
                }
            } else if (rlProductGridTitle != null) {
                rlProductGridTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The row counts as visible when its top edge is at or below the bottom of the address bar.
     * For example, a bar at y 200 with height 100 means the title must start at y 300 or lower.
     */
    private boolean isViewVisible(View view) {
        locationOfAddressHeader = parentActivity.getAddressBarRect();
        locationOfProductGridTitle = new int[2];
        view.getLocationOnScreen(locationOfProductGridTitle);
        float productGridStartEdgeY = (float) (locationOfProductGridTitle[1]);
        float productGridEndEdgeY = (float) (locationOfProductGridTitle[1]) + view.getHeight();

        return (locationOfAddressHeader[1] + parentActivity.getAddressBarHeight() <= productGridStartEdgeY);
    }

    /**
     * Jumps the list straight to its first row without animation.
     */
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }
}
