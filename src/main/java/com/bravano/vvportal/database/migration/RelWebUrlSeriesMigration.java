/*
 * Creates the rel_web_url_series link table, either at once with createTable or with
 * createBaseTable followed by addAppIdAndSecondaryStatus. Both paths end with the same columns and
 * defaults, including the same fixed app_id default. Only the position of the two later columns
 * differs. The create methods share table and index names, so only one can run per database.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class RelWebUrlSeriesMigration {
    public static void createBaseTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(" +
                "web_url_id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0" +
                ")");
        // The index is keyed web_url_id, series_id, service_id, service_type, so lookups by web
        // url id, alone or followed by series id, can use it.
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si " +
                "ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }

    /**
     * Run once, after createBaseTable. Existing rows then read app_id as the fixed default and
     * series_secondary_status as 0.
     */
    public static void addAppIdAndSecondaryStatus(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE rel_web_url_series ADD app_id INTEGER DEFAULT 1533031434");
        db.execSQL("ALTER TABLE rel_web_url_series ADD series_secondary_status INTEGER DEFAULT 0");
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rel_web_url_series(" +
                "web_url_id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "series_secondary_status INTEGER DEFAULT 0," +
                "app_id INTEGER  DEFAULT 1533031434" +
                ")");
        db.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si " +
                "ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }
}
