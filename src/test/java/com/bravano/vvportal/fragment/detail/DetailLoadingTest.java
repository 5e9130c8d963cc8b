/*
 * Robolectric tests of how the book detail loads and reloads through the StubServer and app
 * broadcasts. They cover failures while offline or with the server stopped, join and leave
 * requests, purchase broadcasts, download state broadcasts, and the background book load that
 * stores a series in the database. Connectivity is toggled by swapping the shadow
 * ConnectivityManager's active network between the one present at setUp and null. Several
 * broadcasts name a book id, and the tests also send some for other books, to check that only this
 * book's ids move the detail.
 */
package com.bravano.vvportal.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.TestApp;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.model.CourseDetailData;
import com.bravano.vvportal.stub.StubServer;
import com.publish.arcM5f4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailLoadingTest {
    private StubServer server;
    private ConnectivityManager connectivity;
    /**
     * This keeps the network that was active at setUp, so setOnline(true) can restore it after the
     * test goes offline.
     */
    private NetworkInfo connected;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        connectivity = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? connected : null);
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failuresLeaveTheDetailAsItWas() {
        String failed = BaseApplication.instance.getString(R.string.detail_load_failed);
        setOnline(false);
        // Opened with no active network, the detail must show the load-failed toast and never get
        // detailData.
        BookDetailBaseFragment offline = TestApp.detail(TestApp.open(101, 1));
        assertEquals(failed, latestToast());
        assertNull(offline.detailData);
        setOnline(true);

        BookDetailBaseFragment f = AppShellTest.loaded(TestApp.open(101, 1));
        CourseDetailData shown = f.detailData;
        // A result with resultCode 0 is a refusal: even when addressed to this fragment's tag, it
        // must not replace the shown detail.
        CourseDetailData refused = new CourseDetailData();
        refused.resultCode = 0;
        refused.book = new BookInfoBase();
        Bundle state = new Bundle();
        // The saved tag is appended to detail_success, which is how the broadcast reaches this
        // fragment alone.
        f.onSaveInstanceState(state);
        BroadcastTool.send(new Intent("detail_success" + state.getString("KEY_FRAG_VOLLEY_TAG"))
                .putExtra("KEY_WORKER_FLAG", 20).putExtra("KEY_WORKER_DATA", refused));
        TestApp.settle(1500);
        assertSame(shown, f.detailData);

        // Toasts are reset first, so only a new failure toast, this time from a stopped server
        // rather than a missing network, can end the wait. Writing failed.equals rather than the
        // reverse keeps the check valid while no toast exists.
        ShadowToast.reset();
        server.stop();
        TestApp.open(102, 1);
        TestApp.await(() -> failed.equals(latestToast()));
    }

    @Test
    public void joinAndLeaveThroughTheServer() {
        ActivityController<BookStoreActivity> controller = TestApp.open(101, 1);
        BookDetailBaseFragment f = AppShellTest.loaded(controller);
        // This is the button view btn_muke_detail_left, not the tv_muke_detail_left label read in
        // the other tests.
        View left = controller.get().findViewById(R.id.btn_muke_detail_left);
        // Clicking while uncollected joins: the server must record the collection, and the toast
        // must read Joined.
        left.performClick();
        TestApp.await(() -> f.detailData.collectState == 1);
        assertTrue(server.isCollected(1, 101));
        assertEquals("Joined", latestToast());

        // Another book's collection is not this one's.
        BroadcastTool.send(new Intent("book_detail_del_coll_success").putExtra("KEY_DETAIL_ITEM_ID", 102));
        TestApp.settle(100);
        assertEquals(1, f.detailData.collectState);

        // A second click on a collected book leaves, removing the book from the server's
        // collection.
        left.performClick();
        TestApp.await(() -> f.detailData.collectState == 0);
        assertEquals(false, server.isCollected(1, 101));
        assertEquals("Left", latestToast());

        // With the server stopped, the click tries to join and fails: the toast reads Could not
        // join and collectState stays 0.
        server.stop();
        left.performClick();
        TestApp.await(() -> "Could not join".equals(latestToast()));
        assertEquals(0, f.detailData.collectState);
    }

    @Test
    public void purchaseBroadcastsReloadOnlyForThisBook() throws Exception {
        BookDetailBaseFragment f = AppShellTest.loaded(TestApp.open(101, 1));
        CourseDetailData shown = f.detailData;
        // The server's collection changes first, so any reload would show. A series for another
        // book, a pay result for this book with got false, and a pay result for another book must
        // all leave detailData as the same object.
        TestApp.collect(1, 101, true);
        BroadcastTool.send(seriesBought("5"));
        BroadcastTool.send(payFragGotBook(101, false));
        BroadcastTool.send(payFragGotBook(102, true));
        TestApp.settle(1500);
        assertSame(shown, f.detailData);

        // A series list that contains 101 must reload the detail.
        BroadcastTool.send(seriesBought("101"));
        TestApp.await(() -> f.detailData.collectState == 1);
        TestApp.collect(1, 101, false);
        BroadcastTool.send(payFragGotBook(101, true));
        TestApp.await(() -> f.detailData.collectState == 0);
        TestApp.collect(1, 101, true);
        // has_got_purchase names no book, yet it is still expected to reload the detail.
        BroadcastTool.send(new Intent("has_got_purchase"));
        TestApp.await(() -> f.detailData.collectState == 1);
    }

    /**
     * The single id is copied into an ArrayList, so putExtra stores it as a Serializable list of
     * strings; the id is text, for example "101".
     */
    private static Intent seriesBought(String bookId) {
        ArrayList<String> ids = new ArrayList<>(List.of(bookId));
        return new Intent("series_buy_success_for_book").putExtra("KEY_SERIES_BOOK_ID_LIST", ids);
    }

    /**
     * The data holds only a book with the given id, and got goes in KEY_WORKER_DATA_2;
     * purchaseBroadcastsReloadOnlyForThisBook expects a reload only when the id is this book's and
     * got is true.
     */
    private static Intent payFragGotBook(int bookId, boolean got) {
        CourseDetailData data = new CourseDetailData();
        data.book = new BookInfoBase();
        data.book.id = bookId;
        return new Intent("pay_frag_get_book_success").putExtra("KEY_WORKER_DATA", data).putExtra("KEY_WORKER_DATA_2", got);
    }

    @Test
    public void downloadStates() {
        BookDetailBaseFragment f = AppShellTest.loaded(TestApp.open(101, 1));
        BookInfoBase book = f.detailData.book;
        // batchDownload(0) is expected to end with downloadState 3, a non-empty file under
        // books/101, and readAuthority raised to 3.
        f.batchDownload(0);
        TestApp.await(() -> book.downloadState == 3);
        File file = new File(BaseApplication.instance.getFilesDir(), "books/101");
        assertTrue(file.length() > 0);
        assertEquals(3, book.readAuthority);

        // Both stop and error must move a book from downloadState 1 to 2.
        for (String action : new String[]{"download_stop", "download_error"}) {
            book.downloadState = 1;
            BroadcastTool.send(new Intent(action).putExtra("KEY_DOWNLOAD_ID", 101));
            TestApp.settle(50);
            assertEquals(2, book.downloadState);
        }
        // Start, wait and progress each set downloadState 1 and raise readAuthority from 0 to 3.
        for (String action : new String[]{"download_start", "download_wait", "download_update_progress"}) {
            book.readAuthority = 0;
            book.downloadState = 0;
            BroadcastTool.send(new Intent(action).putExtra("KEY_DOWNLOAD_ID", 101));
            TestApp.settle(50);
            assertEquals(1, book.downloadState);
            assertEquals(3, book.readAuthority);
        }
        // With readAuthority 1, download_start must leave it at 1, unlike the 0 raised to 3 above.
        // download_ok for book 102 must be ignored, leaving this book in state 1.
        book.readAuthority = 1;
        BroadcastTool.send(new Intent("download_start").putExtra("KEY_DOWNLOAD_ID", 101));
        BroadcastTool.send(new Intent("download_ok").putExtra("KEY_DOWNLOAD_ID", 102));
        TestApp.settle(50);
        assertEquals(1, book.readAuthority);
        assertEquals(1, book.downloadState);
    }

    @Test
    public void loadBookInBackgroundStoresTheSeries() {
        BookDetailBaseFragment f = AppShellTest.loaded(TestApp.open(101, 1));
        // While offline, the background load must store nothing, so the series table is still
        // empty after 300 ms.
        setOnline(false);
        f.loadBookInBackground();
        TestApp.settle(300);
        assertEquals("", storedSeries());
        setOnline(true);
        f.loadBookInBackground();
        // Once online, the first row is expected to hold series 501, its name, and book list 101.
        TestApp.await(() -> !storedSeries().isEmpty());
        assertEquals("501 Painting Series 101", storedSeries());
    }

    /**
     * Only the first row is read, as id, name and book ids joined by spaces, or an empty string
     * when the table is empty. The cursor closes first, and the database is closed in finally
     * whether or not the query throws.
     */
    private static String storedSeries() {
        DatabaseManager manager = DatabaseManager.getInstance();
        try (Cursor c = manager.openDatabase().database.rawQuery("SELECT series_id, series_name, series_book_id FROM series", null)) {
            return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) : "";
        } finally {
            manager.closeDatabase();
        }
    }
}
