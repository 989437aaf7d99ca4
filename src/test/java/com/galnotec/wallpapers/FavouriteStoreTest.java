/*
 * Checks FavouriteStore on its own. Adding a second item with an id already stored keeps only the
 * first, and fav.json holds just that one entry. Calling init over a missing or cut-off fav.json
 * leaves an empty list and rewrites the file as "[]".
 */
package com.galnotec.wallpapers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouriteStoreTest extends RunningApp {

    @Test
    public void idsStayUnique() throws Exception {
        FavouriteStore.init(RuntimeEnvironment.getApplication());
        FavouriteStore.add(new Endpoints.WallpaperItem(7, "thumbnail", "wallpaper"));
        FavouriteStore.add(new Endpoints.WallpaperItem(7, "other thumbnail", "other wallpaper"));
        // The second add, with id 7 again, is dropped; the JSON check below shows that the first
        // thumbnail and wallpaper are the ones kept.
        assertEquals(1, FavouriteStore.copyFavourites().size());
        assertEquals("[{\"Id\":7,\"Thumbnail\":\"thumbnail\",\"Wallpaper\":\"wallpaper\"}]", FavouritesTest.favJson());
    }

    @Test
    public void aMissingOrUnreadableFileStartsAnEmptyListAndIsRewritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first init finds no fav.json and writes one.
        FavouriteStore.init(context);
        assertEquals(0, FavouriteStore.copyFavourites().size());
        assertEquals("[]", FavouritesTest.favJson());

        // The JSON is cut off partway through its first object, so reading the file fails.
        Files.write(new File(context.getFilesDir(), "fav.json").toPath(), "[{\"Id\": 1,".getBytes());
        FavouriteStore.init(context);
        assertEquals(0, FavouriteStore.copyFavourites().size());
        assertEquals("[]", FavouritesTest.favJson());
    }
}
