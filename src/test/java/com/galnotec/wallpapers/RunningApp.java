/*
 * Base class for the app's Robolectric tests. It starts ApiServer once over the stubs/wallpapers
 * folder and sets its address as the wallpapers.api system property. It also offers helpers that
 * poll the main looper, tap views, open the categories list or the Nature category, and draw a
 * view into a bitmap. The helpers chain: openNature uses showCategories and tapItem, and the waits
 * go through waitFor. Native graphics mode makes draw produce real pixels, which the tests compare
 * with the images' colours.
 */
package com.galnotec.wallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import wallpaperapi.ApiServer;

/**
 * The app on Robolectric against the stand-in API, which starts before Endpoints reads its
 * address: Robolectric loads the app's classes once per run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RunningApp {

    /**
     * One server serves every test class in the run, and its request log keeps growing across
     * tests.
     */
    static final ApiServer API = startApi();

    private static ApiServer startApi() {
        try {
            ApiServer server = new ApiServer(new File("stubs/wallpapers"));
            System.setProperty("wallpapers.api", server.baseUrl());
            return server;
        } catch (IOException e) {
            // The exception is rethrown unchecked because a static initialiser can't throw a
            // checked one; loading the class then fails.
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper while Volley and Glide work on their threads, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 400 rounds, each a 25 ms sleep (about 10 s of real time in all) followed
        // by 20 ms of looper time, and then fails with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            // The sleep gives background threads real time to work, and idleFor then runs the
            // callbacks they posted to the main thread.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A finger's tap at (x, y) in the view's own coordinates. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same x and y, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted, such as a click or a startActivity, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity and waits until its categories show. */
    static RecyclerView showCategories() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** Taps the list's item at position, away from its favourite icon, and returns the activity that it starts. */
    static Intent tapItem(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // Taps 10 px in from the item's left and bottom edges. The item's coordinates are already
        // relative to the list, as tap expects.
        tap(list, item.getX() + 10, item.getY() + item.getHeight() - 10);
        // Returns null if the tap started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the Nature category from MainActivity and waits for its three wallpapers. */
    static CategoryActivity openNature() throws InterruptedException {
        // Nature is the second category in name order.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, tapItem(showCategories(), 1))
                .setup().get();
        RecyclerView grid = category.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 3);
        return category;
    }

    /** The view as drawn on screen. */
    static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size. A view that hasn't been laid out has width 0,
        // which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
