/*
 * Drives the app's account screens end to end under Robolectric at a fixed screen size, clicking
 * real views and waiting with Host.idleUntil until text, a dialog or a finishing activity shows
 * the reply. Each flow starts from Host.main(), or Host.login() when it needs a logged-in user. It
 * follows the activities that flow launches through Host.nextStarted() and Host.start(). The
 * private helpers type into fields, read field errors, open pages by url, lay out RecyclerView
 * rows so their views exist, and submit the login form. The password test restores the starting
 * password in a finally block, so the later logins still work with it.
 */
package com.ralvilin.ralvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account features: login, sign-up, terms, sign-out, my account, addresses, change password, my products, summaries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountTest {

    /**
     * Replaces the field's whole text rather than appending, so typing into a field again, as the
     * phone and password steps do, overwrites the earlier value.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int id) {
        // getError is null when no error is set; callers wrap it in String.valueOf, so a missing
        // error compares as "null" and fails the equality instead of throwing.
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** Opens a page as the app's links do and waits until it shows the text. */
    private static void open(MainActivity main, String url, String shows) {
        main.openPage(url);
        // The url is the assertion message, so a timeout names the page that never showed the
        // expected text.
        assertTrue(url, Host.idleUntil(() -> Host.page(main).contains(shows)));
    }

    /** The row of a RecyclerView at a position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out after the scroll makes the RecyclerView bind the rows in view;
        // without this, findViewHolderForAdapterPosition can return null and reading itemView
        // would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends the login form and waits until the screen closes or shows a dialog. */
    private static LoginActivity submitLogin(LoginActivity login, String user, String password) {
        type(login, R.id.et_login_email_or_phone, user);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.bt_login).performClick();
        // The wait's result is ignored here; each caller asserts the outcome it expects,
        // isFinishing for a good login or a dialog for a refused one.
        Host.idleUntil(() -> login.isFinishing() || !Host.dialog().isEmpty());
        return login;
    }

    /**
     * Logs in from the drawer's account row; after going back, the main screen must show a new
     * list and the user's name in the drawer header.
     */
    @Test
    public void loginWithTheRightPasswordShowsTheUserInTheDrawer() {
        MainActivity main = Host.main();
        main.findViewById(R.id.rl_myaccount).performClick();
        LoginActivity login = Host.start(Host.nextStarted());
        submitLogin(login, "asha@example.com", "asha1234");
        assertTrue(login.isFinishing());
        // The old list is kept so that the wait can tell a rebuilt list from the one still on
        // screen.
        RecyclerView before = Host.list(main);
        Host.back(main);
        assertTrue(Host.idleUntil(() -> Host.list(main) != before && Host.rows(main) > 0));
        assertTrue(MainActivity.isLoggedIn);
        assertEquals("42", SharedPrefHelper.getUserIdFromSharedPref(main));
        assertTrue(Host.text(main.findViewById(R.id.rl_myaccount)).contains("Asha Rao"));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessage() {
        MainActivity main = Host.main();
        main.openPage("login.json");
        LoginActivity login = Host.start(Host.nextStarted());
        login.findViewById(R.id.bt_login).performClick();
        // Submitting with empty fields gives a field error before any request is made.
        assertEquals("This field can not be blank", String.valueOf(error(login, R.id.et_login_email_or_phone)));
        submitLogin(login, "asha@example.com", "wrong");
        // A refused login leaves the login screen open, shows the reply's message in a dialog and
        // stores no user id.
        assertFalse(login.isFinishing());
        assertTrue(Host.dialog().contains("The e-mail, phone or password is wrong."));
        assertEquals("", SharedPrefHelper.getUserIdFromSharedPref(main));
    }

    @Test
    public void signUpChecksTheFormThenMakesTheAccountAndAsksForLogin() {
        MainActivity main = Host.main();
        main.openPage("signup.json");
        SignupActivity signup = Host.start(Host.nextStarted());
        Spinner heard = signup.findViewById(R.id.sp_signup_hear_aboutus);
        // The spinner's options are filled in later, so the test waits for all four before reading
        // position 1.
        assertTrue(Host.idleUntil(() -> heard.getCount() == 4));
        assertEquals("A friend told me", heard.getItemAtPosition(1));

        type(signup, R.id.et_signup_your_name, "Ravi Kumar");
        type(signup, R.id.et_signup_phone, "6123456789");
        type(signup, R.id.et_address_line_1, "4, 1st Main, Koramangala");
        type(signup, R.id.et_landmark, "Near the park");
        type(signup, R.id.et_pincode, "560034");
        signup.findViewById(R.id.bt_signup).performClick();
        // The first phone number is refused by the form's own check, before the terms box is
        // looked at.
        assertEquals("Invalid Phone Number", String.valueOf(error(signup, R.id.et_signup_phone)));
        // nextInt(900000000) gives 0 to 899999999, so adding 100000000 always gives nine digits;
        // with the leading 8 the phone has ten digits and differs from run to run.
        type(signup, R.id.et_signup_phone, "8" + (100000000 + new Random().nextInt(900000000)));
        signup.findViewById(R.id.bt_signup).performClick();
        // With a valid phone, the next check that fails is the terms box, and its error is set on
        // the CheckBox itself.
        assertEquals("Need to Accept terms and Conditions", String.valueOf(error(signup, R.id.cb_accept_tnc)));

        ((CheckBox) signup.findViewById(R.id.cb_accept_tnc)).setChecked(true);
        heard.setSelection(2);
        signup.findViewById(R.id.bt_signup).performClick();
        // Only after all checks pass does the request go out; the welcome dialog carries the new
        // password.
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Welcome, Ravi Kumar! Your password is")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        // The dialog's positive button closes sign-up, and going back in main then launches
        // LoginActivity, so a new account still has to log in.
        assertTrue(signup.isFinishing());
        Host.back(main);
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void termsOpenFromSignUpOnTheServersPage() throws Exception {
        MainActivity main = Host.main();
        main.openPage("signup.json");
        SignupActivity signup = Host.start(Host.nextStarted());
        signup.findViewById(R.id.tv_tnc_text).performClick();
        TnCActivity terms = Host.start(Host.nextStarted());
        // The WebView's last loaded url is checked, not its rendered page.
        String url = shadowOf((WebView) terms.findViewById(R.id.wb_tnc)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/pages/terms-conditions.php?medium=APP"));
        // The test fetches the same url itself to see that it really serves the terms; this step
        // needs network access.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Terms &amp; conditions"));
        }
    }

    @Test
    public void signOutForgetsTheUser() {
        MainActivity main = Host.login();
        RecyclerView drawer = main.findViewById(R.id.navigation_recycler_view);
        // The drawer's last row is the sign-out entry; row() lays the list out so that this row
        // has a view to click.
        row(drawer, drawer.getAdapter().getItemCount() - 1).performClick();
        assertTrue(Host.idleUntil(() -> "Signed Out Successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(MainActivity.isLoggedIn);
        assertEquals("", SharedPrefHelper.getUserIdFromSharedPref(main));
        // After signing out, the user id reads empty and the GUID reads null.
        assertNull(SharedPrefHelper.getGUIDFromSharedPref(main));
        main.openPage("my-account.json");
        // With no user stored, asking for my-account launches LoginActivity instead of loading the
        // page.
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void myAccountShowsTheProfileLoyaltyBarAndSnapshotWithItsPopUp() {
        MainActivity main = Host.login();
        main.findViewById(R.id.rl_myaccount).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("zoppies in account")));
        String shown = Host.page(main);
        assertTrue(shown, shown.contains("Asha Rao\n") && shown.contains("asha@example.com\n"));
        // The (?s) patterns let . cross the newlines between views; the loyalty bar lists its
        // three levels and their amounts in order.
        assertTrue(shown, shown.contains("₹ 0, \nSilver\n₹ 2000, \nGold\n₹ 5000, \nPlatinum\n"));
        // The counts and the date change with the account's use, so they are matched as patterns
        // rather than as fixed text.
        assertTrue(shown, shown.matches("(?s).*\n\\d+ zoppies in account\n.*"));
        assertTrue(shown, shown.matches("(?s).*\nLast transaction on \\d{4}-\\d{2}-\\d{2}\n.*"));
        assertTrue(shown, shown.matches("(?s).*\n\\d+ products in my account\n.*"));
        main.findViewById(R.id.iv_question_mark).performClick();
        assertTrue(Host.dialog().contains("10 Zoppies are worth 1 rupee"));
    }

    @Test
    public void manageAddressesAddsAServedAddressAndDeletesIt() {
        MainActivity main = Host.login();
        // Waiting for this text makes sure the manage-addresses row exists before findViewById
        // looks for it.
        open(main, "my-account.json", "My Addresses");
        main.findViewById(R.id.rl_manage_addresses).performClick();
        ManageAddressesActivity addresses = Host.start(Host.nextStarted());
        RecyclerView list = addresses.findViewById(R.id.parent_recycler_view);
        assertTrue(Host.text(list).contains("12, 3rd Cross, Indiranagar"));
        int rows = list.getAdapter().getItemCount();

        // The list's last row holds the form for a new address.
        View form = row(list, rows - 1);
        ((EditText) form.findViewById(R.id.et_address_line_1)).setText("7, 2nd Cross");
        ((EditText) form.findViewById(R.id.et_area)).setText("Whitefield");
        ((EditText) form.findViewById(R.id.et_landmark)).setText("Near the lake");
        ((EditText) form.findViewById(R.id.et_pincode)).setText("560066");
        form.findViewById(R.id.bt_add).performClick();
        // A pincode outside the served areas is refused in a dialog, which is dismissed before the
        // retry so that the next wait does not match it.
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("not there in your area 560066")));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) form.findViewById(R.id.et_pincode)).setText("560034");
        form.findViewById(R.id.bt_add).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Address added.")));
        // A successful add grows the list by exactly one row.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        View added = null;
        for (int i = 0; added == null; i++) {
            // The new address is found by its text; row() is called again for the match so that
            // added holds that row's view.
            added = Host.text(row(list, i)).contains("7, 2nd Cross, Whitefield") ? row(list, i) : null;
        }
        added.findViewById(R.id.rl_delete_icon).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Are you sure you want to delete the address?")));
        // Deleting asks for confirmation first, and only the dialog's positive button sends the
        // delete; the count then falls back to its starting value.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Address deleted.")));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheNewPasswordLogsIn() {
        MainActivity main = Host.login();
        open(main, "my-account.json", "Change Password");
        main.findViewById(R.id.rl_change_password).performClick();
        ChangePasswordActivity change = Host.start(Host.nextStarted());
        change.findViewById(R.id.bt_reset).performClick();
        // An empty form fails on the old password first; the mismatched repeat is then flagged on
        // the repeat field.
        assertEquals("Field cannot be left blank", String.valueOf(error(change, R.id.et_old_password)));
        type(change, R.id.et_old_password, "asha1234");
        type(change, R.id.et_new_password, "mango2025");
        type(change, R.id.et_repeat_password, "mango2024");
        change.findViewById(R.id.bt_reset).performClick();
        assertEquals("Should be same as above field", String.valueOf(error(change, R.id.et_repeat_password)));
        type(change, R.id.et_repeat_password, "mango2025");
        change.findViewById(R.id.bt_reset).performClick();
        assertTrue(Host.idleUntil(() -> Host.dialog().contains("Your password is changed.")));
        try {
            LoginActivity login = Host.start(new Intent(Host.app(), LoginActivity.class));
            assertTrue(submitLogin(login, "asha@example.com", "mango2025").isFinishing());
        } finally {
            ChangePasswordActivity back = Host.start(new Intent(Host.app(), ChangePasswordActivity.class));
            type(back, R.id.et_old_password, "mango2025");
            type(back, R.id.et_new_password, "asha1234");
            type(back, R.id.et_repeat_password, "asha1234");
            back.findViewById(R.id.bt_reset).performClick();
            Host.idleUntil(() -> Host.dialog().contains("Your password is changed."));
        }
    }

    /** With the session ended on the server, the change goes back toward login and takes its spinner away. */
    @Test
    public void changePasswordAfterTheSessionEndedLeavesNoSpinner() throws Exception {
        MainActivity main = Host.login();
        // Logs the session out through a direct request with the stored GUID, so the app itself
        // still counts as logged in.
        Host.request("logout.json", null, SharedPrefHelper.getGUIDFromSharedPref(main));
        ChangePasswordActivity change = Host.start(new Intent(Host.app(), ChangePasswordActivity.class));
        type(change, R.id.et_old_password, "asha1234");
        type(change, R.id.et_new_password, "mango2025");
        type(change, R.id.et_repeat_password, "mango2025");
        change.findViewById(R.id.bt_reset).performClick();
        // The change screen finishes on the ended session, and the latest dialog, its spinner,
        // must no longer be showing.
        assertTrue(Host.idleUntil(change::isFinishing));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myProductsListsWhatTheUserBought() {
        MainActivity main = Host.login();
        main.findViewById(R.id.ll_my_products).performClick();
        assertTrue(Host.idleUntil(() -> Host.page(main).contains("Toor Dal")));
        // The page lists only products the user bought, so one product is expected to be absent.
        assertTrue(Host.page(main).contains("Shimla Apple") && !Host.page(main).contains("Alphonso Mango"));
    }

    @Test
    public void monthlySummariesMoveBetweenMonthsAndOpenTheirPieCharts() {
        MainActivity main = Host.login();
        open(main, "my-account.json", "Monthly Summaries");
        main.findViewById(R.id.rl_monthly_summaries).performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.tv_month) != null));
        String month = ((TextView) main.findViewById(R.id.tv_month)).getText().toString();
        // The right arrow starts out disabled on the first month shown; the test then steps one
        // month left and back and expects the same month again.
        assertFalse(main.findViewById(R.id.iv_right).isEnabled());

        main.findViewById(R.id.iv_left).performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.tv_month) != null
                && !month.equals(((TextView) main.findViewById(R.id.tv_month)).getText().toString())));
        main.findViewById(R.id.iv_right).performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.tv_month) != null
                && month.equals(((TextView) main.findViewById(R.id.tv_month)).getText().toString())));

        // Steps back a month at a time until a month has category data; card holds the old month
        // view, so each wait ends when a new view replaces it.
        while (!main.findViewById(R.id.rl_categories).isEnabled()) {
            main.findViewById(R.id.iv_left).performClick();
            View card = main.findViewById(R.id.tv_month);
            Host.idleUntil(() -> main.findViewById(R.id.tv_month) != null && main.findViewById(R.id.tv_month) != card);
        }
        main.findViewById(R.id.rl_orders).performClick();
        // The pattern matches a six-digit number beginning with 100 as a whole word.
        assertTrue(Host.idleUntil(() -> Host.page(main).matches("(?s).*\\b100\\d{3}\\b.*")));
        main.onBackPressed();
        // Going back rebuilds the summary view, so the test waits until rl_categories can be found
        // again before clicking it.
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.rl_categories) != null));
        main.findViewById(R.id.rl_categories).performClick();
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.pie_chart_summary) != null));
        PieChartView pie = main.findViewById(R.id.pie_chart_summary);
        // The chart must have at least one slice, and the page must name at least one of the
        // listed categories.
        assertTrue(pie.getPieChartData().getValues().size() > 0);
        assertTrue(Host.page(main), Host.page(main).matches("(?s).*(Fruits & Vegetables|Dairy & Bakery|Staples|Beverages).*"));
    }
}
