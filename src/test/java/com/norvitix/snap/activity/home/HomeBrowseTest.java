/*
 * Checks the Browse page of the main screen for a guest against the shared local server. The tests
 * cover the banner, the menu tiles with their covers, and the topic groups. They also check that a
 * dismissed banner stays hidden, that a topic opens TopicActivity, and that no topic is duplicated
 * after the activity is rebuilt. Each test waits for a text through MainScreens.awaitText and
 * reads the page's shown texts in screen order with texts, so order checks can compare indexes.
 */
package com.norvitix.snap.activity.home;

import static com.norvitix.snap.activity.MainScreens.awaitStarted;
import static com.norvitix.snap.activity.MainScreens.awaitText;
import static com.norvitix.snap.activity.MainScreens.launch;
import static com.norvitix.snap.activity.MainScreens.screen;
import static com.norvitix.snap.activity.MainScreens.settle;
import static com.norvitix.snap.activity.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.topic.TopicActivity;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J8: Home › Browse shows the city's banner, menu tiles and topic groups from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeBrowseTest {

    @Before
    public void setUp() {
        Backend.start();
        // Sessions are cleared before signing in as a guest, so each test starts with no saved
        // login.
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        assertEquals("ok", Backend.loginGuest(1));
    }

    @Test
    public void browseShowsTheBannerOnTopThenTheMenuThenTheTopics() {
        OpenSnapMainActivity main = launch(new Intent());
        // The test waits for both the topic group and the banner's Close, since they can arrive at
        // different times.
        awaitText(() -> screen(main).getView(), "Hong Kong favourites");
        awaitText(() -> screen(main).getView(), "Close");
        List<String> shown = texts(screen(main).getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Nearby", "New restaurants", "Offers", "My bookmarks", "Editor's picks")));
        assertFalse(shown.contains("Shanghai bites"));
        // Close before Nearby puts the banner above the tiles, and Editor's picks before Hong Kong
        // favourites puts the tiles above the topics. All these texts were checked or awaited
        // above, so no index is -1 to skew the order.
        assertTrue(shown.toString(), shown.indexOf("Close") < shown.indexOf("Nearby") && shown.indexOf("Editor's picks") < shown.indexOf("Hong Kong favourites"));
        // Each tile's white name lies on its cover, never on nothing.
        for (String tile : Arrays.asList("Nearby", "New restaurants", "Offers", "My bookmarks", "Editor's picks")) {
            View label = awaitText(() -> screen(main).getView(), tile);
            // The label's parent holds the tile's image view; a null drawable would mean the cover
            // was never set.
            assertNotNull(tile, ((ImageView) ((View) label.getParent()).findViewById(R.id.home_menu_imageview)).getDrawable());
        }
    }

    @Test
    public void aDismissedBannerStaysAwayOnTheNextStart() {
        OpenSnapMainActivity main = launch(new Intent());
        awaitText(() -> screen(main).getView(), "Close").performClick();
        // Settling lets the dismissal finish before the banner's absence is checked.
        settle();
        assertFalse(texts(screen(main).getView()).contains("Close"));

        OpenSnapMainActivity again = launch(new Intent());
        // Waiting for a topic first makes sure the page has loaded, so the missing Close comes
        // from the remembered dismissal and not from an empty page.
        awaitText(() -> screen(again).getView(), "Hong Kong favourites");
        assertFalse(texts(screen(again).getView()).contains("Close"));
    }

    @Test
    public void aTopicGroupOpensItsTopicList() {
        OpenSnapMainActivity main = launch(new Intent());
        View label = awaitText(() -> screen(main).getView(), "Hong Kong favourites");
        ((View) label.getParent()).findViewById(R.id.topic_listitem_imageview).performClick();
        Intent next = awaitStarted(main);
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the group's id and name as extras.
        assertEquals(10, next.getIntExtra("topic_id", 0));
        assertEquals("Hong Kong favourites", next.getStringExtra("topic_name"));
    }

    @Test
    public void aRebuiltHomeShowsEachTopicOnceFromTheSavedAndTheServersTopics() {
        OpenSnapMainActivity first = launch(new Intent());
        awaitText(() -> screen(first).getView(), "Hong Kong favourites");
        // A new living city or language rebuilds the screen; the saved topics and the server's then both come.
        ActivityController<OpenSnapMainActivity> main = Robolectric.buildActivity(OpenSnapMainActivity.class, first.getIntent()).setup();
        settle();
        main.recreate();
        settle();
        awaitText(() -> screen(main.get()).getView(), "Hong Kong favourites");
        settle();
        // Both sources deliver the same group, so a count of one shows they are merged rather than
        // added twice.
        assertEquals(1, Collections.frequency(texts(screen(main.get()).getView()), "Hong Kong favourites"));
    }
}
