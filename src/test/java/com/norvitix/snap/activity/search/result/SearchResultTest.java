/*
 * Robolectric tests for SearchResultActivity and the GlobalFilterActivity it opens, run as a guest
 * against the LocalServer from Backend. setUp starts the server, signs in a guest, loads the
 * cities and adds three dish photos; tearDown removes every photo listed in added, so dishes don't
 * pile up in the Store the tests share. Each test opens a search through search, waits with
 * Backend.waitFor for the restaurant or dish list to show the expected rows and, for filters,
 * hands the filter screen's result back to the search by hand with receiveResult.
 */
package com.norvitix.snap.activity.search.result;

import static com.norvitix.snap.activity.search.SearchScreens.find;
import static com.norvitix.snap.activity.search.SearchScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.MainScreens;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.search.SearchScreens;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.LocalServer;
import backend.Store;
import support.Backend;

/** J11 search results (restaurants and dishes), J12 narrowing them with the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    private LocalServer server;
    /**
     * Photos this test put in the Store; tearDown removes exactly these and no others.
     */
    private final List<Store.Photo> added = new ArrayList<>();

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.loginGuest(1);
        // Cities are loaded before any search; the unfiltered search below lists the restaurants
        // of the living city.
        SearchScreens.loadCities();
        // Of the three dishes, only Salmon sushi matches the keyword sushi used below.
        added.add(SearchScreens.dish(server.store(), 102, "Salmon sushi"));
        added.add(SearchScreens.dish(server.store(), 101, "Shrimp dumpling"));
        added.add(SearchScreens.dish(server.store(), 104, "Mango pudding"));
    }

    @After
    public void tearDown() {
        server.store().photos.removeAll(added);
    }

    /**
     * A null keyword sends an empty tip list, which lists every restaurant; otherwise a single tip
     * carries the keyword as both its name and keyword.
     */
    private static SearchResultActivity search(String keyword) {
        ArrayList<SearchTipItemModel> tips = new ArrayList<>();
        if (keyword != null) {
            SearchTipItemModel tip = new SearchTipItemModel();
            tip.name = keyword;
            tip.keyword = keyword;
            tips.add(tip);
        }
        Intent intent = new Intent(Backend.context(), SearchResultActivity.class).putParcelableArrayListExtra("selectedSearchTips", tips);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    private static View restaurants(SearchResultActivity a) {
        return a.findViewById(R.id.search_result_restaurant_waterfulllist);
    }

    /** The restaurant rows' names (with their district). */
    private static List<String> names(SearchResultActivity a) {
        List<String> names = new ArrayList<>();
        // Keeps only rows holding " (", the "name (district)" form, e.g. "Sakura Sushi Bar
        // (Causeway Bay)"; every other row text is dropped.
        for (String t : rows(restaurants(a))) if (t.contains(" (")) names.add(t);
        return names;
    }

    @Test
    public void keywordListsOnlyMatchingRestaurantsAndDishes() {
        SearchResultActivity a = search("sushi");
        // Comparing the whole list checks both that the sushi bar is found and that no other
        // restaurant is.
        Backend.waitFor(() -> names(a).equals(List.of("Sakura Sushi Bar (Causeway Bay)")));

        View dishes = a.findViewById(R.id.search_result_dish_waterfulllist);
        Backend.waitFor(() -> rows(dishes).contains("Salmon sushi"));
        // Checked only after the matching dish has shown, so its absence means the dish was
        // filtered out rather than still loading.
        assertFalse(rows(dishes).contains("Shrimp dumpling"));
    }

    @Test
    public void searchWithoutMatchesShowsNoResult() {
        SearchResultActivity a = search("zzz");
        // With no match, the restaurant list shows the no_result_search text as one of its rows.
        Backend.waitFor(() -> rows(restaurants(a)).contains(a.getString(R.string.no_result_search)));
    }

    @Test
    public void districtAndCuisineFilterNarrowsTheRestaurants() {
        SearchResultActivity a = search(null);
        // every restaurant of the living city, Hong Kong
        Backend.waitFor(() -> names(a).size() == 4);

        a.findViewById(R.id.search_result_filterBtn).performClick();
        // The filter screen's intent is taken from the shadow because Robolectric records started
        // activities without starting them.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        GlobalFilterActivity filter = Robolectric.buildActivity(GlobalFilterActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        filter.findViewById(R.id.search_district_btn).performClick();
        Backend.waitFor(() -> find(filter.findViewById(R.id.districts_listview), "Central") != null);
        ((View) find(filter.findViewById(R.id.districts_listview), "Central").getParent()).performClick();
        ShadowLooper.idleMainLooper();

        filter.findViewById(R.id.search_cuisine_btn).performClick();
        Backend.waitFor(() -> find(filter.findViewById(R.id.cuisines_listview), "Cuisines") != null);
        ((View) find(filter.findViewById(R.id.cuisines_listview), "Cuisines").getParent()).performClick();
        // Cantonese is looked for only after the Cuisines row has been tapped and the list shows
        // it.
        Backend.waitFor(() -> find(filter.findViewById(R.id.cuisines_listview), "Cantonese") != null);
        ((View) find(filter.findViewById(R.id.cuisines_listview), "Cantonese").getParent()).performClick();
        shadowOf(filter).clickMenuItem(R.id.action_done);
        ShadowLooper.idleMainLooper();

        filter.findViewById(R.id.search_result_applyfilterBtn).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result code and intent are handed back to the search, as Android would do
        // once the filter screen finishes.
        shadowOf(a).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // only Central's Cantonese restaurant is left
        Backend.waitFor(() -> names(a).equals(List.of("Harbour Dim Sum House (Central)")));
        // The filter label ends with the chosen district and cuisine joined by a comma with no
        // space.
        assertTrue(((TextView) a.findViewById(R.id.search_result_filterDataLabel)).getText().toString().endsWith("Central,Cantonese"));
    }

    @Test
    public void theFilterStillAppliesAfterItsScreenIsRecreated() {
        SearchResultActivity a = search(null);
        Backend.waitFor(() -> names(a).size() == 4);
        a.findViewById(R.id.search_result_filterBtn).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<GlobalFilterActivity> screen = Robolectric.buildActivity(GlobalFilterActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        // e.g. the device is turned
        screen.recreate();
        ShadowLooper.idleMainLooper();
        GlobalFilterActivity filter = screen.get();
        filter.findViewById(R.id.search_result_applyfilterBtn).performClick();
        assertTrue(filter.isFinishing());
        // After recreation the apply button still finishes the screen, with result code 60001.
        assertEquals(60001, shadowOf(filter).getResultCode());
    }

    @Test
    public void tappingAHomeCookingDishOpensItsPhoto() {
        Store.Photo egg = server.store().addPhoto(server.store().userByLogin("chef"), 0, "http://127.0.0.1/Steamed_egg.jpg");
        egg.dishName = "Steamed egg";
        // The photo goes into added so tearDown removes it; dishName is set after addPhoto so that
        // the search finds it by name.
        added.add(egg);
        SearchResultActivity a = search("steamed egg");
        View row = MainScreens.awaitText(() -> a.findViewById(R.id.search_result_dish_waterfulllist), "Steamed egg");
        while (row.getParent() != a.findViewById(R.id.search_result_dish_waterfulllist)) row = (View) row.getParent();
        View photo = row.findViewById(R.id.photo_item_imageview);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // a single tap is confirmed once the double-tap time has passed
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(EnlargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
