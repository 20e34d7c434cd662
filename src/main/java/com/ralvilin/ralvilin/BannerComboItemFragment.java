/*
 * Builds one carousel page as a fragment from its arguments. It reads the "carouselItem" and
 * "scaleWidth" arguments, then loads the item's image with Glide using 6 dp rounded corners and
 * shows the description if there is one. A tap on the page is passed to the listener that was set
 * through setBannerViewPagerClickListener. When the fragment is destroyed it drops that listener
 * and strips drawable callbacks and children from its view tree.
 */
package com.ralvilin.ralvilin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.ralvilin.pojo.CarouselItem;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BannerComboItemFragment extends Fragment {
    private CarouselItem carouselItem;
    private int scaleWidth;


    private String link;
    private ImageView ivImage;
    private View rootView;
    private TextView tvDescription;

    private BannerComboViewPagerAdapter.BannerViewPagerClickListener bannerViewPagerClickListener;

    /**
     * Walks the tree depth first, clearing each background's callback, and empties each group only
     * after all its children are handled; a null view does nothing.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.banner_combo_item_view, container, false);
        // Requires arguments; BannerComboViewPagerAdapter.getItem supplies them with the
        // "carouselItem" parcelable and the "scaleWidth" int.
        Bundle data = getArguments();
        carouselItem = data.getParcelable("carouselItem");

        scaleWidth = data.getInt("scaleWidth");

        ivImage = (ImageView)rootView.findViewById(R.id.iv_image);
        tvDescription = (TextView)rootView.findViewById(R.id.tv_description);

        link = carouselItem.getLink();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int newWidth = width*140/320;

        try {
            Resources r = getActivity().getResources();
            // Converts 6 dp to pixels for the corner radius; at a density of 2.0 this gives 12.0,
            // which is cast to 12.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());
            Glide.with(this).load(carouselItem.getImage()).dontAnimate().centerCrop().placeholder(R.drawable.placeholder).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(getActivity(), (int) px, 0)}).into(ivImage);

        }catch (Exception e) {

        }

        // When the description is null, the text view keeps whatever the layout gives it.
        if (carouselItem.getDescription() != null) {
            tvDescription.setText(carouselItem.getDescription());
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a tap after onDestroy or after a null
                // is set is ignored.
                if (bannerViewPagerClickListener != null) {
                    bannerViewPagerClickListener.onCarouselItemClick(carouselItem);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener first means no click can reach the owner while the views are being
        // torn down.
        bannerViewPagerClickListener = null;
        unbindDrawables(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView stays referenced until onDestroy so that unbindDrawables can still walk it
        // there.
        ivImage = null;
    }

    public void setBannerViewPagerClickListener(BannerComboViewPagerAdapter.BannerViewPagerClickListener bannerViewPagerClickListener) {
        this.bannerViewPagerClickListener = bannerViewPagerClickListener;
    }
}
