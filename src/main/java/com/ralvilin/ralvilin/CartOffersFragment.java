/*
 * Shows the cart's offers in a vertical RecyclerView driven by a sectioned binder adapter. Section
 * 1 holds the zoppie offer taken from Cart, or an empty-state binder. Section 2 holds potential
 * offers followed by regular offers, both read from cached JSON pages. onCreateView resolves the
 * activity and widget binder before init fills the sections; update rebuilds everything, while
 * updateZopppieOffer refreshes only section 1.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.CartOffers;

import app.binder.recycler.BinderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartOffersFragment extends Fragment
{
	private MainActivity parentActivity;
	private RecyclerView rvOffersGrid;
	private BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter;
	private WidgetBinder widgetBinder;
	private JSONArray jaPotentialOffers;
	private JSONArray jaOffers;

	/**
	 * The empty-offers binder is added only when both sections are empty, and it goes into section
	 * 1, so the next setZoppieOffer call clears it again.
	 */
	private void appendEmptyMessageIfAdapterEmpty()
	{
		if (adapter.isEmptyAt(BinderWidgetSection.SECTION_2)
				&& (adapter.isEmptyAt(BinderWidgetSection.SECTION_1)))
		{
			CartEmptyWidgetBinder cartEmptyWidgetBinder = new CartEmptyWidgetBinder(parentActivity,
					parentActivity.getString(R.string.empty_offers),
					R.drawable.ic_my_offers_empty);
			adapter.addBinder(BinderWidgetSection.SECTION_1, cartEmptyWidgetBinder);
		}

	}

	/**
	 * Order matters: setPotentialOffer must store jaPotentialOffers before setOffer reads its
	 * length for positions, and the empty check must run after both sections are filled.
	 */
	private void init()
	{
		adapter = new BinderAdapter<>();
		setRecyclerView();
		setZoppieOffer();
		setPotentialOffer();
		setOffer();
		appendEmptyMessageIfAdapterEmpty();
	}

	private void setRecyclerView()
	{
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false);
		rvOffersGrid.setLayoutManager(linearLayoutManager);
		rvOffersGrid.setAdapter(adapter);
	}

	private void setZoppieOffer()
	{
		// Clearing first lets updateZopppieOffer call this repeatedly without duplicating the
		// zoppie row or leaving a stale empty message behind.
		adapter.clearBindersAt(BinderWidgetSection.SECTION_1);
		Cart cart = new Cart(parentActivity);
		if (cart.getZoppieOffer() != null && cart.getZoppieOffer().length() > 0)
		{
			ZoppieOfferBinder zoppieOfferBinder = new ZoppieOfferBinder(parentActivity, cart.getZoppieOffer());
			adapter.addBinder(BinderWidgetSection.SECTION_1, zoppieOfferBinder);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cart_offers_fragment, container, false);
		this.parentActivity = (MainActivity) getActivity();
		widgetBinder = ((TrackApplication) parentActivity.getApplicationContext()).getWidgetBinder();
		rvOffersGrid = (RecyclerView) view.findViewById(R.id.rv_offer_grid);
		init();
		return view;
	}

	public void setOffer()
	{
		try
		{
			// Each position is offset by the full potential-offer count, including entries skipped
			// for having no variants; with 2 potential offers, regular offers at i=0 and 1 get
			// positions 2 and 3. Any JSON error stops the loop silently and keeps the binders
			// already added.
			jaOffers = CacheJSON.getPageFromCache("Offers", parentActivity);
			if (jaOffers != null)
			{
				for (int i = 0; i < jaOffers.length(); i++)
				{
					JSONObject jsonObject = jaOffers.getJSONObject(i);
					if (jsonObject.getJSONArray("variants").length() > 0)
					{
						CartOffers cartOffers = new CartOffers(jsonObject, false);
						// Offer positions continue after the potential offers
						CartOffersBinder cartOffersBinder = new CartOffersBinder(parentActivity, cartOffers,
								(jaPotentialOffers != null ? jaPotentialOffers.length() : 0) + i);
						adapter.addBinder(BinderWidgetSection.SECTION_2, cartOffersBinder);
					}
				}
			}

		}
		catch (Exception e)
		{
		}
	}

	public void setPotentialOffer()
	{
		try
		{
			// Potential offers are built with the flag set to true and numbered from 0, and only
			// they get an avail listener.
			jaPotentialOffers = CacheJSON.getPageFromCache("potentialOffers", parentActivity);
			if (jaPotentialOffers != null)
			{
				for (int i = 0; i < jaPotentialOffers.length(); i++)
				{
					JSONObject jsonObject = jaPotentialOffers.getJSONObject(i);
					if (jsonObject.getJSONArray("variants").length() > 0)
					{
						CartOffers cartOffers = new CartOffers(jsonObject, true);
						CartOffersBinder cartOffersBinder = new CartOffersBinder(parentActivity, cartOffers, i);
						cartOffersBinder.setOnAvailClickListener(new CartOffersBinder.OnAvailClickListener()
						{
							@Override
							public void onClick(int position)
							{
								// The position is the row's adapter position, given at bind.
								adapter.notifyItemChanged(position);
								if (widgetBinder != null)
								{
									// widgetBinder comes from the application in onCreateView and
									// is checked for null before product data is refreshed.
									widgetBinder.refreshProducts();
								}
							}
						});
						adapter.addBinder(BinderWidgetSection.SECTION_2, cartOffersBinder);
					}
				}
			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * adapter is null until onCreateView runs, so a call made earlier does nothing.
	 */
	public void update()
	{
		if (adapter != null)
		{
			adapter.removeAllBinders();
			setZoppieOffer();
			setPotentialOffer();
			setOffer();
			appendEmptyMessageIfAdapterEmpty();
		}
	}

	/**
	 * Section 2 is left untouched, so the empty message returns only if section 2 is also empty.
	 */
	public void updateZopppieOffer()
	{
		if (adapter != null)
		{
			setZoppieOffer();
			appendEmptyMessageIfAdapterEmpty();
		}
	}
}
