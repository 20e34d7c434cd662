/*
 * Supplies one RecyclerView row that shows a heading string. The constructor stores the text under
 * the CENTRE_ALIGN_HEADER widget type. onCreateViewHolder wraps the inflated
 * center_align_title_header layout in a ViewHolder, which finds its TextView once, and
 * onBindViewHolder copies the stored heading into that view.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class CenterAlignTitleHeader extends AbstractBinder<BinderWidgetTypes>{
    String heading;
    protected CenterAlignTitleHeader(Activity activity,String heading) {
        super(activity, BinderWidgetTypes.CENTRE_ALIGN_HEADER);
        this.heading = heading;
    }

    @Override
    public int layoutResId() {
        return R.layout.center_align_title_header;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because this binder's own onCreateViewHolder built the holder; a holder
        // of another class would throw ClassCastException.
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.tvHeadingTitle.setText(heading);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View inflatedView) {
        return new ViewHolder(inflatedView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHeadingTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            tvHeadingTitle = (TextView) itemView.findViewById(R.id.tv_heading_title);
        }
    }
}
