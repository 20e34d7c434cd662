/*
 * Robolectric tests of a product's page and the pop-ups its variants open: prices, offers and the
 * variant scroller, the quantity stepper and the cart item it writes, the zoom gallery, the
 * other-variants, similar and replacement dialogs, and notify-me. Each test opens a page by URL
 * through MainActivity.openPage and waits until the text of the sub-page container shows an
 * expected string, then taps views inside it. Dialog and toast texts come from Robolectric's
 * shadows. The page cache in memory is emptied before and after every test, so no test sees a page
 * model that another test loaded.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's page and the pop-ups that its variants open. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    /** Each test is a new run of the app: the page cache's models in memory go with the old process. */
    @Before
    @After
    public void newProcess() {
        // The map is static, so without clearing it its entries would outlive one test and carry
        // into the next within the same JVM.
        CacheJSON.cachePageModelHashMap.clear();
    }

    private static View page(MainActivity main) {
        // All texts and views checked below are read from this container, the current page, not
        // from the whole activity.
        return main.findViewById(R.id.sub_page_container);
    }

    /** Opens a page as the app's links do and waits until it shows the text. */
    private static void open(MainActivity main, String url, String shown) {
        main.openPage(url);
        assertTrue(Host.idleUntil(() -> Host.text(page(main)).contains(shown)));
    }

    @Test
    public void productPageShowsPriceOffersDescriptionVariantsAndChangesTheQuantity() {
        MainActivity main = Host.login();
        // Product names put a non-breaking space between the number and the unit.
        open(main, "/p/1112-basmati-rice-5-kg", "Basmati Rice 5\u00A0kg");
        String shown = Host.text(page(main));
        // The text shows the selling price, then the struck-out price padded by spaces, then the
        // offer line.
        assertTrue(shown, shown.contains("₹ 620.00\n ₹ 700.00 \nThe 5 kg pack for 620 (80 off) this week.\n")
                && shown.contains("Long grain aged basmati.\n"));
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.iv_veg_non_veg).getVisibility());

        RecyclerView variants = page(main).findViewById(R.id.rv_variant_scroller);
        // The scroller can fill after the page is shown, so the test waits for both variants with
        // their prices.
        assertTrue(Host.idleUntil(() -> Host.text(variants).equals("1 kg\n₹ 135.00\n5 kg\n₹ 620.00\n")));
        // Tapping the first variant switches the whole page to the 1 kg variant and its prices.
        variants.getChildAt(0).performClick();
        assertTrue(Host.text(page(main)).startsWith("Basmati Rice 1\u00A0kg\n₹ 135.00\n ₹ 150.00 \n"));

        page(main).findViewById(R.id.ib_add).performClick();
        page(main).findViewById(R.id.ib_add).performClick();
        page(main).findViewById(R.id.ib_remove).performClick();
        // Two adds and one remove leave the stepper at 1, and the stored CartItem 1111 agrees.
        assertEquals("1", ((TextView) page(main).findViewById(R.id.tv_quantity)).getText().toString());
        assertEquals(1, ((TrackApplication) main.getApplication()).getDaoSession().getCartItemDao().load(1111L).getQ());

        // two offers: a pager, whose right arrow moves to the second
        open(main, "/p/1031-alphonso-mango-1-kg", "Alphonso Mango 1\u00A0kg");
        ViewPager offers = page(main).findViewById(R.id.vp_offer);
        assertEquals(View.VISIBLE, offers.getVisibility());
        assertEquals(2, offers.getAdapter().getCount());
        // The right arrow moves the pager from item 0 to item 1.
        page(main).findViewById(R.id.ll_offer_arrow_right).performClick();
        assertEquals(1, offers.getCurrentItem());
    }

    @Test
    public void tappingTheImageOpensTheZoomGallery() {
        MainActivity main = Host.main();
        open(main, "/p/1012-shimla-apple-500-g", "Shimla Apple 500\u00A0g");
        page(main).findViewById(R.id.iv_product_image).performClick();
        // The tap only records the start of ZoomImageActivity; Host.start below creates it from
        // that intent.
        Intent started = Host.nextStarted();
        assertEquals(ZoomImageActivity.class.getName(), started.getComponent().getClassName());

        ZoomImageActivity zoom = Host.start(started);
        ViewPager pages = zoom.findViewById(R.id.vp_zoomable_images);
        RecyclerView thumbnails = zoom.findViewById(R.id.rv_images);
        assertEquals(2, pages.getAdapter().getCount());
        // The thumbnail list lays out its rows after start, hence the wait for two children.
        assertTrue(Host.idleUntil(() -> thumbnails.getChildCount() == 2));
        // Tapping the second thumbnail moves the pager to index 1.
        thumbnails.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        zoom.findViewById(R.id.iv_cross).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void otherVariantsPopUpChangesTheGridItem() {
        MainActivity main = Host.main();
        open(main, "fresh-fruits.json", "1 other variant");
        page(main).findViewById(R.id.rl_other_variants).performClick();
        // The dialog lists each variant with its price and struck-out price.
        assertTrue(Host.idleUntil(() -> Host.dialog().equals("500 g\n₹ 90.00\n₹ 95.00\n1 kg\n₹ 160.00\n₹ 180.00\n")));

        assertTrue(Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "500 g"));
        assertTrue(Host.idleUntil(() -> Host.text(page(main)).contains("Shimla Apple 500\u00A0g\n₹ 90.00\n")));
        // Choosing 500 g updates the grid item and closes the dialog, leaving no dialog text.
        assertEquals("", Host.dialog());
    }

    @Test
    public void similarListsTheInStockAlternativesOfAnOutOfStockVariant() {
        MainActivity main = Host.main();
        // "2 Similar" appears on the out-of-stock mango variant.
        open(main, "/p/1031-alphonso-mango-1-kg", "2 Similar");
        page(main).findViewById(R.id.btn_similar).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Banana Robusta")));
        String shown = Host.dialog();
        assertTrue(shown, shown.startsWith("Possible replacements for Alphonso Mango 1\u00A0kg\nShimla Apple 1\u00A0kg\n"));
    }

    @Test
    public void problematicVariantAsksForReplacementsAndSendsTheChoice() {
        MainActivity main = Host.main();
        open(main, "/p/1081-whole-wheat-bread-400-g", "Whole Wheat Bread 400\u00A0g");
        // Adding this variant opens the replacement dialog instead of just adding it.
        page(main).findViewById(R.id.ib_add).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Replacement for Whole Wheat Bread 400\u00A0g\nMultigrain Bread 400\u00A0g\n55.00\nFarm Eggs 6\u00A0pcs\n")));

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.rv_product_replacement_scroller_for_order);
        ((CheckBox) choices.getChildAt(1).findViewById(R.id.ib_check_replacement)).performClick();
        // Checking one replacement also turns the dialog's replacement switch on.
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_replacement_switch)).isChecked());
        dialog.findViewById(R.id.bt_done).performClick();
        // After Done, the toast confirms the chosen replacement.
        assertTrue(Host.idleUntil(() -> "If Whole Wheat Bread runs out we will send Farm Eggs.".equals(ShadowToast.getTextOfLatestToast())));

        // the user's own choice is not asked again
        int dialogs = ShadowDialog.getShownDialogs().size();
        page(main).findViewById(R.id.ib_add).performClick();
        // The wait gives a second dialog time to appear; the unchanged count shows none did.
        Host.idle(1500);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notifyMeShowsTheServersMessage() {
        MainActivity main = Host.main();
        open(main, "/p/1031-alphonso-mango-1-kg", "Notify me");
        page(main).findViewById(R.id.btn_notify_me).performClick();
        // The dialog's text is the server's reply, naming the product with a plain space.
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("We will let you know when Alphonso Mango 1 kg is back in stock.")));
    }
}
