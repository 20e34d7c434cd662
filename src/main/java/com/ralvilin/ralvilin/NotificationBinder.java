package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.pojo.Notification;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

/**
 * Binds one Notification: an optional salutation line, the message, a relative time, an optional
 * image, an unread marker and a bottom divider.
 */
public class NotificationBinder extends AbstractBinder<BinderWidgetTypes> {

    int pixelDividerMargin = 0;

    private MainActivity parentActivity;
    private Notification notification;
    private Typeface typefaceSanSerifNormal, typefaceSanSerifMedium, typefaceSanSerifNormalWithBold;
    private OnItemClickListener onItemClickListener;

    boolean removeBottomDivider = false;

    public static interface OnItemClickListener {
        public void onClick(String action);
    }

    protected NotificationBinder(Activity activity, Notification notification, Typeface typefaceSanSerifNormal, Typeface typefaceSanSerifMedium, Typeface typefaceSanSerifNormalWithBold) {
        super(activity, BinderWidgetTypes.NOTIFICATIONS);
        this.notification = notification;
        this.parentActivity = (MainActivity) activity;
        this.typefaceSanSerifNormal = typefaceSanSerifNormal;
        this.typefaceSanSerifMedium = typefaceSanSerifMedium;
        this.typefaceSanSerifNormalWithBold = typefaceSanSerifNormalWithBold;

        // 2dp converted to pixels once per binder; for example, at density 2.0 this is 4 px.
        pixelDividerMargin = UserInterfaceUtils.dpToPixelConversion(2, getActivity().getResources().getDisplayMetrics().density);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDear, tvMessage, tvTime;
        private ImageView ivRead, ivNotificationImage;
        private View vDivider2;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDear = (TextView) itemView.findViewById(R.id.tv_dear);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_notification);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivRead = (ImageView) itemView.findViewById(R.id.iv_read);
            ivNotificationImage = (ImageView) itemView.findViewById(R.id.iv_notification_image);
            vDivider2 = itemView.findViewById(R.id.divider_2);
        }
    }

    private void setMessage(TextView message) {
        // Shows the whole trimmed message. The top margin is zeroed because no salutation line
        // sits above it.
        message.setText(notification.getMessage().trim());
        ((LinearLayout.LayoutParams) message.getLayoutParams()).topMargin = 0;
    }

    @Override
    public int layoutResId() {
        return R.layout.notifications_binder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        // Holders are recycled, so the image, the salutation and the message margin are reset
        // before each bind.
        vh.ivNotificationImage.setVisibility(View.GONE); //default setting
        String message;
        vh.tvDear.setVisibility(View.GONE);  //default setting
        ((LinearLayout.LayoutParams) vh.tvMessage.getLayoutParams()).topMargin = (int) (getActivity().getResources().getDimension(R.dimen.notification_message_info_margin_top));

        // getRead() == 0 means unread and shows the marker with heavier typefaces. Any other value
        // counts as read.
        if(notification.getRead() == 0) {
            vh.ivRead.setVisibility(View.VISIBLE);
            vh.tvMessage.setTypeface(typefaceSanSerifMedium);
            vh.tvDear.setTypeface(typefaceSanSerifNormalWithBold);
        } else {
            vh.ivRead.setVisibility(View.GONE);
            vh.tvMessage.setTypeface(typefaceSanSerifNormal);
            vh.tvDear.setTypeface(typefaceSanSerifNormal);
        }

        message = notification.getMessage();

        // The salutation runs up to and including the first comma
        try {
            // A message starting with "dear" or "Dear" is split at the first comma.
            if((!message.isEmpty() && message.startsWith("dear") || message.startsWith("Dear"))) {
                int index = message.indexOf(',');
                // With no comma, indexOf gives -1, so this is empty and the else branch shows the
                // whole message. For example, "Dear customer, order shipped" gives "Dear
                // customer," and "order shipped".
                String dear = message.substring(0, index + 1).trim();
                if(dear != null && !dear.equals("")) {
                    vh.tvDear.setVisibility(View.VISIBLE);
                    vh.tvDear.setText(dear);
                    //Remove line breaks from message
                    String msg = message.substring(message.indexOf(',') + 1).replaceAll("\n", "").replaceAll("\r", "").trim();
                    vh.tvMessage.setText(msg);
                } else
                    setMessage(vh.tvMessage);
            } else
                setMessage(vh.tvMessage);
        } catch (Exception e) {
            // Any failure while splitting falls back to the plain message with no salutation.
            vh.tvDear.setVisibility(View.GONE);
            setMessage(vh.tvMessage);
        }

        // Without a sent time, the time text is not touched on this bind.
        if (notification.getSentAt() != null) {
            vh.tvTime.setText(StringUtils.getDifferenceInDays(notification.getSentAt(),parentActivity));
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after binding still takes
                // effect. With none set, clicks do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(notification.getAction());
                }
            }
        });

        // The image is shown only for a non-empty URL. If setting up the load throws, the image is
        // hidden again.
        if (StringUtils.isStringNotNullAndNotEmpty(notification.getImageUrl())) {
            try {
                vh.ivNotificationImage.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(notification.getImageUrl()).noFade().error(R.drawable.missingimagegr200).placeholder(R.drawable.placeholder).into(vh.ivNotificationImage);
            } catch (Exception ex) {
                vh.ivNotificationImage.setVisibility(View.GONE);
            }
        }

        // Visibility is set both ways because holders are reused.
        if(removeBottomDivider)
            vh.vDivider2.setVisibility(View.GONE);
        else
            vh.vDivider2.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Takes effect on the next bind.
     */
    public void setRemoveBottomDivider(boolean removeBottomDivider) {
        this.removeBottomDivider = removeBottomDivider;
    }
}
