/*
 * Shows the wallpapers of one category in a two-column grid, loaded from Endpoints.CATEGORY_URL
 * with the category name appended, and opens WallpaperActivity when a wallpaper is tapped.
 * onCreate reads the name from the intent, sets up the grid and its tap listener, then starts a
 * Volley request. The response is parsed into WallpaperItem objects that fill the wallpapers list.
 * That one list backs each new adapter and also the extras built on a tap. The grid has no adapter
 * until a response parses, and requestQueue is stopped in onDestroy.
 */
package com.galnotec.wallpapers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-column grid of the wallpapers of the category named in the "Category" extra. Tapping one
 * opens WallpaperActivity over the whole category, starting at the tapped item.
 */
public class CategoryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    WallpaperAdapter adapter;

    /**
     * The tap handler reads this list at the moment of the tap, and each new adapter is handed
     * this same list object. A tap therefore builds its extras from whatever the last successful
     * parse stored.
     */
    final List<Endpoints.WallpaperItem> wallpapers = new ArrayList<>();
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_list);

        String category = getIntent().getStringExtra("Category");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Tells RecyclerView that changes to the adapter's items never change the grid's own size,
        // so it can skip a full layout pass when items change.
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The same extras that FavouritesFragment writes for WallpaperActivity.
                ArrayList<Integer> ids = new ArrayList<>();
                ArrayList<String> thumbnails = new ArrayList<>();
                ArrayList<String> wallpaperUrls = new ArrayList<>();
                // Builds three parallel lists, one entry per wallpaper in grid order, so index i
                // means the same wallpaper in all three and Start points into each of them. For
                // example, tapping the third Nature item gives Id [3, 4, 5] and Start 2.
                for (Endpoints.WallpaperItem item : wallpapers) {
                    ids.add(item.id);
                    thumbnails.add(item.thumbnail);
                    wallpaperUrls.add(item.wallpaper);
                }
                Intent intent = new Intent(view.getContext(), WallpaperActivity.class);
                intent.putIntegerArrayListExtra("Id", ids);
                intent.putStringArrayListExtra("Thumbnail", thumbnails);
                intent.putStringArrayListExtra("Wallpaper", wallpaperUrls);
                intent.putExtra("Start", position);
                startActivity(intent);
            }
        }));

        // One queue per activity, created before loadWallpapers needs it and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        loadWallpapers(category);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's cache and network dispatchers, so requests still waiting in the queue
        // are not dispatched after the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    void loadWallpapers(String category) {
        // Uri.encode escapes the name for the URL path, so "Night Sky" becomes "Night%20Sky". The
        // error listener is null, so a failed request leaves the grid as it was and gives no
        // message.
        JsonArrayRequest request = new JsonArrayRequest(Endpoints.CATEGORY_URL + Uri.encode(category), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Entries are parsed into a local list first. getInt and getString throw
                // JSONException when a key is missing or its value can't be read as that type, and
                // the throw skips the replacement below.
                List<Endpoints.WallpaperItem> parsed = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        parsed.add(new Endpoints.WallpaperItem(
                                object.getInt("Id"),
                                object.getString("Thumbnail"),
                                object.getString("Wallpaper")
                        ));
                    }
                    // Replaced only when every entry parsed, so a list shown before stays as it was.
                    wallpapers.clear();
                    wallpapers.addAll(parsed);
                    // A new adapter is made on every load, over the same list object, rather than
                    // notifying an existing one.
                    adapter = new WallpaperAdapter(CategoryActivity.this, wallpapers);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, null);
        // Volley runs the request off the main thread and delivers onResponse on the main thread,
        // which is why onResponse can touch recyclerView.
        requestQueue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only item is the up button, which closes this screen.
        finish();
        return true;
    }
}
