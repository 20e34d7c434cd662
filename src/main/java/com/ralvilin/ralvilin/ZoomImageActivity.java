/*
 * Full-screen image viewer that pairs a swipeable pager of zoomable images with a horizontal
 * thumbnail strip, both built over the same URL list from the launching intent. Tapping a
 * thumbnail moves the pager. Each page selection scrolls the strip if needed and highlights the
 * matching thumbnail, which keeps the two in step. The close icon and the back key both just
 * finish the activity.
 */
package com.ralvilin.ralvilin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class ZoomImageActivity extends AppCompatActivity{

    private ImageView ivCross;
    private RecyclerView rvImages;
    private ViewPager vpZoomableImages;
    /**
     * Replaced in onCreate by the intent's list; both adapters share that same list instance.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private ZoomImageRecyclerViewAdapter zoomImageRecyclerViewAdapter;
    private ZoomImageCarouselAdapter zoomImageCarouselAdapter;

    private void exitWithAnimation(){
        finish();
    }

    private void setAdapter(){
        zoomImageRecyclerViewAdapter = new ZoomImageRecyclerViewAdapter(imageUrls, ZoomImageActivity.this);

        zoomImageRecyclerViewAdapter.setOnImageClickListener(new ZoomImageRecyclerViewAdapter.OnImageClickListener() {
            @Override
            public void onClick(int position) {
                // Smooth scroll; the pager then fires onPageSelected, which also updates the
                // thumbnail highlight.
                vpZoomableImages.setCurrentItem(position, true);
            }
        });

        rvImages.setAdapter(zoomImageRecyclerViewAdapter);
        rvImages.addItemDecoration(new ProductScrollerItemDecoration(this , R.dimen.zoom_image_item_view_offset));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvImages.setLayoutManager(layoutManager);

        zoomImageCarouselAdapter = new ZoomImageCarouselAdapter(imageUrls, ZoomImageActivity.this);
        vpZoomableImages.setAdapter(zoomImageCarouselAdapter);

        vpZoomableImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both return -1 when no thumbnail is fully visible, which makes the check below
                // scroll.
                int lastvenIn = layoutManager.findLastCompletelyVisibleItemPosition();
                int firstVisIn = layoutManager.findFirstCompletelyVisibleItemPosition();

                // Scrolls only when the page's thumbnail lies outside the fully visible range:
                // with 2..5 visible, page 7 scrolls so thumbnail 7 sits 100 pixels from the start
                // edge, while page 4 leaves the strip still.
                if((lastvenIn < position ||position < firstVisIn) ) {
                    layoutManager.scrollToPositionWithOffset(position, 100);
                }
                zoomImageRecyclerViewAdapter.changeSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void setClickListeners(){
       ivCross.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               exitWithAnimation();
           }
       });
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        rvImages = (RecyclerView)findViewById(R.id.rv_images);
        ivCross = (ImageView)findViewById(R.id.iv_cross);
        vpZoomableImages = (ViewPager)findViewById(R.id.vp_zoomable_images);

        final Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("largeImageUrls");
        intent.getStringExtra("largeImage");
        // A missing extra becomes an empty list, so both adapters report zero items instead of
        // failing on null.
        if(imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        // Runs only after imageUrls is settled, since both adapters keep the list reference they
        // receive.
        setAdapter();
        setClickListeners();
    }
}
