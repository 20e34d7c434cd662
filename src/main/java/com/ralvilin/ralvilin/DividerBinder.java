package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.binder.recycler.AbstractBinder;

/**
 * A thin horizontal line between list rows. It keeps no state, so one instance can be added to a
 * list more than once.
 */
public class DividerBinder extends AbstractBinder<BinderWidgetTypes> {

    protected DividerBinder(Activity activity) {
        super(activity, BinderWidgetTypes.DIVIDER);
    }

    @Override
    public int layoutResId() {
        return R.layout.divider_binder_row;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
