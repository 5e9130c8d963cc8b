/*
 * Builds the category_new table, either in one step with createTable or through createBaseTable
 * followed by the two add methods. Both paths end with the same column names. The ALTER path
 * appends its columns at the end, and its company and app defaults come from the arguments and a
 * fixed literal. createTable gives those columns 0 or empty text instead. The two create methods
 * use the same table and index names, so only one of them can run on a given database.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryMigration {
    public static void createBaseTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        // The index leads with category_id, then channel and order. Filtering by id, or by id and
        // channel, and reading rows in category_order within them can use it.
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or " +
                "ON category_new(category_id,category_channel_id,category_order)");
    }

    /**
     * Run after createBaseTable and only once, or SQLite throws on the duplicate column. The int
     * is concatenated as a numeric literal. The identifiers are quoted by sqlEscapeString, so
     * embedded apostrophes are doubled rather than ending the string.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db, int companyId, String companyIdentifier, String appIdentifier) {
        db.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        db.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER  DEFAULT 1533031434");
        db.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    /**
     * The pad and phone cover columns already exist in createTable's schema, so calling this on
     * such a table fails with a duplicate-column error.
     */
    public static void addCoverPadAndPhone(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE category_new ADD category_cover_pad TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE category_new ADD category_cover_phone TEXT DEFAULT ''");
    }

    /**
     * Use this only for a database with no category_new table; it replaces the whole
     * createBaseTable plus ALTER sequence.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_company_id INTEGER DEFAULT 0," +
                "category_company_identifier TEXT DEFAULT ''," +
                "category_app_id INTEGER DEFAULT 0," +
                "category_app_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''," +
                "category_cover_pad TEXT DEFAULT ''," +
                "category_cover_phone TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or " +
                "ON category_new(category_id,category_channel_id,category_order)");
    }
}
