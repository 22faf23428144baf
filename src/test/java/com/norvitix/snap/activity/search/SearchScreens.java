/*
 * Helpers shared by the explore tests: saving the server's city list the way the splash does,
 * adding dish photos to the store, and collecting or finding visible text in a view tree. texts
 * and find walk the tree depth first and skip any subtree that is not VISIBLE. rows binds every
 * adapter position into a fresh view holder, so rows the list has not laid out are read too.
 */
package com.norvitix.snap.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Store;
import support.Backend;
import unnamed.ApiCallback;
import unnamed.CountryRepository;
import unnamed.SnapApi;

/** What the explore tests share: the city list the splash saves, photos to search, texts on screen. */
public final class SearchScreens {
    private SearchScreens() {
    }

    /** Saves the server's living cities the way the splash's asset update does. */
    public static void loadCities() {
        // The flag crosses from the callback, which can run on another thread, to the polling wait
        // below.
        AtomicBoolean done = new AtomicBoolean();
        SnapApi.getInstance().getLivingCities(Backend.context(), new ApiCallback() {
            @Override
            public void onSuccess(int status, int code, byte[] body, Object model) {
                // The raw reply body is saved as the city list, with "test" as the second
                // argument.
                CountryRepository.getInstance(Backend.context()).saveCityList(new String(body), "test");
                done.set(true);
            }

            @Override
            public void onFailure(int status, int code, Exception e, Object model) {
                // Any failure is turned into an AssertionError that carries the reply status.
                throw new AssertionError("living cities: " + status);
            }
        });
        Backend.waitFor(done::get);
    }

    public static Store.Photo dish(Store st, long restaurantId, String dishName) {
        // The "chef" author is reused when present, so repeated calls add no duplicate users.
        Store.User author = st.userByLogin("chef");
        if (author == null) author = st.addUser("chef", "chef@example.com", "secret1");
        Store.Photo p = st.addPhoto(author, restaurantId, "http://127.0.0.1/" + dishName.replace(' ', '_') + ".jpg");
        p.dishName = dishName;
        // Copying the restaurant's city lets city-scoped searches include the photo.
        p.cityId = st.restaurant(restaurantId).cityId;
        return p;
    }

    /** Visible texts under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its texts are collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so the list holds only strings a user could read.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts of every row the list holds, each row bound as the list would show it. */
    public static List<String> rows(View list) {
        RecyclerView recycler = (RecyclerView) list;
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own new holder bound as the adapter would bind it, so rows
            // are read whether or not the list has them on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** The visible TextView showing exactly text, or null. */
    public static TextView find(View v, String text) {
        // A null view or a hidden subtree gives null; otherwise the first exact match in
        // depth-first order is returned.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
