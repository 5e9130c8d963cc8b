/*
 * Shared helpers for Robolectric tests. They start the stub server on the port of the API base
 * address, sign a user in and build BookStoreActivity, then step the main looper while polling for
 * a condition or waiting. open returns an activity that is already set up; detail, await and
 * settle act on it afterwards.
 */
package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.network.BookApi;
import com.bravano.vvportal.stub.SignInStandIn;
import com.bravano.vvportal.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Runs the app as it joins itself: the stub server on the API base, a user, BookStoreActivity. */
public class TestApp {
    public static StubServer startServer() throws Exception {
        // Only the port of the API base is used, and the server is given the stubs/data directory,
        // resolved against the working directory.
        StubServer server = new StubServer(Uri.parse(BookApi.getBaseUrl()).getPort(), new File("stubs/data"));
        server.start();
        return server;
    }

    public static ActivityController<BookStoreActivity> open(int itemId, int userId) {
        SignInStandIn.signIn(userId, false);
        // Type 4 is the course type in BookUtils.
        Intent intent = new Intent(BaseApplication.instance, BookStoreActivity.class).putExtra("id", itemId).putExtra("type", 4);
        return Robolectric.buildActivity(BookStoreActivity.class, intent).setup();
    }

    public static CourseDetailFragment detail(ActivityController<BookStoreActivity> controller) {
        // Returns null when no fragment carries the detail tag; the cast throws if a different
        // fragment type carries it.
        return (CourseDetailFragment) controller.get().getSupportFragmentManager().findFragmentByTag(HostActivity.DETAIL_TAG);
    }

    /** Sets a user's collection on the stub server, as the user's other device would. */
    public static void collect(int userId, int bookId, boolean add) throws IOException {
        // Opening and closing the stream sends the GET and discards the body; the values are put
        // into the query without encoding.
        new URL(BookApi.getBaseUrl() + "collect?userId=" + userId + "&id=" + bookId + "&add=" + add).openStream().close();
    }

    /** Lets the background work and the main looper run until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked at least once after idling, then every 20 milliseconds for ten
        // seconds, and the call fails with "timed out" if it never holds.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for a while, for the checks that nothing happens. */
    public static void settle(long millis) {
        // Unlike await, nothing ends the loop early, so it always runs the full time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
