/*
 * Checks that a link handed to the launcher reaches the screen it names. Each test goes through
 * MainScreens.launch, which sends the intent through the splash to the main screen. It then uses
 * awaitStarted to read the next screen the main screen opens, skipping coach marks. Photo links
 * must open EnlargeActivity with the photo in its "photos" list. Dish links must open
 * TopicDetailActivity flagged as a dish. An unknown photo id must leave the main screen on Home.
 */
package com.norvitix.snap.activity;

import static com.norvitix.snap.activity.MainScreens.awaitStarted;
import static com.norvitix.snap.activity.MainScreens.awaitText;
import static com.norvitix.snap.activity.MainScreens.launch;
import static com.norvitix.snap.activity.MainScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.norvitix.snap.activity.coachmarks.CoachmarkActivity;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.home.HomeFragment;
import com.norvitix.snap.activity.splashscreen.SplashScreenActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J43: an app or web link given to the launcher opens, from the main screen, the photo or topic it names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private LocalServer server;

    @Before
    public void setUp() {
        // Every test starts with both sessions cleared and a guest login on region 1, so a
        // leftover user from an earlier test never shapes the result.
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        assertEquals("ok", Backend.loginGuest(1));
    }

    /**
     * Gives a plain ACTION_VIEW intent with the link as its data; launch later points it at the
     * splash screen, which keeps the action and data.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void aPhotoLinkOpensThatPhoto() {
        // newId makes the author's name and email unique on a store that other tests keep filling.
        String run = String.valueOf(server.store().newId());
        Store.Photo photo = server.store().addPhoto(server.store().addUser("bob" + run, "bob" + run + "@example.com", "pw1234"), 101, "");
        photo.caption = "Roast goose";

        OpenSnapMainActivity main = launch(link("opensnap://snap/photo/" + photo.id));
        Intent viewer = awaitStarted(main);
        assertEquals(EnlargeActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the photo as a one-entry "photos" list, so index 0 is the linked photo.
        ArrayList<PhotoModel> photos = viewer.getParcelableArrayListExtra("photos");
        assertEquals(String.valueOf(photo.id), photos.get(0).SnapPhotoId);
        assertEquals("Roast goose", photos.get(0).Caption);
    }

    @Test
    public void aPhotosSharedWebLinkFromOutsideOpensThatPhoto() {
        String run = String.valueOf(server.store().newId());
        Store.Photo photo = server.store().addPhoto(server.store().addUser("cy" + run, "cy" + run + "@example.com", "pw1234"), 101, "");
        photo.dishName = "Roast goose";
        // The viewer is built from the very intent the main screen started, so the share text
        // comes from the photo the link named.
        EnlargeActivity shown = Robolectric.buildActivity(EnlargeActivity.class, awaitStarted(launch(link("opensnap://snap/photo/" + photo.id)))).setup().get();
        shadowOf(shown).clickMenuItem(R.id.action_share);
        String text = shadowOf(shown).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Roast goose http://www.photoshare.example/hk/photo/" + photo.id, text);

        Intent web = link(text.substring(text.indexOf("http"))).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = Backend.context().getPackageManager().resolveActivity(web, 0);
        // resolveActivity asks the manifest which activity takes the web link; only the splash
        // must claim it, so the link goes through the same path as an app link.
        assertEquals(SplashScreenActivity.class.getName(), handler.activityInfo.name);

        Intent viewer = awaitStarted(launch(web));
        assertEquals(EnlargeActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<PhotoModel> photos = viewer.getParcelableArrayListExtra("photos");
        assertEquals(String.valueOf(photo.id), photos.get(0).SnapPhotoId);
    }

    @Test
    public void aDishLinkOpensThatTopicOnItsDishes() {
        // Dish 11 must map to a topic whose detail screen, once its data arrives, shows "Dim sum".
        OpenSnapMainActivity main = launch(link("opensnap://snap/hk/dish/11"));
        Intent topic = awaitStarted(main);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertTrue(topic.getBooleanExtra("isDish", false));

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, topic).setup().get();
        awaitText(() -> detail.getWindow().getDecorView(), "Dim sum");
    }

    @Test
    public void aLinkToNothingKnownLeavesTheMainScreenAsItIs() {
        OpenSnapMainActivity main = launch(link("opensnap://snap/photo/999999"));
        // The condition holds at once, so this only gives queued work one round before the started
        // activities are read.
        Backend.waitFor(() -> true);
        Intent started;
        // Every activity started so far is drained; any that is not a coach mark fails the test,
        // so no viewer was opened for the unknown id 999999.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertEquals(CoachmarkActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(screen(main) instanceof HomeFragment);
    }
}
