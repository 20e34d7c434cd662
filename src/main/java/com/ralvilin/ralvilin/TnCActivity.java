/*
 * Shows the terms-and-conditions page of the app's own site in a WebView, with a toolbar back
 * button. onCreate builds the page URL, sets up the toolbar, creates the progress dialog and then
 * calls startWebView. Its WebViewClient hides parts of each page through injected JavaScript,
 * shows the dialog while resources load, and drops it for good once a page finishes. Links within
 * the base URL are rewritten to the .php form with medium=APP, and the dialog is released again in
 * onDestroy.
 */
package com.ralvilin.ralvilin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.http.RalviLinHttpClient;

public class TnCActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ProgressDialog progressDialog;
    private ImageButton navigationBackButton;
    /**
     * Read by the WebView callbacks so they do not show the dialog after the activity is torn
     * down.
     */
    private boolean isActivityDestroyed = false;

    /**
     * Must run after webView is found and after the dialog is made, since the callbacks use both.
     */
    private void startWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Hide the site header and ad container inside the app
                view.loadUrl("javascript:document.getElementById(\"responsive-header\").setAttribute(\"style\",\"display:none;\"); document.getElementById(\"content\").setAttribute(\"style\",\"padding-top:0;\"); document.getElementsByClassName(\"monkeyAdContainer\")[0].setAttribute(\"style\",\"display:none;\");");
                // This runs for every resource, so the dialog may be shown many times; once
                // onPageFinished nulls it, the null check stops it from coming back.
                try {
                    if (progressDialog != null && !isActivityDestroyed) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    TrackApplication.getInstance().trackException(e);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // On a later page finish the dialog is already null; the exception from
                    // dismiss is caught and printed.
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For links on the app's own site, drops any query string and appends
                // ".php?medium=APP" (or just "?medium=APP" if the path already ends in .php), so
                // pages/faq?ref=1 becomes pages/faq.php?medium=APP. Returning true stops the
                // WebView from loading the original link itself.
                if (!url.startsWith(RalviLinHttpClient.getBaseUrl())) {
                    return false;
                }
                String path = url.split("\\?")[0];
                view.loadUrl(path.endsWith(".php") ? path + "?medium=APP" : path + ".php?medium=APP");
                return true;
            }

        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs that hide page elements to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(12);
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);

        String url = RalviLinHttpClient.getBaseUrl() + "pages/terms-conditions.php?medium=APP";
        webView = (WebView) findViewById(R.id.wb_tnc);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");

        navigationBackButton = (ImageButton) toolbar.findViewById(R.id.ibtn_navigation_back);

        navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before startWebView so that the first resource load finds a dialog to show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        startWebView(url);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
        // Dismissing here keeps the dialog from outliving its window if the page never finished.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnStatus = true;
        // The toolbar home action closes the screen; other items go to the default handling.
        if(item.getItemId() == android.R.id.home) {
            finish();
        } else {
            returnStatus = super.onOptionsItemSelected(item);
        }
        return returnStatus;
    }
}
