/*
 * Binds favourite wallpapers to square wallpaper_card views, each showing its thumbnail and a
 * heart icon that toggles the item in FavouriteStore. The icon is chosen from the store on bind
 * and again on each tap. A tap changes the store only, not the adapter's list, so the card stays
 * until the list is rebuilt. RecyclerItemClickListener leaves taps inside the icon's area to the
 * icon's touch listener here.
 */
package com.galnotec.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list, not a copy.
     */
    private List<Endpoints.WallpaperItem> wallpapers;

    WallpaperAdapter(Context context, List<Endpoints.WallpaperItem> list) {
        this.context = context;
        this.wallpapers = list;
    }

    @Override
    public int getItemCount() {
        return this.wallpapers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WallpaperHolder)holder, position);
    }

    public void bindHolder(WallpaperHolder holder, int position) {
        final Endpoints.WallpaperItem item = this.wallpapers.get(position);
        // fav_cion is drawn for a favourite and fav_icon_1 otherwise; the tap handler swaps
        // between the same two.
        int icon = FavouriteStore.isFavourite(item.id) ? R.drawable.fav_cion : R.drawable.fav_icon_1;
        holder.favouriteButton.setImageResource(icon);
        Glide.with(this.context).load(item.thumbnail).into(holder.image);
        // Each bind sets a new listener, replacing the one from the holder's previous item, so a
        // recycled card toggles the item it now shows.
        holder.favouriteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a tap toggles: the press is kept so that its up comes here,
                // and a scroll of the grid takes it away with a cancel instead.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // The icon is chosen from the state before the toggle; for example, a current
                // favourite gets fav_icon_1, since it is about to be removed.
                int icon = FavouriteStore.isFavourite(item.id)
                        ? R.drawable.fav_icon_1 : R.drawable.fav_cion;
                if (FavouriteStore.isFavourite(item.id)) {
                    FavouriteStore.remove(item.id);
                } else {
                    FavouriteStore.add(item);
                }
                holder.favouriteButton.setImageResource(icon);


                // RecyclerItemClickListener skips this area, so no row click fires.
                return false;
            }
        });
    }

    public WallpaperHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_card, parent, false);
        // The cast holds because inflating with parent as root, without attaching, gives the card
        // layout params made by the RecyclerView.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Half the grid width less 20 px, used for both sides so two square cards fit in a row;
        // for example, a 1080 px wide grid gives 520 by 520.
        int half = (parent.getMeasuredWidth() / 2) -20;
        layoutParams.height = half;
        layoutParams.width = half;
        view.setLayoutParams(layoutParams);
        return new WallpaperHolder(view);
    }

    class WallpaperHolder extends RecyclerView.ViewHolder {
        ImageView favouriteButton;
        ImageView image;

        WallpaperHolder(View view) {
            super(view);
            favouriteButton = view.findViewById(R.id.walp_fav);
            image = view.findViewById(R.id.walp_image);
        }
    }
}
