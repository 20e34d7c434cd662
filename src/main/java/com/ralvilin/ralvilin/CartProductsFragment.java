/*
 * Lists the cart's products in a vertical RecyclerView. addCartViewWidget reads the cached
 * "cartViewJsonObject" and treats its "variants" array as variant ids. It loads each id through
 * the DaoSession's VariantDao, sorts the variants alphabetically, and adds one
 * ProductGridItemViewBinder per variant to section 1. Each binder's callbacks go back to
 * MainActivity: quantity changes update the cart and the cart footer, removals first ask for
 * confirmation, and image taps open the product page. onCreateView must set daoSession and
 * widgetBinder before init runs.
 */
package com.ralvilin.ralvilin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.cache.CacheJSON;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.Variant;
import com.ralvilin.pojo.VariantDao;
import com.ralvilin.utils.CartUtils;
import com.ralvilin.views.CommonDialogFragment;

import app.binder.recycler.BinderAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartProductsFragment extends Fragment
{
	private MainActivity parentActivity;
	private RecyclerView rvProductGrid;
	private BinderAdapter<BinderWidgetSection, BinderWidgetTypes> adapter;
	private LinearLayout container;
	private WidgetBinder widgetBinder;
	private DaoSession daoSession;
	private JSONObject jsonData;

	private void init()
	{
		adapter = new BinderAdapter<>();
		setRecyclerView();
		addCartViewWidget();
	}

	private void setRecyclerView()
	{
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false);
		rvProductGrid.setLayoutManager(linearLayoutManager);
		rvProductGrid.setAdapter(adapter);
	}

	/**
	 * Any exception while reading the cached object, including a missing "variants" array, is
	 * reported through TrackApplication and leaves the list empty.
	 */
	public void addCartViewWidget()
	{
		try
		{
			jsonData = CacheJSON
					.getJsonObjectFromCache("cartViewJsonObject", parentActivity);
			if (jsonData.getJSONArray("variants").length() != 0)
			{
				VariantDao variantDao = daoSession.getVariantDao();
				if (jsonData.getJSONArray("variants").length() != 0)
				{
					try
					{
						JSONArray jsonArray = jsonData
								.getJSONArray("variants");

						ArrayList<Variant> variants = new ArrayList<Variant>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							// Ids are read as longs; a non-numeric entry throws before any binder
							// is added, and the inner catch reports it.
							Long Id = jsonArray.getLong(i);
							Variant v = variantDao.load(Id);
							variants.add(v);
						}
						// Sorting happens after every variant is loaded, so the rows follow the
						// sort order rather than the cached id order.
						Variant.sortVariantsAlphabetically(variants);

						for (int i = 0; i < variants.size(); i++)
						{
							// Declared final so the confirm listener can detach this exact binder
							// from section 1.
							final ProductGridItemViewBinder productGridItemViewBinder = new ProductGridItemViewBinder(
									parentActivity, variants.get(i), null);
							productGridItemViewBinder.setIsCartItemView(true);
							productGridItemViewBinder.setOnNotifyMeClickListener(new OnItemNotifyMeClickListener()
							{
								@Override
								public void onNotifyMeClick(String variantUrl)
								{
									parentActivity.clickNotifyMe(variantUrl);
								}
							});
							productGridItemViewBinder
									.setOnItemAddedOrRemovedOrChangedListener(new OnItemAddedOrRemovedOrChangedListener()
									{
										@Override
										public void addedOrRemovedOrChanged(final Variant variant, final String action)
										{
											// A removal needs a confirmed dialog: only YES
											// detaches the row, sets the quantity to 0 and updates
											// the cart, while NO leaves everything as it was.
											// Every other action updates the cart and footer at
											// once.
											if (action.equals(CartUtils.CART_ACTION_REMOVED))
											{
												try
												{
													CommonDialogFragment commonDialogFragment =
															new CommonDialogFragment();
													commonDialogFragment.setTitle("");
													commonDialogFragment
															.setMessage("Are you sure you want to remove the item from the cart?");
													commonDialogFragment.setPositiveButton("YES", new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															// Detaching removes just this row in place, without
															// rebuilding the whole list from the cache.
															adapter.detachBinder(BinderWidgetSection.SECTION_1, productGridItemViewBinder);
															variant.setQuantity(0);
															parentActivity.updateCart(variant, action);
															widgetBinder.showCartFooterAndSetValuesFromSharedPref();

														}
													});
													commonDialogFragment.setNegativeButton("NO", null);
													// Any exception while building or showing the dialog
													// is swallowed, so that removal is not applied.
													commonDialogFragment.show(getActivity().getSupportFragmentManager(), "ALERT");
												}
												catch (Exception ex)
												{
												}
											}
											else
											{
												parentActivity.updateCart(variant, action);
												widgetBinder.showCartFooterAndSetValuesFromSharedPref();
											}
										}

										// Left empty, so the cart view plays no add or remove
										// animation.
										@Override
										public void addOrRemoveCartAnimation(ImageView img, String action)
										{
										}
									});

							productGridItemViewBinder
									.setOnProductItemImageItemClickListener(new ProductGridItemViewBinder.OnProductItemImageItemClickListener()
									{
										@Override
										public void onItemClick(View imView, int quantityForStepup,
												Variant variant)
										{
											parentActivity.openPage(variant.getUrl());
										}
									});
							productGridItemViewBinder.setOpenPincodeFieldCallback(new OpenPincodeFieldCallback()
							{
								@Override
								public void openPincodeField()
								{
									parentActivity.showPincodeEditField();
								}
							});
							adapter.addBinder(BinderWidgetSection.SECTION_1, productGridItemViewBinder);
						}
					}
					catch (Exception e)
					{
						TrackApplication.getInstance().trackException(e);
					}

				}
			}
		}
		catch (Exception e)
		{
			TrackApplication.getInstance().trackException(e);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cart_product_fragment, container, false);
		this.parentActivity = (MainActivity) getActivity();
		widgetBinder = ((TrackApplication) parentActivity.getApplicationContext()).getWidgetBinder();
		daoSession = ((TrackApplication) parentActivity.getApplicationContext()).getDaoSession();

		rvProductGrid = (RecyclerView) view.findViewById(R.id.rv_product_grid);
		ViewGroup badViewGroup = (ViewGroup) view.findViewById(R.id.container);
		badViewGroup.setClickable(false);
		init();
		return view;
	}

	/**
	 * Does nothing before onCreateView has created the adapter; afterwards it clears all binders
	 * and reloads them from the cache.
	 */
	public void update()
	{
		if (adapter != null)
		{
			adapter.removeAllBinders();
			addCartViewWidget();
		}
	}

}
