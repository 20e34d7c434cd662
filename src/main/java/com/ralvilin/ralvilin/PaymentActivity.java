/*
 * Shows a payment gateway page inside a WebView. It loads a bundled pay.html, and when that page
 * first finishes loading it injects script that points the page's payment form at the gateway URL
 * from the intent, adds one hidden field for each key of the JSON queryParams extra, and submits
 * the form. Later navigation stays in the WebView, except URLs under the app's own scheme plus
 * "://payments", which go to the system as view intents. Back navigation, from the key or either
 * toolbar control, asks for confirmation and logs a cancelled payment, tagged with the paymentType
 * extra, before leaving.
 */
package com.ralvilin.ralvilin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.utils.CrashlyticsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageButton navigationBackButton;
    private WebView webView;
    /**
     * Keeps "NA" when the intent has no paymentType extra.
     */
    private String paymentType = "NA";

    /**
     * Goes straight to the default back handling; calling onBackPressed here would show the
     * confirmation dialog again.
     */
    public void callOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle((CharSequence)null);
        builder.setMessage("Are you sure to exit ? Your transaction will be cancelled once you go back.");
        // Confirming records a CANCELLED payment with both analytics trackers before the activity
        // closes.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TrackApplication.getInstance().trackEvent("App", "Online Payment status: CANCELLED", "");
                CrashlyticsUtils.trackPaymentEvent(getApplicationContext(), "CANCELLED",paymentType);
                callOnBackPressed();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

	@SuppressLint("SetJavaScriptEnabled")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);


        // Elevation on the app bar is set only from Lollipop on, where the setElevation method
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.toolbar_normal);
            if(appBarLayout != null)
                appBarLayout.setElevation(this.getResources().getDimension(R.dimen.app_bar_elevation));
        }

		// toolbar
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        navigationBackButton = (ImageButton)toolbar.findViewById(R.id.ibtn_navigation_back);
        navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setTitle("");

        webView = (WebView) findViewById(R.id.wb_payment);
		// Script is needed because the page's form is filled in and submitted by injected
		// JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);

		Bundle bundle = getIntent().getExtras();
		final String queryParams = bundle.getString("queryParams");
		final String paymentGatewayUrl = bundle.getString("paymentGatewayURL");
        if(bundle.containsKey("paymentType"))
            paymentType = bundle.getString("paymentType");

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			private int loadCount = 0;

			@Override
			public void onLoadResource(WebView view, String url) {
				}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				StringBuilder scriptBuffer = new StringBuilder();
				scriptBuffer.append("var payment = document.getElementById('payment');");
				// String.valueOf turns a missing URL into the text "null" rather than throwing.
				scriptBuffer.append("payment.action = " + toJsString(String.valueOf(paymentGatewayUrl)) + ";");
				// The form's contents are replaced by a hidden medium=APP field and a submit
				// button, and medium keeps a reference to that first child.
				scriptBuffer.append("payment.innerHTML = '<input type=\"hidden\" name=\"medium\" value=\"APP\"><input type=\"submit\">';");
				scriptBuffer.append("var medium = payment.firstChild;");
				// Each added field is inserted before medium, so fields keep their key order ahead
				// of it. For example, {"a":"1","b":"2"} gives a, b, medium, submit.
				scriptBuffer.append("function addField(name, value) {"
						+ " var field = document.createElement('input');"
						+ " field.type = 'hidden'; field.name = name; field.value = value;"
						+ " payment.insertBefore(field, medium); }");
				String threeDFormBody = "";

				// If queryParams is not valid JSON, no fields are added and the form is submitted
				// with only medium.
				try {
					JSONObject parameterObject = new JSONObject(queryParams);
					Iterator<String> keys = parameterObject.keys();

					while (keys.hasNext()) {
						String key = keys.next();
						threeDFormBody += "addField(" + toJsString(key) + ", "
								+ toJsString(parameterObject.getString(key))
								+ ");";
					}
				} catch (Exception exception) {
					
				}

				scriptBuffer.append(threeDFormBody);
				scriptBuffer.append("payment.submit();");

				// The script runs only for the bundled page, and loadCount makes sure it runs
				// once, so a later finish of the same page does not submit again.
				if (view.getUrl().equals("file:///android_asset/pay.html")) {
					if (loadCount == 0) {
						view.loadUrl("javascript:" + scriptBuffer.toString());
						loadCount = 1;
					}

				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs under the app's scheme plus "://payments" leave the WebView through an
				// ACTION_VIEW intent. Every other URL is loaded in this WebView, and returning
				// true tells WebView that the URL has been handled here.
				if (url.startsWith(getApplicationContext().getResources().getString(R.string.url_scheme) + "://payments")) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		try {
			URLEncoder.encode("pay.html?paynow#" + queryParams, "UTF-8");
			// Loading this page starts the onPageFinished injection above.
			webView.loadUrl("file:///android_asset/pay.html");
		} catch (UnsupportedEncodingException exception) {
			 
		}
	}

	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

}
