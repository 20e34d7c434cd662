package com.ralvilin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the widgets' entities are saved: products become variant ids, stale variants go, categories are replaced. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DaoSession dao = ((TrackApplication) context).getDaoSession();

    /** A variant of product id / 10, with a url when one is given. */
    private static String variant(long id, String url) {
        return "{\"id\":" + id + (url == null ? "" : ",\"url\":\"" + url + "\"") + ",\"mrp\":10,\"product\":{\"id\":" + id / 10 + "}}";
    }

    /** A ProductScroller widget of the products. */
    private static JSONObject scroller(String title, String... products) throws Exception {
        return new JSONObject("{\"name\":\"ProductScroller\",\"data\":{\"title\":\"" + title + "\",\"products\":["
                + String.join(",", products) + "]}}");
    }

    /**
     * A product shows its selected variant, else its default; one without a variant that has a url is left out; the
     * list is replaced by variant ids and hashed; an "Offers" title is personalised; a changed product drops the
     * variants that are gone, an unchanged one is not rewritten.
     */
    @Test
    public void productListsBecomeVariantIds() throws Exception {
        String apple = "{\"id\":101,\"name\":\"Apple\",\"variants\":[" + variant(1011, "/a1") + "," + variant(1012, "/a2")
                + "],\"defaultVariant\":" + variant(1011, "/a1") + ",\"selectedVariant\":" + variant(1012, "/a2") + "}";
        String dal = "{\"id\":102,\"name\":\"Dal\",\"variants\":[" + variant(1021, null) + "]}";
        JSONObject widget = scroller("Offers for you", apple, dal);
        WidgetUtils.saveResponseModelsInDB(new JSONArray().put(widget), context);
        JSONObject data = widget.getJSONObject("data");
        assertEquals("[\"1012\"]", data.getJSONArray("variants").toString());
        assertEquals(32, data.getString("md5_hash").length());
        assertEquals(2, data.getInt("personalisation_level"));
        Product product = dao.getProductDao().load(101L);
        assertEquals(1011, product.getDefaultVariantId());
        assertEquals(1012, product.getCurrentVariantId());
        assertNull(dao.getVariantDao().load(1021L));

        String appleNow = "{\"id\":101,\"name\":\"Apple\",\"variants\":[" + variant(1011, "/a1") + "]}";
        JSONObject changed = scroller("Fruit", appleNow);
        WidgetUtils.saveResponseModelsInDB(new JSONArray().put(changed), context);
        assertEquals("[\"1011\"]", changed.getJSONObject("data").getJSONArray("variants").toString());
        assertNull(dao.getVariantDao().load(1012L));
        assertFalse(changed.getJSONObject("data").has("personalisation_level"));

        JSONObject same = scroller("Fruit", appleNow);
        WidgetUtils.saveResponseModelsInDB(new JSONArray().put(same), context);
        assertEquals("[\"1011\"]", same.getJSONObject("data").getJSONArray("variants").toString());
    }

    /**
     * The drawer's tree is numbered depth-first and replaces the stored tree; a CategoryList keeps stored categories,
     * adds complete new ones outside the tree (they survive the next tree) and drops incomplete ones.
     */
    @Test
    public void categoriesTreeAndListedCategories() throws Exception {
        String tree = "{\"catData\":[{\"id\":10,\"name\":\"A\",\"url\":\"/a\",\"sub_categories\":[{\"id\":11,\"name\":\"A1\","
                + "\"url\":\"/a1\",\"parent_category\":{\"id\":10}},{\"id\":12,\"name\":\"A2\",\"url\":\"/a2\"}]},"
                + "{\"id\":20,\"name\":\"B\",\"url\":\"/b\"}]}";
        WidgetUtils.saveCatDataInDB(new JSONObject(tree), context);
        assertEquals(2, dao.getCategoryDao().load(11L).getSequenceNumber());
        assertEquals(10L, (long) dao.getCategoryDao().load(11L).getParentCategoryId());
        assertEquals(4, dao.getCategoryDao().load(20L).getSequenceNumber());

        JSONObject list = new JSONObject("{\"name\":\"CategoryList\",\"data\":{\"categories\":[{\"id\":10},"
                + "{\"id\":30,\"name\":\"C\",\"url\":\"/c\"},{\"id\":31,\"name\":\"D\"}]}}");
        WidgetUtils.saveResponseModelsInDB(new JSONArray().put(list), context);
        assertEquals("[\"10\",\"30\"]", list.getJSONObject("data").getJSONArray("categories").toString());
        assertEquals("A", dao.getCategoryDao().load(10L).getName());
        assertEquals(-1, dao.getCategoryDao().load(30L).getSequenceNumber());
        assertNull(dao.getCategoryDao().load(31L));

        WidgetUtils.saveCatDataInDB(new JSONObject("{\"catData\":[{\"id\":20,\"name\":\"B\",\"url\":\"/b\"}]}"), context);
        assertEquals(1, dao.getCategoryDao().load(20L).getSequenceNumber());
        assertNull(dao.getCategoryDao().load(10L));
        assertNotNull(dao.getCategoryDao().load(30L));
    }
}
