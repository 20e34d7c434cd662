/*
 * Maps Product objects to and from the PRODUCT table through greenDAO. It creates and drops the
 * table, and binds an entity's fields into insert and update statements. It reads cursor rows back
 * into new or existing Product objects, and runs deep loads that join each product with its brand,
 * its category and two variant rows in one query. Three numberings must stay in step: the
 * Properties ordinals, the bind indexes (ordinal + 1) and the cursor offsets. The deep-load
 * methods read other DAOs from daoSession, so they need the constructor that takes a session.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "PRODUCT".
 */
public class ProductDao extends AbstractDao<Product, Long> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's offset in a row read by readEntity and its bind index minus
         * one. The id property is the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FullName = new Property(2, String.class, "fullName", false, "FULL_NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Properties = new Property(4, String.class, "properties", false, "PROPERTIES");
        public final static Property AvailableFromTime = new Property(5, String.class, "availableFromTime", false, "AVAILABLE_FROM_TIME");
        public final static Property ReplacementCount = new Property(6, int.class, "replacementCount", false, "REPLACEMENT_COUNT");
        public final static Property IsNew = new Property(7, boolean.class, "isNew", false, "IS_NEW");
        public final static Property ImageUrl = new Property(8, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Md5Hash = new Property(9, String.class, "md5Hash", false, "MD5_HASH");
        public final static Property BrandId = new Property(10, long.class, "brandId", false, "BRAND_ID");
        public final static Property CategoryId = new Property(11, long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CurrentVariantId = new Property(12, long.class, "currentVariantId", false, "CURRENT_VARIANT_ID");
        public final static Property DefaultVariantId = new Property(13, long.class, "defaultVariantId", false, "DEFAULT_VARIANT_ID");
    };

    /**
     * Set only by the two-argument constructor. It stays null with the one-argument constructor,
     * and then getSelectDeep and loadCurrentDeep fail with a NullPointerException.
     */
    private DaoSession daoSession;


    public ProductDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public ProductDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The trailing space lets the table name follow directly. Columns backed by Java
        // primitives are NOT NULL, and String columns accept NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"FULL_NAME\" TEXT," + // 2: fullName
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"PROPERTIES\" TEXT," + // 4: properties
                "\"AVAILABLE_FROM_TIME\" TEXT," + // 5: availableFromTime
                "\"REPLACEMENT_COUNT\" INTEGER NOT NULL ," + // 6: replacementCount
                "\"IS_NEW\" INTEGER NOT NULL ," + // 7: isNew
                "\"IMAGE_URL\" TEXT," + // 8: imageUrl
                "\"MD5_HASH\" TEXT," + // 9: md5Hash
                "\"BRAND_ID\" INTEGER NOT NULL ," + // 10: brandId
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 11: categoryId
                "\"CURRENT_VARIANT_ID\" INTEGER NOT NULL ," + // 12: currentVariantId
                "\"DEFAULT_VARIANT_ID\" INTEGER NOT NULL );"); // 13: defaultVariantId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Product entity) {
        // The statement is reused across entities, and clearBindings resets every slot to NULL. A
        // null String is then simply not bound and is written as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        // The id is a primitive long, so it is always bound, even when it is 0.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(3, fullName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String properties = entity.getProperties();
        if (properties != null) {
            stmt.bindString(5, properties);
        }
 
        String availableFromTime = entity.getAvailableFromTime();
        if (availableFromTime != null) {
            stmt.bindString(6, availableFromTime);
        }
        stmt.bindLong(7, entity.getReplacementCount());
        // The boolean is stored as 1 or 0, and readEntity turns it back with getShort(...) != 0.
        stmt.bindLong(8, entity.getIsNew() ? 1L: 0L);
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(9, imageUrl);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(10, md5Hash);
        }
        stmt.bindLong(11, entity.getBrandId());
        stmt.bindLong(12, entity.getCategoryId());
        stmt.bindLong(13, entity.getCurrentVariantId());
        stmt.bindLong(14, entity.getDefaultVariantId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Product entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement wrapper.
        // A column change must be made in both overloads.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(3, fullName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String properties = entity.getProperties();
        if (properties != null) {
            stmt.bindString(5, properties);
        }
 
        String availableFromTime = entity.getAvailableFromTime();
        if (availableFromTime != null) {
            stmt.bindString(6, availableFromTime);
        }
        stmt.bindLong(7, entity.getReplacementCount());
        stmt.bindLong(8, entity.getIsNew() ? 1L: 0L);
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(9, imageUrl);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(10, md5Hash);
        }
        stmt.bindLong(11, entity.getBrandId());
        stmt.bindLong(12, entity.getCategoryId());
        stmt.bindLong(13, entity.getCurrentVariantId());
        stmt.bindLong(14, entity.getDefaultVariantId());
    }

    /** @inheritdoc */
    @Override
    protected final void attachEntity(Product entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it is handed this DAO's session. With the
        // one-argument constructor that session is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a row whose Product columns do not start at column 0 be read. The key is
        // the first Product column.
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // Nullable text columns become null when the cursor reports NULL. Primitive columns are
        // read directly in ordinal order.
        Product entity = new Product( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fullName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // properties
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // availableFromTime
            cursor.getInt(offset + 6), // replacementCount
            cursor.getShort(offset + 7) != 0, // isNew
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imageUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // md5Hash
            cursor.getLong(offset + 10), // brandId
            cursor.getLong(offset + 11), // categoryId
            cursor.getLong(offset + 12), // currentVariantId
            cursor.getLong(offset + 13) // defaultVariantId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFullName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProperties(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvailableFromTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReplacementCount(cursor.getInt(offset + 6));
        entity.setIsNew(cursor.getShort(offset + 7) != 0);
        entity.setImageUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMd5Hash(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBrandId(cursor.getLong(offset + 10));
        entity.setCategoryId(cursor.getLong(offset + 11));
        entity.setCurrentVariantId(cursor.getLong(offset + 12));
        entity.setDefaultVariantId(cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Product entity, long rowId) {
        // The row id SQLite assigned on insert is written back into the entity and returned as its
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Product entity) {
        // A null entity gives a null key, not an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Product entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Deep SELECT text, built on first use and then reused for every deep query.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The column groups appear in the order T, T0, T1, T2, T3, and loadCurrentDeep reads
            // them by cumulative offsets in that same order. VARIANT is joined twice under
            // separate aliases, once for the current variant and once for the default variant.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBrandDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCategoryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getVariantDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getVariantDao().getAllColumns());
            builder.append(" FROM PRODUCT T");
            // LEFT JOINs keep products whose brand, category or variant row is missing. The joined
            // columns are then NULL.
            builder.append(" LEFT JOIN BRAND T0 ON T.\"BRAND_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN CATEGORY T1 ON T.\"CATEGORY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN VARIANT T2 ON T.\"CURRENT_VARIANT_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN VARIANT T3 ON T.\"DEFAULT_VARIANT_ID\"=T3.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Product loadCurrentDeep(Cursor cursor, boolean lock) {
        // Product columns start at offset 0. The next group starts after them: with 14 Product
        // columns the brand begins at 14, and with a brand of N columns the category begins at 14
        // + N.
        Product entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Brand brand = loadCurrentOther(daoSession.getBrandDao(), cursor, offset);
         // A relation is set only when an object came back, so an unmatched join leaves the
         // entity's relation as it was.
         if(brand != null) {
            entity.setBrand(brand);
        }
        offset += daoSession.getBrandDao().getAllColumns().length;

        Category category = loadCurrentOther(daoSession.getCategoryDao(), cursor, offset);
         if(category != null) {
            entity.setCategory(category);
        }
        offset += daoSession.getCategoryDao().getAllColumns().length;

        Variant currentVariant = loadCurrentOther(daoSession.getVariantDao(), cursor, offset);
         if(currentVariant != null) {
            entity.setCurrentVariant(currentVariant);
        }
        offset += daoSession.getVariantDao().getAllColumns().length;

        Variant defaultVariant = loadCurrentOther(daoSession.getVariantDao(), cursor, offset);
         if(defaultVariant != null) {
            entity.setDefaultVariant(defaultVariant);
        }

        return entity;    
    }

    public Product loadDeep(Long key) {
        // A null key returns null without running a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a "_id" = ? condition on alias T, and the key below fills that placeholder.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row throws IllegalStateException with the row
            // count. The finally block closes the cursor on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because only one row is loaded and no outer identity-scope lock is
            // held.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Product objects. */
    public List<Product> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the cursor's row count. An empty cursor skips the loop and the
        // locking and returns an empty list.
        int count = cursor.getCount();
        List<Product> list = new ArrayList<Product>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why each row is
            // loaded with lock false. The finally block unlocks it even if a row throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when loading throws. loadAllDeepFromCursor on its own leaves closing
     * to the caller.
     */
    protected List<Product> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Product> queryDeep(String where, String... selectionArg) {
        // The where text follows the deep select and its trailing space, so it must begin with a
        // clause such as "WHERE". The selection arguments fill its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
