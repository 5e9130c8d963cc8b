/*
 * Robolectric tests of how the book detail fragment reacts to the rest of the app: sign-in and
 * sign-out broadcasts, purchase and viewer events, the multimedia service, activity recreation,
 * and results that arrive after the detail is closed. Each test opens a BookStoreActivity through
 * TestApp against the StubServer started in setUp and stopped in tearDown. It waits for detailData
 * to load, triggers an outside event, and then checks whether detailData was replaced. The common
 * test that an event caused no reload is assertSame against the earlier detailData object, because
 * every reload shown here puts a new object in its place.
 */
package com.bravano.vvportal.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.TestApp;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.event.QuitViewerEvent;
import com.bravano.vvportal.model.CourseDetailData;
import com.bravano.vvportal.multimedia.model.PlaybackItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.stub.PaymentStandIn;
import com.bravano.vvportal.stub.SignInStandIn;
import com.bravano.vvportal.stub.StubServer;
import com.bravano.vvportal.vip.event.PaySuccessEvent;
import com.publish.arcM5f4.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        // The paid flag in PaymentStandIn is static, so it must be cleared here; otherwise the
        // paid state set in purchasesAndViewerEvents would carry into every later test.
        PaymentStandIn.setPaidForTest(false);
        server.stop();
    }

    /** The detail of the controller's activity, once it has loaded. */
    static BookDetailBaseFragment loaded(ActivityController<BookStoreActivity> controller) {
        BookDetailBaseFragment f = TestApp.detail(controller);
        // This blocks until the first load has set detailData. The media test needs the fragment
        // before anything loads, so it calls TestApp.detail directly instead.
        TestApp.await(() -> f.detailData != null);
        return f;
    }

    @Test
    public void signInAndOutBroadcastsReloadTheDetail() throws Exception {
        BookDetailBaseFragment f = loaded(TestApp.open(101, 1));
        // The detail as first loaded must show the book uncollected for user 1.
        assertEquals(0, f.detailData.collectState);
        // The server's collection changes before the sign-in broadcast. So collectState can reach
        // 1 only if that broadcast makes the fragment fetch the detail again.
        TestApp.collect(1, 101, true);
        SignInStandIn.signIn(1, false);
        TestApp.await(() -> f.detailData.collectState == 1);
        TestApp.collect(1, 101, false);
        // logout_success is sent by itself, without signOut, so userInfo is still set; the test
        // expects this broadcast alone to reload the detail and show collectState 0.
        BroadcastTool.send(new Intent("logout_success"));
        TestApp.await(() -> f.detailData.collectState == 0);

        // Signed out, nothing is asked of the server.
        TestApp.collect(1, 101, true);
        // The server now holds a collection, so any reload after a real signOut would show it.
        // Keeping the same detailData object for 1.5 seconds proves none happened.
        CourseDetailData shown = f.detailData;
        SignInStandIn.signOut();
        TestApp.settle(1500);
        assertSame(shown, f.detailData);
    }

    @Test
    public void purchasesAndViewerEvents() throws Exception {
        ActivityController<BookStoreActivity> controller = TestApp.open(101, 1);
        BookDetailBaseFragment f = loaded(controller);
        TextView right = controller.get().findViewById(R.id.btn_muke_detail_right);
        // PaymentStandIn starts unpaid, so this click must leave the book uncollected: a refused
        // purchase changes nothing on the detail.
        right.performClick();
        TestApp.settle(100);
        assertEquals(0, f.detailData.collectState);

        // Once the flag answers paid, the same click is expected to end with the book collected
        // and the left label reading Enter Classroom.
        PaymentStandIn.setPaidForTest(true);
        right.performClick();
        TestApp.await(() -> f.detailData.collectState == 1);
        TextView left = controller.get().findViewById(R.id.tv_muke_detail_left);
        assertEquals("Enter Classroom", left.getText().toString());

        // A VIP needs not pay for a VIP-applicable course: the refresh shows it free.
        BaseApplication.instance.userInfo.vip = true;
        // The event is posted directly rather than through buyVip, so the payment flag plays no
        // part in this refresh.
        EventBus.getDefault().post(new PaySuccessEvent());
        TestApp.settle(100);
        assertEquals("Read free", right.getText().toString());

        CourseDetailData shown = f.detailData;
        // Unlike PaySuccessEvent, QuitViewerEvent must not reload the detail, so detailData stays
        // the very same object after 1.5 seconds.
        EventBus.getDefault().post(new QuitViewerEvent());
        TestApp.settle(1500);
        assertSame(shown, f.detailData);
    }

    @Test
    public void mediaDetailWaitsForTheServiceAndMarksThePlayingItem() {
        // The service is only created, not started, so at first there is no playing item for the
        // detail to wait on.
        ServiceController<MultimediaService> service = Robolectric.buildService(MultimediaService.class).create();
        try {
            ActivityController<BookStoreActivity> controller = TestApp.open(103, 1);
            BookDetailBaseFragment f = TestApp.detail(controller);
            TextView name = controller.get().findViewById(R.id.tv_muke_detail_name);
            // Even after 1.5 seconds the media detail must show an empty name, because it may not
            // load until the service reports an item.
            TestApp.settle(1500);
            assertEquals(0, name.length());
            // Starting the service with media 7 of book 103 is what lets the detail load.
            service.withIntent(new Intent().putExtra(MultimediaService.EXTRA_ITEM, item(7, 103))).startCommand(0, 0);
            TestApp.await(() -> name.length() > 0);
            // The first media entry is expected to be marked playState 1 while the service runs,
            // and to go back to 0 as soon as the service is destroyed.
            assertEquals(1, f.detailData.book.mediaList.get(0).playState);
            service.destroy();
            assertEquals(0, f.detailData.book.mediaList.get(0).playState);

            // The same media id in another book is not the one playing.
            service = Robolectric.buildService(MultimediaService.class, new Intent().putExtra(MultimediaService.EXTRA_ITEM, item(7, 999)))
                    .create().startCommand(0, 0);
            // The second service plays media 7 of book 999. The sign-in broadcast forces a fresh
            // detail, and the first entry must not be marked playing there, because only the book
            // id differs.
            CourseDetailData shown = f.detailData;
            SignInStandIn.signIn(1, false);
            TestApp.await(() -> f.detailData != shown);
            assertEquals(0, f.detailData.book.mediaList.get(0).playState);
        } finally {
            // service is reassigned inside the try, so this destroys whichever instance is current
            // when the test ends.
            service.destroy();
        }
    }

    /**
     * The URL is built from mediaId alone. Two items that differ only in book, like those in the
     * media test, therefore share a URL, and only bookId tells them apart.
     */
    private static PlaybackItem item(int mediaId, int bookId) {
        PlaybackItem item = new PlaybackItem();
        item.mediaId = mediaId;
        item.bookId = bookId;
        item.url = "file:///media/" + mediaId;
        return item;
    }

    @Test
    public void recreationRestoresStateAndDetail() {
        // Clearing the log here means the count at the end covers only the entries this test
        // produces.
        ShadowLog.clear();
        ActivityController<BookStoreActivity> controller = TestApp.open(101, 1);
        BookDetailBaseFragment f = loaded(controller);
        Bundle before = new Bundle();
        // State is saved from the loaded fragment before recreate, so its volley tag can be
        // compared with the tag the recreated fragment saves.
        f.onSaveInstanceState(before);
        controller.recreate();
        BookDetailBaseFragment g = TestApp.detail(controller);
        // The fragment must be a new instance but must hold the same detailData object, so the
        // detail survives recreation without a reload.
        assertNotSame(f, g);
        assertSame(f.detailData, g.detailData);
        Bundle after = new Bundle();
        g.onSaveInstanceState(after);
        // This tag is appended to the detail_success action, as the last test shows. The recreated
        // fragment is expected to keep it unchanged.
        assertEquals(before.getString("KEY_FRAG_VOLLEY_TAG"), after.getString("KEY_FRAG_VOLLEY_TAG"));
        assertEquals(1, g.lastRecordIndex);
        assertEquals(0, g.playMode);
        TextView name = controller.get().findViewById(R.id.tv_muke_detail_name);
        assertEquals("Watercolour Basics", name.getText().toString());

        CourseDetailData shown = g.detailData;
        SignInStandIn.signIn(1, false);
        TestApp.await(() -> g.detailData != shown);
        // Only one StatisticLogger entry is expected in total across the first load, the
        // recreation and the sign-in reload.
        assertEquals(1, ShadowLog.getLogsForTag("StatisticLogger").size());
    }

    @Test
    public void aLateResultForADestroyedDetailChangesNothing() {
        ActivityController<BookStoreActivity> controller = TestApp.open(101, 1);
        BookDetailBaseFragment f = loaded(controller);
        Bundle state = new Bundle();
        // Saving state is how the test reads the fragment's volley tag, which it needs to address
        // a detail_success broadcast to this fragment.
        f.onSaveInstanceState(state);
        CourseDetailData shown = f.detailData;
        controller.get().closeDetail();
        TestApp.settle(100);
        // detail returning null confirms the fragment is gone before the late result is sent.
        assertNull(TestApp.detail(controller));
        // The late result is built as a success, with resultCode 1 and the same book. So the only
        // thing that can explain it being ignored is that the fragment was destroyed.
        CourseDetailData late = new CourseDetailData();
        late.resultCode = 1;
        late.book = shown.book;
        BroadcastTool.send(new Intent("detail_success" + state.getString("KEY_FRAG_VOLLEY_TAG"))
                .putExtra("KEY_WORKER_FLAG", 20).putExtra("KEY_WORKER_DATA", late));
        TestApp.settle(1500);
        assertSame(shown, f.detailData);
    }
}
