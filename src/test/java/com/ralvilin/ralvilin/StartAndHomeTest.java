/*
 * Robolectric tests of the app's start and its page handling: splash to onboarding on the first
 * run and straight to main later, the home page's widgets, opening a page, an external link, the
 * update prompt, pull to refresh, and back and recreate. The static helpers row, rows and open are
 * also used by other test classes; rows lays out each row in turn so that rows outside the visible
 * part are read too. The first-run test also reads the shop server's device record through
 * reflection, waiting while holding the server state's lock, to check what device registration
 * sent.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.http.RalviLinHttpClient;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.URL;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The start, the home page and its widgets, opening pages, the update prompt, refresh, back and restore. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /** Lays the list out with the given row in view and returns that row's view, or null if it has none. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a scroll; the explicit measure and layout at the list's
        // current size run the layout pass now, so the row's view holder exists when it is looked
        // up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // findViewHolderForAdapterPosition gives null when the position was not laid out, which
        // row passes on as null.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    /** The texts of all rows of the list, each laid out in turn; their view types are added to types. */
    static String rows(RecyclerView list, Set<BinderWidgetTypes> types) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter's view type is used as an index into the enum's values, so each view
            // type must equal the ordinal of its BinderWidgetTypes constant.
            types.add(BinderWidgetTypes.values()[list.getAdapter().getItemViewType(i)]);
            out.append(Host.text(row(list, i)));
        }
        return out.toString();
    }

    /** The colour in the middle of the bitmap. */
    static int middle(Bitmap bitmap) {
        // Integer division picks the centre: a 5 by 3 bitmap is read at pixel (2, 1).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens a page as the app's links do and waits until its rows are shown. */
    static void open(MainActivity main, String url, String page) {
        // The wait requires a new list instance, since the old page's list would otherwise already
        // satisfy the row count.
        RecyclerView before = Host.list(main);
        main.openPage(url);
        assertTrue(Host.idleUntil(() -> Host.top(main).equals(page) && Host.list(main) != before && Host.rows(main) > 0));
    }

    @Test
    public void firstRunGoesFromSplashThroughOnboardingToTheHomePage() throws Exception {
        Activity splash = Host.launch();
        // Host.launch returns the activity that the launch opens, which here is the splash.
        assertTrue(splash instanceof SplashActivity);
        Activity onboarding = Host.start(Host.nextStarted());
        assertTrue(onboarding instanceof OnboardingScrollerActivity);
        // The splash has already set FIRSTTIME to false, so the next launch goes straight to
        // MainActivity, as laterRunGoesFromSplashStraightToMain shows.
        assertFalse(splash.getSharedPreferences("SharedPref_Settings", 0).getBoolean("FIRSTTIME", true));

        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.vp_onboarding_scroller);
        assertEquals(3, pager.getAdapter().getCount());
        CirclePageIndicator indicator = (CirclePageIndicator) onboarding.findViewById(R.id.vp_circle_indicator);
        // A down and up at x = width - 1 and y = 1 tap the indicator's right end, which moves the
        // pager from page 0 to page 1.
        long now = SystemClock.uptimeMillis();
        float right = indicator.getWidth() - 1;
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 1, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, 1, 0));
        assertEquals(1, pager.getCurrentItem());

        onboarding.findViewById(R.id.bt_shopnow).performClick();
        // Shop now finishes the onboarding activity before MainActivity is taken from the started
        // intents.
        assertTrue(onboarding.isFinishing());
        MainActivity main = Host.start(Host.nextStarted());
        assertTrue(Host.idleUntil(() -> Host.rows(main) > 0));
        assertTrue(Host.text(main.findViewById(R.id.sub_page_container)).contains("Shop by category"));
        // With no area chosen yet, the pincode box asks for one.
        assertTrue(Host.text(main.findViewById(R.id.rl_default_pincode_box)).contains("Select an area to deliver"));

        // the process start: the database session holds the Header's categories, the HTTP client's
        // cookie store the server's session cookie
        TrackApplication app = (TrackApplication) main.getApplication();
        // The categories are stored in the database session: 12 of them.
        assertEquals(12, app.getDaoSession().getCategoryDao().count());
        assertTrue(RalviLinHttpClient.persistentCookieStore.getCookies().stream().anyMatch(c -> c.getName().equals("sid")));
        // The HTTP client's base URL comes from the base_url string resource.
        assertEquals(app.getString(R.string.base_url), RalviLinHttpClient.getBaseUrl());

        // the toolbar's menu button opens the drawer
        assertTrue(Host.openDrawer(main));

        // the device is registered with the token that it stores
        assertTrue(Host.idleUntil(() -> main.getSharedPreferences("MainActivity", 0).contains("registration_id")));
        String token = app.getSharedPreferences("MainActivity", 0).getString("registration_id", null);
        // and registerDevice.json gave the server the device's id, the token and the metadata, with the manifest's
        // versionName; the server's record is read as nothing the app shows depends on it
        Object shop = ReflectionHelpers.getStaticField(server.ShopServer.class, "state");
        Map<String, JSONObject> devices = ReflectionHelpers.getField(shop, "devices");
        // A one-element array lets the lambda hand the found record out of the wait.
        JSONObject[] device = new JSONObject[1];
        assertTrue(Host.idleUntil(() -> {
            // The map is read while holding the state object's lock.
            synchronized (shop) {
                device[0] = devices.get("robolectric-device");
            }
            return device[0] != null && token.equals(device[0].optString("token"));
        }));
        // The device registered before any login, so its record has no user.
        assertFalse(device[0].has("user"));
        JSONObject metadata = new JSONObject(device[0].getString("metadata"));
        assertEquals("robolectric-device", metadata.getString("uuid"));
        assertEquals("Android", metadata.getString("platform"));
        assertEquals("1.0", metadata.getString("nativeAndroid"));
    }

    @Test
    public void laterRunGoesFromSplashStraightToMain() {
        Host.launch();
        // The first launch leads to onboarding; only the second one starts MainActivity.
        assertTrue(Host.start(Host.nextStarted()) instanceof OnboardingScrollerActivity);
        Host.launch();
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // back during the splash's delay leaves the app: nothing opens after it
        Host.launch().onBackPressed();
        // 2500 ms outlast the splash's delay; with back pressed no activity has started by then.
        Host.idle(2500);
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void homePageRendersEachWidgetThroughItsBinder() {
        MainActivity main = Host.main();
        Set<BinderWidgetTypes> types = EnumSet.noneOf(BinderWidgetTypes.class);
        // rows fills types with the view type of every row, which is how the test sees that each
        // widget kind was bound.
        String text = rows(Host.list(main), types);
        assertTrue(types.containsAll(EnumSet.of(BinderWidgetTypes.MESSAGE, BinderWidgetTypes.CAROUSEL, BinderWidgetTypes.BANNER_COMBO,
                BinderWidgetTypes.CATEGORY_LIST_ITEM_SPAN_SIZE_2, BinderWidgetTypes.PRODUCT_SCROLLER,
                BinderWidgetTypes.FEATURE_TEXT_IMAGE_ITEM_SPAN_SIZE_1, BinderWidgetTypes.LARGE_IMAGE_WITH_DESCRIPTION,
                BinderWidgetTypes.IMAGE_WITH_DESCRIPTION)));
        for (String shown : new String[]{"Free delivery on orders above ₹500", "Fresh fruits and vegetables every morning",
                "5 kg Basmati Rice at 620", "Dairy & Bakery", "Best sellers", "Shimla Apple", "Orchard Gold",
                "New: Alphonso Mango", "Sweet mangoes, back next season.", "Return within 7 days of delivery"}) {
            assertTrue(shown, text.contains(shown));
        }

        // Here the page argument equals the URL, since opening by that path puts the same string
        // on top of the stack.
        open(main, "dals-pulses.json", "dals-pulses.json");
        types.clear();
        assertTrue(rows(Host.list(main), types).contains("Toor Dal"));
        assertTrue(types.contains(BinderWidgetTypes.PRODUCT_GRID_ITEM_VIEW));

        open(main, "pages/loyalty-program-slabs.json", "pages/loyalty-program-slabs.json");
        WebView web = Host.find(main.findViewById(R.id.sub_page_container), WebView.class);
        // This page is HTML in a WebView, so its text is read from the data last loaded into it.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Platinum"));
    }

    @Test
    public void emptyPageSaysNoProductsWereFound() {
        MainActivity main = Host.main();
        open(main, "fresh-fruits.json?brands=morning-brew", "fresh-fruits.json?brands=morning-brew");
        // A page with no products has a single row holding the message.
        assertEquals("Sorry, we couldn't find any products on this page\n", rows(Host.list(main), EnumSet.noneOf(BinderWidgetTypes.class)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetLinkOpensItsPageAndAnotherHostOpensTheBrowser() throws Exception {
        MainActivity main = Host.main();
        RecyclerView home = Host.list(main);
        // the second tile of the category list's first row shows the image that the server serves over https
        ImageView tile = row(home, 2).findViewById(R.id.iv_category_image_2);
        // The same image is fetched straight from the server to get the colour to compare with.
        Bitmap served = BitmapFactory.decodeStream(new URL(RalviLinHttpClient.getBaseUrl() + "img/c2.png").openStream());
        // The test waits until the tile's drawable is a bitmap whose centre pixel equals the
        // served image's top-left pixel.
        assertTrue(Host.idleUntil(() -> tile.getDrawable() instanceof BitmapDrawable && middle(((BitmapDrawable) tile.getDrawable()).getBitmap())
                == served.getPixel(0, 0)));
        // and opens its page when touched through the window
        Host.touch(tile);
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("dairy-bakery.json") && Host.list(main) != home && Host.rows(main) > 0));
        assertTrue(rows(Host.list(main), EnumSet.noneOf(BinderWidgetTypes.class)).contains("Toned Milk"));

        // A URL on another host starts an ACTION_VIEW intent with that URL, and the page stack
        // keeps dairy-bakery.json on top.
        main.openPage("https://example.com/recipes");
        Intent browser = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/recipes", browser.getDataString());
        assertEquals("dairy-bakery.json", Host.top(main));
    }

    @Test
    public void oldAppVersionIsOfferedTheUpdate() {
        // The installed versionName is set to 0.9 before MainActivity starts, so its version check
        // sees an old version.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionName = "0.9";
        MainActivity main = Host.main();
        // The prompt is a dialog fragment tagged "ALERT" that appears after start, so the test
        // waits for it.
        assertTrue(Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ALERT") != null));
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ALERT");
        View dialog = prompt.getDialog().getWindow().getDecorView();
        assertTrue(Host.text(dialog).contains("A new version of the app is out"));
        assertTrue(Host.text(dialog).contains("Cancel"));
        // Update starts an ACTION_VIEW intent; Cancel is only checked to be shown.
        assertTrue(Host.tap(dialog, "Update"));
        assertEquals(Intent.ACTION_VIEW, Host.nextStarted().getAction());
    }

    @Test
    public void pullToRefreshFetchesTheShownPageAgain() {
        MainActivity main = Host.main();
        // The cached model of index.json page 1 holds when it was loaded; a later timestamp proves
        // a fetch instead of a cache read.
        long loaded = CacheJSON.getCachePageModelFromHashMap("index.json", 1).getTimeStamp();
        SwipeRefreshLayout swipe = Host.find(main.findViewById(R.id.sub_page_container), SwipeRefreshLayout.class);
        RecyclerView before = Host.list(main);
        // The layout's private refresh listener is called directly, which does what a pull gesture
        // triggers.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        assertTrue(Host.idleUntil(() -> Host.list(main) != before && Host.rows(main) > 0));
        assertTrue(CacheJSON.getCachePageModelFromHashMap("index.json", 1).getTimeStamp() > loaded);
        // Refresh reloads the shown page in place: the stack still holds one page.
        assertEquals(1, main.pageStack.size());
    }

    @Test
    public void backRebuildsThePreviousPageAndRestartKeepsTheStack() {
        MainActivity main = Host.main();
        open(main, "beverages.json", "beverages.json");
        open(main, "tea-coffee.json", "tea-coffee.json");

        // The shadow's controller recreates the activity as a configuration change does, through
        // saved state.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        MainActivity again = controller.recreate().get();
        // Three pages remain: home, beverages and tea-coffee.
        assertEquals(3, again.pageStack.size());
        assertEquals("tea-coffee.json", Host.top(again));

        RecyclerView before = Host.list(again);
        again.onBackPressed();
        // Back pops tea-coffee and rebuilds the beverages page as a new list, which the wait
        // requires.
        assertTrue(Host.idleUntil(() -> Host.list(again) != before && Host.rows(again) > 0));
        assertEquals("beverages.json", Host.top(again));
        assertTrue(rows(Host.list(again), EnumSet.noneOf(BinderWidgetTypes.class)).contains("Juices"));
    }
}
