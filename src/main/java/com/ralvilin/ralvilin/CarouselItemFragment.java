/*
 * Shows one carousel page: an image loaded with Glide, an optional description, and a tap that
 * passes the item to the click listener set by the pager adapter. The arguments "carouselItem" and
 * "scaleWidth" must be set before the view is created. On destroy it drops the listener and
 * detaches drawable callbacks across the whole view tree.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilin.pojo.CarouselItem;

public class CarouselItemFragment extends Fragment {

    private CarouselViewPageAdapter.CarouselViewPagerClickListener carouselViewPagerClickListener;
    private ImageView ivImage;
    private TextView tvDescription;
    private int scaleWidth;
    private View rootView;
    private CarouselItem carouselItem;
    private String link;

    public void setCarouselItemListener(CarouselViewPageAdapter.CarouselViewPagerClickListener carouselViewPagerClickListener) {
        this.carouselViewPagerClickListener = carouselViewPagerClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        carouselViewPagerClickListener = null;
        unbindDrawables(rootView);
    }

    /**
     * Recursive: each background drawable's callback is cleared so the drawable no longer refers
     * to its view, and each group is emptied after its children have been handled.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carousel_item_view, container, false);

        Bundle bundle = getArguments();
        // The arguments come from CarouselViewPageAdapter.getItem; a fragment created without them
        // fails here.
        carouselItem = (CarouselItem) bundle.getParcelable("carouselItem");
        scaleWidth = bundle.getInt("scaleWidth");

        ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
        tvDescription = (TextView) rootView.findViewById(R.id.tv_description);

        link = carouselItem.getLink();

        int carouselHeight = (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 140) / 320;

        // Any exception from starting the image load is swallowed, so the description and click
        // handler are still set up.
        try {
            Glide.with(this)
                    .load(carouselItem.getImage())
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .into(ivImage);
        }
        catch (Exception e) {
        }

        // A null description leaves the layout's text unchanged.
        if (carouselItem.getDescription() != null) {
            tvDescription.setText(carouselItem.getDescription());
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is null if it was never set or after onDestroy, and then a tap does
                // nothing.
                if (carouselViewPagerClickListener != null) {
                    carouselViewPagerClickListener.onCarouselItemClick(carouselItem);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is kept here, because onDestroy still needs it to unbind drawables.
        ivImage = null;
    }
}
