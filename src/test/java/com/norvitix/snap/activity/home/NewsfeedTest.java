/*
 * Drives the Home newsfeed against the shared local server for a fresh user who follows only bob.
 * setUp adds amy, bob and cat, records amy following bob, gives cat a photo that must not show,
 * and signs in as amy. openNewsfeed launches the main screen straight on the feed, and feed finds
 * its list. One test double-taps a photo and waits for the like to reach the store and its count
 * to show. The other scrolls to the end and checks that the second page arrives only once.
 */
package com.norvitix.snap.activity.home;

import static com.norvitix.snap.activity.MainScreens.awaitText;
import static com.norvitix.snap.activity.MainScreens.launch;
import static com.norvitix.snap.activity.MainScreens.screen;
import static com.norvitix.snap.activity.MainScreens.settle;
import static com.norvitix.snap.activity.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.ItemListAdapter;
import unnamed.UserSession;

/** J9: Home › Newsfeed lists the photos of the users one follows; a double tap likes a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsfeedTest {
    private LocalServer server;
    private Store.User amy;
    private Store.User bob;

    @Before
    public void setUp() {
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        // The server lives as long as the test run: each test has its own users.
        String run = String.valueOf(server.store().newId());
        amy = server.store().addUser("amy" + run, "amy" + run + "@example.com", "pw1234");
        bob = server.store().addUser("bob" + run, "bob" + run + "@example.com", "pw1234");
        Store.User cat = server.store().addUser("cat" + run, "cat" + run + "@example.com", "pw1234");
        Store.Follow follow = new Store.Follow();
        follow.followerId = amy.id;
        follow.userId = bob.id;
        // This single follow links amy to bob. Nobody follows cat, so cat's photo checks that the
        // feed holds only followed users.
        server.store().follows.add(follow);
        server.store().addPhoto(cat, 101, "").caption = "Not followed";
        assertEquals("ok", Backend.login(amy.username, "pw1234"));
    }

    private OpenSnapMainActivity openNewsfeed() {
        // The show_news_feed extra opens the main screen on the newsfeed.
        return launch(new Intent().putExtra("show_news_feed", true));
    }

    private RecyclerView feed(OpenSnapMainActivity main) {
        return (RecyclerView) screen(main).getView().findViewById(R.id.home_following_waterfulllist);
    }

    @Test
    public void theFeedListsAFollowedUsersPhotoAndADoubleTapLikesIt() {
        Store.Photo tart = server.store().addPhoto(bob, 101, "");
        tart.caption = "Egg tarts";
        OpenSnapMainActivity main = openNewsfeed();

        View caption = awaitText(() -> feed(main), "Egg tarts");
        assertTrue(texts(feed(main)).contains(bob.username));
        assertFalse(texts(feed(main)).contains("Not followed"));

        // The caption's parent is the photo card, which holds the image to tap.
        View card = (View) caption.getParent();
        View photo = card.findViewById(R.id.photo_item_imageview);
        long t = SystemClock.uptimeMillis();
        // Two down-and-up pairs at the same point, 150 ms apart with each press lasting 50 ms,
        // fall inside Android's double-tap timeout, so they count as one double tap.
        for (long at : new long[]{t, t + 150}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // The like is checked in the store under its lock, since the server thread writes it.
        Backend.waitFor(() -> {
            synchronized (server.store()) {
                return tart.likes.contains(amy.id);
            }
        });
        // Once the store has the like, the card's like count must show it.
        awaitText(() -> feed(main), "1");
    }

    @Test
    public void scrollingDownLoadsTheOlderPhotosOnce() {
        for (int i = 0; i < 25; i++) server.store().addPhoto(bob, 101, "").caption = "Dish " + i;
        OpenSnapMainActivity main = openNewsfeed();
        awaitText(() -> feed(main), "Dish 24");
        ItemListAdapter adapter = (ItemListAdapter) feed(main).getAdapter();
        // The first page holds only 20 of the 25 photos.
        assertEquals(20, adapter.getDataCount());

        // Scrolling to the last adapter position asks for the next page.
        feed(main).scrollToPosition(adapter.getItemCount() - 1);
        Backend.waitFor(() -> adapter.getDataCount() == 25);
        // Settling after reaching 25 gives any duplicate load time to arrive before the rows are
        // checked.
        settle();
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < adapter.getDataCount(); i++) ids.add(((SnapPhotoListItem) adapter.get(i)).model.SnapPhotoId);
        // As many distinct photo ids as rows means no photo was added twice.
        assertEquals(25, ids.size());
    }
}
