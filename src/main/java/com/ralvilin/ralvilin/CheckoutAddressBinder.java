/*
 * Binds the checkout card that shows the delivery address. On each bind it reads the saved address
 * id through SharedPrefHelper, loads that Address through WidgetUtils, and formats it as text, or
 * shows empty text when no address is found. Tapping the edit icon asks the MainActivity host to
 * open its address-change dialog and logs the event. The constructor casts its activity to
 * MainActivity, so this binder works only inside that activity.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Address;
import com.ralvilin.utils.CrashlyticsUtils;
import com.ralvilin.utils.WidgetUtils;

import app.binder.recycler.AbstractBinder;

public class CheckoutAddressBinder extends AbstractBinder<BinderWidgetTypes> {

    private String cardHeading;
    private MainActivity parentActivity;

    protected CheckoutAddressBinder(Activity activity, String cardHeading) {
        super(activity, BinderWidgetTypes.CHECKOUT_ADDRESS);
        // Any Activity other than a MainActivity makes this cast throw ClassCastException.
        this.parentActivity=(MainActivity)activity;
        this.cardHeading=cardHeading;
    }

    @Override
    public int layoutResId() {
        return R.layout.card_heading_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.tvCardHeading.setText(this.cardHeading);

        // The id is read on every bind rather than in the constructor, so a rebind shows an
        // address that was changed through the dialog.
        long addressId=SharedPrefHelper.getAddressIdFromSharedPref(parentActivity);
        Address address= WidgetUtils.getAddressFromDB(addressId, parentActivity);
        if(address!=null){
            // Example: address "12 Main St", landmark "Near park", city "Springfield" and pincode
            // "12345" give three lines: "12 Main St", "Near park", "Springfield - 12345".
            String addressText=address.getAddress()+"\n"+address.getLandmark()+"\n"+address.getCity()+" - "+address.getPincode();
            vh.tvSelectedAddress.setText(addressText);
        }else {
            // Setting empty text clears any address left in a recycled holder from an earlier
            // bind.
            vh.tvSelectedAddress.setText("");
        }
        vh.ivAddressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(parentActivity!=null){
                    parentActivity.showAddressChangeDialog();
                    CrashlyticsUtils.trackOpenAddressChangeDialog("Checkout",parentActivity);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View inflatedView) {
        return new ViewHolder(inflatedView);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCardHeading;
        private TextView tvSelectedAddress;
        private ImageView ivAddressEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvCardHeading = (TextView) itemView.findViewById(R.id.tv_card_heading);
            this.tvSelectedAddress = (TextView) itemView.findViewById(R.id.tv_selected_address);
            this.ivAddressEdit = (ImageView) itemView.findViewById(R.id.iv_edit_address);
        }

    }
}
