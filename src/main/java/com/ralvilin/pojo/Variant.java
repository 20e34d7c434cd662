/*
 * Holds one product variant both as a greenDAO-managed entity and as a view model filled from
 * server JSON. updateValuesFromJSON is the parsing path: the JSON constructor calls it, and it can
 * be called again to merge newer data, because most absent keys leave fields as they were. delete,
 * update, refresh and the lazy relations getProduct and getOfferMaps need __setDaoSession to have
 * attached a session first, otherwise they throw DaoException. Order and return data (replace
 * fields, returnStatus, actions, returnReasons, orderItemId) come only from JSON or setters;
 * neither the copy constructor nor the full constructor touches them.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This variant class is used to store all the variants of a product in offline database
 */
public class Variant {
    private long id;
    private long productId;
    private String name;
    private String fullName;
    private String url;
    private String imageUrl;
    private String largeImageUrl;
    private String status;
    private String quantitiesJSON;
    /**
     * Text of the nested properties.Quantity value from JSON, separate from the numeric quantity
     * field.
     */
    private String propertiesQuantity;
    private String currency;
    /**
     * Recomputed from the whole source JSON text on every parse, so any change in the input object
     * changes it.
     */
    private String md5Hash;
    /**
     * Boxed so it can be null; a parse that lacks special_offer_price clears it to null.
     */
    private Double specialOfferPrice;
    private int stock;
    private int quantity;
    private boolean offer;
    private boolean isProblematic;
    private double mrp;
    private double discount;
    /**
     * Set on parse as mrp minus discount; setMrp and setDiscount do not recompute it.
     */
    private double actualPrice;
    private int currentQuantityInOrder;
    private boolean isSoldByWeight = false;

    private long orderItemId;


    private int replaceReason;
    private int replaceAction;
    private int replaceQuantity = 0;
    /**
     * Starts as NOT_RETURNABLE, and parsing also forces NOT_RETURNABLE whenever the status is
     * RETURNABLE but no return reasons were parsed.
     */
    private String returnStatus = "NOT_RETURNABLE";

    private ArrayList<ActionAllowed> actions = new ArrayList<ActionAllowed>();
    private ArrayList<ReturnReason> returnReasons = new ArrayList<ReturnReason>();

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient VariantDao myDao;
    private Product product;
    /**
     * Product id that product was loaded for; null means not yet resolved, and getProduct reloads
     * whenever this differs from productId.
     */
    private transient Long product__resolvedKey;

    public Variant() {
    }
    public Variant(long id) {
        this.id = id;
    }
    /**
     * Copies the same twenty fields the full constructor takes. Order and return data,
     * currentQuantityInOrder, isSoldByWeight and the session stay at defaults, so the copy is
     * detached until a session is attached.
     */
    public Variant(Variant clonedVariant) {
        this.id = clonedVariant.id;
        this.name = clonedVariant.name;
        this.fullName = clonedVariant.fullName;
        this.url = clonedVariant.url;
        this.imageUrl = clonedVariant.imageUrl;
        this.status = clonedVariant.status;
        this.largeImageUrl = clonedVariant.largeImageUrl;
        this.mrp = clonedVariant.mrp;
        this.discount = clonedVariant.discount;
        this.specialOfferPrice = clonedVariant.specialOfferPrice;
        this.stock = clonedVariant.stock;
        this.quantitiesJSON = clonedVariant.quantitiesJSON;
        this.quantity = clonedVariant.quantity;
        this.offer = clonedVariant.offer;
        this.isProblematic = clonedVariant.isProblematic;
        this.actualPrice = clonedVariant.actualPrice;
        this.propertiesQuantity = clonedVariant.propertiesQuantity;
        this.currency = clonedVariant.currency;
        this.md5Hash = clonedVariant.md5Hash;
        this.productId = clonedVariant.productId;
    }

