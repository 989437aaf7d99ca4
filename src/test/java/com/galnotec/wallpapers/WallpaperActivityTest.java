/*
 * Checks WallpaperActivity as a tap on the Nature lake opens it. It starts on the tapped page, its
 * favourite button follows the current page, and the up button closes it. The download,
 * set-background and share buttons deliver a wallpaper to a file, to WallpaperManager and to
 * MediaStore. Colours are read back from pixels, and near allows for JPEG's loss where an image
 * was re-encoded. Each test builds its own viewer through openLake, so the intent always carries
 * all three Nature wallpapers and Start 1.
 */
package com.galnotec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

public class WallpaperActivityTest extends RunningApp {

    /** The Nature category's lake: its id, and the colour around its disc. */
    static final int LAKE = 4;
    /**
     * The same colour is the second entry of the Nature grid colours in MainActivityTest.
     */
    static final int LAKE_COLOUR = 0xFF0277BD;

    /** Opens the viewer as a tap on the lake in the Nature grid does. */
    static WallpaperActivity openLake() throws InterruptedException {
        RecyclerView grid = openNature().findViewById(R.id.recycler_view);
        // Position 1 in Nature, so the intent's Ids are 3, 4 and 5 and its Start is 1.
        return Robolectric.buildActivity(WallpaperActivity.class, tapItem(grid, 1)).setup().get();
    }

    /** Whether two colours differ by no more than JPEG's loss in each channel. */
    static boolean near(int expected, int actual) {
        // Shifts of 0, 8 and 16 compare blue, green and red; alpha isn't compared. For example,
        // 0xFF0277BD against 0xFF0479B8 gives differences of 2, 2 and 5, all within 8, so the
        // colours count as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void opensAtTheTappedWallpaperAndTogglesItsFavourite() throws InterruptedException {
        WallpaperActivity viewer = openLake();
        ViewPager pager = viewer.findViewById(R.id.walp_pager);
        // Start 1 from the intent puts the pager on the lake.
        assertEquals(1, pager.getCurrentItem());
        // Below the toolbar, above the disc, the page shows the lake's colour.
        waitFor(() -> draw(viewer.getWindow().getDecorView()).getPixel(pager.getWidth() / 2, 100) == LAKE_COLOUR);
        List<String> pages = new ArrayList<>();
        // Only the pages the fragment manager holds are listed. ViewPager creates the current page
        // and its neighbours, so the lake's URL is among them.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page instanceof WallpaperPreviewFragment) {
                pages.add(page.getArguments().getString("Url"));
            }
        }
        assertTrue(pages.contains(API.baseUrl() + "images/Nature/lake.png"));

        FloatingActionButton favourite = viewer.findViewById(R.id.action_fav);
        assertEquals("Add to favourites", favourite.getTitle());
        favourite.performClick();
        assertEquals("Remove from favourites", favourite.getTitle());
        assertTrue(FavouriteStore.isFavourite(LAKE));
        // Page 0, the forest with id 3, isn't a favourite, so the title flips back; returning to
        // page 1 shows the lake's saved state.
        pager.setCurrentItem(0);
        assertEquals("Add to favourites", favourite.getTitle());
        pager.setCurrentItem(1);
        assertEquals("Remove from favourites", favourite.getTitle());

        // android.R.id.home is the up button's id, and the viewer finishes when it is chosen.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void downloadSavesTheWallpaperAsAJpegAndHasItScanned() throws InterruptedException, IOException {
        WallpaperActivity viewer = openLake();
        ViewPager pager = viewer.findViewById(R.id.walp_pager);
        // Downloads the forest (id 3): no other test loads it at this size, so Glide's memory
        // cache can't hand it over at once, before the swipe.
        pager.setCurrentItem(0);
        viewer.findViewById(R.id.action_download).performClick();
        // A swipe on before the image comes leaves it under the forest's name.
        pager.setCurrentItem(1);
        // img3.jpg is "img", the forest's id 3 and ".jpg", in the Wallpapers folder of the public
        // Pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers/img3.jpg");
        waitFor(() -> file.length() > 0);
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // 0xFFD8 is JPEG's start-of-image marker, so the saved bytes are a JPEG.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 0xFF2E7D32 is the forest's colour; near is used because JPEG is lossy.
        assertTrue(near(0xFF2E7D32, saved.getPixel(saved.getWidth() / 2, 10)));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be the media scan of exactly this file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void setAsBackgroundHandsTheWallpaperToWallpaperManager() throws InterruptedException {
        WallpaperActivity viewer = openLake();
        viewer.findViewById(R.id.action_set_back).performClick();
        // Robolectric's shadow keeps the bitmap set for each flag, so the test can read back what
        // the viewer set.
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap background = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Compared exactly, unlike the JPEG checks, which go through near.
        assertEquals(LAKE_COLOUR, background.getPixel(background.getWidth() / 2, 10));
    }

    @Test
    public void shareInsertsAMediaStoreImageAndOffersItAsJpeg() throws InterruptedException {
        WallpaperActivity viewer = openLake();
        // Robolectric numbers inserted rows from 1 and keeps what is written to this one.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(viewer.getContentResolver());
        // Whatever the viewer writes through an output stream on that row goes into image, so the
        // shared bytes can be decoded below.
        resolver.registerOutputStream(row, image);

        viewer.findViewById(R.id.action_share).performClick();
        Intent[] chooser = new Intent[1];
        // The assignment inside the condition keeps the intent it finds, because
        // getNextStartedActivity removes each intent it returns and can hand it over only once.
        waitFor(() -> (chooser[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The share intent sits inside the chooser as its EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The stream offered is the MediaStore row the viewer inserted.
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The first recorded insert is the share's, into external images with a JPEG MIME type.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap shared = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
        assertTrue(near(LAKE_COLOUR, shared.getPixel(shared.getWidth() / 2, 10)));
    }
}
