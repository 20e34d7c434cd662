/*
 * Binds three featured items side by side into one RecyclerView row, each with a heading, an
 * image, details and a link. The constructor stores the three items and the row index, and derives
 * the margins and a one-third tile width from the display width. onBindViewHolder sizes the shared
 * container, fills the three headings, resolves and loads each image through Picasso in its own
 * try block, and gives each image a tap handler that asks MainActivity to open that item's URL.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.imageUtils.RoundedCornersTransform;
import com.ralvilin.pojo.FeaturedTextWithImage;
import com.ralvilin.utils.StringUtils;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

public class FeaturedTextImageBinderSpanSize3 extends AbstractBinder<BinderWidgetTypes> {


	private FeaturedTextWithImage featuredTextWithImage1;
	private FeaturedTextWithImage featuredTextWithImage2;
	private FeaturedTextWithImage featuredTextWithImage3;
	private Context context;
	private int rowNumber;
	private MainActivity parentActivity;
	private static int screenWidth;
	private int marginLeftRight;
	private int marginTop;
	private int layoutWidth;
	protected int startPositionOfWidget= 0;


	protected FeaturedTextImageBinderSpanSize3(Activity activity, FeaturedTextWithImage featuredTextWithImage1,
	                                           FeaturedTextWithImage featuredTextWithImage2,
	                                           FeaturedTextWithImage featuredTextWithImage3, int rowNumber) {

		super(activity, BinderWidgetTypes.FEATURE_TEXT_IMAGE_ITEM_SPAN_SIZE_3);
		// The activity must be a MainActivity; any other Activity makes this cast throw during
		// construction.
		parentActivity = (MainActivity) activity;

		context = parentActivity.getApplicationContext();
		this.featuredTextWithImage1 = featuredTextWithImage1;
		this.featuredTextWithImage2 = featuredTextWithImage2;
		this.featuredTextWithImage3 = featuredTextWithImage3;
		this.rowNumber = rowNumber;
		marginLeftRight = (int) parentActivity.getResources().getDimension(R.dimen.feature_text_with_image_margin_left_right);
		marginTop = (int) parentActivity.getResources().getDimension(R.dimen.feature_text_with_image_margin_top);
		// Width of one tile: with a 1080 px display and 16 px margins, (1080 - 32) / 3 = 1048 / 3,
		// and integer division truncates 349.33 to 349 px.
		layoutWidth = (UserInterfaceUtils.display.getWidth() - 2 * marginLeftRight) / 3;

	}

	@Override
	public int layoutResId() {
		return R.layout.featured_text_with_image_span_size_3;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
		// Converted from 2 using the display density on every bind, so a density change shows up
		// at the next bind.
		int cornerRadius=UserInterfaceUtils.dpToPixelConversion(2, getActivity().getResources().getDisplayMetrics().density);
		// The one-third width gives a row roughly a third as tall as a single-item row: 349 /
		// ratio versus 1048 / ratio.
		params.height = (int) (layoutWidth / UserInterfaceUtils.goldenAspectRatio);
		// Row 0 has no top margin and later rows have marginTop; all four margins are always
		// written, resetting recycled holders.
		if (rowNumber == 0) {
			params.setMargins(marginLeftRight, 0, marginLeftRight, 0);
		} else
			params.setMargins(marginLeftRight, marginTop, marginLeftRight, 0);
		holder.tvFeatureTextWithImageHeading1.setText(featuredTextWithImage1.getHeading());
		holder.tvFeatureTextWithImageHeading2.setText(featuredTextWithImage2.getHeading());
		holder.tvFeatureTextWithImageHeading3.setText(featuredTextWithImage3.getHeading());
		String imageUrl1 = null, imageUrl2 = null, imageUrl3 = null;
		// Item 1 calls prefixHTTPToURL only when imageUrl or image is non-null, so with neither
		// set, imageUrl1 stays null.
		if (featuredTextWithImage1.getImageUrl() != null) {
			imageUrl1 = StringUtils.prefixHTTPToURL( featuredTextWithImage1.getImageUrl());
		}
		else if (featuredTextWithImage1.getImage() != null) {
			imageUrl1 = StringUtils.prefixHTTPToURL( featuredTextWithImage1.getImage());
		}
		// Items 2 and 3 pick imageUrl before image in one expression and always call
		// prefixHTTPToURL, even with a null argument when both fields are null.
		imageUrl2 = StringUtils.prefixHTTPToURL( featuredTextWithImage2.getImageUrl() != null ? featuredTextWithImage2.getImageUrl() : featuredTextWithImage2.getImage());
		imageUrl3 = StringUtils.prefixHTTPToURL( featuredTextWithImage3.getImageUrl() != null ? featuredTextWithImage3.getImageUrl() : featuredTextWithImage3.getImage());
		// Item 1's details alone gate the updates to all three details views; when it is null, all
		// three keep a recycled holder's earlier state.
		if (featuredTextWithImage1.getDetails() != null) {
			holder.tvFeatureTextWithImageDetails1.setVisibility(View.GONE);
			holder.tvFeatureTextWithImageDetails1.setText(featuredTextWithImage1.getDetails());
			holder.tvFeatureTextWithImageDetails2.setVisibility(View.GONE);
			holder.tvFeatureTextWithImageDetails2.setText(featuredTextWithImage2.getDetails());
			holder.tvFeatureTextWithImageDetails3.setVisibility(View.GONE);
			holder.tvFeatureTextWithImageDetails3.setText(featuredTextWithImage3.getDetails());
		}
		// Load each image with rounded corners; fall back to the missing-image drawable on failure
		try {
			// Picasso's builder only records these settings, so setting the transform before the
			// placeholder here, and after it for the second image, gives the same request.
			Picasso.with(context)

					.load(imageUrl1)
					.noFade()
					.fit()
					.transform(new RoundedCornersTransform(cornerRadius, 0))
					.placeholder(R.drawable.placeholder)
					.error(R.drawable.missingimagegr200)
					.into(holder.ivFeatureTextWithImage1);
		} catch (Exception e) {
			// Unlike the two-item binder, this fallback also sets the placeholder, which shows
			// until the bundled missing-image drawable is ready.
			Picasso.with(context)
					.load(R.drawable.missingimagegr200)

					.noFade()
					.fit()
					.transform(new RoundedCornersTransform(cornerRadius, 0))

					.placeholder(R.drawable.placeholder)
					.into(holder.ivFeatureTextWithImage1);
		}
		// Second tile, loaded independently, so an exception for image 1 does not stop it.
		try {
			Picasso.with(context)

					.load(imageUrl2)
					.noFade()
					.fit()
					.placeholder(R.drawable.placeholder)
					.transform (new RoundedCornersTransform(cornerRadius, 0))
					.error(R.drawable.missingimagegr200)
					.into(holder.ivFeatureTextWithImage2);
		} catch (Exception e) {
			Picasso.with(context)
					.load(R.drawable.missingimagegr200)

					.noFade()
					.fit()
					.transform(new RoundedCornersTransform(cornerRadius, 0))

					.placeholder(R.drawable.placeholder)
					.into(holder.ivFeatureTextWithImage2);
		}
		// Third tile, with the same chain and its own fallback.
		try {
			Picasso.with(context)

					.load(imageUrl3)
					.noFade()
					.fit()
					.transform(new RoundedCornersTransform(cornerRadius, 0))
					.placeholder(R.drawable.placeholder)
					.error(R.drawable.missingimagegr200)
					.into(holder.ivFeatureTextWithImage3);
		} catch (Exception e) {
			Picasso.with(context)
					.load(R.drawable.missingimagegr200)

					.noFade()
					.fit()
					.transform(new RoundedCornersTransform(cornerRadius, 0))

					.placeholder(R.drawable.placeholder)
					.into(holder.ivFeatureTextWithImage3);
		}



		// Taps are taken only on the images; each listener is replaced on every bind and ignores
		// taps when the item's URL is null.
		holder.ivFeatureTextWithImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (featuredTextWithImage1.getUrl() != null)
					parentActivity.openPage(featuredTextWithImage1.getUrl());

			}
		});

		holder.ivFeatureTextWithImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (featuredTextWithImage2.getUrl() != null)
					parentActivity.openPage(featuredTextWithImage2.getUrl());

			}
		});
		holder.ivFeatureTextWithImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (featuredTextWithImage3.getUrl() != null)
					parentActivity.openPage(featuredTextWithImage3.getUrl());

			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(View v) {
		return new ViewHolder(v);
	}

	protected void setStartPositionOfWidget(int startPositionOfWidget) {
		this.startPositionOfWidget = startPositionOfWidget;
	}

	/**
	 * Ids without a suffix belong to tile one and ids ending in _2 and _3 to tiles two and three;
	 * container must be a LinearLayout inside a LinearLayout parent.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvFeatureTextWithImageHeading1;
		public ImageView ivFeatureTextWithImage1;
		public TextView tvFeatureTextWithImageDetails1;
		public TextView tvFeatureTextWithImageHeading2;
		public ImageView ivFeatureTextWithImage2;
		public TextView tvFeatureTextWithImageDetails2;
		public TextView tvFeatureTextWithImageHeading3;
		public ImageView ivFeatureTextWithImage3;
		public TextView tvFeatureTextWithImageDetails3;

		public LinearLayout container;

		public ViewHolder(View itemView) {
			super(itemView);
			tvFeatureTextWithImageHeading1 = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_heading);
			ivFeatureTextWithImage1 = (ImageView) itemView.findViewById(R.id.iv_featured_text_with_image);
			tvFeatureTextWithImageDetails1 = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_details);
			tvFeatureTextWithImageHeading2 = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_heading_2);
			ivFeatureTextWithImage2 = (ImageView) itemView.findViewById(R.id.iv_featured_text_with_image_2);
			tvFeatureTextWithImageDetails2 = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_details_2);
			tvFeatureTextWithImageHeading3 = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_heading_3);
			ivFeatureTextWithImage3 = (ImageView) itemView.findViewById(R.id.iv_featured_text_with_image_3);
			tvFeatureTextWithImageDetails3 = (TextView) itemView.findViewById(R.id.tv_featured_text_with_image_details_3);
			container = (LinearLayout) itemView.findViewById(R.id.container);

		}

	}
}