    public Variant(long id, String name, String fullName,String url, String imageUrl, String status, String largeImageUrl, double mrp, double discount, Double specialOfferPrice, int stock, String quantitiesJSON, int quantity, boolean offer, boolean isProblematic, double actualPrice, String propertiesQuantity, String currency, String md5Hash, long productId) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
        this.url = url;
        this.imageUrl = imageUrl;
        this.status = status;
        this.largeImageUrl = largeImageUrl;
        this.mrp = mrp;
        this.discount = discount;
        this.specialOfferPrice = specialOfferPrice;
        this.stock = stock;
        this.quantitiesJSON = quantitiesJSON;
        this.quantity = quantity;
        this.offer = offer;
        this.isProblematic = isProblematic;
        this.actualPrice = actualPrice;
        this.propertiesQuantity = propertiesQuantity;
        this.currency = currency;
        this.md5Hash = md5Hash;
        this.productId = productId;
    }
    /**
     * Fields whose keys are absent keep their declared defaults, since each key is parsed on its
     * own.
     */
    public Variant(JSONObject variantTemp) {
            updateValuesFromJSON(variantTemp);
    }

    /**
     * Sort the java list array of variants alphabetically by full name.
     */
    public static void sortVariantsAlphabetically(ArrayList<Variant> arrayToSort) {
        // Sorts in place, ascending. String.compareTo is case-sensitive, so "Zucchini" sorts
        // before "apple". Any element with a null full name makes compareTo throw
        // NullPointerException.
        Collections.sort(arrayToSort, new Comparator<Variant>() {
            @Override
            public int compare(Variant o1, Variant o2) {
                return o1.getFullName().compareTo(o2.getFullName());
            }
        });
    }

    /**
     * Sort the java list array of variants by MRP.
     */
    public static void sortVariantsByMRP(ArrayList<Variant> arrayToSort) {
        Collections.sort(arrayToSort, new Comparator<Variant>() {
            @Override
            public int compare(Variant o1, Variant o2) {
                // Ascending by MRP; for example, 49.5 sorts before 120.0. Equal MRPs compare as 0,
                // and Collections.sort keeps their existing order.
                return Double.compare(o1.getMrp(), o2.getMrp());
            }
        });
    }

    /**
     * Convenient call for the DAO's delete.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException before myDao is touched when no session is attached.
        __throwIfDetached();
        myDao.delete(this);
    }

    public ArrayList<ActionAllowed> getActions() {
        return actions;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public int getCurrentQuantityInOrder() {
        return currentQuantityInOrder;
    }

    public double getDiscount() {
        return discount;
    }

    public String getFullName() {
        return fullName;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getIsProblematic() {
        return isProblematic;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public ArrayList<String> getLargeImageUrls() {
        ArrayList<String> urlList = new ArrayList<String>();
        try {
            // largeImageUrl holds JSON array text as stored by updateValuesFromJSON. Each entry is
            // passed through StringUtils.prefixHTTPToURL.
            JSONArray variantTempSpecialArray = new JSONArray(largeImageUrl);
            for (int variantTempSpecialArrayCounter = 0; variantTempSpecialArrayCounter < variantTempSpecialArray.length(); variantTempSpecialArrayCounter++) {
                urlList.add(StringUtils.prefixHTTPToURL(variantTempSpecialArray.getString(variantTempSpecialArrayCounter)));
            }
        } catch (JSONException e) {
            // On malformed text the stack trace is printed, and the URLs collected before the
            // error are returned, possibly none.
            e.printStackTrace();
        }
        return urlList;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public double getMrp() {
        return mrp;
    }

    public String getName() {
        return name;
    }

    public boolean getOffer() {
        return offer;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<OfferVariantMap> getOfferMaps() {
        if (offerMaps == null) {
            __throwIfDetached();
            // The query runs outside the lock. Inside the lock, the result is stored only if
            // offerMaps is still null, so when two threads load at once both end up returning the
            // first list stored.
            List<OfferVariantMap> offerMapsNew = daoSession.getOfferVariantMapDao()._queryVariant_OfferMaps(id);
            synchronized (this) {
                if (offerMaps == null) {
                    offerMaps = offerMapsNew;
                }
            }
        }
        return offerMaps;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Product getProduct() {
        long __key = this.productId;
        // Comparing against the last resolved key means a later setProductId makes the next call
        // load the new product instead of returning the cached one.
        if (product__resolvedKey == null || !product__resolvedKey.equals(__key)) {
            __throwIfDetached();
            Product productNew = daoSession.getProductDao().load(__key);
            synchronized (this) {
                // Product and key are set together under the lock, so another thread never sees
                // the new key with the old product.
                product = productNew;
                product__resolvedKey = __key;
            }
        }
        return product;
    }

    public long getProductId() {
        return productId;
    }

    public String getPropertiesQuantity() {
        return propertiesQuantity;
    }

    public String getQuantitiesJSON() {
        return quantitiesJSON;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getReplaceAction() {
        return replaceAction;
    }

    public int getReplaceQuantity() {
        return replaceQuantity;
    }

    public int getReplaceReason() {
        return replaceReason;
    }

    public ArrayList<ReturnReason> getReturnReasons() {
        return returnReasons;
    }

    public String getReturnStatus() {
        return returnStatus;
    }

    public Double getSpecialOfferPrice() {
        return specialOfferPrice;
    }

    public String getStatus() {
        return status;
    }

    public int getStock() {
        return stock;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSoldByWeight() {
        return isSoldByWeight;
    }

    /**
     * Convenient call for the DAO's refresh.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and every method that calls
        // __throwIfDetached then throws.
        myDao = daoSession != null ? daoSession.getVariantDao() : null;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetOfferMaps() {
        // Synchronized to match the lock in getOfferMaps; the next getOfferMaps call queries
        // again.
        offerMaps = null;
    }

    public void setActions(ArrayList<ActionAllowed> actions) {
        this.actions = actions;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrentQuantityInOrder(int currentQuantityInOrder) {
        this.currentQuantityInOrder = currentQuantityInOrder;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsProblematic(boolean isProblematic) {
        this.isProblematic = isProblematic;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffer(boolean offer) {
        this.offer = offer;
    }

    public void setOrderItemId(long orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Convenient call for the DAO's update.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    public void setProduct(Product product) {
        if (product == null) {
            // Rejected because productId is a primitive long and cannot represent a missing
            // product.
            throw new DaoException("To-one property 'productId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.product = product;
            productId = product.getId();
            // Recording the resolved key lets getProduct return this object without a query while
            // productId stays unchanged.
            product__resolvedKey = productId;
        }
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setPropertiesQuantity(String propertiesQuantity) {
        this.propertiesQuantity = propertiesQuantity;
    }

    public void setQuantitiesJSON(String quantitiesJSON) {
        this.quantitiesJSON = quantitiesJSON;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReplaceAction(int replaceAction) {
        this.replaceAction = replaceAction;
    }

    public void setReplaceQuantity(int replaceQuantity) {
        this.replaceQuantity = replaceQuantity;
    }

    public void setReplaceReason(int replaceReason) {
        this.replaceReason = replaceReason;
    }

    public void setReturnReasons(ArrayList<ReturnReason> returnReasons) {
        this.returnReasons = returnReasons;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    public void setSoldByWeight(boolean isSoldByWeight) {
        this.isSoldByWeight = isSoldByWeight;
    }

    public void setSpecialOfferPrice(Double specialOfferPrice) {
        this.specialOfferPrice = specialOfferPrice;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    private List<OfferVariantMap> offerMaps;

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
    /**
     * Each key is read in its own try block, so a missing or mistyped key leaves that field
     * unchanged while the rest still parse. A few fields are reset instead: discount to 0, offer
     * and isProblematic to false, and specialOfferPrice to null. Parsing ends by deriving
     * actualPrice and hashing the whole input.
     */
    public void updateValuesFromJSON(JSONObject variantTemp) {
        try {
            id = variantTemp.getLong("id");
        } catch (Exception e) {
        }

        try {
            name = variantTemp.getString("name");
        } catch (Exception e) {
        }
        try {
            fullName = variantTemp.getString("full_name");
        } catch (Exception e) {
        }

        try {
            url = variantTemp.getString("url");
        } catch (Exception e) {
        }

        try {
            // Product id comes from the nested product object, not a top-level key.
            productId = variantTemp.getJSONObject("product").getLong("id");
        } catch (Exception e) {
        }

        try {
            // Only the first image is kept, with its prefix applied. A missing or empty images
            // array leaves imageUrl as it was.
            imageUrl = StringUtils.prefixHTTPToURL(variantTemp.getJSONArray("images").getString(0));
        } catch (Exception e) {
        }

        try {
            // Stores the raw array text; getLargeImageUrls parses it back and prefixes each entry.
            largeImageUrl = variantTemp.getJSONArray("large_images").toString();
        } catch (Exception e) {
        }

        try {
            mrp = variantTemp.getDouble("mrp");
        } catch (Exception e) {
        }
        try {
            discount = variantTemp.getDouble("discount");
        } catch (Exception e) {
            // Resetting to 0 makes actualPrice equal mrp when no discount is sent.
            discount = 0;
        }
        try {
            stock = variantTemp.getInt("stock");
        } catch (Exception e) {
        }
        try {
            status = variantTemp.getString("status");
        } catch (Exception e) {
        }

        try {
            String offerCheckString = variantTemp.getString("offer");
            // Only the exact text "true" sets the flag; "TRUE" or "yes" yield false.
            if (offerCheckString.equals("true")) {
                offer = true;
            } else {
                offer = false;
            }
        } catch (Exception e) {
            offer = false;
        }
        try {
            String isProblematicCheckString = variantTemp.getString("is_problematic");
            // Unlike offer, this uses contains, so any value containing "true" anywhere sets the
            // flag.
            if (isProblematicCheckString.contains("true")) {
                isProblematic = true;
            } else {
                isProblematic = false;
            }
        } catch (Exception e) {
            isProblematic = false;
        }

        try {
            // Example: mrp 120.0 and discount 20.0 give 100.0. If mrp is absent, the mrp from an
            // earlier parse or the default 0 is used.
            actualPrice = mrp - discount;
        } catch (Exception e) {
        }
        try {
            propertiesQuantity = variantTemp.getJSONObject("properties").getString("Quantity");
        } catch (Exception e) {
        }

        try {
            quantity = variantTemp.getInt("quantity");
        } catch (Exception e) {
        }
        try {
            // Runs after quantity, so new_q wins when both keys are present: quantity 2 with new_q
            // 5 leaves 5.
            quantity = variantTemp.getInt("new_q");
        } catch (Exception e) {
        }
        try {
            currency = variantTemp.getString("currency");
        } catch (Exception e) {
        }

        try {
            // Hashes the entire input object, including keys the parser ignores.
            md5Hash = StringUtils.converTomd5Hash(variantTemp.toString());
        } catch (Exception e) {
        }

        try {
            currentQuantityInOrder = variantTemp.getInt("current_quantity_in_order");
        } catch (Exception e) {
        }

        try {
            isSoldByWeight = variantTemp.getBoolean("is_sold_by_weight");
        } catch (Exception e) {
        }

        try {
            orderItemId = variantTemp.getLong("order_item_id");
        } catch (Exception e) {
        }
        try {
            specialOfferPrice = variantTemp.getDouble("special_offer_price");
        } catch (Exception e) {
            // Cleared rather than kept, so a variant whose special offer was dropped no longer
            // shows the old price.
            specialOfferPrice = null;
        }

        try {
            // Reads status from the nested return_status object; if it is absent, the previous
            // value or the NOT_RETURNABLE default stays.
            returnStatus = variantTemp.getJSONObject("return_status").getString("status");
        } catch (Exception e) {
        }

        try {
            // When the key is present, the previous entries are replaced by the parsed ones. An
            // entry missing "id" or "text" is skipped on its own.
            JSONArray actionAllowedArray = variantTemp.getJSONArray("actions_allowed");
            actions = new ArrayList<ActionAllowed>();
            for (int item = 0; item < actionAllowedArray.length(); item++) {
                try {

                    String actionId = actionAllowedArray.getJSONObject(item).getString("id");
                    String actionDropDownName = actionAllowedArray.getJSONObject(item).getString("text");
                    actions.add(new ActionAllowed(actionDropDownName, actionId));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        try {
            // Replaced like actions. An entry that fails to build is skipped without stopping the
            // loop.
            JSONArray reasonsArray = variantTemp.getJSONArray("return_reasons");
            returnReasons = new ArrayList<ReturnReason>();
            for (int item = 0; item < reasonsArray.length(); item++) {
                try {
                    ReturnReason reason = new ReturnReason(reasonsArray.getJSONObject(item));
                    returnReasons.add(reason);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        //some products even though return status is returnable, returns reasons are blank. Those confuse user. Hence saying not returnable explicitely
        if (returnReasons.size() == 0 && returnStatus.equals("RETURNABLE"))
            returnStatus = "NOT_RETURNABLE";

    }
}
