/*
 * Robolectric tests that drive MainActivity and the app through the Host helpers to check the
 * notification features: the drawer's unread badge and list, a push broadcast that
 * GCMIntentService turns into a system notification, that notification's intent delivered back to
 * MainActivity, view intents for deep links, and the logout dialog after the server drops the
 * session. The tests rely on seeded data with two unread notifications, one mentioning "Use
 * WELCOME50" and one "Alphonso mangoes". Most waits poll Host.idleUntil on a condition rather than
 * sleeping. The unread helper finds a row by its text and reads its marker.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The notification features: the list and its unread count, push messages, opening a push, deep links, forced logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NotificationsTest {

    /** Whether the row of the notification with this text shows the unread marker. */
    private static boolean unread(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out as children are searched, so a notification
        // below the visible area would not be found and the helper would fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row whose text contains the string wins, so the text passed in must appear
            // in just one row.
            if (Host.text(row).contains(text)) {
                // Only VISIBLE counts as unread; GONE and INVISIBLE both count as read.
                return row.findViewById(R.id.iv_read).getVisibility() == View.VISIBLE;
            }
        }
        // The message carries every text in the list, so a failure shows what was actually there.
        throw new AssertionError("no notification " + text + " in\n" + Host.text(list));
    }

    @Test
    public void theListShowsUnreadNotificationsTheirCountAndOpensOne() {
        MainActivity main = Host.main();
        assertTrue(Host.openDrawer(main));
        TextView badge = main.findViewById(R.id.tv_unread);
        // The badge must read 2, the two seeded unread notifications that the list check below
        // also expects.
        assertTrue(Host.idleUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2")));
        main.findViewById(R.id.ll_my_notifications).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Use WELCOME50")));
        RecyclerView list = Host.list(main);
        assertTrue(unread(list, "Use WELCOME50") && unread(list, "Alphonso mangoes"));

        // In the seeded data the first row links to fresh-fruits.json; opening it marks it read,
        // so the stored count drops from 2 to 1.
        list.getChildAt(0).performClick();
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("fresh-fruits.json") && Host.page(main).contains("Banana")));
        assertEquals(1, SharedPrefHelper.getNumberOfUnreadNotifications(main));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() {
        // The intent has the shape of a GCM receive broadcast, with the app's package as its
        // category, and carries the push payload as string extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(Host.app().getPackageName())
                .putExtra("from", "1234").putExtra("title", "Mango season").putExtra("subtitle", "Alphonso mangoes are in")
                .putExtra("message", "Order mangoes today").putExtra("notification_id", "1").putExtra("page", "fresh-fruits.json");
        Host.app().sendBroadcast(push);
        Host.idle(100);
        // Robolectric records started services instead of running them, so the test takes the
        // intent the receiver started and runs the service itself below.
        Intent service = shadowOf(Host.app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.idleUntil(() -> shadowOf(manager).size() == 1));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Mango season", shadowOf(shown).getContentTitle());
        assertEquals("Alphonso mangoes are in", shadowOf(shown).getContentText());
        // The PendingIntent behind a tap on the notification is read back through its shadow.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The payload's page, id and message travel as the Notification, NotificationID and
        // NotificationMessage extras, the same keys the next test delivers to MainActivity.
        assertEquals("fresh-fruits.json", open.getStringExtra("Notification"));
        assertEquals("1", open.getStringExtra("NotificationID"));
        assertEquals("Order mangoes today", open.getStringExtra("NotificationMessage"));
    }

    @Test
    public void openingAPushShowsItsMessageOpensItsPageAndReportsIt() {
        MainActivity main = Host.main();
        Host.deliver(main, new Intent(Host.app(), MainActivity.class).putExtra("isNotification", true)
                .putExtra("Notification", "offers.json").putExtra("NotificationID", "2")
                .putExtra("NotificationMessage", "Use WELCOME50 today"));
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Use WELCOME50 today")));
        // Confirming the message dialog opens the page named in the Notification extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("offers.json") && Host.rows(main) > 0));

        main.openPage("notifications.json");
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Use WELCOME50 for 50 off")));
        RecyclerView list = Host.list(main);
        // Opening push 2 marked the WELCOME50 notification read, while the mango one stays unread,
        // leaving a count of 1.
        assertTrue(!unread(list, "Use WELCOME50 for 50 off") && unread(list, "Alphonso mangoes"));
        assertEquals(1, SharedPrefHelper.getNumberOfUnreadNotifications(main));
    }

    @Test
    public void aDeepLinkOpensItsPage() {
        MainActivity main = Host.main();
        Host.deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("ralvilin://page/best-sellers.json")));
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("best-sellers.json") && Host.page(main).contains("Best sellers")));
        Host.deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/fresh-fruits.json")));
        assertTrue(Host.idleUntil(() -> Host.top(main).equals("fresh-fruits.json") && Host.page(main).contains("Banana")));
    }

    @Test
    public void theAppLogsOutWhenTheServerNoLongerKnowsTheUser() throws Exception {
        MainActivity main = Host.login();
        String guid = SharedPrefHelper.getGUIDFromSharedPref(main);
        assertNotNull(guid);
        // The session ends on the server (as when the user signs out on another device).
        Host.request("logout.json", null, guid);
        main.openPage("offers.json");
        // The next page request after the server-side logout brings up the dialog, and the stored
        // user id is already empty before the dialog is dismissed.
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("You have been logged out for Security Reasons")));
        assertEquals("", SharedPrefHelper.getUserIdFromSharedPref(main));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        // Confirming the dialog starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
