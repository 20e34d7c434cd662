/*
 * Binds the navigation drawer's footer row in a recycler list and wires its About and Terms links.
 * Each link opens a page through the hosting activity and then closes the drawer. The constructor
 * casts the given activity to MainActivity and keeps it, so any other activity type fails there
 * with a ClassCastException. onCreateViewHolder wraps the view inflated from layoutResId, and
 * onBindViewHolder attaches fresh click listeners every time the row is bound.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.http.RalviLinHttpClient;

import app.binder.recycler.AbstractBinder;

public class NavigationFooterBinder extends AbstractBinder<BinderWidgetTypes> {

    private MainActivity parentActivity;

    protected NavigationFooterBinder(Activity activity) {
        super(activity, BinderWidgetTypes.NAVIGATION_FOOTER);

        this.parentActivity = (MainActivity) activity;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAbout, tvTermsAndConditions;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvAbout = (TextView) itemView.findViewById(R.id.tv_about);
            this.tvTermsAndConditions = (TextView) itemView.findViewById(R.id.tv_terms_and_conditions);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.navigation_footer_binder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        String versionName = "Version:";
        try {
            PackageInfo pInfo = parentActivity.getApplicationContext().getPackageManager().getPackageInfo(parentActivity.getApplicationContext().getPackageName(), 0);
            versionName = versionName + pInfo.versionName;
        } catch (Exception ex) {
        }

        viewHolder.tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Terms link is an absolute URL built from the HTTP client's base URL plus a
                // fixed path. The About link passes the bare name "about-us.json", so openPage
                // receives both forms.
                String url = RalviLinHttpClient.getBaseUrl() + "pages/terms-conditions";
                parentActivity.openPage(url);
                // The drawer is closed after openPage is called, so it slides away once the page
                // has been requested.
                parentActivity.navigationDrawer.closeDrawers();
            }
        });

        viewHolder.tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.openPage("about-us.json");
                parentActivity.navigationDrawer.closeDrawers();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }
}
