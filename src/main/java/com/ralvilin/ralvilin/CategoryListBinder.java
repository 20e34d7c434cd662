/*
 * Binds one category, a name and a rounded-corner image, to a row of the category list. The
 * constructor works out the margins and a width: the display width minus both side margins,
 * halved. onBindViewHolder sizes the container from that width, drops the top margin on row 0,
 * loads the image with Picasso and opens the category's URL when the image is tapped.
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

public class CategoryListBinder extends AbstractBinder<BinderWidgetTypes>
{

	Context appContext;
	protected int startPositionOfWidget = 0;
	public MainActivity parentActivity;
	public Category category;
	private int rowNumber;
	private int marginLeftRight;
	private int marginTop;
	private int layoutWidth;

	protected CategoryListBinder(Activity activity, Category category, int rowNumber)
	{
		super(activity, BinderWidgetTypes.CATEGORY_LIST_ITEM_SPAN_SIZE_1);
		this.parentActivity = (MainActivity) activity;
		this.category = category;
		this.rowNumber = rowNumber;
		this.appContext = parentActivity.getApplicationContext();
		marginLeftRight = (int) parentActivity.getResources().getDimension(R.dimen.category_list_item_view_margin_left_right);
		marginTop = (int) parentActivity.getResources().getDimension(R.dimen.category_list_item_view_margin_top);
		// With a display 1080 px wide and 16 px side margins, layoutWidth is (1080 - 32) / 2 =
		// 524.
		layoutWidth = (int) ((UserInterfaceUtils.display.getWidth() - (parentActivity.getResources().getDimension(R.dimen.category_list_item_view_margin_left_right)*2))/2);
	}

	@Override
	public int layoutResId()
	{
		return R.layout.category_list_item;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{

		ViewHolder holder = (ViewHolder) viewHolder;
		// The images' corner radius: 2 dp in pixels.
		int cornerRadius = UserInterfaceUtils.dpToPixelConversion(2, getActivity().getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
		// The height is layoutWidth divided by the golden aspect ratio and cut to an int; the
		// width is left to the layout.
		lLayoutParams.height = (int) (layoutWidth/UserInterfaceUtils.goldenAspectRatio);
		// Row 0 gets no top margin so the list starts flush, and later rows are spaced by
		// marginTop.
		if(rowNumber == 0)
			lLayoutParams.setMargins(marginLeftRight,0,marginLeftRight,0);
		else
			lLayoutParams.setMargins(marginLeftRight,marginTop,marginLeftRight,0);

		holder.tvCategoryName.setText(category.getName());

		// If building the request throws, the fallback loads the missing-image drawable with the
		// same placeholder and corners. Failures during the fetch itself are covered by error()
		// instead.
		try
		{
			Picasso.with(appContext).load(category.getImageUrl()).noFade().fit().centerCrop()
					.error(R.drawable.missingimagegr200)
					.placeholder(R.drawable.placeholder)
					.transform(new RoundedCornersTransform(cornerRadius,0))
					.into(holder.ivCategoryImage);
		}
		catch (Exception e)
		{
			Picasso.with(appContext).load(R.drawable.missingimagegr200)
					.noFade().fit().centerCrop()
					.placeholder(R.drawable.placeholder)
					.transform(new RoundedCornersTransform(cornerRadius,0))
					.into(holder.ivCategoryImage);
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.openPage(category.getUrl());
			}
		};
		// Only the image opens the category page; the name text has no listener.
		holder.ivCategoryImage.setOnClickListener(onClickListener);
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
	 * The layout must contain tv_category_name, iv_category_image and a LinearLayout container,
	 * because the bind code casts the container's layout params to LinearLayout.LayoutParams.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public LinearLayout container;
		public TextView tvCategoryName;
		public ImageView ivCategoryImage;

		public ViewHolder(View itemView)
		{
			super(itemView);
			tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
			ivCategoryImage = (ImageView) itemView.findViewById(R.id.iv_category_image);
			container = (LinearLayout) itemView.findViewById(R.id.container);
		}
	}
}
