/*
 * Builds the SQLite schema of the category_child_new table, either in one step with createTable or
 * as a base table widened later by ALTER statements. createBaseTable followed by
 * addCompanyAndAppColumns ends with the same columns that createTable makes at once. On that path
 * the added columns land at the end and take the caller's values as defaults, not 0 or empty text.
 * Both create methods issue the same table and index names, so only one can run against a
 * database; a second CREATE would throw because the table already exists.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildMigration {
    public static void createBaseTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        // The index leads with category_child_id, so SQLite can use it for lookups by child id
        // alone, or by child id plus channel, parent and order in that sequence.
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or " +
                "ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    /**
     * Must run after createBaseTable and only once, because SQLite rejects adding a column that
     * already exists. Existing rows read the new defaults. companyId is pasted in as a number, so
     * 42 gives DEFAULT 42. sqlEscapeString wraps each identifier in single quotes and doubles
     * inner quotes, so a'b becomes 'a''b'.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db, int companyId, String companyIdentifier, String appIdentifier) {
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // The app id default is a fixed literal, unlike the three values around it that come from
        // parameters.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1533031434");
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_child_app_id INTEGER DEFAULT 0," +
                "category_child_app_identifier TEXT DEFAULT ''," +
                "category_child_company_id INTEGER DEFAULT 0," +
                "category_child_company_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or " +
                "ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }
}
