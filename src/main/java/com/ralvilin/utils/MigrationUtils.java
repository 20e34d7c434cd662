package com.ralvilin.utils;

import android.content.Context;

import com.ralvilin.db.SharedPrefHelper;

/**
 * Whichever code to be migrated based on new version is checked in this class and migration is done
 */
public class MigrationUtils {
    public static final int VERSION_CODE_624=624;
    public static final int VERSION_CODE_636=636;
    public static final int VERSION_CODE_710=710;

    public static void migrateIfNeeded(Context context, int currentVersionCode){
        // Nothing to do when the stored version already matches.
        if(currentVersionCode==SharedPrefHelper.getVersionCodeFromSharedPref(context))
            return;
        // Any stored version below 710 has its category data hash cleared.
        if(SharedPrefHelper.getVersionCodeFromSharedPref(context)<VERSION_CODE_710)
            SharedPrefHelper.clearCatDataMd5Hash(context);
        // The new version is stored last, so each upgrade migrates only once.
        SharedPrefHelper.putVersionCodeToSharedPref(context, currentVersionCode);
    }


}
