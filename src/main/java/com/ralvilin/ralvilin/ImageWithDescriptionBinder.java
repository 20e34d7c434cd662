/*
 * Binds a row of two side-by-side image tiles, each with an optional title and description, and
 * reports a tapped tile's link through a listener. The constructor computes a tile height that a
 * static field shares with all instances. Each ViewHolder applies that height when it is created,
 * so a binder must be constructed before its holders. onBindViewHolder always binds the first two
 * items, and setImageLayout loads each image and counts the items that have a description. Titles
 * and descriptions appear only when both items have one; otherwise all four text views are hidden
 * and each image gets a 1 dp bottom margin.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.ImageWithDescriptionGroupItem;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;

public class ImageWithDescriptionBinder extends AbstractBinder<BinderWidgetTypes> {

    /**
     * Must hold at least two items: only indexes 0 and 1 are read, and a shorter list raises
     * IndexOutOfBoundsException during binding.
     */
    private ArrayList<ImageWithDescriptionGroupItem> imageWithDescriptionGroupItems = new ArrayList<ImageWithDescriptionGroupItem>();

    private Activity activity;
    /**
     * Static, so every instance and every ViewHolder share the value set by the most recently
     * constructed binder.
     */
    private static int scaleHeight;

    private OnImageWithDescriptionClickListener onImageWithDescriptionClickListener;

    //Different Layout depending on image with description presence
    private int isDescriptionPresentForBothImages = 0;

    /**
     * Constructor to pass parameters to the binder class explicitly
     *
     * @param activity The activity
     */
    protected ImageWithDescriptionBinder(Activity activity, ArrayList<ImageWithDescriptionGroupItem> imageWithDescriptionGroupItems) {
        super(activity, BinderWidgetTypes.IMAGE_WITH_DESCRIPTION);
        this.imageWithDescriptionGroupItems = imageWithDescriptionGroupItems;

        // Each tile takes half the display width. For a 1080-pixel display, scaleWidth is 540, and
        // the height is 540 divided by goldenAspectRatio, truncated to int.
        int scaleWidth = UserInterfaceUtils.display.getWidth() / 2;
        this.activity = activity;
        scaleHeight = (int) (scaleWidth / UserInterfaceUtils.goldenAspectRatio);
}

    public interface OnImageWithDescriptionClickListener{
        void onImageWithDescriptionClick(String url);
    }

    @Override
    public int layoutResId() {
        return R.layout.image_with_description_layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View v) {

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ViewHolder holder = (ViewHolder) viewHolder;
        // Fixed at two because the layout has exactly two tile slots, whatever the list size.
        int imageWithDescriptionGroupItemsSize = 2;
        // Reset before each bind because setImageLayout adds one for each item with a description;
        // only a value of 2 shows the text views.
        isDescriptionPresentForBothImages = 0;

        for (int i = 0; i < imageWithDescriptionGroupItemsSize; i++) {

            ImageWithDescriptionGroupItem imageWithDescriptionGroupItem = imageWithDescriptionGroupItems.get(i);

            if (i == 0) {
                setImageLayout(holder.ivImageWithDescriptionImage1, holder.tvTitle1, holder.tvDescription1, holder.llImageWithDescription1, imageWithDescriptionGroupItem);
            } else {
                setImageLayout(holder.ivImageWithDescriptionImage2, holder.tvTitle2, holder.tvDescription2, holder.llImageWithDescription2, imageWithDescriptionGroupItem);
            }

        }

        // If either item lacks a description, the text is hidden for both, so the two tiles show
        // or hide their text together.
        if (isDescriptionPresentForBothImages < 2) {
            holder.tvDescription1.setVisibility(View.GONE);
            holder.tvDescription2.setVisibility(View.GONE);
            holder.tvTitle1.setVisibility(View.GONE);
            holder.tvTitle2.setVisibility(View.GONE);
            addBottomMargin(holder.ivImageWithDescriptionImage1);
            addBottomMargin(holder.ivImageWithDescriptionImage2);
        } else {
            holder.tvDescription1.setVisibility(View.VISIBLE);
            holder.tvDescription2.setVisibility(View.VISIBLE);
            holder.tvTitle1.setVisibility(View.VISIBLE);
            holder.tvTitle2.setVisibility(View.VISIBLE);
            removeBottomMargin(holder.ivImageWithDescriptionImage1);
            removeBottomMargin(holder.ivImageWithDescriptionImage2);
        }

    }

    private void removeBottomMargin(ImageView imageView) {
        LinearLayout.LayoutParams linLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linLayoutParams.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(linLayoutParams);
    }

    /**
     * setMargins replaces all four margins. Only the bottom margin is set, to 1 dp converted to
     * pixels using the display density.
     */
    private void addBottomMargin(ImageView imageView) {
        LinearLayout.LayoutParams linLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linLayoutParams.setMargins(0, 0, 0, UserInterfaceUtils.dpToPixelConversion(1, activity.getResources().getDisplayMetrics().density));
        imageView.setLayoutParams(linLayoutParams);
    }

    private void setImageLayout(ImageView imageView, TextView tvTitle, TextView tvDescription, LinearLayout llImageWithDescription, ImageWithDescriptionGroupItem imageWithDescriptionGroupItem) {

        String url = imageWithDescriptionGroupItem.getImage();
        String title = imageWithDescriptionGroupItem.getTitle();
        String description = imageWithDescriptionGroupItem.getDescription();
        // The tile's link, separate from the image address, is captured here for the click
        // listener.
        final String tilesUrl = imageWithDescriptionGroupItem.getUrl();

        try {

            // An empty or null image address cancels any load still pending for this recycled
            // view, so that load cannot later replace the fallback drawable set next.
            if (url != null && url.length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(getActivity().getApplicationContext())
                        .load(imageWithDescriptionGroupItem.getImage())
                        .noFade()
                        .fit()
                        .centerCrop()
                        .error(R.drawable.missingimagegr200)
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);

            } else {
                Picasso.with(getActivity().getApplicationContext()).cancelRequest(imageView);
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.missingimagegr200));
            }
        } catch (Exception e) {
            // Exceptions from the image step are reported to analytics and do not stop the text
            // and click setup below.
            TrackApplication.getInstance().trackException(e);
        }

        // Text is set only for items with a description. Otherwise, old text from a recycled row
        // may remain, but it stays hidden because the count stays below 2.
        if (StringUtils.isStringNotNullAndNotEmpty(description)) {
            isDescriptionPresentForBothImages++;
            tvDescription.setText(description);
            tvTitle.setText(title);
        }


        // Only the image takes taps. The listener is checked at tap time, so a listener set after
        // binding still receives clicks.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageWithDescriptionClickListener != null) {
                    onImageWithDescriptionClickListener.onImageWithDescriptionClick(tilesUrl);
                }
            }
        });


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle1;
        public TextView tvDescription1;
        public ImageView ivImageWithDescriptionImage1;
        public LinearLayout llImageWithDescription1;

        public TextView tvTitle2;
        public TextView tvDescription2;
        public ImageView ivImageWithDescriptionImage2;
        public LinearLayout llImageWithDescription2;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle1 = (TextView) itemView.findViewById(R.id.tv_title_1);
            tvDescription1 = (TextView) itemView.findViewById(R.id.tv_description_1);
            ivImageWithDescriptionImage1 = (ImageView) itemView.findViewById(R.id.iv_image_1);
            llImageWithDescription1 = (LinearLayout) itemView.findViewById(R.id.ll_image_with_description_1);
            setImageLayoutParams(ivImageWithDescriptionImage1);

            tvTitle2 = (TextView) itemView.findViewById(R.id.tv_title_2);
            tvDescription2 = (TextView) itemView.findViewById(R.id.tv_description_2);
            ivImageWithDescriptionImage2 = (ImageView) itemView.findViewById(R.id.iv_image_2);
            llImageWithDescription2 = (LinearLayout) itemView.findViewById(R.id.ll_image_with_description_2);
            setImageLayoutParams(ivImageWithDescriptionImage2);
        }
    }

    /**
     * Static so the static ViewHolder can call it. It reads scaleHeight, which stays 0 until a
     * binder has been constructed.
     */
    private static void setImageLayoutParams(ImageView ivImage) {

        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        lp.height = scaleHeight;
        ivImage.setLayoutParams(lp);

    }

    /**
     * Optional; while it is null, taps on images are ignored.
     */
    public void setOnImageWithDescriptionClickListener(OnImageWithDescriptionClickListener onImageWithDescriptionClickListener){
        this.onImageWithDescriptionClickListener = onImageWithDescriptionClickListener;
    }

}
