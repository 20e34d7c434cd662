/*
 * Maps Brand objects to the SQLite table BRAND through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. bindValues writes fields to statement parameters 1 to 6, and
 * readEntity rebuilds a Brand from cursor columns offset+0 to offset+5. The Properties ordinals,
 * the CREATE TABLE column order, the bind indices and the cursor offsets must stay aligned
 * whenever a column changes. The key is the primitive long id, stored in the _id column.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table BRAND.
 */
public class BrandDao extends AbstractDao<Brand, Long> {

    public static final String TABLENAME = "BRAND";

    /**
     * Properties of entity Brand, for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor offset, and the bind index is the ordinal plus one because
         * SQLite parameters start at 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property ProductCount = new Property(3, long.class, "productCount", false, "PRODUCT_COUNT");
        public final static Property Md5Hash = new Property(4, String.class, "md5Hash", false, "MD5_HASH");
        public final static Property Slug = new Property(5, String.class, "slug", false, "SLUG");
    }

    public BrandDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public BrandDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME, URL and PRODUCT_COUNT are NOT NULL; MD5_HASH and SLUG are the only nullable
        // columns, matching the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"BRAND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"URL\" TEXT NOT NULL ," + // 2: url
                "\"PRODUCT_COUNT\" INTEGER NOT NULL ," + // 3: productCount
                "\"MD5_HASH\" TEXT," + // 4: md5Hash
                "\"SLUG\" TEXT);"); // 5: slug
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BRAND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Brand entity) {
        // Clearing first stops a reused statement from keeping the previous Brand's md5Hash or
        // slug when the current one has null there.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // bindString rejects null, so name and url must be set before a Brand is inserted or
        // updated.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getProductCount());
 
        // A null value is left unbound, and an unbound parameter is stored as SQL NULL.
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(5, md5Hash);
        }
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(6, slug);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Brand entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's database abstraction; keep the two
        // in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getProductCount());
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(5, md5Hash);
        }
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(6, slug);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Brand entity) {
        // A non-null Brand always yields a key, 0 when id was never assigned, because id is a
        // primitive long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Brand entity) {
        // Always throws, since a primitive id cannot be null and so gives no sign of whether the
        // entity was saved.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Brand readEntity(Cursor cursor, int offset) {
        // The arguments follow the full Brand constructor's parameter order, which matches the
        // column order.
        Brand entity = new Brand( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // url
            cursor.getLong(offset + 3), // productCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // md5Hash
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // slug
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Brand entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setProductCount(cursor.getLong(offset + 3));
        entity.setMd5Hash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSlug(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Brand entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the row id SQLite assigns on insert is the key and is
        // written back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
}
