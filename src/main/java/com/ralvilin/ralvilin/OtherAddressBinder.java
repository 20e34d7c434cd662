/*
 * Binds one saved address into a row of the manage-addresses list and reports taps on its delete
 * control to a listener. The first row, judged by the position given at construction, gets no top
 * margin, and the others get a fixed gap. When addressCount is one, the delete control is hidden
 * and disabled, so the only remaining address cannot be removed from this row.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.pojo.Address;

import app.binder.recycler.AbstractBinder;

public class OtherAddressBinder extends AbstractBinder<BinderWidgetTypes> {

    private OnDeleteButtonClickListener onDeleteButtonClickListener;
    private ManageAddressesActivity parentActivity;
    private Address address;
    private int addressCount;
    private int position;

    /**
     * The activity must be a ManageAddressesActivity or the cast throws. addressCount and position
     * are fixed for the life of this binder.
     */
    protected OtherAddressBinder(Activity activity , int addressCount , Address address,int position) {
        super(activity, BinderWidgetTypes.OTHER_ADDRESS);
        this.addressCount = addressCount;
        this.address = address;
        this.parentActivity = (ManageAddressesActivity)activity;
        this.position = position;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public int layoutResId() {
        return R.layout.address_widget;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.container.getLayoutParams();
        // Uses the position captured at construction, not the adapter position passed into this
        // method.
        if(this.position==0)
            params.topMargin = 0;
        else params.topMargin = (int)parentActivity.getResources().getDimension(R.dimen.my_account_address_item_view_margin_top);
        viewHolder.tvAddress.setText(address.getAddress());
        viewHolder.tvLandmark.setText(address.getLandmark());
        viewHolder.tvCity.setText(address.getCity());
        viewHolder.tvPincode.setText(address.getPincode());

        // Only a count of exactly one hides the delete control; any other count, zero included,
        // shows and enables it.
        if( addressCount == 1 ){
            viewHolder.rlDelete.setVisibility(View.GONE);
            viewHolder.btDelete.setEnabled(false);
        }
        else {
            viewHolder.rlDelete.setVisibility(View.VISIBLE);
            viewHolder.btDelete.setEnabled(true);
        }

        // The listener is attached even while the control is hidden, but a view set to GONE
        // receives no taps. The tap hands over this binder's Address object, so the receiver knows
        // which entry to delete.
        viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( onDeleteButtonClickListener != null ){
                    onDeleteButtonClickListener.onClick(address);
                }

            }
        });
    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener onDeleteButtonClickListener){
        this.onDeleteButtonClickListener = onDeleteButtonClickListener;
    }

    /**
     * Finds the text fields, the delete icon, its surrounding layout and the outer container once
     * for each inflated row.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAddress;
        private TextView tvLandmark;
        private TextView tvCity;
        private TextView tvPincode;
        private ImageView btDelete;
        private RelativeLayout rlDelete;
        private LinearLayout container;

        public ViewHolder(View view) {
            super(view);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvLandmark = (TextView) view.findViewById(R.id.tv_landmark);
            tvCity = (TextView) view.findViewById(R.id.tv_city);
            tvPincode = (TextView) view.findViewById(R.id.tv_pincode);
            btDelete = (ImageView)view.findViewById(R.id.bt_delete);
            rlDelete = (RelativeLayout)view.findViewById(R.id.rl_delete_icon);
            container = (LinearLayout)view.findViewById(R.id.container);
        }
    }

    /**
     * Called with the address whose delete control was tapped.
     */
    public interface OnDeleteButtonClickListener{
        public void onClick(Address address);
    }
}
