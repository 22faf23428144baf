/*
 * Robolectric tests that drive ProfileActivity against the LocalServer that Backend starts. setUp
 * makes two fresh users and gives bob one photo; each test then signs in, opens a profile through
 * open, and checks both the screen and the server's Store. The Store is shared with the server's
 * threads, so every read or write of it here sits in a synchronized block on the Store itself.
 * Waiting goes through await, which idles the main looper in 20 ms steps between checks so that
 * posted UI work and network replies can land.
 */
package com.norvitix.snap.activity.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.MainScreens;
import com.norvitix.snap.activity.profile.editPhoto.ProfileEditPhotoActivity;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.StoragePaths;
import unnamed.UserSession;

/** J19-J21: another user's profile, following them, changing one's avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * The running local server; tests reach its Store directly, both to seed data and to check
     * what the app sent.
     */
    private LocalServer server;
    /**
     * Fresh users for each test: alice is usually the signed-in viewer and bob the profile being
     * viewed.
     */
    private Store.User alice;
    private Store.User bob;

    @Before
    public void setUp() {
        server = Backend.start();
        // Clearing both stored sessions means each test starts signed out and must call
        // Backend.login or loginGuest itself.
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        Store st = server.store();
        // The server lives across tests: names are made unique so logins find this test's users.
        synchronized (st) {
            long n = st.newId();
            alice = st.addUser("alice" + n, "alice" + n + "@example.com", "secret1");
            bob = st.addUser("bob" + n, "bob" + n + "@example.com", "secret1");
            // bob gets a single photo whose image URL points back at this server, so loading it
            // needs no outside network.
            st.addPhoto(bob, 101, server.url() + "/images/none.png");
        }
    }

    /** Opens the profile; the server answers only once the screen is up, as over a real network. */
    ProfileActivity open(Store.User user) {
        synchronized (server.store()) {
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent(user)).setup().get();
            // frames() runs the first layout passes while the Store lock is still held; any server
            // work that locks the Store can only go on after open returns.
            frames();
            return profile;
        }
    }

    /**
     * Both ids come from the same number, e.g. user id 7 gives "7" for sso_user_id and for
     * snap_user_id, plus the username.
     */
    static Intent intent(Store.User user) {
        String id = String.valueOf(user.id);
        return new Intent(Backend.context(), ProfileActivity.class)
                .putExtra("sso_user_id", id).putExtra("snap_user_id", id).putExtra("user_name", user.username);
    }

    /** Runs the main looper through a few frames, so that layout passes happen. */
    static void frames() {
        // Ten idles of 20 ms each move the main looper's clock on by about 200 ms in total.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for the condition, letting frames pass meanwhile. */
    static void await(BooleanSupplier condition) {
        // Each check first idles the looper for 20 ms, so the condition sees UI updates posted by
        // replies that arrived since the last check.
        Backend.waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Gathers the followerId of every Follow whose userId is this user; an empty list means no one
     * follows them.
     */
    private List<Long> followers(Store.User user) {
        List<Long> ids = new ArrayList<>();
        synchronized (server.store()) {
            for (Store.Follow f : server.store().follows) {
                if (f.userId == user.id) {
                    ids.add(f.followerId);
                }
            }
        }
        return ids;
    }

    /** Whether a shown TextView's text contains the given text. */
    static boolean shows(View view, String text) {
        // Matches by substring over the texts MainScreens.texts collects, so a longer row text
        // that contains the name also counts.
        return MainScreens.texts(view).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void anotherUsersProfileShowsTheirNameAndPhotos() {
        // Signing in as alice makes the viewer someone other than the profile's owner, bob.
        assertEquals("ok", Backend.login(alice.username, "secret1"));
        ProfileActivity profile = open(bob);
        View root = profile.getWindow().getDecorView();
        // Waiting for the photo's restaurant name proves that the profile's content has arrived
        // before the username is read.
        await(() -> shows(root, "Harbour Dim Sum House"));
        assertEquals(bob.username, ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
    }

    @Test
    public void followingAddsToTheirFollowersList() {
        assertEquals("ok", Backend.login(alice.username, "secret1"));
        // The app starts (the splash loads the city list the follow lists read), then opens bob's profile.
        MainScreens.launch(new Intent());
        ProfileActivity profile = open(bob);
        View root = profile.getWindow().getDecorView();
        await(() -> shows(root, "Harbour Dim Sum House"));
        // The Follow button shows in the bar once bob's follow state has loaded.
        await(() -> root.findViewById(R.id.action_follow) != null);
        // The tap goes to the bar's action view; the result is then checked in the Store rather
        // than on screen.
        root.findViewById(R.id.action_follow).performClick();
        // Passes once the server has stored a Follow with bob as userId and alice as followerId.
        await(() -> followers(bob).contains(alice.id));

        // The Follow tab: followed restaurants, followers, followings; the followers page lists the new follower.
        profile.findViewById(R.id.button_follow).performClick();
        // The follow page must show data before the pager is moved, so the check after
        // setCurrentItem sees a loaded page.
        await(() -> shows(root, alice.username));
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(shows(root, alice.username));
    }

    @Test
    public void aFullPageOfFollowingsStaysWhenTheNextPageIsEmpty() {
        // The cooks' usernames, kept so that the test can later look for any of them on screen.
        List<String> names = new ArrayList<>();
        synchronized (server.store()) {
            Store st = server.store();
            // Exactly StoragePaths.pageSizeLarge followings fill one page, so the app has reason
            // to ask for a second one, which comes back empty.
            for (int i = 0; i < StoragePaths.pageSizeLarge; i++) {
                long n = st.newId();
                Store.Follow f = new Store.Follow();
                f.followerId = alice.id;
                // Each cook is a fresh user named from newId, like the users made in setUp, and
                // alice becomes its follower.
                f.userId = st.addUser("cook" + n, "cook" + n + "@example.com", "secret1").id;
                st.follows.add(f);
                names.add("cook" + n);
            }
        }
        assertEquals("ok", Backend.login(alice.username, "secret1"));
        MainScreens.launch(new Intent());
        // alice opens her own profile, so her followings list is made of the cooks.
        ProfileActivity profile = open(alice);
        View root = profile.getWindow().getDecorView();
        // The Follow tab opens once the profile has loaded; its third page lists the followings.
        ViewPager pager = (ViewPager) profile.findViewById(R.id.viewpager);
        // The album adapter is kept so that a different adapter marks the moment the Follow tab
        // has taken over the pager.
        PagerAdapter album = pager.getAdapter();
        // The tap is repeated inside the wait: a tap made before the profile has loaded leaves the
        // album adapter in place.
        await(() -> {
            profile.findViewById(R.id.button_follow).performClick();
            return pager.getAdapter() != album;
        });
        // Index 2 selects the pager's third page.
        pager.setCurrentItem(2);
        await(() -> names.stream().anyMatch(n -> shows(root, n)));
        // Finds the view showing the first cook name that is visible, then climbs its parents up
        // to the RecyclerView that holds the rows.
        View row = MainScreens.awaitText(() -> root, names.stream().filter(n -> shows(root, n)).findFirst().get());
        while (!(row instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row;

        // Scrolled to the end, the list asks for page 2, which has no one.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The text shown when there are no followings; it must not appear after the empty second
        // page comes back.
        String empty = profile.getString(R.string.no_result_profile_following);
        // Gives the app two seconds of wall-clock time; the wait ends earlier only if the empty
        // message appears.
        long end = System.currentTimeMillis() + 2000;
        await(() -> shows(root, empty) || System.currentTimeMillis() > end);
        // The empty second page must not replace the rows that are already shown.
        assertFalse(shows(root, empty));
        assertTrue(names.stream().anyMatch(n -> shows(root, n)));
    }

    @Test
    public void aGuestIsAskedToSignInInsteadOfFollowing() {
        // Signs in as a guest (argument 1), who can view a profile but is stopped before
        // following.
        assertEquals("ok", Backend.loginGuest(1));
        ProfileActivity profile = open(bob);
        await(() -> shows(profile.getWindow().getDecorView(), "Harbour Dim Sum House"));
        // clickMenuItem goes straight through the options menu, not through the action view used
        // in the follow test.
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // A dialog stands in place of a follow request, and no Follow of bob reaches the Store.
        assertTrue(followers(bob).isEmpty());
    }

    @Test
    public void aProfileWhoseUserBlockedTheViewerShowsOnlyTheBlockedMessage() {
        synchronized (server.store()) {
            // The block goes both ways: bob has blocked alice, and alice has blocked bob, which is
            // why the header later offers to unblock.
            server.store().blacklists.computeIfAbsent(bob.id, k -> new HashSet<>()).add(alice.id);
            server.store().blacklists.computeIfAbsent(alice.id, k -> new HashSet<>()).add(bob.id);
        }
        assertEquals("ok", Backend.login(alice.username, "secret1"));
        // Here the reply arrives before the header pager makes its user info fragment (on the first frame).
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, intent(bob)).create().start().postCreate(null).resume();
        ProfileActivity profile = screen.get();
        await(() -> profile.findViewById(R.id.profile_block).getVisibility() == View.VISIBLE);
        // visible() is called only once profile_block is shown, so the block reply has been
        // handled before the window is attached.
        screen.visible();
        frames();
        // The message joins fixed text with bob's username, e.g. bob42 gives "You have been
        // blocked by bob42.".
        assertEquals("You have been blocked by " + bob.username + ".", ((TextView) profile.findViewById(R.id.text_view_blocked_message)).getText().toString());
        // The viewer has blocked bob too, so the header's block button offers to unblock.
        profile.findViewById(R.id.image_button_block_user).performClick();
        assertEquals(profile.getString(R.string.profile_others_unblock_user_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aNewAvatarIsStoredAndShown() throws Exception {
        assertEquals("ok", Backend.login(alice.username, "secret1"));
        File picked = File.createTempFile("picked", ".png");
        // A real 64 by 48 PNG is written to disk, so the picked file can be decoded like a genuine
        // album image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);
        ProfileActivity profile = open(alice);

        // Avatar tap, "choose from album", the album's answer, then the crop screen's Done.
        profile.findViewById(R.id.profile_avatarView).performClick();
        // Item 0 of the avatar dialog is chosen, and the next activity started for a result is
        // taken as the album request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        // The album's answer is given by hand: a file URI for the PNG goes back through
        // receiveResult with RESULT_OK.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ProfileEditPhotoActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from the exact intent the profile started, so it gets whatever
        // extras the profile put there.
        ProfileEditPhotoActivity editor = Robolectric.buildActivity(ProfileEditPhotoActivity.class, crop.intent).setup().get();
        // Done is pressed only after no dialog is showing any more.
        await(() -> ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());
        shadowOf(editor).clickMenuItem(R.id.action_done);
        await(editor::isFinishing);
        // The editor's result code and intent go back to the profile, as the system would deliver
        // them when the crop screen finishes.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The upload counts as done once the server's photoIcon is non-empty and equals the
        // session's avatar URL.
        await(() -> alice.photoIcon.equals(UserSession.getAvatarUrl()) && !alice.photoIcon.isEmpty());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_uploading_avatar).getVisibility());
        byte[] stored;
        synchronized (server.store()) {
            // The image key is the last path segment of photoIcon, e.g. a URL ending in
            // /images/abc.png gives abc.png.
            stored = server.store().images.get(alice.photoIcon.substring(alice.photoIcon.lastIndexOf('/') + 1));
        }
        try (java.io.InputStream in = new URL(alice.photoIcon).openStream()) {
            // Downloading the URL must return the same bytes the Store holds, so the server serves
            // exactly what was uploaded.
            assertArrayEquals(stored, in.readAllBytes());
        }
    }
}
