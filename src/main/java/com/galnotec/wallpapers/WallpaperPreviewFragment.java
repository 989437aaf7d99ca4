/*
 * Makes one page of the viewer. newInstance stores the URL in the arguments bundle, and
 * onCreateView builds a bare ImageView and has Glide load that URL into it.
 */
package com.galnotec.wallpapers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of WallpaperActivity: the wallpaper at the URL kept in the arguments.
 */
public class WallpaperPreviewFragment extends Fragment {

    public static WallpaperPreviewFragment newInstance(String url) {
        WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();
        Bundle bundle = new Bundle();
        // The URL is kept in the arguments rather than in a field, so the fragment manager can
        // recreate the page with its URL after a configuration change.
        bundle.putString("Url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        // Glide loads asynchronously, so the ImageView stays empty until the image arrives.
        Glide.with(getActivity()).load(getArguments().getString("Url")).into(image);
        return image;
    }
}
