/*
 * Maps OfferVariantMap entities to the OFFER_VARIANT_MAP table through greenDAO's AbstractDao,
 * with three integer columns: _id, OFFER_ID and VARIANT_ID. Column position is a shared contract:
 * the Properties ordinals, the column order in createTable, the 1-based bind indices and the
 * cursor offsets all use the order id, offerId, variantId. Two lazily built queries look up link
 * rows by offer id or by variant id. Each query is built once under a lock and then used through a
 * per-thread copy.
 */
package com.ralvilin.pojo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table OFFER_VARIANT_MAP.
*/
public class OfferVariantMapDao extends AbstractDao<OfferVariantMap, Long> {

    /**
     * Same table name that createTable and dropTable write inline as a quoted literal.
     */
    public static final String TABLENAME = "OFFER_VARIANT_MAP";

    /**
     * Properties of entity OfferVariantMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must equal the column's position in
         * createTable and its offset in readEntity; only Id is the primary key, and it is stored
         * in the "_id" column.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property OfferId = new org.greenrobot.greendao.Property(1, long.class, "offerId", false, "OFFER_ID");
        public final static org.greenrobot.greendao.Property VariantId = new org.greenrobot.greendao.Property(2, long.class, "variantId", false, "VARIANT_ID");
    }

    /**
     * Stays null until the first _queryOffer_VariantMaps call builds it; after that it is reused
     * for every offer id.
     */
    private Query<OfferVariantMap> offer_VariantMapsQuery;
    private Query<OfferVariantMap> variant_OfferMapsQuery;

    public OfferVariantMapDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public OfferVariantMapDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts CREATE TABLE IF NOT EXISTS
        // "OFFER_VARIANT_MAP", so calling it on an existing table is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFER_VARIANT_MAP\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"OFFER_ID\" INTEGER NOT NULL ," + // 1: offerId
                "\"VARIANT_ID\" INTEGER NOT NULL );"); // 2: variantId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFER_VARIANT_MAP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OfferVariantMap entity) {
        // Clearing first means a reused statement keeps no value from an earlier entity; bind
        // indices are 1-based, so column 0 (id) binds at index 1.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getOfferId());
        stmt.bindLong(3, entity.getVariantId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OfferVariantMap entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getOfferId());
        stmt.bindLong(3, entity.getVariantId());
    }
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the key is the
        // first of the three.
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public OfferVariantMap readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order, so offset+1 is the offer id and offset+2 is the
        // variant id.
        OfferVariantMap entity = new OfferVariantMap(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // offerId
            cursor.getLong(offset + 2) // variantId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OfferVariantMap entity, int offset) {
        // Overwrites all three fields of an existing instance in place, using the same offsets as
        // the constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setOfferId(cursor.getLong(offset + 1));
        entity.setVariantId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(OfferVariantMap entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so the new row id becomes
        // the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OfferVariantMap entity) {
        // A null entity has no key; otherwise the primitive id is boxed to a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
       
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(OfferVariantMap entity) {
        // This throws for every entity, so callers must not rely on it.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** Internal query to resolve the "offer_VariantMaps" to-many relationship. */
    public List<OfferVariantMap> _queryOffer_VariantMaps(long offerId) {
        synchronized (this) {
            if (offer_VariantMapsQuery == null) {
                QueryBuilder<OfferVariantMap> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter that each call fills through
                // setParameter at index 0.
                queryBuilder.where(Properties.OfferId.eq(null));
                offer_VariantMapsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setParameter does not disturb
        // another thread that is using the shared query.
        Query<OfferVariantMap> query = offer_VariantMapsQuery.forCurrentThread();
        query.setParameter(0, offerId);
        return query.list();
    }

    /** Internal query to resolve the "variant_OfferMaps" to-many relationship. */
    public List<OfferVariantMap> _queryVariant_OfferMaps(long variantId) {
        synchronized (this) {
            if (variant_OfferMapsQuery == null) {
                QueryBuilder<OfferVariantMap> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VariantId.eq(null));
                variant_OfferMapsQuery = queryBuilder.build();
            }
        }
        // Works the same way as the offer lookup, with the variant id bound into the single
        // placeholder.
        Query<OfferVariantMap> query = variant_OfferMapsQuery.forCurrentThread();
        query.setParameter(0, variantId);
        return query.list();
    }

}
