/*
 * Binds a refer-a-friend card that shows a referral title, a message and an optional banner, with
 * share buttons for WhatsApp, Facebook, Twitter and SMS. The constructor reads every text and link
 * once from the "Share_Messages_pref" shared preferences, falling back to string resources or
 * empty strings. Binding only chooses what to display and attaches the click handlers. Each share
 * button fills its own Intent and starts it, logs the invite to analytics and crash reporting when
 * the start succeeds, and shows a toast when no app can handle it.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

public class InviteModuleBinder extends AbstractBinder<BinderWidgetTypes> {

    /**
     * The three referral fields default to empty, and bind falls back to other text, or hides the
     * image, when they are empty.
     */
    private String facebookMessage, shareTextMessage, emailSubject, emailMessage, twitterMessage, whatsappMessage, playStoreLink, appStoreLink, windowsStoreLink,
            referralTitle, referralMessage, referralImage;
    private MainActivity parentActivity;
    /**
     * These Intents are fields reused by every click and bind; putExtra with the same key
     * overwrites the earlier text, so repeated taps do not build up content.
     */
    private Intent whatsappIntent = new Intent(Intent.ACTION_SEND), facebookIntent = new Intent(Intent.ACTION_SEND), twitterIntent = new Intent(Intent.ACTION_SEND), smsIntent = new Intent(Intent.ACTION_VIEW);


    /**
     * parent must be a MainActivity or the cast throws ClassCastException.
     */
    protected InviteModuleBinder(Activity parent) {
        super(parent, BinderWidgetTypes.INVITE_MODULE);
        parentActivity = (MainActivity) parent;
        // Values are read only here, so preference changes made after construction are not seen by
        // this binder.
        SharedPreferences prefs = ((MainActivity) parent).getSharedPreferences("Share_Messages_pref", Context.MODE_PRIVATE);
        facebookMessage = prefs.getString("facebookMessage", ((MainActivity) parent).getResources().getString(R.string.invite_message));
        shareTextMessage = prefs.getString("shareMessage", ((MainActivity) parent).getResources().getString(R.string.invite_message));
        emailSubject = prefs.getString("emailSubject", ((MainActivity) parent).getResources().getString(R.string.email_subject));
        emailMessage = prefs.getString("emailMessage", ((MainActivity) parent).getResources().getString(R.string.invite_message));
        twitterMessage = prefs.getString("twitterMessage", ((MainActivity) parent).getResources().getString(R.string.invite_message));
        whatsappMessage = prefs.getString("whatsAppMessage", ((MainActivity) parent).getResources().getString(R.string.invite_message));
        playStoreLink = prefs.getString("playStoreLink", ((MainActivity) parent).getResources().getString(R.string.play_store_url));
        appStoreLink = prefs.getString("appStoreLink", ((MainActivity) parent).getResources().getString(R.string.app_store_url));
        windowsStoreLink = prefs.getString("windowsStoreLink", ((MainActivity) parent).getResources().getString(R.string.windows_store_url));
        referralTitle = prefs.getString("referralTitle", "");
        referralMessage = prefs.getString("referralMessage", "");
        referralImage = prefs.getString("referralImage", "");



    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvReferralTitle, tvReferralMessage;
        ImageButton ibWhatsappIcon, ibTwitterIcon, ibFacebookIcon, ibSmsIcon;
        ImageView ivInviteImage;

        public ViewHolder(final View v) {
            super(v);
            tvReferralMessage = (TextView) v.findViewById(R.id.tv_referral_message);
            tvReferralTitle = (TextView) v.findViewById(R.id.tv_referral_title);
            ibFacebookIcon = (ImageButton) v.findViewById(R.id.ib_facebook_icon);
            ibTwitterIcon = (ImageButton) v.findViewById(R.id.ib_twitter_icon);
            ibWhatsappIcon = (ImageButton) v.findViewById(R.id.ib_whatsapp_icon);
            ibSmsIcon = (ImageButton) v.findViewById(R.id.ib_sms_icon);
            ivInviteImage = (ImageView) v.findViewById(R.id.iv_invite_image);


            // The image height follows the screen width divided by a fixed ratio; a 1080-pixel
            // width gives 565 after truncation. UserInterfaceUtils.display must be set before the
            // first row is created.
            int imageWidth = UserInterfaceUtils.display.getWidth();
            int imageHeight = (int) (imageWidth / (1.9108279943466187));
            ViewGroup.LayoutParams layoutParams = ivInviteImage.getLayoutParams();
            layoutParams.height = imageHeight;
            ivInviteImage.setLayoutParams(layoutParams);

        }
    }

    @Override
    public int layoutResId() {
        return R.layout.refer_friend_widget;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder refer_fri = (ViewHolder) holder;


        // The configured referral message is rendered as HTML; the fallback share message is shown
        // as plain text.
        if (!referralMessage.isEmpty()) {
            refer_fri.tvReferralMessage.setText(Html.fromHtml(referralMessage));
        } else {
            refer_fri.tvReferralMessage.setText(shareTextMessage);
        }

        if (!referralTitle.isEmpty()) {
            refer_fri.tvReferralTitle.setText(referralTitle);
        } else {
            refer_fri.tvReferralTitle.setText("REFER AND WIN");
        }





        // The Intent is restricted to a single package, so startActivity throws
        // ActivityNotFoundException when that app is absent and the toast is shown. The text is
        // the message followed by three lines carrying the Android, iOS and Windows store links,
        // joined with the platform line separator.
        refer_fri.ibWhatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsappMessage + System.getProperty("line.separator") + "Android: " + playStoreLink + System.getProperty("line.separator") + "iOS: " + appStoreLink + System.getProperty("line.separator") + "Windows: " + windowsStoreLink);
                try {
                    parentActivity.startActivity(whatsappIntent);
                    // Tracking runs only after startActivity returns, so a failed launch is never
                    // counted as an invite.
                    TrackApplication.getInstance().trackEvent("App", "Invited Friends-WhatsApp", "");
                    CrashlyticsUtils.trackInvite("Whats App", parentActivity.getApplicationContext());
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(parentActivity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        refer_fri.ibFacebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookIntent.setType("text/plain");
                facebookIntent.setPackage("com.facebook.katana");
                // Unlike WhatsApp and SMS, this share carries only the message, without store
                // links.
                facebookIntent.putExtra(Intent.EXTRA_TEXT, facebookMessage);
                try {
                    parentActivity.startActivity(facebookIntent);
                    TrackApplication.getInstance().trackEvent("App", "Invited Friends-Facebook", "");
                    CrashlyticsUtils.trackInvite("Facebook", parentActivity.getApplicationContext());
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(parentActivity, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        refer_fri.ibTwitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterIntent.setType("text/plain");
                // setClassName targets one specific composer activity, so the toast also appears
                // if that activity cannot be resolved.
                twitterIntent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
                twitterIntent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                try {
                    parentActivity.startActivity(twitterIntent);
                    TrackApplication.getInstance().trackEvent("App", "Invited Friends-Twitter", "");
                    CrashlyticsUtils.trackInvite("Twitter", parentActivity.getApplicationContext());
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(parentActivity, "Twitter have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        refer_fri.ibSmsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "sms:" URI with ACTION_VIEW opens a messaging app, and "sms_body" carries
                // the same message and store links used for WhatsApp.
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", whatsappMessage + System.getProperty("line.separator") + "Android: " + playStoreLink + System.getProperty("line.separator") + "iOS: " + appStoreLink + System.getProperty("line.separator") + "Windows: " + windowsStoreLink);
                try {
                    parentActivity.startActivity(smsIntent);
                    TrackApplication.getInstance().trackEvent("App", "Invited Friends-SMS", "");
                    CrashlyticsUtils.trackInvite("SMS", parentActivity.getApplicationContext());
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(parentActivity, "Messaging App have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        try {
            // The image view is hidden when no referral image is configured. fit() with centerCrop
            // scales the picture to the height set in the ViewHolder. Any exception is reported to
            // analytics instead of escaping the bind.
            if ((referralImage != null) && (!referralImage.isEmpty())) {
                refer_fri.ivInviteImage.setVisibility(View.VISIBLE);
                Picasso.with(parentActivity.getApplicationContext()).load(referralImage).noFade().fit().centerCrop().placeholder(R.drawable.placeholder).into(refer_fri.ivInviteImage);
            } else {
                refer_fri.ivInviteImage.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            TrackApplication.getInstance().trackException(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View parent) {
        return new ViewHolder(parent);
    }

}
