/*
 * Binds one navigation drawer row that shows either a category entry or, when the category is
 * null, a divider. The constructor takes the category, a click listener and the id of the selected
 * category. The optional setters for color, font size, last element and top padding only store
 * values that onBindViewHolder reads, so they must be called before the row is bound. Each bind
 * first resets selection and padding, then sets every visibility explicitly, because RecyclerView
 * reuses holders from other rows.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvilin.pojo.Category;

import app.binder.recycler.AbstractBinder;

public class NavigationCategoryBinder extends AbstractBinder<BinderWidgetTypes> {


    private Category category;
    private View.OnClickListener onClickListener;
    /**
     * Compared with category.getId() to decide which row is drawn as selected.
     */
    private long selectedCategoryId;
    private boolean showArrow = true;
    private Activity activity;
    /**
     * For colorId and fontSize, -1 means no override, so the default resources are used.
     */
    private int colorId = -1;
    private int fontSize = -1;


    private boolean isLastElement = false;
    private boolean paddingTop = false;


    protected NavigationCategoryBinder(Activity activity, BinderWidgetTypes binderWidgetTypes, Category category, View.OnClickListener onClickListener, long selectedCategoryId) {
        super(activity, binderWidgetTypes);
        this.category = category;
        this.onClickListener = onClickListener;
        this.selectedCategoryId = selectedCategoryId;
        this.activity = activity;

    }

    @Override
    public int layoutResId() {
        return R.layout.navigation_list_group;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Clears state a recycled holder may still carry from the row it showed before.
        viewHolder.categoryContainer.setSelected(false);
        viewHolder.navigationGroupText.setPadding(0, 0, 0, 0);



        if (category != null) {



            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.navigationGroupText.setVisibility(View.VISIBLE);
            String name = category.getName();
            // Example: with selectedCategoryId 7 and a category of id 7 named "Shoes", the text
            // becomes "<b>Shoes</b>" and is rendered bold through Html.fromHtml.
            if (category.getId() == selectedCategoryId) {
                name = "<b>" + name + "</b>";
                viewHolder.categoryContainer.setSelected(true);
            }
            viewHolder.navigationGroupText.setText(Html.fromHtml(name));
            viewHolder.categoryContainer.setOnClickListener(onClickListener);
            // The arrow is made visible first so a recycled row that had it hidden shows it again,
            // then hidden when there is no listener or showArrow is false.
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
            if (onClickListener == null || !showArrow)
                viewHolder.rightArrow.setVisibility(View.GONE);
            // A custom color also removes the background drawable, and the default branch restores
            // it, so recycled rows never keep the wrong background.
            if (colorId != -1) {
                viewHolder.navigationGroupText.setTextColor(activity.getResources().getColor(colorId));
                viewHolder.categoryContainer.setBackgroundDrawable(null);
            } else {
                viewHolder.navigationGroupText.setTextColor(activity.getResources().getColor(R.color.DarkGreyText));
                viewHolder.categoryContainer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.navigation_category_background));
            }

            // fontSize holds a dimension resource id, not a size, and getDimension returns pixels,
            // which is why COMPLEX_UNIT_PX is used.
            if (fontSize == -1)
                viewHolder.navigationGroupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.navigation_drawer_category_item_text_size));
            else
                viewHolder.navigationGroupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(fontSize));

            // Without the flag, the padding stays at the zero set at the start of the bind.
            if(paddingTop) {

                int paddingVertical = (int) getActivity().getResources().getDimension(R.dimen.navigation_drawer_first_item_padding_top);
                viewHolder.navigationGroupText.setPadding(0, paddingVertical, 0, 0);
            }


        } else {
            viewHolder.categoryLayout.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            int marginVertical = (int) activity.getResources().getDimension(R.dimen.navigation_item_divider_padding);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();

            // The last divider gets only a top margin, so no space is left below it; the margins
            // are written into the divider's existing layout params.
            if(isLastElement)
                layoutParams.setMargins(0,marginVertical,0,0);
            else
                layoutParams.setMargins(0, marginVertical, 0, marginVertical);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }


    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setLastElement(boolean lastElement) {
        isLastElement = lastElement;
    }

    public void setPaddingTop(boolean paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Looks up the row's views once per inflated view, and the casts require the layout to use
     * these view types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView navigationGroupText;
        RelativeLayout categoryLayout;
        RelativeLayout categoryContainer;
        View divider;

        ImageView rightArrow;

        public ViewHolder(View view) {
            super(view);
            navigationGroupText = (TextView) view.findViewById(R.id.tv_navigation_group);
            categoryLayout = (RelativeLayout) view.findViewById(R.id.rl_navigation_category);
            categoryContainer = (RelativeLayout) view.findViewById(R.id.rl_navigation_category_container);
            divider = view.findViewById(R.id.divider);
            rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
        }
    }

    /**
     * Has effect only when a click listener is set, since a null listener hides the arrow anyway.
     */
    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
