/*
 * Category row for the CATEGORY table, also usable as a parsed API object. The nine-argument
 * constructor takes column values in table order, the JSON constructor and updateValuesFromJSON
 * fill fields from a server object, and the copy constructor duplicates column values. Once a DAO
 * attaches a session, the parent and sub-category relations load lazily and are cached, and
 * delete, update and refresh work; on a detached instance these throw DaoException.
 */
package com.ralvilin.pojo;

import com.ralvilin.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONObject;

/**
 * Entity mapped to table "CATEGORY".
 */
public class Category {

    private long id;
    private String name;
    private String url;
    private String imageUrl;
    private long productCount;
    private boolean foodCouponsAllowed;
    private String md5Hash;
    /**
     * Null means no parent when read from the database, while JSON parsing stores -1 when
     * "parent_category" or its id is absent.
     */
    private Long parentCategoryId;
    private long sequenceNumber;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao myDao;

    private Category parentCategory;
    /**
     * Id for which parentCategory was last loaded; when it no longer equals parentCategoryId, the
     * cached parent is stale and getParentCategory reloads it.
     */
    private transient Long parentCategory__resolvedKey;

    private List<Category> subCategories;

    public Category() {
    }

    public Category(long id) {
        this.id = id;
    }

    public Category(long id, String name, String url, String imageUrl, long productCount, boolean foodCouponsAllowed, String md5Hash, Long parentCategoryId, long sequenceNumber) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.imageUrl = imageUrl;
        this.productCount = productCount;
        this.foodCouponsAllowed = foodCouponsAllowed;
        this.md5Hash = md5Hash;
        this.parentCategoryId = parentCategoryId;
        this.sequenceNumber = sequenceNumber;
    }

    public Category(JSONObject categoryJSONObject) {
        updateValuesFromJSON(categoryJSONObject);
        // The sequence number is not read from JSON; every JSON-built category starts at 1.
        sequenceNumber = 1;
    }

    /**
     * Copies column values only: no session, cached parent or sub-category list. The copy is
     * detached, and its sequenceNumber is reset to 1 instead of copied.
     */
    public Category(Category category) {
        this.id = category.getId();
        this.name = category.getName();
        this.url = category.getUrl();
        this.imageUrl = category.getImageUrl();
        this.productCount = category.getProductCount();
        this.foodCouponsAllowed = category.getFoodCouponsAllowed();
        this.md5Hash = category.getMd5Hash();
        this.parentCategoryId = category.getParentCategoryId();
        this.sequenceNumber = 1;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session myDao is null too, which makes every later relation or persistence
        // call throw.
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getProductCount() {
        return productCount;
    }

    public void setProductCount(long productCount) {
        this.productCount = productCount;
    }

    public boolean getFoodCouponsAllowed() {
        return foodCouponsAllowed;
    }

    public void setFoodCouponsAllowed(boolean foodCouponsAllowed) {
        this.foodCouponsAllowed = foodCouponsAllowed;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public Long getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(Long parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /** To-one relationship, resolved on first access. */
    public Category getParentCategory() {
        Long __key = this.parentCategoryId;
        // If parentCategoryId is null, resolvedKey stays null, so the condition holds and the
        // lookup repeats on every call. If the id changes from 5 to 7 through setParentCategoryId,
        // 7 no longer equals 5 and the parent is loaded again.
        if (parentCategory__resolvedKey == null || !parentCategory__resolvedKey.equals(__key)) {
            __throwIfDetached();
            CategoryDao targetDao = daoSession.getCategoryDao();
            Category parentCategoryNew = targetDao.load(__key);
            // The load runs outside the lock, and only the two assignments are synchronized, so
            // the entity and its key are always stored as a pair.
            synchronized (this) {
                parentCategory = parentCategoryNew;
            	parentCategory__resolvedKey = __key;
            }
        }
        return parentCategory;
    }

    public void setParentCategory(Category parentCategory) {
        synchronized (this) {
            this.parentCategory = parentCategory;
            // Keeps the id and the resolved key equal to the new parent, so the next
            // getParentCategory returns it without a query; passing null clears the id.
            parentCategoryId = parentCategory == null ? null : parentCategory.getId();
            parentCategory__resolvedKey = parentCategoryId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Category> getSubCategories() {
        if (subCategories == null) {
            __throwIfDetached();
            CategoryDao targetDao = daoSession.getCategoryDao();
            // This category's own id is the parent id that the query matches.
            List<Category> subCategoriesNew = targetDao._queryCategory_SubCategories(id);
            synchronized (this) {
                // Checked again under the lock, so when two threads load at once the first stored
                // list wins and the second result is dropped.
                if(subCategories == null) {
                    subCategories = subCategoriesNew;
                }
            }
        }
        return subCategories;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSubCategories() {
        subCategories = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Fields whose key fails keep their earlier values, except that id becomes -1, imageUrl null
     * and parentCategoryId -1. md5Hash and sequenceNumber are never touched. For example,
     * {"id":12,"name":"Fruit"} gives id 12, name "Fruit", imageUrl null, parentCategoryId -1, and
     * leaves url, productCount and foodCouponsAllowed unchanged.
     */
    public void updateValuesFromJSON(JSONObject categoryJSONObject) {
        try {
            id = categoryJSONObject.getLong("id");
        } catch (Exception e) {
            id = -1;
        }

        try {
            name = categoryJSONObject.getString("name");
        } catch (Exception ignored) {
        }

        try {
            url = categoryJSONObject.getString("url");
        } catch (Exception ignored) {
        }

        try {
            // The image URL goes through StringUtils.prefixHTTPToURL before storing, and any
            // failure there also yields null.
            imageUrl = StringUtils.prefixHTTPToURL(categoryJSONObject.getString("image_url"));
        } catch (Exception ignored) {
            imageUrl = null;
        }
        try {
            productCount = categoryJSONObject.getLong("products_count");
        } catch (Exception ignored) {
        }

        try {
            JSONObject parentCategoryJSONObject = categoryJSONObject.getJSONObject("parent_category");
            parentCategoryId = parentCategoryJSONObject.getLong("id");
        } catch (Exception e) {
            parentCategoryId = (long) -1;
        }
        try {
            foodCouponsAllowed = categoryJSONObject.getBoolean("food_coupons_allowed");
        } catch (Exception e) {
        }
    }

}
