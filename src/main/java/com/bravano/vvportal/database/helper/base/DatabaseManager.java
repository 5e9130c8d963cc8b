/*
 * Process-wide owner of the app's SQLite helper, handing out one shared connection with reference
 * counting. Every openDatabase must be paired with exactly one closeDatabase. The first open
 * creates the connection and the last close closes the helper. A fresh database gets all its
 * tables from the migration classes in onCreate.
 */
package com.bravano.vvportal.database.helper.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.migration.CategoryChildMigration;
import com.bravano.vvportal.database.migration.CategoryMigration;
import com.bravano.vvportal.database.migration.ChannelMigration;
import com.bravano.vvportal.database.migration.RelWebUrlSeriesMigration;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigration;
import com.bravano.vvportal.database.migration.SeriesMigration;

public class DatabaseManager {
    private static DatabaseManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private int openCount;
    private DbConnection connection;

    private DatabaseManager(Context context) {
        this.context = context;
        // Schema version 1 of vvportal.db. onCreate runs only when the file does not exist yet, at
        // the first getWritableDatabase.
        helper = new SQLiteOpenHelper(context, "vvportal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // All tables are created inside the single transaction that SQLiteOpenHelper wraps
                // around onCreate, so a failure leaves no half-built schema.
                ChannelMigration.createTables(db);
                SeriesMigration.createTable(db);
                CategoryMigration.createTable(db);
                CategoryChildMigration.createTable(db);
                RelWebUrlSeriesMigration.createTable(db);
                SeriesChannelNameMigration.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the first schema; there is no older one to upgrade.
            }
        };
    }

    public static synchronized DatabaseManager getInstance() {
        // Builds a new manager on first use or when the application object has changed, so a
        // manager holding an earlier context is not reused.
        if (instance == null || instance.context != BaseApplication.instance) {
            instance = new DatabaseManager(BaseApplication.instance);
        }
        return instance;
    }

    /**
     * For example, two opens give a count of 2 and share one connection. The first close keeps it
     * open; the second closes the helper and drops the connection.
     */
    public synchronized DbConnection openDatabase() {
        if (openCount == 0) {
            connection = new DbConnection(helper.getWritableDatabase());
        }
        openCount++;
        return connection;
    }

    /**
     * Callers must stop using their DbConnection after their matching close, because the last
     * close closes the database under everyone.
     */
    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            helper.close();
            connection = null;
        }
    }
}
