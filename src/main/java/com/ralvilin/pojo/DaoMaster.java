/*
 * Defines schema version 7 as eight DAO tables and gives static helpers to create or drop all of
 * them in one call. The constructor registers the same eight DAO classes, and each new session is
 * built from those configs. OpenHelper creates every table when a database file is first made.
 * DevOpenHelper handles a version change by dropping and recreating all tables, which deletes all
 * stored rows.
 */
package com.ralvilin.pojo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to the open helper; raising it makes existing databases go through onUpgrade on their
     * next open.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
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
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        ProductDao.dropTable(db, ifExists);
        VariantDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        BrandDao.dropTable(db, ifExists);
        OfferDao.dropTable(db, ifExists);
        OfferVariantMapDao.dropTable(db, ifExists);
        CartItemDao.dropTable(db, ifExists);
        AddressDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false for ifNotExists, so this expects a new, empty database.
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
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that tables missing from the older schema do not make the drop
            // fail; onCreate then rebuilds all eight tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase so both constructors share one
        // path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the daoConfigMap that newSession hands to each DaoSession, so a DAO
        // left out here has no config for sessions to use.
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
        // The default session uses a Session identity scope, so loading the same key twice in one
        // session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables}
     * and returns a new session connected to the newly created schema.
     * <p/>
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opens the database through DevOpenHelper, so any version change on this path drops every
        // table before the session is returned.
        org.greenrobot.greendao.database.Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
}
