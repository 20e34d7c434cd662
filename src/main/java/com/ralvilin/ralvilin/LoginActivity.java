package com.ralvilin.ralvilin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.helpers.DialogHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.views.CommonDialogFragment;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen, opened by MainActivity.startLoginActivity for a result. It posts "username"
 * (e-mail or phone) and "password" to login.json. The reply is a widget array: its "Message"
 * decides (type SUCCESS or ERROR, text shown on error; a SUCCESS may carry "guid", stored for the
 * Authorization header, and "url", handed back as the page to open), and its "Header" with
 * "user" stores the user's id, name, e-mail and phone through the Parser, as on every request.
 * On success the screen closes with RESULT_OK and the extras MainActivity reads: "isLoggedIn",
 * "user_id" and, when there is one, "redirectPage". A "GoTo" object reply closes it with that
 * page as "redirectPage" and without logging in.
 */
public class LoginActivity extends CommonActivity {
    private static final int SIGN_UP_ACTIVITY_REQUEST_CODE = 1;
    private static final String LOGIN_PAGE = "login.json";
    private static final String ERROR_BLANK = "This field can not be blank";
    private static final String ERROR_NETWORK = "An error occurred while trying to reach our servers. Please check your internet connection.";
    private static final String ERROR_SERVER = "Looks like we are in high demand right now, please try again in a couple of minutes.";

    private EditText etEmailOrPhone;
    private EditText etPassword;
    private Button btLogin;
    private ProgressDialog progressDialog;
    private NetworkAdapter networkAdapter;
    /**
     * Network callbacks check this flag so they don't touch views or show dialogs after
     * onDestroy.
     */
    private boolean isLoginActivityDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Login");
        ((ImageButton) findViewById(R.id.ibtn_navigation_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        etEmailOrPhone = (EditText) findViewById(R.id.et_login_email_or_phone);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        btLogin = (Button) findViewById(R.id.bt_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validLoginData()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendLoginData();
                }
            }
        });

        findViewById(R.id.tv_login_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignupActivity then just closes after signing up or on its login link, which
                // brings the user back here.
                Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
                intent.putExtra("fromLogin", true);
                startActivityForResult(intent, SIGN_UP_ACTIVITY_REQUEST_CODE);
            }
        });
    }

    /**
     * Both fields must be filled; the first blank one gets the error and the focus.
     */
    private boolean validLoginData() {
        for (EditText field : new EditText[]{etEmailOrPhone, etPassword}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(ERROR_BLANK);
                field.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void sendLoginData() {
        progressDialog.setMessage("Logging in. Please wait..");
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", etEmailOrPhone.getText().toString().trim());
        requestParams.put("password", etPassword.getText().toString());

        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray response, String pageHit) {
                if (!isLoginActivityDestroyed) {
                    progressDialog.dismiss();
                    handleLoginResponse(response);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject response, String pageHit) {
                if (!isLoginActivityDestroyed) {
                    progressDialog.dismiss();
                    try {
                        if (response.getString("name").equals("GoTo")) {
                            openPage(response.getString("data"));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isLoginActivityDestroyed) {
                    showErrorMessage(ERROR_NETWORK);
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isLoginActivityDestroyed) {
                    showErrorMessage(ERROR_SERVER);
                }
            }
        };
        networkAdapter = new NetworkAdapter(LOGIN_PAGE, requestParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        // With the activity attached, the Parser stores the user of the reply's Header.
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    /**
     * A SUCCESS Message logs in and closes the screen; any other Message is shown as it is. A
     * reply without a Message is a server failure.
     */
    private void handleLoginResponse(JSONArray response) {
        JSONObject message = null;
        try {
            message = JSONUtils.getJsonObject("Message", response);
        } catch (Exception e) {
        }
        if (message == null || !message.has("type")) {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), LOGIN_PAGE);
            showErrorMessage(ERROR_SERVER);
            return;
        }
        if (message.optString("type").equalsIgnoreCase("SUCCESS")) {
            CrashlyticsUtils.trackLoginEvent("RalviLin", true, getApplicationContext());
            String guid = message.optString("guid");
            if (!guid.isEmpty() && !guid.equals("null")) {
                SharedPrefHelper.putGUIDInSharedPref(getApplicationContext(), guid);
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("isLoggedIn", true);
            resultIntent.putExtra("user_id", SharedPrefHelper.getUserIdFromSharedPref(getApplicationContext()));
            String url = message.optString("url");
            if (!url.isEmpty() && !url.equals("null")) {
                resultIntent.putExtra("redirectPage", url);
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            CrashlyticsUtils.trackLoginEvent("RalviLin", false, getApplicationContext());
            // Action buttons with a url open that page through openPage, closing this screen.
            CommonDialogFragment dialog = DialogHelper.getMessageWidgetBuilder(message, null, null, this);
            try {
                dialog.show(getSupportFragmentManager(), "MESSAGE");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dismissible; its Retry sends the fields again.
     */
    private void showErrorMessage(String errorMessage) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setTitle("ERROR");
        dialog.setMessage(errorMessage);
        dialog.setPositiveButton("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validLoginData()) {
                    sendLoginData();
                }
            }
        });
        dialog.setCancelable(true);
        try {
            dialog.show(getSupportFragmentManager(), "ALERT");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        isLoginActivityDestroyed = true;
    }
}
