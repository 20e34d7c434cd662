/*
 * Binds the heading row above the list of other addresses. On each bind it reads the heading from
 * shared preferences and shows it with the first letter of every word capitalized. When nothing is
 * stored, the heading is left as it was.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.utils.StringUtils;

import app.binder.recycler.AbstractBinder;

public class OtherAddressesHeaderBinder  extends AbstractBinder<BinderWidgetTypes> {

    private Activity activity;

    protected OtherAddressesHeaderBinder(Activity activity) {
        super(activity, BinderWidgetTypes.OTHER_ADDRESS_HEADER);
        this.activity = activity;
    }

    @Override
    public int layoutResId() {
        return R.layout.address_list_widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // The value is read again on every bind, so a heading saved after this binder was created
        // still shows up the next time the row is bound.
        String addressListHeading = SharedPrefHelper.getAddressListHeadingInSharedPref(activity);
        if( addressListHeading != null ){
            viewHolder.tvAddressListHeading.setText(StringUtils.capitalizeFirstLetterOfEveryWord(addressListHeading));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvAddressListHeading;

        public ViewHolder(View view) {
            super(view);
            tvAddressListHeading = (TextView)view.findViewById(R.id.tv_address_list_heading);
        }
    }
}
