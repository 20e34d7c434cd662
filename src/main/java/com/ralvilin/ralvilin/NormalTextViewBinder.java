/*
 * A recycler binder that shows one fixed string in a single TextView row. The constructor stores
 * the string, and every bind writes it into the holder's text view, so a binder always shows the
 * same text. The holder looks up the text view once, when it is created.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

public class NormalTextViewBinder extends AbstractBinder<BinderWidgetTypes> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(final View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.tv_normal_text_view);
        }
    }

    private String text;

    protected NormalTextViewBinder(Activity activity, String text) {
        super(activity, BinderWidgetTypes.NORMAL_TEXT_VIEW);

        this.text = text;
    }

    @Override
    public int layoutResId() {
        return R.layout.normal_text_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder mViewHolder = (ViewHolder) holder;

        mViewHolder.textView.setText(text);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }
}
