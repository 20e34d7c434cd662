/*
 * Shows a dialog pinned to the top of the window that lists saved addresses for one delivery type,
 * home delivery or store pick up, with the stored default address moved to the front. Tapping a
 * delivery type swaps the list, the heading and the add-address row, then resizes the list
 * container. Tapping an address opens a Yes/No confirmation; Yes passes that address to the
 * AddressChangeListener and closes this dialog. Set both listeners before the dialog is shown,
 * because a tap made while its listener is null does nothing and leaves the dialog open.
 */
package com.ralvilin.ralvilin;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Address;
import com.ralvilin.utils.UserInterfaceUtils;
import com.ralvilin.utils.WidgetUtils;
import com.ralvilin.views.CommonDialogFragment;

import java.util.ArrayList;

public class AddressChangeDialogFragment extends DialogFragment {

    private ArrayList<Address> addresses;
    private AddressChangeListener addressChangeListener;
    private AddNewAddressClickListener addNewAddressClickListener;
    private HeaderViewAddressListAdapter headerViewAddressListAdapter;

    private RelativeLayout rlAddNewAddress, rlHeader;
    private LinearLayout llAddressListContainer, llDeliveryOptionsLayout, llPickUp, llHomeDelivery, llAddressToolBar;
    private ListView lvAddressList;
    private TextView tvAddressSelectionHeading;
    private ImageView ivRadioPickUp, ivRadioHomeDelivery, ivDropdown;

    /**
     * Only the exact string "Pick Up" selects store addresses; any other value reads home delivery
     * addresses. The entry whose id equals the stored default id is then moved to index 0. For
     * example, ids [4, 7, 9] with default 9 become [9, 4, 7]; with no match the order is
     * unchanged.
     */
    private ArrayList<Address> getAddresses(String deliveryType) {

        long defaultAddressId = SharedPrefHelper.getAddressIdFromSharedPref(getContext());

        ArrayList<Address> tempAddresses;
        if(deliveryType.equals("Pick Up")){
            tempAddresses = WidgetUtils.getAllPickUpAddressFromDB(getContext());
        }
        else{
            tempAddresses = WidgetUtils.getAllDeliveryAddressFromDB(getContext());
        }

        // Moving a match to the front shifts only the entries before it, so the indices after i
        // that the loop has yet to visit still point at the same items.
        for (int i = 0; i < tempAddresses.size(); i++) {
            if (defaultAddressId == tempAddresses.get(i).getId()) {
                setItemAtFirstInList(tempAddresses, i);
            }
        }

        return tempAddresses;
    }

    /**
     * Caps the list container at address_change_Dialog_list_max_height. Example: if the rows
     * measure 300px and the max is 500px, min gives 300, which equals the list height, so the
     * container goes back to WRAP_CONTENT. With 800px of rows the container is fixed at 500px, and
     * the rest is reached by scrolling the ListView.
     */
    private void setAddressListContainerHeight() {
        int addressListHeight = UserInterfaceUtils.getListViewHeightBasedOnChildren(lvAddressList);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final int maxHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.address_change_Dialog_list_max_height);

        layoutParams.height = Math.min(addressListHeight, maxHeight);

