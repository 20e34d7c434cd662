package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvilin.cache.CacheJSON;
import com.ralvilin.utils.JSONUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The navigation drawer (jobs.md section 4) and About us (job 54), on a screen tall enough to show all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NavigationDrawerTest {

    /**
     * Each test is a new run of the app: the page cache's models in memory go with the old process (else a page
     * cached by another test would be read from this test's empty cache).
     */
    @Before
    @After
    public void newProcess() {
        CacheJSON.cachePageModelHashMap.clear();
    }

    static View drawer(MainActivity main) {
        return main.findViewById(R.id.fragment_container);
    }

    static String top(MainActivity main) {
        return main.pageStack.get(main.pageStack.size() - 1).getPage();
    }

    /** Taps a label in the drawer and waits until the page it opens is shown. */
    static void open(MainActivity main, String label, String page) {
        RecyclerView before = Host.list(main);
        assertTrue(label, Host.tap(drawer(main), label));
        assertTrue(page, Host.idleUntil(() -> top(main).equals(page) && Host.list(main) != before && Host.rows(main) > 0));
    }

    /** Taps a label in the drawer and waits until the drawer's text starts with the given text. */
    static void drill(MainActivity main, String label, String shown) {
        assertTrue(label, Host.tap(drawer(main), label));
        assertTrue(Host.text(drawer(main)), Host.idleUntil(() -> Host.text(drawer(main)).startsWith(shown)));
    }

    @Test
    public void categoriesDrillDownToTheirPagesAndBackToTheirParents() {
        MainActivity main = Host.main();
        assertTrue(Host.openDrawer(main));
        assertTrue(Host.text(drawer(main)).contains("Fruits & Vegetables\nDairy & Bakery\nStaples\nBeverages\n"));
        drill(main, "Staples", "All Departments\nStaples\nRice & Atta\nDals & Pulses\n");
        drill(main, "All Departments", "Login/Sign up\nFruits & Vegetables\n");

        drill(main, "Beverages", "All Departments\nBeverages\nTea & Coffee\nJuices\n");
        open(main, "Juices", "juices.json");
        assertTrue(Host.text(Host.list(main)).contains("Orange Juice"));
        // on a leaf's page the drawer shows its parent, whose image opens the parent's page
        assertTrue(Host.text(drawer(main)).startsWith("All Departments\nBeverages\nTea & Coffee\nJuices\n"));
        RecyclerView before = Host.list(main);
        main.findViewById(R.id.iv_category_image).performClick();
        assertTrue(Host.idleUntil(() -> top(main).equals("beverages.json") && Host.list(main) != before && Host.rows(main) > 0));
    }

    @Test
    public void staticLinksOpenTheirPages() {
        MainActivity main = Host.main();
        open(main, "Best sellers", "best-sellers.json");
        assertTrue(Host.text(Host.list(main)).contains("Best sellers"));
        open(main, "Loyalty program", "pages/loyalty-program-slabs.json");
    }

    @Test
    public void loggedOutHeaderOffersLoginAndSignUp() {
        MainActivity main = Host.main();
        String header = Host.text(main.findViewById(R.id.rl_myaccount));
        assertEquals("Login/Sign up\n", header);
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_notifications_products).getVisibility());
        assertFalse(Host.text(drawer(main)).contains("Logout"));
        assertTrue(Host.tap(drawer(main), "Login/Sign up"));
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInHeaderGreetsTheUserCountsUnreadNotificationsAndOpensMyProducts() {
        MainActivity main = Host.login();
        assertTrue(Host.openDrawer(main));
        assertTrue(Host.text(main.findViewById(R.id.rl_myaccount)).startsWith("Hi \nAsha Rao\n"));
        String unread = Host.text(main.findViewById(R.id.tv_unread)).trim();
        open(main, "My Products", "my-products.json");
        assertTrue(Host.text(Host.list(main)).contains("Shimla Apple"));
        open(main, "My Notifications", "notifications.json");
        RecyclerView list = Host.list(main);
        int marked = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            marked += StartAndHomeTest.row(list, i).findViewById(R.id.iv_read).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertTrue(marked > 0);
        assertEquals(String.valueOf(marked), unread);
    }

    @Test
    public void logoutAtTheFootOfTheDrawerSignsOut() {
        MainActivity main = Host.login();
        assertTrue(Host.tap(drawer(main), "Logout"));
        assertTrue(Host.idleUntil(() -> Host.text(main.findViewById(R.id.rl_myaccount)).equals("Login/Sign up\n")));
        assertFalse(MainActivity.isLoggedIn);
    }

    @Test
    public void aboutUsShowsTheStoredOffersValuePropsAndFooterLinks() throws Exception {
        MainActivity main = Host.main();
        main.findViewById(R.id.tv_about).performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.rv_offer_list) != null));
        assertEquals("about-us.json", top(main));
        // an image for each offer of the home page's OfferList
        JSONArray home = new JSONArray(Host.request("index.json", null, null));
        assertEquals(JSONUtils.getJsonObject("OfferList", home).getJSONArray("offers").length(),
                ((RecyclerView) main.findViewById(R.id.rv_offer_list)).getAdapter().getItemCount());
        String about = Host.text(main.findViewById(R.id.sub_page_container));
        for (String shown : new String[]{"Free delivery", "On orders above 500", "Easy returns", "About us", "Loyalty program", "Terms & conditions"}) {
            assertTrue(shown + " in " + about, about.contains(shown));
        }
    }

    @Test
    public void termsInTheFooterOpenTheTermsPage() {
        MainActivity main = Host.main();
        RecyclerView before = Host.list(main);
        main.findViewById(R.id.tv_terms_and_conditions).performClick();
        assertTrue(Host.idleUntil(() -> top(main).equals("pages/terms-conditions.json") && Host.list(main) != before && Host.rows(main) > 0));
        android.webkit.WebView web = Host.find(main.findViewById(R.id.sub_page_container), android.webkit.WebView.class);
        assertTrue(org.robolectric.Shadows.shadowOf(web).getLastLoadData().data.contains("Zoppies are worth"));
    }
}
