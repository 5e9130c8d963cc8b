/*
 * Creates the series_channel_name table, and separately runs a data migration off the calling
 * thread through the shared database connection.
 */
package com.bravano.vvportal.database.migration;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.database.helper.base.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.DataMigrationUtil;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelNameMigration {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_name(" +
                "page_id INTEGER DEFAULT 0," +
                "target_app_id INTEGER DEFAULT 0," +
                "name_text TEXT DEFAULT ''" +
                ")");
        // The index lets lookups by page_id, or by page_id and target_app_id together, use it.
        db.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai " +
                "ON series_channel_name(page_id,target_app_id)");
    }

    @SuppressLint("CheckResult")
    public static void migrateInBackground() {
        // Returns at once; the work runs on RxJava's io scheduler. closeDatabase in finally
        // releases the connection opened just above, even when migrateData throws. Those
        // exceptions are logged and not rethrown. A failure in openDatabase happens before the try
        // and reaches AppLogger::logError through the subscriber.
        Completable.create(emitter -> {
            DbConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                DataMigrationUtil.migrateData(connection, 1533031434);
            } catch (Exception e) {
                AppLogger.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::logError);
    }
}
