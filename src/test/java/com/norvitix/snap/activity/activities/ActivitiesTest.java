/*
 * Checks the signed-in user's activity feed on ActivitiesActivity. setUp creates two fresh users
 * and logs in as Alice. Each test then puts a fact about Alice into the store and opens the
 * screen. A photo of hers that Bob liked and a photo of Bob's tagging her must each show up as
 * rows. Approving the tag must reach the server. find locates the row by a text fragment.
 */
package com.norvitix.snap.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J32: the activity feed of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private LocalServer server;
    private Store.User alice;
    private Store.User bob;

    @Before
    public void setUp() {
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        // The server lives across tests: names are made unique so logins find this test's users.
        synchronized (server.store()) {
            long n = server.store().newId();
            alice = server.store().addUser("alice" + n, "alice" + n + "@example.com", "secret1");
            bob = server.store().addUser("bob" + n, "bob" + n + "@example.com", "secret1");
        }
        assertEquals("ok", Backend.login(alice.username, "secret1"));
    }

    /** The shown TextView whose text contains the given text, or null. */
    static TextView find(View view, String text) {
        // Unlike MainScreens.find, this matches a fragment of the text; the view must not be null.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLikeOnTheUsersPhotoShowsInActivities() {
        synchronized (server.store()) {
            // Alice owns the photo and Bob's id is in its likes, which the feed must show as Bob
            // liking her photo.
            server.store().addPhoto(alice, 101, server.url() + "/images/none.png").likes.add(bob.id);
        }
        ActivitiesActivity screen = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        Backend.waitFor(() -> find(root, bob.username + " liked your photo") != null);
    }

    @Test
    public void approvingANameTagReachesTheServerAndDisablesTheButton() {
        Store.Photo photo;
        synchronized (server.store()) {
            photo = server.store().addPhoto(bob, 101, server.url() + "/images/none.png");
            photo.taggedUserIds.add(alice.id);
        }
        ActivitiesActivity screen = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        Backend.waitFor(() -> find(root, bob.username + " tagged you") != null);
        // The label's parent is the feed row, which holds that entry's approve button.
        View row = (View) find(root, bob.username + " tagged you").getParent();
        Button approve = (Button) row.findViewById(R.id.button_activity_approve);
        assertTrue(approve.isEnabled());
        approve.performClick();
        Backend.waitFor(() -> !approve.isEnabled());
        synchronized (server.store()) {
            // Approved tags are kept as "photoId:userId", e.g. photo 7 tagging user 3 is "7:3".
            assertTrue(server.store().approvedTags.contains(photo.id + ":" + alice.id));
        }
        assertFalse(approve.isEnabled());
    }
}
