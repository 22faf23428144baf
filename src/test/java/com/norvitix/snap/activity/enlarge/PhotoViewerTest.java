/*
 * Checks the photo viewer against the local server. setUp gives each test a fresh Amy, logged in,
 * and a photo of Bob's that Bob has already liked, with a caption and dish name. open builds
 * EnlargeActivity on given photo ids with the extras a photo list passes. The tests cover the
 * shown details, a like and the "Liked by" list, a refused like and deleting. Store reads and
 * writes go through its lock, since the server thread uses the same store.
 */
package com.norvitix.snap.activity.enlarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.ApiCallback;
import unnamed.CountryRepository;
import unnamed.ItemListAdapter;
import unnamed.SnapApi;

/** J16: the photo viewer shows the server's photo, likes it, and deletes only one's own photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    private Store store;
    private Store.User amy;
    private Store.User bob;
    private Store.Photo bobsPhoto;

    @Before
    public void setUp() {
        LocalServer server = Backend.start();
        store = server.store();
        synchronized (store) {
            // The server lives for the whole run: each test signs up a user of its own.
            amy = store.addUser("amy" + store.newId(), null, "secret1");
            // Bob's own like puts the photo's count at 1 before Amy acts.
            bob = store.addUser("bob", null, "secret2");
            bobsPhoto = store.addPhoto(bob, 101, "");
            bobsPhoto.caption = "Best buns in town";
            bobsPhoto.dishName = "Char siu bao";
            bobsPhoto.likes.add(bob.id);
        }
        assertEquals("ok", Backend.login(amy.username, "secret1"));
    }

    /** Opens the viewer on the given photos the way a photo list does. */
    public static EnlargeActivity open(long... photoIds) {
        // Only SnapPhotoId is set on each model; the viewer loads the rest from the server.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (long id : photoIds) {
            PhotoModel p = new PhotoModel();
            p.SnapPhotoId = String.valueOf(id);
            photos.add(p);
        }
        Bundle b = new Bundle();
        b.putParcelableArrayList("photos", photos);
        b.putInt("position", 0);
        b.putInt("left", 0);
        b.putInt("top", 100);
        b.putInt("width", 100);
        b.putInt("height", 100);
        b.putString("track1", "");
        b.putString("track2", "");
        b.putString("track3", "");
        Intent intent = new Intent(Backend.context(), EnlargeActivity.class).putExtras(b);
        // visible() attaches the window so the toolbar menu and pager are laid out as on a device.
        ActivityController<EnlargeActivity> c = Robolectric.buildActivity(EnlargeActivity.class, intent).setup().visible();
        return c.get();
    }

    /** Fetches and keeps the city list as the splash screen's service does. */
    private static void keepCityList() {
        AtomicReference<byte[]> raw = new AtomicReference<>();
        // Asks the server for the city list and keeps the raw response body; a failure throws from
        // the callback so the test fails.
        SnapApi.getInstance().getLivingCities(Backend.context(), new ApiCallback<LivingCitiesApiModel>() {
            @Override
            public void onSuccess(int httpStatus, int apiStatus, byte[] body, LivingCitiesApiModel data) {
                raw.set(body);
            }

            @Override
            public void onFailure(int httpStatus, int apiStatus, Exception error, LivingCitiesApiModel data) {
                throw new AssertionError(error);
            }
        });
        Backend.waitFor(() -> raw.get() != null);
        // The raw body is saved under the tag "test", as the splash's service would keep it.
        CountryRepository.getInstance(Backend.context()).saveCityList(new String(raw.get()), "test");
    }

    static TextView text(EnlargeActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    static void waitForText(EnlargeActivity a, int id, String expected) {
        // Waits until the view exists and shows exactly the expected text, since details arrive
        // after the server answers.
        Backend.waitFor(() -> a.findViewById(id) != null && expected.equals(text(a, id).getText().toString()));
    }

    @Test
    public void showsThePhotoAndALikeCountsOnTheServer() {
        EnlargeActivity a = open(bobsPhoto.id);
        waitForText(a, R.id.text_view_name, "bob");
        assertEquals("Best buns in town", text(a, R.id.text_view_caption).getText().toString());
        assertEquals("Char siu bao", text(a, R.id.text_view_dish_name).getText().toString());
        assertEquals("Harbour Dim Sum House (Central)", text(a, R.id.text_view_sr2_poi_name).getText().toString());
        assertEquals("1", text(a, R.id.text_view_like_count).getText().toString());

        // The like must reach the store before the count is checked, so the wait reads the store
        // under its lock.
        a.findViewById(R.id.layout_like).performClick();
        Backend.waitFor(() -> {
            synchronized (store) {
                return bobsPhoto.likes.contains(amy.id);
            }
        });
        waitForText(a, R.id.text_view_like_count, "2");

        // "Liked by" lists who liked it (the list rows need the city list the splash screen keeps).
        keepCityList();
        waitForText(a, R.id.text_view_liked_by, "Liked by 2 foodies");
        a.findViewById(R.id.text_view_liked_by).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EnlargeLikedActivity.class.getName(), next.getComponent().getClassName());
        EnlargeLikedActivity liked = Robolectric.buildActivity(EnlargeLikedActivity.class, next).setup().visible().get();
        ItemListAdapter rows = (ItemListAdapter) ((WaterfullView) liked.findViewById(R.id.waterfull_view)).getAdapter();
        // The list is filled from the server, so it is read only after both likers are in; Bob
        // liked first and is row 0.
        Backend.waitFor(() -> rows.getDataCount() == 2);
        assertEquals("bob", ((FindUserListItem) rows.get(0)).user.Username);
        assertEquals(amy.username, ((FindUserListItem) rows.get(1)).user.Username);
    }

    @Test
    public void aRefusedLikeFallsBackToTheServersCount() {
        EnlargeActivity a = open(bobsPhoto.id);
        waitForText(a, R.id.text_view_name, "bob");
        synchronized (store) {
            // The session has expired on the server: the like is refused.
            store.accessTokens.values().removeIf(id -> id == amy.id);
            store.authTokens.values().removeIf(id -> id == amy.id);
        }
        a.findViewById(R.id.layout_like).performClick();
        // The count goes up to "2" at once on the tap, before the server answers.
        assertEquals("2", text(a, R.id.text_view_like_count).getText().toString());
        // After the refusal the screen goes back to the server's count of 1.
        waitForText(a, R.id.text_view_like_count, "1");
        assertFalse(bobsPhoto.likes.contains(amy.id));
    }

    @Test
    public void onlyTheAuthorDeletesAPhotoAndTheNextOneShows() {
        Store.Photo amysPhoto;
        Store.Photo bobsSecond;
        synchronized (store) {
            amysPhoto = store.addPhoto(amy, 0, "");
            bobsSecond = store.addPhoto(bob, 0, "");
        }
        EnlargeActivity a = open(amysPhoto.id, bobsPhoto.id, bobsSecond.id);
        ViewPager pager = (ViewPager) a.findViewById(R.id.enlarge_viewpager);
        Menu menu = ((Toolbar) a.findViewById(R.id.enlarge_toolbar)).getMenu();
        // The three pages are Amy's photo, Bob's photo and Bob's second photo, in that order.
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        pager.setCurrentItem(1);
        // On Bob's photo, the page at index 1, Amy sees Report but not Delete.
        Backend.waitFor(() -> menu.findItem(R.id.action_report).isVisible());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        // Calling deletePhoto directly on someone else's photo must leave it on the server and
        // keep all three pages.
        a.deletePhoto();
        Backend.waitFor(() -> true);
        assertFalse(bobsPhoto.deleted);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(0);
        Backend.waitFor(() -> menu.findItem(R.id.action_delete).isVisible());
        a.deletePhoto();
        // Deleting Amy's own photo drops a page; the pager must then show Bob's photo, the next
        // one in the list.
        Backend.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertTrue(amysPhoto.deleted);
        assertEquals(String.valueOf(bobsPhoto.id), ((EnlargeActivity.EnlargePagerAdapter) pager.getAdapter()).data.get(pager.getCurrentItem()).SnapPhotoId);
    }
}
