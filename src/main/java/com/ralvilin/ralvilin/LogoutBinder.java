/*
 * Gives the adapter a LOGOUT row: its layout, a plain holder around the inflated view, and on each
 * bind a click listener that hands taps to the listener stored at that moment.
 */
package com.ralvilin.ralvilin;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.binder.recycler.AbstractBinder;

/**
 * The "Logout" row at the end of the navigation drawer. A tap on it calls the
 * OnLogoutClickListener, if one is set.
 */
public class LogoutBinder extends AbstractBinder<BinderWidgetTypes> {
    /**
     * Read when the row is tapped, not when it is bound, so a listener set after binding still
     * gets taps; null makes taps do nothing.
     */
    private OnLogoutClickListener onLogoutClickListener;

    protected LogoutBinder(MainActivity activity) {
        super(activity, BinderWidgetTypes.LOGOUT);
    }

    public void setOnLogoutClickListener(OnLogoutClickListener onLogoutClickListener) {
        this.onLogoutClickListener = onLogoutClickListener;
    }

    @Override
    public int layoutResId() {
        return R.layout.logout_binder_row;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set on every bind, so the earlier listener of a recycled view is replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLogoutClickListener != null) {
                    onLogoutClickListener.onClick();
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLogoutClickListener {
        void onClick();
    }
}
