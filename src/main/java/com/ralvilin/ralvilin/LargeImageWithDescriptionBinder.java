/*
 * Binds one RecyclerView row that shows an image, a title and an HTML description, which collapses
 * to a shortened prefix ending in a colored "… Read More." and expands on tap. onBindViewHolder
 * loads the image and hides the title and description when the description is empty. Otherwise
 * initDescriptionView waits for the first layout to see whether the text was ellipsized, then
 * stores the shortened text. The read-more flags, the shortened text and both animators live on
 * the binder rather than the holder, so they persist across rebinds of the same item while holders
 * are recycled.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.pojo.LargeImageWithDescription;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

public class LargeImageWithDescriptionBinder extends AbstractBinder<BinderWidgetTypes> {

    private MainActivity parentActivity;
    private LargeImageWithDescription largeImageWithDescription;
    int screenWidth = UserInterfaceUtils.display.getWidth();
    int imageHeight = screenWidth * 106 / 320;
    int imageWidth = imageHeight * 1200 / 630;

    /**
     * Receives the item's URL when the image is tapped; while it is null, taps do nothing.
     */
    private OnLargeImageWithDescriptionClickListener onLargeImageWithDescriptionClickListener;

    public interface OnLargeImageWithDescriptionClickListener {
        public void onLargeImageWithDescriptionClick(String url);
    }

    public void setOnLargeImageWithDescriptionClickListener(OnLargeImageWithDescriptionClickListener onLargeImageWithDescriptionClickListener) {
        this.onLargeImageWithDescriptionClickListener = onLargeImageWithDescriptionClickListener;
    }

    private ObjectAnimator animationOpen;
    private ObjectAnimator animationClose;
    /**
     * Becomes true only after initDescriptionView finds the description ellipsized; until then
     * taps on the description are ignored.
     */
    private Boolean isReadMoreEnabled = false;
    /**
     * True while the full description is shown; each accepted tap flips it, and it is reset to
     * false whenever the shortened text is applied.
     */
    private Boolean isDescriptionFull = false;
    private String briefDescription;
    /**
     * Shortened prefix shown in the collapsed state; null until a layout pass detects ellipsis,
     * and that null check decides whether initDescriptionView measures again.
     */
    private String shortDescriptionText;


    protected LargeImageWithDescriptionBinder(Activity activity, LargeImageWithDescription largeImageWithDescription) {
        super(activity, BinderWidgetTypes.LARGE_IMAGE_WITH_DESCRIPTION);
        // The cast means this binder must be created with a MainActivity; any other Activity
        // throws ClassCastException here.
        parentActivity = (MainActivity) activity;
        this.largeImageWithDescription = largeImageWithDescription;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int layoutResId() {
        return R.layout.large_image_with_description;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder largeImageWithDescriptionViewHolder = (ViewHolder) holder;
        // Reset to visible before binding because a recycled holder may have had it hidden by an
        // earlier bind to an item with no description.
        largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription.setVisibility(View.VISIBLE);

        String image = largeImageWithDescription.getImage();
        final String name = largeImageWithDescription.getName();
        final String description = largeImageWithDescription.getDescription();
        final String url = largeImageWithDescription.getUrl();

        // Sets the description text and either schedules measurement or reapplies the stored short
        // text; the empty-description case is handled further down.
        initDescriptionView(largeImageWithDescriptionViewHolder);


        try {
            // A non-empty URL is loaded fitted and center-cropped, with a placeholder shown while
            // loading.
            if (image != null && image.length() > 0) {
                largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage.setVisibility(View.VISIBLE);
                Picasso.with(parentActivity.getApplicationContext()).load(largeImageWithDescription.getImage()).noFade().fit()
                        .centerCrop().placeholder(R.drawable.placeholder)
                        .into(largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage);
            } else {
                // Cancelling first stops an earlier request for this recycled ImageView from
                // landing after the fallback drawable is set.
                Picasso.with(parentActivity.getApplicationContext()).cancelRequest(largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage);
                largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage.setImageDrawable(parentActivity.getResources().getDrawable(R.drawable.missingimagegr200));
            }
        } catch (Exception e) {
            // Any failure while loading is reported and binding continues, so the title and
            // description are still set.
            TrackApplication.getInstance().trackException(e);
        }

        largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is captured at bind time but the listener field is read at tap
                        // time, so a listener set after binding still receives clicks.
                        if (onLargeImageWithDescriptionClickListener != null)
                            onLargeImageWithDescriptionClickListener.onLargeImageWithDescriptionClick(url);
                    }
                });


        largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionTitle.setText(name);

        if (!StringUtils.isStringNotNullAndNotEmpty(description)) {
            largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription
                    .setVisibility(View.GONE);
            largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionTitle
                    .setVisibility(View.GONE);
            // With no description the image stands alone in the row and takes the bottom margin
            // from addBottomMargin.
            addBottomMargin(largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage);

        } else {
            largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription
                    .setVisibility(View.VISIBLE);
            largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionTitle
                    .setVisibility(View.VISIBLE);
            // Restores the margins snapshotted when the holder was created, undoing any bottom
            // margin left by an earlier bind of this recycled holder to an item without a
            // description.
            ViewGroup.MarginLayoutParams margins = largeImageWithDescriptionViewHolder.imageMargins;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage.getLayoutParams();
            mlp.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            largeImageWithDescriptionViewHolder.ivLargeImageWithDescriptionImage.setLayoutParams(mlp);
            largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while either animation runs or when the text was never
                    // found ellipsized, so the state cannot flip mid-animation.
                    if ((animationOpen != null && animationOpen.isRunning()) || (animationClose != null && animationClose.isRunning()) || !isReadMoreEnabled) {
                    } else if (!isDescriptionFull) {
                        isDescriptionFull = true;
                        if (animationOpen == null) {
                            // Created on the first expand and kept on the binder; its target is
                            // set to the current TextView before each start. The expanded state
                            // targets maxLines 100.
                            animationOpen = ObjectAnimator.ofInt(largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription, "maxLines", 100);
                            animationOpen.setInterpolator(new AccelerateDecelerateInterpolator());
                            animationOpen.setDuration(600L);
                        }
                        // The full text is put back before the line limit is animated up, so the
                        // extra lines have content to reveal.
                        largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription
                                .setText(Html.fromHtml(largeImageWithDescription.getDescription()));
                        animationOpen.setTarget(largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription);
                        animationOpen.start();
                    } else {
                        isDescriptionFull = false;
                        // Created lazily like animationOpen; the collapsed state targets 3 lines
                        // over 300 ms, half the expand duration.
                        if (animationClose == null) {
                            animationClose = ObjectAnimator.ofInt(largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription, "maxLines", 3);
                            animationClose.setInterpolator(new DecelerateInterpolator());
                            animationClose.setDuration(300L);
                        }

                        // Collapsing swaps in the stored short prefix plus the read-more suffix,
                        // built the same way as in initDescriptionView.
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        SpannableString spannableString = new SpannableString(shortDescriptionText);
                        builder.append(spannableString);
                        builder.append(getReadMoreSpannableText());
                        largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription
                                .setText(builder, TextView.BufferType.SPANNABLE);

                        // setTarget is needed because the animator may have been created against
                        // the TextView of a holder from an earlier bind.
                        animationClose.setTarget(largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription);
                        animationClose.start();
                    }
                }
            });

        }
    }

    private void initDescriptionView(final ViewHolder largeImageWithDescriptionViewHolder) {
        // Only a non-null, non-empty description is set up here; otherwise onBindViewHolder hides
        // the TextView.
        if (largeImageWithDescription.getDescription() != null && !largeImageWithDescription.getDescription().isEmpty()) {


            // The full text is set first so the TextView can lay it out and report whether it had
            // to ellipsize.
            largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription
                    .setText(Html.fromHtml(largeImageWithDescription.getDescription()));

            // Measurement happens only until the short text exists; after that the stored text is
            // reused without waiting for layout.
            if (shortDescriptionText == null) {
                final ViewTreeObserver viewTreeObserver = largeImageWithDescriptionViewHolder.tvLargeImageWithDescriptionDescription.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed from the captured observer if it is still alive
                        // and also from the view's current observer, which can differ after the
                        // view is re-attached; this way the callback runs once per registration.
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        }
                        largeImageWithDescriptionViewHolder
                                .tvLargeImageWithDescriptionDescription
                                .getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        final Layout layout = largeImageWithDescriptionViewHolder
                                .tvLargeImageWithDescriptionDescription
                                .getLayout();
                        if (layout != null) {
                            final int lines = layout.getLineCount();
                            if (lines > 0) {
                                // Ellipsis on the last line means the description did not fit; if
                                // it fits, read-more stays disabled and the full text remains.
                                if (layout.getEllipsisCount(lines - 1) > 0) {
                                    // The text is ellipsized
                                    briefDescription = layout.getText().toString();
                                    isReadMoreEnabled = true;
                                    isDescriptionFull = false;
                                    briefDescription = briefDescription.trim();
                                    // setDescriptions cuts the laid-out text at its last ellipsis
                                    // character and stores the result in shortDescriptionText.
                                    setDescriptions(briefDescription);
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    SpannableString spannableString = new SpannableString(shortDescriptionText);
                                    builder.append(spannableString);
                                    builder.append(getReadMoreSpannableText());
                                    largeImageWithDescriptionViewHolder
                                            .tvLargeImageWithDescriptionDescription
                                            .setText(builder, TextView.BufferType.SPANNABLE);

                                }
                            }
                        }
                    }
                });
            } else {
                if (shortDescriptionText != null) {
                    // A rebind resets to collapsed, even if the item was expanded when its holder
                    // was recycled.
                    isDescriptionFull = false;
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString spannableString = new SpannableString(shortDescriptionText);
                    builder.append(spannableString);
                    builder.append(getReadMoreSpannableText());
                    largeImageWithDescriptionViewHolder
                            .tvLargeImageWithDescriptionDescription
                            .setText(builder, TextView.BufferType.SPANNABLE);

                }
            }
        }
    }

    public SpannableString getReadMoreSpannableText() {
        // Starts with the ellipsis character and is 12 characters long, a length setDescriptions
        // counts when trimming.
        String string = "\u2026 Read More.";
        final SpannableString spannableLocationString = new SpannableString(string);
        // The color span covers only this suffix, so the description text before it keeps its own
        // color.
        spannableLocationString.setSpan(new ForegroundColorSpan(parentActivity.getResources().getColor(R.color.ProductDetailReadMoreTextColor)), 0, spannableLocationString.length(), 0);
        return spannableLocationString;
    }

    /**
     * Example: a 150-character text whose last ellipsis is at index 140 is cut to 140 characters,
     * then the 12-character suffix plus 2 more come off, leaving 126 characters.
     */
    public void setDescriptions(String shortDesc) {
        int charsToRemove = 2;
        int locationIndexOfReadMoreText = shortDesc.lastIndexOf("\u2026");
        shortDesc = shortDesc.substring(0, locationIndexOfReadMoreText);
        SpannableString locationTitle = getReadMoreSpannableText();
        // Leave room for the read-more suffix in the shortened text
        shortDescriptionText = shortDesc.substring(0,
                shortDesc.length() - (locationTitle.length() + charsToRemove));

    }

    /**
     * The cast requires the image's parent to be a RelativeLayout; the left, top and right margins
     * become 0 and the bottom margin comes from dpToPixelConversion(1, density).
     */
    private void addBottomMargin(ImageView iv) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rlp.setMargins(0, 0, 0, UserInterfaceUtils.dpToPixelConversion(1, parentActivity.getResources().getDisplayMetrics().density));
        iv.setLayoutParams(rlp);
    }

    /**
     * Holds the row's views and a copy of the image margins taken at creation, before any bind
     * changes them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LayoutInflater inflater;
        public TextView tvLargeImageWithDescriptionTitle;
        public TextView tvLargeImageWithDescriptionDescription;
        public ImageView ivLargeImageWithDescriptionImage;
        public ViewGroup.MarginLayoutParams imageMargins;

        public ViewHolder(View itemView) {
            super(itemView);

            tvLargeImageWithDescriptionTitle = (TextView) itemView
                    .findViewById(R.id.tv_title);

            tvLargeImageWithDescriptionDescription = (TextView) itemView
                    .findViewById(R.id.tv_description);

            ivLargeImageWithDescriptionImage = (ImageView) itemView
                    .findViewById(R.id.iv_large_image);

            int screenWidth = UserInterfaceUtils.display.getWidth();
            // Height is 106/320 of the display width with integer division, e.g. a 1080 px width
            // gives 1080 * 106 / 320 = 357.
            int imageHeight = screenWidth * 106 / 320;
            ViewGroup.LayoutParams rq = ivLargeImageWithDescriptionImage.getLayoutParams();
            rq.height = imageHeight;
            ivLargeImageWithDescriptionImage.setLayoutParams(rq);
            // Copied after the height is set, so later margin changes on the live params leave
            // this snapshot intact.
            imageMargins = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) rq);
        }
    }

}