        if(layoutParams.height==addressListHeight) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        llAddressListContainer.setLayoutParams(layoutParams);
    }

    private void setHomeDeliveryButtonBackgroundSelected() {

        // setBackground exists only from API 16; older versions use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= 16) {
            ivRadioHomeDelivery.setBackground(getResources().getDrawable(R.drawable.radio_button_filled));
            ivRadioPickUp.setBackground(getResources().getDrawable(R.drawable.radio_button_default));
        } else {
            ivRadioHomeDelivery.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_filled));
            ivRadioPickUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_default));
        }

        tvAddressSelectionHeading.setText("Select an address to deliver");
        rlAddNewAddress.setVisibility(View.VISIBLE);
        // Removes the bottom padding that pick-up mode adds.
        llAddressToolBar.setPadding(0, 0, 0, 0);
    }

    /**
     * Index 0 needs no move. Otherwise the item is removed and reinserted at the front, and the
     * other items keep their relative order.
     */
    private void setItemAtFirstInList(ArrayList<Address> addresses, int index) {
        if (index != 0) {
            Address address = addresses.get(index);
            addresses.remove(index);
            addresses.add(0, address);
        }
    }

    private void setPickUpButtonBackgroundSelected() {

        if (Build.VERSION.SDK_INT >= 16) {
            ivRadioHomeDelivery.setBackground(getResources().getDrawable(R.drawable.radio_button_default));
            ivRadioPickUp.setBackground(getResources().getDrawable(R.drawable.radio_button_filled));
        } else {
            ivRadioHomeDelivery.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_default));
            ivRadioPickUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_button_filled));
        }

        tvAddressSelectionHeading.setText("Select a store to Pick up");
        // In pick-up mode the add-address row is hidden, and a bottom padding of 20dp, converted
        // to pixels with the screen density, is applied to the toolbar.
        rlAddNewAddress.setVisibility(View.GONE);
        int paddingDP = 20;
        int bottomPadding = UserInterfaceUtils.dpToPixelConversion(paddingDP, getResources().getDisplayMetrics().density);
        llAddressToolBar.setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Asks for confirmation before switching. The address reaches addressChangeListener only
     * through Yes, and this dialog closes only after the listener has run. No gets a null
     * listener, so nothing changes here.
     */
    public void changeAddress(final Address address){
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        String message = "Are you sure you want to change the address? Some products may be removed from cart due to change of address";
        commonDialogFragment.setMessage(message);
        commonDialogFragment.setPositiveButton("OK", null);
        commonDialogFragment.setPositiveButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressChangeListener != null) {
                    addressChangeListener.onAddressChange(address);
                    dismissAllowingStateLoss();
                }
            }
        });
        commonDialogFragment.setNegativeButton("No", null);

        // If showing fails, for example when getActivity() is null or its state is already saved,
        // the exception is swallowed and the tap has no visible effect.
        try {
            commonDialogFragment.show(getActivity().getSupportFragmentManager(), "ALERT");
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.address_toolbar, null);

        llAddressToolBar = (LinearLayout) rootView.findViewById(R.id.address_toolbar);
        llAddressListContainer = (LinearLayout) llAddressToolBar.findViewById(R.id.address_list_container);
        lvAddressList = (ListView) llAddressListContainer.findViewById(R.id.address_list);
        llDeliveryOptionsLayout = (LinearLayout) llAddressToolBar.findViewById(R.id.ll_delivery_type_selection);
        tvAddressSelectionHeading = (TextView) llAddressToolBar.findViewById(R.id.tv_address_selection_heading);
        rlAddNewAddress = (RelativeLayout) llAddressToolBar.findViewById(R.id.rl_add_new_address_view);

        llHomeDelivery = (LinearLayout) llDeliveryOptionsLayout.findViewById(R.id.ll_home_delivery);
        llPickUp = (LinearLayout) llDeliveryOptionsLayout.findViewById(R.id.ll_pick_up);
        ivRadioHomeDelivery = (ImageView) llDeliveryOptionsLayout.findViewById(R.id.iv_radio_home_delivery);
        ivRadioPickUp = (ImageView) llDeliveryOptionsLayout.findViewById(R.id.iv_radio_pick_up);

        ivDropdown = (ImageView) llAddressToolBar.findViewById(R.id.iv_dropdown);
        rlHeader = (RelativeLayout) llAddressToolBar.findViewById(R.id.rl_header);
        ivDropdown.setRotation(270);

        // Tapping the header closes the dialog without changing the address.
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        llHomeDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHomeDeliveryButtonBackgroundSelected();
                // Each toggle fetches the list again from the database instead of reusing the
                // addresses field. The height is measured after the adapter update because it
                // depends on the new rows.
                ArrayList<Address> tempAddresses = getAddresses("Home Delivery");
                headerViewAddressListAdapter.updateAddressList(tempAddresses);
                setAddressListContainerHeight();
            }
        });

        llPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickUpButtonBackgroundSelected();
                ArrayList<Address> tempAddresses = getAddresses("Pick Up");
                headerViewAddressListAdapter.updateAddressList(tempAddresses);
                setAddressListContainerHeight();
            }
        });

        // Starts with an empty list; the real list is supplied further down, once the delivery
        // type is known.
        headerViewAddressListAdapter = new HeaderViewAddressListAdapter(new ArrayList<Address>(), getContext());
        headerViewAddressListAdapter.setOnAddressItemClickListener(new HeaderViewAddressListAdapter.OnAddressItemClickListener() {
            @Override
            public void onAddressClick(Address address) {
                changeAddress(address);
            }
        });
        lvAddressList.setAdapter(headerViewAddressListAdapter);

        rlAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only after the listener has run; with no listener set, the tap is
                // ignored.
                if (addNewAddressClickListener != null) {
                    addNewAddressClickListener.onClick();
                    dismissAllowingStateLoss();
                }
            }
        });

        long defaultAddressId = SharedPrefHelper.getAddressIdFromSharedPref(getContext());
        // The stored default address is given to the adapter separately from the list.
        Address defaultAddress = WidgetUtils.getAddressFromDB(defaultAddressId, getContext());

        String lastDeliveryTypeSelected = SharedPrefHelper.getDeliveryTypeFromSharedPref(getContext());
        // The same exact-string rule as in getAddresses picks the initial mode from the last saved
        // delivery type.
        if(lastDeliveryTypeSelected.equals("Pick Up")){
            addresses = getAddresses("Pick Up");
            setPickUpButtonBackgroundSelected();
        }
        else{
            addresses = getAddresses("Home Delivery");
            setHomeDeliveryButtonBackgroundSelected();
        }

        headerViewAddressListAdapter.updateDefaultAddress(defaultAddress);
        headerViewAddressListAdapter.updateAddressList(addresses);

        // Runs after the adapter has its rows, so the measurement covers them.
        setAddressListContainerHeight();

        // With no pick-up stores, the delivery-type switch is hidden and the dropdown icon is
        // shown instead. This check makes its own database read.
        if(WidgetUtils.getAllPickUpAddressFromDB(getContext()).size()==0)
        {
            llDeliveryOptionsLayout.setVisibility(View.GONE);
            ivDropdown.setVisibility(View.VISIBLE);
        }
        else{
            llDeliveryOptionsLayout.setVisibility(View.VISIBLE);
            ivDropdown.setVisibility(View.GONE);
        }

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.FILL_HORIZONTAL|Gravity.TOP;
        TypedValue tv = new TypedValue();
        // The fallback y offset comes from AddressDialogFragmentYPosition in dp. It is replaced by
        // the theme's actionBarSize when that attribute resolves, so with TOP gravity the dialog
        // starts one action-bar height below the top.
        int actionBarHeight = UserInterfaceUtils.dpToPixelConversion(UserInterfaceUtils.AddressDialogFragmentYPosition, getResources().getDisplayMetrics().density);

        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)){
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        }
        params.y = actionBarHeight;
        // Dims the content behind to half; dimAmount applies only because FLAG_DIM_BEHIND is set
        // on the next line.
        params.dimAmount=0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A tap outside the dialog also dismisses it, just as a tap on the header does.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AddressDialogAnimation_Window;
        return rootView;
    }

    public void setAddNewAddressClickListener(AddNewAddressClickListener addNewAddressClickListener) {
        this.addNewAddressClickListener = addNewAddressClickListener;
    }

    public void setOnAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    public interface AddressChangeListener {
        void onAddressChange(Address address);
    }

    public interface AddNewAddressClickListener {
        void onClick();
    }
}
