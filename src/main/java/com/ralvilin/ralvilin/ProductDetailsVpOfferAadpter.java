/*
 * Supplies one pager page per Offer, each showing the offer description and an image loaded with
 * Picasso. instantiateItem inflates the page, adds it to the container and returns the view itself
 * as the page key. isViewFromObject therefore compares by identity, and destroyItem removes that
 * same object. Both of those methods cast the key to LinearLayout, so the page layout's root must
 * be one. setOffers replaces the list and notifies the pager.
 */
package com.ralvilin.ralvilin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvilin.pojo.Offer;
import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;

public class ProductDetailsVpOfferAadpter extends PagerAdapter {

    private ArrayList<Offer> offers = new ArrayList<Offer>();
    LayoutInflater inflater;
    private MainActivity parentActivity;
    private String defaultImageUrl;


    public ProductDetailsVpOfferAadpter(ArrayList<Offer> offers, MainActivity parentActivity, String defaultImageUrl) {
        this.parentActivity = parentActivity;
        this.offers = offers;
        this.defaultImageUrl = defaultImageUrl;
        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View viewLayout = inflater.inflate(R.layout.product_details_vp_offer_item_view, container, false);

        TextView offerTxt = (TextView) viewLayout.findViewById(R.id.tv_offer_text);
        ImageView offerImage = (ImageView) viewLayout.findViewById(R.id.iv_offer_image);

        Offer offer = offers.get(position);
        offerTxt.setText(offer.getDescription());

        // Falls back to the default image when the offer has none or it cannot be loaded
        if(StringUtils.isStringNotNullAndNotEmpty(offer.getImageUrl())) {
            try {
                // The catch only covers exceptions thrown while building the request; a download
                // that fails later shows the special offer error drawable, not the default URL.
                Picasso.with(parentActivity.getApplicationContext()).load(offer.getImageUrl()).noFade().fit().centerCrop().error(R.drawable.special_offer_default_image).placeholder(R.drawable.placeholder).into(offerImage);
            }catch (Exception ex) {
                Picasso.with(parentActivity.getApplicationContext()).load(defaultImageUrl).noFade().fit().centerCrop().placeholder(R.drawable.placeholder).into(offerImage);
            }
        }else {
            Picasso.with(parentActivity.getApplicationContext()).load(defaultImageUrl).noFade().fit().centerCrop().placeholder(R.drawable.placeholder).into(offerImage);
        }

        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    public void setOffers(ArrayList<Offer> offers) {
        this.offers = offers;
        // getItemPosition is not overridden, so PagerAdapter's default keeps pages already
        // created; only the page count and pages built afterwards reflect the new list.
        notifyDataSetChanged();
    }
}
