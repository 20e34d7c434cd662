/*
 * Shows a web page inside a recycler row. On each bind, startWebView installs a local
 * WebViewClient on the row's WebView and turns on JavaScript. It sets the default font size to 12
 * and, on Lollipop and later, mixed content in compatibility mode, then loads the url given to the
 * constructor. The client hides page elements with injected script and shows or hides the animated
 * progress image as loading goes on. Navigations routed through shouldOverrideUrlLoading go to
 * MainActivity.openPage instead of loading in the row.
 */
package com.ralvilin.ralvilin;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.binder.recycler.AbstractBinder;

public class WebViewWidgetBinder extends AbstractBinder<BinderWidgetTypes> {
    MainActivity activity;
    String url;

    /**
     * viewType is passed through unchanged, so this binder can be registered under any widget type
     * that uses this layout.
     */
    protected WebViewWidgetBinder(MainActivity activity, BinderWidgetTypes viewType, String url) {
        super(activity, viewType);
        this.activity = activity;
        this.url = url;
    }

    /**
     * Runs on every bind, so a recycled holder gets a new client and reloads the url each time.
     */
    private void startWebView(String url, ViewHolder holder) {

        //Create WebViewClient inner Class

        class MyWebViewClient extends WebViewClient {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs this script on each resource load to hide page elements by id and class.
                // The progress image is shown again while the page is still loading.
                view.loadUrl("javascript:document.getElementById(\"responsive-header\").setAttribute(\"style\",\"display:none\"); " +
                        "document.getElementById(\"content\").setAttribute(\"style\",\"padding-top:0;\"); " +
                        "document.getElementsByClassName(\"monkeyAdContainer\")[0].setAttribute(\"style\",\"display:none;\"); " +
                        "document.getElementById(\"sidebar\").setAttribute(\"style\",\"display:none;\"); " +
                        "document.getElementById(\"nav\").setAttribute(\"style\",\"display:none;\"); " +
                        "document.getElementById(\"valueProps\").setAttribute(\"style\",\"display:none;\");");
                // getProgress runs from 0 to 100; below 100 the progress image is made visible
                // again, and onPageFinished hides it.
                if (view.getProgress() < 100) holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception while hiding the progress image is ignored.
                try {
                    holder.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            /**
             * Returning true stops the WebView from loading the url itself, so the activity
             * decides how the page opens.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                activity.openPage(url);
                return true;
            }
        }

        //Load url in webView
        holder.webView.setWebViewClient(new MyWebViewClient());
        // JavaScript must be enabled for the javascript: script in onLoadResource to run.
        holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.getSettings().setDefaultFontSize(12);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        holder.webView.loadUrl(url);
    }

    @Override
    public int layoutResId() {
        return R.layout.web_view_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        startWebView(url, viewHolder);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        WebView webView;
        ImageView progressBar;

        public ViewHolder(View v) {
            super(v);
            this.webView = (WebView) v.findViewById(R.id.wb_any_page);
            progressBar = (ImageView) v.findViewById(R.id.progress_bar);
            ((AnimationDrawable) progressBar.getBackground()).start();
        }
    }
}
