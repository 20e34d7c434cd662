/*
 * Builds a wallet screen that loads the user's transactions, shows them as a summary, a message
 * and a table, and lets the user start a wallet recharge. fetchMyZoppies requests the page, and a
 * non-empty JSON array is handed to handleResponse, which adds widgets to linearLayout in a fixed
 * order and then wires the recharge controls. The recharge flow runs from the amount field and
 * preset buttons through the Recharge click, which parses zoppieRechargeAmount, to
 * fetchWalletData, which posts it and passes the returned wallet to the payment gateway. The
 * isfragVisible flag is shared by every network callback, so replies that arrive after onDestroy
 * are ignored.
 */
package com.ralvilin.ralvilin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.helpers.PaymentGatewayHelper;
import com.ralvilin.http.NetworkAdapter;
import com.ralvilin.http.NetworkResponseListener;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.Wallet;
import com.ralvilin.pojo.ZoppieTransaction;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.JSONUtils;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.views.CommonDialogFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the base fragment for the bundle, the page URL and query params, the layout views and
 * the recharge widgets used below.
 */
public class MyZoppiesFragment extends BaseFragment {


    public static String[] months={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};


    /**
     * Read from resources in onCreateView; the Recharge click strips one leading character when
     * the text starts with it.
     */
    private String currencySymbol;
    protected ArrayList<ZoppieTransaction> zoppieTransactions=new ArrayList<>();
    protected boolean firstHit=true;

    /**
     * Preset amounts are built as symbol, space, digits, the same shape the Recharge click strips
     * back to a number.
     */
    private String AMOUNT_1000;
    private String AMOUNT_2500;
    private String AMOUNT_5000;
    private String AMOUNT_10000;

    private ArrayList<Product> products;

    private boolean isFetchWalletDataCalled=false;
    private ProgressDialog progressDialog;

    /**
     * Set true in onCreateView before any request starts and false in onDestroy; every network
     * callback checks it, so a late reply does not touch a destroyed fragment.
     */
    private Boolean isfragVisible;
    /**
     * Holds only the most recent request, because each fetch replaces it.
     */
    private NetworkAdapter networkAdapter;


    protected Dialog dialog;
    /**
     * Last amount parsed by the Recharge click; fetchWalletData sends it, and the wallet Retry
     * button sends the same value again.
     */
    private double zoppieRechargeAmount;
    /**
     * Created once and kept, so repeated calls to updateWallet do not stack duplicate listeners on
     * the amount field.
     */
    private TextWatcher textWatcher;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the shared layout through the base class; the scroll view stays hidden until a
        // page response is rendered.
        this.containerView = super.onCreateView(inflater, container, savedInstanceState);
        isfragVisible = true;

        products=new ArrayList<>();
        nestedScrollView.setVisibility(View.GONE);
        currencySymbol=getResources().getString(R.string.currency_symbol);

        AMOUNT_1000=currencySymbol +" 1000";
        AMOUNT_2500=currencySymbol +" 2500";
        AMOUNT_5000=currencySymbol +" 5000";
        AMOUNT_10000=currencySymbol +" 10000";
        // Reset so that onResume does not log a screen view before the data has been shown.
        isPageFetched = false;

        // The bundle value overrides the field's default of true only when the key is present.
        if(bundle.containsKey("firstHit"))
        {
            firstHit=bundle.getBoolean("firstHit");
        }

        // Get the data
        fetchMyZoppies(page, queryParams);


