/*
 * Holds the server URLs and the two plain records passed between screens.
 */
package com.galnotec.wallpapers;

public class Endpoints {

    /**
     * Taken from the system property wallpapers.api when it is set, else the built-in default; it
     * must end in a slash, because the paths below are appended to it directly.
     */
    static String BASE_URL = System.getProperty("wallpapers.api", "http://api.example/wallpapers/");
    static String CATEGORY_URL = BASE_URL + "Category/";
    static String CATEGORIES_URL = BASE_URL + "categories";

    static class CategoryItem {
        int id;
        String name;
        String image;

        CategoryItem(int id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }

    static class WallpaperItem {
        int id;
        String wallpaper;
        String thumbnail;

        /**
         * Parameters come in the order id, thumbnail, wallpaper, unlike the field order above.
         */
        public WallpaperItem(int id, String thumbnail, String wallpaper) {
            this.id = id;
            this.thumbnail = thumbnail;
            this.wallpaper = wallpaper;
        }
    }
}
