/*
 * Shows the user's saved delivery addresses, read from the local database, above a form for adding
 * a new one, and drives the server calls behind both. Add or pincode-action on the form first
 * posts the pincode to "pincode.json". A SUCCESS reply validates the fields and posts them to
 * "addAddress.json", while an ERROR reply offers a Notify dialog that posts to
 * "pincodeNotifier.json". A row's delete button asks for confirmation, then posts to
 * "deleteAddress.json". Successful adds and deletes rebuild the address section from the database.
 * All requests share one progressDialog field, one networkAdapter field and one reusable error
 * dialog, and reply callbacks are gated by isActivityVisible.
 */
package com.ralvilin.ralvilin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.helpers.DialogHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.Address;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.WidgetUtils;
import com.ralvilin.views.CommonDialogFragment;

import app.binder.recycler.BinderAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageAddressesActivity extends BaseActivity {

    /**
     * The one list on screen; it holds both the saved-address section and the add-address form.
     */
    private RecyclerView rvParent;
    private Toolbar toolbar;
    /**
     * Holds only the most recently shown progress dialog; each request overwrites it, and every
     * reply or error path dismisses whatever it currently refers to.
     */
    private ProgressDialog progressDialog;
    private ImageButton navigationBackButton;
    /**
     * Replaced by each new request, so only the latest request's adapter is referenced here.
     */
    private NetworkAdapter networkAdapter;
    /**
     * SECTION_1 holds the header, one row per saved address and a spacer. SECTION_2 holds the add
     * form. reloadOtherAddressSection clears and rebuilds only SECTION_1, so the form binder is
     * never recreated.
     */
    private BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter;
    /**
     * Same object as this, set in onCreate; it is used as the Context for binders and dialogs and
     * wrapped in a WeakReference for each NetworkAdapter.
     */
    private ManageAddressesActivity activity;
    /**
     * Starts true and is set false only in onDestroy; reply and failure callbacks check it before
     * handling a reply or building a dialog, so replies arriving after destruction are dropped.
     */
    private boolean isActivityVisible = true;
    private InputMethodManager inputMethodManager;
    /**
     * Reloaded from the database each time SECTION_1 is built.
     */
    private ArrayList<Address> addressList;
    /**
     * Size of addressList at the last build; each address row receives it.
     */
    public int addressCount;
    /**
     * One instance shared by every error path; each caller resets title, message and positive
     * button before showing it, so the most recent caller's Retry action is the one kept.
     */
    private CommonDialogFragment alertDialogFragment;

    /**
     * Passing 0, 0 turns off the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_address);

        rvParent = (RecyclerView) findViewById(R.id.parent_recycler_view);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Must be set before setRecyclerView and the widget builders below, which pass it to the
        // layout manager and the binders.
        activity = this;
        alertDialogFragment = new CommonDialogFragment();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setToolbar();

        // The back button lives inside the toolbar layout and goes through onBackPressed rather
        // than calling finish directly.
        navigationBackButton = (ImageButton) toolbar.findViewById(R.id.ibtn_navigation_back);

        navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter is null until setRecyclerView runs, so it must come before the two widget
        // builders that call addBinder.
        setRecyclerView();
        addOtherAddressesWidget();
        addAddNewAddressWidget();
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        // Hides the action bar's own title so that only the custom toolbar_title text is shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tvInfo = (TextView) findViewById(R.id.toolbar_title);
        tvInfo.setText(getString(R.string.my_addresses));
    }

    private void setRecyclerView() {
        adapter = new BinderAdapter<>();
        rvParent.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        rvParent.setLayoutManager(linearLayoutManager);
    }


    /**
     * Neither the add button nor the pincode keyboard action adds the address directly; both start
     * with the serviceability check, and the add request is sent only after a SUCCESS reply.
     */
    private void addAddNewAddressWidget() {
        AddNewAddressBinder addNewAddressBinder = new AddNewAddressBinder(activity);

        addNewAddressBinder.setOnBtAddClickListener(new AddNewAddressBinder.OnBtAddClickListener() {
            @Override
            public void onClick(AddNewAddressBinder.ViewHolder viewHolder) {
                checkPincode(viewHolder);
            }
        });

        addNewAddressBinder.setOnPincodeActionListener(new AddNewAddressBinder.OnPincodeActionListener() {
            @Override
            public void onClick(AddNewAddressBinder.ViewHolder viewHolder) {
                checkPincode(viewHolder);
            }
        });

        adapter.addBinder(BinderWidgetSection.SECTION_2, addNewAddressBinder);
    }


    /**
     * Builds SECTION_1 in order: header, one row per stored address, spacer. With no stored
     * addresses, only the header and the spacer are added. Each row's delete button opens a
     * confirmation rather than deleting at once.
     */
    private void addOtherAddressesWidget() {

        OtherAddressesHeaderBinder binder = new OtherAddressesHeaderBinder(activity);
        adapter.addBinder(BinderWidgetSection.SECTION_1, binder);

        addressList = WidgetUtils.getAllDeliveryAddressFromDB(activity);
        addressCount = addressList.size();

        for (int i = 0; i < addressList.size(); i++) {

            // Each row gets its index and the total count; with 3 stored addresses, the rows get
            // (0, 3), (1, 3) and (2, 3).
            OtherAddressBinder otherAddressBinder = new OtherAddressBinder(activity, addressCount, addressList.get(i), i);

            otherAddressBinder.setOnDeleteButtonClickListener(new OtherAddressBinder.OnDeleteButtonClickListener() {
                @Override
                public void onClick(Address address) {
                    onBtnClick(address);
                }
            });

            adapter.addBinder(BinderWidgetSection.SECTION_1, otherAddressBinder);

        }

        SpaceBetweenWidgetsBinder spaceBetweenWidgetsBinder = new SpaceBetweenWidgetsBinder(activity, R.dimen.my_account_address_linear_layout_margin_bottom);
        adapter.addBinder(BinderWidgetSection.SECTION_1, spaceBetweenWidgetsBinder);


    }

    /**
     * Asks before deleting. Only Yes sends the delete request, and No has no listener. An
     * exception from show is swallowed, so no dialog appears and nothing is deleted.
     */
    private void onBtnClick(Address address) {

        // A fresh dialog is used here instead of alertDialogFragment, so a Retry action left on
        // the shared error dialog is not overwritten.
        CommonDialogFragment widget = new CommonDialogFragment();
        widget.setMessage("Are you sure you want to delete the address?");
        widget.setPositiveButton("Yes",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteAddress(address);
            }
        });

        widget.setNegativeButton("No",null);
        try {
            widget.show(getSupportFragmentManager(), "ALERT");
        } catch (Exception e) {
        }
    }

    /**
     * This method validates the add address fields before requesting to add a new address
     * @param holder The view holder containing the address line, landmark and pincode fields
     * @return A boolean value indicating whether the fields are valid or not
     */
    public boolean validateAddressFields(AddNewAddressBinder.ViewHolder holder) {
        boolean result = false;

        String address1 = holder.etAddressLine1.getText().toString();
        String address2 = holder.etLandmark.getText().toString();
        holder.etPincode.getText().toString();

        // Fields are checked in order and only the first blank one is flagged and focused. If both
        // are blank, only the address line gets the error, and the landmark is checked on a later
        // attempt. Area and pincode are not checked here.
        if (!StringUtils.validateString(address1, "nv")) {
            holder.etAddressLine1.setError("Field cannot be left blank");
            holder.etAddressLine1.requestFocus();
            inputMethodManager.showSoftInput(holder.etAddressLine1,InputMethodManager.SHOW_IMPLICIT);

        } else if (!StringUtils.validateString(address2, "nv")) {
            holder.etLandmark.setError("Field cannot be left blank");
            holder.etLandmark.requestFocus();
            inputMethodManager.showSoftInput(holder.etLandmark,InputMethodManager.SHOW_IMPLICIT);

        }

        else {
            result = true;

        }
        return result;
    }

       // Code to check pincode serviceability
    protected void checkPincode(final AddNewAddressBinder.ViewHolder holder) {

        try {
            final String pincode = holder.etPincode.getText().toString();

            RequestParams params = new RequestParams();
            params.put("pincode", pincode);

            // The dialog is assigned before the request is sent so that each callback path can
            // dismiss it.
            progressDialog = ProgressDialog.show(activity, "", "Checking Pincode. Please wait..", false);

            NetworkResponseListener responseListener = new NetworkResponseListener() {
                @Override
                public void getResponseInJSONArray(JSONArray responseArray, String requestTag) {
                    if (isActivityVisible) {
                        handleCheckPincode(responseArray, holder);
                    }
                }

                @Override
                public void getResponseInJSONObject(JSONObject responseObject, String requestTag) {
                    progressDialog.dismiss();
                }

                @Override
                public void onResponseNetworkFailure() {
                    if (isActivityVisible)
                        showCheckPincodeErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.", holder);
                }

                @Override
                public void onResponseServerFailure() {
                    if (isActivityVisible)
                        showCheckPincodeErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder);
                }


            };

            networkAdapter = new NetworkAdapter("pincode.json", params, responseListener, "post");
            networkAdapter.setLoadType("background");
            // The adapter receives the activity only through a WeakReference, so holding the
            // reference does not by itself keep this activity alive.
            networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(activity));
            networkAdapter.requestServer();

        } catch (Exception e) {
        }

    }

    /**
     * Dismisses the progress dialog, then reconfigures the shared error dialog so that Retry
     * repeats the pincode check.
     */
    private void showCheckPincodeErrorMessage(String message,final AddNewAddressBinder.ViewHolder holder) {
        try {
            progressDialog.dismiss();
            alertDialogFragment.setTitle("ERROR");
            alertDialogFragment.setMessage(message);

            alertDialogFragment.setPositiveButton("Retry",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPincode(holder);
                }
            });

            // Shows the dialog only while the activity is live; otherwise the dialog is only
            // configured.
            if (this.activity != null && isActivityVisible) {
                alertDialogFragment.show(getSupportFragmentManager(), "ALERT");
            }


        } catch (Exception exception) {
            TrackApplication.getInstance().trackException(exception);
        }
    }

    /**
     * Takes the "Message" object from the reply array, and its "type" chooses the outcome. SUCCESS
     * validates and sends the add request. ERROR shows a Notify dialog. Any other type only
     * dismisses the progress dialog. An empty array is logged and shown as a server-busy error
     * with Retry.
     */
    private void handleCheckPincode(JSONArray responseArray, final AddNewAddressBinder.ViewHolder holder) {
        if (responseArray.length() > 0) {

            try {
                progressDialog.dismiss();

                // Captured now, so Notify sends the pincode that was checked even if the field is
                // edited before the button is pressed.
                final String pincode = holder.etPincode.getText().toString();

                JSONObject fullResponse = JSONUtils.getJsonObject("Message", responseArray);
                // Built for every reply, but shown only in the ERROR branch.
                CommonDialogFragment dialog = DialogHelper.getMessageWidgetBuilder(fullResponse, null, null, activity);

                dialog.setNegativeButton("Cancel", null);
                dialog.setPositiveButton("Notify", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPincodeNotifier(pincode, holder);
                    }
                });

                // Compared case-sensitively here, so a type of "success" or "error" matches
                // neither branch and no dialog is shown.
                String type = fullResponse.getString("type");
                if (type.equals("SUCCESS")) {
                    // Pincode is serviceable: validate the fields and request adding the address
                    if (validateAddressFields(holder)) {
                        requestAddAddress(holder);
                    }
                } else if (type.equals("ERROR")) {

                    dialog.setTitle("");
                    dialog.setMessage("Oops! Looks like we are not there in your area " + pincode + " as yet. We will be there soon!. Click Notify to get notified.");

                    if (isActivityVisible)
                        dialog.show(getSupportFragmentManager(), "MESSAGE");
                }
            } catch (Exception exception) {
                TrackApplication.getInstance().trackException(exception);
            }

        } else {
            // An empty reply is logged with the endpoint name before the error dialog is shown.
            CrashlyticsUtils.trackEmptyWidgetEvent(this.activity.getApplicationContext(), "pincode.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showCheckPincodeErrorMessage(errorMessage, holder);
        }

    }

    /**
     * Asks the server to notify the user when this pincode becomes serviceable. An array reply
     * goes to handleRequestPincodeNotifier, an object reply goes to handleGoToWidget, and failures
     * show a dialog whose Retry resends the request.
     */
    public void requestPincodeNotifier(String pincode, final AddNewAddressBinder.ViewHolder holder) {
        RequestParams params = new RequestParams();
        params.put("pincode", pincode);

        progressDialog = ProgressDialog.show(activity, "", "Notifying. Please wait..", false);

        NetworkResponseListener responseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray responseArray, String requestTag) {
                if (isActivityVisible) {
                    handleRequestPincodeNotifier(responseArray, holder);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject responseObject, String requestTag) {
                if (isActivityVisible) {
                    handleGoToWidget(responseObject);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (isActivityVisible)
                    showPincodeNotifierErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.", holder);
            }

            @Override
            public void onResponseServerFailure() {
                if (isActivityVisible)
                    showPincodeNotifierErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder);
            }
        };


        networkAdapter = new NetworkAdapter("pincodeNotifier.json", params, responseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(activity));
        networkAdapter.requestServer();

    }

    /**
     * Re-reads the pincode from the field when the error is shown, and Retry sends that value.
     */
    private void showPincodeNotifierErrorMessage(String message, final AddNewAddressBinder.ViewHolder holder) {
        try {
            progressDialog.dismiss();
            final String pincode = holder.etPincode.getText().toString();

            alertDialogFragment.setTitle("ERROR");
            alertDialogFragment.setMessage(message);

            alertDialogFragment.setPositiveButton("Retry",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPincodeNotifier(pincode, holder);
                }
            });

            if (this.activity != null && isActivityVisible) {
                alertDialogFragment.show(getSupportFragmentManager(), "ALERT");
            }

        } catch (Exception exception) {
            TrackApplication.getInstance().trackException(exception);
        }
    }

    /**
     * Shows the server's message dialog built by DialogHelper. For a SUCCESS type, in any letter
     * case, the message is replaced by a thank-you that includes the pincode currently in the
     * field. Other types show the server's dialog unchanged.
     */
    private void handleRequestPincodeNotifier(JSONArray responseArray, final AddNewAddressBinder.ViewHolder holder) {
        if (responseArray.length() > 0) {


            try {
                progressDialog.dismiss();

                JSONObject fullResponse = JSONUtils.getJsonObject("Message", responseArray);
                CommonDialogFragment dialog = DialogHelper.getMessageWidgetBuilder(fullResponse, null, null, this.activity);


                String args = fullResponse.getString("type");
                String pincode = holder.etPincode.getText().toString();

                if (args.equalsIgnoreCase("SUCCESS")) {
                    String successMessage = "Thank you for your interest in our services.\n" +
                            "We will inform you as soon as we are online in " + pincode + ".";

                    dialog.setMessage(successMessage);
                }

                dialog.show(getSupportFragmentManager(), "MESSAGE");


            } catch (Exception exception) {
                TrackApplication.getInstance().trackException(exception);
            }

        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(this.activity.getApplicationContext(), "pincodeNotifier.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showPincodeNotifierErrorMessage(errorMessage, holder);
        }

    }


    /**
     * Both callers validate the fields before calling this. The combined "address" parameter joins
     * the address line and area with a comma; for example, "12 Main St" and "Ring Road" give "12
     * Main St, Ring Road". Area is sent even when blank.
     */
    public void requestAddAddress(final AddNewAddressBinder.ViewHolder holder) {
        RequestParams params = new RequestParams();

        String address1 = holder.etAddressLine1.getText().toString();
        String area = holder.etArea.getText().toString();

        params.put("address1", address1);
        params.put("area", area);
        params.put("landmark", holder.etLandmark.getText().toString());
        params.put("pincode", holder.etPincode.getText().toString());
        params.put("address", address1 + ", " + area);

        NetworkResponseListener responseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray responseArray, String requestTag) {
                if (isActivityVisible) {
                    handleRequestAddAddress(responseArray, holder);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject responseObject, String requestTag) {
                if (isActivityVisible) {
                    handleGoToWidget(responseObject);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (isActivityVisible)
                    showAddAddressErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.", holder);
            }

            @Override
            public void onResponseServerFailure() {
                if (isActivityVisible)
                    showAddAddressErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.", holder);
            }
        };


        networkAdapter = new NetworkAdapter("addAddress.json", params, responseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(activity));
        networkAdapter.requestServer();

        progressDialog = ProgressDialog.show(activity, "", "Adding new Address. Please wait..", false);

    }

    /**
     * Retry validates the fields again before resending, so values edited after the failure are
     * checked again.
     */
    private void showAddAddressErrorMessage(String message, final AddNewAddressBinder.ViewHolder holder) {
        try {
            progressDialog.dismiss();

            alertDialogFragment.setTitle("ERROR");
            alertDialogFragment.setMessage(message);

            alertDialogFragment.setPositiveButton("Retry",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAddressFields(holder)) {
                        requestAddAddress(holder);
                    }
                }
            });

            if (this.activity != null && isActivityVisible) {
                alertDialogFragment.show(getSupportFragmentManager(), "ALERT");
            }

            alertDialogFragment.setNegativeButton("Cancel",null);


        } catch (Exception exception) {
            TrackApplication.getInstance().trackException(exception);
        }
    }

    /**
     * For a SUCCESS type, in any letter case, the dialog gets a SUCCESS title, the address section
     * is rebuilt from the database and all four form fields are cleared. The message is replaced
     * only when "text" is a JSON object; otherwise DialogHelper's message stays. The dialog is
     * shown with OK for every type, unless an exception is thrown first.
     */
    private void handleRequestAddAddress(JSONArray responseArray, final AddNewAddressBinder.ViewHolder holder) {
        if (responseArray.length() > 0) {
            try {
                progressDialog.dismiss();

                JSONObject fullResponse = JSONUtils.getJsonObject("Message", responseArray);
                CommonDialogFragment dialog = DialogHelper.getMessageWidgetBuilder(fullResponse, null, null, this.activity);

                String args = fullResponse.getString("type");

                if (args.equalsIgnoreCase("SUCCESS")) {
                    dialog.setTitle("SUCCESS");
                    if (fullResponse.has("text") && fullResponse.get("text") instanceof JSONObject) {
                        dialog.setMessage("Address added successfully");
                    }
                    reloadOtherAddressSection();
                    holder.etAddressLine1.setText("");
                    holder.etArea.setText("");
                    holder.etLandmark.setText("");
                    holder.etPincode.setText("");
                }

                dialog.setPositiveButton("OK", null);
                dialog.show(getSupportFragmentManager(), "MESSAGE");

            } catch (Exception exception) {
                TrackApplication.getInstance().trackException(exception);
            }


        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(this.activity.getApplicationContext(), "addAddress.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showAddAddressErrorMessage(errorMessage, holder);
        }
    }

    /**
     * The progress dialog is dismissed first. A reply named "GoTo" returns its "data" as the
     * "redirectPage" extra with RESULT_OK and closes this screen. Other names do nothing more. A
     * missing "name" or "data" throws, and the exception is swallowed.
     */
    private void handleGoToWidget(JSONObject responseObject) {
        try {
            progressDialog.dismiss();
            if (responseObject.getString("name").equals("GoTo")) {
                Intent intent = new Intent();
                intent.putExtra("redirectPage", responseObject.getString("data"));
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clears SECTION_1 and rebuilds it; addOtherAddressesWidget reads the database again and
     * resets addressList and addressCount.
     */
    private void reloadOtherAddressSection() {
        addressList = WidgetUtils.getAllDeliveryAddressFromDB(activity);
        adapter.clearBindersAt(BinderWidgetSection.SECTION_1);
        addOtherAddressesWidget();
    }


    /**
     * Sends only the address id. Unlike the other requests, a failure here shows an OK-only error
     * with no Retry.
     */
    protected void requestDeleteAddress(Address address) {
        RequestParams params = new RequestParams();
        params.put("address_id", address.getId());

        progressDialog = ProgressDialog.show(activity, "", "Deleting the Address. Please wait..", false);

        NetworkResponseListener responseListener = new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray responseArray, String requestTag) {
                if (isActivityVisible) {
                    handleRequestDeleteAddress(responseArray);
                }
            }

            @Override
            public void getResponseInJSONObject(JSONObject responseObject, String requestTag) {
                if (isActivityVisible) {
                    handleGoToWidget(responseObject);
                }
            }

            @Override
            public void onResponseNetworkFailure() {
                if (isActivityVisible)
                    showDeleteAddressErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
            }

            @Override
            public void onResponseServerFailure() {
                if (isActivityVisible)
                    showDeleteAddressErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
            }
        };


        networkAdapter = new NetworkAdapter("deleteAddress.json", params, responseListener, "post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(activity));
        networkAdapter.requestServer();
    }


    /**
     * A SUCCESS type, in any letter case, rebuilds the address list. The server's message dialog
     * is shown whether or not the delete succeeded.
     */
    private void handleRequestDeleteAddress(JSONArray responseArray) {
        if (responseArray.length() > 0) {

            try {
                progressDialog.dismiss();
                JSONObject fullResponse = JSONUtils.getJsonObject("Message", responseArray);
                CommonDialogFragment dialog = DialogHelper.getMessageWidgetBuilder(fullResponse, null, null, this.activity);

                String args = fullResponse.getString("type");

                if (args.equalsIgnoreCase("SUCCESS")) {
                    reloadOtherAddressSection();
                }

                if (isActivityVisible) {
                    dialog.show(getSupportFragmentManager(), "MESSAGE");
                }

            } catch (Exception exception) {
                TrackApplication.getInstance().trackException(exception);
            }

        } else {
            CrashlyticsUtils.trackEmptyWidgetEvent(this.activity.getApplicationContext(), "deleteAddress.json");
            String errorMessage = "Looks like we are in high demand right now, please try again in a couple of minutes.";
            showDeleteAddressErrorMessage(errorMessage);
        }

    }

    /**
     * Message only; its OK button replaces a Retry action left by an earlier error.
     */
    private void showDeleteAddressErrorMessage(String message) {
        try {
            progressDialog.dismiss();

            alertDialogFragment.setTitle("ERROR");
            alertDialogFragment.setMessage(message);
            alertDialogFragment.setPositiveButton("OK", null);

            if (this.activity != null && isActivityVisible) {
                alertDialogFragment.show(getSupportFragmentManager(), "ALERT");
            }

        } catch (Exception exception) {
            TrackApplication.getInstance().trackException(exception);
        }
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation closes the screen, and the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses a visible progress dialog so that it does not outlive the window. The flag is
     * cleared so that replies arriving later skip all dialog work.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        isActivityVisible = false;
    }

}
