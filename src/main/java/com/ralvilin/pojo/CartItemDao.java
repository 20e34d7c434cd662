/*
 * Maps CartItem objects to the two-column SQLite table CART_ITEM through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes id and q to parameters 1 and 2,
 * and readEntity reads them back from cursor columns offset+0 and offset+1. The ordinals, column
 * order, bind indices and offsets must stay aligned. Because both fields are primitives, no value
 * here is ever null.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table CART_ITEM.
 */
public class CartItemDao extends AbstractDao<CartItem, Long> {

    public static final String TABLENAME = "CART_ITEM";

    /**
     * Properties of entity CartItem, for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor offset, and the bind index is the ordinal plus one because
         * SQLite parameters start at 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Q = new Property(1, int.class, "q", false, "Q");
    }

    public CartItemDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public CartItemDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL, which the primitive long and int fields always satisfy.
        db.execSQL("CREATE TABLE " + constraint + "\"CART_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"Q\" INTEGER NOT NULL );"); // 1: q
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CART_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CartItem entity) {
        // Clearing first keeps a reused statement from carrying values over from the previous
        // entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // The int quantity is widened to long because SQLite binds integers as 64-bit values.
        stmt.bindLong(2, entity.getQ());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CartItem entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getQ());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CartItem entity) {
        // A non-null CartItem always yields a key, 0 if id was never set, because id is a
        // primitive long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CartItem entity) {
        // Always throws, since a primitive id cannot be null and so cannot show whether the row
        // exists yet.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public CartItem readEntity(Cursor cursor, int offset) {
        // Reads id and q at the given offset so the item can also be taken from a wider row such
        // as a join.
        CartItem entity = new CartItem( //
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1) // q
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CartItem entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setQ(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CartItem entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the row id SQLite assigns on insert becomes the entity's
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
}
