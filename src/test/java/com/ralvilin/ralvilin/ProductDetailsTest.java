package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    static String screen(MainActivity main) {
        return Host.text(main.findViewById(R.id.sub_page_container));
    }

    static void open(MainActivity main, String url, String expect) {
        main.openPage(url);
        boolean ok = Host.idleUntil(() -> screen(main).contains(expect));
        Host.idle(500);
        System.out.println("OPEN " + url + " " + ok + "\n" + screen(main));
    }

    @Test
    public void explore() {
        MainActivity main = Host.login();
        System.out.println("LOGGED " + MainActivity.isLoggedIn);
        open(main, "/p/1112-basmati-rice-5-kg", "Basmati");
        View page = main.findViewById(R.id.sub_page_container);
        page.findViewById(R.id.ib_add).performClick();
        Host.idle(300);
        page.findViewById(R.id.ib_add).performClick();
        Host.idle(300);
        System.out.println("after add x2: " + ((TextView) page.findViewById(R.id.tv_quantity)).getText());
        page.findViewById(R.id.ib_remove).performClick();
        Host.idle(300);
        System.out.println("after remove: " + ((TextView) page.findViewById(R.id.tv_quantity)).getText() + " cart " + main.cart.getItemsCount());
        RecyclerView variants = page.findViewById(R.id.rv_variant_scroller);
        variants.getChildAt(0).performClick();
        Host.idle(500);
        System.out.println("after variant tap:\n" + screen(main));

        open(main, "/p/1081-whole-wheat-bread-400-g", "Whole Wheat");
        page = main.findViewById(R.id.sub_page_container);
        page.findViewById(R.id.ib_add).performClick();
        Host.idleUntil(() -> Host.dialog().contains("Multigrain"));
        System.out.println("REPL dialog " + Host.dialog());
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.rv_product_replacement_scroller_for_order);
        System.out.println("repl rows " + rv.getChildCount());
        ((CheckBox) rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.ib_check_replacement)).performClick();
        d.findViewById(R.id.bt_done).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());

        open(main, "fresh-fruits.json", "Shimla");
        RecyclerView list = Host.list(main);
        View other = list.findViewById(R.id.rl_other_variants);
        System.out.println("other " + other + " vis " + (other == null ? -1 : other.getVisibility()));
        other.performClick();
        Host.idle(1500);
        System.out.println("POPUP " + Host.dialog());

        main.openPage("my-account.json");
        Host.idle(3000);
        View link = main.findViewById(R.id.iv_loyalty_slab_link);
        System.out.println("LINK " + link + " " + (link == null ? -1 : link.getVisibility()));
        link.performClick();
        Host.idle(3000);
        WebView web = Host.find(main.findViewById(R.id.sub_page_container), WebView.class);
        System.out.println("WEB " + (web == null ? null : shadowOf(web).getLastLoadData().data) + " page " + main.pageStack.get(main.pageStack.size() - 1).getPage());
    }
}
