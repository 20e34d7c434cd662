/*
 * Maps Address objects to the SQLite table ADDRESS through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. bindValues copies an entity's fields into statement parameters 1 to
 * 8, and readEntity rebuilds an entity from cursor columns offset+0 to offset+7. The Properties
 * ordinals, the CREATE TABLE column order, the bind indices and the cursor offsets must stay
 * aligned, so adding or moving a column means changing all four. The key is the primitive long id,
 * stored in the _id column.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table ADDRESS.
 */
public class AddressDao extends AbstractDao<Address, Long> {

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address, for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset, and its bind index is the ordinal plus
         * one because SQLite statement parameters start at 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property Landmark = new Property(2, String.class, "landmark", false, "LANDMARK");
        public final static Property Pincode = new Property(3, String.class, "pincode", false, "PINCODE");
        public final static Property City = new Property(4, String.class, "city", false, "CITY");
        public final static Property IsPickUp = new Property(5, boolean.class, "isPickUp", false, "IS_PICK_UP");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Md5Hash = new Property(7, String.class, "md5Hash", false, "MD5_HASH");
    }

    public AddressDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public AddressDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ADDRESS, LANDMARK, PINCODE, CITY and IS_PICK_UP are NOT NULL, while NAME and MD5_HASH
        // may be NULL; bindValues and readEntity treat exactly the last two as optional.
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ADDRESS\" TEXT NOT NULL ," + // 1: address
                "\"LANDMARK\" TEXT NOT NULL ," + // 2: landmark
                "\"PINCODE\" TEXT NOT NULL ," + // 3: pincode
                "\"CITY\" TEXT NOT NULL ," + // 4: city
                "\"IS_PICK_UP\" INTEGER NOT NULL ," + // 5: isPickUp
                "\"NAME\" TEXT," + // 6: name
                "\"MD5_HASH\" TEXT);"); // 7: md5Hash
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Address entity) {
        // The bindings are cleared first because the statement is reused across entities. Without
        // this, an entity with a null name or md5Hash would silently inherit the previous entity's
        // value in slot 7 or 8.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // Android's bindString rejects null, so address, landmark, pincode and city must be
        // non-null before insert or update. An Address parsed from JSON that lacks any of these
        // keys cannot be written.
        stmt.bindString(2, entity.getAddress());
        stmt.bindString(3, entity.getLandmark());
        stmt.bindString(4, entity.getPincode());
        stmt.bindString(5, entity.getCity());
        // The boolean is stored as 1 or 0 in an INTEGER column, and readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(6, entity.getIsPickUp() ? 1L: 0L);
 
        String name = entity.getName();
        // A null optional field is simply not bound, and an unbound parameter is written as SQL
        // NULL.
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(8, md5Hash);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Address entity) {
        // Same binding as the SQLiteStatement overload, for greenDAO's database abstraction; the
        // two must be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getAddress());
        stmt.bindString(3, entity.getLandmark());
        stmt.bindString(4, entity.getPincode());
        stmt.bindString(5, entity.getCity());
        stmt.bindLong(6, entity.getIsPickUp() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String md5Hash = entity.getMd5Hash();
        if (md5Hash != null) {
            stmt.bindString(8, md5Hash);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Address entity) {
        // Because id is a primitive long, any non-null entity has a key, which is 0 if it was
        // never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Address entity) {
        // Always throws, because the id can never be null and so cannot show whether an entity has
        // been saved.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Address readEntity(Cursor cursor, int offset) {
        // The offset lets this entity be read from a row where its columns do not start at 0, for
        // example in a join. Only the two nullable columns are checked with isNull before reading.
        Address entity = new Address( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // address
            cursor.getString(offset + 2), // landmark
            cursor.getString(offset + 3), // pincode
            cursor.getString(offset + 4), // city
            cursor.getShort(offset + 5) != 0, // isPickUp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // md5Hash
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setAddress(cursor.getString(offset + 1));
        entity.setLandmark(cursor.getString(offset + 2));
        entity.setPincode(cursor.getString(offset + 3));
        entity.setCity(cursor.getString(offset + 4));
        entity.setIsPickUp(cursor.getShort(offset + 5) != 0);
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMd5Hash(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Address entity, long rowId) {
        // Since _id is declared INTEGER PRIMARY KEY, SQLite's row id is the key itself, so it is
        // copied into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
}
