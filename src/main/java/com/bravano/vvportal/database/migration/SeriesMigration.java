/*
 * Builds the series table either at once with createTable or step by step through the add methods
 * on an older table. createTable also builds the series_id index and the page index through
 * createPageIndex. The upgrade path has to call createPageIndex itself, and only after
 * addIntroAndPageId, because the index needs series_page_id.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SeriesMigration {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series(" +
                "series_id INTEGER DEFAULT 0," +
                "series_app_id INTEGER DEFAULT 0," +
                "series_identifier TEXT DEFAULT ''," +
                "series_company_id INTEGER DEFAULT 0," +
                "series_company_identifier TEXT DEFAULT ''," +
                "series_name TEXT DEFAULT ''," +
                "series_short_name TEXT DEFAULT ''," +
                "series_type INTEGER DEFAULT 0," +
                "series_cover TEXT DEFAULT ''," +
                "series_book_id TEXT DEFAULT ''," +
                "series_sell_status INTEGER DEFAULT 0," +
                "series_current_price REAL DEFAULT 0," +
                "series_original_price REAL DEFAULT 0," +
                "series_url TEXT DEFAULT ''," +
                "series_channel_cover TEXT DEFAULT ''," +
                "series_thumb TEXT DEFAULT ''," +
                "update_time INTEGER DEFAULT 0," +
                "series_valid_period INTEGER DEFAULT 0," +
                "series_intro TEXT DEFAULT ''," +
                "series_page_id INTEGER DEFAULT 0," +
                "secondary_status INTEGER DEFAULT 0," +
                "cover_show_status INTEGER DEFAULT 0" +
                ")");
        // A single-column index for lookups of one series by series_id.
        db.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");
        createPageIndex(db);
    }

    public static void addAppId(SQLiteDatabase db) {
        // Existing rows get a fixed literal default, whereas createTable defaults series_app_id to
        // 0.
        db.execSQL("ALTER TABLE series ADD series_app_id INTEGER  DEFAULT 1533031434");
    }

    public static void addShortName(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD series_short_name TEXT DEFAULT ''");
    }

    public static void addIntroAndPageId(SQLiteDatabase db) {
        // series_page_id arrives here, so createPageIndex on an upgraded table must come after
        // this call.
        db.execSQL("ALTER TABLE series ADD series_intro TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE series ADD series_page_id INTEGER DEFAULT 0");
    }

    public static void addCoverShowStatus(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD cover_show_status INTEGER DEFAULT 0");
    }

    public static void addSecondaryStatus(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD secondary_status INTEGER DEFAULT 0");
    }

    public static void addValidPeriod(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");
    }

    public static void createPageIndex(SQLiteDatabase db) {
        // SQLite rejects a second CREATE INDEX with this name, so this must not run again after
        // createTable, which already calls it.
        db.execSQL("CREATE INDEX tbl_series_pi ON series(series_page_id)");
    }
}
