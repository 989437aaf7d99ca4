/*
 * Shows the server's categories as a one-column list and opens CategoryActivity for a tapped one.
 * onCreate makes a Volley queue that onDestroy stops. onViewCreated sets up the RecyclerView and
 * tap handling, then calls loadCategories, which fetches a JSON array from
 * Endpoints.CATEGORIES_URL. On success the parsed items replace the contents of the categories
 * list, and showCategories attaches a new CategoryAdapter over that same list, so a tapped
 * position indexes the list the adapter draws. The request sets its own cache lifetimes in
 * parseNetworkResponse instead of following the server's headers.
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

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    RecyclerView recyclerView;
    CategoryAdapter adapter;

    /**
     * Final, and shared with each CategoryAdapter that showCategories makes; it is refilled in
     * place rather than replaced, so the adapter and the tap handler read one list.
     */
    final List<Endpoints.CategoryItem> categories = new ArrayList<>();
    RequestQueue requestQueue;

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue serves every load while the fragment lives, and stops with it.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Searched from the activity's views rather than from the view argument.
        recyclerView = getActivity().findViewById(R.id.recycler_view);

        // A span count of 1 gives a single column, so the grid lays out as a vertical list.
        GridLayoutManager gridLayoutManager= new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from getChildAdapterPosition in RecyclerItemClickListener and
                // indexes categories, the list the current adapter shows.
                Endpoints.CategoryItem item = categories.get(position);
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                Bundle bundle = new Bundle();
                // CategoryActivity receives only the category name, under the key "Category"; the
                // id and image are not passed.
                bundle.putString("Category", item.name);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));

        // Runs on each view creation, so coming back to this fragment fetches again, and Volley's
        // cache may answer without the network.
        loadCategories();
    }

    public void loadCategories() {



        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Endpoints.CATEGORIES_URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Items go into a separate list first, so categories is touched only after the
                // whole array has parsed.
                List<Endpoints.CategoryItem> parsed = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        // Each entry needs the keys Id, name and img; a missing key throws
                        // JSONException, which ends the loop.
                        Endpoints.CategoryItem item = new Endpoints.CategoryItem(
                                object.getInt("Id"),
                                object.getString("name"),
                                object.getString("img")
                        );
                        parsed.add(item);
                    }
                    // Reached only when every entry parsed; a malformed entry means the list is
                    // not shown, and a list shown before stays as it was.
                    // Cleared first so that a second response does not append duplicates.
                    categories.clear();
                    categories.addAll(parsed);
                    showCategories();
                } catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try{
                    // Cache the response whatever the server headers say:
                    // refresh after 3 minutes, expire after a day.
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    // parseCacheHeaders returns null for headers that forbid caching, so a blank
                    // entry is made and the response is cached anyway.
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }

                    long now = System.currentTimeMillis();

                    // softTtl = now + 180,000 ms; before then a cached copy is served with no
                    // network call, and after it the copy is served while a refresh is sent.
                    final long softExpire = now + 3 * (60 * 1000);
                    // ttl = now + 86,400,000 ms; past it the cached copy is not used and the
                    // request waits for the network.
                    final long ttl = now + 24 * (60 * 60 * 1000);
                    cacheEntry.data = response.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;
                    // Date and Last-Modified are stored so a later refresh can send conditional
                    // headers; an absent header leaves the entry's value as it was.
                    String headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }

                    cacheEntry.responseHeaders = response.headers;

                    // Decoded with the charset named in Content-Type, or Volley's default when
                    // none is named; an unknown charset name throws UnsupportedEncodingException,
                    // which becomes a ParseError.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONArray jsonArray = new JSONArray(jsonString);

                    return Response.success(jsonArray, cacheEntry);
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected void deliverResponse(JSONArray response) {
                super.deliverResponse(response);
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }
        };


        // Volley sends the request and calls the listeners back on the main thread, where touching
        // the RecyclerView is allowed.
        requestQueue.add(jsonArrayRequest);
    }

    public void showCategories() {

        // A new adapter is attached after each successful load; it wraps the categories list
        // itself rather than a copy.
        adapter = new CategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
    }
}
