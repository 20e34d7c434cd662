/*
 * Pager adapter that inflates one zoomable image page per URL. Each new page shows the placeholder
 * at once. Half a second later it resets zoom and loads its URL through Picasso, with a
 * missing-image drawable on error. Each page object is the view itself, so destroyItem removes it
 * and isViewFromObject compares by identity.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ralvilin.views.TouchImageView;

import java.util.ArrayList;

public class ZoomImageCarouselAdapter extends PagerAdapter {

    private ArrayList<String> imageUrls;
    private Activity activity;


    public ZoomImageCarouselAdapter(ArrayList<String> imageUrls, Activity activity) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }


    private void renderPlaceHolder(TouchImageView ivProduct){
        try {
            Picasso.with(activity)
                    .load(R.drawable.placeholder)
                    .into(ivProduct);
        }
        catch(Exception e){

        }
    }

    private void setImage(String url, TouchImageView ivProduct) {
        // Returns the view to its unzoomed state before loading.
        ivProduct.resetZoom();
        try {
            Picasso.with(activity)
                    .load(url)
                    .error(R.drawable.missingimagegr200)
                    .placeholder(R.drawable.placeholder)
                    .into(ivProduct);
        }
        catch(Exception e){
            // If starting the URL load throws, the missing-image drawable is loaded in its place.
            Picasso.with(activity)
                    .load(R.drawable.missingimagegr200)
                    .placeholder(R.drawable.placeholder)
                    .into(ivProduct);
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.zoom_image_carousel_item_view , container , false);
        final TouchImageView imageView = (TouchImageView)view.findViewById(R.id.iv_zoom_image);
        renderPlaceHolder(imageView);
        // A Handler made here posts to the current thread's looper, the thread ViewPager calls
        // instantiateItem on; the delay is 500 milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards the delayed read; position is the page index captured when the page was
                // created.
                if (imageUrls.size() > 0) {
                    setImage(imageUrls.get(position), imageView);
                }
            }
        }, 500);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
