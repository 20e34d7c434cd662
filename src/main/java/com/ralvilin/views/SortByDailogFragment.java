/*
 * Shows a list of sort options as a dialog anchored to the bottom of the screen, and reports which
 * option the user picked. The caller must set the items, the currently selected param and the
 * listener before the view is created, because onCreateView reads them once to build one row per
 * item. Tapping a row sends that item's param to the listener and dismisses the dialog.
 */
package com.ralvilin.views;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.R;
import com.ralvilin.pojo.SortItem;

import java.util.ArrayList;

public class SortByDailogFragment extends DialogFragment {
    public   static final String DIALOG_TAG = "SORT_DIALOG";

    private ArrayList<SortItem> sortItems;
    private String              selectedSortItemParam;
    private ImageView           selectedRadioButton;

    private OnSortItemClickListener onSortItemClickListener;

    public SortByDailogFragment() {
        // Starts with an empty list and an empty selected param, so the dialog can be shown with
        // nothing set up: it then has no rows and no row is marked.
        sortItems = new ArrayList<SortItem>();
        selectedSortItemParam = "";
    }

    private void changeRadioButtonBackground(ImageView radioButton,int resource){
        // API 16 and newer use setBackground; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT>15)
            radioButton.setBackground(getResources().getDrawable(resource));
        else
            radioButton.setBackgroundDrawable(getResources().getDrawable(resource));
    }

    public ArrayList<SortItem> getSortItems() {
        return sortItems;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the dialog window
        // rather than from a container.
        View rootView = inflater.inflate(R.layout.sort_by_dialog_layout,null);
        LinearLayout sortItemsLayout=(LinearLayout)rootView.findViewById(R.id.ll_sort_by_items);

        int i=0;
        for(final SortItem sortItem:sortItems){
            final View sortItemView = inflater.inflate(R.layout.sort_item, null);
            // The tag lets the shared click handler find this row's item from the clicked view
            // alone.
            sortItemView.setTag(sortItem);
            TextView sortItemName = (TextView) sortItemView.findViewById(R.id.tv_name);
            final ImageView radioButton=(ImageView) sortItemView.findViewById(R.id.iv_radio_button);
            sortItemName.setText(sortItem.getName());
            // Items with a null param are never marked. If several items share the selected param,
            // each is filled, and selectedRadioButton ends up pointing at the last of them.
            if (sortItem.getParam()!=null){
                if (sortItem.getParam().equals(selectedSortItemParam)) {
                    selectedRadioButton = radioButton;
                    changeRadioButtonBackground(radioButton, R.drawable.radio_button_filled);
                }
            }
            // Only the final row drops its divider and gets an extra bottom margin; with three
            // items this happens when i is 2.
            if (i==sortItems.size()-1){
                sortItemView.findViewById(R.id.v_divider).setVisibility(View.GONE);
                RelativeLayout.LayoutParams radioButtonLayoutParams=(RelativeLayout.LayoutParams)radioButton.getLayoutParams();
                radioButtonLayoutParams.bottomMargin=(int) getActivity().getResources().getDimension(R.dimen.sort_item_end_radio_button_margin__bottom);
            }

            sortItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSortItemClickListener!=null){
                        // The param sent may be null if the item has none.
                        SortItem selectedSortItem=(SortItem)view.getTag();
                        onSortItemClickListener.onItemClick(selectedSortItem.getParam());
                    }
                    // Dismisses even when no listener is set; allowing state loss avoids an
                    // exception if the tap arrives after the activity has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            sortItemsLayout.addView(sortItemView);
            i++;
        }

        // Changes the window attributes in place, which pins the dialog to the bottom edge at full
        // width.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        wmlp.dimAmount = 0.5f;
        // The dim amount of 0.5 only takes effect together with FLAG_DIM_BEHIND.
        wmlp.flags|=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SortDialogAnimation_Window;
        return rootView;
    }

    public void setOnSortItemClickListener(OnSortItemClickListener onSortItemClickListener) {
        this.onSortItemClickListener = onSortItemClickListener;
    }

    public void setSelectedSortItemParam(String selectedSortItemParam) {
        this.selectedSortItemParam = selectedSortItemParam;
    }

    public void setSortItems(ArrayList<SortItem> sortItems) {
        this.sortItems = sortItems;
    }

    public interface OnSortItemClickListener{
        public void onItemClick(String param);
    }
}
