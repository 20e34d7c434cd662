/*
 * Binds the add-address form row, of type ADD_ADDRESS, in a RecyclerView of widgets. It inflates
 * add_address_widget and wires the pincode field's Done key and the Add button to two optional
 * callbacks. Each callback receives the ViewHolder, so it reads the address, area, landmark and
 * pincode fields itself. A callback can be set at any time before a tap; while one is null, its
 * event is ignored.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.binder.recycler.AbstractBinder;

@SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
public class AddNewAddressBinder extends AbstractBinder<BinderWidgetTypes> {
    private ManageAddressesActivity parentActivity;
    private OnBtAddClickListener onBtAddClickListener;
    private OnPincodeActionListener onPincodeActionListener;

    // The Activity must be a ManageAddressesActivity; any other type makes this cast throw.
    protected AddNewAddressBinder(Activity context) {
        super(context, BinderWidgetTypes.ADD_ADDRESS);
        parentActivity = (ManageAddressesActivity) context;
    }

    @Override
    public int layoutResId() {
        return R.layout.add_address_widget;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.etPincode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Only the Done action triggers the callback; Next, Go and other editor
                    // actions are ignored.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (onPincodeActionListener != null) {
                            onPincodeActionListener.onClick(viewHolder);
                        }
                    }
                } catch (Exception e) {
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs after the callback.
                return false;
            }
        });
        viewHolder.btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The field is read at tap time, so a listener set after binding still takes
                    // effect for rows already on screen.
                    if (onBtAddClickListener != null) {
                        onBtAddClickListener.onClick(viewHolder);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setOnBtAddClickListener(OnBtAddClickListener onBtAddClickListener) {
        this.onBtAddClickListener = onBtAddClickListener;
    }

    public void setOnPincodeActionListener(OnPincodeActionListener onPincodeActionListener) {
        this.onPincodeActionListener = onPincodeActionListener;
    }


    public interface OnPincodeActionListener {
        void onClick(ViewHolder viewHolder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public EditText etAddressLine1;
        public EditText etArea;
        public EditText etLandmark;
        public EditText etPincode;
        public Button btAdd;

        public ViewHolder(View widgetView) {
            super(widgetView);

            // Each field is null if its id is missing from the inflated layout.
            etAddressLine1 = (EditText) widgetView.findViewById(
                    R.id.et_address_line_1);
            etArea = (EditText) widgetView.findViewById(
                    R.id.et_area);
            etLandmark = (EditText) widgetView.findViewById(
                    R.id.et_landmark);
            etPincode = (EditText) widgetView.findViewById(
                    R.id.et_pincode);
            btAdd = (Button) widgetView.findViewById(
                    R.id.bt_add);
        }
    }

    public interface OnBtAddClickListener {
        void onClick(ViewHolder viewHolder);
    }
}
