/*
 * Shares a book as plain text through the system chooser, and downloads its file on the
 * application's shared executor. Download progress is reported only through local broadcasts keyed
 * by book id: start, an update after each chunk, then ok or error. The activity is used only to
 * find the files directory before the background work starts, so the download keeps running after
 * the activity is gone.
 */
package com.bravano.vvportal.helper.book;

import android.app.Activity;
import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.network.BookApi;
import com.publish.arcM5f4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BookShareHelper {
    private static final BookShareHelper INSTANCE = new BookShareHelper();

    public static BookShareHelper getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, BookInfoBase book) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, book.name)
                .putExtra(Intent.EXTRA_TEXT, book.name + " " + book.url);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }

    /** Fetches the book's file into app storage, reporting through the download_* broadcasts. */
    public void download(Activity activity, BookInfoBase book, int from, boolean silent) {
        // Resolved on the calling thread, so the background task keeps no reference to the
        // activity.
        final File dir = new File(activity.getFilesDir(), "books");
        BaseApplication.instance.executor.execute(() -> {
            notifyDownload("download_start", book.id, 0);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(BookApi.getBaseUrl() + "file?id=" + book.id).openConnection();
                // This is -1 when the server sends no length, and progress then stays 0 until the
                // final 100.
                long total = conn.getContentLengthLong();
                long done = 0;
                // If the folder cannot be made, opening the file below throws and the error
                // broadcast goes out.
                dir.mkdirs();
                // The file is named by the book id and overwrites any earlier copy. Both streams
                // close even when a read or write fails.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, String.valueOf(book.id)))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Computed in long to avoid overflow: 3,000,000 of 12,000,000 bytes gives
                        // 25. One broadcast goes out per chunk of up to 8192 bytes.
                        notifyDownload("download_update_progress", book.id, total > 0 ? (int) (done * 100 / total) : 0);
                    }
                }
                // Sent only after both streams are closed, so the file is complete when listeners
                // hear ok.
                notifyDownload("download_ok", book.id, 100);
            } catch (IOException e) {
                // Only IOException reaches this path; it is logged, then reported with progress 0.
                AppLogger.logError(e);
                notifyDownload("download_error", book.id, 0);
            }
        });
    }

    private static void notifyDownload(String action, int id, int progress) {
        BroadcastTool.send(new Intent(action).putExtra("KEY_DOWNLOAD_ID", id).putExtra("KEY_DOWNLOAD_PROGRESS", progress));
    }
}
