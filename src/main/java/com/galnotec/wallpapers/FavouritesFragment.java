/*
 * Shows the stored favourites as a two-column grid of wallpaper cards and opens WallpaperActivity
 * at a tapped card. Each onResume takes a fresh copy from FavouriteStore and attaches a new
 * WallpaperAdapter, so changes made in WallpaperActivity show on return. A tap sends the whole
 * list as three parallel arrays plus the tapped index, which WallpaperActivity rebuilds into
 * items.
 */
package com.galnotec.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends Fragment {

    RecyclerView recyclerView;
    WallpaperAdapter adapter;

    /**
     * Replaced by refreshList; the tap handler reads this field, so it indexes the same list the
     * current adapter shows.
     */
    List<Endpoints.WallpaperItem> favourites = new ArrayList<>();

    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favourites, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = getActivity().findViewById(R.id.fav_recycler_view);

        // Two columns, matching WallpaperAdapter's cards, each sized to half the grid width.
        GridLayoutManager gridLayoutManager= new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // ids, thumbnails and wallpapers stay aligned by index: entry i of each belongs to
                // favourites.get(i).
                Intent intent = new Intent(view.getContext(), WallpaperActivity.class);
                ArrayList<Integer> ids = new ArrayList<>();
                ArrayList<String> thumbnails = new ArrayList<>();
                ArrayList<String> wallpapers = new ArrayList<>();
                for (int i = 0; i < favourites.size(); i++) {
                    ids.add(favourites.get(i).id);
                    thumbnails.add(favourites.get(i).thumbnail);
                    wallpapers.add(favourites.get(i).wallpaper);
                }
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("Id", ids);
                bundle.putStringArrayList("Thumbnail", thumbnails);
                bundle.putStringArrayList("Wallpaper", wallpapers);
                // The tapped position in that list; for example, tapping the third card sends 2.
                bundle.putInt("Start", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));
    }

    /**
     * Needs recyclerView, so it can't run before onViewCreated; onResume comes after that in the
     * lifecycle.
     */
    void refreshList() {
        // A card's heart tap in the grid changes the store but not this copy, so an unfavourited
        // card stays until the next refresh.
        favourites = FavouriteStore.copyFavourites();
        adapter = new WallpaperAdapter(getActivity(), favourites);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        refreshList();
        super.onResume();
    }
}
