/*
 * Robolectric tests of the toolbar search: the icon opens a search view fragment, and typing into
 * its query field opens or replaces a search result page or shows suggestions. A query opens a
 * page only from three letters on, and a later query replaces the result page on the stack instead
 * of adding to it. Tapping a suggestion opens that product's page and closes the search view. The
 * static page-model cache is cleared around every test, so no test sees models loaded by another.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralvilin.cache.CacheJSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.shmakinv.android.widget.material.searchview.SearchView;

/** The toolbar's search, its result pages and its suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Each test is a new run of the app: the page cache's models in memory go with the old process. */
    @Before
    @After
    public void newProcess() {
        // The method carries both @Before and @After, so the map is emptied at the start even when
        // an earlier test class left entries in it.
        CacheJSON.cachePageModelHashMap.clear();
    }

    /** Taps the toolbar's search icon and returns the query field of the search view it opens. */
    private static EditText openSearch(MainActivity main) {
        main.findViewById(R.id.ib_search).performClick();
        // The fragment is added after the tap and its view later still, so both must be present
        // before the field is read.
        assertTrue(Host.idleUntil(() -> search(main) != null && search(main).getView() != null));
        return Host.find(search(main).getView(), EditText.class);
    }

    private static SearchView search(MainActivity main) {
        // The search view is found through its fragment tag, which gives null once it is closed.
        return (SearchView) main.getSupportFragmentManager().findFragmentByTag("SearchView");
    }

    @Test
    public void threeLettersOpenTheResultPageAndLaterQueriesReplaceIt() {
        MainActivity main = Host.main();
        EditText query = openSearch(main);

        query.setText("ap");
        Host.idle(300);
        // Two letters open nothing: after 300 ms the stack still holds only the home page.
        assertEquals(1, main.pageStack.size());

        query.setText("apple");
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Shimla Apple")));
        // The result page's URL is the query followed by "-s.json".
        assertEquals("apple-s.json", Host.top(main));
        assertTrue(Host.page(main).startsWith("Search: apple\n"));

        query.setText("basmati rice");
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Basmati Rice")));
        // The space in the query becomes "+" in the page URL.
        assertEquals("basmati+rice-s.json", Host.top(main));
        // The stack still holds two pages, the home page and one result page, so the new query
        // replaced the earlier result page.
        assertEquals(2, main.pageStack.size());
        assertTrue(!Host.page(main).contains("Shimla Apple"));
    }

    @Test
    public void aQueryWithNoMatchSaysSo() {
        MainActivity main = Host.main();
        openSearch(main).setText("pineapple");
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Sorry, we couldn't find any products for pineapple")));
    }

    @Test
    public void suggestionsShowTheFoundVariantsAndATapOpensItsPage() {
        MainActivity main = Host.main();
        EditText query = openSearch(main);
        query.setText("bread");
        RecyclerView suggestions = Host.find(search(main).getView(), RecyclerView.class);
        // The first row is the "Suggestions" header, followed by the matching products.
        assertTrue(Host.idleUntil(() -> Host.text(suggestions).equals("Suggestions\nWhole Wheat Bread 400 g\nMultigrain Bread 400 g\nFarm Eggs 6 pcs\n")));

        // Child 2 is the second suggestion, Multigrain Bread; its image-and-name part takes the
        // click.
        suggestions.getChildAt(2).findViewById(R.id.ll_image_and_name).performClick();
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("p/1091-multigrain-bread-400-g.json") && Host.page(main).contains("Seven grain loaf.")));
        // Opening the product closes the search, so its fragment can no longer be found.
        assertTrue(search(main) == null);
    }
}
