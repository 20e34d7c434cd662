package com.ralvilin.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.OfferVariantMap;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Variant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which of a product's variants a product row shows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizationUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DaoSession dao = ((TrackApplication) context).getDaoSession();

    /** Stores a variant of product 101 and forgets the loaded entities. */
    private void variant(long id, int stock, int quantity) throws Exception {
        dao.getVariantDao().insertOrReplace(new Variant(new JSONObject("{\"id\":" + id + ",\"url\":\"/v\",\"product\":{\"id\":101},"
                + "\"stock\":" + stock + ",\"quantity\":" + quantity + "}")));
        dao.clear();
    }

    /** The variant that a row of variant 1011 shows, on an offer page or on another. */
    private long shown(boolean offers) {
        Variant given = dao.getVariantDao().load(1011L);
        return (offers ? PersonalizationUtils.getOfferPreferredVariantForProduct(given)
                : PersonalizationUtils.getPreferredVariant(context, given)).getId();
    }

    @Before
    public void setUp() throws Exception {
        dao.getProductDao().insertOrReplace(new Product(new JSONObject("{\"id\":101,\"defaultVariant\":{\"id\":1011}}")));
        variant(1011, 5, 0);
        variant(1012, 0, 0);
        variant(1013, 3, 0);
    }

    /** A variant in the cart comes first, then the variant the user chose if in stock, else the one given. */
    @Test
    public void cartThenChoiceInStock() throws Exception {
        assertEquals(1011, shown(false));
        SharedPrefHelper.putSelectedVariantOfProductInSharedPref(context, 101, 1012);
        assertEquals(1011, shown(false));
        SharedPrefHelper.putSelectedVariantOfProductInSharedPref(context, 101, 1013);
        assertEquals(1013, shown(false));
        variant(1012, 0, 2);
        assertEquals(1012, shown(false));
    }

    /** On offer pages the default variant shows if it has an offer and stock, else the first such variant. */
    @Test
    public void offerPagesShowAVariantOnOffer() throws Exception {
        assertEquals(1011, shown(true));
        dao.getVariantDao().insertOrReplace(new Variant(new JSONObject("{\"id\":1013,\"url\":\"/v\",\"product\":{\"id\":101},"
                + "\"stock\":3,\"offer\":\"true\"}")));
        dao.clear();
        assertEquals(1013, shown(true));
        dao.getOfferVariantMapDao().insert(new OfferVariantMap(1, 9, 1012));
        dao.getOfferVariantMapDao().insert(new OfferVariantMap(2, 9, 1013));
        dao.clear();
        assertEquals(1013, shown(true));
        dao.getOfferVariantMapDao().insert(new OfferVariantMap(3, 9, 1011));
        dao.clear();
        assertEquals(1011, shown(true));
    }
}
