package com.ralvilin.pojo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.a.a.b.f;
import org.a.a.b_2;
import org.a.a.c.d_2;

/**
 * Master of DAO (schema version 7): knows all DAOs.
*/
public class DaoMaster extends b_2 {
    /**
     * Passed as the schema version to both open helper constructors and to the base class.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.a.a.b.a_2 db, boolean ifNotExists) {
        // Every DAO created here is also dropped in dropAllTables and registered in the
        // constructor. A new table must be added in all three places.
        ProductDao.createTable(db, ifNotExists);
        VariantDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        BrandDao.createTable(db, ifNotExists);
        OfferDao.createTable(db, ifNotExists);
        OfferVariantMapDao.createTable(db, ifNotExists);
        CartItemDao.createTable(db, ifNotExists);
        AddressDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.a.a.b.a_2 db, boolean ifExists) {
        ProductDao.dropTable(db, ifExists);
        VariantDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        BrandDao.dropTable(db, ifExists);
        OfferDao.dropTable(db, ifExists);
        OfferVariantMapDao.dropTable(db, ifExists);
        CartItemDao.dropTable(db, ifExists);
        AddressDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.a.a.b.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.a.a.b.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // With false, tables are created without IF NOT EXISTS, so a table that already exists
            // makes creation fail.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.a.a.b.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any upgrade, whatever the old version, drops every table with IF EXISTS and
            // recreates them empty, so all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new f(db));
    }

    public DaoMaster(org.a.a.b.a_2 db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ProductDao.class);
        registerDaoClass(VariantDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(BrandDao.class);
        registerDaoClass(OfferDao.class);
        registerDaoClass(OfferVariantMapDao.class);
        registerDaoClass(CartItemDao.class);
        registerDaoClass(AddressDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables}
     * and returns a new session connected to the newly created schema.
     * <p/>
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opens through DevOpenHelper, so the drop-all upgrade also applies to databases opened
        // here.
        org.a.a.b.a_2 db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
}
