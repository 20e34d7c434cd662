/*
 * Tests MainActivity's navigation drawer and the About us page with its footer, on a screen tall
 * enough that every drawer row is laid out and can be found. The helper open taps a drawer label
 * and waits for a new page on top of the page stack, while drill waits for the drawer's own text
 * to show another category level. Each test starts with Host.main, logged out.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.ralvilin.utils.JSONUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The navigation drawer and About us, on a screen tall enough to show all its rows. The
 * logged-in header, My products, My notifications with its count and Logout are tested elsewhere (AccountTest,
 * NotificationsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NavigationDrawerTest {

    /**
     * The drawer's rows live in fragment_container, so the tapping and the text checks search only
     * that tree.
     */
    static View drawer(MainActivity main) {
        return main.findViewById(R.id.fragment_container);
    }

    /** Taps a label in the drawer and waits until the page it opens is shown. */
    static void open(MainActivity main, String label, String page) {
        // The old page already has rows, so the wait also needs a different RecyclerView instance.
        RecyclerView before = Host.list(main);
        assertTrue(label, Host.tap(drawer(main), label));
        assertTrue(page, Host.idleUntil(() -> Host.top(main).equals(page) && Host.list(main) != before && Host.rows(main) > 0));
    }

    /** Taps a label in the drawer and waits until the drawer's text starts with the given text. */
    static void drill(MainActivity main, String label, String shown) {
        assertTrue(label, Host.tap(drawer(main), label));
        // Only the start of the drawer text is compared: the heading rows, then the first
        // children, e.g. "All Departments\nStaples\nRice & Atta\n".
        assertTrue(Host.text(drawer(main)), Host.idleUntil(() -> Host.text(drawer(main)).startsWith(shown)));
    }

    @Test
    public void categoriesDrillDownToTheirPagesAndBackToTheirParents() {
        MainActivity main = Host.main();
        // Host.openDrawer draws the screen until the drawer reports itself open.
        assertTrue(Host.openDrawer(main));
        assertTrue(Host.text(drawer(main)).contains("Fruits & Vegetables\nDairy & Bakery\nStaples\nBeverages\n"));
        drill(main, "Staples", "All Departments\nStaples\nRice & Atta\nDals & Pulses\n");
        // "All Departments" goes back to the root level, whose text begins with the logged-out
        // header row.
        drill(main, "All Departments", "Login/Sign up\nFruits & Vegetables\n");

        drill(main, "Beverages", "All Departments\nBeverages\nTea & Coffee\nJuices\n");
        // Juices has no children, so tapping it opens juices.json instead of drilling further.
        open(main, "Juices", "juices.json");
        assertTrue(Host.text(Host.list(main)).contains("Orange Juice"));
        // on a leaf's page the drawer shows its parent, whose image opens the parent's page
        assertTrue(Host.text(drawer(main)).startsWith("All Departments\nBeverages\nTea & Coffee\nJuices\n"));
        RecyclerView before = Host.list(main);
        // The category image, showing the parent Beverages, opens beverages.json.
        main.findViewById(R.id.iv_category_image).performClick();
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("beverages.json") && Host.list(main) != before && Host.rows(main) > 0));
    }

    @Test
    public void staticLinkOpensItsPage() {
        MainActivity main = Host.main();
        // Host.tap needs only VISIBLE views, so the drawer is not slid open first.
        open(main, "Best sellers", "best-sellers.json");
        assertTrue(Host.text(Host.list(main)).contains("Best sellers"));
    }

    @Test
    public void loggedOutHeaderOffersLoginAndSignUpWithoutTheUsersLinks() {
        MainActivity main = Host.main();
        // Logged out, the account row holds just one text.
        assertEquals("Login/Sign up\n", Host.text(main.findViewById(R.id.rl_myaccount)));
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_notifications_products).getVisibility());
        assertFalse(Host.text(drawer(main)).contains("Logout"));
    }

    @Test
    public void aboutUsShowsTheStoredOffersValuePropsAndFooterLinks() throws Exception {
        MainActivity main = Host.main();
        main.findViewById(R.id.tv_about).performClick();
        // About us loads asynchronously, so the offer list is polled for.
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.rv_offer_list) != null));
        assertEquals("about-us.json", Host.top(main));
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
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("pages/terms-conditions.json") && Host.list(main) != before && Host.rows(main) > 0));
        // The terms are shown in a WebView; the Robolectric shadow records the data last passed to
        // loadData.
        WebView web = Host.find(main.findViewById(R.id.sub_page_container), WebView.class);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Zoppies are worth"));
    }
}
