package com.galnotec.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.a.k;
import com.a.a.a.n;
import com.a.a.m;
import com.a.a.p;
import com.a.a.u;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists categories from the server in a single column. Tapping one opens CategoryActivity with
 * that category's name.
 */
public class CategoriesFragment extends i {

    RecyclerView recyclerView;
    CategoryAdapter adapter;

    final List<Endpoints.CategoryItem> categories = new ArrayList<>();

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_list, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        recyclerView = (RecyclerView)l().findViewById(R.id.recycler_view);

        GridLayoutManager gridLayoutManager= new GridLayoutManager(l(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.a(new RecyclerItemClickListener(j(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Endpoints.CategoryItem item = categories.get(position);
                Intent intent = new Intent(l(), CategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Category", item.name);
                intent.putExtras(bundle);
                a(intent);
            }
        }));

        // Requests the categories once the view is set up.
        loadCategories();
    }

    public void loadCategories() {



        // On success the list is rebuilt and shown. The error listener is empty, so on failure the
        // screen stays as it was.
        k jsonObjectRequest = new k(Endpoints.CATEGORIES_URL, new p.b<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                // Cleared first so that a second response does not append duplicates.
                categories.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        Endpoints.CategoryItem item = new Endpoints.CategoryItem(
                                object.getInt("Id"),
                                object.getString("name"),
                                object.getString("img")
                        );
                        categories.add(item);
                    }
                    // Reached only when every entry parsed; a malformed entry means the list is
                    // not shown.
                    showCategories();
                } catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
        }, new p.a() {
            @Override
            public void a(u error) {

            }
        }) {
            @Override
            protected p<JSONArray> a(com.a.a.k response) {
                try{
                    // Cache the response whatever the server headers say:
                    // refresh after 3 minutes, expire after a day.
                    com.a.a.b.a cacheEntry = com.a.a.a.g.a(response);
                    // When no entry comes back, a blank one is made so the fixed times below still
                    // apply.
                    if (cacheEntry == null) {
                        cacheEntry = new com.a.a.b.a();
                    }

                    long now = System.currentTimeMillis();

                    // 3 * 60 * 1000 = 180,000 ms after now.
                    final long softExpire = now + 3 * (60 * 1000);
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int, so the int
                    // product is exact before it widens when added to now.
                    final long ttl = now + 24 * (60 * 60 * 1000);
                    cacheEntry.a = response.b;
                    cacheEntry.f = softExpire;
                    cacheEntry.e = ttl;
                    String headerValue = response.c.get("Date");
                    if (headerValue != null) {
                        cacheEntry.c = com.a.a.a.g.a(headerValue);
                    }
                    headerValue = response.c.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.d = com.a.a.a.g.a(headerValue);
                    }

                    cacheEntry.g = response.c;

                    // An UnsupportedEncodingException or JSONException here is returned as an
                    // error result instead of being thrown.
                    String jsonString = new String(response.b, com.a.a.a.g.a(response.c));
                    JSONArray jsonArray = new JSONArray(jsonString);

                    return p.a(jsonArray, cacheEntry);
                } catch (UnsupportedEncodingException | JSONException e) {
                    return p.a(new m(e));
                }
            }

            @Override
            protected u a(u volleyError) {
                return super.a(volleyError);
            }

            @Override
            protected void a(JSONArray response) {
                super.a(response);
            }

            @Override
            public void b(u error) {
                super.b(error);
            }
        };


        n.a(l()).a(jsonObjectRequest);
    }

    public void showCategories() {

        // The adapter holds this same categories list, so a click position matches the card shown.
        adapter = new CategoryAdapter(l(), categories);
        recyclerView.setAdapter(adapter);
    }
}
