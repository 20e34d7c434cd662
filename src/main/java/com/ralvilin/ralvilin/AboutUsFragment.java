/*
 * Builds the About Us screen from JSON cached in SharedPreferences. It appends up to three
 * sections to the inherited linearLayout, always in this order: the offer list, the value
 * propositions, then the footer headings. Each section is read, parsed and added inside its own
 * try block, so a missing or malformed entry skips only that section. Stored strings default to
 * "", which the org.json constructors reject, so a section that was never saved is left out. When
 * the view is destroyed, the drawables of the inflated hierarchy are released.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvilin.pojo.ValueProp;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsFragment extends BaseFragment {

    private ArrayList<ValueProp> valueProps = new ArrayList<>();
    private ArrayList<String> offerList = new ArrayList<>();
    private JSONObject jsonObjectFooterData;
    private SharedPreferences sharedPreferences;

    /**
     * Adds one heading view per top-level key, in the key iteration order of jsonObjectFooterData.
     * Each key's value must itself be a JSON object. If one is not, the loop stops there and keeps
     * the views already added.
     */
    private void addFooterDataToContainer() {
        try {
            for (Iterator<String> iterator = jsonObjectFooterData.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                JSONObject jsonObject = jsonObjectFooterData.getJSONObject(key);
                View headingItem = intializeFooterItemView(key, jsonObject);
                linearLayout.addView(headingItem);
            }

        } catch (Exception e) {
        }
    }

    private void addOfferList() {
        // The section view is added to the page first; the adapter wrapping offerList is then set
        // on rvOfferList, after intializeOfferListView has built the section.
        View offerListContainerView = intializeOfferListView();
        linearLayout.addView(offerListContainerView);
        offerListRecyclerViewAdapter = new OfferListRecyclerViewAdapter(offerList, context);
        rvOfferList.setAdapter(offerListRecyclerViewAdapter);
    }

    private void addValuePropsToContainer() {
        View valuePropContainerView = intializeValuePropsView();
        linearLayout.addView(valuePropContainerView);
        valuePropsRecyclerViewAdapter = new ValuePropsRecyclerViewAdapter(valueProps, context);
        rvValueProps.setAdapter(valuePropsRecyclerViewAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = super.onCreateView(inflater, container, savedInstanceState);
        // All content below is read synchronously from SharedPreferences, so the inherited
        // progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);
        enableRefreshing();
        try {
            sharedPreferences = context.getSharedPreferences("Offer_List_data", Context.MODE_PRIVATE);
            String stringJsonString = sharedPreferences.getString("offers_JSONArray", "");
            JSONArray offersJsonArray = new JSONArray(stringJsonString);
            for (int i = 0; i < offersJsonArray.length(); i++) {
                offerList.add(offersJsonArray.getString(i));
            }
            // Runs only after every element has parsed. A failure part way leaves the earlier
            // strings in offerList but adds no section to the screen.
            addOfferList();
        } catch (Exception e) {
        }

        try {
            sharedPreferences = context.getSharedPreferences("Footer_Data", Context.MODE_PRIVATE);
            String jsonArrayString = sharedPreferences.getString("valueProps_JSONArray", "");
            JSONArray valuePropsJsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < valuePropsJsonArray.length(); i++) {
                // Every element must be a JSON object; the first one that is not ends the block
                // before the section is added.
                valueProps.add(new ValueProp(valuePropsJsonArray.getJSONObject(i)));
            }
            addValuePropsToContainer();
        } catch (Exception e) {
        }

        try {
            sharedPreferences = context.getSharedPreferences("Footer_Data", Context.MODE_PRIVATE);
            String jsonString = sharedPreferences.getString("footerData_JSONObject", "");
            jsonObjectFooterData = new JSONObject(jsonString);
            addFooterDataToContainer();
        } catch (Exception e) {
        }
        return containerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            unbindDrawables(containerView);
            // Cleared after its drawables are unbound, so the fragment holds no reference to the
            // destroyed hierarchy.
            containerView = null;
        } catch (Exception e) {
        }
    }
}
