/*
 * Shows an optional animated loading indicator in a RecyclerView footer row. Its visibility
 * depends only on the isFooterEnabled flag, which updateIsFooterEnabled sets and onBindViewHolder
 * reads, so a change appears only when the row is bound again.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.binder.recycler.AbstractBinder;

public class FooterWidgetBinder extends AbstractBinder<BinderWidgetTypes> {
	/**
	 * Starts false, so a footer bound before any update shows no indicator.
	 */
	private boolean isFooterEnabled=false;

	protected FooterWidgetBinder(Activity activity, BinderWidgetTypes type) {
		super(activity, type);
	}


	@Override
	public int layoutResId() {
		return R.layout.footer_widget;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;
		// Hiding the indicator first resets a recycled holder, so a disabled footer never shows it
		// left over from an earlier bind.
		viewHolder.progressBar.setVisibility(View.GONE);
		if(isFooterEnabled){

			// The ImageView's background must be an AnimationDrawable or this cast throws, and
			// start() is what makes its frames run.
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			((AnimationDrawable) viewHolder.progressBar.getBackground()).start();

		}



	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(View v) {
		return new ViewHolder(v);
	}

	public void updateIsFooterEnabled(boolean isFooterEnabled){
		this.isFooterEnabled=isFooterEnabled;
	}
	public static class ViewHolder extends RecyclerView.ViewHolder {


		ImageView progressBar;
		public ViewHolder(View itemView) {
			super(itemView);
			progressBar = (ImageView) itemView.findViewById(R.id.progress_bar);
		}
	}
}
