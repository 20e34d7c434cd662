/*
 * Binds two categories side by side in one row of the category list, each with a name and a
 * rounded-corner image. The constructor works out the margins and a per-item width: the display
 * width minus both outer margins and twice the between-items margin, halved. onBindViewHolder
 * sizes the container from that width, drops the top margin on row 0, then loads and wires each
 * image on its own so that each opens its own category's URL.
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
import com.ralvilin.pojo.Category;
import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

public class CategoryListBinderSpanSize2 extends AbstractBinder<BinderWidgetTypes>
{

	Context appContext;
	protected int startPositionOfWidget = 0;
	MainActivity parentActivity;
	public Category category1;
	public Category category2;
	private int rowNumber;
	private int marginLeftRight;
	private int marginTop;
	private int layoutWidth;

	protected CategoryListBinderSpanSize2(Activity activity, Category category1, Category category2, int rowNumber)
	{
		super(activity, BinderWidgetTypes.CATEGORY_LIST_ITEM_SPAN_SIZE_2);
		this.parentActivity = (MainActivity) activity;
		this.category1 = category1;
		this.category2 = category2;
		this.appContext = parentActivity.getApplicationContext();
		this.rowNumber = rowNumber;
		marginLeftRight = (int) parentActivity.getResources().getDimension(R.dimen.category_list_item_view_margin_left_right);
		marginTop = (int) parentActivity.getResources().getDimension(R.dimen.category_list_item_view_margin_top);
		// With a display 1080 px wide, 16 px outer margins and an 8 px between-items margin,
		// layoutWidth is (1080 - 32 - 16) / 2 = 516.
		layoutWidth = (int) ((UserInterfaceUtils.display.getWidth() - (marginLeftRight)*2 - (parentActivity.getResources().getDimension(R.dimen.category_list_between_items_margin_left_right)*2) )/2);
	}

	@Override
	public int layoutResId()
	{
		return R.layout.category_list_item_span_size_2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{

		ViewHolder holder = (ViewHolder) viewHolder;

		int cornerRadius = UserInterfaceUtils.dpToPixelConversion(2, getActivity().getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
		// The height follows the golden aspect ratio of one item's width, matching the single-item
		// binder's rule.
		lLayoutParams.height = (int) (layoutWidth/UserInterfaceUtils.goldenAspectRatio);
		// Same rule as the single-item row: no top margin on row 0 and marginTop on every later
		// row.
		if(rowNumber == 0)
			lLayoutParams.setMargins(marginLeftRight,0,marginLeftRight,0);
		else
			lLayoutParams.setMargins(marginLeftRight,marginTop,marginLeftRight,0);

		// Both category1 and category2 must be non-null; a row with only one category throws here.
		holder.tvCategoryName1.setText(category1.getName());
		holder.tvCategoryName2.setText(category2.getName());

		// Separate try blocks let the second image load even if building the first request throws.
		try
		{
			Picasso.with(appContext).load(category1.getImageUrl()).noFade().fit().centerCrop()
					.error(R.drawable.missingimagegr200)
					.placeholder(R.drawable.placeholder)
					.transform(new RoundedCornersTransform(cornerRadius,0))
					.into(holder.ivCategoryImage1);
		}
		catch (Exception e)
		{
			Picasso.with(appContext).load(R.drawable.missingimagegr200)
					.noFade().fit().centerCrop()
					.placeholder(R.drawable.placeholder)
					.transform(new RoundedCornersTransform(cornerRadius,0))
					.into(holder.ivCategoryImage1);
		}
		try
		{
			Picasso.with(appContext).load(category2.getImageUrl()).noFade().fit().centerCrop()
					.error(R.drawable.missingimagegr200)
					.placeholder(R.drawable.placeholder)
					.transform(new RoundedCornersTransform(cornerRadius,0))
					.into(holder.ivCategoryImage2);
		}
		catch (Exception e)
		{
			Picasso.with(appContext).load(R.drawable.missingimagegr200)
					.noFade().fit().centerCrop()
					.placeholder(R.drawable.placeholder)
					.transform(new RoundedCornersTransform(cornerRadius,0))
					.into(holder.ivCategoryImage2);
		}
		View.OnClickListener onClickListener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.openPage(category1.getUrl());
			}
		};
		holder.ivCategoryImage1.setOnClickListener(onClickListener1);

		// Each image has its own listener, so a tap opens only that image's category.
		View.OnClickListener onClickListener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.openPage(category2.getUrl());
			}
		};
		holder.ivCategoryImage2.setOnClickListener(onClickListener2);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(View view)
	{
		return new ViewHolder(view);
	}

	protected void setStartPositionOfWidget(int startPositionOfWidget)
	{
		this.startPositionOfWidget = startPositionOfWidget;
	}

	/**
	 * The first slot reuses the single-item view ids, and the second slot uses the ids ending in
	 * _2.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public LinearLayout container;
		public TextView tvCategoryName1;
		public ImageView ivCategoryImage1;
		public TextView tvCategoryName2;
		public ImageView ivCategoryImage2;

		public ViewHolder(View itemView)
		{
			super(itemView);
			tvCategoryName1 = (TextView) itemView.findViewById(R.id.tv_category_name);
			ivCategoryImage1 = (ImageView) itemView.findViewById(R.id.iv_category_image);
			tvCategoryName2 = (TextView) itemView.findViewById(R.id.tv_category_name_2);
			ivCategoryImage2 = (ImageView) itemView.findViewById(R.id.iv_category_image_2);
			container = (LinearLayout) itemView.findViewById(R.id.container);
		}
	}
}
