/*
 * A plain PagerAdapter that inflates one banner view per carousel item, with no fragments
 * involved. Each page maps one-to-one onto the list, because getCount returns the list size. Each
 * view loads its image through Glide with 6 dp rounded corners, sets its description, and reports
 * taps to an OnItemClickListener. Calling resetPageClickListener silences taps on every page,
 * including pages already built.
 */
package com.ralvilin.ralvilin;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.ralvilin.pojo.CarouselItem;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;

public class BannerComboPagerAdapter extends PagerAdapter {

    public static int LOOPS_COUNT = 10000;


    private ArrayList<CarouselItem> carouselItems = new ArrayList<CarouselItem>();
    private MainActivity parentActivity;
    private OnItemClickListener onItemClickListener;


    public BannerComboPagerAdapter(ArrayList<CarouselItem> carouselItems, MainActivity parentActivity,OnItemClickListener onItemClickListener) {
        this.carouselItems = carouselItems;
        this.parentActivity = parentActivity;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The page key is the view itself, which instantiateItem returns, so removing it undoes the
     * addView there.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return carouselItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // The view is inflated with attachToRoot false and then added once at the end, after it is
        // filled in.
        View v = parentActivity.getLayoutInflater().inflate(R.layout.banner_combo_item_view, container, false);


        // Because getCount is the list size, position is a direct index from 0 to size minus 1.
        final CarouselItem carouselItem = carouselItems.get(position);

        ImageView ivImage = (ImageView)v.findViewById(R.id.iv_image);
        TextView tvDescription = (TextView)v.findViewById(R.id.tv_description);

        String link = carouselItem.getLink();
        int width = parentActivity.getWindowManager().getDefaultDisplay().getWidth();
        int newWidth = width*140/320;

        try {
            Resources r = parentActivity.getResources();
            // The corner radius is 6 dp in pixels, truncated to an int when passed to the
            // transformation.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());
            Glide.with(parentActivity).load(carouselItem.getImage()).dontAnimate().centerCrop().placeholder(R.drawable.placeholder).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(parentActivity, (int) px, 0)}).into(ivImage);

        }catch (Exception e) {

        }

        if (carouselItem.getDescription() != null) {
            tvDescription.setText(carouselItem.getDescription());
        }

        // Each page captures its own final item. The listener field is read only when a tap
        // happens, so resetPageClickListener also affects existing pages.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(carouselItem);
                }
            }
        });

        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, matching the view object that instantiateItem returned.
        return view == (object);
    }

    public void resetPageClickListener() {
        this.onItemClickListener = null;
    }



    public interface OnItemClickListener{

        void onClick(CarouselItem carouselItem);
    }
}
