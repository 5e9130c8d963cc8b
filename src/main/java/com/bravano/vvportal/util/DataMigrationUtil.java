/*
 * Rebuilds one app's rows in series_channel_name from its channel table inside a single
 * transaction.
 */
package com.bravano.vvportal.util;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.helper.base.DbConnection;

public class DataMigrationUtil {
    /** Copies the app's channel names into series_channel_name, replacing what that app had there. */
    public static void migrateData(DbConnection connection, int appId) {
        SQLiteDatabase db = connection.database;
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM series_channel_name WHERE target_app_id = ?", new Object[]{appId});
            db.execSQL("INSERT INTO series_channel_name(page_id,target_app_id,name_text) " +
                    "SELECT channel_id, ?, channel_name FROM channel WHERE channel_app_id = ?", new Object[]{appId, appId});
            // Without this mark, endTransaction rolls back, so an exception from either statement
            // leaves the app's old rows in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
