/*
 * Represents a product as a greenDAO entity that can be built either from stored values or from
 * JSON. The brand, category, current and default variants and the variant list are loaded lazily
 * through the DaoSession attached by __setDaoSession. Until a session is attached, those getters
 * and delete, refresh and update throw DaoException. Each to-one getter caches the loaded object
 * together with the id it was loaded for, and reloads when that id field has changed.
 * updateValuesFromJSON reads each key in its own try block, so one bad key does not stop the
 * others.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONObject;

public class Product {

    private long id;
    private String name;
    private String fullName;
    private String description;
    private String properties;
    private String availableFromTime;
    private int replacementCount;
    private boolean isNew;
    private String imageUrl;
    private String md5Hash;
    private long brandId;

    private Brand brand;

    private long categoryId;

    private Category category;

    /**
     * Starts as the default variant's id and is overridden by selectedVariant when the JSON has
     * one.
     */
    private long currentVariantId;

    private Variant currentVariant;

    private long defaultVariantId;

    private Variant defaultVariant;

    /**
     * Null until the first getVariants call, and again after resetVariants.
     */
    private List<Variant> variants;

    /**
     * Sets every id and value field but no relation objects or cache keys; those are filled on
     * demand once a session is attached.
     */
    public Product(long id, String name, String fullName, String description,
                   String properties, String availableFromTime, int replacementCount,
                   boolean isNew, String imageUrl, String md5Hash, long brandId,
                   long categoryId, long currentVariantId, long defaultVariantId) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
        this.description = description;
        this.properties = properties;
        this.availableFromTime = availableFromTime;
        this.replacementCount = replacementCount;
        this.isNew = isNew;
        this.imageUrl = imageUrl;
        this.md5Hash = md5Hash;
        this.brandId = brandId;
        this.categoryId = categoryId;
        this.currentVariantId = currentVariantId;
        this.defaultVariantId = defaultVariantId;
    }

    public Product() {
    }

    public Product(long id) {
        this.id = id;
    }

    /** Builds the product from its JSON representation. */
    public Product(JSONObject productJSONObject) {

        updateValuesFromJSON(productJSONObject);
    }

    /**
     * Can be called again on an existing instance. Missing keys keep the current values, except
     * replacementCount and isNew, which reset to 0 and false. Cached relation objects are not
     * cleared here; the to-one getters detect a changed id themselves.
     */
    public void updateValuesFromJSON(JSONObject productJSONObject) {
        try {

            id = productJSONObject.getLong("id");

        } catch (Exception e) {

        }

        try {

            name = productJSONObject.getString("name");

        } catch (Exception e) {

        }

        try {
            // Only the first entry of images is kept; a missing or empty array leaves imageUrl
            // unchanged.
            imageUrl = StringUtils.prefixHTTPToURL(productJSONObject.getJSONArray("images").getString(0));
        } catch (Exception e) {

        }

        try {
            fullName = productJSONObject.getString("full_name");
        } catch (Exception e) {

        }

        try {
            replacementCount = productJSONObject.getInt("replacementCount");
        } catch (Exception e) {
            replacementCount = 0;
        }

        try {
            brandId = productJSONObject.getJSONObject("brand").getLong("id");
        } catch (Exception e) {

        }

        try {
            categoryId = productJSONObject.getJSONObject("category").getLong("id");
        } catch (Exception e) {

        }

        try {
            description = productJSONObject.getString("description");
        } catch (Exception e) {

        }

        try {
            // A missing or non-boolean is_new gives false.
            if (productJSONObject.getBoolean("is_new") == true)
                isNew = true;
            else
                isNew = false;
        } catch (Exception e) {
            isNew = false;
        }


        // The order matters: the default is copied into currentVariantId first and then replaced
        // by selectedVariant. With a default of 5 and no selected variant the result is 5; with a
        // selected variant of 8 it is 8.
        try {
            defaultVariantId = productJSONObject.getJSONObject("defaultVariant").getLong("id");
            currentVariantId = defaultVariantId;
        } catch (Exception e) {
        }


        try {
            currentVariantId = productJSONObject.getJSONObject("selectedVariant").getLong("id");
        } catch (Exception e) {
        }

        try {
            availableFromTime = productJSONObject.getString("availableFromTime");

        } catch (Exception e) {

        }


    }


    /** * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until a session is attached, so a product built from JSON throws here
        // until then.
        if (myDao == null) {
            throw    new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getAvailableFromTime() {
        return this.availableFromTime;
    }

    /**
     * The id that the cached brand was loaded for; null means nothing has been loaded yet. Marked
     * transient, so Java serialization skips it.
     */
    private transient Long brand__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public Brand getBrand() {
        long __key = this.brandId;
        // Reloads when nothing is cached or when brandId has changed since the last load, for
        // example after setBrandId or updateValuesFromJSON; otherwise no query runs.
        if (brand__resolvedKey == null || !brand__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final BrandDao targetDao = daoSession.getBrandDao();
            // The load runs outside the lock; only storing the object and its key happens under
            // this object's lock.
            Brand brandNew = targetDao.load(__key);
            synchronized (this) {
                brand = brandNew;
                brand__resolvedKey = __key;
            }
        }
        return brand;
    }

    public long getBrandId() {
        return this.brandId;
    }

    private transient Long category__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        long __key = this.categoryId;
        // Same lazy pattern as getBrand, keyed on categoryId.
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final CategoryDao targetDao = daoSession.getCategoryDao();
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public long getCategoryId() {
        return this.categoryId;
    }

    private transient Long currentVariant__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public Variant getCurrentVariant() {
        long __key = this.currentVariantId;
        // Same lazy pattern, keyed on currentVariantId; a changed selected variant triggers a
        // reload.
        if (currentVariant__resolvedKey == null || !currentVariant__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final VariantDao targetDao = daoSession.getVariantDao();
            Variant currentVariantNew = targetDao.load(__key);
            synchronized (this) {
                currentVariant = currentVariantNew;
                currentVariant__resolvedKey = __key;
            }
        }
        return currentVariant;
    }

    public long getCurrentVariantId() {
        return this.currentVariantId;
    }

    private transient Long defaultVariant__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public Variant getDefaultVariant() {
        long __key = this.defaultVariantId;
        // Same lazy pattern, keyed on defaultVariantId.
        if (defaultVariant__resolvedKey == null || !defaultVariant__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final VariantDao targetDao = daoSession.getVariantDao();
            Variant defaultVariantNew = targetDao.load(__key);
            synchronized (this) {
                defaultVariant = defaultVariantNew;
                defaultVariant__resolvedKey = __key;
            }
        }
        return defaultVariant;
    }

    public long getDefaultVariantId() {
        return this.defaultVariantId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFullName() {
        return this.fullName;
    }

    public long getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public boolean getIsNew() {
        return this.isNew;
    }

    public String getMd5Hash() {
        return this.md5Hash;
    }

    public String getName() {
        return this.name;
    }

    public String getProperties() {
        return this.properties;
    }

    public int getReplacementCount() {
        return this.replacementCount;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Variant> getVariants() {
        // Queries variants by this product's id once. Later calls return the same list until
        // resetVariants clears it; changing id does not trigger a new query.
        if (variants == null) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VariantDao targetDao = daoSession.getVariantDao();
            List<Variant> variantsNew = targetDao._queryProduct_Variants(id);
            synchronized (this) {
                // Rechecked under the lock, so if another thread stored a list first, that list is
                // kept and this query's result is dropped.
                if (variants == null) {
                    variants = variantsNew;
                }
            }
        }
        return variants;
    }

    /** * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVariants() {
        // Clears only the list; the to-one caches are unaffected.
        variants = null;
    }

    public void setAvailableFromTime(String availableFromTime) {
        this.availableFromTime = availableFromTime;
    }

    /** Sets the to-one relationship and its key. */
    public void setBrand(Brand brand) {
        // Null is rejected because the primitive brandId has no way to record an absent brand.
        if (brand == null) {
            throw new DaoException(
                    "To-one property 'brandId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.brand = brand;
            // The key and the cache are set together, so the next getBrand returns this object
            // without a query.
            brandId = brand.getId();
            brand__resolvedKey = brandId;
        }
    }

    /**
     * Changing only the id keeps the old cached brand until getBrand notices the mismatch and
     * reloads.
     */
    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    /** Sets the to-one relationship and its key. */
    public void setCategory(Category category) {
        // Same rule as setBrand; the key and cache are updated together.
        if (category == null) {
            throw new DaoException(
                    "To-one property 'categoryId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.category = category;
            categoryId = category.getId();
            category__resolvedKey = categoryId;
        }
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /** Sets the to-one relationship and its key. */
    public void setCurrentVariant(Variant currentVariant) {
        // Same rule as setBrand, for the current variant.
        if (currentVariant == null) {
            throw new DaoException(
                    "To-one property 'currentVariantId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.currentVariant = currentVariant;
            currentVariantId = currentVariant.getId();
            currentVariant__resolvedKey = currentVariantId;
        }
    }

    public void setCurrentVariantId(long currentVariantId) {
        this.currentVariantId = currentVariantId;
    }

    /** Sets the to-one relationship and its key. */
    public void setDefaultVariant(Variant defaultVariant) {
        // Same rule as setBrand, for the default variant.
        if (defaultVariant == null) {
            throw new DaoException(
                    "To-one property 'defaultVariantId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.defaultVariant = defaultVariant;
            defaultVariantId = defaultVariant.getId();
            defaultVariant__resolvedKey = defaultVariantId;
        }
    }

    public void setDefaultVariantId(long defaultVariantId) {
        this.defaultVariantId = defaultVariantId;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setReplacementCount(int replacementCount) {
        this.replacementCount = replacementCount;
    }

    /** * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Used for active entity operations. */
    private transient ProductDao myDao;

    /**
     * Session used to reach the DAOs of related entities in the relation getters.
     */
    private transient DaoSession daoSession;

    /** Attaches the entity to a DAO session. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so every DAO-backed method throws
        // until a session is attached again.
        myDao = daoSession != null ? daoSession.getProductDao() : null;
    }
}
