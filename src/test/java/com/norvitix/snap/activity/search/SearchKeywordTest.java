/*
 * Checks that the explore keyword screen shows server tips for typed text, and that a search
 * started from a chosen tip is stored as a recent search and can be cleared. setUp starts the
 * backend, signs in a guest, saves the city list and adds one dish photo, which tearDown removes
 * from the shared store. The test opens the main activity, switches to the explore entry, types
 * through typeKeyword, picks a tip, searches, and checks the started intent, the stored recent
 * search and the recent-search chips.
 */
package com.norvitix.snap.activity.search;

import static com.norvitix.snap.activity.search.SearchScreens.find;
import static com.norvitix.snap.activity.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.BookmarkSchema;

/** J10: Explore's keyword screen shows the server's tips; a search made with one is kept as recent. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest {
    private LocalServer server;
    /**
     * Kept so tearDown can remove exactly this photo, leaving the long-lived store as other tests
     * expect it.
     */
    private Store.Photo salmon;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.loginGuest(1);
        SearchScreens.loadCities();
        // Restaurant 102 gives the dish a city, so the living-city search finds it.
        salmon = SearchScreens.dish(server.store(), 102, "Salmon sushi");
    }

    @After
    public void tearDown() {
        server.store().photos.remove(salmon);
    }

    private static View typeKeyword(OpenSnapMainActivity main, String keyword) {
        main.findViewById(R.id.search_keywordBar).performClick();
        // Lets the keyword screen open before its edit field is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) main.findViewById(R.id.search_keyword_edititext)).setText(keyword);
        // the keyword screen asks for tips once typing has paused for 400 ms
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return main.findViewById(R.id.search_keyword_listview);
    }

    @Test
    public void typedKeywordShowsTipsAndTheSearchIsKeptAsRecent() {
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class).setup().get();
        // Drawer entry 1 brings up the screen that holds the keyword bar used below.
        main.onNavigationDrawerItemSelected(1);
        ShadowLooper.idleMainLooper();

        View tips = typeKeyword(main, "sushi");
        // Tips arrive from the server, so the dish tip is awaited; the restaurant tip and the
        // dish-type label are then expected on the same list.
        Backend.waitFor(() -> find(tips, "Salmon sushi") != null);
        assertTrue(texts(tips).contains("Sakura Sushi Bar"));
        assertTrue(texts(tips).contains(main.getString(R.string.dish)));

        ((View) find(tips, "Salmon sushi").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(main.findViewById(R.id.search_selectKeyword_layout), "Salmon sushi"));

        main.findViewById(R.id.search_searchBtn).performClick();
        // getNextStartedActivity removes the search-result intent from the queue; its
        // "selectedSearchTips" extra carries the chosen tip.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<SearchTipItemModel> sent = started.getExtras().getParcelableArrayList("selectedSearchTips");
        assertEquals("Salmon sushi", sent.get(0).name);
        // The search is stored as the newest recent search, at index 0.
        assertEquals("Salmon sushi", BookmarkSchema.getInstance(main).getRecentSearches().get(0).name);

        // the keyword screen lists it under recent searches until they are cleared
        main.findViewById(R.id.search_keywordBar).performClick();
        ShadowLooper.idleMainLooper();
        TextView chip = find(main.findViewById(R.id.search_recent_view), "Salmon sushi");
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // the chip leaves room for its text
        assertTrue(chip.getHeight() - chip.getTotalPaddingTop() - chip.getTotalPaddingBottom() >= chip.getTextSize());
        main.findViewById(R.id.search_recent_clearBtn).performClick();
        assertTrue(BookmarkSchema.getInstance(main).getRecentSearches().isEmpty());
    }
}