        return containerView;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that pending callbacks from either request become
        // no-ops.
        isfragVisible = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases drawables held by the view tree and drops the reference so the detached views
        // can be collected.
        unbindDrawables(this.containerView);
        this.containerView = null;
    }

    /**
     * Requests the page with a GET and routes the reply by shape: an array is page data, an object
     * may be a redirect, and either failure opens a retry dialog.
     */
    private void fetchMyZoppies(final String URL, final RequestParams requestParams) {

        NetworkResponseListener networkResponseListener=new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray jsonArray,String url) {

                if(isfragVisible)
                {
                    handleMyZoppiesResponse(jsonArray);
                }

            }

            @Override
            public void getResponseInJSONObject(JSONObject jsonObject,String url) {

                if(isfragVisible)
                {
                    handleGoToWidget(jsonObject);
                }

            }

            @Override
            public void onResponseNetworkFailure() {

                if(isfragVisible)
                {
                    showMyZoppieErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
                }

            }

            @Override
            public void onResponseServerFailure() {

                if(isfragVisible)
                {
                    showMyZoppieErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
                }

            }
        };

        // The spinner stays visible until handleResponse or showMyZoppieErrorMessage hides it.
        progressBar.setVisibility(View.VISIBLE);
        isFetchWalletDataCalled = false;
        // Marked as a page load, unlike the background wallet request, and given the activity only
        // through a weak reference.
        networkAdapter = new NetworkAdapter(URL,requestParams, networkResponseListener,"get");
        networkAdapter.setLoadType("page load");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
        networkAdapter.requestServer();




    }

    /**
     * Posts the current recharge amount to wallet.json and blocks the screen with a progress
     * dialog until a reply or a failure arrives.
     */
    private void fetchWalletData() {

        RequestParams requestParams=new RequestParams();
        // Sends zoppieRechargeAmount as it is at call time, which is why Retry in
        // showWalletErrorMessage reuses the same amount.
        requestParams.put("amount", zoppieRechargeAmount);


        NetworkResponseListener networkResponseListener=new NetworkResponseListener() {
            @Override
            public void getResponseInJSONArray(JSONArray jsonArray,String url) {

                if(isfragVisible)
                {
                    handleWalletResponse(jsonArray);
                }

            }

            @Override
            public void getResponseInJSONObject(JSONObject jsonObject,String url) {

                if(isfragVisible)
                {
                    // An object reply carries no wallet, so the dialog is closed here before a
                    // possible GoTo redirect.
                    progressDialog.dismiss();
                    handleGoToWidget(jsonObject);
                }

            }

            @Override
            public void onResponseNetworkFailure() {

                if(isfragVisible)
                {
                    showWalletErrorMessage("An error occurred while trying to reach our servers. Please check your internet connection.");
                }


            }

            @Override
            public void onResponseServerFailure() {

                if(isfragVisible)
                {
                    showWalletErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
                }

            }
        };
        // Not cancelable. It is dismissed on a wallet response, an object reply or in
        // showWalletErrorMessage, so every path from this request must reach one of them.
        progressDialog=ProgressDialog.show(parentActivity, "", "Redirecting to Payment Page...", false);
        progressDialog.setCancelable(false);

        isFetchWalletDataCalled = true;
        // A POST with load type background, so it does not share the page-load handling of
        // fetchMyZoppies.
        networkAdapter = new NetworkAdapter("wallet.json",requestParams, networkResponseListener,"post");
        networkAdapter.setLoadType("background");
        networkAdapter.setWeakReferenceAppCompatActivity(new WeakReference<>(parentActivity));
        networkAdapter.requestServer();

    }


    /**
     * Opens the page named in data only when name is exactly GoTo. A missing key throws, and the
     * empty catch turns that into no action, as it does for any other name.
     */
    private void handleGoToWidget(final JSONObject jsonObject) {
        try {

            if (jsonObject.getString("name").equals("GoTo")) {
                final String URL = jsonObject.getString("data");
                parentActivity.openPage(URL);
            }

        } catch (Exception ex) {

        }

    }

    private void handleMyZoppiesResponse(final JSONArray responseArray) {


        // An empty array is treated like a server failure: it is logged as an empty widget and the
        // retry dialog is shown.
        if (responseArray.length() > 0) {
            try {

                enableRefreshing();
                handleResponse(responseArray);

                // Logged only after handleResponse returns; handleResponse catches its own
                // exceptions, so this runs even if rendering stopped partway.
                CrashlyticsUtils.trackContentViewEvent(pageWithParams,"",getContext());


            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }
        } else {

            CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(),"my-zoppies.json");

            showMyZoppieErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
        }


    }


    /**
     * Renders the page in a fixed order: it reveals the scroll view, then adds the message widget,
     * the transactions view and the wallet view to linearLayout, and finally fills the table and
     * summary from the same UserTransactions object.
     */
    private void handleResponse(final JSONArray response) {

        try {

            linearLayout.setPadding(0, 0, 0, 0);

            progressBar.setVisibility(View.GONE);

            background.setAlpha(255);

            nestedScrollView.setVisibility(View.VISIBLE);

            JSONUtils.getJsonObject("CardAndSnapshot", response);

            // The top snapshot of the page
            intializeTransactionSnapshot();

            // The message widget below the snapshot
            final JSONObject jsonWarrantyAndReturnPolicy = JSONUtils.getJsonObject("Message", response);
            // Widgets are appended in order, so moving these calls changes their on-screen order.
            addMessageWidget(jsonWarrantyAndReturnPolicy);

            // The transaction data of the user - credit debit pal info
            final JSONObject jsonUserTransactions = JSONUtils.getJsonObject("UserTransactions", response);
            final View userTransactionsView=intializeUserTransactions(jsonUserTransactions);
            linearLayout.addView(userTransactionsView);

            // updateWallet and addZoppieTransactions run after the wallet view is added, and the
            // transaction table is placed inside that view's container.
            final View walletView=intializeWallet();
            linearLayout.addView(walletView);
            updateWallet();
            addZoppieTransactions(walletView, jsonUserTransactions);


            updateZoppiesSummary(jsonUserTransactions);

            // Set only after every step above succeeds; an exception skips it, and onResume then
            // does not log screen views.
            isPageFetched = true;
            TrackApplication.getInstance().trackScreenView(page);

        }
        catch (Exception e)
        {
            TrackApplication.getInstance().trackException(e);
        }
    }

    /**
     * Takes the Wallet object from the array, builds a Wallet from its wallet child and hands its
     * payable amount and reference number to the payment gateway, tagged ZOPPIES.
     */
    private void handleWalletResponse(final JSONArray responseArray) {


        if (responseArray.length() > 0) {
            try {

                // Dismissed first so the dialog closes even if parsing below throws; the exception
                // is then only logged.
                progressDialog.dismiss();

                JSONObject response=JSONUtils.getJsonObject("Wallet", responseArray);

                Wallet wallet=new Wallet(response.getJSONObject("wallet"));

                new PaymentGatewayHelper(parentActivity).redirectToPaymentPage(response,"ZOPPIES",wallet.getPayableAmount(),wallet.getReferenceNumber());


            } catch (Exception e) {
                TrackApplication.getInstance().trackException(e);
            }
        } else {

            CrashlyticsUtils.trackEmptyWidgetEvent(parentActivity.getApplicationContext(),"wallet.json");

            showWalletErrorMessage("Looks like we are in high demand right now, please try again in a couple of minutes.");
        }


    }


    /**
     * Fills tableLayoutPastTransactions with a bold heading row, horizontal rules and one row per
     * transaction, then places the table in the wallet view's container.
     */
    private void addZoppieTransactions(final View walletView,JSONObject response)
    {

        // Heading Job
        // Table row from the table layout which is working as a heading for table
        View viewSellerPastTransactions = inflater.inflate(R.layout.table_row, null);
        TableRow tableRowSellerPastTransactions = (TableRow) viewSellerPastTransactions.findViewById(R.id.table_row_past_transactions);

        TextView tvSerialNumber = (TextView) tableRowSellerPastTransactions.findViewById(R.id.tv_cell_serial_number);
        tvSerialNumber.setText(R.string.cell_title_number);
        tvSerialNumber.setTypeface(tvSerialNumber.getTypeface(), Typeface.BOLD);

        TextView tvCellDate = (TextView) tableRowSellerPastTransactions.findViewById(R.id.tv_cell_date);
        tvCellDate.setText(R.string.cell_title_date);
        tvCellDate.setTypeface(tvCellDate.getTypeface(), Typeface.BOLD);

        TextView tvCellTransactionAmount = (TextView) tableRowSellerPastTransactions.findViewById(R.id.tv_cell_credit);
        tvCellTransactionAmount.setText(R.string.cell_title_credit);
        tvCellTransactionAmount.setTypeface(tvCellTransactionAmount.getTypeface(), Typeface.BOLD);

        TextView tvCellServiceFees = (TextView) tableRowSellerPastTransactions.findViewById(R.id.tv_cell_debit);
        tvCellServiceFees.setText(R.string.cell_title_debit);
        tvCellServiceFees.setTypeface(tvCellServiceFees.getTypeface(), Typeface.BOLD);

        TextView tvCellFinalPayout = (TextView) tableRowSellerPastTransactions.findViewById(R.id.tv_cell_reason);
        tvCellFinalPayout.setText(R.string.cell_title_reason);
        tvCellFinalPayout.setTypeface(tvCellFinalPayout.getTypeface(), Typeface.BOLD);

        // The heading row reuses the transaction row layout, so its arrow is hidden but still
        // keeps its space.
        final ImageView ivCellDisclosureIndicator = (ImageView) tableRowSellerPastTransactions.findViewById(R.id.iv_cell_disclosure_indicator);
        ivCellDisclosureIndicator.setVisibility(View.INVISIBLE);

        // Shared by every rule in the table: full width and one density-scaled dp high.
        TableRow.LayoutParams layoutParamsLowerBorder = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                UserInterfaceUtils.dpToPixelConversion(1, getResources().getDisplayMetrics().density)
        );

        View lowerHrTop = new View(context);
        lowerHrTop.setBackgroundColor(getResources().getColor(R.color.NotifyMeButtonBorder));

        View upperHr = new View(context);
        upperHr.setLayoutParams(layoutParamsLowerBorder);
        upperHr.setBackgroundColor(getResources().getColor(R.color.NotifyMeButtonBorder));

        // upper horizontal rule of table layout
        this.tableLayoutPastTransactions.addView(upperHr, layoutParamsLowerBorder);

        // first row of table
        this.tableLayoutPastTransactions.addView(tableRowSellerPastTransactions);

        // lower horizontal rule of tableRow
        this.tableLayoutPastTransactions.addView(lowerHrTop, layoutParamsLowerBorder);

        // making the last column stretchable
        this.tableLayoutPastTransactions.setColumnStretchable(4, true);



        // Any exception in this block ends the loop. Rows already added stay, and the table is
        // still attached after the catch.
        try {
            // Get transaction data
            JSONObject zoppieTransactionsObject = response.getJSONObject("zoppieTransactions");

            long balance = zoppieTransactionsObject.getLong("balance");

            // Get actual transactions
            JSONArray transactions = zoppieTransactionsObject.getJSONArray("transactions");

            // With no transactions the heading row is hidden, and only the rules above and below
            // it are shown.
            if(transactions.length()==0)
            {
                tableRowSellerPastTransactions.setVisibility(View.GONE);
            }


            // credit and debit of the previous transaction
            String previousCredit = "0";
            String previousDebit = "0";
            for (int i = 0; i < transactions.length(); i++) {


                View view = new View(context);
                view.setBackgroundColor(getResources().getColor(R.color.NotifyMeButtonBorder));
                view.setLayoutParams(layoutParamsLowerBorder);

                JSONObject transaction = transactions.getJSONObject(i);

                // Getting credit and debit
                String credit = transaction.getString("credit");
                // org.json returns the text null for a JSON null value, which is why the checks
                // below compare with that string and show an empty cell instead.
                String debit = transaction.getString("debit");


                // inflating the view of table row in the table layout for each zoppieTransactions
                final View viewZoppieTransaction = inflater.inflate(R.layout.table_row, null);

                // getting table row containing zoppieTransactions from the view
                final TableRow tableRowZoppieTransaction = (TableRow) viewZoppieTransaction.findViewById(R.id.table_row_past_transactions);

                // getting serial number
                final TextView tvCellSerialNumber = (TextView) tableRowZoppieTransaction.findViewById(R.id.tv_cell_serial_number);

                // getting date
                final TextView tvCellDateTransaction = (TextView) tableRowZoppieTransaction.findViewById(R.id.tv_cell_date);

                // getting credit
                final TextView tvCellCredit = (TextView) tableRowZoppieTransaction.findViewById(R.id.tv_cell_credit);

                // getting debit
                final TextView tvCellDebit = (TextView) tableRowZoppieTransaction.findViewById(R.id.tv_cell_debit);

                // getting reason
                final TextView tvCellReason = (TextView) tableRowZoppieTransaction.findViewById(R.id.tv_cell_reason);

                // Rows that are not orders show a dash in the serial column; order rows replace it
                // with the order number.
                tvCellSerialNumber.setText("-");

                // adding date
                String date= transaction.getString("date");
                // Server dates in year-month-day form are shown day-month-year; a date that fails
                // to parse throws and stops the loop.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date serverDate = formatter.parse(date);
                SimpleDateFormat finalDate= new SimpleDateFormat("dd-MM-yyyy");
                tvCellDateTransaction.setText(finalDate.format(serverDate));


                // Adding credit
                if(!credit.equals("null"))
                {
                    tvCellCredit.setText(credit);
                }
                else
                {
                    tvCellCredit.setText("");
                }

                // Adding debit
                if(!debit.equals("null"))
                {
                    tvCellDebit.setText(debit);
                }
                else
                {
                    tvCellDebit.setText("");
                }



                // A reason matching the whole pattern, such as "Order:  12345", shows Order in the
                // reason cell and 12345 in the serial cell, and opens that order when the row is
                // tapped. Any other text, including "Order: 12a", is shown as it stands.
                final String reason = transaction.getString("reason");

                // Adding Order number if it is a order
                if (reason.matches("(Order:)(\\s+)(\\d+)")) {

                    // Get the order number
                    final String orderNumber = reason.replaceAll("(Order:)(\\s+)(\\d+)", "$3");

                    tvCellReason.setText("Order");
                    tvCellSerialNumber.setText(orderNumber);

                    // Making it clickable

                    tableRowZoppieTransaction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMyOrdersPage(orderNumber);
                        }
                    });

                }
                // If it is a normal reason
                else
                {
                    tvCellReason.setText(reason);
                }

                balance = balance - ((previousCredit.equals("null")) ? 0 : Long.valueOf(previousCredit)) + ((previousDebit.equals("null")) ? 0 : Long.valueOf(previousDebit));

                // adding table row to the table layout
                this.tableLayoutPastTransactions.addView(tableRowZoppieTransaction);
                this.tableLayoutPastTransactions.addView(view);

                previousDebit = debit;
                previousCredit = credit;

            }

        } catch (Exception ex) {
        }

        // The table is added to this container only after every row is built, including when the
        // loop stopped early.
        final LinearLayout tableContainer = (LinearLayout) walletView.findViewById(R.id.container_table_past_transcations);
        tableContainer.addView(this.tableLayoutPastTransactions);

    }

    /**
     * Builds the my-orders page URL with an order query, for example order=12345, and opens it
     * through the activity.
     */
    private void openMyOrdersPage(String orderNumber) {

        String query="order="+orderNumber;
        String browsePageUrl="my-orders.json?"+query;

        parentActivity.openPage(browsePageUrl);
    }


    /**
     * Fills the summary block from zoppieTransactions; any exception is swallowed, so fields after
     * the failing line keep their earlier text.
     */
    private void updateZoppiesSummary(final JSONObject responseObject) {

        try {

            JSONObject zoppieTransactionsObject = responseObject.getJSONObject("zoppieTransactions");

            tvZoppiesSummary.setText(Html.fromHtml("YOUR <b>WALLET, ZOPPIES AND TRANSACTIONS</b>"));

            String totalEarned = zoppieTransactionsObject.getString("total_earned");
            String totalRecharged=zoppieTransactionsObject.optString("total_recharged");
            long recharged=0;
            try
            {
                recharged=Long.parseLong(totalRecharged);
            }
            catch (NumberFormatException e)
            {
            }
            // The figure shown as earned is total_earned minus total_recharged, for example 1500 -
            // 500 = 1000. A missing or non-numeric total_recharged counts as 0. A non-numeric
            // total_earned throws, and the catch then leaves every field after this line unset.
            long total=Long.parseLong(totalEarned)-recharged;

            tvTotalZoppieEarned.setText(Long.toString(total));


            tvTotalZoppieUsed.setText(zoppieTransactionsObject.getString("total_spent"));
            tvTotalZoppieExpired.setText(zoppieTransactionsObject.getString("total_expired"));
            tvBalance.setText(zoppieTransactionsObject.getString("balance"));
            // The recharge line and its label are shown only when total_recharged exists and is
            // non-empty, and hidden otherwise.
            if(zoppieTransactionsObject.has("total_recharged") && StringUtils.isStringNotNullAndNotEmpty(zoppieTransactionsObject.getString("total_recharged")) ) {
                tvWalletRecharge.setVisibility(View.VISIBLE);
                tvStringWalletRecharge.setVisibility(View.VISIBLE);
                tvWalletRecharge.setText(totalRecharged);
            }
            else
            {
                tvWalletRecharge.setVisibility(View.GONE);
                tvStringWalletRecharge.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Returns all four preset buttons to the unselected state and grey text, so each preset click
     * below leaves exactly one button selected.
     */
    private void unselectAll() {
        btRs1000.setSelected(false);
        btRs1000.setTextColor(getResources().getColor(R.color.DarkGreyText));

        btRs2500.setSelected(false);
        btRs2500.setTextColor(getResources().getColor(R.color.DarkGreyText));

        btRs5000.setSelected(false);
        btRs5000.setTextColor(getResources().getColor(R.color.DarkGreyText));

        btRs10000.setSelected(false);
        btRs10000.setTextColor(getResources().getColor(R.color.DarkGreyText));

    }

    /**
     * Moves the cursor after the new text. Because setText goes through the watcher once it is
     * attached, the text can be rewritten before the cursor moves.
     */
    private void setTextAndSetCursorAtEnd(String text)
    {
        etEnterAmount.setText(text);
        etEnterAmount.setSelection(etEnterAmount.getText().length());
    }


    /**
     * Sets up the recharge controls: starts the field at the 2500 preset, attaches the formatting
     * watcher once, binds the Recharge click, sizes the preset buttons as squares and marks 2500
     * as selected.
     */
    private void updateWallet()
    {


        etEnterAmount.setText(currencySymbol);
        etEnterAmount.setActivated(true);


        // Runs before the watcher is attached on the first call, so the initial preset text is not
        // reformatted.
        setTextAndSetCursorAtEnd(AMOUNT_2500);

        if(textWatcher==null)
        {
            textWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Enabled on every change and disabled again only when the field becomes
                    // empty.
                    btRecharge.setEnabled(true);


                    // These branches assume a one-character symbol. Deleting down to "S " (two
                    // characters) clears the field. Typing 5 into the empty field gives one
                    // character and is rewritten to "S 5", three characters, which no branch
                    // changes. Each rewrite calls onTextChanged again, and clearing reaches the
                    // empty branch, which disables the button.
                    if(s.length()==2)
                    {

                        setTextAndSetCursorAtEnd("");
                    }
                    else if(s.length()==1)
                    {

                        setTextAndSetCursorAtEnd(currencySymbol+" "+etEnterAmount.getText());

                    }
                    else if(s.length()==0)
                    {

                        btRecharge.setEnabled(false);

                    }


                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };


            // Attached only on the first call; textWatcher is kept in the field, so later calls
            // find it non-null and skip this.
            etEnterAmount.addTextChangedListener(textWatcher);
        }

        // Rebound on every call; setting a new listener replaces the old one rather than adding
        // another.
        btRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(etEnterAmount.getText().toString().isEmpty())
                {
                    etEnterAmount.setError("Please Enter a valid Amount");

                } else {


                    String amount = etEnterAmount.getText().toString();

                    // Strips one leading character and then spaces, for example "S 2500" becomes "
                    // 2500", then "2500", which parses to 2500.0.
                    if(amount.startsWith(currencySymbol))
                    {
                        amount=amount.substring(1);
                    }

                    amount=amount.trim();

                    try
                    {
                        // Text that does not parse shows a toast and returns before any request,
                        // leaving the last valid amount in the field.
                        zoppieRechargeAmount=Double.valueOf(amount);
                    }
                    catch (NumberFormatException e)
                    {
                        Toast.makeText(parentActivity,"Please provide a valid amount",Toast.LENGTH_SHORT).show();
                        return;
                    }



                    // Amounts below 1, including 0 and negatives, only show the minimum-amount
                    // toast; anything else starts the wallet request.
                    if (zoppieRechargeAmount < 1) {
                        Toast.makeText(parentActivity,getString(R.string.least_recharge_amount),Toast.LENGTH_SHORT).show();
                    } else {

                        fetchWalletData();


                    }
                }

            }
        });



        // Making sure its square shape
        int width=UserInterfaceUtils.display.getWidth()-((int)parentActivity.getResources().getDimension(R.dimen.my_zoppies_recharge_views_margin_left_right)*8)
                -((int)parentActivity.getResources().getDimension(R.dimen.my_zoppies_recharge_circle_views_margin_left_right)*2);

        // The display width minus eight side margins and two circle margins, split four ways. For
        // example, with 1080, 16 and 20 pixels: 1080 - 128 - 40 = 912, and 912 / 4 = 228.
        width/=4;

        // This is the 1000 button's own params object, so setting its height resizes that button
        // too, and the other three share the same object.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btRs1000.getLayoutParams();

        lp.height=width;

        btRs2500.setLayoutParams(lp);
        btRs5000.setLayoutParams(lp);
        btRs10000.setLayoutParams(lp);


        // Matches the AMOUNT_2500 text placed in the field above.
        btRs2500.setSelected(true);
        btRs2500.setTextColor(getResources().getColor(R.color.ButtonTextSelected));


        // Each preset clears all four selections, selects itself and writes its amount into the
        // field; the watcher sees a long string and leaves it unchanged.
        btRs1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unselectAll();
                btRs1000.setSelected(true);
                btRs1000.setTextColor(getResources().getColor(R.color.ButtonTextSelected));



                setTextAndSetCursorAtEnd(AMOUNT_1000);

            }
        });

        btRs2500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                unselectAll();
                btRs2500.setSelected(true);
                btRs2500.setTextColor(getResources().getColor(R.color.ButtonTextSelected));
                setTextAndSetCursorAtEnd(AMOUNT_2500);

            }
        });
        btRs5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectAll();
                btRs5000.setSelected(true);
                btRs5000.setTextColor(getResources().getColor(R.color.ButtonTextSelected));
                setTextAndSetCursorAtEnd(AMOUNT_5000);

            }
        });
        btRs10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselectAll();
                btRs10000.setSelected(true);
                btRs10000.setTextColor(getResources().getColor(R.color.ButtonTextSelected));
                setTextAndSetCursorAtEnd(AMOUNT_10000);

            }
        });

    }

    /**
     * Hides the spinner and shows a non-cancelable dialog whose Retry repeats the page request and
     * whose Cancel leaves the screen; any exception while building or showing it is swallowed.
     */
    private void showMyZoppieErrorMessage(String errorMessage) {

        try
        {
            progressBar.setVisibility(View.GONE);

            CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
            commonDialogFragment.setTitle("ERROR");

            commonDialogFragment.setMessage(errorMessage);
            commonDialogFragment.setCancelable(false);
            commonDialogFragment.setPositiveButton("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchMyZoppies(page, queryParams);
                }
            });
            commonDialogFragment.setNegativeButton("Cancel", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentActivity.onBackPressed();
                }
            });

            // Shown only while the activity is alive and the fragment is visible, so a late
            // failure does not try to show a dialog on a finished screen.
            if (parentActivity != null && !parentActivity.isActivityDestroyed) {
                if (isfragVisible) {
                    commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
                }
            }


        }catch (Exception e)
        {

        }

    }

    /**
     * Closes the progress dialog from fetchWalletData and offers Retry, which sends
     * zoppieRechargeAmount again, or Cancel, which only closes the dialog; exceptions here are
     * logged.
     */
    private void showWalletErrorMessage(String s) {

        try {

            // Called only after fetchWalletData has shown a dialog, so progressDialog is set on
            // every path that reaches here.
            progressDialog.dismiss();

            CommonDialogFragment commonDialogFragment=new CommonDialogFragment();
            commonDialogFragment.setTitle("ERROR");
            commonDialogFragment.setMessage(s);
            commonDialogFragment.setCancelable(false);
            commonDialogFragment.setPositiveButton("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchWalletData();
                }
            });
            commonDialogFragment.setNegativeButton("Cancel",null);


            if (parentActivity != null && !parentActivity.isActivityDestroyed) {
                if (isfragVisible)
                    commonDialogFragment.show(parentActivity.getSupportFragmentManager(), "ALERT");
            }

        }catch (Exception e)
        {
            TrackApplication.getInstance().trackException(e);
        }

    }

    /**
     * Replaces the text without triggering the watcher by detaching it around setText, then puts
     * the cursor at index 2, which needs the text to be at least two characters long.
     */
    private void toggleTextWatcher(String text)
    {

        etEnterAmount.removeTextChangedListener(textWatcher);
        etEnterAmount.setText(text);
        etEnterAmount.addTextChangedListener(textWatcher);
        etEnterAmount.setSelection(2);
    }

    /**
     * Logs a screen view on each resume after the page has rendered; the first view is logged in
     * handleResponse, because on the first resume the data has usually not arrived.
     */
    @Override
    public void onResume() {

        if (isPageFetched)
            TrackApplication.getInstance().trackScreenView(page);

        super.onResume();

    }
}
