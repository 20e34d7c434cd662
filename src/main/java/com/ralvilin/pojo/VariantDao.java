/*
 * Maps Variant objects to rows of the VARIANT table through greenDAO. It creates and drops the
 * table, binds an entity's twenty fields to statement parameters in column order, and builds or
 * refreshes entities from cursor columns starting at a given offset. Properties fixes that order,
 * so each property's ordinal is its column's position, its bind index minus one and its cursor
 * offset. A deep path also joins each row to PRODUCT with a cached SELECT and fills the entity's
 * product from the same cursor row. That path and attachEntity read the stored daoSession, so they
 * need the constructor that takes a session.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "VARIANT".
*/
public class VariantDao extends AbstractDao<Variant, Long> {

    /**
     * The CREATE, DROP and deep SELECT statements below write this same name out literally.
     */
    public static final String TABLENAME = "VARIANT";

    /**
     * Properties of entity Variant.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 19 in CREATE TABLE column order. Id is the only primary-key
         * property and maps to column _id.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property Name = new org.greenrobot.greendao.Property(1, String.class, "name", false, "NAME");
        public final static org.greenrobot.greendao.Property FullName = new org.greenrobot.greendao.Property(2, String.class, "fullName", false, "FULL_NAME");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(3, String.class, "url", false, "URL");
        public final static org.greenrobot.greendao.Property ImageUrl = new org.greenrobot.greendao.Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static org.greenrobot.greendao.Property Status = new org.greenrobot.greendao.Property(5, String.class, "status", false, "STATUS");
        public final static org.greenrobot.greendao.Property LargeImageUrl = new org.greenrobot.greendao.Property(6, String.class, "largeImageUrl", false, "LARGE_IMAGE_URL");
        public final static org.greenrobot.greendao.Property Mrp = new org.greenrobot.greendao.Property(7, double.class, "mrp", false, "MRP");
        public final static org.greenrobot.greendao.Property Discount = new org.greenrobot.greendao.Property(8, double.class, "discount", false, "DISCOUNT");
        /**
         * SpecialOfferPrice is the only numeric property typed as a boxed Double, so it is the one
         * number that can be null, and its column has no NOT NULL.
         */
        public final static org.greenrobot.greendao.Property SpecialOfferPrice = new org.greenrobot.greendao.Property(9, Double.class, "specialOfferPrice", false, "SPECIAL_OFFER_PRICE");
        public final static org.greenrobot.greendao.Property Stock = new org.greenrobot.greendao.Property(10, int.class, "stock", false, "STOCK");
        public final static org.greenrobot.greendao.Property QuantitiesJSON = new org.greenrobot.greendao.Property(11, String.class, "quantitiesJSON", false, "QUANTITIES_JSON");
        public final static org.greenrobot.greendao.Property Quantity = new org.greenrobot.greendao.Property(12, int.class, "quantity", false, "QUANTITY");
        /**
         * Offer and IsProblematic are booleans stored in INTEGER columns as 1 or 0.
         */
        public final static org.greenrobot.greendao.Property Offer = new org.greenrobot.greendao.Property(13, boolean.class, "offer", false, "OFFER");
        public final static org.greenrobot.greendao.Property IsProblematic = new org.greenrobot.greendao.Property(14, boolean.class, "isProblematic", false, "IS_PROBLEMATIC");
        public final static org.greenrobot.greendao.Property ActualPrice = new org.greenrobot.greendao.Property(15, double.class, "actualPrice", false, "ACTUAL_PRICE");
        public final static org.greenrobot.greendao.Property PropertiesQuantity = new org.greenrobot.greendao.Property(16, String.class, "propertiesQuantity", false, "PROPERTIES_QUANTITY");
        public final static org.greenrobot.greendao.Property Currency = new org.greenrobot.greendao.Property(17, String.class, "currency", false, "CURRENCY");
        public final static org.greenrobot.greendao.Property Md5Hash = new org.greenrobot.greendao.Property(18, String.class, "md5Hash", false, "MD5_HASH");
        /**
         * ProductId holds the _id of a PRODUCT row. The deep SELECT joins on it and
         * _queryProduct_Variants filters on it.
         */
        public final static org.greenrobot.greendao.Property ProductId = new org.greenrobot.greendao.Property(19, long.class, "productId", false, "PRODUCT_ID");
    }

    /**
     * Stays null when the single-argument constructor is used. attachEntity, getSelectDeep and
     * loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Holds the deep SELECT text once getSelectDeep first builds it, and is reused after that.
     */
    private String selectDeep;

    public VariantDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public VariantDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "VARIANT" (...), so
        // running it against an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are the primitive fields plus URL. Every other TEXT column, and
        // SPECIAL_OFFER_PRICE, accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VARIANT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"FULL_NAME\" TEXT," + // 2: fullName
                "\"URL\" TEXT NOT NULL ," + // 3: url
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"STATUS\" TEXT," + // 5: status
                "\"LARGE_IMAGE_URL\" TEXT," + // 6: largeImageUrl
                "\"MRP\" REAL NOT NULL ," + // 7: mrp
                "\"DISCOUNT\" REAL NOT NULL ," + // 8: discount
                "\"SPECIAL_OFFER_PRICE\" REAL," + // 9: specialOfferPrice
                "\"STOCK\" INTEGER NOT NULL ," + // 10: stock
                "\"QUANTITIES_JSON\" TEXT," + // 11: quantitiesJSON
                "\"QUANTITY\" INTEGER NOT NULL ," + // 12: quantity
                "\"OFFER\" INTEGER NOT NULL ," + // 13: offer
                "\"IS_PROBLEMATIC\" INTEGER NOT NULL ," + // 14: isProblematic
                "\"ACTUAL_PRICE\" REAL NOT NULL ," + // 15: actualPrice
                "\"PROPERTIES_QUANTITY\" TEXT," + // 16: propertiesQuantity
                "\"CURRENCY\" TEXT," + // 17: currency
                "\"MD5_HASH\" TEXT," + // 18: md5Hash
                "\"PRODUCT_ID\" INTEGER NOT NULL );"); // 19: productId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VARIANT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Variant entity) {
        // Nullable fields are bound only when they are non-null, so clearing first is required.
        // Without it, a reused statement would keep the previous entity's value for a field that
        // is now null, instead of writing NULL.
        stmt.clearBindings();
 
        // Parameter indices are 1-based, so each column is bound at its property ordinal plus one:
        // id goes to parameter 1 and productId to parameter 20.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String fullName = entity.getFullName();
        if (fullName != null) {
            stmt.bindString(3, fullName);
        }
        // url is bound without a null check, which matches its NOT NULL column, so it must be set
        // before an insert or update.
        stmt.bindString(4, entity.getUrl());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String largeImageUrl = entity.getLargeImageUrl();
        if (largeImageUrl != null) {
            stmt.bindString(7, largeImageUrl);
        }
        stmt.bindDouble(8, entity.getMrp());
        stmt.bindDouble(9, entity.getDiscount());
 
        // The value is bound only when present. A null price leaves parameter 10 unbound, and
        // after clearBindings that writes NULL.
        Double specialOfferPrice = entity.getSpecialOfferPrice();
        if (specialOfferPrice != null) {
            stmt.bindDouble(10, specialOfferPrice);
        }
        stmt.bindLong(11, entity.getStock());
 
        String quantitiesJSON = entity.getQuantitiesJSON();
        if (quantitiesJSON != null) {
            stmt.bindString(12, quantitiesJSON);
        }
        stmt.bindLong(13, entity.getQuantity());
        // true is stored as 1 and false as 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(14, entity.getOffer() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsProblematic() ? 1L: 0L);
        stmt.bindDouble(16, entity.getActualPrice());
 
        String propertiesQuantity = entity.getPropertiesQuantity();
        if (propertiesQuantity != null) {
            stmt.bindString(17, propertiesQuantity);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(18, currency);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(19, md5Hash);
        }
        stmt.bindLong(20, entity.getProductId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Variant entity) {
        // Uses the same parameter order and null handling as the SQLiteStatement overload, through
        // greenDAO's statement wrapper. A change to the columns has to be made in both overloads.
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
        stmt.bindString(4, entity.getUrl());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String largeImageUrl = entity.getLargeImageUrl();
        if (largeImageUrl != null) {
            stmt.bindString(7, largeImageUrl);
        }
        stmt.bindDouble(8, entity.getMrp());
        stmt.bindDouble(9, entity.getDiscount());
 
        Double specialOfferPrice = entity.getSpecialOfferPrice();
        if (specialOfferPrice != null) {
            stmt.bindDouble(10, specialOfferPrice.doubleValue());
        }
        stmt.bindLong(11, entity.getStock());
 
        String quantitiesJSON = entity.getQuantitiesJSON();
        if (quantitiesJSON != null) {
            stmt.bindString(12, quantitiesJSON);
        }
        stmt.bindLong(13, entity.getQuantity());
        stmt.bindLong(14, entity.getOffer() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsProblematic() ? 1L: 0L);
        stmt.bindDouble(16, entity.getActualPrice());
 
        String propertiesQuantity = entity.getPropertiesQuantity();
        if (propertiesQuantity != null) {
            stmt.bindString(17, propertiesQuantity);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(18, currency);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(19, md5Hash);
        }
        stmt.bindLong(20, entity.getProductId());
    }

    @Override
    protected final void attachEntity(Variant entity) {
        super.attachEntity(entity);
        // Passes the session to the entity after the base class attaches it, so the entity can
        // reach other DAOs for its relations. With the single-argument constructor this passes
        // null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 (_id), counted from offset. offset is non-zero when this entity's
        // columns follow another table's columns in a joined row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Variant readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal. Nullable columns are checked
        // with isNull first, so a NULL specialOfferPrice comes back as null rather than 0.0, while
        // NOT NULL columns are read directly.
        Variant entity = new Variant( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fullName
            cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // largeImageUrl
            cursor.getDouble(offset + 7), // mrp
            cursor.getDouble(offset + 8), // discount
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // specialOfferPrice
            cursor.getInt(offset + 10), // stock
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // quantitiesJSON
            cursor.getInt(offset + 12), // quantity
            cursor.getShort(offset + 13) != 0, // offer
            cursor.getShort(offset + 14) != 0, // isProblematic
            cursor.getDouble(offset + 15), // actualPrice
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // propertiesQuantity
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // currency
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // md5Hash
            cursor.getLong(offset + 19) // productId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Variant entity, int offset) {
        // Overwrites every field of an existing entity from the row, in the same column order as
        // the constructing readEntity, which refreshes the entity in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFullName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLargeImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMrp(cursor.getDouble(offset + 7));
        entity.setDiscount(cursor.getDouble(offset + 8));
        entity.setSpecialOfferPrice(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setStock(cursor.getInt(offset + 10));
        entity.setQuantitiesJSON(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setQuantity(cursor.getInt(offset + 12));
        // The value is read as a short and compared to zero, so a stored 1 gives true and a stored
        // 0 gives false.
        entity.setOffer(cursor.getShort(offset + 13) != 0);
        entity.setIsProblematic(cursor.getShort(offset + 14) != 0);
        entity.setActualPrice(cursor.getDouble(offset + 15));
        entity.setPropertiesQuantity(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCurrency(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMd5Hash(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setProductId(cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Variant entity, long rowId) {
        // After an insert, the SQLite row id becomes both the entity's id and its key. Because _id
        // is an INTEGER PRIMARY KEY, the row id and _id are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Variant entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed and returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Variant entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "variants" to-many relationship of Product. */
    public List<Variant> _queryProduct_Variants(long productId) {
        // The query is built only once, under this DAO's lock, so two threads making a first call
        // at the same time cannot both build it.
        synchronized (this) {
            if (product_VariantsQuery == null) {
                QueryBuilder<Variant> queryBuilder = queryBuilder();
                // The value for this condition is set on each call through parameter 0 below, so
                // one built query serves every productId.
                queryBuilder.where(Properties.ProductId.eq(null));
                product_VariantsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting parameter 0 here
        // does not change a query another thread is running. For example, productId 7 lists every
        // variant whose PRODUCT_ID is 7.
        Query<Variant> query = product_VariantsQuery.forCurrentThread();
        query.setParameter(0, productId);
        return query.list();
    }

    /**
     * Built lazily by _queryProduct_Variants and reused after that; it stays null until the first
     * call.
     */
    private Query<Variant> product_VariantsQuery;

    /**
     * Does not close the cursor; loadDeepAllAndCloseCursor does that. An empty cursor gives an
     * empty list and takes no lock.
     */
    public List<Variant> loadAllDeepFromCursor(Cursor curs) {
        int count = curs.getCount();
        List<Variant> list = new ArrayList<Variant>(count);
        
        if (curs.moveToFirst()) {
            // Locks the identity scope once for the whole batch and reserves room for count
            // entries, so no row has to take the lock again.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            try {
                do {
                    // lock is false because the scope lock is already held at this point.
                    list.add(loadCurrentDeep(curs, false));
                } while (curs.moveToNext());
            } finally {
                // The unlock sits in finally so that a failure on any row does not leave the scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected Variant loadCurrentDeep(Cursor curs, boolean lock) {
        // The Variant columns come first, starting at offset 0. The joined PRODUCT columns start
        // right after them, at the Variant column count of 20.
        Variant entity = loadCurrent(curs, 0, lock);
        int offset = getAllColumns().length;

        Product product = loadCurrentOther(daoSession.getProductDao(), curs, offset);
        // The LEFT JOIN can return a row with no matching product, so only a non-null product is
        // set on the entity.
        if (product != null) {
            entity.setProduct(product);
        }

        return entity;    
    }

    public Variant loadDeep(Long key) {
        // Loading deeply by key needs exactly one primary-key column. A null key returns null
        // without running a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the primary-key equality on alias T with a ? parameter, which keyArray fills
        // with the key as a string. For example, WHERE T."_id"=? is run with "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // When there is no row the method returns null. When there is a second row it throws
            // IllegalStateException with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load runs outside any batch lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the throw.
            cursor.close();
        }
    }
    
    protected List<Variant> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Variant> queryDeep(String where, String... selectionArg) {
        // where is appended exactly as given after the cached SELECT, which ends with a space. It
        // must therefore supply its own WHERE keyword and use the aliases T for VARIANT and T0 for
        // PRODUCT, as in queryDeep("WHERE T.STOCK > ?", "0").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    protected String getSelectDeep() {
        // Built on first use and cached in selectDeep. Building it needs daoSession to get the
        // PRODUCT column list.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getProductDao().getAllColumns());
            builder.append(" FROM VARIANT T");
            // LEFT JOIN keeps variants whose PRODUCT_ID matches no product; for those rows the T0
            // columns come back NULL.
            builder.append(" LEFT JOIN PRODUCT T0 ON T.\"PRODUCT_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
}
