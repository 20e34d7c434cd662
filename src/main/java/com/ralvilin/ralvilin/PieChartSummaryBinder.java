/*
 * Shows a donut chart of quantities. The chart data is built once in the constructor: one slice
 * per value, coloured by its index through UserInterfaceUtils. The centre shows the slice count
 * over a label chosen by the type string. Binding only attaches the prebuilt data and turns off
 * rotation, selection and touch.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvilin.utils.UserInterfaceUtils;

import app.binder.recycler.AbstractBinder;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class PieChartSummaryBinder extends AbstractBinder<BinderWidgetTypes> {

    public static final String PIE_CHART_TYPE_CATEGORY = "category";
    public static final String PIE_CHART_TYPE_BRAND = "brand";

    private PieChartData pieChartData;

    /**
     * Example: quantities [3, 5, 2] with type "Category" give three slices, with "3" and the
     * categories string in the centre. type must be non-null. A type matching neither constant
     * leaves the second centre line unset.
     */
    protected PieChartSummaryBinder(Activity context, ArrayList<Float> quantity, String type) {
        super(context, BinderWidgetTypes.PIE_CHART_SUMMARY);

        List<SliceValue> values = new ArrayList<SliceValue>();
        for(int i = 0; i < quantity.size(); i++) {
            SliceValue sliceValue = new SliceValue(quantity.get(i),
                UserInterfaceUtils.getSliceColorForIndex(i));

            values.add(sliceValue);
        }
        pieChartData = new PieChartData(values);

        pieChartData.setHasLabels(false);
        pieChartData.setHasLabelsOnlyForSelected(false);
        pieChartData.setHasLabelsOutside(false);
        pieChartData.setHasCenterCircle(true);
        pieChartData.setCenterCircleScale(0.59f);

        pieChartData.setSlicesSpacing(0);
        // The centre shows how many values were given, not their sum.
        pieChartData.setCenterText1(""+values.size());

        Typeface tf = Typeface.create("san-serif", Typeface.BOLD);
        pieChartData.setCenterText1Typeface(tf);
        // The dimension comes back in pixels; px2sp converts it with the scaled density into the
        // sp size the setter expects.
        pieChartData.setCenterText1FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp(getActivity().getResources().getDisplayMetrics().scaledDensity, (int) getActivity().getResources().getDimension(R.dimen.pie_chart_center_primary_text_size)));
        pieChartData.setCenterText1Color(getActivity().getResources().getColor(R.color.ButtonTextNormal));

        if(type.equalsIgnoreCase(PIE_CHART_TYPE_CATEGORY)) {
            pieChartData.setCenterText2(getActivity().getString(R.string.categories));
        }
        else if(type.equalsIgnoreCase(PIE_CHART_TYPE_BRAND)) {
            pieChartData.setCenterText2(getActivity().getString(R.string.brands));
        }

        pieChartData.setCenterText2Typeface(tf);
        pieChartData.setCenterText2FontSize(lecho.lib.hellocharts.util.ChartUtils.px2sp(getActivity().getResources().getDisplayMetrics().scaledDensity, (int) getActivity().getResources().getDimension(R.dimen.pie_chart_center_secondary_text_size)));
        pieChartData.setCenterText2Color(getActivity().getResources().getColor(R.color.properties_quantity_color));
    }

    @Override
    public int layoutResId() {

        return R.layout.monthly_summary_pie_chart;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder _holder = (ViewHolder) holder;
        // Every bind reuses the same PieChartData instance built in the constructor.
        _holder.pieChartView.setPieChartData(pieChartData);
        _holder.pieChartView.setChartRotationEnabled(false);
        _holder.pieChartView.setValueSelectionEnabled(false);
        _holder.pieChartView.setValueTouchEnabled(false);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public PieChartView pieChartView;

        public ViewHolder(View v) {
            super(v);
            pieChartView = (PieChartView) v.findViewById(R.id.pie_chart_summary);
        }
    }
}
