/*
 * A blank spacer row whose height is a dimension resource (given at construction or a default) and
 * whose background colour is set via setColorId or falls back to white. Both ids use -1 to mean
 * "not set".
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import app.binder.recycler.AbstractBinder;

public class SpaceBetweenWidgetsBinder extends AbstractBinder<BinderWidgetTypes> {
    private int colorId = -1;
    private int id = -1;
    public Activity parentActivity;

    protected SpaceBetweenWidgetsBinder(Activity activity) {
        super(activity, BinderWidgetTypes.SPACE_BETWEEN_WIDGETS);
        parentActivity = activity;
    }

    protected SpaceBetweenWidgetsBinder(Activity activity, int id) {
        super(activity, BinderWidgetTypes.SPACE_BETWEEN_WIDGETS);
        this.id = id;
        parentActivity = activity;
    }

    @Override
    public int layoutResId() {
        return R.layout.space_between_widgets;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The row's existing layout params are changed in place, which needs them to be
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

        // getDimension returns pixels as a float and the cast drops the fraction, for example
        // 12.75 becomes 12.
        if (id != -1)
            lp.height = (int) parentActivity.getResources().getDimension(id);
        else
            lp.height = (int) parentActivity.getResources().getDimension(R.dimen.space_between_widgets);
        if (colorId != -1)
            viewHolder.itemView.setBackgroundColor(parentActivity.getResources().getColor(colorId));
        else
            viewHolder.itemView.setBackgroundColor(parentActivity.getResources().getColor(R.color.White));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * The colour is read on the next bind, so a call after binding shows only once the row is
     * bound again.
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llSpaceBetweenWidgets;

        public ViewHolder(View itemView) {
            super(itemView);
            llSpaceBetweenWidgets = (LinearLayout) itemView.findViewById(R.id.space_between_widgets);
        }
    }
}
