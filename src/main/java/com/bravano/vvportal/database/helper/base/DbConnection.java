/*
 * Holder for the open database that DatabaseManager shares. Only code in that package can create
 * one.
 */
package com.bravano.vvportal.database.helper.base;

import android.database.sqlite.SQLiteDatabase;

public class DbConnection {
    public final SQLiteDatabase database;

    DbConnection(SQLiteDatabase database) {
        this.database = database;
    }
}
