/*
 * Binder for a single row that shows a fixed offer string in a text view, using the ZOPPIE_OFFER
 * view type and its own layout.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class ZoppieOfferBinder extends AbstractBinder<BinderWidgetTypes>
{
    private MainActivity parentActivity;
    private String zoppieOffer;

    private static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvZoppieOffer;

        public ViewHolder(View itemView)
        {
            super(itemView);
            tvZoppieOffer = (TextView)itemView.findViewById(R.id.tv_zoppie_offer);
        }
    }

    protected ZoppieOfferBinder(Activity activity, String zoppieOffer)
    {
        super(activity, BinderWidgetTypes.ZOPPIE_OFFER);
        // The activity must be a MainActivity, or this cast throws ClassCastException.
        parentActivity = (MainActivity)activity;
        this.zoppieOffer = zoppieOffer;
    }

    @Override
    public int layoutResId() {
        return R.layout.zoppie_offer_binder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as holders of this view type come from a ZoppieOfferBinder,
        // because the list adapter creates them through the first binder with a matching type.
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.tvZoppieOffer.setText(zoppieOffer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }
}
