/*
 * Lets the user change their password by checking three fields and then posting the old and new
 * passwords to changePassword.json through NetworkAdapter. A JSONArray reply shows the "Message"
 * widget as a dialog and clears the fields, and a JSONObject reply is read as a GoTo redirect that
 * is passed back to the caller. A network or server failure shows a dialog with a Retry button.
 * Each callback first checks isActivityVisible, which onCreate sets and onDestroy clears, so
 * replies that arrive after destruction are dropped.
 */
package com.ralvilin.ralvilin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.helpers.DialogHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.views.CommonDialogFragment;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    public static final String VALIDATE_NOT_EMPTY = "nv";
    /**
     * Set to this in onCreate; it is used as the Context for dialogs and is handed, wrapped in a
     * WeakReference, to NetworkAdapter.
     */
    private ChangePasswordActivity activity;
    /**
     * A single instance created in onCreate; each showResetPasswordErrorMessage call sets its
     * title, message and buttons again before showing it.
     */
    private CommonDialogFragment alertDialogFragment;
    private Button btReset;
    private EditText etNewPassword;
    private EditText etOldPassword;
    private EditText etRepeatPassword;
    private ImageButton navigationBackButton;
    private NetworkAdapter networkAdapter;
    /**
     * Each requestResetPassword call replaces it, each reply handler dismisses it, and onDestroy
     * dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private String errorMessageNull = "Field cannot be left blank";
    private String errorMessageRepeatPassword = "Should be same as above field";
    /**
     * True from onCreate until onDestroy; the network callbacks check it before they touch any
     * views or dialogs.
     */
    private boolean isActivityVisible = false;

    /**
     * A "GoTo" widget passes its "data" back to the caller as "redirectPage" and closes this
     * screen with RESULT_OK, which CommonActivity.onActivityResult checks for. Any other name, or
     * a missing key, is ignored.
     */
    private void handleGoToWidget(JSONObject response) {
        try {
            // The dismiss runs first, so the spinner closes even when the reply has no "name" key
            // and the catch below swallows the JSONException.
            this.progressDialog.dismiss();
            if (response.getString("name").equals("GoTo")) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("redirectPage", response.getString("data"));
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * A non-empty array counts as a real answer: the object that JSONUtils.getJsonObject finds
     * under "Message" becomes the dialog, and all three fields are cleared. An empty array is
     * logged as an empty-widget event and then handled like a server failure.
     */
    private void handleRequestResetPassword(JSONArray response) {
        if (response.length() > 0) {
            try {
                this.progressDialog.dismiss();
                CommonDialogFragment messageDialogFragment = DialogHelper.getMessageWidgetBuilder(JSONUtils.getJsonObject("Message", response), null, null, this.activity);
                this.etOldPassword.setText("");
                this.etNewPassword.setText("");
                this.etRepeatPassword.setText("");
                messageDialogFragment.show(getSupportFragmentManager(), "MESSAGE");
                // These returns keep the empty-response handling below from also running after a
                // non-empty reply, whether it succeeded or failed.
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
        CrashlyticsUtils.trackEmptyWidgetEvent(this.activity.getApplicationContext(), "changePassword.json");
        showResetPasswordErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
    }

    /**
     * Reads the field values at call time, so every caller validates them first. The spinner is
     * not cancelable (its last argument is false) and stays until a callback dismisses it or
     * onDestroy runs. Each call builds a new NetworkAdapter that replaces the previous one.
     */
    private void requestResetPassword() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("oldPassword", this.etOldPassword.getText().toString());
        requestParams.put("newPassword", this.etNewPassword.getText().toString());
        this.progressDialog = ProgressDialog.show(this.activity, "", "Resetting Password. Please wait..", false);
        NetworkResponseListener responseListener = new NetworkResponseListener() {
            // The responseTag argument is ignored in all four callbacks; the type of the reply
            // alone decides the handler.
            public void getResponseInJSONArray(JSONArray responseArray, String responseTag) {
                if (ChangePasswordActivity.this.isActivityVisible)
                    ChangePasswordActivity.this.handleRequestResetPassword(responseArray);
            }

            public void getResponseInJSONObject(JSONObject responseObject, String responseTag) {
                if (ChangePasswordActivity.this.isActivityVisible)
                    ChangePasswordActivity.this.handleGoToWidget(responseObject);
            }

            public void onResponseNetworkFailure() {
                if (ChangePasswordActivity.this.isActivityVisible)
                    ChangePasswordActivity.this.showResetPasswordErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
            }

            public void onResponseServerFailure() {
                if (ChangePasswordActivity.this.isActivityVisible)
                    ChangePasswordActivity.this.showResetPasswordErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
            }
        };
        this.networkAdapter = new NetworkAdapter("changePassword.json", requestParams, responseListener, "post");
        // The load type and the weak activity reference are set before requestServer, so both are
        // in place when the request starts.
        this.networkAdapter.setLoadType("background");
        this.networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this.activity));
        this.networkAdapter.requestServer();
    }

    private void setClickListeners() {
        // There are two triggers, the IME action on the last field and the reset button, and both
        // share the same validate-then-request path.
        this.etRepeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 6 is the IME "done" action
                if ((actionId == 6) && (ChangePasswordActivity.this.validatePasswordFields()))
                    ChangePasswordActivity.this.requestResetPassword();
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });
        this.btReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ChangePasswordActivity.this.validatePasswordFields())
                    ChangePasswordActivity.this.requestResetPassword();
            }
        });
    }

    private void setToolbar() {
        setSupportActionBar(this.toolbar);
        // Hiding the action bar's own title leaves the custom toolbar_title TextView as the only
        // title shown; getSupportActionBar returns the toolbar only after setSupportActionBar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.changePassword));
    }

    /**
     * Retry checks the fields and resends the request, and Cancel has a null listener. The dialog
     * is shown only while the activity exists and is visible. Any exception, such as a failure to
     * show the fragment, is reported to TrackApplication instead of crashing the app.
     */
    private void showResetPasswordErrorMessage(String errorMessage) {
        try {
            this.progressDialog.dismiss();
            this.alertDialogFragment.setTitle("ERROR");
            this.alertDialogFragment.setMessage(errorMessage);
            this.alertDialogFragment.setPositiveButton("Retry", new View.OnClickListener() {
                public void onClick(View view) {
                    if (ChangePasswordActivity.this.validatePasswordFields())
                        ChangePasswordActivity.this.requestResetPassword();
                }
            });
            this.alertDialogFragment.setNegativeButton("Cancel", null);
            if ((this.activity != null) && (this.isActivityVisible))
                this.alertDialogFragment.show(getSupportFragmentManager(), "ALERT");
            return;
        } catch (Exception exception) {
            TrackApplication.getInstance().trackException(exception);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field gets an error
     * per call: old password not empty, new password not empty, then new equal to repeat. Example:
     * old "a", new "b", repeat "c" sets the error only on the repeat field. An empty repeat field
     * fails through the equality check.
     */
    private boolean validatePasswordFields() {
        boolean isResetPasswordInputValid = false;
        String oldPassword = this.etOldPassword.getText().toString();
        String newPassword = this.etNewPassword.getText().toString();
        String repeatPassword = this.etRepeatPassword.getText().toString();
        if (!StringUtils.validateString(oldPassword, "nv")) {
            this.etOldPassword.setError(this.errorMessageNull);
        } else if (!StringUtils.validateString(newPassword, "nv")) {
            this.etNewPassword.setError(this.errorMessageNull);
        } else if (!newPassword.equals(repeatPassword)) {
            this.etRepeatPassword.setError(this.errorMessageRepeatPassword);
        } else {
            isResetPasswordInputValid = true;
        }
        return isResetPasswordInputValid;
    }

    public void finish() {
        super.finish();
        // Passing zero for both animations turns off the transition when the screen closes; the
        // back button and the home item both end up here.
        overridePendingTransition(0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_widget);
        this.etOldPassword = ((EditText) findViewById(R.id.et_old_password));
        this.etNewPassword = ((EditText) findViewById(R.id.et_new_password));
        this.etRepeatPassword = ((EditText) findViewById(R.id.et_repeat_password));
        this.btReset = ((Button) findViewById(R.id.bt_reset));
        this.toolbar = ((Toolbar) findViewById(R.id.tool_bar));
        this.isActivityVisible = true;
        this.activity = this;
        this.alertDialogFragment = new CommonDialogFragment();
        setToolbar();
        // The back button is part of the toolbar layout, so it is looked up through the toolbar
        // view.
        this.navigationBackButton = ((ImageButton) this.toolbar.findViewById(R.id.ibtn_navigation_back));
        this.navigationBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ChangePasswordActivity.this.onBackPressed();
            }
        });
        setClickListeners();
    }

    protected void onDestroy() {
        // The spinner is dismissed before super.onDestroy so that no dialog stays attached to the
        // activity as it is destroyed. Clearing the flag afterwards turns later network callbacks
        // into no-ops.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        this.isActivityVisible = false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up item; the screen finishes, and the superclass
        // still receives the item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
