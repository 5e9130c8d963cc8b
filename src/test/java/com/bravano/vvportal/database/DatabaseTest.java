/*
 * Robolectric tests of the database schema code. They check that a fresh app database matches the
 * six create steps, that each upgrade path ends with the same columns and indexes as a fresh
 * create, that the SQLCipher-form statements equal the plain ones, and that the background
 * channel-name migration copies rows and logs failures. Every comparison reads through q into a
 * sorted set of pipe-joined strings, so row order never matters and duplicate rows collapse into
 * one.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.database.migration.CategoryChildMigration;
import com.bravano.vvportal.database.migration.CategoryMigration;
import com.bravano.vvportal.database.migration.ChannelMigration;
import com.bravano.vvportal.database.migration.RelWebUrlSeriesMigration;
import com.bravano.vvportal.database.migration.SeriesChannelNameMigration;
import com.bravano.vvportal.database.migration.SeriesMigration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private static final String APP = "1533031434";
    /**
     * Lists every schema object except Android's own metadata table, each with its creating SQL,
     * so two databases match only when both the names and the statements are equal.
     */
    private static final String ALL = "SELECT name||' '||sql FROM sqlite_master WHERE name NOT LIKE 'android%'";

    @After
    public void tearDown() {
        // Removes the io scheduler override that the migration test installs, so it does not carry
        // over into other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void freshDatabaseHoldsTheSixCreateTableTables() {
        // The reference is built in memory from the six create methods and compared with the
        // database DatabaseManager opens, which must hold exactly the same tables and indexes.
        SQLiteDatabase ref = mem();
        ChannelMigration.createTables(ref);
        SeriesMigration.createTable(ref);
        CategoryMigration.createTable(ref);
        CategoryChildMigration.createTable(ref);
        RelWebUrlSeriesMigration.createTable(ref);
        SeriesChannelNameMigration.createTable(ref);
        Set<String> schema = q(DatabaseManager.getInstance().openDatabase().database, ALL);
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(q(ref, ALL), schema);
        assertEquals(13, schema.size()); // 6 tables, 7 indexes
    }

    @Test
    public void upgradePathsGiveCreateTableColumns() {
        // Each call runs one table's upgrade steps on an old shape, compares the result with a
        // fresh create, then reads the listed columns of the single inserted row, for example
        // expecting "7|APP|my-app 1" here.
        path("category_new", CategoryMigration::createTable, CategoryMigration::createBaseTable, d -> {
            CategoryMigration.addCompanyAndAppColumns(d, 7, "co.x", "my-app 1");
            CategoryMigration.addCoverPadAndPhone(d);
        }, "category_company_id,category_app_id,category_app_identifier", "7|" + APP + "|my-app 1");
        path("category_child_new", CategoryChildMigration::createTable, CategoryChildMigration::createBaseTable,
                d -> CategoryChildMigration.addCompanyAndAppColumns(d, 7, "co-x", ""),
                "category_child_company_id,category_child_app_id,category_child_company_identifier", "7|" + APP + "|co-x");
        path("rel_web_url_series", RelWebUrlSeriesMigration::createTable, RelWebUrlSeriesMigration::createBaseTable,
                RelWebUrlSeriesMigration::addAppIdAndSecondaryStatus, "app_id", APP);
        // A null base makes path derive the old table from the full create by removing whatever
        // these steps add.
        path("channel", ChannelMigration::createTables, null, d -> {
            ChannelMigration.addLineCountColumn(d);
            ChannelMigration.addPageColumns(d);
            ChannelMigration.addPictureColumn(d);
            ChannelMigration.addOrgAndBgColumns(d);
            ChannelMigration.addStyleColumns(d);
            ChannelMigration.addSplitColumns(d);
            ChannelMigration.addInsideSplitColumns(d);
            ChannelMigration.addCompanyColumns(d, "app", "co.x", 7);
        }, "channel_company,channel_app_id,channel_company_identifier", "7|" + APP + "|co.x");
        path("series", SeriesMigration::createTable, null, d -> {
            SeriesMigration.addAppId(d);
            SeriesMigration.addShortName(d);
            SeriesMigration.addIntroAndPageId(d);
            SeriesMigration.addCoverShowStatus(d);
            SeriesMigration.addSecondaryStatus(d);
            SeriesMigration.addValidPeriod(d);
            SeriesMigration.createPageIndex(d);
        }, "series_app_id", APP);
    }

    @Test
    public void sqlcipherFormsRunThePlainStatements() throws Exception {
        SQLiteDatabase plain = mem();
        SQLiteDatabase db = mem();
        // The wrapper sends the encrypted-form statements into a plain in-memory database, so its
        // schema can be compared directly with the plain one.
        Cipher cipher = cipher(db);
        ChannelMigration.createTables(plain);
        ChannelMigration.createTablesEncrypted(cipher);
        assertEquals(q(plain, ALL), q(db, ALL));
        // Both channel tables are replaced with a one-column table, so the column-adding steps are
        // compared on their own.
        for (SQLiteDatabase d : Arrays.asList(plain, db)) {
            d.execSQL("DROP TABLE channel");
            d.execSQL("CREATE TABLE channel(x)");
        }
        ChannelMigration.addOrgAndBgColumns(plain);
        ChannelMigration.addStyleColumns(plain);
        ChannelMigration.addOrgAndBgColumnsEncrypted(cipher);
        ChannelMigration.addStyleColumnsEncrypted(cipher);
        assertEquals(q(plain, ALL), q(db, ALL));
    }

    @Test
    public void migrateInBackgroundFillsChannelNamesAndLogsFailure() {
        // The array lets the lambda record that the io scheduler was requested; trampoline then
        // runs the work on this thread, so the results can be checked right after the call.
        boolean[] io = {false};
        RxJavaPlugins.setIoSchedulerHandler(s -> {
            io[0] = true;
            return Schedulers.trampoline();
        });
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase db = manager.openDatabase().database;
        // Channel 10 belongs to APP and channel 12 to app 9; series_channel_name starts with an
        // old row for APP and a row for app 9.
        db.execSQL("INSERT INTO channel(channel_id,channel_name,channel_app_id) VALUES(10,'A'," + APP + "),(12,'C',9)");
        db.execSQL("INSERT INTO series_channel_name VALUES(5," + APP + ",'old'),(7,9,'other')");
        manager.closeDatabase();
        SeriesChannelNameMigration.migrateInBackground();
        assertTrue(io[0]);
        db = manager.openDatabase().database;
        // Expected result: APP's old row 5 is replaced by channel 10 named A, app 9's row is kept,
        // and channel 12 is not copied.
        assertEquals(new TreeSet<>(Arrays.asList("10|" + APP + "|A", "7|9|other")),
                q(db, "SELECT * FROM series_channel_name"));
        db.execSQL("DROP TABLE channel");
        manager.closeDatabase();
        assertFalse(db.isOpen()); // the migration released its connection

        // With channel dropped, the copy statement fails; the failure must reach AppLogger exactly
        // once at error level, and the connection must still be released.
        SeriesChannelNameMigration.migrateInBackground();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLogger");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        db = manager.openDatabase().database;
        manager.closeDatabase();
        assertFalse(db.isOpen());
    }

    /** base (null: create's table minus what adds makes), a row, adds: as create; cols read row. */
    private static void path(String t, Consumer<SQLiteDatabase> create, Consumer<SQLiteDatabase> base,
            Consumer<SQLiteDatabase> adds, String cols, String row) {
        // fresh holds the target shape; db is brought to the old shape, given one row of defaults,
        // then upgraded.
        SQLiteDatabase fresh = mem();
        SQLiteDatabase db = mem();
        create.accept(fresh);
        if (base != null) {
            base.accept(db);
        } else {
            // A scratch table with a single x column reveals what adds creates: those indexes are
            // dropped and those columns removed from the full create, which leaves the old shape.
            SQLiteDatabase s = mem();
            s.execSQL("CREATE TABLE " + t + "(x)");
            adds.accept(s);
            create.accept(db);
            // The index names come from the scratch database, so only the indexes that adds makes
            // are dropped.
            for (String i : q(s, "SELECT name FROM sqlite_master WHERE type='index'")) db.execSQL("DROP INDEX " + i);
            for (String c : q(s, "SELECT name FROM pragma_table_info('" + t + "') WHERE name<>'x'")) {
                db.execSQL("ALTER TABLE " + t + " DROP COLUMN " + c);
            }
        }
        // The row exists before adds runs, so the cols check shows what the steps write into
        // existing rows.
        db.execSQL("INSERT INTO " + t + " DEFAULT VALUES");
        adds.accept(db);
        // Compares column names and types plus every index statement as a set, so neither column
        // order nor the table's SQL text affects the result.
        String schema = "SELECT name||' '||type FROM pragma_table_info('" + t + "') UNION ALL "
                + "SELECT sql FROM sqlite_master WHERE type='index'";
        assertEquals(t, q(fresh, schema), q(db, schema));
        // Exactly one distinct row must come back with cols joined by pipes; t names the table in
        // any failure message.
        assertEquals(t, Collections.singleton(row), q(db, "SELECT " + cols + " FROM " + t));
    }

    private static SQLiteDatabase mem() {
        // Passing null makes Android create a private in-memory SQLite database.
        return SQLiteDatabase.create(null);
    }

    /**
     * Joins each row's columns with a pipe, a NULL being written as the text null, and collects
     * the rows into a sorted set.
     */
    private static Set<String> q(SQLiteDatabase db, String sql) {
        Set<String> rows = new TreeSet<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringJoiner row = new StringJoiner("|");
                for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** No constructor runs: they all open the native library. */
    private static Cipher cipher(SQLiteDatabase target) throws Exception {
        // Reads the Unsafe singleton by reflection and allocates the object with every field at
        // its default, which is why target is set by hand just below.
        var f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Cipher c = (Cipher) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Cipher.class);
        c.target = target;
        return c;
    }

    /** Runs each execSQL on a plain database. */
    public static class Cipher extends net.sqlcipher.database.SQLiteDatabase {
        SQLiteDatabase target;

        Cipher() {
            // cipher bypasses this constructor; it exists only to satisfy the superclass.
            super("", (char[]) null, null, 0);
        }

        @Override
        public void execSQL(String sql) {
            // Only the single-argument execSQL is redirected; every other call goes to the
            // superclass, which was never initialized.
            target.execSQL(sql);
        }
    }
}
