/*
 * Adapts a list of addresses for a list view. Each row shows the address, landmark, and city with
 * pincode, and ticks the one whose id matches the default address. Tapping a row reports it to the
 * registered listener unless that row is already the default. The default is stored apart from the
 * list and is compared again on each getView call.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilin.pojo.Address;

import java.util.ArrayList;

public class HeaderViewAddressListAdapter extends BaseAdapter {

    private ArrayList<Address> addresses;
    private Context context;
    private Address defaultAddress;

    /**
     * Optional; while it is null, row taps are ignored.
     */
    private OnAddressItemClickListener onAddressItemClickListener;

    /**
     * Interface for address item click
     */
    public interface OnAddressItemClickListener {
        void onAddressClick(Address address);
    }

    /**
     * Constructor to pass parameters to the adapter
     *
     * @param addresses Array list of the address
     * @param context   the context of the activity
     */
    public HeaderViewAddressListAdapter(ArrayList<Address> addresses, Context context) {
        this.addresses = addresses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so a view is inflated only when none is passed in, and everything
        // below is reset on every call.
        if (convertView == null) {

            final LayoutInflater addressLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = addressLayoutInflater.inflate(R.layout.address_list_item_view, null);
        }

        final Address address = (Address) getItem(position);

        TextView tvAddressView = (TextView) convertView.findViewById(R.id.tv_address_view);
        final ImageView ivDefaultTick = (ImageView) convertView.findViewById(R.id.iv_default_tick);

        tvAddressView.setText(address.getAddress() + "\n"
                + address.getLandmark() + "\n"
                + address.getCity()
                + " - "
                + address.getPincode());

        // Both branches set the tick, so a recycled row never keeps the previous row's icon.
        if(defaultAddress != null && address.getId() == defaultAddress.getId()){
            ivDefaultTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected_tick));
        }else{
            ivDefaultTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_default_tick));
        }

        // A new listener is attached on each bind so it captures this row's address and position,
        // not those of the row that used the view before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onAddressItemClickListener != null){
                    if(defaultAddress == null || address.getId() != defaultAddress.getId()) {
                        onAddressItemClickListener.onAddressClick((Address) getItem(position));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Method to pass updated address details to Adapter while refreshing list
     *
     * @param addresses Array of addresses
     */
    protected void updateAddressList(ArrayList<Address> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value. Rows change their tick when the list next calls getView, for example
     * after updateAddressList calls notifyDataSetChanged.
     */
    protected void updateDefaultAddress(Address defaultAddress){
        this.defaultAddress = defaultAddress;
    }

    public void setOnAddressItemClickListener(OnAddressItemClickListener onAddressItemClickListener){
        this.onAddressItemClickListener = onAddressItemClickListener;
    }

}
