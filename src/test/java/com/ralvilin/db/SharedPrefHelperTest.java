/*
 * Runs SharedPrefHelper's write rules against the Robolectric application context and reads the
 * results back, either through the helper's getters or straight from the named SharedPreferences
 * files. The category test makes four puts in a row against one stored value, so each assertion
 * depends on what the put before it left behind. The footer and offer test relies on order in the
 * same way: a full write first, then a partial one whose missing keys must survive.
 */
package com.ralvilin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored settings that hold a rule: the drawer's categories, the footer and the offers. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefHelperTest {
    /**
     * The category test writes through an activity reference and reads back through this context,
     * so its assertions rely on both seeing the same preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The drawer's data is stored without catData and only when it changed since the last store. */
    @Test
    public void categoryDataIsStoredOnlyWhenChanged() throws Exception {
        // The activity is only built, not created; the put method takes it wrapped in a
        // WeakReference.
        WeakReference<AppCompatActivity> activity = new WeakReference<>(Robolectric.buildActivity(AppCompatActivity.class).get());
        JSONObject first = new JSONObject("{\"catData\":[{\"id\":1}],\"user\":\"a\"}");
        // Worked case: with nothing stored yet, the stored value becomes {"user":"a"}, with
        // catData left out.
        SharedPrefHelper.putCatDataInSharedPrefAndUpdateNavigationDrawer(activity, first);
        assertEquals("{\"user\":\"a\"}", SharedPrefHelper.getCatDataFromSharedPref(context));
        // The put removes catData from the caller's own object, so the argument is changed in
        // place rather than copied.
        assertFalse(first.has("catData"));

        JSONObject same = new JSONObject("{\"catData\":[{\"id\":1}],\"user\":\"a\"}");
        SharedPrefHelper.putCatDataInSharedPrefAndUpdateNavigationDrawer(activity, same);
        // The content equals the stored {"user":"a"}, so nothing is stored and this object keeps
        // its catData key.
        assertTrue(same.has("catData"));

        // This differs from the stored value, so it is stored, again without catData, even though
        // catData is an empty array here.
        SharedPrefHelper.putCatDataInSharedPrefAndUpdateNavigationDrawer(activity, new JSONObject("{\"catData\":[],\"b\":1}"));
        assertEquals("{\"b\":1}", SharedPrefHelper.getCatDataFromSharedPref(context));
        SharedPrefHelper.putCatDataInSharedPrefAndUpdateNavigationDrawer(activity, new JSONObject("{\"user\":\"c\"}"));
        // {"user":"c"} differs from the stored {"b":1}, yet nothing is stored, so a reply without
        // catData leaves the stored value as it was.
        assertEquals("{\"b\":1}", SharedPrefHelper.getCatDataFromSharedPref(context));
    }

    /** Footer sections and the offer list are each replaced only when the reply has them. */
    @Test
    public void footerAndOffersKeepWhatTheReplyLacks() throws Exception {
        SharedPrefHelper.putFooterDataInSharedPref(context, new JSONObject("{\"valueProps\":[1],\"footerData\":{\"a\":1}}"));
        SharedPrefHelper.putFooterDataInSharedPref(context, new JSONObject("{\"valueProps\":[2]}"));
        // Each footer section is kept under its own key, its name plus a type suffix; the second
        // write replaced valueProps with [2].
        assertEquals("[2]", context.getSharedPreferences("Footer_Data", 0).getString("valueProps_JSONArray", null));
        // footerData was absent from the second write, so the {"a":1} from the first write is
        // still there.
        assertEquals("{\"a\":1}", context.getSharedPreferences("Footer_Data", 0).getString("footerData_JSONObject", null));
        SharedPrefHelper.putOfferListInSharedPref(context, new JSONObject("{\"offers\":[1]}"));
        SharedPrefHelper.putOfferListInSharedPref(context, new JSONObject("{}"));
        // An empty object has no offers key, so the earlier [1] stays stored.
        assertEquals("[1]", context.getSharedPreferences("Offer_List_data", 0).getString("offers_JSONArray", null));
    }
}
