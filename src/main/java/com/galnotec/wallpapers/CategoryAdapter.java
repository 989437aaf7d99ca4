/*
 * Binds each category to a category_card view, showing its name and loading its image URL through
 * Glide. The adapter reads the caller's list directly, so its size and items are whatever that
 * list holds when RecyclerView asks.
 */
package com.galnotec.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list, not a copy; CategoriesFragment fills it before attaching this adapter.
     */
    private List<Endpoints.CategoryItem> categories;

    CategoryAdapter(Context context, List<Endpoints.CategoryItem> list) {
        this.context = context;
        this.categories = list;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder makes every holder this adapter receives.
        bindHolder((CategoryHolder)holder, position);
    }

    public void bindHolder(CategoryHolder holder, int position) {
        Endpoints.CategoryItem item = this.categories.get(position);
        holder.name.setText(item.name);
        // Glide loads in the background and, given a recycled ImageView, replaces any load still
        // pending for that view, so a stale image does not land in a reused card.
        Glide.with(this.context).load(item.image).into(holder.image);
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_card, parent, false);
        return new CategoryHolder(view);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;

        CategoryHolder(View view) {
            super(view);
            name = view.findViewById(R.id.cat_name);
            image = view.findViewById(R.id.cat_image);
        }
    }
}
