/*
 * Hosts a two-page ViewPager, categories first and favourites second. FavouriteStore.init is given
 * the activity before the pager's adapter is set.
 */
package com.galnotec.wallpapers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: two pages, the categories from the server and the favourites.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Favourites are read from fav.json before either page asks for them.
        FavouriteStore.init(this);
        setContentView(R.layout.activity_main);

        ViewPager pager = findViewById(R.id.main_pager);
        // FragmentPagerAdapter keeps each page's fragment once it has been made. getItem is asked
        // only when the fragment manager doesn't already hold that page, as when the activity is
        // first built.
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the favourites page; getCount keeps positions to 0
            // and 1.
            return position == 0 ? CategoriesFragment.newInstance() : FavouritesFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are what the pager's tab strip shows, and MainActivityTest reads them
            // back from the strip.
            return position == 0 ? "Categories" : "Favourites";
        }
    }
}
