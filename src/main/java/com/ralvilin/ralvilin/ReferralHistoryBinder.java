/*
 * Binds one row of the referral history table, including the header row, into a recycler list. The
 * header is recognised by its content: the literal username Username makes every cell bold and
 * black, while other rows get normal weight and the secondary text colour. Each bind rewrites
 * style, text and divider visibility for all cells, so a recycled holder keeps nothing from
 * another row. Binding the last row counted by the WidgetBinder calls the OnScrollListener with
 * that position.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.listeners.OnScrollListener;
import com.ralvilin.pojo.ReferralHistory;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class ReferralHistoryBinder extends AbstractBinder<BinderWidgetTypes>
{
    private ReferralHistory referralHistory;
    private MainActivity parentActivity;
    private boolean showBottomDivider;
    private OnScrollListener onScrollListener;
    private WidgetBinder widgetBinder;

    /**
     * The activity must be a MainActivity; it is cast here and the cast fails otherwise.
     */
    protected ReferralHistoryBinder(Activity activity, ReferralHistory referralHistory, boolean showBottomDivider ) {
        super(activity, BinderWidgetTypes.INVITE_HISTORY_MODULE);
        this.referralHistory = referralHistory;
        parentActivity = (MainActivity) activity;
        this.showBottomDivider = showBottomDivider;
    }

    private void setBoldStyleToTextView(TextView textView)
    {
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(parentActivity.getResources().getColor(R.color.TextBlack));
    }

    private void setNormalStyleToTextView(TextView textView)
    {
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setTextColor(parentActivity.getResources().getColor(R.color.SecondaryText));
    }

    @Override
    public int layoutResId() {
        return R.layout.referral_history_item_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ViewHolder viewHolder = (ViewHolder) holder;

        if ("Username".equals(referralHistory.getUsername()))
        {
            setBoldStyleToTextView(viewHolder.tvUsername);
            setBoldStyleToTextView(viewHolder.tvJoinedDate);
            setBoldStyleToTextView(viewHolder.tvReferralZoppiesEarned);
            setBoldStyleToTextView(viewHolder.tvShopped);
        }

        else
        {
            setNormalStyleToTextView(viewHolder.tvUsername);
            setNormalStyleToTextView(viewHolder.tvJoinedDate);
            setNormalStyleToTextView(viewHolder.tvReferralZoppiesEarned);
            setNormalStyleToTextView(viewHolder.tvShopped);
        }

        // A null join time clears the cell so a recycled holder does not show another row's value.
        if(referralHistory.getJoinTime() != null)
        {
            String joinTime = referralHistory.getJoinTime();
            String str[] = joinTime.split(" ");
            // The header's join-time cell holds the column caption and is shown as is rather than
            // parsed. For other rows, only the text before the first space goes to the date
            // formatter.
            if (joinTime.equals("Joined Date"))
                viewHolder.tvJoinedDate.setText(joinTime);
            else
                viewHolder.tvJoinedDate.setText(StringUtils.getDateInEnglishFormat(str[0], true));
        }
        else
            viewHolder.tvJoinedDate.setText("");

        // Missing values become empty text for the same recycling reason.
        String userName = (referralHistory.getUsername() != null) ? referralHistory.getUsername() : "";
        String referralZoppiesEarned = (referralHistory.getReferralZoppiesEarned() != null)
                ? referralHistory.getReferralZoppiesEarned() : "";
        String shopped = (referralHistory.getShopped() != null) ? referralHistory.getShopped() : "";

        viewHolder.tvUsername.setText(userName);
        viewHolder.tvReferralZoppiesEarned.setText(referralZoppiesEarned);
        viewHolder.tvShopped.setText(shopped);

        if (showBottomDivider ){
            viewHolder.vDividerBottom.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.vDividerBottom.setVisibility(View.GONE);
        }

        // Runs only when both the WidgetBinder and the listener are set. With 20 rows, binding
        // position 19 calls onScroll(19); this repeats on every bind of that position, so
        // scrolling back to it reports again.
        if(widgetBinder != null && onScrollListener != null) {
            if(position == widgetBinder.getNumberOfRows() - 1) {
                onScrollListener.onScroll(position);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvUsername;
        public TextView tvJoinedDate;
        public TextView tvShopped;
        public TextView tvReferralZoppiesEarned;
        public View vDividerBottom;

        public ViewHolder (View itemView)
        {
            super(itemView);
            tvUsername = (TextView) itemView.findViewById(R.id.tv_username);
            tvJoinedDate = (TextView) itemView.findViewById(R.id.tv_joined_date);
            tvShopped = (TextView) itemView.findViewById(R.id.tv_shopped);
            tvReferralZoppiesEarned = (TextView) itemView.findViewById(R.id.tv_referral_zoppies_earned);
            vDividerBottom = itemView.findViewById(R.id.bottom_underline);
        }

    }

    /**
     * Supplies the row count that onBindViewHolder compares against; without it the end-of-list
     * call never fires.
     */
    public void setWidgetBinder(WidgetBinder widgetBinder) {
        this.widgetBinder = widgetBinder;
    }
}
