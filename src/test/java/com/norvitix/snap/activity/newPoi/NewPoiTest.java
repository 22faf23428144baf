/*
 * Tests the new-restaurant list using restaurants added straight into the local backend's store.
 * open inserts a numbered run of openings for one city and records them in added, and start opens
 * NewPoiActivity. loadAll keeps scrolling to the end until every page is in, and places keeps just
 * the inserted rows. tearDown removes the inserted restaurants and puts the living city back,
 * because the second test changes it.
 */
package com.norvitix.snap.activity.newPoi;

import static com.norvitix.snap.activity.search.SearchScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norvitix.snap.activity.search.SearchScreens;
import com.norvitix.snap.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.CityManager;
import unnamed.ItemListAdapter;

/** J28: new restaurants of the living city's region, newest first, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class NewPoiTest {
    private LocalServer server;
    /**
     * Every restaurant a test inserts, so tearDown can take exactly those out of the store again.
     */
    private final List<Store.Restaurant> added = new ArrayList<>();

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.loginGuest(1);
        SearchScreens.loadCities();
    }

    @After
    public void tearDown() {
        server.store().restaurants.removeAll(added);
        CityManager.getInstance(Backend.context()).saveLivingCity(1, "Hong Kong");
    }

    /** count openings in the city, one a day over two months, named "New place N". */
    private void open(int cityId, int count) {
        Store.City city = server.store().city(cityId);
        for (int i = 1; i <= count; i++) {
            Store.Restaurant r = new Store.Restaurant();
            // Ids are 9000 + cityId * 100 + i. For example, city 2 with i = 25 gives 9225. They
            // stay distinct while count is below 100.
            r.id = 9000 + cityId * 100 + i;
            r.cityId = cityId;
            r.regionId = city.regionId;
            r.districtId = city.districts.get(0).id;
            r.name.put("en", "New place " + i);
            // Opening months and days rise with i: i = 14 gives month 1 day 15, i = 15 gives month
            // 2 day 1, and i = 25 gives month 2 day 11. The highest number is therefore the
            // newest.
            r.opened = String.format("2025-%02d-%02d", 1 + i / 15, 1 + i % 15);
            added.add(r);
        }
        // Restaurants are added after the loop, so the store receives the whole batch in one call.
        server.store().restaurants.addAll(added);
    }

    /** The rows' texts once scrolling to the end has loaded every page (no loading row left). */
    private static List<String> loadAll(NewPoiActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.restaurant_listview);
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        Backend.waitFor(() -> {
            // Scrolling to the last item on each poll makes the list ask for the next page.
            list.scrollToPosition(adapter.getItemCount() - 1);
            // Equal counts mean no loading row trails the data. For example, 20 restaurants plus a
            // loading row give 21 items against 20, which keeps the loop going.
            return adapter.getDataCount() > 0 && adapter.getItemCount() == adapter.getDataCount();
        });
        return rows(list);
    }

    private static NewPoiActivity start() {
        Intent intent = new Intent(Backend.context(), NewPoiActivity.class).putExtra("name", "New restaurants");
        return Robolectric.buildActivity(NewPoiActivity.class, intent).setup().get();
    }

    private static List<String> places(List<String> rows) {
        List<String> places = new ArrayList<>();
        for (String t : rows) if (t.startsWith("New place")) places.add(t);
        return places;
    }

    @Test
    public void newRestaurantsListNewestFirstAndPageOn() {
        open(1, 25);
        List<String> places = places(loadAll(start()));
        // The newest opening heads the list.
        assertEquals("New place 25", places.get(0));
        assertEquals(25, places.size());
        // A set of the same size shows that no restaurant appeared on two pages.
        assertEquals(25, new HashSet<>(places).size());
    }

    @Test
    public void monthHeadersDoNotShiftTheNextPage() {
        // Shanghai's country shows a header row per opening month; paging must count restaurants only.
        CityManager.getInstance(Backend.context()).saveLivingCity(2, "Shanghai");
        open(2, 25);
        List<String> rows = loadAll(start());
        List<String> places = places(rows);
        assertEquals(25, places.size());
        assertEquals(25, new HashSet<>(places).size());
        // A month header row is present, yet the 25 inserted restaurants still come out once each.
        assertTrue(rows.contains("2025-01"));
    }
}
