/*
 * Adapts a list of Address objects to rows of address_list. Each row shows the street address, the
 * landmark, and the city with its pincode on three lines, and the row whose id matches the
 * checkout address gets the darker heading color. The list and the checkout address are held by
 * reference and are replaced together through updateList.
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

public class AddressListAdapter extends BaseAdapter {

    private ArrayList<Address> addressArrayList;
    private Context context;
    private Address checkoutAddress;

    /**
     * checkoutAddress must be non-null, because getView reads its id for every row.
     */
    public AddressListAdapter(Context context, ArrayList<Address> addressArrayList, Address checkoutAddress) {
        this.context = context;
        this.addressArrayList = addressArrayList;
        this.checkoutAddress = checkoutAddress;
    }

    @Override
    public int getCount() {
        return addressArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row skips inflation. Every row then sets its own background, text and icon
        // visibility below, so nothing carries over from the address it showed before.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.address_list, null);
        }
        Address address = addressArrayList.get(position);
        TextView tvAddressInfo = (TextView) convertView.findViewById(R.id.tv_addresses);
        ImageView ivAddressSelectionIcon = (ImageView) convertView.findViewById(R.id.iv_right_white_arrow);

        // Matches by id, not by object identity. A checkout id of 5 darkens only the rows whose
        // address id is 5, even when they are separate objects.
        if (checkoutAddress.getId() == address.getId()) {
            tvAddressInfo.setBackgroundColor(context.getResources().getColor(R.color.AddressHeadingDark));
        } else {
            tvAddressInfo.setBackgroundColor(context.getResources().getColor(R.color.AddressHeading));
        }

        String addressStringBuilder = (address.getAddress() + "\n" + address.getLandmark() + "\n" + address.getCity() + " - " + address.getPincode());
        tvAddressInfo.setText(addressStringBuilder);
        // The selection arrow is hidden on every row, the highlighted one included.
        ivAddressSelectionIcon.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Swaps in both references without notifying the ListView, which shows them only after
     * notifyDataSetChanged or a redraw.
     */
    public void updateList(ArrayList<Address> addressArrayList, Address checkoutAddress) {
        this.addressArrayList = addressArrayList;
        this.checkoutAddress = checkoutAddress;
    }
}
