/*
 * Keeps the user's favourite wallpapers in a static in-memory list, mirrored as a JSON array in
 * the private file fav.json. init must run before any other method: it stores the context that
 * save writes through and loads the file into the list. add and remove change the list and rewrite
 * the whole file, while isFavourite and copyFavourites only read it. Entries are matched by id,
 * and add ignores an id already present.
 */
package com.galnotec.wallpapers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteStore {

    /**
     * Null until init runs; every other method dereferences it.
     */
    private static List<Endpoints.WallpaperItem> favourites;

    static Context context;
    static String FILE_NAME = "fav.json";

    /**
     * Returns a new list holding the same item objects, so a caller can drop or reorder entries
     * without changing the store.
     */
    static List<Endpoints.WallpaperItem> copyFavourites(){
        List<Endpoints.WallpaperItem> copy = new ArrayList<>();
        for (Endpoints.WallpaperItem item : favourites) {
            copy.add(item);
        }
        return copy;
    }
    public static void init(Context context){
        FavouriteStore.context = context;
        // A fresh list on each call, so a second init reloads from the file instead of appending
        // to the old entries.
        favourites = new ArrayList<>();
        try {
            InputStream inputStream = context.openFileInput(FILE_NAME);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks; the file save writes is a single JSONArray.toString(),
            // which has none.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();

            String jsonString = sb.toString();
            JSONArray array = new JSONArray(jsonString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Endpoints.WallpaperItem item = new Endpoints.WallpaperItem(
                        object.getInt("Id"),
                        object.getString("Thumbnail"),
                        object.getString("Wallpaper")
                );
                FavouriteStore.favourites.add(item);
            }

        }
        catch (Exception ex) {
            // Any failure, a missing file on first run or bad JSON among them, ends here and
            // rewrites the file with the entries read before the failure, or with an empty array.
            save();
        }
    }

    /**
     * Linear scan by id; adding an id already stored does nothing and writes nothing.
     */
    static void add(Endpoints.WallpaperItem item) {
        for (Endpoints.WallpaperItem val : FavouriteStore.favourites) {
            if (item.id == val.id) {
                return;
            }
        }
        FavouriteStore.favourites.add(item);
        save();
    }

    /**
     * Linear in the number of favourites; called on each card bind and each page change.
     */
    static boolean isFavourite(int id) {
        for (Endpoints.WallpaperItem val : FavouriteStore.favourites) {
            if (id == val.id) {
                return true;
            }
        }
        return false;
    }

    private static void save() {
        try {
            // Written with the same keys that init() reads back.
            JSONArray array = new JSONArray();
            for (Endpoints.WallpaperItem item : favourites) {
                JSONObject object = new JSONObject();
                object.put("Id", item.id);
                object.put("Thumbnail", item.thumbnail);
                object.put("Wallpaper", item.wallpaper);
                array.put(object);
            }
            // Each save replaces the whole file.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)));
            bufferedWriter.write(array.toString());
            bufferedWriter.close();
        } catch (IOException | JSONException ex) {
            // A failed write only logs, and the in-memory list keeps the change, so memory and
            // file can differ until the next successful save.
            ex.printStackTrace();
        }
    }

    /**
     * Removes the first entry with this id. Returning right after remove stops the loop over the
     * list it has just changed, which would otherwise throw ConcurrentModificationException. An
     * unknown id changes nothing and writes nothing.
     */
    static void remove(int id) {
        for (Endpoints.WallpaperItem val : FavouriteStore.favourites) {
            if (id == val.id) {
                FavouriteStore.favourites.remove(val);
                save();
                return;
            }
        }

    }
}
