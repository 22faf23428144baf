/*
 * Drives the user search screen opened from the main drawer, checking keyword search and the Weibo
 * tab against the shared local server. setUp clears any saved session and adds three users with a
 * shared unique suffix. It gives bob and carol enough photos to rank first, then signs in as
 * alice. The Weibo test supplies its friend list through the weibo.friends system property, which
 * tearDown clears so that it cannot leak into later tests.
 */
package com.norvitix.snap.activity.finduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.MainScreens;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.cn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J33: Find users from the drawer, searching by keyword, and Weibo friends. */
@RunWith(RobolectricTestRunner.class)
public class FindUserTest {
    private LocalServer server;
    private Store.User bob;
    private Store.User carol;

    @Before
    public void setUp() {
        server = Backend.start();
        // Both saved sessions are cleared, so the login below starts from a signed-out app.
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        // The server lives across tests: names are unique, and photos (more than all before) put bob and carol
        // first among suggestions.
        Store st = server.store();
        String n;
        synchronized (st) {
            n = String.valueOf(st.newId());
            st.addUser("alice" + n, "alice" + n + "@example.com", "secret1");
            bob = st.addUser("bob" + n, "bob" + n + "@example.com", "secret1");
            carol = st.addUser("carol" + n, "carol" + n + "@example.com", "secret1");
            // Bob and carol each get half of 20 plus twice the existing photo count, so each ends
            // up with more photos than the whole store held before. For example, with 30 photos
            // already stored, 80 are added, 40 each.
            for (int i = 0, count = 20 + 2 * st.photos.size(); i < count; i++) {
                st.addPhoto(i % 2 == 0 ? bob : carol, 0, server.url() + "/images/none.png");
            }
        }
        assertEquals("ok", Backend.login("alice" + n, "secret1"));
    }

    @After
    public void tearDown() {
        System.clearProperty("weibo.friends");
    }

    /** Whether a shown TextView's text equals the given text. */
    static boolean shows(View view, String text) {
        return MainScreens.texts(view).contains(text);
    }

    @Test
    public void aKeywordFindsTheUser() {
        OpenSnapMainActivity main = MainScreens.launch(new Intent());
        MainScreens.openDrawer(main);
        // Drawer row 3 leads to the screen whose suggestions the test waits for below.
        MainScreens.tapRow(main, 3);
        View root = main.getWindow().getDecorView();
        Backend.waitFor(() -> shows(root, bob.username) && shows(root, carol.username));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_awesome_toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        ((SearchView) search.getActionView()).setQuery(bob.username.toUpperCase(), true);
        Backend.waitFor(() -> shows(root, bob.username) && !shows(root, carol.username));
    }

    @Test
    public void weiboTabListsTheUsersAmongTheWeiboFriends() {
        bob.weiboId = "wb-" + bob.id;
        carol.weiboId = "wb-" + carol.id;
        // The friend list holds one id that no user has, plus bob's id. Carol has a Weibo id too
        // but is not listed, so only bob should appear.
        System.setProperty("weibo.friends", "wb-0," + bob.weiboId);
        OpenSnapMainActivity main = MainScreens.launch(new Intent());
        MainScreens.openDrawer(main);
        MainScreens.tapRow(main, 3);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        Fragment findUser = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment weibo = findUser.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FindUserWeiboFragment).findFirst().get();
        Backend.waitFor(() -> shows(weibo.getView(), bob.username));
        // This is checked only once bob is shown, so the list has loaded and carol's absence is
        // not just an empty list.
        assertFalse(shows(weibo.getView(), carol.username));
    }
}
