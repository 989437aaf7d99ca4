/*
 * Shows a swipeable pager of full-size wallpapers, built from the id, thumbnail and wallpaper
 * arrays and the start index in the launching intent. Buttons let the user toggle a favourite,
 * save, set as wallpaper and share the current item. onCreate builds the wallpapers list once, and
 * wallpaperCount fixes the pager's size. The favourite button's icon and title follow
 * FavouriteStore for the current page, updated on page change and on each toggle. The other three
 * buttons load the current wallpaper through Glide as a bitmap with a 2000 by 2000 target size and
 * pass it on when it arrives.
 */
package com.galnotec.wallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; the pager adapter and every button read it by the pager's current
     * index.
     */
    List<Endpoints.WallpaperItem> wallpapers = new ArrayList<>();
    /**
     * getCount returns this, the size fixed once onCreate has built the list.
     */
    int wallpaperCount = 0;
    private AdView adView;

    /**
     * Writes the bitmap as Pictures/Wallpapers/<fileName> and returns that path, or null when the
     * folder can neither be found nor created, or the file can't be written.
     */
    private String saveBitmap(Bitmap bmp, String fileName) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.SET_WALLPAPER"}, 0);

        }
        // Pictures/Wallpapers on shared external storage; the + turns the returned File into its
        // path string.
        File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Wallpapers");
        // exists() short-circuits, so mkdirs runs only when the folder is missing; created is
        // false only when it is missing and can't be made.
        boolean created = dst.exists() || dst.mkdirs();
        if (!created) {
            Toast.makeText(this, "Error downloading image. No permission to save files.", Toast.LENGTH_SHORT).show();
        }
        String path = null;
        if (created) {
            // path is set before writing, but the catch returns null, so a caller gets the path
            // only after a successful write.
            File des = new File(dst, fileName);
            path = des.getAbsolutePath();
            try {

                OutputStream fOut = new FileOutputStream(des);
                try {
                    // Quality 100 keeps full JPEG quality, and an existing file with the same name is
                    // overwritten.
                    // compress reports a failed write, a full disk say, as false.
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                        throw new IOException("Image not written");
                    }
                } finally {
                    fOut.close();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error downloading image. Please, try again", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return null;
            }
            // Runs after the stream is closed, so the scanner indexes the finished file and it
            // shows up in gallery apps.
            scanFile(path);
            Toast.makeText(this, "Image saved to folder " + path, Toast.LENGTH_SHORT).show();
        }
        return path;
    }

    private void shareBitmap(Bitmap bmp) {

        // The bitmap is written into a new MediaStore image entry, one per share, and that entry's
        // content URI is what gets shared.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outstream;
        try {
            outstream = getContentResolver().openOutputStream(uri);
            try {
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream)) {
                    throw new IOException("Image not written");
                }
            } finally {
                outstream.close();
            }
        } catch (Exception e) {
            // A null uri, when the insert fails, lands here too: there is no image to share.
            System.err.println(e.toString());
            return;
        }
        // EXTRA_STREAM carries the MediaStore content URI, so the receiving app reads the image
        // through the content resolver.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(share, "Share Image"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    private void scanFile(String path) {

        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private void setAsWallpaper(Bitmap bmp) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.SET_WALLPAPER")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.SET_WALLPAPER"}, 0);

        }
        try {

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // setBitmap replaces the system wallpaper; any exception, a missing SET_WALLPAPER
            // permission included, ends in the error toast.
            wallpaperManager.setBitmap(bmp);
            Toast.makeText(this, "Background was successfully set.", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Toast.makeText(this, "Error setting background. Please try again.", Toast.LENGTH_SHORT).show();

        }
    }

    void loadAd(){
        try {
            // A failure here, such as a layout without adView, is only logged, and the screen
            // carries on without an ad.
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
        catch (Exception ex){
            Log.i("error", ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        Toolbar toolbar = findViewById(R.id.wp_toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar was just given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        int startIndex = 0;
        List<Integer> ids = new ArrayList<>();
        List<String> wallpaperUrls = new ArrayList<>();
        List<String> thumbnails = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ids = extras.getIntegerArrayList("Id");
            wallpaperUrls = extras.getStringArrayList("Wallpaper");
            thumbnails = extras.getStringArrayList("Thumbnail");
            startIndex = extras.getInt("Start");
        }
        // The three lists must have the same length, index i of each describing one wallpaper;
        // FavouritesFragment builds them that way.
        for (int i = 0; i < ids.size(); i++) {
            // Arguments follow the WallpaperItem constructor's order: id, thumbnail, wallpaper.
            this.wallpapers.add(new Endpoints.WallpaperItem(ids.get(i), thumbnails.get(i), wallpaperUrls.get(i)));
        }
        wallpaperCount = this.wallpapers.size();


        final ViewPager pager = findViewById(R.id.walp_pager);
        WallpaperPagerAdapter mAdapter = new WallpaperPagerAdapter(
                getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        // The page listener is added only after this, so the favourite icon for the first page is
        // set by hand below.
        pager.setCurrentItem(startIndex);

        final FloatingActionButton favouriteFab = findViewById(R.id.action_fav);
        if (!FavouriteStore.isFavourite(this.wallpapers.get(pager.getCurrentItem()).id)){
            favouriteFab.setIcon(R.drawable.ic_not_favorite_black);
            favouriteFab.setTitle("Add to favourites");
        }
        else {
            favouriteFab.setIcon(R.drawable.ic_favorite_black);
            favouriteFab.setTitle("Remove from favourites");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs when a new page is selected, keeping the icon in step with FavouriteStore
                // for the item now shown.
                if (!FavouriteStore.isFavourite(wallpapers.get(position).id)){
                    favouriteFab.setIcon(R.drawable.ic_not_favorite_black);
                    favouriteFab.setTitle("Add to favourites");
                }
                else {
                    favouriteFab.setIcon(R.drawable.ic_favorite_black);
                    favouriteFab.setTitle("Remove from favourites");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        favouriteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the store rather than the icon, so the toggle follows the stored state.
                if (FavouriteStore.isFavourite(wallpapers.get(pager.getCurrentItem()).id)){
                    FavouriteStore.remove(wallpapers.get(pager.getCurrentItem()).id);
                    favouriteFab.setIcon(R.drawable.ic_not_favorite_black);
                    favouriteFab.setTitle("Add to favourites");
                }
                else {
                    // Stores this item object itself; FavouriteStore's later copies hand it on to
                    // FavouritesFragment.
                    FavouriteStore.add(wallpapers.get(pager.getCurrentItem()));
                    favouriteFab.setIcon(R.drawable.ic_favorite_black);
                    favouriteFab.setTitle("Remove from favourites");
                }
            }
        });

        FloatingActionButton downloadFab = findViewById(R.id.action_download);
        downloadFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read at the tap: the pager may be on another page when the image arrives.
                final int id = wallpapers.get(pager.getCurrentItem()).id;
                // The 2000 by 2000 target sets the size Glide decodes for; onResourceReady runs on
                // the main thread, where saveBitmap shows its toasts.
                Glide.with(v.getContext()).load(wallpapers.get(pager.getCurrentItem()).wallpaper).asBitmap().into(new SimpleTarget<Bitmap>(2000, 2000) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // The name comes from the id read at tap time; for example, id 42 gives
                        // img42.jpg, so saving the same wallpaper again reuses that name.
                        String fileName = "img" + id + ".jpg";
                        saveBitmap(resource, fileName);
                    }
                });

            }
        });

        FloatingActionButton setBackFab = findViewById(R.id.action_set_back);
        setBackFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Glide.with(v.getContext()).load(wallpapers.get(pager.getCurrentItem()).wallpaper).asBitmap().into(new SimpleTarget<Bitmap>(2000, 2000) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        setAsWallpaper(resource);
                    }
                });

            }
        });

        FloatingActionButton shareFab = findViewById(R.id.action_share);
        shareFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Glide.with(v.getContext()).load(wallpapers.get(pager.getCurrentItem()).wallpaper).asBitmap().into(new SimpleTarget<Bitmap>(2000, 2000) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        shareBitmap(resource);
                    }
                });

            }
        });
        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the toolbar's up arrow included, closes the activity.
        finish();
        return true;
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments plus saved state, so pages far
     * from the current one are made again through getItem.
     */
    private class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

        WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only the full wallpaper URL, not the thumbnail.
            return WallpaperPreviewFragment.newInstance(wallpapers.get(position).wallpaper);
        }

        @Override
        public int getCount() {
            return wallpaperCount;
        }
    }
}
