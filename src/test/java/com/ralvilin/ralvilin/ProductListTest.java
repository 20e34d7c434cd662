/*
 * Robolectric tests that drive MainActivity through Host helpers to check a product list's paging,
 * its sort and brand filter, and the loyalty programme page. Sorting and filtering both reload the
 * shown page under a new URL with a query part, so the tests read the top of the page stack to see
 * which page was loaded. Each wait asserts what Host.idleUntil returns, so a condition that never
 * comes true fails the test. The static page-model cache is cleared around every test, so no test
 * sees models loaded by another.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.ralvilin.cache.CacheJSON;

import java.util.EnumSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product grid's paging, sort and brand filter, and the loyalty programme page. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /** Each test is a new run of the app: the page cache's models in memory go with the old process. */
    @Before
    @After
    public void newProcess() {
        // The method carries both @Before and @After, so the map is emptied at the start even when
        // an earlier test class left entries in it.
        CacheJSON.cachePageModelHashMap.clear();
    }

    /** Opens a page as the app's links do and waits until it shows the text. */
    private static void open(MainActivity main, String url, String shown) {
        main.openPage(url);
        // Asserting the wait's result makes a page that never shows the text fail here, not at a
        // later, less telling assertion.
        assertTrue(Host.idleUntil(() -> Host.page(main).contains(shown)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheCountIsReached() {
        MainActivity main = Host.main();
        // 16 best sellers, 10 a page: the title, 10 products and the footer
        open(main, "best-sellers.json", "Best sellers");
        // The first page holds 1 title row plus 10 products plus 1 footer, giving 12 rows.
        assertTrue(Host.idleUntil(() -> Host.rows(main) == 12));

        // Row 11 is the footer, the last row; bringing it into view requests the next page, and
        // the 6 remaining products raise the count to 12 + 6 = 18.
        Host.list(main).scrollToPosition(11);
        assertTrue(Host.idleUntil(() -> Host.rows(main) == 18));

        // All 16 products are now loaded, so reaching the end again must not fetch more: a fixed
        // wait replaces idleUntil because the test checks that nothing changes.
        Host.list(main).scrollToPosition(17);
        Host.idle(1500);
        assertEquals(18, Host.rows(main));
    }

    @Test
    public void sortOffersThePageOptionsAndReloadsItSorted() {
        MainActivity main = Host.main();
        open(main, "fresh-fruits.json", "Shimla Apple");
        // The sort control sits inside the grid's title view, so it is looked up there and not in
        // the whole activity.
        main.findViewById(R.id.product_grid_title).findViewById(R.id.ll_sort).performClick();
        assertTrue(Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("SORT_DIALOG") != null));
        DialogFragment sort = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SORT_DIALOG");
        // Host.text ends each text with a newline, which gives the expected string its form.
        assertEquals("Sort by\nPopularity\nPrice: low to high\nPrice: high to low\nDiscount\n", Host.text(sort.getView()));

        // by popularity the apples come first
        assertTrue(Host.tap(sort.getView(), "Price: low to high"));
        // Waiting for more than one row keeps the test from reading the new page before its
        // products arrive.
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("fresh-fruits.json?sort=price-low") && Host.rows(main) > 1));
        String shown = Host.page(main);
        // The page text is passed as the message, so a failure shows what was on screen.
        assertTrue(shown, shown.indexOf("Banana") >= 0 && shown.indexOf("Banana") < shown.indexOf("Shimla Apple"));

        // by the price that the list shows: Shimla Apple 1 kg at 160 after Orange Juice at 110, though its 500 g costs 90
        open(main, "offers.json?sort=price-low", "Offers");
        // StartAndHomeTest.rows lays out each row in turn, so products below the visible part of
        // the list are also read.
        String offers = StartAndHomeTest.rows(Host.list(main), EnumSet.noneOf(BinderWidgetTypes.class));
        // "Shimla Apple 1" matches the 1 kg variant, not the 500 g one.
        assertTrue(offers, offers.indexOf("Orange Juice") >= 0 && offers.indexOf("Orange Juice") < offers.indexOf("Shimla Apple 1"));
    }

    @Test
    public void filterOffersThePageBrandsAndReloadsItWithTheChosenOnes() {
        MainActivity main = Host.main();
        open(main, "fresh-fruits.json", "Shimla Apple");
        main.findViewById(R.id.product_grid_title).findViewById(R.id.ll_filter).performClick();
        // The filter button starts BrandActivity with an intent; the test captures it and starts
        // that activity itself.
        Intent started = Host.nextStarted();
        assertEquals(BrandActivity.class.getName(), started.getComponent().getClassName());
        BrandActivity brands = Host.start(started);
        RecyclerView list = brands.findViewById(R.id.rv_brands);
        // The brand list offers only the brands of the shown page.
        assertTrue(Host.idleUntil(() -> Host.text(list).equals("Orchard Gold\nGreen Valley\n")));

        // A tap selects the brand and Done ends the choice; going back to MainActivity then
        // reloads the page with the chosen brand in the URL.
        assertTrue(Host.tap(list, "Green Valley"));
        brands.findViewById(R.id.tv_done).performClick();
        Host.back(main);
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("fresh-fruits.json?brands=green-valley") && Host.rows(main) > 1));
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Banana Robusta")));
        // Shimla Apple must be gone, so the reloaded page holds only the chosen brand's products.
        assertTrue(!Host.page(main).contains("Shimla Apple"));
    }

    @Test
    public void loyaltyIconOpensTheLoyaltyProgrammePage() {
        // The account page needs a logged-in user, so the test starts from Host.login instead of
        // Host.main.
        MainActivity main = Host.login();
        main.openPage("my-account.json");
        // The icon exists only once the account page is built, so the check for null comes before
        // the visibility check.
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.iv_loyalty_slab_link) != null
                && main.findViewById(R.id.iv_loyalty_slab_link).getVisibility() == View.VISIBLE));

        main.findViewById(R.id.iv_loyalty_slab_link).performClick();
        assertTrue(Host.idleUntil(() -> Host.find(main.findViewById(R.id.sub_page_container), WebView.class) != null));
        assertEquals("pages/loyalty-program-slabs.json", Host.top(main));
        WebView page = Host.find(main.findViewById(R.id.sub_page_container), WebView.class);
        // The programme page is HTML loaded into a WebView; the shadow returns the last data
        // passed to it, which must contain the Gold slab's row.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<tr><td>Gold</td><td>2000.00</td></tr>"));
    }
}
