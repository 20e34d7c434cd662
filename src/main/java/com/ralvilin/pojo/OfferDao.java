/*
 * Maps Offer entities to the OFFER table for greenDAO. It creates and drops the table, binds an
 * entity's fields into insert and update statements, builds or refills entities from cursor rows,
 * and copies the row id back after an insert. Property ordinals, statement bind indices and cursor
 * offsets all follow the same column order, id through price, so a new column must be added at the
 * same position in every one of them. Entities it attaches receive the session, so their own
 * update, delete and relation calls work.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class OfferDao extends AbstractDao<Offer, Long> {

    public static final String TABLENAME = "OFFER";

    /**
     * Properties of entity Offer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal is the column's position in the table and in every cursor read.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Description = new Property(1, String.class, "description", false, "DESCRIPTION");
        public final static Property ShortDescription = new Property(2, String.class, "shortDescription", false, "SHORT_DESCRIPTION");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property AlertMessage = new Property(4, String.class, "alertMessage", false, "ALERT_MESSAGE");
        public final static Property Md5Hash = new Property(5, String.class, "md5Hash", false, "MD5_HASH");
        public final static Property Price = new Property(6, Double.class, "price", false, "PRICE");
    };

    /**
     * Stays null when the DAO is built with the config-only constructor; attached entities then
     * get a null session and remain detached.
     */
    private DaoSession daoSession;


    public OfferDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public OfferDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "OFFER", so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DESCRIPTION\" TEXT," + // 1: description
                "\"SHORT_DESCRIPTION\" TEXT," + // 2: shortDescription
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"ALERT_MESSAGE\" TEXT," + // 4: alertMessage
                "\"MD5_HASH\" TEXT," + // 5: md5Hash
                "\"PRICE\" REAL);"); // 6: price
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Offer entity) {
        // Cleared first because the statement can be reused across entities; a null field is
        // skipped and must bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        // Bind indices are one-based, ordinal plus one: id at 1 through price at 7. id is a
        // primitive long, so it is bound for every entity.
        stmt.bindLong(1, entity.getId());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        String shortDescription = entity.getShortDescription();
        if (shortDescription != null) {
            stmt.bindString(3, shortDescription);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String alertMessage = entity.getAlertMessage();
        if (alertMessage != null) {
            stmt.bindString(5, alertMessage);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(6, md5Hash);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(7, price);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Offer entity) {
        // Same bindings through greenDAO's database-neutral statement type; the two overloads must
        // stay in step.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        String shortDescription = entity.getShortDescription();
        if (shortDescription != null) {
            stmt.bindString(3, shortDescription);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String alertMessage = entity.getAlertMessage();
        if (alertMessage != null) {
            stmt.bindString(5, alertMessage);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(6, md5Hash);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(7, price.doubleValue());
        }
    }

    @Override
    protected final void attachEntity(Offer entity) {
        // The session is set after the base class attaches the entity, giving Offer the DAO it
        // needs for delete, refresh, update and getVariantMaps.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so column i is read at offset
        // + i; with offset 3, the key is column 3 and price is column 9.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Offer readEntity(Cursor cursor, int offset) {
        Offer entity = new Offer( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // shortDescription
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // alertMessage
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // md5Hash
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6) // price
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Offer entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null handling as the
        // constructor path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setShortDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlertMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMd5Hash(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrice(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Offer entity, long rowId) {
        // The id column is INTEGER PRIMARY KEY, which SQLite makes an alias of the row id, so the
        // inserted row id is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Offer entity) {
        // A non-null entity always yields a key, boxed from the primitive id, even when that id is
        // 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Offer entity) {
        // Throws for every entity instead of reporting whether the key is set.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
    
}
