/*
 * Checks the main screen behind the splash: the drawer rows, switching between Home and Explore,
 * and the drawer header with the user's name, city and unread badge. It also covers a guest
 * refused the Profile row and the Upload Photo flow into the filter screen. All driving goes
 * through MainScreens: launch, openDrawer and tapRow, then screen to read the fragment in the
 * container. Each test clears both sessions first and logs in as the user or guest it needs,
 * because the server outlives a single test.
 */
package com.norvitix.snap.activity;

import static com.norvitix.snap.activity.MainScreens.launch;
import static com.norvitix.snap.activity.MainScreens.openDrawer;
import static com.norvitix.snap.activity.MainScreens.screen;
import static com.norvitix.snap.activity.MainScreens.tapRow;
import static com.norvitix.snap.activity.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.activity.home.HomeFragment;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivity;
import com.norvitix.snap.activity.search.SearchFragment;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J4: the main screen after login, its drawer and the screens it switches between. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
    }

    @Test
    public void guestSeesTheDrawerRowsAndSwitchesScreens() {
        assertEquals("ok", Backend.loginGuest(1));
        OpenSnapMainActivity main = launch(new Intent());

        openDrawer(main);
        // The drawer list holds a header as well as the rows, so containsAll is used rather than
        // an exact list.
        List<String> rows = texts(main.findViewById(R.id.navigation_drawer));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Home", "Explore", "Upload Photo", "Find users", "Profile", "Settings")));
        assertTrue(screen(main) instanceof HomeFragment);

        // Row indexes skip the header: 0 is Home, 1 Explore, 2 Upload Photo, 4 Profile.
        tapRow(main, 1);
        assertTrue(screen(main) instanceof SearchFragment);
        assertEquals("Explore", main.getSupportActionBar().getTitle());

        // Upload Photo's dialog cancelled, Home still switches back from Explore.
        openDrawer(main);
        assertEquals("Explore", highlighted(main));
        tapRow(main, 2);
        // Upload Photo opens a chooser dialog instead of a new screen; cancelling it must not
        // change the current screen.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        openDrawer(main);
        // Upload Photo keeps the highlight on the row the user came from.
        assertEquals("Explore", highlighted(main));
        tapRow(main, 0);
        assertTrue(screen(main) instanceof HomeFragment);
        // The new Home shows its tabs and, on Browse, the city's menu again.
        Backend.waitFor(() -> texts(screen(main).getView()).contains("Nearby"));
        assertTrue(texts(screen(main).getView()).containsAll(Arrays.asList("Browse", "Newsfeed")));
    }

    /** The drawer row drawn in the chosen (orange) style. */
    private static String highlighted(OpenSnapMainActivity main) {
        // Walks the drawer's children and returns the first title drawn in R.color.or. Children
        // without drawerTitleLabel, such as the header, are skipped. It returns null when no row
        // is highlighted.
        ViewGroup list = (ViewGroup) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.drawerTitleLabel);
            if (label != null && label.getCurrentTextColor() == main.getResources().getColor(R.color.or)) return label.getText().toString();
        }
        return null;
    }

    @Test
    public void userSeesTheirNameCityAndUnreadActivitiesInTheDrawer() {
        String run = String.valueOf(server.store().newId());
        Store.User amy = server.store().addUser("amy" + run, "amy" + run + "@example.com", "pw1234");
        Store.User bob = server.store().addUser("bob" + run, "bob" + run + "@example.com", "pw1234");
        // Bob following Amy is the single unread activity, so the badge must read "1".
        Store.Follow follow = new Store.Follow();
        follow.followerId = bob.id;
        follow.userId = amy.id;
        server.store().follows.add(follow);
        assertEquals("ok", Backend.login(amy.username, "pw1234"));

        OpenSnapMainActivity main = launch(new Intent());
        openDrawer(main);
        TextView badge = (TextView) main.findViewById(R.id.text_view_activity_count);
        // The badge turns visible only after the count comes back from the server, so its text is
        // read after that.
        Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        List<String> header = texts(main.findViewById(R.id.navigation_drawer));
        // "Hong Kong" is the living city that MainScreens.launch saves before the splash runs.
        assertTrue(header.toString(), header.containsAll(Arrays.asList(amy.username, "Hong Kong")));
    }

    @Test
    public void guestTappingProfileIsAskedToLogInAndStaysHome() {
        assertEquals("ok", Backend.loginGuest(1));
        OpenSnapMainActivity main = launch(new Intent());
        openDrawer(main);
        tapRow(main, 4);
        // A guest tapping Profile gets the login-required dialog and stays on Home.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.helpers_login_required_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen(main) instanceof HomeFragment);
    }

    @Test
    public void uploadPhotoPicksAnAlbumImageAndOpensTheFilterScreen() {
        String run = String.valueOf(server.store().newId());
        Store.User amy = server.store().addUser("amy" + run, "amy" + run + "@example.com", "pw1234");
        assertEquals("ok", Backend.login(amy.username, "pw1234"));
        OpenSnapMainActivity main = launch(new Intent());
        openDrawer(main);
        tapRow(main, 2);

        // Picks the first item of the chooser dialog, which must start an ACTION_GET_CONTENT
        // picker.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent pick = MainScreens.awaitStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands back a content URI as the picked image; the filter screen must receive that same
        // URI string as "file_path".
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        Intent filter = MainScreens.awaitStarted(main);
        assertEquals(PhotoFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("content://media/images/7", filter.getStringExtra("file_path"));
        assertTrue(screen(main) instanceof HomeFragment);
    }
}
