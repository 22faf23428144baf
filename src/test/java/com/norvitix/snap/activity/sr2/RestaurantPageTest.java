/*
 * Robolectric tests drive the restaurant screen against a local backend and check both what the
 * screen shows and what the backend's store holds afterwards. Each test gets a fresh server and
 * city list from setUp, then signs in as a new user or a guest. It opens the page on a given tab
 * through open(), which holds the window invisible until the restaurant's status has been handled.
 * The static helpers walk the view tree depth-first for visible texts and rows, and drain the
 * activity's started intents to reach the map and review screens.
 */
package com.norvitix.snap.activity.sr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.views.MapView;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.CountryRepository;
import unnamed.ItemListAdapter;
import unnamed.MapMarker;

/** J13-J15: the restaurant page with its map, its photo tabs and its reviews. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantPageTest {
    /**
     * Started anew by each setUp; tests read and edit its store directly to check or prepare what
     * the app sees.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // The app's launch service fetches the city list the restaurant pages look regions up in.
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, new Intent()).create().handleIntent();
        // Polls until at least one country is loaded, so no test opens a page before the handled
        // intent's fetch has filled the repository.
        Backend.waitFor(() -> !CountryRepository.getInstance(Backend.context()).getCityList(Backend.context(), null).getCountries().isEmpty());
    }

    @Test
    public void pageShowsTheRestaurantAndStoresBookmarkAndFollow() {
        Store.User u = signIn();
        Sr2Activity page = open(101, 0);
        // Both conditions must hold: the enabled follow button and the text "2100 0001" anywhere
        // in the window show the status and detail replies have been drawn before the views below
        // are read.
        Backend.waitFor(() -> page.findViewById(R.id.button_follow_poi).isEnabled() && texts(page.getWindow().getDecorView()).contains("2100 0001"));
        assertEquals("Harbour Dim Sum House", text(page, R.id.text_view_poi_name1));
        assertEquals("1", text(page, R.id.text_view_score_smile));
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("12 Queen's Road Central") && shown.contains("Book a table: 10% off tea"));

        // The same Restaurant object is polled below, so changes the backend makes to its bookmark
        // set are seen live.
        Store.Restaurant r = server.store().restaurant(101);
        // The bookmark menu item toggles: this first tap adds the user, the tap further down
        // removes it again.
        shadowOf(page).clickMenuItem(R.id.action_bookmark);
        Backend.waitFor(() -> r.bookmarks.contains(u.id));
        page.findViewById(R.id.button_follow_poi).performClick();
        // Read without waiting, so the label must change on the click itself, before the server
        // confirms the follow.
        assertEquals("Following", text(page, R.id.text_view_sr2_follow));
        // getOrDefault with an empty set keeps the check false, rather than failing, while the
        // user has no follows yet.
        Backend.waitFor(() -> server.store().followedRestaurants.getOrDefault(u.id, Set.of()).contains(101L));
        shadowOf(page).clickMenuItem(R.id.action_bookmark);
        Backend.waitFor(() -> !r.bookmarks.contains(u.id));
    }

    @Test
    public void guestBookmarkAsksToSignInAndStoresNothing() {
        assertEquals("ok", Backend.loginGuest(1));
        Sr2Activity page = open(102, 0);
        Backend.waitFor(() -> page.findViewById(R.id.button_follow_poi).isEnabled());
        shadowOf(page).clickMenuItem(R.id.action_bookmark);
        // Checked right after the tap, so the sign-in dialog must be shown synchronously.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No wait here: this only proves nothing was stored by the time the dialog appeared.
        assertTrue(server.store().restaurant(102).bookmarks.isEmpty());
    }

    @Test
    public void addressRowOpensTheMapOnTheRestaurant() throws Exception {
        signIn();
        SR2MapActivty map = openMap(open(101, 0), "12 Queen's Road Central");
        FrameLayout frame = (FrameLayout) map.findViewById(R.id.mapbox_rootView);
        // The map view is added to the frame only after an asynchronous step, so the test waits
        // for the first child.
        Backend.waitFor(() -> frame.getChildCount() > 0);
        MapView view = (MapView) frame.getChildAt(0);
        // Coordinates are compared within 1e-6, so small floating-point differences in the reply
        // still pass.
        assertEquals(22.282, view.center.latitude, 1e-6);
        assertEquals(114.158, view.center.longitude, 1e-6);
        assertEquals("Harbour Dim Sum House", ((MapMarker) view.markers.get(0)).title);
        assertEquals("local-map-token", view.accessToken);
        assertEquals("12 Queen's Road Central", text(map, R.id.text_view_poi_address));

        // In China the Baidu map, which on 64-bit Arm and on x86 shows its web page.
        map = openMap(open(201, 0), "20 Zhongshan East 1st Road");
        // The Baidu screen is checked through the URL its web view last loaded; lat and lng are
        // read from its query.
        Uri page = Uri.parse(shadowOf((WebView) map.findViewById(R.id.web_view_baidu)).getLastLoadedUrl());
        assertEquals(31.233, Double.parseDouble(page.getQueryParameter("lat")), 1e-6);
        assertEquals(121.485, Double.parseDouble(page.getQueryParameter("lng")), 1e-6);
        // The page it loads is shipped with the app.
        Backend.context().getAssets().open(page.getPath().substring("/android_asset/".length())).close();
    }

    @Test
    public void leavingTheMapBeforeItsTokenArrives() {
        signIn();
        // Only the intent is kept, so the map screen can be built twice from it below.
        Intent intent = mapIntent(open(101, 0), "12 Queen's Road Central");
        // The server answers only once the user has left the map.
        synchronized (server.store()) {
            // setup() runs create, start and resume; pause, stop and destroy then complete the
            // lifecycle while this thread still holds the store.
            Robolectric.buildActivity(SR2MapActivty.class, intent).setup().pause().stop().destroy();
        }
        // The map opened again shows; the first screen's late reply meanwhile is dropped.
        SR2MapActivty map = Robolectric.buildActivity(SR2MapActivty.class, intent).setup().get();
        FrameLayout frame = (FrameLayout) map.findViewById(R.id.mapbox_rootView);
        Backend.waitFor(() -> frame.getChildCount() > 0);
        // Waits a further second of wall time so the first screen's delayed reply arrives; the
        // test fails if handling it throws.
        long end = System.currentTimeMillis() + 1000;
        Backend.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void photoTabsListOnlyThatRestaurantsPhotos() {
        Store.User u = signIn();
        Store st = server.store();
        // The photos are built under the store's lock so the backend never serves a half-filled
        // photo.
        synchronized (st) {
            // A photo of restaurant 102, which must not show on 103's lists.
            st.addPhoto(u, 102, "").dishName = "Salmon";
            Store.Photo p = st.addPhoto(u, 103, "");
            p.dishName = "Tiramisu";
            p.rating = 2;
            p = st.addPhoto(u, 103, "");
            p.dishName = "Carbonara";
            p.rating = 5;
            p = st.addPhoto(u, 103, "");
            p.dishName = "Terrace";
            // Type "2" puts this photo on the decor tab; the other two, left at the default type,
            // appear under Taste.
            p.photoTypeId = "2";
        }
        // Tab 1 is the photos tab; open(101, 2) further down is the reviews tab.
        Sr2Activity page = open(103, 1);
        WaterfullView taste = (WaterfullView) page.findViewById(R.id.waterfull_view_sr2_photo);
        Backend.waitFor(() -> dishes(taste).size() == 2);
        // Highest rating first: Carbonara (5) before Tiramisu (2).
        assertEquals(List.of("Carbonara", "Tiramisu"), dishes(taste));

        page.findViewById(R.id.layout_photo_decor).performClick();
        WaterfullView decor = (WaterfullView) page.findViewById(R.id.waterfull_view_sr2_photo_decor);
        Backend.waitFor(() -> dishes(decor).size() == 1);
        assertEquals(List.of("Terrace"), dishes(decor));
        assertEquals(View.VISIBLE, decor.getVisibility());

        // Back on Taste, a second tap turns the rating order round.
        page.findViewById(R.id.layout_photo_taste).performClick();
        // The first tap returns to Taste, this second one reverses the order to lowest rating
        // first: Tiramisu (2), Carbonara (5).
        page.findViewById(R.id.layout_photo_taste).performClick();
        Backend.waitFor(() -> dishes(taste).equals(List.of("Tiramisu", "Carbonara")));
        assertEquals(View.VISIBLE, taste.getVisibility());
    }

    @Test
    public void reviewsListNewestFirstAndOneOpens() {
        signIn();
        Sr2Activity page = open(101, 2);
        WaterfullView list = (WaterfullView) page.findViewById(R.id.waterfull_view_sr2_review);
        Backend.waitFor(() -> texts(list).contains("Best har gow in Central"));
        List<String> shown = texts(list);
        // Newer reviews sit earlier in layout order, so the newer one's index is the smaller.
        assertTrue(shown.toString(), shown.indexOf("Good but crowded") < shown.indexOf("Best har gow in Central"));
        View row = find(list, "Best har gow in Central");
        while (row.getParent() != list) row = (View) row.getParent();
        // The clicked view is the list's direct child, the row holding the matched text.
        row.performClick();
        Intent next = started(page, Sr2ReviewActivity.class);
        // Positions count from 0, so 1 is the second row, the one tapped.
        assertEquals(1, next.getIntExtra("position", -1));

        Sr2ReviewActivity detail = Robolectric.buildActivity(Sr2ReviewActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        AtomicReference<View> current = new AtomicReference<>();
        // The page on screen is the child whose left edge equals the pager's scroll; polling
        // repeats until that page shows the review's date.
        Backend.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) current.set(pager.getChildAt(i));
            }
            return current.get() != null && texts(current.get()).contains("2024-05-08");
        });
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(current.get()).toString(), texts(current.get()).contains("Best har gow in Central"));
    }

    private Store.User signIn() {
        // nanoTime makes a distinct user name on each call.
        String name = "diner" + System.nanoTime();
        // The user is created in the store directly, then logged in through the app, which must
        // answer "ok".
        Store.User u = server.store().addUser(name, name + "@example.com", "secret1");
        assertEquals("ok", Backend.login(name, "secret1"));
        return u;
    }

    private Sr2Activity open(long poiId, int tab) {
        // The id travels as an int extra; "page" picks the tab the screen opens on.
        Intent intent = new Intent(Backend.context(), Sr2Activity.class).putExtra("poiId", (int) poiId)
                .putExtra("regionId", "1").putExtra("name", "").putExtra("page", tab);
        // The restaurant's status arrives before the options menu is made (on the window's first
        // frame), as it does with a server on this machine.
        ActivityController<Sr2Activity> screen = Robolectric.buildActivity(Sr2Activity.class, intent).create().start().postCreate(null).resume();
        Sr2Activity page = screen.get();
        // An enabled follow button marks the status reply as handled; only after that does
        // visible() draw the first frame.
        Backend.waitFor(() -> page.findViewById(R.id.button_follow_poi).isEnabled());
        screen.visible();
        // The name view turns visible once the restaurant's details are filled in.
        Backend.waitFor(() -> page.findViewById(R.id.text_view_poi_name1).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Taps the page's address row and starts the map screen it opens. */
    private static SR2MapActivty openMap(Sr2Activity page, String address) {
        // setup() runs the map screen through create, start and resume.
        return Robolectric.buildActivity(SR2MapActivty.class, mapIntent(page, address)).setup().get();
    }

    /** Taps the page's address row; the intent of the map screen it opens. */
    private static Intent mapIntent(Sr2Activity page, String address) {
        View root = page.getWindow().getDecorView();
        Backend.waitFor(() -> find(root, address) != null);
        View row = find(root, address);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The tapped view is the nearest ancestor of the address text that has a click listener.
        row.performClick();
        return started(page, SR2MapActivty.class);
    }

    /**
     * Drains every intent the activity has started on each poll and keeps the last one aimed at
     * the given screen; others are consumed and dropped.
     */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        Backend.waitFor(() -> {
            Intent next;
            // getNextStartedActivity removes each intent from the shadow's queue, so one started
            // earlier is not found twice.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static String text(Activity a, int id) {
        // Casts the view, so the id must name a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the shown text views under root, in layout order. */
    private static List<String> texts(View root) {
        List<String> all = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so hidden or gone texts never appear
        // in the list.
        if (root.getVisibility() != View.VISIBLE) return all;
        if (root instanceof TextView) all.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    private static View find(View root, String text) {
        // Depth-first in child order; the first visible TextView with exactly this text wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The dish names of a photo list's rows. */
    private static List<String> dishes(WaterfullView list) {
        List<String> names = new ArrayList<>();
        // Goes through the adapter's data rather than drawn views, so rows scrolled out of sight
        // still count.
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            // Items of other types in the adapter are skipped; only photo items give a dish name.
            if (adapter.get(i) instanceof SnapPhotoListItem) names.add(((SnapPhotoListItem) adapter.get(i)).model.DishName);
        }
        return names;
    }
}
