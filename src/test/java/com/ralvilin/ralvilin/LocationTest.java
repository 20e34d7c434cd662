/*
 * Exercises the delivery location shown under MainActivity's toolbar, with the app running against
 * the backend replacement that Host.boot starts. When logged out, the tests type a pincode into
 * the header's inline form and check the validation errors, the pincode cookie and the
 * keep-me-informed form. When logged in, the header opens an address change dialog; the helpers
 * openAddressChange, heading and pick drive it, and each change is confirmed in a second dialog.
 * Each test starts fresh through Host.main or Host.login. The last test deletes, through the
 * server, the address it added.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.http.RalviLinHttpClient;
import com.ralvilin.pojo.Address;
import com.ralvilin.utils.JSONUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The delivery location in the header bar under the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * The text is read again on each call, so this can be polled inside Host.idleUntil while a
     * server reply is still on its way.
     */
    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_default_pincode)).getText().toString();
    }

    /** Fewer than six digits is refused on the spot; a served pincode sets the cookie and the header. */
    @Test
    public void servedPincodeIsSetAndShown() {
        // Host.main clears cached pages and waits until the home page has rows, so the header
        // starts logged out with no area chosen.
        MainActivity main = Host.main();
        assertTrue(header(main), header(main).contains("Select an area"));
        // While logged out, tapping the box reveals the inline pincode form; when logged in, the
        // same tap opens the dialog fragment instead (see openAddressChange).
        main.findViewById(R.id.rl_default_pincode_box).performClick();
        EditText pincode = main.findViewById(R.id.et_default_pincode_not_logged_in);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_default_pincode_not_logged_in).getVisibility());

        // "56003" has five digits. The error is set by the click itself, so it is asserted without
        // idling.
        pincode.setText("56003");
        main.findViewById(R.id.ll_bt_go).performClick();
        assertEquals("Please submit a valid pincode", String.valueOf(pincode.getError()));

        pincode.setText("560034");
        main.findViewById(R.id.ll_bt_go).performClick();
        // A six-digit pincode is sent to the server, and the header changes only after the reply
        // is handled on the main looper.
        assertTrue(Host.idleUntil(() -> header(main).contains("560034")));
        assertEquals("Delivering near - 560034", header(main).trim());
        // The accepted pincode is also kept as a cookie in RalviLinHttpClient, besides being
        // shown.
        assertEquals("560034", RalviLinHttpClient.getCookie("pincode").getValue());
        assertEquals(View.GONE, main.findViewById(R.id.rl_default_pincode_not_logged_in).getVisibility());
    }

    /** An unserved pincode opens keep-me-informed; its email and phone are checked, then sent. */
    @Test
    public void unservedPincodeKeepsMeInformed() {
        MainActivity main = Host.main();
        main.findViewById(R.id.rl_default_pincode_box).performClick();
        ((EditText) main.findViewById(R.id.et_default_pincode_not_logged_in)).setText("110001");
        // "110001" is not served by the backend replacement, so the reply opens the
        // keep-me-informed form instead of setting the header.
        main.findViewById(R.id.ll_bt_go).performClick();
        View form = main.findViewById(R.id.rl_keep_me_informed);
        assertTrue(Host.idleUntil(() -> form.getVisibility() == View.VISIBLE));
        assertEquals("Oops! Looks like we are not there in your area 110001 as yet.",
                ((TextView) main.findViewById(R.id.tv_string_not_there_in_your_area)).getText().toString());

        EditText email = main.findViewById(R.id.pincode_not_found_email);
        EditText phone = main.findViewById(R.id.pincode_not_found_phone_number);
        // Both fields are invalid (an email with no domain suffix, a phone starting with 5), and
        // both errors are asserted after a single click.
        email.setText("asha@example");
        phone.setText("5876543210");
        main.findViewById(R.id.bt_keep_me_informed).performClick();
        assertEquals("Enter a valid Email id", String.valueOf(email.getError()));
        assertEquals("Enter a valid Phone Number", String.valueOf(phone.getError()));
        // Gives any reply 300 ms to arrive; the form staying visible shows that invalid input did
        // not complete the request.
        Host.idle(300);
        assertEquals(View.VISIBLE, form.getVisibility());

        email.setText("asha@example.com");
        phone.setText("9876543210");
        main.findViewById(R.id.bt_keep_me_informed).performClick();
        // On success a dialog names the pincode and the form hides; the polling skips progress
        // dialogs because Host.dialog returns "" for them.
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Thank you for your interest")));
        assertTrue(Host.dialog(), Host.dialog().contains("online in 110001."));
        assertEquals(View.GONE, form.getVisibility());
    }

    /** Picks the row of the address change dialog whose address starts with the text, and confirms the change. */
    private static void pick(DialogFragment change, String address) {
        ListView list = change.getView().findViewById(R.id.address_list);
        ListAdapter rows = list.getAdapter();
        int i = 0;
        // Rows are matched by prefix because a row's address holds the street and then the area,
        // e.g. "7, 2nd Cross, Whitefield".
        while (!((Address) rows.getItem(i)).getAddress().startsWith(address)) {
            i++;
        }
        // getView builds a fresh row view for index i. Clicking it runs the row's listener, which
        // asks for confirmation in a dialog.
        rows.getView(i, null, list).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Are you sure you want to change the address?")));
        // The positive button confirms the change. The header updates only after the server
        // replies, so callers poll for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
    }

    /** Taps the logged-in header's address bar and waits for the address change dialog. */
    private static DialogFragment openAddressChange(MainActivity main) {
        main.findViewById(R.id.rl_default_pincode_box).performClick();
        // The fragment is added through a transaction that runs on the main looper, so its tag is
        // polled rather than looked up once.
        assertTrue(Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("AddressChange") != null));
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AddressChange");
    }

    /**
     * The heading tells which tab is active: addresses for delivery, stores for pickup.
     */
    private static String heading(DialogFragment change) {
        return ((TextView) change.getView().findViewById(R.id.tv_address_selection_heading)).getText().toString();
    }

    /**
     * The logged-in header opens the address change dialog, whose Pick Up and Home Delivery tabs change where
     * the order goes; an address added from it is offered with the first.
     */
    @Test
    public void addressChangeDialogSwitchesBetweenStoreAndAddress() throws Exception {
        MainActivity main = Host.login();
        // The seeded user's one address has landmark "Near the metro station" and pincode 560038,
        // and the header shows both.
        assertTrue(Host.idleUntil(() -> header(main).equals("Delivering near Near the metro station - 560038")));

        DialogFragment change = openAddressChange(main);
        assertEquals("Select an address to deliver", heading(change));
        // The Pick Up tab swaps the list to stores; choosing the one on "80 Feet Road" sets the
        // orderType cookie to PICKUP.
        change.getView().findViewById(R.id.ll_pick_up).performClick();
        assertEquals("Select a store to Pick up", heading(change));
        pick(change, "80 Feet Road");
        assertTrue(Host.idleUntil(() -> header(main).equals("Pickup from Koramangala Store - 560034")));
        assertEquals("PICKUP", RalviLinHttpClient.getCookie("orderType").getValue());

        // Each change needs a newly opened dialog; the Home Delivery tab brings back the user's
        // own addresses.
        DialogFragment again = openAddressChange(main);
        again.getView().findViewById(R.id.ll_home_delivery).performClick();
        pick(again, "12, 3rd Cross");
        assertTrue(Host.idleUntil(() -> header(main).equals("Delivering near Near the metro station - 560038")));
        assertEquals("DELIVERY", RalviLinHttpClient.getCookie("orderType").getValue());

        // a second address, added from the dialog, is offered with the first, and each can be chosen
        openAddressChange(main).getView().findViewById(R.id.rl_add_new_address_view).performClick();
        // The add row starts ManageAddressesActivity; Host.start creates it from that intent and
        // pauses and stops MainActivity.
        ManageAddressesActivity addresses = Host.start(Host.nextStarted());
        RecyclerView list = addresses.findViewById(R.id.parent_recycler_view);
        // The new-address form is the recycler's last item.
        View form = StartAndHomeTest.row(list, list.getAdapter().getItemCount() - 1);
        ((EditText) form.findViewById(R.id.et_address_line_1)).setText("7, 2nd Cross");
        ((EditText) form.findViewById(R.id.et_area)).setText("Whitefield");
        ((EditText) form.findViewById(R.id.et_landmark)).setText("Near the lake");
        ((EditText) form.findViewById(R.id.et_pincode)).setText("560034");
        form.findViewById(R.id.bt_add).performClick();
        // The finally block deletes the added address even when an assertion fails, so the seeded
        // user keeps a single address.
        try {
            assertTrue(Host.idleUntil(() -> Host.dialog().contains("Address added.")));
            ShadowDialog.getLatestDialog().dismiss();
            // The back button finishes the activity, then Host.back hands its result to
            // MainActivity and resumes it.
            addresses.findViewById(R.id.ibtn_navigation_back).performClick();
            Host.back(main);
            pick(openAddressChange(main), "7, 2nd Cross, Whitefield");
            // The header shows the chosen address's landmark and pincode, here "Near the lake -
            // 560034".
            assertTrue(Host.idleUntil(() -> header(main).equals("Delivering near Near the lake - 560034")));
            pick(openAddressChange(main), "12, 3rd Cross");
            assertTrue(Host.idleUntil(() -> header(main).equals("Delivering near Near the metro station - 560038")));
        } finally {
            // the seeded user keeps the one address that the other tests expect
            String guid = SharedPrefHelper.getGUIDFromSharedPref(main);
            // Reads the user's addresses straight from the server's index.json, under the Header
            // section, using the stored guid, as another client would.
            JSONArray own = JSONUtils.getJsonObject("Header", new JSONArray(Host.request("index.json", null, guid)))
                    .getJSONObject("user").getJSONArray("addresses");
            for (int i = 0; i < own.length(); i++) {
                // Deletes every address that matches, so a copy added twice does not remain.
                if (own.getJSONObject(i).getString("address").startsWith("7, 2nd Cross")) {
                    Host.request("deleteAddress.json", "address_id=" + own.getJSONObject(i).getLong("id"), guid);
                }
            }
        }
    }
}
