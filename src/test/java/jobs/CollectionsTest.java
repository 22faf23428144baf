/*
 * Exercises the bookmarks, topic, editor's pick and offer screens against the local backend,
 * signed in as a new user whose living city is Hong Kong. Each test arranges the store, opens
 * screens through open so that @After can destroy them, and waits on what the screen shows: await
 * runs the main looper in 50 ms steps until a condition holds or 15 seconds pass, and texts
 * collects every visible TextView's text in depth-first order. Rows are found by their text,
 * walked up to the RecyclerView row, and searched for a control to tap. Store changes happen under
 * the store's lock, and tests that alter shared entries put them back in finally blocks.
 */
package jobs;

import static com.norvitix.snap.activity.MainScreens.awaitStarted;
import static com.norvitix.snap.activity.MainScreens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.app.AlertDialog;
import android.widget.TextView;

import com.norvitix.snap.activity.bookmarks.BookmarksActivity;
import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.offer.OfferActivity;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.topic.TopicActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.ApiCallback;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.CountryRepository;
import unnamed.ItemListAdapter;
import unnamed.OfflineSchema;
import unnamed.SnapApi;

/** J22-J26: bookmarks, topics, editor's picks, offers and offer detail, signed in, living in Hong Kong. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * The running backend; the tests read and change its store.
     */
    private LocalServer server;
    private Store store;
    private Store.User user;
    /**
     * Every controller started by open, so closeScreens can take each one through pause, stop and
     * destroy after the test. JUnit makes a new instance for every test, so the list holds only
     * this test's screens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = Backend.start();
        store = server.store();
        // The nanoTime suffix gives each test a new user, so bookmarks from earlier tests are
        // never counted.
        String name = "collector" + System.nanoTime();
        user = store.addUser(name, name + "@example.com", "secret1");
        assertEquals("ok", Backend.login(name, "secret1"));
        // The city list as the splash screen's service saves it, and Hong Kong as the living city.
        AtomicBoolean saved = new AtomicBoolean();
        // Fetches the living-city list from the server and saves the raw response body in the
        // repository with the tag "test"; a failure throws with the HTTP status code.
        SnapApi.getInstance().getLivingCities(Backend.context(), new ApiCallback<LivingCitiesApiModel>() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, LivingCitiesApiModel data) {
                CountryRepository.getInstance(Backend.context()).saveCityList(new String(body), "test");
                saved.set(true);
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception e, LivingCitiesApiModel data) {
                throw new AssertionError("no city list: " + statusCode);
            }
        });
        // Waits for the success callback before the living city is saved, so the city list is in
        // place first.
        Backend.waitFor(saved::get);
        // City id 1, named Hong Kong, becomes the living city, and the offer and topic checks
        // depend on it.
        CityManager.getInstance(Backend.context()).saveLivingCity(1, "Hong Kong");
    }

    @Test
    public void bookmarkedRestaurantShowsAndRemovingItThereRemovesItOnTheServer() {
        Store.Restaurant dimSum = store.restaurant(101);
        Store.Photo bun = store.addPhoto(user, 102, "http://127.0.0.1/bun.jpg");
        bun.dishName = "Salmon roll";
        synchronized (store) {
            // Bookmarks for a restaurant, a photo and coupon 9002 are added under the lock so that
            // no server thread sees them half-added.
            dimSum.bookmarks.add(user.id);
            bun.bookmarks.add(user.id);
            store.coupon("9002").bookmarks.add(user.id);
        }
        BookmarksActivity screen = open(BookmarksActivity.class, new Intent(Backend.context(), BookmarksActivity.class));
        // The other tabs list the bookmarked offer and dish.
        awaitText(screen, "20% off after 9pm");
        awaitText(screen, "Salmon roll");
        // Marking the photo deleted once it has been seen keeps later tests from finding it in the
        // store's results.
        bun.deleted = true;
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        awaitText(screen, "Harbour Dim Sum House (Central)");

        // The first edit click starts edit mode; the second, after a row's check box is ticked,
        // removes the ticked rows.
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        settle();
        View row = viewWithText(screen.getWindow().getDecorView(), "Harbour Dim Sum House (Central)");
        // The mask covers the tab strip only; the list stays on screen to be ticked.
        assertTrue(screen.findViewById(R.id.view_pager).getHeight() > 0);
        first(rowOf(row), CheckBox.class).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        // The removal is checked on the server: the restaurant's bookmarks must no longer hold
        // this user.
        await(() -> {
            synchronized (store) {
                return !dimSum.bookmarks.contains(user.id);
            }
        });
        assertFalse(texts(screen).contains("Harbour Dim Sum House (Central)"));
    }

    @Test
    public void topicShowsItsRestaurantsAndDishes() {
        Store.Photo harGow = store.addPhoto(user, 101, "http://127.0.0.1/har-gow.jpg");
        harGow.dishName = "Har gow";
        // The finally block marks the photo deleted even when a check fails, so it never leaks
        // into other tests.
        try {
            topicScreens();
        } finally {
            harGow.deleted = true;
        }
    }

    /**
     * Opens topic 10's list, goes to the Dim sum topic's detail, and checks its restaurants, its
     * share text, the shared link, sorting by top rated, and the dish tab.
     */
    private void topicScreens() {
        // The home screen stores the topic tree offline; here the group comes from the topic endpoint.
        Backend.Result group = new Backend.Result();
        SnapApi.getInstance().getTopic(Backend.context(), 10, null, (ApiCallback) group);
        assertEquals("ok", group.await());
        // The topic list screen reads topics from the offline store, so the group fetched from the
        // server is saved there before it opens.
        OfflineSchema.getInstance(Backend.context()).saveTopics(Collections.singletonList((TopicModel) group.data));

        Intent intent = new Intent(Backend.context(), TopicActivity.class).putExtra("topic_id", 10).putExtra("topic_name", "Hong Kong favourites");
        TopicActivity topics = open(TopicActivity.class, intent);
        awaitText(topics, "Dim sum");
        assertTrue(texts(topics).contains("Sushi"));
        // The row's image takes the tap that opens the topic's detail screen.
        first(rowOf(viewWithText(topics.getWindow().getDecorView(), "Dim sum")), OpenSnapImageView.class).performClick();

        Intent detail = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        TopicDetailActivity screen = open(TopicDetailActivity.class, detail);
        awaitText(screen, "Harbour Dim Sum House (Central)");
        assertTrue(texts(screen).contains("Sweet Corner (Mong Kok)"));
        // The sushi restaurant belongs to another topic, so it must not be listed here.
        assertFalse(texts(screen).contains("Sakura Sushi Bar (Causeway Bay)"));
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent shared = sharedLink(screen, "Dim sum http://www.photoshare.example/hk/en/restaurants/11");
        // The link from the share text is launched as if opened from outside, and the screen it
        // starts must show the same restaurants.
        TopicDetailActivity linked = open(TopicDetailActivity.class, awaitStarted(launch(shared)));
        awaitText(linked, "Harbour Dim Sum House (Central)");
        // A screen opened from the link must be in restaurant mode; the default of true means the
        // extra must be present and false.
        assertFalse(linked.getIntent().getBooleanExtra("isDish", true));
        // The filter screen's result: top rated first.
        Filter topRated = new Filter();
        topRated.sortBy = Filter.SortBy.TopRated;
        // Hands the screen a filter result with sort set to TopRated, as the filter screen would
        // return it.
        screen.onActivityResult(60001, 60001, new Intent().putExtra("Filter", topRated));
        await(() -> {
            List<String> shown = texts(screen);
            int sweet = shown.indexOf("Sweet Corner (Mong Kok)");
            // Sorting is correct when Sweet Corner is listed and comes before Harbour in the
            // depth-first text order; -1 from a missing Harbour would fail the check.
            return sweet >= 0 && sweet < shown.indexOf("Harbour Dim Sum House (Central)");
        });
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        awaitText(screen, "Har gow");
    }

    @Test
    public void editorsPickOpensWithItsPhotosAndCanBeBookmarked() {
        Store.Photo eggTart = store.addPhoto(user, 104, "http://127.0.0.1/egg-tart.jpg");
        eggTart.dishName = "Egg tart";
        Store.Trending pick = store.trending(501);
        synchronized (store) {
            // Adding the photo to pick 501 under the lock makes it part of the editor's pick the
            // screen loads.
            pick.photoIds.add(eggTart.id);
        }
        try {
            Intent intent = new Intent(Backend.context(), EditorPickActivity.class).putExtra("name", "Editor's picks").putExtra("fromBookmark", false);
            EditorPickActivity list = open(EditorPickActivity.class, intent);
            awaitText(list, "Best bites this week");
            first(rowOf(viewWithText(list.getWindow().getDecorView(), "Best bites this week")), OpenSnapImageView.class).performClick();
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(EditorPickDetailActivity.class.getName(), detail.getComponent().getClassName());

            EditorPickDetailActivity screen = open(EditorPickDetailActivity.class, detail);
            awaitText(screen, "Egg tart");
            awaitText(screen, "Dishes our editors loved this week.");
            screen.findViewById(R.id.editorPick_bookmarkBtn).performClick();
            // The bookmark is checked on the server before the label is, so the label is read
            // after the server has changed.
            await(() -> {
                synchronized (store) {
                    return pick.bookmarks.contains(user.id);
                }
            });
            assertEquals(screen.getString(R.string.bookmarked),
                    ((TextView) screen.findViewById(R.id.editorPick_bookmarkBtn_label)).getText().toString());
            shadowOf(screen).clickMenuItem(R.id.action_share);
            // The shared text ends in the pick's web link, and opening that link must show the
            // same photo.
            Intent shared = sharedLink(screen, "Editors' choice http://www.photoshare.example/hk/en/editor/501");
            EditorPickDetailActivity linked = open(EditorPickDetailActivity.class, awaitStarted(launch(shared)));
            awaitText(linked, "Egg tart");
        } finally {
            // Removes the photo from the pick and marks it deleted, so the pick returns to its
            // earlier contents for other tests.
            synchronized (store) {
                pick.photoIds.remove(eggTart.id);
                eggTart.deleted = true;
            }
        }
    }

    @Test
    public void editorsPickWithMoreThanOnePageShowsEveryPhotoWhenScrolledToTheEnd() {
        Store.Trending pick = store.trending(501);
        List<Long> ids = new ArrayList<>();
        // 22 photos are added, more than the 20 counted before scrolling, so reaching the last one
        // needs a further page.
        for (int i = 1; i <= 22; i++) ids.add(store.addPhoto(user, 104, "http://127.0.0.1/pick" + i + ".jpg").id);
        synchronized (store) {
            pick.photoIds.addAll(ids);
        }
        try {
            Intent intent = new Intent(Backend.context(), EditorPickActivity.class).putExtra("name", "Editor's picks").putExtra("fromBookmark", false);
            EditorPickActivity list = open(EditorPickActivity.class, intent);
            awaitText(list, "Best bites this week");
            first(rowOf(viewWithText(list.getWindow().getDecorView(), "Best bites this week")), OpenSnapImageView.class).performClick();
            EditorPickDetailActivity screen = open(EditorPickDetailActivity.class, shadowOf(list).getNextStartedActivity());
            RecyclerView photos = (RecyclerView) screen.findViewById(R.id.editorPick_waterfalView);
            ItemListAdapter adapter = (ItemListAdapter) photos.getAdapter();
            // Scrolling waits until the first page has more than 20 items, so the scroll lands
            // past them.
            await(() -> adapter.getDataCount() > 20);
            // Scrolling to the last adapter position asks for the next page.
            photos.scrollToPosition(adapter.getItemCount() - 1);
            // The header is item 0; the photos follow it.
            List<Long> shown = new ArrayList<>();
            // The list is cleared on every try, so it holds only the items present at the last
            // check, read from index 1 onward to leave out the header.
            await(() -> {
                shown.clear();
                for (int i = 1; i < adapter.getDataCount(); i++) shown.add(Long.valueOf(((SnapPhotoListItem) adapter.get(i)).model.SnapPhotoId));
                return shown.contains(ids.get(21));
            });
            // Every added photo must be present exactly once and in the order it was added.
            assertEquals(ids, shown);
        } finally {
            synchronized (store) {
                pick.photoIds.removeAll(ids);
                // Cleanup looks up each photo by its id as a string and marks it deleted.
                for (Long id : ids) store.photo("" + id).deleted = true;
            }
        }
    }

    @Test
    public void offersListShowsTheLivingRegionsOffers() {
        OfferActivity screen = openOffers();
        awaitText(screen, "Free dessert with lunch");
        List<String> shown = texts(screen);
        assertTrue(shown.contains("20% off after 9pm"));
        // The restaurant name here has no space before the bracket, unlike on the other screens,
        // because the offer list shows it that way.
        assertTrue(shown.contains("Harbour Dim Sum House(Central)"));
        // An offer from outside the living region must not be listed.
        assertFalse(shown.contains("Free soy milk"));
    }

    @Test
    public void offerOpensFromTheListWithItsDetailsAndCanBeBookmarked() {
        OfferActivity list = openOffers();
        awaitText(list, "Free dessert with lunch");
        // The whole row takes the tap, which starts the detail screen.
        rowOf(viewWithText(list.getWindow().getDecorView(), "Free dessert with lunch")).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());

        OfferDetailActivity screen = open(OfferDetailActivity.class, detail);
        awaitText(screen, "One free dessert per table with any lunch set.");
        assertTrue(texts(screen).contains("2024-01-01－2025-12-31 (Hong Kong)"));
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent shared = sharedLink(screen, "Free dessert with lunch http://www.photoshare.example/hk/en/offer/9001");
        // The bookmark label is read before the tap, so the change to the bookmarked label is
        // seen.
        assertEquals(screen.getString(R.string.bookmark), ((TextView) screen.findViewById(R.id.text_view_bookmark)).getText().toString());
        screen.findViewById(R.id.layout_bookmark_button).performClick();
        Store.Coupon offer = store.coupon("9001");
        await(() -> {
            synchronized (store) {
                return offer.bookmarks.contains(user.id);
            }
        });
        assertEquals(screen.getString(R.string.bookmarked), ((TextView) screen.findViewById(R.id.text_view_bookmark)).getText().toString());
        // The shared link opens the same offer's detail screen, which must show its description.
        OfferDetailActivity linked = open(OfferDetailActivity.class, awaitStarted(launch(shared)));
        awaitText(linked, "One free dessert per table with any lunch set.");
    }

    @Test
    public void bookmarkedEntryOfTheOfferListShowsOnlyTheUsersBookmarkedOffers() {
        synchronized (store) {
            // The user bookmarks coupon 9003 only, so the bookmarked view must list it and not the
            // other offers.
            store.coupon("9003").bookmarks.add(user.id);
        }
        OfferActivity screen = openOffers();
        awaitText(screen, "Free dessert with lunch");
        ((Spinner) screen.findViewById(R.id.actionbar_spinner)).setSelection(1);
        awaitText(screen, "Buy one get one tea");
        assertFalse(texts(screen).contains("Free dessert with lunch"));
    }

    @Test
    public void guestChoosingBookmarkedOffersIsAskedToLogIn() {
        // Signing in as a guest with city 1 replaces the user from setUp for this test.
        assertEquals("ok", Backend.loginGuest(1));
        OfferActivity screen = openOffers();
        awaitText(screen, "Free dessert with lunch");
        ((Spinner) screen.findViewById(R.id.actionbar_spinner)).setSelection(1);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The login-required message must be shown, and the full offer list must still be on
        // screen behind it.
        assertEquals(screen.getString(R.string.helpers_login_required_message), shadowOf(dialog).getMessage().toString());
        assertTrue(texts(screen).contains("Free dessert with lunch"));

        // The offer's own page: the server refuses the guest's bookmark, so it shows unbookmarked and asks to log in.
        rowOf(viewWithText(screen.getWindow().getDecorView(), "Free dessert with lunch")).performClick();
        OfferDetailActivity detail = open(OfferDetailActivity.class, shadowOf(screen).getNextStartedActivity());
        awaitText(detail, "One free dessert per table with any lunch set.");
        detail.findViewById(R.id.layout_bookmark_button).performClick();
        // The wait ends when a new alert dialog replaces the first one, which is the sign the
        // server refused the guest's bookmark.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // The label must still read bookmark after the refusal.
        assertEquals(detail.getString(R.string.bookmark), ((TextView) detail.findViewById(R.id.text_view_bookmark)).getText().toString());
    }

    @Test
    public void offerBookmarkRefusedByTheServerIsUndoneInTheList() {
        OfferActivity screen = openOffers();
        awaitText(screen, "Buy one get one tea");
        Store.Coupon offer = store.coupon("9003");
        // The coupon's index is kept so that finally can put it back at the same place in the
        // list.
        int index = store.coupons.indexOf(offer);
        synchronized (store) {
            // Removing the coupon from the store makes the server refuse the bookmark.
            store.coupons.remove(offer);
        }
        try {
            AnimationSwitch button = first(rowOf(viewWithText(screen.getWindow().getDecorView(), "Buy one get one tea")), AnimationSwitch.class);
            button.performClick();
            // The bookmark manager marks the offer as bookmarked as soon as it is tapped, before
            // the server answers.
            assertTrue(BookmarkManager.getInstance().getOffer("9003").isBookmarked);
            // After the refusal the offer's entry disappears from the manager and the switch shows
            // unselected.
            await(() -> BookmarkManager.getInstance().getOffer("9003") == null);
            assertFalse(button.isSelected());
        } finally {
            synchronized (store) {
                // Putting the coupon back at its old index keeps the store's coupon order for
                // later tests.
                store.coupons.add(index, offer);
            }
        }
    }

    @Test
    public void topicBookmarkedFromTheTopicListReachesTheServerAndTheBookmarks() {
        TopicActivity topics = openHongKongFavourites();
        // The topic's switch in its row sends the bookmark; the test then waits for the server's
        // record.
        first(rowOf(viewWithText(topics.getWindow().getDecorView(), "Sushi")), AnimationSwitch.class).performClick();
        Store.Topic sushi = store.topic(12);
        await(() -> {
            synchronized (store) {
                return sushi.bookmarks.contains(user.id);
            }
        });
        // The offline copy of topic 12 must also be marked as bookmarked, and the bookmarks screen
        // must list the topic.
        assertTrue(OfflineSchema.getInstance(Backend.context()).getTopicModel(12).isBookmarked);

        BookmarksActivity bookmarks = open(BookmarksActivity.class, new Intent(Backend.context(), BookmarksActivity.class));
        awaitText(bookmarks, "Sushi");
    }

    @Test
    public void topicBookmarkRefusedByTheServerIsUndoneInTheList() {
        TopicActivity topics = openHongKongFavourites();
        Store.Topic sushi = store.topic(12);
        int index = store.topics.indexOf(sushi);
        synchronized (store) {
            // With topic 12 gone from the store, the server refuses its bookmark.
            store.topics.remove(sushi);
        }
        try {
            AnimationSwitch button = first(rowOf(viewWithText(topics.getWindow().getDecorView(), "Sushi")), AnimationSwitch.class);
            button.performClick();
            // The offline copy is marked bookmarked at once, and the wait then requires the mark
            // to be cleared after the refusal.
            assertTrue(OfflineSchema.getInstance(Backend.context()).getTopicModel(12).isBookmarked);
            await(() -> !OfflineSchema.getInstance(Backend.context()).getTopicModel(12).isBookmarked);
            assertFalse(button.isSelected());
        } finally {
            synchronized (store) {
                // The topic is put back at its old index so that later tests see the same list.
                store.topics.add(index, sushi);
            }
        }
    }

    /** Topic 10's list, its topics stored offline as the app keeps them, opened once Sushi shows. */
    private TopicActivity openHongKongFavourites() {
        // Fetches topic 10 from the server and saves it offline, because the topic list screen
        // reads from the offline store.
        Backend.Result group = new Backend.Result();
        SnapApi.getInstance().getTopic(Backend.context(), 10, null, (ApiCallback) group);
        assertEquals("ok", group.await());
        OfflineSchema.getInstance(Backend.context()).saveTopics(Collections.singletonList((TopicModel) group.data));
        Intent intent = new Intent(Backend.context(), TopicActivity.class).putExtra("topic_id", 10).putExtra("topic_name", "Hong Kong favourites");
        TopicActivity topics = open(TopicActivity.class, intent);
        awaitText(topics, "Sushi");
        return topics;
    }

    /** The share's text is the item's title and web link; the link, opened from outside, is a web link to the launcher. */
    private static Intent sharedLink(Activity screen, String text) {
        // The share starts an activity whose EXTRA_TEXT must equal the expected text. The link is
        // the part after the last space, so for "Dim sum" followed by a link only the link is
        // kept; text with no space is used whole.
        assertEquals(text, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1))).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private OfferActivity openOffers() {
        return open(OfferActivity.class, new Intent(Backend.context(), OfferActivity.class).putExtra("name", "Offers"));
    }

    /** Starts the screen; @After closes it, so its receivers hear nothing from later tests. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Screens are destroyed in the order they were opened, so their receivers stop before
            // the next test sends anything.
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void await(BooleanSupplier done) {
        // The 15-second limit is wall-clock time, while each try also moves the looper's clock by
        // 50 ms and sleeps 10 ms so that background threads can finish.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more settle after the condition holds lets the work it set off, such as a redraw,
        // run before the test reads the screen.
        settle();
    }

    static void settle() {
        // Runs the main looper's tasks due in the next 50 ms and moves its clock forward by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void awaitText(Activity screen, String text) {
        try {
            await(() -> texts(screen).contains(text));
        } catch (AssertionError e) {
            // On timeout the error lists every text the screen shows, so a failed wait shows what
            // was there.
            throw new AssertionError("no \"" + text + "\" in " + texts(screen));
        }
    }

    /** The texts the screen shows (visible text views). */
    static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its children; a view hidden only by
        // its parent is left out too, because its parent is skipped first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Texts are added before children are visited, which gives the top-to-bottom order the
            // sorting check relies on.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, checking the
     * view before its children; it returns null when nothing matches.
     */
    static View viewWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (direct child of a RecyclerView) holding the view. */
    static View rowOf(View view) {
        // The view must be inside a RecyclerView; the climb goes up parent by parent until the
        // parent is one, and the view just below it is the row.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Returns the view itself if it is of the given type, or else the first match found
     * depth-first among its children, or null when there is none.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
