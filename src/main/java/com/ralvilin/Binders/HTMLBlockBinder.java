/*
 * Shows one HTML fragment in a RecyclerView row through a WebView. The constructor keeps the
 * markup and its MainActivity. Each bind sets a client that sends link taps to that activity and,
 * once loading ends, hides the animated spinner and lets the WebView take its content's height. It
 * then loads the styled, escaped markup.
 */
package com.ralvilin.Binders;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvilin.R;
import com.ralvilin.ralvilin.BinderWidgetTypes;
import com.ralvilin.ralvilin.MainActivity;

import app.binder.recycler.AbstractBinder;

public class HTMLBlockBinder extends AbstractBinder<BinderWidgetTypes> {
    // Keeps inline images within the width of the view.
    private static final String STYLING_PREFIX = "<style>img{display: inline;height: auto;max-width: 100%25;}</style>";
    private String content;
    private MainActivity parentActivity;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public WebView webView;
        ImageView progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.webView = (WebView) itemView.findViewById(R.id.wb_any_page);
            this.webView.getSettings().setJavaScriptEnabled(true);
            // The next line casts the spinner's background to AnimationDrawable, so the layout
            // must give it an animation-list background or it throws ClassCastException.
            this.progressBar = (ImageView) itemView.findViewById(R.id.progress_bar);
            ((AnimationDrawable) this.progressBar.getBackground()).start();
        }
    }

    public HTMLBlockBinder(Activity context, String content) {
        super(context, BinderWidgetTypes.HTML_BLOCK);
        // Throws ClassCastException if the binder is built with any activity other than
        // MainActivity.
        this.parentActivity = (MainActivity) context;
        this.content = content;
    }

    @Override
    public int layoutResId() {
        return R.layout.web_view_widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.webView.setWebViewClient(new WebViewClient() {
            // Links are opened by the activity instead of inside the block.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HTMLBlockBinder.this.parentActivity.openPage(url);
                // Returning true stops the WebView from loading the URL in the block itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // GONE rather than INVISIBLE, so the spinner gives up its space.
                    viewHolder.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // Once loaded, the block's height follows the rendered page.
                viewHolder.webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                super.onPageFinished(view, url);
            }
        });
        // The client is set before loading so that onPageFinished is sure to run. '%' is escaped
        // before '#' so the %23 made for '#' isn't escaped again: "50% #1" becomes "50%25 %231".
        viewHolder.webView.loadData(STYLING_PREFIX + this.content.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", "utf-8");
    }
}
