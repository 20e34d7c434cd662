/*
 * Runs a sign-up form that first GETs its form description from the page named in the launching
 * intent, or "signup.json" when none is given. A "SignupForm" array element fills the touch-point
 * spinner and prefills fields, while a "GoTo" object makes the screen finish with a redirect.
 * Pressing the sign-up button copies the trimmed field values into signupDataMap, checks them with
 * validUserData and POSTs them to the same page through sendSignUpData. Every network callback
 * checks isSignUpActivityDestroyed before it touches views. Redirects go back to the caller as a
 * "redirectPage" extra with RESULT_OK before finish().
 */
package com.ralvilin.ralvilin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.helpers.DialogHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.views.CommonDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends CommonActivity {
    //Fields
    private static int TNC_ACTIVITY_REQUEST_CODE = 1;
    private RelativeLayout rlSignupLayout;
    private EditText etName, etEmail, etPincode, etPhone, etAddressLine, etLandmark, etReferralCode;
    private Button btnSignup;
    private ProgressDialog progressDialog;
    private LinearLayout llLogin;
    private ScrollView scrollView;
    private Spinner spTouchPoint;
    private CheckBox cbAgreeTerms;
    private TextView tvTnC, tvspinnerTouchPointHeading;
    private TextView tvspinnerTouchPointDefaultText;

    private Context context = null;
    private Toolbar toolbar;
    private ImageButton navigationBackButton;
    private String page;
    private String link;
    private NetworkAdapter networkAdapter;
    /**
     * Set at the end of onDestroy. Every network callback and dialog display checks it, so no view
     * update or fragment transaction runs after the activity is gone.
     */
    private boolean isSignUpActivityDestroyed = false;
    private InputMethodManager inputMethodManager;
    /**
     * Maps each spinner label to the id sent as "touchpoint". Insertion order is the spinner
     * order, and the placeholder label mapped to "-1" comes first. handleFetchData replaces the
     * whole map.
     */
    private LinkedHashMap<String, String> touchPointMap = new LinkedHashMap<>();

    /**
     * Refilled on every sign-up click from the current field text. The keys are the same EditText
     * instances each time, so values are overwritten rather than added. Insertion order (name,
     * email, phone, address, landmark, pincode, referral) decides which blank field validUserData
     * reports first.
     */
    private LinkedHashMap<EditText, String> signupDataMap = new LinkedHashMap<>();
    /**
     * Links server field names to the fields that prefillFormData fills.
     */
    private LinkedHashMap<String, EditText> paramKeys = new LinkedHashMap<>();
    /**
     * True when launched with the "fromLogin" extra. In that case the login link and a successful
     * sign-up simply finish, instead of returning a "login.json" redirect.
     */
    private boolean fromLoginActivity = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the terms screen matters; any other request code or result is
        // ignored.
        if (requestCode == TNC_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        context = this;

        UserInterfaceUtils.setDisplay(getWindowManager().getDefaultDisplay());
        TrackApplication.getInstance().trackScreenView("signup page");


        scrollView = (ScrollView) findViewById(R.id.scrollView);
        etName = (EditText) findViewById(R.id.et_signup_your_name);
        etAddressLine = (EditText) findViewById(R.id.et_address_line_1);
        etLandmark = (EditText) findViewById(R.id.et_landmark);
        etPhone = (EditText) findViewById(R.id.et_signup_phone);
        etReferralCode = (EditText) findViewById(R.id.et_referral_code);
        etPincode = (EditText) findViewById(R.id.et_pincode);
        etEmail = (EditText) findViewById(R.id.et_signup_email);
        spTouchPoint = (Spinner) findViewById(R.id.sp_signup_hear_aboutus);
        cbAgreeTerms = (CheckBox) findViewById(R.id.cb_accept_tnc);
        llLogin = (LinearLayout) findViewById(R.id.ll_login_text);
        btnSignup = (Button) findViewById(R.id.bt_signup);
        tvTnC = (TextView) findViewById(R.id.tv_tnc_text);
        tvspinnerTouchPointDefaultText = (TextView) findViewById(R.id.spinner_touch_point_default_text);
        tvspinnerTouchPointHeading = (TextView) findViewById(R.id.sp_heading);
        rlSignupLayout = (RelativeLayout) findViewById(R.id.rl_signup_layout);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar_title TextView below shows the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        navigationBackButton = (ImageButton) toolbar.findViewById(R.id.ibtn_navigation_back);
        navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("Sign Up");

        Intent intent = getIntent();
        // page is both the GET URL for the form data and the POST target in sendSignUpData.
        if (intent.hasExtra("page")) {
            page = intent.getStringExtra("page");
        } else {
            page = "signup.json";
        }

        if (intent.hasExtra("fromLogin")) {
            fromLoginActivity = intent.getBooleanExtra("fromLogin", false);
        }

        // fetchData shows the progress dialog. The form stays invisible (see the end of onCreate)
        // until one of its callbacks makes it visible.
        fetchData(page);
        TrackApplication.getInstance().trackScreenView(page);

        llLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the login screen, finishing returns to it. Otherwise the caller
                // is told to open "login.json" through handleGoToWidget.
                if (fromLoginActivity) {
                    finish();
                } else {
                    handleGoToWidget("login.json");
                }
            }
        });

        //initialise listeners...

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on sign up button selected, check for user input
                signupDataMap.put(etName, etName.getText().toString().trim());
                signupDataMap.put(etEmail, etEmail.getText().toString().trim());
                signupDataMap.put(etPhone, etPhone.getText().toString().trim());
                signupDataMap.put(etAddressLine, etAddressLine.getText().toString().trim());
                signupDataMap.put(etLandmark, etLandmark.getText().toString().trim());
                signupDataMap.put(etPincode, etPincode.getText().toString().trim());
                // The referral code is the only value stored untrimmed, so a referral code of only
                // spaces counts as filled and is sent as typed.
                signupDataMap.put(etReferralCode, etReferralCode.getText().toString());

                // On failure, validUserData has already set the error text, focus and keyboard.
                if (!validUserData()) {
                    btnSignup.setVisibility(View.VISIBLE);
                } else {
                    // The keyboard is hidden before sendSignUpData puts up the progress dialog.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendSignUpData();
                }
            }
        });
        tvTnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TnCActivity.class);
                startActivityForResult(intent, TNC_ACTIVITY_REQUEST_CODE);
            }
        });

        cbAgreeTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cast requires the checkbox's parent to be a LinearLayout. This shifts the
                // box left by 5 dp, converted with the screen density, once the user toggles it.
                // validUserData sets the margin back to 0 when it shows the terms error.
                LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) cbAgreeTerms.getLayoutParams();
                marginParams.setMargins(-UserInterfaceUtils.dpToPixelConversion(5, getResources().getDisplayMetrics().density), 0, 0, 0);
                cbAgreeTerms.setError(null);
            }
        });

        // prefillFormData looks server keys up here after passing them through
        // StringUtils.removeUnderScoreFromString.
        paramKeys.put("name", etName);
        paramKeys.put("email", etEmail);
        paramKeys.put("phone", etPhone);
        paramKeys.put("address", etAddressLine);
        paramKeys.put("landmark", etLandmark);
        paramKeys.put("pincode", etPincode);
        paramKeys.put("referralcode", etReferralCode);

        // Touching the background clears focus and error markers on every field and hides the
        // keyboard. ACTION_DOWN passes the first test and ACTION_UP passes the second, so every
        // action hides it. Returning false leaves the event unconsumed.
        rlSignupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etName.clearFocus();
                etEmail.clearFocus();
                etPhone.clearFocus();
                etLandmark.clearFocus();
                etAddressLine.clearFocus();
                etPincode.clearFocus();
                etReferralCode.clearFocus();

                etName.setError(null);
                etEmail.setError(null);
                etPhone.setError(null);
                etLandmark.setError(null);
                etAddressLine.setError(null);
                etPhone.setError(null);
                etPincode.setError(null);
                etReferralCode.setError(null);

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Kept hidden until a fetchData callback shows it, so the form does not appear before the
        // touch-point data and prefill arrive.
        scrollView.setVisibility(View.INVISIBLE);
    }

    /*
    Method to check the user input for validity...
     */
    private boolean validUserData() {
        // Walks the fields in insertion order. The first blank required field gets an error, focus
        // and the keyboard, and the method returns false. Blank email or referral code is allowed.
        // Example: name filled, email blank, phone blank; email is skipped and phone is flagged.
        for (Map.Entry<EditText, String> entry
                : signupDataMap.entrySet()) {
            if (entry.getValue().isEmpty()) {
                if (entry.getKey() == etReferralCode || entry.getKey() == etEmail) {
                    continue;
                }
                entry.getKey().setError("This field can not be blank");
                entry.getKey().requestFocus();
                inputMethodManager.showSoftInput(entry.getKey(), InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        }
        // Reached only when every required field is non-empty. The phone format is checked first,
        // then the terms box. The only path that returns true passes both checks.
        if (!checkPhone(etPhone.getText().toString().trim())) {
            etPhone.setError("Invalid Phone Number");
            etPhone.requestFocus();
            inputMethodManager.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);
        } else if (!cbAgreeTerms.isChecked()) {
            cbAgreeTerms.setError("Need to Accept terms and Conditions");
            LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) cbAgreeTerms.getLayoutParams();
            // With a zero margin the checkbox error is fully visible. The checkbox listener moves
            // it back by 5 dp.
            marginParams.setMargins(0, 0, 0, 0);
        } else {
            cbAgreeTerms.setError(null);
            return true;
        }
        return false;
    }

    /*
    Method for check valid email...
     */
    private boolean checkValidEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /*
    Method for check phone number: 10 digits, starting with 7, 8 or 9...
     */
    private boolean checkPhone(String phone) {
        // Ten digits in total, the first one 7, 8 or 9. "9876543210" matches. "6876543210" and the
        // 11-character "09876543210" do not.
        Pattern pattern = Pattern.compile("^[789]\\d{9}$");
        return pattern.matcher(phone).matches();
    }

    /*
    Method for get touch point data...
     */
    private LinkedHashMap<String, String> getTouchPointData(JSONArray touchPointJsonArray) {
        // A local map that hides the field of the same name. The placeholder comes first with id
        // "-1". An element without a readable "name" or "id" is skipped by the empty catch. A
        // repeated name overwrites the earlier id but keeps the earlier position, because
        // re-putting a LinkedHashMap key keeps its insertion order.
        LinkedHashMap<String, String> touchPointMap = new LinkedHashMap<>();
        touchPointMap.put("How did you hear about us?", "-1");

        for (int i = 0; i < touchPointJsonArray.length(); i++) {
            try {
                JSONObject cityJsonObj = touchPointJsonArray.getJSONObject(i);
                touchPointMap.put(cityJsonObj.getString("name"), cityJsonObj.getString("id"));
            } catch (Exception e) {

            }
        }
        return touchPointMap;
    }

    /**
     * Builds a list that starts with "Select City" and adds each element's "name". An element that
     * cannot be read is skipped.
     */
    private ArrayList<String> getCitiesName(JSONArray cities) {
        ArrayList<String> cityList = new ArrayList<>();
        cityList.add("Select City");

        for (int i = 0; i < cities.length(); i++) {
            try {
                JSONObject cityJsonObj = cities.getJSONObject(i);
                cityList.add(cityJsonObj.getString("name"));
            } catch (Exception e) {

            }
        }
        return cityList;
    }

    /*
    Method to fetch data...
     */
    private void fetchData(final String link){
        // The dialog was made non-cancelable in onCreate, so the user waits for one of the
        // callbacks below.
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Saved so that the empty-response paths in handleFetchData can offer a retry of the same
        // URL.
        this.link = link;
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray onResponse, String link) {
                if (!isSignUpActivityDestroyed) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    handleFetchData(onResponse);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject onResponse, String link) {
                if (!isSignUpActivityDestroyed) {
                    if(scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    hideSpinnerAndHeading();
                    handleFetchData(onResponse);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isSignUpActivityDestroyed) {
                    if(scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    hideSpinnerAndHeading();
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isSignUpActivityDestroyed) {
                    if(scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    hideSpinnerAndHeading();
                }
            }
        };

        // A GET with no parameters. The adapter is also given a weak reference to this activity.
        networkAdapter = new NetworkAdapter(link, null, networkResponseListener, "get");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    /*
       When we get response in JsonArray, this is the method it goes to
    */
    public void handleFetchData(JSONArray onResponse) {

        // Only the element named "SignupForm" is used. An exception inside an element, such as a
        // missing "data" or "touchpointsData", abandons the rest of that element, so the spinner
        // and prefill may be left unset. An empty array logs an empty-widget event and shows the
        // retry dialog.
        if(onResponse.length() > 0) {
            for (int i = 0; i < onResponse.length(); i++) {
                try {
                    JSONObject ob = onResponse.getJSONObject(i);
                    if (ob.getString("name").equals("SignupForm")) {
                        JSONObject data = ob.getJSONObject("data");
                        touchPointMap = getTouchPointData(data.getJSONArray("touchpointsData"));

                        // The placeholder text is swapped for the real spinner once data exists.
                        tvspinnerTouchPointDefaultText.setVisibility(View.GONE);
                        spTouchPoint.setVisibility(View.VISIBLE);
                        //set touch point data
                        setTouchPointData(touchPointMap);
                        //prefill form data like name, email id, phone numbers
                        prefillFormData(data);
                    }
                }catch (Exception e) {

                }
            }
        } else{
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "signup.json");
            showCityErrorMessage(link);
        }
    }


    /**
     * Only an object whose "name" is "GoTo" acts: its "data" string becomes the redirect page and
     * the screen finishes. Other names and read errors are ignored. A null response shows the
     * retry dialog.
     */
    public void handleFetchData(JSONObject onResponse)
    {
        if(onResponse != null)
        {
            try {
                if (onResponse.getString("name").equals("GoTo")) {
                    handleGoToWidget(onResponse.getString("data"));
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            showCityErrorMessage(link);
        }
    }


    /**
     * Joins each element's string form with a trailing newline. For example ["a","b"] gives
     * "a\nb\n", and null or empty input gives "".
     */
    private String getWidgetMessages(JSONArray warnings) {
        String warningMessage = "", message;
        if (warnings != null) {
            int i = 0;
            while (i < warnings.length()) {
                try {
                    message = warnings.get(i).toString();
                    warningMessage += message + '\n';
                } catch (Exception e) {

                }
                ++i;
            }
        }
        return warningMessage;
    }

    /**
     * Each view is null-checked because the failure callbacks call this.
     */
    private void hideSpinnerAndHeading() {
        if(spTouchPoint != null){
            spTouchPoint.setVisibility(View.GONE);
        }
        if(tvspinnerTouchPointDefaultText != null){
            tvspinnerTouchPointDefaultText.setVisibility(View.GONE);
        }
        if(tvspinnerTouchPointHeading != null){
            tvspinnerTouchPointHeading.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hands the page name to the caller as "redirectPage" with RESULT_OK. The caller decides what
     * to open next.
     */
    public void handleGoToWidget(String page){
        Intent returnIntent = new Intent();

        returnIntent.putExtra("redirectPage", page);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The dialog is non-cancelable, so the user must press Retry, which calls fetchData again on
     * the same link. Any exception while showing the fragment is swallowed.
     */
    public void showCityErrorMessage(final String link) {
        final CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setTitle("ERROR");
        dialog.setMessage("Not able to Fetch touch point data, Please Try Again");
        dialog.setPositiveButton("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData(link);
            }
        });
        dialog.setCancelable(false);

        if (!isSignUpActivityDestroyed) {
            try {
                dialog.show(getSupportFragmentManager(), "ALERT");
            } catch (Exception e) {

            }
        }
        btnSignup.setVisibility(View.VISIBLE);
    }


    /*
    Method to send user's data to server...
     */
    private void sendSignUpData() {
        // Reuses the non-cancelable progress dialog, which each response callback dismisses.
        progressDialog.setMessage("Please wait while we register your account...");
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        // Values come from signupDataMap, not from the fields. A Retry from showErrorMessage
        // therefore resends the snapshot taken at the last button click, even if the fields were
        // edited since then.
        requestParams.put("name", signupDataMap.get(etName));
        requestParams.put("address", signupDataMap.get(etAddressLine));
        requestParams.put("landmark", signupDataMap.get(etLandmark));
        requestParams.put("phone", signupDataMap.get(etPhone));
        requestParams.put("pincode", signupDataMap.get(etPincode));

        // Email is optional, so it is sent only when non-empty.
        if (!signupDataMap.get(etEmail).isEmpty()) {
            requestParams.put("email", signupDataMap.get(etEmail));
        }

        // Always sent, even when empty.
        requestParams.put("referral_code", signupDataMap.get(etReferralCode));
        requestParams.put("agreeTerms", "on"); //always on as it executes only when user agree to TnC

        //touch_point
        if(spTouchPoint.getVisibility() != View.GONE && spTouchPoint.getSelectedItem() != null && !spTouchPoint.getSelectedItem().toString().contains("Select")){
            // A touchpoint is sent only while the spinner is visible, has a selection and its
            // label lacks "Select". The placeholder label does not contain "Select", so leaving it
            // selected sends "-1".
            String touchPointValue = touchPointMap.get(spTouchPoint.getSelectedItem().toString());
            requestParams.put("touchpoint", touchPointValue);
        }

        // An array response is parsed for the outcome. An object response only dismisses the
        // dialog. Each failure offers a resend through showErrorMessage.
        NetworkResponseListener networkResponseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray onResponse, String link) {
                if (!isSignUpActivityDestroyed) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    handleSendSignUpData(onResponse);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject onResponse, String link) {
                if (!isSignUpActivityDestroyed) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (!isSignUpActivityDestroyed) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
                }
            }

            @Override
            public void onResponseServerFailure() {
                if (!isSignUpActivityDestroyed) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
                }
            }
        };
        // A POST to the same page that supplied the form, with the load type set to "background".
        networkAdapter = new NetworkAdapter(page, requestParams, networkResponseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(this));
        networkAdapter.requestServer();
    }

    /**
     * A cancelable dialog whose Retry calls sendSignUpData again with the stored snapshot. The
     * whole body is in a try, so an exception while showing it is ignored.
     */
    public void showErrorMessage(String message) {
        try {
            CommonDialogFragment dialog = new CommonDialogFragment();
            dialog.setTitle("ERROR");
            dialog.setMessage(message);
            dialog.setPositiveButton("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSignUpData();
                }
            });
            dialog.setCancelable(true);

            if (!isSignUpActivityDestroyed) {
                dialog.show(getSupportFragmentManager(), "ALERT");
            }
            btnSignup.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

    }

    /**
     * Reads the "Message" object through JSONUtils.getJsonObject. Type ERROR records a failed
     * sign-up, and SUCCESS records a success and sets the flag. Any other type records neither,
     * and the dialog is still shown. An exception is reported through trackException, and an empty
     * array shows the retry error.
     */
    public void handleSendSignUpData(JSONArray onResponse) {
        if(onResponse.length() > 0) {
            try {
                JSONObject messageJsonObj = JSONUtils.getJsonObject("Message", onResponse);
                boolean signUpSuccessfull = false;
                if (messageJsonObj.getString("type").equalsIgnoreCase("ERROR")) {
                    CrashlyticsUtils.trackSignUpEvent("RalviLin", false, getApplicationContext());
                } else {
                    if (messageJsonObj.getString("type").equalsIgnoreCase("SUCCESS")) {
                        CrashlyticsUtils.trackSignUpEvent("RalviLin", true, getApplicationContext());
                        TrackApplication.getInstance().trackEvent("App", "Signed Up Successfully", "");
                        signUpSuccessfull = true;
                    }
                }
                btnSignup.setVisibility(View.VISIBLE);
                final CommonDialogFragment dialog = DialogHelper.getMessageWidgetBuilder(messageJsonObj, null, null, this);
                // A final copy is needed so the anonymous OK listener can read the flag.
                final boolean finalSignUpSuccessfull = signUpSuccessfull;
                dialog.setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getDialog().dismiss();
                        // On failure OK only dismisses the dialog, so the user stays on the form.
                        // On success the screen finishes, returning a "login.json" redirect unless
                        // it was opened from login.
                        if (finalSignUpSuccessfull) {
                            if (!fromLoginActivity) {
                                Intent returnIntent = new Intent();

                                returnIntent.putExtra("redirectPage", "login.json");
                                setResult(RESULT_OK, returnIntent);
                            }
                            finish();
                        }
                    }
                });
                dialog.setCancelable(false);
                if (!isSignUpActivityDestroyed) {
                    dialog.show(getSupportFragmentManager(), "MESSAGE");
                }
            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }
        }
        else
        {
            CrashlyticsUtils.trackEmptyWidgetEvent(getApplicationContext(), "signup.json");
            showErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
        }
    }


    /**
     * Spinner labels are the map keys in insertion order. sendSignUpData maps the selected label
     * back to its id, which works only because keys are unique.
     */
    private void setTouchPointData(LinkedHashMap<String, String> touchPointData) {
        ArrayList<String> touchPointList = new ArrayList<>();
        for (Map.Entry<String, String> mEntry : touchPointData.entrySet()) {
            touchPointList.add(mEntry.getKey().toString());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.signup_spinner_item_text, touchPointList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.signup_drop_drown_item_view);

        // attaching data adapter to spinner
        spTouchPoint.setAdapter(dataAdapter);

    }

    /**
     * Fills a field for each data key whose underscore-stripped form is a paramKeys name. A JSON
     * null, read as the string "null", becomes "". An unreadable value also leaves "", which
     * clears the field. Example: "name": null empties the name field.
     */
    private void prefillFormData(JSONObject data) {
        Iterator<String> keysIterator = data.keys();
        while(keysIterator.hasNext()){
            String key = keysIterator.next();
            String editTextKey = StringUtils.removeUnderScoreFromString(key);
            if(paramKeys.containsKey(editTextKey)){
                EditText formField = paramKeys.get(editTextKey);
                String formValue = "";

                try{
                    formValue = data.getString(key).equals("null") ? "" : data.getString(key);
                } catch (Exception e){

                }
                formField.setText(formValue);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the window goes away, so it is not left attached
        // to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Set after super.onDestroy(); pending network callbacks see it and skip their view work.
        isSignUpActivityDestroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;

        // The home/up item closes the screen without setting a result; all other items go to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }


        return value;
    }
}
