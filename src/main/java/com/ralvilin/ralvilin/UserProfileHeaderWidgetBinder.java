/*
 * Fills a profile header row with an HTML heading, a plain subheading and a picture loaded by
 * Picasso. The caller chooses the view type, so the same binder can serve more than one widget
 * type. onCreateViewHolder caches the three views, and onBindViewHolder writes the texts and
 * starts the image load only when an image URL was given.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.binder.recycler.AbstractBinder;

public class UserProfileHeaderWidgetBinder extends AbstractBinder<BinderWidgetTypes> {
    String headingText;
    String subheadingText;
    String imageUrl;
    Activity activity;
    /**
     * The activity is kept for its application context, which the image loads use.
     */
    protected UserProfileHeaderWidgetBinder(Activity context, BinderWidgetTypes binderWidgetTypes, String headingText, String subheadingText, String imageUrl) {
        super(context, binderWidgetTypes);
        this.activity = context;
        this.headingText = headingText;
        this.subheadingText = subheadingText;
        this.imageUrl = imageUrl;

    }

    @Override
    public int layoutResId() {
        return R.layout.user_profile_header_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserProfileHeaderWidgetBinder.ViewHolder vH = (ViewHolder) holder;
        // The heading is parsed as HTML, so its markup is rendered; the subheading is shown as
        // plain text.
        vH.tvHeadingTitle1.setText(Html.fromHtml(headingText));
        vH.tvHeadingTitle2.setText(subheadingText);
        // With a null URL no load starts, so the image view keeps whatever it already shows.
        if(imageUrl!=null)
        {
            try {
                // Only exceptions thrown while the request is being built reach the catch;
                // failures during the download happen later and do not trigger the launcher-icon
                // fallback.
                Picasso.with(activity.getApplicationContext()).load(imageUrl).into(vH.ivProfilePicture);
            }
            catch (Exception ex)
            {
                // Fall back to the launcher icon if the image can't be loaded
                Picasso.with(activity.getApplicationContext()).load(R.drawable.ic_launcher).into(vH.ivProfilePicture);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvHeadingTitle1;
        TextView tvHeadingTitle2;
        ImageView ivProfilePicture;
        public ViewHolder(View view) {
            super(view);
            tvHeadingTitle1 = (TextView) view.findViewById(R.id.tv_heading_title_1);
            tvHeadingTitle2 = (TextView) view.findViewById(R.id.tv_heading_title_2);
            ivProfilePicture = (ImageView) view.findViewById(R.id.iv_user_profile_picture);
        }
    }

}
