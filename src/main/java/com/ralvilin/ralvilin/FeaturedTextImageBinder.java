/*
 * Binds one featured item (heading, image, optional details and a link) into a full-width
 * RecyclerView row through the AbstractBinder framework. The constructor captures the item and its
 * row index and works out pixel sizes from dimension resources and the display width.
 * onCreateViewHolder wraps the inflated layout; onBindViewHolder then sizes the container, fills
 * the text, starts an asynchronous Picasso image load and wires a tap that asks MainActivity to
 * open the item's URL.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.imageUtils.RoundedCornersTransform;
import com.ralvilin.pojo.FeaturedTextWithImage;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

public class FeaturedTextImageBinder extends AbstractBinder<BinderWidgetTypes> {
    private FeaturedTextWithImage featuredTextWithImage;
    private Context context;
    private int rowNumber;
    /**
     * Set by casting the constructor's Activity, so the activity passed in must be a MainActivity
     * or construction fails with a ClassCastException; it also receives openPage on tap.
     */
    private MainActivity parentActivity;
    private static int screenWidth;
    private int marginLeftRight;
    private int marginTop;
    /**
     * Row width in pixels, fixed at construction from the display width minus both side margins.
     */
    private int layoutWidth;
    protected int startPositionOfWidget =0;
    int cornerRadius =0;


    protected FeaturedTextImageBinder(Activity activity, FeaturedTextWithImage featuredTextWithImage1, int rowNumber) {

        super(activity, BinderWidgetTypes.FEATURE_TEXT_IMAGE_ITEM_SPAN_SIZE_1);
        parentActivity = (MainActivity) activity;
        context = parentActivity.getApplicationContext();
        featuredTextWithImage = featuredTextWithImage1;
        this.rowNumber = rowNumber;
        marginLeftRight = (int) parentActivity.getResources().getDimension(R.dimen.feature_text_with_image_margin_left_right);
        marginTop = (int) parentActivity.getResources().getDimension(R.dimen.feature_text_with_image_margin_top);
        // Example: a 1080 px wide display with a 16 px margin gives 1080 - 2*16 = 1048 px. The
        // display width is read only here, so a later change to it is not seen by this binder.
        layoutWidth = (UserInterfaceUtils.display.getWidth() - 2 * marginLeftRight);
        // Computed once per binder from 2 and the display density, then reused for every image
        // load in onBindViewHolder.
        cornerRadius=UserInterfaceUtils.dpToPixelConversion(2, getActivity().getResources().getDisplayMetrics().density);
    }

    @Override
    public int layoutResId() {
        return R.layout.featured_text_image_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Requires the container's parent in the layout to be a LinearLayout, since its params are
        // cast; the params object is changed in place rather than passed back through
        // setLayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Height is the row width divided by goldenAspectRatio and truncated to int, so the box
        // keeps one aspect ratio on any screen width.
        params.height = (int) (layoutWidth / UserInterfaceUtils.goldenAspectRatio);
        // Row 0 gets no top margin and every later row gets marginTop; both branches set all four
        // margins, so a recycled holder never keeps another row's spacing.
        if (rowNumber == 0) {
            params.setMargins(marginLeftRight, 0, marginLeftRight, 0);
        } else
            params.setMargins(marginLeftRight, marginTop, marginLeftRight, 0);
        holder.tvFeatureTextWithImageHeading.setText(featuredTextWithImage.getHeading());
        // imageUrl takes precedence over image; when both are null, imageUrl stays null and is
        // still handed to Picasso.
        String imageUrl =null;
        if (featuredTextWithImage.getImageUrl() != null) {
            imageUrl = StringUtils.prefixHTTPToURL(featuredTextWithImage.getImageUrl());
        }
        else if (featuredTextWithImage.getImage() != null) {
            imageUrl = StringUtils.prefixHTTPToURL(featuredTextWithImage.getImage());
        }
        if (featuredTextWithImage.getDetails() != null) {
            holder.tvFeatureTextWithImageDetails.setVisibility(View.GONE);
            holder.tvFeatureTextWithImageDetails.setText(featuredTextWithImage.getDetails());
        }
        // Load the image with rounded corners; fall back to the missing-image drawable on failure
        try {
            // fit() scales the image to the ImageView's measured size, so the container height set
            // above shapes it; the placeholder shows while loading, and the error drawable
            // replaces it if the asynchronous load fails.
            Picasso.with(context)

                    .load(imageUrl)
                    .noFade()
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .transform (new RoundedCornersTransform(cornerRadius, 0))
                    .error(R.drawable.missingimagegr200)
                    .into(holder.ivFeatureTextWithImage);
        } catch (Exception e) {
            // Reached only for exceptions thrown while the request is built or started; loads the
            // bundled missing-image drawable with the same rounding but no placeholder.
            Picasso.with(context)
                    .load(R.drawable.missingimagegr200)

                    .noFade()
                    .fit()
                    .transform(new RoundedCornersTransform(cornerRadius, 0))
                    .into(holder.ivFeatureTextWithImage);
        }
        // Set on the whole row and replaced on every bind, so a recycled holder opens this
        // binder's URL; a null URL makes the tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(featuredTextWithImage.getUrl()!=null)
                    parentActivity.openPage(featuredTextWithImage.getUrl());

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);}


    protected void setStartPositionOfWidget(int startPositionOfWidget) {
        this.startPositionOfWidget = startPositionOfWidget;
    }
    /**
     * Looks up the child views of the inflated layout once, so binds reuse these references
     * instead of searching the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFeatureTextWithImageHeading;
        public ImageView ivFeatureTextWithImage;
        public TextView tvFeatureTextWithImageDetails;

        public RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFeatureTextWithImageHeading = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_heading);
            ivFeatureTextWithImage = (ImageView) itemView.findViewById(R.id.iv_featured_text_with_image);
            tvFeatureTextWithImageDetails = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_details);
            // The container itself is a RelativeLayout, while onBindViewHolder treats its layout
            // params as LinearLayout ones.
            container = (RelativeLayout) itemView.findViewById(R.id.cv_featured_text_image);

        }


    }
}
