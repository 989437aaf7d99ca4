/*
 * Checks MainActivity and its categories list against ApiServer. The tests cover the tab titles
 * and that both lists exist, each category card's name and first image, and a category tap opening
 * CategoryActivity with three wallpapers drawn. They also check that a response with an entry that
 * fails to parse leaves no adapter, and that a second load within the cache time sends no second
 * request. The parse test points Endpoints.CATEGORIES_URL at its own HttpServer and restores it in
 * finally, so later tests in the run see the usual address.
 */
package com.galnotec.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.PagerTabStrip;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends RunningApp {

    @Test
    public void startsOnTheCategoriesPageBesideTheFavourites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A PagerTabStrip holds the previous, current and next title views in that order. Child 1
        // is therefore the shown page's title and child 2 the next page's, which shows that the
        // pager starts on Categories.
        PagerTabStrip tabs = (PagerTabStrip) ((ViewGroup) main.findViewById(R.id.main_pager)).getChildAt(0);
        assertEquals("Categories", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Favourites", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Both pages' lists are in the view tree at once because ViewPager also creates the page
        // beside the current one.
        assertNotNull(main.findViewById(R.id.recycler_view));
        assertNotNull(main.findViewById(R.id.fav_recycler_view));
    }

    @Test
    public void showsEachCategoryWithItsNameAndImage() throws InterruptedException {
        RecyclerView list = showCategories();
        // Each category's picture is the first image of its folder: a colour behind a disc.
        int[] colours = {0xFF455A64, 0xFF2E7D32, 0xFF1A237E};
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View card = list.getChildAt(i);
            names.add(((TextView) card.findViewById(R.id.cat_name)).getText().toString());
            View image = card.findViewById(R.id.cat_image);
            int position = i;
            // Pixel (2, 2) lies near the corner, outside the disc. The colour is polled because
            // Glide loads the image on its own threads.
            waitFor(() -> draw(image).getPixel(2, 2) == colours[position]);
        }
        assertEquals(List.of("City", "Nature", "Night Sky"), names);
    }

    @Test
    public void tappingACategoryOpensItsWallpapers() throws InterruptedException {
        // Robolectric records started activities instead of launching them, so the intent from the
        // tap is used to build CategoryActivity here.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, tapItem(showCategories(), 1))
                .setup().get();
        assertEquals("Nature", category.getSupportActionBar().getTitle());
        RecyclerView grid = category.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 3);
        // These are Nature's images in name order. The first, 0xFF2E7D32, matches Nature's colour
        // in the test above, since a category's picture is its first image.
        int[] colours = {0xFF2E7D32, 0xFF0277BD, 0xFF9E9D24};
        for (int i = 0; i < 3; i++) {
            View image = grid.getChildAt(i).findViewById(R.id.walp_image);
            int position = i;
            waitFor(() -> draw(image).getPixel(2, 2) == colours[position]);
        }
    }

    @Test
    public void anEntryThatDoesNotParseLeavesTheListUnshown() throws Exception {
        // Port 0 lets the system pick a free port, and the loopback address keeps the server on
        // this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The answer waits until the test listens for the request's end.
        CountDownLatch listening = new CountDownLatch(1);
        server.createContext("/", exchange -> {
            try {
                // Holding the reply until the latch opens lets the test add its finished listener
                // first. Otherwise the request could finish unseen and waitFor would time out.
                listening.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The second entry has an Id that isn't a number and no img.
            byte[] body = "[{\"Id\": 1, \"name\": \"City\", \"img\": \"\"}, {\"Id\": \"two\", \"name\": \"Nature\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The old address is saved so it can be restored in finally. CATEGORIES_URL is static, so
        // leaving it changed would point later tests in the run at a stopped server.
        String categoriesUrl = Endpoints.CATEGORIES_URL;
        Endpoints.CATEGORIES_URL = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/categories";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Fragment 0 is the categories page, made for pager position 0.
            CategoriesFragment fragment = (CategoriesFragment) main.getSupportFragmentManager().getFragments().get(0);
            boolean[] finished = new boolean[1];
            // Volley calls request-finished listeners after the response has been delivered, so
            // once finished is true the fragment's onResponse has already run.
            fragment.requestQueue.addRequestFinishedListener(request -> finished[0] = true);
            listening.countDown();
            waitFor(() -> finished[0]);
            // The first entry parses before the second fails, and neither is kept.
            assertEquals(0, fragment.categories.size());
            assertNull(fragment.recyclerView.getAdapter());
        } finally {
            Endpoints.CATEGORIES_URL = categoriesUrl;
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void withinItsCacheTimeTheListComesFromVolleysCache() throws InterruptedException {
        // The count is taken relative to its value before the test, since ApiServer's request log
        // spans every test in the run.
        int before = Collections.frequency(API.requests, "/wallpapers/categories");
        showCategories();
        assertEquals(before + 1, Collections.frequency(API.requests, "/wallpapers/categories"));
        // The second MainActivity's categories come from Volley's cache, so the server sees no new
        // request.
        showCategories();
        assertEquals(before + 1, Collections.frequency(API.requests, "/wallpapers/categories"));
    }
}
