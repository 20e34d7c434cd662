/*
 * Holds the constant strings and static helpers that the rest of the app uses for page names,
 * widget types, URLs, dates and number formatting, plus three lookup maps filled by static
 * initializers when the class loads. URL helpers reduce a link to a page file name such as
 * "cart.json", rewriting a trailing "php" to "json"; pageToolbarTitle uses the same name form as
 * its keys. Date helpers parse "yyyy-MM-dd" text and compare it with the device's current day, and
 * getDifferenceInDays builds on getDateForOrderTrackingInformationWithYear and getTimeFromDate.
 * The shared mutable state is the static maps, the shared dfTwoDigits formatter and the three
 * monthly summary headings, whose getters return "" until the matching update method has run.
 */
package com.ralvilin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.ralvilin.R;
import com.ralvilin.analytics.TrackApplication;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils {
    /**
     * Page file names. getPageFromURL and getPagesFromURL produce names of this form, and several
     * of them key pageToolbarTitle.
     */
    public static final String URL_HOME_PAGE = "index.json";
    public static final String URL_CART_VIEW = "cartView.json";
    public static final String URL_CHECKOUT = "checkout.json";
    public static final String URL_SIGN_UP = "signup.json";
    public static final String URL_REGISTER_DEVICE = "registerDevice.json";
    public static final String URL_MAP_DEVICE = "mapDevice.json";
    public static final String URL_SIGN_OUT = "logout.json";
    public static final String URL_TRACK_ORDER = "tracker.json";
    public static final String URL_NOTIFY_ME = "notifyme-add.json";
    public static final String URL_ORDER_RATING = "rateorder.json";
    public static final String URL_CANCEL_ORDER = "cancelorder.json";
    public static final String URL_MY_PRODUCTS = "my-products.json";
    public static final String URL_NOTIFICATIONS = "notifications.json";
    public static final String URL_TRANSACTION_SNAPSHOT = "transactionSnapshot.json";
    public static final String URL_PAY_BY_ZOPPIES = "paymentViaZoppies.json";
    public static final String URL_MY_ZOPPIES = "my-zoppies.json";
    public static final String URL_INVITE = "invite.json";
    public static final String URL_MONTHLY_SUMMARIES = "my-summaries.json";
    public static final String URL_MONTHLY_SUMMARY_BRANDS = "my-summaries-brands.json";
    public static final String URL_MONTHLY_SUMMARY_CATEGORIES = "my-summaries-categories.json";
    public static final String URL_MONTHLY_SUMMARY_ORDERS = "my-summaries-orders.json";
    public static final String URL_CART_WIDGET = "cart.json";
    public static final String URL_MY_ACCOUNTS = "my-account.json";
    public static final String URL_ORDER_INVOICE = "invoice.json";
    public static final String URL_RETURN_ITEMS = "returnItemsCustom.json";
    public static final String URL_RESCHEDULE_ORDER = "rescheduleOrderCustom.json";
    public static final String URL_PAYMENT_HISTORY = "paymentHistoryCustom.json";
    public static final String URL_LOYALTY_SLAB = "pages/loyalty-program-slabs.json";
    public static final String URL_MY_ORDERS = "my-orders.json";

    /**
     * Widget type names, used as keys in renderableWidgets and nameToMethods below.
     */
    public static final String MESSAGE = "Message";
    public static final String CATEGORY_LIST = "CategoryList";
    public static final String PRODUCT_SCROLLER = "ProductScroller";
    public static final String IMAGE_WITH_DESCRIPTION = "ImageWithDescription";
    public static final String CART_VIEW = "CartView";
    public static final String OFFER_LIST = "OfferList";
    public static final String CART = "Cart";

    public static final String TITLE_ALERT = "ALERT";
    public static final String TITLE_ERROR = "ERROR";
    public static final String MESSAGE_TYPE_SUCCESS = "SUCCESS";
    public static final String MESSAGE_TYPE_ERROR = "ERROR";
    public static final String EMPTY = "";
    public static final String CART_VIEW_JSON_OBJECT = "cartViewJsonObject";
    public static final String CART_ITEM_REMOVE_MESSAGE = "Are you sure you want to remove the item from the cart?";
    public static final String CART_EMPTY_MESSAGE = "Looks like your cart is empty lets start shopping!";
    public static final String REASON_DIALOG_TEXT = "Select Reason";
    public static final String REASON_DIALOG = "reason";
    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    public static final String ACTION_DIALOG_TEXT = "Select Action";
    public static final String ACTION_DIALOG = "action";
    public static final String VIEW_RETURN_TEXT = "View returns";
    public static final String INITIATE_RETURN_TEXT = "Initiate Returns";
    public static final String INFO_ON_CHANGE_ADDRESS = "Are you sure you want to change the address? Some products may be removed from cart due to change of address";
    public static final String RELEVANCE = "Relevance";
    public static final String MY_ORDERS = "myOrders";
    public static final String INVOICE = "Invoice";
    public static final String RETURN_ITEMS = "returnItemsCustom";
    public static final String RESCHEDULE_ORDER = "rescheduleOrderCustom";
    public static final String PAYMENT_HISTORY = "paymentHistoryCustom";
    public static final String NOTIFICATIONS = "notifications";
    public static final String MONTHLY_SUMMARY = "monthlySummaries";
    public static final String LOGIN_REDIRECT_WIDGET = "loginWidget";
    public static final String POTENTIAL_OFFERS = "potentialOffers";
    public static final String ZOPPIES_IN_YOUR_ACCOUNT = "zoppies in account";
    public static final String ADDRESS_ID_COOKIE_KEY = "addressId";
    public static final String ORDER_TYPE_COOKIE_KEY = "orderType";
    public static final String USERNAME = "Username";
    public static final String PINCODE_COOKIE_KEY = "pincode";
    public static final String PRODUCTS_IN_MY_ACCOUNT = "products in my account";
    public static final String INTERNET_CONNECTION_ERROR_MESSAGE = "An error occurred while trying to reach our servers. Please check your internet connection.";
    public static final String CHANGE_NEGATIVE = "change_negative";
    public static final String CHANGE_POSITIVE = "change_positive";
    public static final String OPEN_IN_WEB_VIEW = "open in webview";
    public static final String HEADER = "Header";

    /**
     * Validation type codes accepted by validateString; any other code makes it return false.
     */
    public static final String VALIDATE_NOT_EMPTY = "nv";
    public static final String VALIDATE_PINCODE = "pin";
    public static final String ORDER_STATUS_COMPLETED = "COMPLETED";
    public static final String ORDER_STATUS_CANCELLED = "CANCELLED";
    public static final String ORDER_STATUS_DISPATCHED = "DISPATCHED";
    public static final String ORDER_STATUS_PENDING = "PENDING";

    public static final String RETURN_STATUS_PLACED_FOR_RETURN = "PLACED_FOR_RETURN";
    public static final String RETURN_STATUS_NOT_RETURNABLE = "NOT_RETURNABLE";
    public static final String RETURN_STATUS_RETURNABLE = "RETURNABLE";

    /**
     * Filled in the static initializer below; maps a widget type name to a method name string. Its
     * key set differs from renderableWidgets, e.g. HEADER and CART appear only here.
     */
    public static Map<String, String> nameToMethods = new HashMap<>();
    /**
     * Every value put here is the string "true", so a lookup only tells whether a widget type name
     * is present.
     */
    public static Map<String, String> renderableWidgets = new HashMap<>();
    /**
     * Currency code to display symbol; getCurrencySymbolFromCurrency falls back to the code itself
     * when a code has no entry.
     */
    public static Map<String, String> currencySymbols = new HashMap<>();
    /**
     * Ordinal suffixes indexed by a day's last digit 0 to 4 in getDateInEnglishFormat; index 4
     * doubles as the "th" used for days 11 to 20 and for last digits above 4.
     */
    public static final String[] suffix = {"th", "st", "nd", "rd", "th"};
    /**
     * Index 0 is blank so that a one-based month number (1 to 12) indexes its abbreviation
     * directly; callers holding Calendar.MONTH, which is zero-based, add one first.
     */
    public static String months[] = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The literal text "null", compared case-sensitively by isStringNotNull.
     */
    private static final String NULL = "null";
    /**
     * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), letting
     * getDayFromDate use that value as the index directly.
     */
    private static final String[] days = { "", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    public static final String addressListHeadingKey = "addressListHeadingKey";
    public static final String errorMessageNull = "Field cannot be left blank";
    public static final String PICK_UP_HUB_ID_COOKIE_KEY = "pickupHubId";
    public static final String SHOPPED = "Shopped";
    public static final String DELIVERY_TYPE_HOME_DELIVERY = "Home Delivery";
    public static final String DELIVERY_TYPE_PICK_UP = "Pick Up";
    public static final String HOME_DELIVERY_TEXT_HEADING = "WE ARE DELIVERING TO";
    public static final String ADDRESS_SELECTION_HEADING_HOME_DELIVERY = "Select an address to deliver";
    public static final String ADDRESS_SELECTION_HEADING_PICK_UP = "Select a store to Pick up";
    public static final String UNSELECTED = "unSelected";
    public static final String SELECTED = "selected";
    public static final String HEADER_ADDRESS = "ADDRESS";
    public static final String SIMILAR_ITEMS = "SimilarItems";
    public static final String REPLACEMENTS = "replacements";
    public static final String PRODUCT_GRID = "ProductGrid";
    public static final String PRODUCT_DETAILS = "ProductDetails";
    public static final String HTML_BLOCK  = "HTMLBlock";

    public static final String PAYMENT_MODE_ZOPPIE = "ZOPPIE";
    public static final String PAYMENT_MODE_CASH = "Cash";
    public static final String PAYMENT_MODE_ONLINE = "Online";


    public static final String INVITE_MODULE = "InviteModule";
    public static final String YOUR_REFERRAL_HISTORY = "Your referral history";
    public static final String REFERRAL_ZOPPIES_EARNED = "Zoppies Earned";

    public static final String JOINED_DATE = "Joined Date";

    public static final String LAST_TRANSACTION_ON = "Last transaction on";
    public static final String YOU_HAVE_NOT_MADE_A_TRANSACTION_YET = "You have not made a transaction yet";

    public static final String ORDER_TYPE_HOME_DELIVERY = "DELIVERY";
    public static final String ORDER_TYPE_PICK_UP = "PICKUP";
    public static final String PAST_ORDERS = "PAST ORDERS";

    public static final String ORDER_TRACKING = "orderTracker";
    public static final String NO_ANIMATION = "noAnimation";
    public static final String ONGOING_ANIMATION = "ongoingAnimation";
    public static final String URL = "url";

    public static final String SEARCH_SUFFIX = "-s.json";

    /**
     * Process-wide headings written by the update methods and read by their getters; they start
     * empty, so a getter called before its update returns "".
     */
    private static String monthlySummaryOrdersHeading = "";
    private static String monthlySummaryCategoryHeading = "";
    private static String monthlySummaryBrandHeading = "";
    public static final String BRAND_IDS = "brandIds";
    public static final String SELECTED_BRANDS = "selectedBrands";
    public static final String OPEN_CHECKOUT = "open checkout";

    public static final java.lang.String OFFERS = "Offers";

    public static final String NO_PRODUCTS_FOUND = "Sorry, we couldn't find any products for this selection.";
    public static final String FOOTER = "Footer";

    public static final String MAP_FRAGMENT_TAG = "mapFragmentTag";
    public static final String SERVER_ERROR_MESSAGE = "Looks like we are in high demand right now, please try again in a couple of minutes.";
    /**
     * Page file name to string resource id for the toolbar title, filled in the first static
     * initializer.
     */
    public static Map<String, Integer> pageToolbarTitle = new HashMap<>();

    public static final String MONTHLY_SUMMARY_CATEGORIES = "monthlySummariesCategories";
    public static final String MONTHLY_SUMMARY_BRANDS = "monthlySummariesBrands";
    public static final String MONTHLY_SUMMARY_ORDERS = "monthlySummariesOrders";

    public static final String LOAD_TYPE_PAGE = "page load";
    public static final String LOAD_TYPE_BACKGROUND = "background";
    public static final String REFUND_HISTORY = "refundHistory";
    public static final String EDIT_ADDRESS = "Edit Address , Add address...";
    public static final String FIRST_JULY = "2017-07-01";


    static {
        // Keys are the page file names from the URL_ constants, the same form getPageFromURL
        // returns, so one string serves both a page lookup and a title lookup.
        pageToolbarTitle.put(URL_RESCHEDULE_ORDER, R.string.reschedule_order);
        pageToolbarTitle.put(URL_ORDER_INVOICE,R.string.invoice);
        pageToolbarTitle.put(URL_RETURN_ITEMS,R.string.returns);
        pageToolbarTitle.put(URL_CHECKOUT,R.string.checkout);
        pageToolbarTitle.put(URL_CART_VIEW,R.string.my_cart);
        pageToolbarTitle.put(URL_MY_PRODUCTS, R.string.my_products);
        pageToolbarTitle.put(URL_MY_ACCOUNTS, R.string.my_account);
        pageToolbarTitle.put(URL_NOTIFICATIONS, R.string.my_notifications);
        pageToolbarTitle.put(URL_MY_ZOPPIES, R.string.my_zoppies);
        pageToolbarTitle.put(URL_INVITE, R.string.refer_a_friend);
        pageToolbarTitle.put(URL_MONTHLY_SUMMARIES, R.string.monthly_summaries);
        pageToolbarTitle.put(URL_MONTHLY_SUMMARY_BRANDS, R.string.brands);
        pageToolbarTitle.put(URL_MONTHLY_SUMMARY_CATEGORIES, R.string.categories);
        pageToolbarTitle.put(URL_MONTHLY_SUMMARY_ORDERS, R.string.all_order_details);
    }

    static {
        // Names here mix the constants above with literal strings; a literal must match a
        // constant's text exactly to be the same key, e.g. "ProductDetails" equals
        // PRODUCT_DETAILS.
        renderableWidgets.put(MESSAGE, "true");
        renderableWidgets.put(CATEGORY_LIST, "true");
        renderableWidgets.put(PRODUCT_SCROLLER, "true");
        renderableWidgets.put("Carousel", "true");
        renderableWidgets.put("FeaturedTextWithImage", "true");
        renderableWidgets.put("BannerCombo", "true");
        renderableWidgets.put("ProductDetails", "true");
        renderableWidgets.put("LargeImageWithDescription", "true");
        renderableWidgets.put("ProductGrid", "true");
        renderableWidgets.put("CheckoutLoggedin", "true");
        renderableWidgets.put("ThankYouModule", "true");
        renderableWidgets.put("MyOrders", "true");
        renderableWidgets.put("CardAndSnapshot", "true");
        renderableWidgets.put("myOrders", "true");
        renderableWidgets.put("AddressBlock", "true");
        renderableWidgets.put("UserTransactions", "true");
        renderableWidgets.put("TransactionDetails", "true");
        renderableWidgets.put("SignupForm", "true");
        renderableWidgets.put(MONTHLY_SUMMARY, "true");
        renderableWidgets.put("SimilarItems", "true");
        renderableWidgets.put("replacements", "true");
        renderableWidgets.put("ShareMessage", "true");
        renderableWidgets.put("Wallet", "true");
        renderableWidgets.put(ORDER_TRACKING, "true");
        renderableWidgets.put(INVOICE, "true");
        renderableWidgets.put(IMAGE_WITH_DESCRIPTION, "true");
        renderableWidgets.put(INVITE_MODULE, "true");
        renderableWidgets.put(LOGIN_REDIRECT_WIDGET, "true");
        renderableWidgets.put(RESCHEDULE_ORDER, "true");
        renderableWidgets.put(PAYMENT_HISTORY, "true");
        renderableWidgets.put(RESCHEDULE_ORDER, "true");
        renderableWidgets.put(NOTIFICATIONS, "true");
        renderableWidgets.put(HTML_BLOCK, "true");
    }

    static {
        // Each widget type maps to a method name held as a plain string, so the compiler does not
        // check that a method of that name exists.
        nameToMethods.put(HEADER, "addHeaderWidget");
        nameToMethods.put(MESSAGE, "addMessageWidget");
        nameToMethods.put(CATEGORY_LIST, "addCategoryListWidget");
        nameToMethods.put(PRODUCT_SCROLLER, "addProductScrollerWidget");
        nameToMethods.put("Carousel", "addCarouselWidget");
        nameToMethods.put("BannerCombo", "addBannerComboWidget");
        nameToMethods.put("FeaturedTextWithImage", "addFeaturedTextWithImageWidget");
        nameToMethods.put(CART, "addCartWidget");
        nameToMethods.put(INVOICE, "addInvoiceWidget");
        nameToMethods.put(PRODUCT_DETAILS, "addProductDetailsWidget");
        nameToMethods.put("LargeImageWithDescription", "addLargeImageWithDescriptionWidget");
        nameToMethods.put(PRODUCT_GRID, "addProductGridWidget");
        nameToMethods.put("CheckoutLoggedin", "addCheckoutLoggedin");
        nameToMethods.put("ThankYouModule", "addThankYouModule");
        nameToMethods.put(ORDER_TRACKING, "addOrderTrackingWidget");
        nameToMethods.put("returnItemsCustom", "addReturnItemsWidget");
        nameToMethods.put("myOrders", "addMyOrdersWidget");
        nameToMethods.put("CartView", "addCartViewWidget");
        nameToMethods.put(IMAGE_WITH_DESCRIPTION, "addImageWithDescriptionWidget");
        nameToMethods.put(INVITE_MODULE, "addInviteModule");
        nameToMethods.put(LOGIN_REDIRECT_WIDGET, "addLoginRedirectWidget");
        nameToMethods.put(RESCHEDULE_ORDER, "addRescheduleOrderWidget");
        nameToMethods.put(PAYMENT_HISTORY, "addPaymentHistoryWidget");
        nameToMethods.put(NOTIFICATIONS, "addNotificationsWidget");
        nameToMethods.put(MONTHLY_SUMMARY, "addMonthlySummaryWidget");
        nameToMethods.put(MONTHLY_SUMMARY_CATEGORIES, "addMonthlySummaryCategoriesWidget");
        nameToMethods.put(MONTHLY_SUMMARY_BRANDS, "addMonthlySummaryBrandsWidget");
        nameToMethods.put(MONTHLY_SUMMARY_ORDERS, "addMonthlySummaryOrdersWidget");
        nameToMethods.put(HTML_BLOCK, "addHTMLBlockWidget");


        // Currency symbols
        currencySymbols.put("INR", "₹");
    }

    // Formatters
    public static DecimalFormat dfTwoDigits = new DecimalFormat("#.00");

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds; the product is computed in int arithmetic and
     * fits well inside the int range. getDifferenceInDays divides by it, truncating partial days.
     */
    private static final long MILLI_SEC_IN_ONE_DAY = 1000 * 60 * 60 * 24;


    /**
     * Reduces a link to its page file name, or returns OPEN_IN_WEB_VIEW when neither ".php" nor
     * ".json" appears in it. Example: "shop/list/cart.php?x=1" splits at the first "?" to
     * "shop/list/cart.php", keeps the last "/" segment "cart.php", and removePHPAtTheEnd turns
     * that into "cart.json". The test covers the whole string, so "a?next=b.json" also takes the
     * first branch and yields "a". Null input throws.
     */
    public static String getPageFromURL(String page) {
        if ((page.matches(".*\\.php.*") || page.matches(".*\\.json.*"))) {
            String[] params = page.split("\\?");
            page = params[0];
            String[] words = page.split("/");
            page = words[words.length - 1];
            page = removePHPAtTheEnd(page);
        } else {
            page = OPEN_IN_WEB_VIEW;
        }
        return page;
    }

    /**
     * Unlike getPageFromURL, keeps the whole path rather than its last segment. A string parsing
     * as a URI with a ".php" or ".json" path, e.g. "/shop/list.php?x=1", gives raw path
     * "/shop/list.php", then "shop/list.json" once removePHPAtTheEnd drops the slash and rewrites
     * the ending. Otherwise, including when the URI does not parse, the text before the first "?"
     * gets ".json" appended, so "offers?x=1" becomes "offers.json".
     */
    public static String getPagesFromURL(String page) {
        URI uri = null;
        try {
            // A syntax error leaves uri null, which sends control to the fallback branch instead
            // of failing.
            uri = new URI(page);
        } catch (URISyntaxException e) {
        }
        if (uri != null && uri.getRawPath() != null && (uri.getRawPath().matches(".*\\.php.*") || uri.getRawPath().matches(".*\\.json.*"))) {
            page = uri.getRawPath();
            page = removePHPAtTheEnd(page);
        } else {
            String[] params = page.split("\\?");
            page = params[0];
            page = page + ".json";
        }
        return page;
    }

    /**
     * Three cases: a leading "/" plus "php" drops the slash and rewrites the ending; "php" without
     * the slash only rewrites; a leading slash without "php" is only stripped. Anything else, e.g.
     * "cart.json", returns unchanged. The test looks for "php" anywhere, but convertUrlToJSON
     * always cuts the last three characters, so only strings ending in "php" come out ending in
     * "json".
     */
    public static String removePHPAtTheEnd(String page) {
        if (page.matches("^/.*") && page.matches(".*php.*")) {
            page = page.substring(1, page.length());
            page = convertUrlToJSON(page);
        } else if (!page.matches("^/.*") && page.matches(".*php.*")) {
            page = convertUrlToJSON(page);
        } else if (page.matches("^/.*") && !page.matches(".*php.*")) {
            page = page.substring(1, page.length());
        }
        return page;
    }

    /**
     * Cuts the last three characters, whatever they are, and appends "json": "cart.php" gives
     * "cart.json". A string shorter than three characters throws StringIndexOutOfBoundsException.
     */
    public static String convertUrlToJSON(String url) {
        url = url.substring(0, (url.length() - 3));
        return url.concat("json");
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex digits, or "" if the MD5 algorithm is unavailable.
     */
    public static final String converTomd5Hash(final String s) {
        final String MD5 = "MD5";
        String hash = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so byte -1 gives "ff"
                // instead of a sign-extended "ffffffff"; the loop below pads single digits, so
                // 0x0A gives "0a" and every byte contributes exactly two characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return hash;
    }

    /**
     * Null, blank or whitespace-only text, and "null" in any letter case with surrounding spaces
     * such as " NULL ", all yield defaultValue; isEmpty runs first, so source.trim() here is never
     * reached with null.
     */
    public static String defaultIfNull(String source, String defaultValue) {
        if (isEmpty(source) || "null".equalsIgnoreCase(source.trim())) {
            return defaultValue;
        }
        return source;
    }

    /**
     * Whitespace-only counts as empty because of the trim; isStringNotNullAndNotEmpty, by
     * contrast, does not trim.
     */
    public static boolean isEmpty(String s) {
        return ((s == null) || "".equals(s.trim()));
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Every key, the first included, is preceded by "&", so {"a":1,"b":"x"} gives "&a=1&b=x" in
     * the order the keys iterator yields; an empty object gives "". Values are appended in their
     * string form and are not URL-encoded.
     */
    public static String convertJsonToQueryParams(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        String queryParams = EMPTY;
        while (iterator.hasNext()) {
            String key = iterator.next();
            queryParams = queryParams + "&";
            try {
                // If get fails for a key, the "&" added above stays with nothing after it.
                queryParams += key + "=" + jsonObject.get(key);
            } catch (Exception e) {
            }
        }
        return queryParams;
    }

    /**
     * True only when the parsed date lies strictly before the fixed cutoff in firstJuly; the
     * cutoff day itself, later dates and text that fails to parse all give false. Both sides parse
     * to local midnight, so only the day counts.
     */
    public static boolean isBeforeFirstJuly(String dates) {
        String firstJuly = "2017-07-01";
        boolean isBeforeFirstJuly = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date firstDate = sdf.parse(firstJuly);
            Date secondDate = sdf.parse(dates);

            long diff = secondDate.getTime() - firstDate.getTime();

            if (diff < 0) {
                isBeforeFirstJuly = true;
            }
        } catch (ParseException e) {
        }
        return isBeforeFirstJuly;
    }



    /**
     * Only null and the exact lower-case text "null" count as null; "" and "NULL" are reported as
     * not null.
     */
    public static boolean isStringNotNull(String string) {
        boolean isStringNotNull = false;
        if (string != null && !string.equals(NULL)) {
            isStringNotNull = true;
        }
        return isStringNotNull;
    }

    /**
     * Teens are special: 11, 12 and 13 take "th" although their last digits are 1 to 3. Testing
     * date % 100 keeps that rule for larger numbers, so 21 gives "21st", 111 gives "111th" and 112
     * gives "112th".
     */
    public static String addSuffixToDate(int date) {
        int j = date % 10;
        int k = date % 100;
        if (j == 1 && k != 11) {
            return date + "st";
        }
        if (j == 2 && k != 12) {
            return date + "nd";
        }
        if (j == 3 && k != 13) {
            return date + "rd";
        }
        return date + "th";
    }

    /**
     * Joins key and id with an underscore, e.g. ("cart", 5) gives "cart_5".
     */
    public static String getKeyForCache(String key, int id) {
        return key + "_" + id;
    }

    /**
     * "ORDER_ID" gives "orderid": underscores are dropped, not turned into spaces, and the result
     * is lower-cased.
     */
    public static String removeUnderScoreFromString(String string) {
        return string.replace("_", "").toLowerCase();
    }

    public static String prefixHTTPToURL(String url) {
        try {
            if (url != null) {
                URI uri = new URI(url);
                if (uri.getScheme() != null) {
                    if (uri.getScheme().equalsIgnoreCase("http")) {
                        url = "https" + url.substring(4, url.length());
                    }
                } else {
                    url = "https:" + url;
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Rejects null, "" and the exact text "null"; whitespace-only text such as " " passes because
     * nothing is trimmed here.
     */
    public static boolean isStringNotNullAndNotEmpty(String string) {
        boolean isStringNotNull = false;
        if (string != null && !string.equals("") && !string.equals("null")) {
            isStringNotNull = true;
        }
        return isStringNotNull;
    }

    /**
     * "ORDER_STATUS" is lower-cased, its first letter raised to give "Order_status", then split at
     * underscores and rejoined with spaces as "Order status". The capitalisation runs before the
     * try, so an empty string throws. Trailing underscores vanish because split drops trailing
     * empty parts.
     */
    public static String getSpaceSeparatedString(String string) {
        string = string.toLowerCase();
        string = string.substring(0, 1).toUpperCase() + string.substring(1);
        String spaceSeparatedString;
        try {
            String[] elementsListIds = string.split("_");
            spaceSeparatedString = "";
            for (int i = 0; i < elementsListIds.length; i++) {
                if (i == 0) {
                    spaceSeparatedString = elementsListIds[i];
                } else {
                    spaceSeparatedString = spaceSeparatedString + " "
                            + elementsListIds[i];
                }
            }
        } catch (Exception e) {
            spaceSeparatedString = string;
        }
        return spaceSeparatedString;
    }

    /**
     * Lower-cases everything, then raises the first letter of each whitespace-separated word and
     * rejoins with single spaces, so "hELLO   wORLD" becomes "Hello World". Leading whitespace
     * makes split yield an empty first word whose charAt(0) throws; the catch then returns the
     * original text untouched.
     */
    public static String capitalizeFirstLetterOfEveryWord(String string) {
        try {
            String[] elementsListIds = string.toLowerCase().split("\\s+");

            String capitalized = "";
            for (int i = 0; i < elementsListIds.length; i++) {
                capitalized += Character.toUpperCase(elementsListIds[i].charAt(0));
                if (elementsListIds[i].length() > 1) {
                    capitalized += elementsListIds[i].substring(1);
                }
                if (i != elementsListIds.length - 1) {
                    capitalized += " ";
                }
            }
            string = capitalized;
        } catch (Exception e) {
        }
        return string;
    }

    /**
     * dfTwoDigits ("#.00") always prints two decimals but no integer digit below one, so 0.5
     * prints ".50"; a "0" or "-0" is put back for magnitudes under one, giving "0.50" for 0.5 and
     * "-0.25" for -0.25, while 3.456 gives "3.46". Reparsing the rounded text first matters near
     * one: 0.999 formats as "1.00", so it takes the first branch instead of becoming "01.00". If
     * the text does not parse back, the exception is reported through TrackApplication and the
     * unrounded value is used.
     */
    public static String formatToTwoDecimalValue(Double value) {

        String s = dfTwoDigits.format(value);
        try {
            value = Double.parseDouble(s);
        } catch (Exception e) {
            TrackApplication.getInstance().trackException(e);
        }
        String formattedValue = "";
        if (value >= 1 || value <= -1) {
            formattedValue = dfTwoDigits.format(value);
        } else {
            formattedValue = (value < 0 ? "-0" : "0") + dfTwoDigits.format(Math.abs(value));
        }
        return formattedValue;
    }

    /**
     * Null gives ""; a code with no entry in currencySymbols, e.g. "USD", is returned as is, while
     * "INR" maps to its symbol.
     */
    public static String getCurrencySymbolFromCurrency(String currency) {
        String currencySymbol = "";
        if (currency != null) {
            currencySymbol = currencySymbols.get(currency);
            return currencySymbol == null ? currency : currencySymbol;
        }
        return currencySymbol;
    }

    /**
     * Returns "" when the date is today or does not parse, "Tomorrow" for the next calendar day,
     * and otherwise the day with suffix plus month abbreviation, e.g. day 5 with Calendar.MONTH 2
     * gives "5th Mar". Comparison is by year, month and day, not by elapsed time.
     */
    public static String getDateForOrderTrackingInformation(String additiononalDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = "";
        Calendar calendarAdditionalDate = Calendar.getInstance();
        Calendar calendarToday = Calendar.getInstance();
        try {
            calendarAdditionalDate.setTime(simpleDateFormat.parse(additiononalDate));
            if (calendarAdditionalDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) && calendarAdditionalDate.get(Calendar.MONTH)
                    == calendarToday.get(Calendar.MONTH) && calendarAdditionalDate.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
                date = "";
            } else {
                // Calendar.add carries into month and year, so the day after a month's or year's
                // last day compares correctly.
                calendarToday.add(Calendar.DAY_OF_YEAR, 1);
                if (calendarAdditionalDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) && calendarAdditionalDate.get(Calendar.MONTH)
                        == calendarToday.get(Calendar.MONTH) && calendarAdditionalDate.get(Calendar.DAY_OF_MONTH)
                        == calendarToday.get(Calendar.DAY_OF_MONTH)) {
                    date = "Tomorrow";
                } else {
                    date = addSuffixToDate(calendarAdditionalDate.get(Calendar.DAY_OF_MONTH)) + " " + months[calendarAdditionalDate.get(Calendar.MONTH) + 1];
                }
            }
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Same checks as getDateForOrderTrackingInformation plus "Yesterday", except that today gives
     * "Today" and the fallback appends the year, e.g. "5th Mar" then a space and the year. Any
     * exception, including a parse failure, yields "". Parsing reads only the leading yyyy-MM-dd,
     * so "yyyy-MM-dd HH:mm:ss" input also works, which getDifferenceInDays relies on.
     */
    public static String getDateForOrderTrackingInformationWithYear(String additiononalDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = "";
        Calendar calendarAdditionalDate = Calendar.getInstance();
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarPreviousDate = Calendar.getInstance();
        try {
            calendarAdditionalDate.setTime(simpleDateFormat.parse(additiononalDate));
            if (calendarAdditionalDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) && calendarAdditionalDate.get(Calendar.MONTH)
                    == calendarToday.get(Calendar.MONTH) && calendarAdditionalDate.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
                date = "Today";
            } else {
                calendarToday.add(Calendar.DAY_OF_YEAR, 1);
                if (calendarAdditionalDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) && calendarAdditionalDate.get(Calendar.MONTH)
                        == calendarToday.get(Calendar.MONTH) && calendarAdditionalDate.get(Calendar.DAY_OF_MONTH)
                        == calendarToday.get(Calendar.DAY_OF_MONTH)) {
                    date = "Tomorrow";
                } else {
                    // calendarPreviousDate is a separate "now", untouched by the add on
                    // calendarToday, so one day back is yesterday rather than today.
                    calendarPreviousDate.add(Calendar.DAY_OF_YEAR, -1);
                    if (calendarAdditionalDate.get(Calendar.YEAR) == calendarPreviousDate.get(Calendar.YEAR) && calendarAdditionalDate.get(Calendar.MONTH)
                            == calendarPreviousDate.get(Calendar.MONTH) && calendarAdditionalDate.get(Calendar.DAY_OF_MONTH)
                            == calendarPreviousDate.get(Calendar.DAY_OF_MONTH)) {
                        date = "Yesterday";
                    } else {
                        date = addSuffixToDate(calendarAdditionalDate.get(Calendar.DAY_OF_MONTH)) + " " + months[calendarAdditionalDate.get(Calendar.MONTH) + 1]
                                + " " + calendarAdditionalDate.get(Calendar.YEAR);
                    }
                }
            }
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Rewrites "yyyy-MM-dd" text as day, suffix, month abbreviation and year: day "02" in month
     * "03" becomes "2nd Mar" followed by the year, or by an apostrophe and the year's last two
     * digits when formatWithApostrophe is true. Malformed input, such as too few parts or a
     * non-numeric day, comes back unchanged.
     */
    public static String getDateInEnglishFormat(String date, boolean formatWithApostrophe) {
        String formattedDate = date;
        try {
            String[] arr = date.split("-");

            String year = arr[0];
            String month = arr[1];
            String dayOfMonth = arr[2];

            String suffix = "";
            // finalChar holds the character code of the day's last digit; codes 48 to 52 are '0'
            // to '4', so subtracting 48 gives the index into suffix. Day "23" ends in '3' (code
            // 51) and gets "rd", whereas days 11 to 20 take "th" before this test applies.
            int finalChar = (dayOfMonth.charAt(dayOfMonth.length() - 1));
            int dateIntegerValue = Integer.parseInt(dayOfMonth);
            if (dateIntegerValue >= 11 && dateIntegerValue <= 20)
                suffix = StringUtils.suffix[4];
            else if (finalChar <= 52)
                suffix = StringUtils.suffix[finalChar - 48];
            else
                suffix = StringUtils.suffix[4];

            int intMonth = Integer.parseInt(month);

            // Only one leading zero is removed, turning "02" into "2".
            if (dayOfMonth.charAt(0) == '0') {
                dayOfMonth = dayOfMonth.substring(1);
            }

            if (formatWithApostrophe) {
                formattedDate = dayOfMonth + suffix + " " + months[intMonth] + " " + "'" +
                        year.substring(year.length() - 2, year.length());
            } else {
                formattedDate = dayOfMonth + suffix + " " + months[intMonth] + " " + year;
            }
        } catch (Exception e) {
            // Ignore
        }
        return formattedDate;
    }


    /**
     * Local time as "yyyy-MM-dd HH:mm:ss", the format getDifferenceInDays parses back; null is
     * returned only if formatting throws.
     */
    public static String getCurrentDate() {
        String formattedDate = null;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formattedDate = df.format(c.getTime());
        } catch (Exception e) {

        }
        return formattedDate;
    }

    /**
     * Two-digit month with a leading zero, e.g. "03".
     */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("MM").format(new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Fields are not zero-padded and Calendar.MONTH is zero-based, hence the +1: the 5th day of
     * the third month ends in "-3-5", not "-03-05".
     */
    public static String getPresentDateInYYYYMMDDFormat() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
    }

    /**
     * Parses the text between the first and second "?" into a multimap, decoding keys and values
     * as UTF-8 form data, so "+" becomes a space. "a.json?x=1&x=2&y" gives {x=[1, 2], y=[""]},
     * repeated keys keeping their order. A value containing "=" keeps only the part before its
     * next "=". No query gives an empty map; null input throws.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String pair[] = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run;
            // rethrowing as AssertionError spares callers a checked exception.
            throw new AssertionError(ex);
        }
    }

    /**
     * Returns the first value of the "order" query parameter as parsed by getQueryParams, or ""
     * when that parameter is absent or parsing throws.
     */
    public static String getOrderIdInQuery(String url) {
        try {
            if (url.matches(".*?.*")) {
                // First value of the "order" query parameter
                for (Map.Entry<String, List<String>> entry : getQueryParams(url).entrySet()) {
                    if (entry.getKey().equals("order")) {
                        return entry.getValue().get(0);
                    }
                }
                return "";
            }
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Expects at least five whitespace-separated tokens with a colon-separated time in the fourth:
     * "a b c 10:30:00 PM" becomes "a b c, 10:30 PM", dropping seconds. With fewer tokens or no
     * colon an index throws and the input comes back unchanged.
     */
    public static String getCommaSeparatedDateAndTime(String s) {
        try {
            String[] arr = s.split("\\s+");

            String date = arr[0] + " " + arr[1] + " " + arr[2] + ", ";

            String[] timeParts = arr[3].split(":");
            String time = timeParts[0] + ":" + timeParts[1];

            s = date + time + " " + arr[4];
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * True when ".php" or ".json" appears anywhere, query included, so "page?next=a.json" also
     * counts.
     */
    public static boolean checkIfUrlContainPHPJSON(String url) {
        boolean isUrlPath = url.matches(".*\\.php.*");
        if (!isUrlPath)
            isUrlPath = url.matches(".*\\.json.*");
        return isUrlPath;
    }

    /**
     * Substring test, so both "pages/x.json" and a word like "webpages" match.
     */
    public static boolean checkIfUrlContainsPages(String url) {
        return url.matches(".*pages.*");
    }

    /**
     * Relative label for a "yyyy-MM-dd HH:mm:ss" timestamp: today gives the today resource plus
     * the time from getTimeFromDate, yesterday gives the yesterday resource, and anything else
     * gives whole days between now and the timestamp followed by the days-ago resource. The first
     * two checks compare those resources case-insensitively with the English words returned by
     * getDateForOrderTrackingInformationWithYear, so they fire only when the resources read the
     * same.
     */
    public static String getDifferenceInDays(String dateString, Context context) {
        String todayDate = getCurrentDate();
        if (todayDate != null) {
            String yesterday = getDateForOrderTrackingInformationWithYear(dateString);
            if (context.getResources().getString(R.string.today).equalsIgnoreCase(yesterday)) {
                dateString = context.getResources().getString(R.string.today) + " " + getTimeFromDate(dateString);
            } else if (context.getResources().getString(R.string.yesterday).equalsIgnoreCase(yesterday)) {
                dateString = context.getResources().getString(R.string.yesterday);
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date2;
                try {
                    Date date1 = myFormat.parse(todayDate);
                    date2 = myFormat.parse(dateString);
                    // The difference is absolute, so future timestamps also count upward, and
                    // division truncates, so 2 days 23 hours reads as 2. Text without a parsable
                    // time part makes parse throw and comes back unchanged.
                    long diff = Math.abs(date1.getTime() - date2.getTime());
                    dateString = (diff / MILLI_SEC_IN_ONE_DAY) + " " + context.getResources().getString(R.string.days_ago);
                } catch (ParseException e) {
                }
            }

        }
        return dateString;
    }

    /**
     * A time of 14:05:00 becomes "02:05 PM", the AM/PM marker following the default locale; text
     * that does not parse gives "".
     */
    public static String getTimeFromDate(String dateTimeString) {
        String stringTime = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeForamt = new SimpleDateFormat("hh:mm a");
        try {
            Date date = dateFormat.parse(dateTimeString);
            stringTime = timeForamt.format(date);
        } catch (ParseException e) {
        }
        return stringTime;
    }

    /**
     * Splits the upper-cased words over two lines, taking words alternately from the front into
     * the first and from the back into the second, with a middle word going to the first. "fresh
     * green apples" gives ["FRESH GREEN ", "APPLES "] and "a b c d" gives ["A B ", "C D "]. Each
     * part keeps a trailing space; one word gives [word plus space, ""].
     */
    public static String[] convertToTwoHeadings(String nameString) {
        String[] splittedNames = nameString.toUpperCase().split(" ");
        String[] names = {"", ""};
        int i = 0, j = splittedNames.length - 1;
        while (i < j) {
            names[0] += splittedNames[i++] + " ";
            names[1] = splittedNames[j--] + " " + names[1];
        }
        if (i == j) {
            names[0] += splittedNames[i] + " ";
        }
        return names;
    }

    /**
     * Each run of carriage returns and line feeds, however long, becomes one space: "a\r\n\r\nb"
     * gives "a b".
     */
    public static String replaceNewLineCharacterWithSpace(String text) {
        return text.replaceAll("(\\r|\\n|\\r\\n)+", " ");
    }

    /**
     * Turns "yyyy-MM-dd" into day and month abbreviation: day "07" of month "03" gives "07-Mar",
     * leading zero kept. A month outside 1 to 12, a non-numeric month or too few parts make a call
     * throw, and the input comes back unchanged.
     */
    public static String getPreferredDate(String date) {
        try {
            String[] arr = date.split("-");
            String shippingDate = arr[0];
            String month = arr[1];
            String time = arr[2];
            int monthInt = Integer.valueOf(month);
            date = time + "-" + months[monthInt];
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Weekday name for a "yyyy-MM-dd" date; if parsing fails the calendar still holds the current
     * time, so today's weekday is returned.
     */
    public static String getDayFromDate(String inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * Everything before the first "?", e.g. "a.json?x=1" gives "a.json"; same result as
     * getPageWithoutParams.
     */
    public static String getUrlWithRemovedParams(String actionPath) {
        return actionPath.split("\\?")[0];
    }

    /**
     * Empty until one of the updateMonthlySummaryHeading overloads has run.
     */
    public static String getMonthlySummaryOrdersHeading() {
        return monthlySummaryOrdersHeading;
    }

    /**
     * Builds the orders heading as title, bracket_open, heading, bracket_close, with no space
     * inserted before the bracket, unlike the Context overload below.
     */
    public static void updateMonthlySummaryHeading(String heading, Activity activity) {
        monthlySummaryOrdersHeading = activity.getString(R.string.all_order_details) +
                activity.getString(R.string.bracket_open) + heading +
                activity.getString(R.string.bracket_close) ;
    }

    /**
     * Same shape as the Activity overload but with a space before bracket_open and strings read
     * through the application context. Overload choice follows the argument's declared type: an
     * Activity-typed argument picks the overload above, an Activity held in a Context variable
     * picks this one.
     */
    public static void updateMonthlySummaryHeading(String heading, Context context) {
        monthlySummaryOrdersHeading = context.getApplicationContext().getString(R.string.all_order_details) + " " +
                context.getApplicationContext().getString(R.string.bracket_open) + heading +
                context.getApplicationContext().getString(R.string.bracket_close) ;
    }

    public static String getMonthlySummaryCategoryHeading() {
        return monthlySummaryCategoryHeading;
    }


    public static String getMonthlySummaryBrandsHeading() {
        return monthlySummaryBrandHeading;
    }

    /**
     * The headings live in static fields that outlive any activity, so a value stays until the
     * next update call overwrites it.
     */
    public static void updateMonthlySummaryBrandsHeading(String heading, Context context){
        monthlySummaryBrandHeading = context.getApplicationContext().getString(R.string.brands) + " " +
                context.getApplicationContext().getString(R.string.bracket_open) + heading +
                context.getApplicationContext().getString(R.string.bracket_close) ;
    }

    /**
     * Same pattern for the categories heading, read back by getMonthlySummaryCategoryHeading.
     */
    public static void updateMonthlySummaryCategoryHeading(String heading, Context context){
        monthlySummaryCategoryHeading = context.getApplicationContext().getString(R.string.categories) + " " +
                context.getApplicationContext().getString(R.string.bracket_open) + heading +
                context.getApplicationContext().getString(R.string.bracket_close) ;
    }

    /**
     * The flag skips the separator before the first element: join(",", "a", null, "b") gives
     * "a,null,b", since StringBuilder appends a null String as "null". A null array or no strings
     * gives "".
     */
    public static String join(String separator, String... strings) {
        StringBuilder sb = new StringBuilder();
        boolean flag = false;
        if (strings != null) {
            for (String string : strings) {
                if (flag) {
                    sb.append(separator);
                }
                sb.append(string);
                flag = true;
            }
        }
        return sb.toString();
    }

    public static String getPageWithoutParams(String page) {
        String[] params = page.split("\\?");
        page = params[0];
        return page;
    }

    /**
     * Null stays null; "a%20b+c" decodes to "a b c". Malformed percent escapes make URLDecoder
     * throw IllegalArgumentException, which is not caught here.
     */
    public static String decodeURI(String descriptionURL) {
        String decodedDescriptionURL = null;
        if (descriptionURL != null) {
            try {
                decodedDescriptionURL = URLDecoder.decode(descriptionURL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return decodedDescriptionURL;
    }

    /**
     * Builds a pattern of "0." followed by decimalPlaces zeros, so ("3.14159", 2) uses "0.00" and
     * gives "3.14", keeping the leading zero for values below one. Null gives null; non-numeric
     * text throws NumberFormatException.
     */
    public static String getFormattedValue(String value, int decimalPlaces) {
        String formattedValue;
        if(value == null){
            formattedValue =  null;
        }else{
            String oneDecimalValue = "0.";
            for(int i=0;i<decimalPlaces;i++){
                oneDecimalValue += "0";
            }
            Double d = Double.parseDouble(value);
            formattedValue = new DecimalFormat(oneDecimalValue).format(d);
        }
        return formattedValue;
    }

    /**
     * Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c".
     */
    public static String encodeURI(String descriptionURL) {
        String encodedDescriptionURL = null;
        try {
            encodedDescriptionURL = URLEncoder.encode(descriptionURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return encodedDescriptionURL;
    }

    /*
    *
    *Modify parameters of the query
    *
     */
    public static String modifyParams(String url, String addFacet, ArrayList<String> arrayList) {
        // Joins the list with commas and no spaces: ["3", "4"] gives "3,4"; an empty list gives
        // "", so the parameter is written with an empty value.
        String multiSelectFilters = "";
        for(int i=0 ;i< arrayList.size();i++){
            multiSelectFilters += arrayList.get(i);
            if(i != arrayList.size() - 1){
                multiSelectFilters += ",";
            }
        }
        String modifiedParams;
        // The test requires addFacet right after "?" or "&" and directly followed by "=", so a
        // parameter whose name merely ends with addFacet does not count as present.
        if(url.matches(".*[?&]" + Pattern.quote(addFacet) + "=.*")){
            // Replaces the current value in place: "list.json?brand=1&x=2" with brand and ["3",
            // "4"] gives "list.json?brand=3,4&x=2". addFacet is matched literally as a whole parameter name.
            modifiedParams = url.replaceAll("(?<=[?&])" + Pattern.quote(addFacet)+"=[^&]*",addFacet +"="+multiSelectFilters);
        }else{
            // A new facet is added with "&" when the URL already has a non-empty query and with
            // "?" otherwise: "list.json" gives "list.json?brand=3", and "list.json?x=2" gives
            // "list.json?x=2&brand=3".
            Uri uri = Uri.parse(url);
            if(uri != null && StringUtils.isStringNotNullAndNotEmpty(uri.getQuery()))
                modifiedParams = url+"&"+addFacet+"="+multiSelectFilters;
            else
                modifiedParams = url+"?"+addFacet+"="+multiSelectFilters;
        }
        return modifiedParams;
    }

    /**
     * "nv" passes any string other than "", with no trimming, so " " passes; "pin" requires
     * exactly six ASCII digits, so "123456" passes and "12345" fails. Any other type gives false.
     * Both arguments must be non-null: a null type throws in the switch, and a null string throws
     * in equals or matches.
     */
    public static boolean validateString(String stringToCheck, String typeOfValidation) {
        boolean isValidate = true;
        switch (typeOfValidation) {
            case VALIDATE_NOT_EMPTY:
                isValidate = (!stringToCheck.equals(""));
                break;

            case VALIDATE_PINCODE:
                isValidate = (stringToCheck.matches("^[0-9]{6}$"));
                break;

            default:
                isValidate = false;
                break;
        }

        return isValidate;
    }


}
