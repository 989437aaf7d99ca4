/*
 * Drives favourites through the UI. A tap on a card's heart in the Nature grid toggles the
 * favourite, the heart's colour and fav.json, and opens no activity. A drag that begins on the
 * heart changes nothing, and a tap elsewhere on a card opens WallpaperActivity with the whole
 * category. The second test adds a favourite while MainActivity is stopped. It then checks that
 * the favourites page counts the favourite when the activity comes back and in a new MainActivity,
 * whose item opens the viewer with just that favourite. FavouriteStoreTest also uses favJson.
 */
package com.galnotec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FavouritesTest extends RunningApp {

    /**
     * Reads fav.json from the app's files directory; Files.readAllBytes throws NoSuchFileException
     * if the file doesn't exist.
     */
    static String favJson() throws IOException {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "fav.json").toPath()));
    }

    /** Taps the heart of the card at position and returns the colour that the heart then shows. */
    static int tapHeart(RecyclerView grid, int position) {
        // getChildAt counts the views that are attached, which match adapter positions only while
        // the grid hasn't scrolled, as is the case in these tests.
        View card = grid.getChildAt(position);
        View heart = card.findViewById(R.id.walp_fav);
        // The heart's centre in grid coordinates is the card's offset within the grid plus the
        // heart's offset within its parent, so this relies on the card being the heart's parent.
        tap(grid, card.getX() + heart.getX() + heart.getWidth() / 2f, card.getY() + heart.getY() + heart.getHeight() / 2f);
        // The heart is drawn after the tap and its centre pixel sampled, so the colour returned is
        // the one it now shows. The test expects 0xFFE53935 after the first tap and 0xFFBDBDBD
        // after the second.
        return draw(heart).getPixel(heart.getWidth() / 2, heart.getHeight() / 2);
    }

    @Test
    public void theHeartTogglesAFavouriteAndTheCardOpensTheViewer() throws Exception {
        RecyclerView grid = openNature().findViewById(R.id.recycler_view);

        assertEquals(0xFFE53935, tapHeart(grid, 0));
        // The first Nature wallpaper has id 3, as the Id extra checked below shows.
        assertTrue(FavouriteStore.isFavourite(3));
        assertTrue(favJson().contains("\"Id\":3"));
        // No activity is started, so a tap on the heart doesn't also count as a tap on the card.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(0xFFBDBDBD, tapHeart(grid, 0));
        assertFalse(FavouriteStore.isFavourite(3));
        // Removing the only favourite writes an empty array back to fav.json rather than deleting
        // the file.
        assertEquals("[]", favJson());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A scroll of the grid that starts on the heart leaves the favourite as it was.
        View card = grid.getChildAt(0);
        View heart = card.findViewById(R.id.walp_fav);
        float x = card.getX() + heart.getX() + heart.getWidth() / 2f;
        float y = card.getY() + heart.getY() + heart.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down on the heart, a move of 200 px down, and an up there form a drag rather than a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + 200, 0));
        assertFalse(FavouriteStore.isFavourite(3));

        // Position 2 is tapped away from its heart, so the card's own tap opens the viewer.
        Intent viewer = tapItem(grid, 2);
        assertEquals(WallpaperActivity.class.getName(), viewer.getComponent().getClassName());
        // The extras hold every Nature wallpaper, not just the tapped one, and Start is the tapped
        // item's index among them.
        assertEquals(List.of(3, 4, 5), viewer.getIntegerArrayListExtra("Id"));
        assertTrue(viewer.getStringArrayListExtra("Thumbnail").get(2).endsWith("/thumbnails/Nature/meadow.png"));
        assertTrue(viewer.getStringArrayListExtra("Wallpaper").get(2).endsWith("/images/Nature/meadow.png"));
        assertEquals(2, viewer.getIntExtra("Start", -1));
    }

    @Test
    public void theFavouritesPageListsTheFavouritesAndKeepsThemAfterARestart() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView favourites = main.get().findViewById(R.id.fav_recycler_view);
        assertEquals(0, favourites.getAdapter().getItemCount());

        // The heart is tapped while MainActivity is stopped, so the count checked after the
        // restart shows that the favourites page picks up the change when it comes back.
        main.pause().stop();
        CategoryActivity nature = openNature();
        // Position 1 in Nature is id 4, which the Id check further down expects.
        tapHeart((RecyclerView) nature.findViewById(R.id.recycler_view), 1);
        nature.finish();
        main.restart().start().resume();
        assertEquals(1, favourites.getAdapter().getItemCount());

        // A second MainActivity, as after a restart, runs FavouriteStore.init again over the
        // fav.json written above.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = restarted.findViewById(R.id.fav_recycler_view);
        // The row is polled rather than read at once, since it may appear only after work queued
        // on the main thread has run.
        waitFor(() -> list.getChildCount() == 1);
        Intent viewer = tapItem(list, 0);
        assertEquals(WallpaperActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(List.of(4), viewer.getIntegerArrayListExtra("Id"));
        // A single Id and Start 0 show that the favourites page hands the viewer only the
        // favourites, not the whole category.
        assertEquals(0, viewer.getIntExtra("Start", -1));
    }
}
