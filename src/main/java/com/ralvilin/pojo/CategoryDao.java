/*
 * Maps Category objects to the CATEGORY SQLite table for greenDAO. It creates and drops the table
 * and copies entity fields into statement parameters 1 to 9. It reads them back from cursor
 * columns offset+0 to offset+8, both in the Properties order. Loaded entities are attached to the
 * session so their relation getters work. Sub-categories come from a cached parameterized query,
 * and the deep loaders join each row to its parent row in one SELECT, filling the parent relation
 * without a second lookup.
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
 * DAO for table "CATEGORY".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for query building and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column position: binding uses ordinal + 1 and reading uses offset +
         * ordinal, so changing one order without the others shifts every value.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property Name = new org.greenrobot.greendao.Property(1, String.class, "name", false, "NAME");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(2, String.class, "url", false, "URL");
        public final static org.greenrobot.greendao.Property ImageUrl = new org.greenrobot.greendao.Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static org.greenrobot.greendao.Property ProductCount = new org.greenrobot.greendao.Property(4, long.class, "productCount", false, "PRODUCT_COUNT");
        public final static org.greenrobot.greendao.Property FoodCouponsAllowed = new org.greenrobot.greendao.Property(5, boolean.class, "foodCouponsAllowed", false, "FOOD_COUPONS_ALLOWED");
        public final static org.greenrobot.greendao.Property Md5Hash = new org.greenrobot.greendao.Property(6, String.class, "md5Hash", false, "MD5_HASH");
        public final static org.greenrobot.greendao.Property ParentCategoryId = new org.greenrobot.greendao.Property(7, Long.class, "parentCategoryId", false, "PARENT_CATEGORY_ID");
        public final static org.greenrobot.greendao.Property SequenceNumber = new org.greenrobot.greendao.Property(8, long.class, "sequenceNumber", false, "SEQUENCE_NUMBER");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use and then reused, with only its parameter changed per call.
     */
    private Query<Category> category_SubCategoriesQuery;
    /**
     * Cached deep SELECT text, built on the first getSelectDeep call.
     */
    private String selectDeep;

    public CategoryDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is the primary key, and NAME, URL, PRODUCT_COUNT, FOOD_COUPONS_ALLOWED and
        // SEQUENCE_NUMBER are NOT NULL; the other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"URL\" TEXT NOT NULL ," + // 2: url
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"PRODUCT_COUNT\" INTEGER NOT NULL ," + // 4: productCount
                "\"FOOD_COUPONS_ALLOWED\" INTEGER NOT NULL ," + // 5: foodCouponsAllowed
                "\"MD5_HASH\" TEXT," + // 6: md5Hash
                "\"PARENT_CATEGORY_ID\" INTEGER," + // 7: parentCategoryId
                "\"SEQUENCE_NUMBER\" INTEGER NOT NULL );"); // 8: sequenceNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Clearing first resets every parameter to NULL, so a nullable column skipped below does
        // not keep a value from the previous entity bound to this reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getUrl());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
        stmt.bindLong(5, entity.getProductCount());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity turns any
        // nonzero value back into true.
        stmt.bindLong(6, entity.getFoodCouponsAllowed() ? 1L: 0L);
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(7, md5Hash);
        }
 
        Long parentCategoryId = entity.getParentCategoryId();
        if (parentCategoryId != null) {
            stmt.bindLong(8, parentCategoryId);
        }
        stmt.bindLong(9, entity.getSequenceNumber());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Same binding as the SQLiteStatement overload, written against greenDAO's database
        // abstraction; the two must stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getUrl());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
        stmt.bindLong(5, entity.getProductCount());
        stmt.bindLong(6, entity.getFoodCouponsAllowed() ? 1L: 0L);
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(7, md5Hash);
        }
 
        Long parentCategoryId = entity.getParentCategoryId();
        if (parentCategoryId != null) {
            stmt.bindLong(8, parentCategoryId.longValue());
        }
        stmt.bindLong(9, entity.getSequenceNumber());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader take columns that start later in a row, as the deep join
        // does for the parent at offset 9. The isNull checks keep NULL in nullable columns as
        // null, not as 0 or an empty value.
        Category entity = new Category( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.getLong(offset + 4), // productCount
            cursor.getShort(offset + 5) != 0, // foodCouponsAllowed
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5Hash
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // parentCategoryId
            cursor.getLong(offset + 8) // sequenceNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductCount(cursor.getLong(offset + 4));
        entity.setFoodCouponsAllowed(cursor.getShort(offset + 5) != 0);
        entity.setMd5Hash(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setParentCategoryId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSequenceNumber(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // The SQLite row id becomes the entity id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected final void attachEntity(Category entity) {
        super.attachEntity(entity);
        // Giving each attached entity the session is what lets getParentCategory,
        // getSubCategories, delete, update and refresh work on it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Category entity) {
        // Always throws, so callers cannot use hasKey to test whether a Category has an id.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "subCategories" to-many relationship of Category. */
    public List<Category> _queryCategory_SubCategories(Long parentCategoryId) {
        synchronized (this) {
            if (category_SubCategoriesQuery == null) {
                QueryBuilder<Category> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; setParameter below replaces it on each
                // call. Results are ordered by SEQUENCE_NUMBER ascending.
                queryBuilder.where(Properties.ParentCategoryId.eq(null));
                queryBuilder.orderRaw("T.'SEQUENCE_NUMBER' ASC");
                category_SubCategoriesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread copy, so setting the parameter here does not
        // change the query another thread is running.
        Query<Category> query = category_SubCategoriesQuery.forCurrentThread();
        query.setParameter(0, parentCategoryId);
        return query.list();
    }
    
    /**
     * Produces "SELECT <T columns>,<T0 columns> FROM CATEGORY T LEFT JOIN CATEGORY T0 ON
     * T.PARENT_CATEGORY_ID=T0._id " with a trailing space so a WHERE clause can follow. The LEFT
     * JOIN keeps categories that have no parent row, with the T0 columns NULL.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCategoryDao().getAllColumns());
            builder.append(" FROM CATEGORY T");

            builder.append(" LEFT JOIN CATEGORY T0 ON T.\"PARENT_CATEGORY_ID\"=T0.\"_id\"");

            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Category loadCurrentDeep(Cursor cursor, boolean lock) {
        Category entity = loadCurrent(cursor, 0, lock);
        // The parent columns start right after this entity's columns; with nine columns the parent
        // is read from offset 9.
        int offset = getAllColumns().length;

        Category parentCategory = loadCurrentOther(daoSession.getCategoryDao(), cursor, offset);
        // setParentCategory also rewrites parentCategoryId from the loaded parent, so when no
        // parent comes back, the id is cleared to null.
        entity.setParentCategory(parentCategory);

        return entity;    
    }

    /**
     * Returns null for a null key or no matching row. The query is filtered on T's primary key,
     * bound as a string argument.
     */
    public Category loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row for a single key is treated as an error rather than returning
                // the first.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Category objects. */
    public List<Category> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Category> list = new ArrayList<Category>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why each row is
            // loaded with lock set to false; an empty cursor returns an empty list without
            // locking.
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
     * Closes the cursor even when loading throws.
     */
    protected List<Category> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Category> queryDeep(String where, String... selectionArg) {
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
