/*
 * Caches the widget data in server responses into the local database through the DAOs of the
 * application's session. The add methods stage products, variants, offers, offer-variant links,
 * categories, brands and addresses in static maps keyed by id. They skip an entity whose stored
 * md5 of its JSON matches or which is already staged. saveAllModelsToDB then writes and clears
 * those maps. saveResponseModelsInDB drives this per widget and swaps the embedded product lists
 * in the response for variant id strings. The maps and counters are static and shared by every
 * caller, so each staging pass depends on the flush that follows it.
 */
package com.ralvilin.utils;

import android.content.Context;

import com.ralvilin.analytics.TrackApplication;
import com.ralvilin.db.SharedPrefHelper;
import com.ralvilin.pojo.Address;
import com.ralvilin.pojo.AddressDao;
import com.ralvilin.pojo.Brand;
import com.ralvilin.pojo.BrandDao;
import com.ralvilin.pojo.Cart;
import com.ralvilin.pojo.CartItem;
import com.ralvilin.pojo.CartItemDao;
import com.ralvilin.pojo.Category;
import com.ralvilin.pojo.CategoryDao;
import com.ralvilin.pojo.DaoSession;
import com.ralvilin.pojo.Offer;
import com.ralvilin.pojo.OfferDao;
import com.ralvilin.pojo.OfferVariantMap;
import com.ralvilin.pojo.Product;
import com.ralvilin.pojo.ProductDao;
import com.ralvilin.pojo.Variant;
import com.ralvilin.pojo.VariantDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUtils {
	/**
	 * Products staged for the next flush; also lets a product that appears again in the same batch
	 * be skipped.
	 */
	public static HashMap<Long, Product> productHashMap = new HashMap<Long, Product>();
	public static HashMap<Long, Variant> variantHashMap = new HashMap<Long, Variant>();
	public static HashMap<Long, Offer> offerHashMap = new HashMap<Long, Offer>();
	public static HashMap<Long, OfferVariantMap> offerVariantMapHashMap = new HashMap<Long, OfferVariantMap>();
	/**
	 * Offer-variant links to delete on the next flush, filled by unsetAllOfferMapsToTheVariant
	 * when a variant's offers are rebuilt.
	 */
	public static HashMap<Long, OfferVariantMap> deleteOfferVariantMapHashMap = new HashMap<Long, OfferVariantMap>();
	/**
	 * Variants of a changed product queued for deletion; addProductToHashMap unmarks each variant
	 * the new JSON still lists, so only dropped variants are deleted.
	 */
	public static HashMap<Long, Variant> deleteVariantHashMap = new HashMap<Long, Variant>();
	public static HashMap<Long, Category> categoryHashMap = new HashMap<Long, Category>();
	public static HashMap<Long, Brand> brandHashMap = new HashMap<Long, Brand>();
	public static HashMap<Long, Address> addresssHashMap = new HashMap<Long, Address>();
	/**
	 * Stored addresses queued for deletion; saveAddressModelsToDB fills it and addAddressToHashMap
	 * unmarks every address present in the response.
	 */
	public static HashMap<Long, Address> deleteAddresssHashMap = new HashMap<Long, Address>();

	/**
	 * Next sequence number given to a category, assigned in depth-first order; reset to 1 whenever
	 * staged categories are flushed.
	 */
	public static long categorySequenceNumber = 1;

	/**
	 * Last id handed out for an offer-variant link; seeded from the stored rows by
	 * initializeOfferVariantMapId and incremented before each new link.
	 */
	public static long OFFER_VARIANT_MAP_ID = 0;

	/**
	 * Flushes each non-empty map in a fixed order: product, variant, offer and link upserts, then
	 * link and variant deletes, then brands, addresses, address deletes and categories. Each map
	 * is copied and cleared before its DAO call, so a failing write drops only that batch and the
	 * remaining maps still flush. Variant deletes run after variant upserts; this is consistent
	 * because every variant re-staged for a product has already been removed from
	 * deleteVariantHashMap.
	 */
	private static void saveAllModelsToDB(Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		if (productHashMap.size() > 0) {
			try {
				ArrayList<Product> productsCopy = new ArrayList<Product>(productHashMap.values());
				productHashMap.clear();
				daoSession.getProductDao().insertOrReplaceInTx(productsCopy);
			} catch (Exception e) {
			}
		}
		if (variantHashMap.size() > 0) {
			try {
				ArrayList<Variant> variantCopy = new ArrayList<Variant>(variantHashMap.values());
				variantHashMap.clear();
				daoSession.getVariantDao().insertOrReplaceInTx(variantCopy);
			} catch (Exception e) {
			}
		}
		if (offerHashMap.size() > 0) {
			try {
				ArrayList<Offer> offersCopy = new ArrayList<Offer>(offerHashMap.values());
				offerHashMap.clear();
				daoSession.getOfferDao().insertOrReplaceInTx(offersCopy);
			} catch (Exception e) {
			}
		}
		if (offerVariantMapHashMap.size() > 0) {
			try {
				ArrayList<OfferVariantMap> offerVarMapsCopy = new ArrayList<OfferVariantMap>(offerVariantMapHashMap.values());
				offerVariantMapHashMap.clear();
				daoSession.getOfferVariantMapDao().insertOrReplaceInTx(offerVarMapsCopy);
			} catch (Exception e) {
			}
		}
		if (deleteOfferVariantMapHashMap.size() > 0) {
			try {
				ArrayList<OfferVariantMap> deleteoffermapsCopy = new ArrayList<OfferVariantMap>(deleteOfferVariantMapHashMap.values());
				deleteOfferVariantMapHashMap.clear();
				daoSession.getOfferVariantMapDao().deleteInTx(deleteoffermapsCopy);
			} catch (Exception e) {
			}
		}
		if (deleteVariantHashMap.size() > 0) {
			try {
				// Variants and addresses are deleted by key, so only the ids of these maps are
				// used.
				ArrayList<Long> deleteVariantsCopy = new ArrayList<Long>(deleteVariantHashMap.keySet());
				deleteVariantHashMap.clear();
				daoSession.getVariantDao().deleteByKeyInTx(deleteVariantsCopy);
			} catch (Exception e) {
			}
		}
		if (brandHashMap.size() > 0) {
			try {
				ArrayList<Brand> brandsCopy = new ArrayList<Brand>(brandHashMap.values());
				brandHashMap.clear();
				daoSession.getBrandDao().insertOrReplaceInTx(brandsCopy);
			} catch (Exception e) {
			}
		}
		if (addresssHashMap.size() > 0) {
			try {
				ArrayList<Address> addresssCopy = new ArrayList<Address>(addresssHashMap.values());
				addresssHashMap.clear();
				daoSession.getAddressDao().insertOrReplaceInTx(addresssCopy);
			} catch (Exception e) {
			}
		}
		if (deleteAddresssHashMap.size() > 0) {
			try {
				ArrayList<Long> deleteAddresscCopy = new ArrayList<Long>(deleteAddresssHashMap.keySet());
				deleteAddresssHashMap.clear();
				daoSession.getAddressDao().deleteByKeyInTx(deleteAddresscCopy);
			} catch (Exception e) {
			}
		}
		if (categoryHashMap.size() > 0) {
			try {
				ArrayList<Category> categoryCopy = new ArrayList<Category>(categoryHashMap.values());
				categoryHashMap.clear();
				// The sequence counter restarts so the next category tree is numbered from 1
				// again.
				categorySequenceNumber = 1;
				daoSession.getCategoryDao().insertOrReplaceInTx(categoryCopy);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Together with addCategoryToHashMap this numbers a tree depth-first, for example
	 * [A{sub_categories:[B,C]}, D] gives A=1, B=2, C=3, D=4.
	 */
	private static void addCategoriesToHashMap(JSONArray categories, Context context) throws JSONException {
		for (int i = 0; i < categories.length(); i++) {
			addCategoryToHashMap(categories.getJSONObject(i), context);
		}

	}

	/**
	 * The md5 is stored but not used to skip: every category with an id is reloaded, updated and
	 * restaged, so each gets a fresh sequence number. The counter advances even when the category
	 * is then dropped for a missing name or url, and its sub_categories are not visited in that
	 * case.
	 */
	private static void addCategoryToHashMap(JSONObject category, Context context) throws JSONException {
		String md5_hash = StringUtils.converTomd5Hash(category.toString());
		CategoryDao categoryDao = ((TrackApplication) context.getApplicationContext()).getDaoSession().getCategoryDao();
		if (category.has("id")) {
			Category categoryobj = categoryDao.load(category.getLong("id"));
			if (categoryobj != null) {
				categoryobj.updateValuesFromJSON(category);
				categoryobj.setSequenceNumber(categorySequenceNumber);
			} else {
				categoryobj = new Category(category);
				categoryobj.setSequenceNumber(categorySequenceNumber);
			}
			categorySequenceNumber++;
			categoryobj.setMd5Hash(md5_hash);
			if (categoryobj.getName() != null && categoryobj.getUrl() != null) {
				categoryHashMap.put(categoryobj.getId(), categoryobj);
				if (category.has("sub_categories")) {
					addCategoriesToHashMap(category.getJSONArray("sub_categories"), context);
				}
			}
		}
	}

	/**
	 * Stages a new category with sequence number and parent id both -1, and returns its id, or -1
	 * when it has no id, name or url. saveCategoriesModelsToDB relies on the -1 sequence to keep
	 * these rows when it rebuilds the category table.
	 */
	private static long addCategoryToHashMapWithOutParentId(JSONObject category, Context context) {
		long idToReturn = -1;
		if (category.has("id")) {
			Category categoryobj = new Category(category);
			categoryobj.setSequenceNumber(-1L);
			categoryobj.setMd5Hash(StringUtils.converTomd5Hash(category.toString()));
			categoryobj.setParentCategoryId(-1L);
			if (categoryobj.getName() != null && categoryobj.getUrl() != null) {
				categoryHashMap.put(categoryobj.getId(), categoryobj);
				idToReturn = categoryobj.getId();
			}
		}
		return idToReturn;
	}

	/**
	 * Returns the variant id the caller should show, or -1 when the product has no id. A product
	 * whose stored hash matches, or which is already staged in this batch, is not rewritten. Its
	 * id then comes from selectedVariant, then defaultVariant, then the current variant staged in
	 * this batch or stored.
	 */
	private static long addProductToHashMap(JSONObject product, Context context) throws JSONException {
		long idToReturn = -1;
		String md5_hash = StringUtils.converTomd5Hash(product.toString());
		ProductDao productDao = ((TrackApplication) context.getApplicationContext()).getDaoSession().getProductDao();
		if (product.has("id")) {
			Product productObj = productDao.load(product.getLong("id"));
			// Skip case: the stored row has the same md5 as this JSON, or the product was already
			// staged in this batch.
			if ((productObj != null && productObj.getMd5Hash() != null && productObj.getMd5Hash().equals(md5_hash))
					|| productHashMap.containsKey(product.getLong("id"))) {
				if (product.has("selectedVariant")) {
					idToReturn = product.getJSONObject("selectedVariant").getLong("id");
				} else if (product.has("defaultVariant")) {
					idToReturn = product.getJSONObject("defaultVariant").getLong("id");
				} else if (productHashMap.containsKey(product.getLong("id"))) {
					idToReturn = productHashMap.get(product.getLong("id")).getCurrentVariantId();
				} else {
					// productObj is non-null here, because the staged case was handled just above.
					idToReturn = productObj.getCurrentVariantId();
				}
			} else {
				// For a changed product, every old variant is first marked for deletion and then
				// unmarked below if the new JSON still carries it.
				if (productObj != null) {
					for (int i = 0; i < productObj.getVariants().size(); i++) {
						deleteVariantHashMap.put(productObj.getVariants().get(i).getId(), productObj.getVariants().get(i));
					}
					productObj.resetVariants();
					productObj.updateValuesFromJSON(product);
				} else {
					productObj = new Product(product);
				}
				productObj.setMd5Hash(md5_hash);
				HashMap<Long, Boolean> addedVariants = new HashMap<Long, Boolean>();
				// Starts at 0 so a product with no usable variant returns 0, which every caller
				// filters out with a check for > 0.
				idToReturn = 0;
				if (product.has("variants")) {
					for (int i = 0; i < product.getJSONArray("variants").length(); i++) {
						// Each accepted variant overwrites idToReturn, so without defaultVariant
						// or selectedVariant the last listed variant wins.
						long variantId = addVariantToHashMap((JSONObject) product.getJSONArray("variants").get(i), context);
						if (variantId > 0) {
							deleteVariantHashMap.remove(variantId);
							addedVariants.put(variantId, true);
							idToReturn = variantId;
						}
					}
				}
				if (product.has("defaultVariant")) {
					// defaultVariant counts only when its id is among the listed variants; since
					// it is then already staged, addVariantToHashMap returns its id without
					// restaging it.
					if (addedVariants.containsKey(product.getJSONObject("defaultVariant").getLong("id"))) {
						long variantId = addVariantToHashMap(product.getJSONObject("defaultVariant"), context);
						if (variantId > 0) {
							idToReturn = variantId;
						}
					}
				}
				// The default is fixed before selectedVariant is applied, so for variants
				// [10,11,12], default 11 and selected 12 the default is 11, the current variant 12
				// and the result 12; with no selected variant the current variant is 11.
				productObj.setDefaultVariantId(idToReturn);
				if (product.has("selectedVariant")) {
					if (addedVariants.containsKey(product.getJSONObject("selectedVariant").getLong("id"))) {
						long variantId = addVariantToHashMap(product.getJSONObject("selectedVariant"), context);
						if (variantId > 0) {
							idToReturn = variantId;
						}
					}
				}
				productObj.setCurrentVariantId(idToReturn);
				productHashMap.put(productObj.getId(), productObj);
			}
		}
		return idToReturn;
	}

	/**
	 * Returns the id when the variant is unchanged or already staged, and also after restaging it.
	 * It returns -1 when the JSON has no id or the variant has no url; a variant without a url is
	 * not staged.
	 */
	private static long addVariantToHashMap(JSONObject variant, Context context) throws JSONException {
		long idToReturn = -1;
		String md5_hash = StringUtils.converTomd5Hash(variant.toString());
		VariantDao variantDao = ((TrackApplication) context.getApplicationContext()).getDaoSession().getVariantDao();
		if (variant.has("id")) {
			Variant variantObj = variantDao.load(variant.getLong("id"));
			if ((variantObj != null && variantObj.getMd5Hash() != null && variantObj.getMd5Hash().equals(md5_hash))
					|| variantHashMap.containsKey(variant.getLong("id"))) {
				idToReturn = variant.getLong("id");
			} else {
				// Read before productObj-style reassignment below, so it records whether a stored
				// row was found.
				boolean variantExists = (variantObj != null);
				if (variantObj != null) {
					variantObj.updateValuesFromJSON(variant);
				} else {
					variantObj = new Variant(variant);
				}
				variantObj.setMd5Hash(md5_hash);
				if (variantObj.getUrl() != null) {
					if (variant.has("offer_details")) {
						try {
							// Old links are queued for deletion before new ones are created, so
							// the variant ends with exactly the offers in this JSON. If an offer
							// throws part way, the links made so far stay staged and the variant
							// is still staged below.
							unsetAllOfferMapsToTheVariant(variantObj, context);
							JSONArray offers = variant.getJSONArray("offer_details");
							for (int i = 0; i < offers.length(); i++) {
								long offerId = addOfferToHashMap(offers.getJSONObject(i), context);
								if (offerId != -1) {
									addOfferVariantMapToHashMap(variantObj.getId(), offerId, context);
								}
							}
						} catch (Exception e) {

						}
					} else if (variantExists) {
						// A stored variant whose JSON has no offer_details loses all its links; a
						// new one has none to drop.
						unsetAllOfferMapsToTheVariant(variantObj, context);
					}

					variantHashMap.put(variantObj.getId(), variantObj);
					idToReturn = variantObj.getId();
				}
			}
		}
		return idToReturn;

	}

	/**
	 * Same skip rule as the other add methods; the offer id is returned whether or not it was
	 * restaged, and -1 only when the JSON has no id.
	 */
	private static long addOfferToHashMap(JSONObject offer, Context context) throws JSONException {
		long idToReturn = -1;
		String md5_hash = StringUtils.converTomd5Hash(offer.toString());
		OfferDao offerDao = ((TrackApplication) context.getApplicationContext()).getDaoSession().getOfferDao();
		if (offer.has("id")) {
			Offer offerObj = offerDao.load(offer.getLong("id"));
			if ((offerObj != null && offerObj.getMd5Hash() != null && offerObj.getMd5Hash().equals(md5_hash))
					|| offerHashMap.containsKey(offer.getLong("id"))) {
				idToReturn = offer.getLong("id");
			} else {
				if (offerObj != null) {
					offerObj.updateValuesFromJSON(offer);
				} else {
					offerObj = new Offer(offer);
				}
				offerObj.setMd5Hash(md5_hash);
				offerHashMap.put(offerObj.getId(), offerObj);
				idToReturn = offerObj.getId();
			}
		}
		return idToReturn;
	}

	/**
	 * Each call creates a new link with a fresh id, for example with the counter at 41 the link
	 * gets id 42.
	 */
	private static void addOfferVariantMapToHashMap(long variantId, long offerId, Context context) {
		OFFER_VARIANT_MAP_ID++;
		OfferVariantMap offerVarMap = new OfferVariantMap(OFFER_VARIANT_MAP_ID, offerId, variantId);
		offerVariantMapHashMap.put(offerVarMap.getId(), offerVarMap);
	}

	/**
	 * The address is unmarked for deletion before the skip check, so an unchanged address in the
	 * response survives the flush. A changed address missing address, city, landmark or pincode is
	 * neither staged nor deleted, so its stored row stays as it was.
	 */
	private static void addAddressToHashMap(JSONObject address, Context context) throws JSONException {
		String md5_hash = StringUtils.converTomd5Hash(address.toString());
		AddressDao addressDao = ((TrackApplication) context.getApplicationContext()).getDaoSession().getAddressDao();
		if (address.has("id")) {
			Address addressObj = addressDao.load(address.getLong("id"));
			deleteAddresssHashMap.remove(address.getLong("id"));
			if ((addressObj != null && addressObj.getMd5Hash() != null && addressObj.getMd5Hash().equals(md5_hash))
					|| addresssHashMap.containsKey(address.getLong("id"))) {

			} else {
				if (addressObj != null) {
					addressObj.updateValuesFromJSON(address);
				} else {
					addressObj = new Address(address);
				}
				addressObj.setMd5Hash(md5_hash);
				if (addressObj.getAddress() != null && addressObj.getCity() != null && addressObj.getLandmark() != null
						&& addressObj.getPincode() != null) {
					addresssHashMap.put(addressObj.getId(), addressObj);
				}
			}
		}
	}

	/**
	 * A changed brand is built fresh from the JSON rather than merged into the loaded row, and
	 * then replaces it on flush if it has a url and a name.
	 */
	private static void addBrandToHashMap(JSONObject brand, Context context) throws JSONException {
		String md5_hash = StringUtils.converTomd5Hash(brand.toString());
		BrandDao brandDao = ((TrackApplication) context.getApplicationContext()).getDaoSession().getBrandDao();
		if (brand.has("id")) {
			Brand brandObj = brandDao.load(brand.getLong("id"));
			if ((brandObj != null && brandObj.getMd5Hash() != null && brandObj.getMd5Hash().equals(md5_hash))
					|| brandHashMap.containsKey(brand.getLong("id"))) {

			} else {
				brandObj = new Brand(brand);
				brandObj.setMd5Hash(md5_hash);
				if (brandObj.getUrl() != null && brandObj.getName() != null) {
					brandHashMap.put(brandObj.getId(), brandObj);
				}
			}
		}
	}

	/**
	 * The first failing entry ends the loop, so later brands in the filter are not staged.
	 */
	private static void addBrandsFromBrandFilter(JSONArray brandFilters, Context context) {
		try {
			for (int i = 0; i < brandFilters.length(); i++) {
				addBrandToHashMap(brandFilters.getJSONObject(i), context);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles each widget in turn and flushes right after it, so the skip checks of the next
	 * widget see rows written by the earlier ones. An exception abandons the rest of that widget's
	 * rewriting and its flush; its staged entries stay in the maps and go out with the next flush.
	 */
	public static JSONArray saveResponseModelsInDB(JSONArray response, Context context) {
		initializeOfferVariantMapId(context);
		for (int i = 0; i < response.length(); i++) {
			try {
				JSONObject object = (JSONObject) response.get(i);
				String name = object.getString("name");
				// The hash is taken before the md5_hash key is added to the same data object.
				String md5_hash = StringUtils.converTomd5Hash(object.getJSONObject("data").toString());
				object.getJSONObject("data").put("md5_hash", md5_hash);
				if (name.equals("ProductScroller")) {
					JSONArray products = object.getJSONObject("data").getJSONArray("products");
					JSONArray productVariants = new JSONArray();
					for (int j = 0; j < products.length(); j++) {
						long variantId = addProductToHashMap(products.getJSONObject(j), context);
						// Products without an id (-1) or without an accepted variant (0) are left
						// out of the variant list.
						if (variantId > 0) {
							productVariants.put(String.valueOf(variantId));
						}
					}
					// A missing title throws here, after the products are staged but before the
					// data is rewritten.
					if (object.getJSONObject("data").getString("title").contains("Offers")) {
						object.getJSONObject("data").put("personalisation_level", 2);
					}
					object.getJSONObject("data").remove("products");
					object.getJSONObject("data").put("variants", productVariants);
				} else if (name.equals("ProductGrid")) {
					JSONArray products = object.getJSONObject("data").getJSONArray("products");

					if (object.getJSONObject("data").has("brandFilter")) {
						JSONArray brandFilters = object.getJSONObject("data").getJSONArray("brandFilter");
						if (brandFilters != null) {
							addBrandsFromBrandFilter(brandFilters, context);
						}
					}

					JSONArray productVariants = new JSONArray();
					for (int j = 0; j < products.length(); j++) {
						long variantId = addProductToHashMap(products.getJSONObject(j), context);
						if (variantId > 0) {
							productVariants.put(String.valueOf(variantId));
						}
					}
					if (object.getJSONObject("data").getString("title").contains("Offers")) {
						object.getJSONObject("data").put("personalisation_level", 2);
					}
					object.getJSONObject("data").remove("products");
					object.getJSONObject("data").put("variants", productVariants);
				} else if (name.equals("CategoryList")) {
					DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
					JSONArray categories = object.getJSONObject("data").getJSONArray("categories");
					JSONArray categoriesReplacement = new JSONArray();
					CategoryDao categoryDao = daoSession.getCategoryDao();
					for (int j = 0; j < categories.length(); j++) {

						Category cat = categoryDao.load(categories.getJSONObject(j).getLong("id"));
						long catId = categories.getJSONObject(j).getLong("id");
						if (cat == null) {
							catId = addCategoryToHashMapWithOutParentId(categories.getJSONObject(j), context);
						}

						if (catId > 0) {
							// The original id string is kept for stored categories and for newly
							// staged ones alike.
							categoriesReplacement.put(categories.getJSONObject(j).getString("id"));
						}
					}
					object.getJSONObject("data").put("categories", categoriesReplacement);
				} else if (name.equals("ProductDetails")) {
					JSONObject product = object.getJSONObject("data").getJSONObject("product");
					// Copies selectedVariant into the product so addProductToHashMap returns and
					// records that variant.
					product.put("selectedVariant", object.getJSONObject("data").getJSONObject("selectedVariant"));
					long variantId = addProductToHashMap(product, context);
					if (variantId > 0) {
						object.getJSONObject("data").put("variant", variantId);
					}
					object.getJSONObject("data").remove("product");
					object.getJSONObject("data").remove("selectedVariant");
				} else if (name.equals("SimilarItems")) {
					JSONArray items = object.getJSONObject("data").getJSONArray("items");
					JSONArray itemReplacement = new JSONArray();
					for (int j = 0; j < items.length(); j++) {
						long item = addProductToHashMap(items.getJSONObject(j), context);
						if (item > 0) {
							itemReplacement.put(String.valueOf(item));
						}
					}
					object.getJSONObject("data").put("items", itemReplacement);
				} else if (name.equals("replacements")) {
					JSONArray products = object.getJSONObject("data").getJSONArray("products");
					JSONArray productReplacement = new JSONArray();
					for (int j = 0; j < products.length(); j++) {
						addProductToHashMap(products.getJSONObject(j), context);
						productReplacement.put(products.getJSONObject(j).getString("id"));
					}
					object.getJSONObject("data").put("products", productReplacement);
				} else if (name.equals("myOrders")) {
					JSONArray products = object.getJSONObject("data").getJSONArray("products");
					JSONArray productVariants = new JSONArray();
					for (int j = 0; j < products.length(); j++) {
						long variantId = addProductToHashMap(products.getJSONObject(j), context);
						if (variantId > 0) {
							productVariants.put(String.valueOf(variantId));
						}
					}
					object.getJSONObject("data").remove("products");
					object.getJSONObject("data").put("variants", productVariants);
				}
				saveAllModelsToDB(context);
			} catch (Exception e) {

			}

		}
		return response;
	}

	public static void clearAllPickUpAddressInDB(Context context) {
		clearAddressesInDB(context, true);
	}

	public static void clearAllDeliveryAddressInDB(Context context) {
		clearAddressesInDB(context, false);
	}

	private static void clearAddressesInDB(Context context, boolean isPickup) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		// Deletes all addresses of the given kind directly in the database, and forgets the loaded
		// addresses so that a later save writes them again
		addressDao.queryBuilder().where(AddressDao.Properties.IsPickUp.eq(isPickup)).buildDelete().executeDeleteWithoutDetachingEntities();
		addressDao.detachAll();
	}

	/**
	 * Newest first by descending id; an empty list when there are none.
	 */
	public static ArrayList<Address> getAllPickUpAddressFromDB(Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		List<Address> addresses = addressDao.queryBuilder().where(AddressDao.Properties.IsPickUp.eq(true)).orderDesc(AddressDao.Properties.Id).list();
		if (addresses.size() > 0) {
			return (ArrayList<Address>) addresses;
		} else {
			return new ArrayList<Address>();
		}
	}

	public static void saveDeliveryAddressModelsToDB(JSONArray response, Context context) {
		saveAddressModelsToDB(response, context, false);
	}

	public static void savePickUpAddressModelsToDB(JSONArray response, Context context) {
		saveAddressModelsToDB(response, context, true);
	}

	/**
	 * Marks every stored address of this kind for deletion, then each response address unmarks
	 * itself. For example stored pickup addresses 1, 2, 3 and a response with 2 and 4 delete 1 and
	 * 3, keep or update 2, and insert 4. Addresses of the other kind are not touched.
	 */
	public static void saveAddressModelsToDB(JSONArray response, Context context, boolean isPickup) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		List<Address> addresses = addressDao.queryBuilder().where(AddressDao.Properties.IsPickUp.eq(isPickup)).list();
		if (addresses.size() > 0) {
			for (int i = 0; i < addresses.size(); i++) {
				deleteAddresssHashMap.put(addresses.get(i).getId(), addresses.get(i));
			}
		}
		for (int i = 0; i < response.length(); i++) {
			try {
				JSONObject object = response.getJSONObject(i);
				addAddressToHashMap(object, context);
			} catch (Exception e) {

			}

		}
		saveAllModelsToDB(context);
	}

	/**
	 * Staging one address and flushing also writes anything else still pending in the shared maps.
	 */
	public static void saveAddressToDB(JSONObject addressJsonObject, Context context) {
		try {
			addAddressToHashMap(addressJsonObject, context);
		} catch (Exception e) {

		}
		saveAllModelsToDB(context);
	}

	public static Address getAddressFromDB(long addressId, Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		return addressDao.load(addressId);
	}

	/**
	 * Deletes straight from the table, bypassing the staging maps.
	 */
	public static void removeAddressFromDB(long addressId, Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		addressDao.deleteByKey(addressId);
	}

	public static ArrayList<Address> getAllDeliveryAddressFromDB(Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		List<Address> addresses = addressDao.queryBuilder().where(AddressDao.Properties.IsPickUp.eq(false)).orderDesc(AddressDao.Properties.Id).list();
		if (addresses.size() > 0) {
			return (ArrayList<Address>) addresses;
		} else {
			return new ArrayList<Address>();
		}
	}

	/**
	 * Like the three setters below, stores the value in shared preferences, mirrors it on the
	 * given cart and returns that same cart.
	 */
	public static Cart saveCartZoppieOfferInDB(Cart cart, String zoppieOffer, Context context) {
		SharedPrefHelper.putCartZoppieOfferInSharedPref(context, zoppieOffer);
		cart.setZoppieOffer(zoppieOffer);
		return cart;
	}

	public static Cart saveCartSavingsInDB(Cart cart, double savings, Context context) {
		SharedPrefHelper.putCartSavingsInSharedPref(context, savings);
		cart.setSavings(savings);
		return cart;
	}

	public static Cart saveCartUserZoppiesInDB(Cart cart, long userZoppies, Context context) {
		SharedPrefHelper.putCartUserZoppiesInSharedPref(context, userZoppies);
		cart.setUserZoppies(userZoppies);
		return cart;
	}

	public static Cart saveCartYouPayInDB(Cart cart, double youPay, Context context) {
		SharedPrefHelper.putCartYouPayInSharedPref(context, youPay);
		cart.setYouPay(youPay);
		return cart;
	}

	/**
	 * Counts addresses of both kinds.
	 */
	public static long getAddressCount(Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		AddressDao addressDao = daoSession.getAddressDao();
		return addressDao.count();
	}

	/**
	 * Each entry is variant JSON with its quantity. The variant is written directly, and its
	 * product's md5 is emptied so the next response carrying that product no longer matches and
	 * rebuilds it and its variants. The cart item is keyed by variant id: upserted when the
	 * quantity is above 0, deleted otherwise. An exception part way stops the loop and leaves the
	 * stored count and cart count unset.
	 */
	public static Cart saveCartChangesInDB(Cart cart, JSONArray list, Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		CartItemDao cartItemDao = daoSession.getCartItemDao();
		VariantDao variantDao = daoSession.getVariantDao();
		ProductDao productDao = daoSession.getProductDao();
		try {
			for (int i = 0; i < list.length(); i++) {
				JSONObject variantObj = list.getJSONObject(i);
				Variant variant = new Variant(variantObj);
				CartItem cartItem = new CartItem();
				cartItem.setId(variant.getId());
				cartItem.setQ(variant.getQuantity());
				variantDao.insertOrReplace(variant);
				Product product = productDao.load(variant.getProductId());
				if (product != null) {
					product.setMd5Hash("");
					productDao.insertOrReplace(product);
				}
				if (cartItem.getQ() > 0) {
					cartItemDao.insertOrReplace(cartItem);
				} else {
					cartItemDao.delete(cartItem);
				}
			}
			SharedPrefHelper.putCartItemCountInSharedPref(context, cartItemDao.count());
			cart.setItemsCount(cartItemDao.count());
		} catch (Exception e) {

		}
		return cart;
	}

	/**
	 * Zeroes the quantity of every variant in the cart before clearing the cart table, then resets
	 * the five cart values in shared preferences.
	 */
	public static void clearAllCartValuesinDB(Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		CartItemDao cartItemDao = daoSession.getCartItemDao();
		VariantDao variantDao = daoSession.getVariantDao();
		ArrayList<CartItem> cartItems = (ArrayList<CartItem>) cartItemDao.loadAll();
		ArrayList<Variant> variantsToDb = new ArrayList<Variant>();
		for (int i = 0; i < cartItems.size(); i++) {
			Variant variant = variantDao.load(cartItems.get(i).getId());
			if (variant != null) {
				variant.setQuantity(0);
				variantsToDb.add(variant);
			}
		}
		variantDao.insertOrReplaceInTx(variantsToDb);
		cartItemDao.deleteAll();
		SharedPrefHelper.putCartYouPayInSharedPref(context, 0.0);
		SharedPrefHelper.putCartSavingsInSharedPref(context, 0.0);
		SharedPrefHelper.putCartUserZoppiesInSharedPref(context, 0L);
		SharedPrefHelper.putCartZoppieOfferInSharedPref(context, null);
		SharedPrefHelper.putCartItemCountInSharedPref(context, 0L);
	}

	/**
	 * Stages the whole catData tree and rebuilds the table only when the key is present; the
	 * response is returned unchanged.
	 */
	public static JSONObject saveCatDataInDB(JSONObject response, Context context) {
		if (response.has("catData")) {
			try {
				addCategoriesToHashMap(response.getJSONArray("catData"), context);
			} catch (Exception e) {

			}

			saveCategoriesModelsToDB(context);
		}
		return response;
	}

	/**
	 * Rebuilds the category table: rows with sequence -1 from CategoryList are saved, the table is
	 * emptied, they are reinserted, and the new tree is upserted over them. Categories in neither
	 * set are dropped. The session is cleared afterwards so later loads read the rebuilt rows
	 * instead of cached entities.
	 */
	private static void saveCategoriesModelsToDB(Context context) {
		DaoSession daoSession = ((TrackApplication) context.getApplicationContext()).getDaoSession();
		if (categoryHashMap.size() > 0) {
			try {
				ArrayList<Category> categoryCopy = new ArrayList<Category>(categoryHashMap.values());
				categoryHashMap.clear();
				categorySequenceNumber = 1;
				CategoryDao categoryDao = daoSession.getCategoryDao();
				List<Category> categories = categoryDao.queryBuilder().where(CategoryDao.Properties.SequenceNumber.eq(-1L)).list();
				categoryDao.deleteAll();
				categoryDao.insertInTx(categories);
				categoryDao.insertOrReplaceInTx(categoryCopy);
				daoSession.clear();

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the id of the last row loadAll returns as the counter's starting point; with no rows
	 * the current value is kept.
	 */
	private static void initializeOfferVariantMapId(Context context) {
		List<OfferVariantMap> offerVariantMapCopy = ((TrackApplication) context.getApplicationContext()).getDaoSession().getOfferVariantMapDao()
				.loadAll();
		if (offerVariantMapCopy.size() != 0) {
			OFFER_VARIANT_MAP_ID = offerVariantMapCopy.get(offerVariantMapCopy.size() - 1).getId();
		}
	}

	/**
	 * Only shared preferences change; no product row is updated.
	 */
	public static void updateSelectedVariantInProduct(long productId, long variantId, Context context) {
		SharedPrefHelper.putSelectedVariantOfProductInSharedPref(context, productId, variantId);
	}

	/**
	 * Queues each current link of the variant for deletion and resets its cached link list; with
	 * no list loaded nothing happens.
	 */
	private static void unsetAllOfferMapsToTheVariant(Variant variantObj, Context context) {
		try {
			if (variantObj.getOfferMaps() != null) {
				if (variantObj.getOfferMaps().size() > 0) {
					for (int i = 0; i < variantObj.getOfferMaps().size(); i++) {
						deleteOfferVariantMapHashMap.put(variantObj.getOfferMaps().get(i).getId(), variantObj.getOfferMaps().get(i));
					}
				}
				variantObj.resetOfferMaps();
			}
		} catch (Exception e) {
		}
	}

}
