/*
 * Parses a book detail response off the main thread and, when asked, stores its series row in the
 * local series table. parseBook returns a Disposable at once; Gson runs on the RxJava io
 * scheduler, and any parse or database error goes to AppLogger rather than back to the caller.
 */
package com.bravano.vvportal.network;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.model.CourseDetailData;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ResponseParser {
    public static Disposable parseBook(String response, boolean save) {
        return Completable.fromAction(() -> {
            CourseDetailData data = new Gson().fromJson(response, CourseDetailData.class);
            // Nothing is saved unless save is set and both series and book were parsed, because
            // the row needs the series fields and the book id.
            if (save && data != null && data.series != null && data.book != null) {
                saveSeries(data.series, data.book.id);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, AppLogger::logError);
    }

    private static void saveSeries(BookInfoBase series, int bookId) {
        ContentValues values = new ContentValues();
        values.put("series_id", series.id);
        values.put("series_identifier", series.identifier);
        values.put("series_company_id", series.companyId);
        values.put("series_company_identifier", series.companyIdentifier);
        values.put("series_name", series.name);
        values.put("series_type", series.type);
        values.put("series_cover", series.cover);
        values.put("series_url", series.url);
        values.put("series_book_id", String.valueOf(bookId));
        values.put("series_current_price", series.price);
        values.put("series_original_price", series.originalPrice);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase().database;
        try {
            // Deleting any existing row with this series id first means a repeat save replaces
            // that row instead of adding a duplicate.
            db.delete("series", "series_id = ?", new String[]{String.valueOf(series.id)});
            db.insert("series", null, values);
        } finally {
            // Releases the connection taken by openDatabase even when the delete or the insert
            // throws.
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
