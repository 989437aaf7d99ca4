/*
 * Runs the app headless as a single test. It builds MainActivity, waits for the first category
 * rows, prints each shown category's name and waits for each card's image. It then draws the whole
 * window into a PNG.
 */
package com.galnotec.wallpapers;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, here where Robolectric is the device: launches MainActivity against the stand-in
 * API as a launcher does, prints the categories on screen and writes the screen to
 * target/screen.png. Run it with mvn -q test -Dtest=StartApp.
 */
public class StartApp extends RunningApp {

    @Test
    public void start() throws InterruptedException, IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only the rows laid out when this wait ends are printed.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.cat_name)).getText());
            ImageView image = list.getChildAt(i).findViewById(R.id.cat_image);
            // Waits for every image before drawing, so the PNG shows the images rather than empty
            // cards.
            waitFor(() -> image.getDrawable() != null);
        }
        // target/ is resolved against the working directory, and FileOutputStream fails if that
        // folder doesn't exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // The decor view is the whole window, action bar and pager included. Bitmap.compress
            // ignores the quality of 100 for PNG.
            draw(main.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
