package com.galnotec.wallpapers;

public class Endpoints {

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
         * Parameters are stored crosswise: the second goes to thumbnail and the third to
         * wallpaper, so callers pass the thumbnail URL second.
         */
        public WallpaperItem(int id, String wallpaper, String thumbnail) {
            this.id = id;
            this.thumbnail = wallpaper;
            this.wallpaper = thumbnail;
        }
    }
}
