/*
 * Supplies the two tabs of the cart view pager. Position 0 builds a CartProductsFragment and any
 * other position a CartOffersFragment, and each is kept so the update methods can forward
 * refreshes. Titles are computed once in the constructor and served by getPageTitle, while the
 * update methods push recomputed titles straight into the SlidingTabLayout. Each title adds a
 * bracketed count read from the cache and falls back to the bare label when reading fails.
 */
package com.ralvilin.ralvilin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvilin.cache.CacheJSON;
import com.ralvilin.pojo.Cart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pager adapter for the cart view's tabs: the items in the order and the offers.
 */

public class CartViewFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{

	/**
	 * getItem, updateTitles and the titles list all assume exactly the indexes 0 and 1.
	 */
	private static final int SIZE = 2;
	private final ArrayList<String> titles = new ArrayList<>();
	private MainActivity parentActivity;
	private SlidingTabLayout slidingTabLayout;
	private CartProductsFragment cartProductsFragment;
	private CartOffersFragment cartOffersFragment;

	public CartViewFragmentStatePagerAdapter(FragmentManager fm, MainActivity parentActivity,
											 SlidingTabLayout slidingTabLayout)
	{
		super(fm);
		this.parentActivity = parentActivity;
		this.slidingTabLayout = slidingTabLayout;
		titles.add(getItemsInOrderString());
		titles.add(getOfferString());
	}

	/**
	 * With 3 cached variant ids the title is the label, the open bracket, 3 and the close bracket;
	 * any exception, such as a missing cached object, gives the bare label.
	 */
	private String getItemsInOrderString()
	{
		String productCount;
		try
		{
			JSONObject jsonData = CacheJSON
					.getJsonObjectFromCache("cartViewJsonObject", parentActivity);
			productCount = parentActivity.getResources().getString(R.string.items_in_order_without_colon) +
					parentActivity.getResources().getString(R.string.bracket_open) +
					jsonData.getJSONArray("variants").length() +
					parentActivity.getResources().getString(R.string.bracket_close);
		}
		catch (Exception e)
		{
			productCount = parentActivity.getResources().getString(R.string.items_in_order_without_colon);
		}
		return productCount;
	}

	/**
	 * The count is 1 for a non-empty zoppie offer plus the potential-offer count; regular "Offers"
	 * are not counted. A zoppie offer and 2 potential offers give 3, and 0 gives the plain label.
	 */
	private String getOfferString()
	{
		String offerCount;
		try
		{
			// If there are no potential offers, only the zoppie offer, when present, is counted.
			JSONArray jsonArray = getPotentialOffer();
			Cart cart = new Cart(parentActivity);
			int count;
			if (cart.getZoppieOffer() != null && cart.getZoppieOffer().length() > 0)
			{
				count = 1;
			}
			else
			{
				count = 0;
			}
			count += jsonArray.length();
			if (count == 0)
			{
				offerCount = parentActivity.getResources().getString(R.string.offers);
			}
			else
			{
				offerCount = parentActivity.getResources().getString(R.string.offers) +
						parentActivity.getResources().getString(R.string.bracket_open) +
						count +
						parentActivity.getResources().getString(R.string.bracket_close);
			}
		}
		catch (Exception e)
		{
			offerCount = parentActivity.getResources().getString(R.string.offers);
		}
		return offerCount;
	}

	private JSONArray getPotentialOffer()
	{
		return CacheJSON.getPageFromCache("potentialOffers", parentActivity);
	}

	private JSONArray getoffer()
	{
		return CacheJSON.getPageFromCache("Offers", parentActivity);
	}

	/**
	 * The titles list is not changed here, so getPageTitle keeps returning the constructor's
	 * strings.
	 */
	private void updateTitles()
	{
		if (slidingTabLayout != null)
		{
			slidingTabLayout.changeTitle(0, getItemsInOrderString());
			slidingTabLayout.changeTitle(1, getOfferString());
		}
	}

	@Override
	public int getCount()
	{
		return SIZE;
	}

	/**
	 * The pager can call this again to recreate a page, and the field then points to the newest
	 * fragment.
	 */
	@Override
	public Fragment getItem(int position)
	{
		if (position == 0)
		{
			cartProductsFragment = new CartProductsFragment();
			return cartProductsFragment;
		}
		else
		{
			cartOffersFragment = new CartOffersFragment();
			return cartOffersFragment;
		}
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return titles.get(position);
	}

	/**
	 * The fragment may not exist yet, but the titles are refreshed either way.
	 */
	public void updateCartOffer()
	{
		if (cartOffersFragment != null)
		{
			cartOffersFragment.update();
		}
		updateTitles();
	}

	public void updateCartProduct()
	{
		if (cartProductsFragment != null)
		{
			cartProductsFragment.update();
		}
		updateTitles();
	}

	public void updateZoppieOffer()
	{
		if (cartOffersFragment != null)
		{
			cartOffersFragment.updateZopppieOffer();
		}
		updateTitles();
	}
}
