/*
 * Drives the photo-upload flow end to end against a local backend, signed in as a user that setUp
 * creates if the shared store lacks it. The test writes a small file into the edited-thumbnail
 * directory and makes the signed-in user follow a second user. It opens the upload screen with
 * that file and runs the storage upload service once, so the task reaches its waiting-for-details
 * status. It then fills in a friend tag, a restaurant, a dish and a rating, and publishes. Finally
 * it checks the task's saved request, runs the upload service again, and checks that the server's
 * stored photo carries the same details.
 */
package com.norvitix.snap.activity.photos.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvitix.snap.activity.MainScreens;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.photos.upload.widget.PublishTagAreaRelativeLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.CacheInitializer;
import unnamed.CountryRepository;
import unnamed.LocalDataManager;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadTask;
import unnamed.StoragePaths;

/** J30, J31: compose and publish an edited photo on UploadPhotoActivity, over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {
    /**
     * The running backend; its store can already hold users from earlier tests, so users are
     * looked up before they are added.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Runs the asset-update service directly on the test thread; the wait below polls until
        // the repository reports at least one country, so screens that read the city list later
        // find it filled.
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, new Intent()).create().handleIntent();
        Backend.waitFor(() -> !CountryRepository.getInstance(Backend.context()).getCityList(Backend.context(), null).getCountries().isEmpty());
        // Added only when absent, so repeated runs against the same store reuse one account under
        // this login.
        if (server.store().userByLogin("ben") == null) {
            server.store().addUser("ben", "ben@example.com", "secret1");
        }
        // Backend.login answers "ok" on success; any other answer fails setUp before the test body
        // runs.
        assertEquals("ok", Backend.login("ben", "secret1"));
    }

    /**
     * Looks only at the RecyclerView's attached children, so a row not yet bound or scrolled off
     * is not found and null comes back; callers therefore poll. Children without the name view are
     * skipped.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text_view_poi_name);
            if (name != null && name.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void publishingWithRestaurantDishAndRatingQueuesTheUpload() throws IOException {
        // mkdirs creates the directory when it is missing; the three bytes are only file content,
        // since the checks below look at the file name and never at the pixels.
        new File(StoragePaths.modifyThumbDir).mkdirs();
        File edited = new File(StoragePaths.modifyThumbDir, "edited.jpg");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            out.write(new byte[]{1, 2, 3});
        }
        Store.User carol = server.store().userByLogin("carol");
        if (carol == null) carol = server.store().addUser("carol", "carol@example.com", "secret1");
        // followerId holds the follower and userId the followed user, so the signed-in user now
        // follows the second user.
        Store.Follow follow = new Store.Follow();
        follow.followerId = server.store().userByLogin("ben").id;
        follow.userId = carol.id;
        server.store().follows.add(follow);
        // composed over the main screen, as the drawer's Upload Photo does it
        MainScreens.launch(new Intent());
        // The screen reads the picture's location from the "file_path" extra.
        Intent intent = new Intent(Backend.context(), UploadPhotoActivity.class).putExtra("file_path", edited.getPath());
        UploadPhotoActivity screen = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
        // the picture starts uploading at once; the main screen gets its status broadcasts
        Intent upload = shadowOf(screen).getNextStartedService();
        // getNextStartedService removes and returns the earliest started service, so this confirms
        // the screen's first start was the storage upload.
        assertEquals(AzureStorageHelperService.class.getName(), upload.getComponent().getClassName());
        // A manager built on the same database helper reads the task rows that the screen's upload
        // code writes.
        PhotoUploadManager manager = PhotoUploadManager.create(screen, LocalDataManager.getInstance(screen).getOpenHelper(), CacheInitializer.buildProxy());
        // The last unfinished task is taken as the one this screen created; its taskId is the key
        // for every later lookup, including after publishing.
        PhotoUploadTask task = manager.getDatabase().getUnfinishedTasks().get(manager.getDatabase().getUnfinishedTasks().size() - 1);
        // Runs the captured upload intent with flags 0 and startId 1, which performs the picture
        // upload before any details exist.
        Robolectric.buildService(AzureStorageHelperService.class, upload).create().startCommand(0, 1);
        // The task waits in this status until Publish supplies the photo details.
        Backend.waitFor(() -> "image_complete_wating_photodata".equals(manager.getDatabase().getTask(task.taskId).status));
        MainScreens.settle();

        // tag a friend: part of a followed user's name suggests that user
        ViewGroup withYou = (ViewGroup) screen.findViewById(R.id.publish_page_with_you_layout);
        // Clicking the area appends the tag editor as its last child, which the next line picks
        // up.
        withYou.performClick();
        PublishTagAreaRelativeLayout friends = (PublishTagAreaRelativeLayout) withYou.getChildAt(withYou.getChildCount() - 1);
        // The text is set again on each poll so that the filter runs anew if the followed-users
        // list had not loaded on an earlier try.
        Backend.waitFor(() -> {
            friends.getInputEditText().setText("car");
            return friends.getShowFilterAutoCompleteTextView().getAdapter().getCount() > 0;
        });
        assertEquals("carol", ((UserModel) friends.getShowFilterAutoCompleteTextView().getAdapter().getItem(0)).Username);

        screen.findViewById(R.id.publish_page_choose_restaurant_layout).performClick();
        // The restaurant chooser opens asynchronously and its rows arrive from the server, so both
        // its appearance and the wanted row are awaited.
        Backend.waitFor(() -> screen.findViewById(R.id.choose_restaurant_page_list_view) != null);
        RecyclerView restaurants = (RecyclerView) screen.findViewById(R.id.choose_restaurant_page_list_view);
        Backend.waitFor(() -> rowWithText(restaurants, "Harbour Dim Sum House") != null);
        rowWithText(restaurants, "Harbour Dim Sum House").performClick();
        // The chooser's list view is removed once a row is picked, which marks the return to the
        // publish page.
        Backend.waitFor(() -> screen.findViewById(R.id.choose_restaurant_page_list_view) == null);
        assertEquals("Harbour Dim Sum House", ((TextView) screen.findViewById(R.id.publish_page_choose_restaurant_name_text_view)).getText().toString());

        ((TextView) screen.findViewById(R.id.publish_page_dish_name_form_answer_edit_text)).setText("Har gow");
        ((RatingBar) screen.findViewById(R.id.publish_page_rating_bar)).setRating(4);
        shadowOf(screen).clickMenuItem(R.id.action_publish);
        Intent main = null;
        // Each started activity is awaited and taken in turn; any that is not the main activity is
        // skipped, and the loop ends at the first main-activity intent.
        while (main == null || !main.getComponent().getClassName().equals(OpenSnapMainActivity.class.getName())) {
            Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            main = shadowOf(screen).getNextStartedActivity();
        }
        assertTrue(main.getBooleanExtra("show_news_feed", false));

        PhotoUploadTask saved = manager.getDatabase().getTask(task.taskId);
        assertEquals("edited.jpg", saved.fileName);
        assertEquals("Har gow", saved.request.dishName);
        // setRating(4) is stored in the request as the string "4"; the chosen restaurant's id 101
        // is stored as the string "101".
        assertEquals("4", saved.request.rating);
        assertEquals("101", saved.request.snapPoiId);
        assertEquals("poi", saved.request.publishType);

        // the upload, run again after Publish, sends the picture with these details
        Robolectric.buildService(AzureStorageHelperService.class, upload).create().startCommand(0, 1);
        Backend.waitFor(() -> "finish".equals(manager.getDatabase().getTask(task.taskId).status));
        // By the time the task is finished its request carries the photoId the server assigned,
        // which is used to read the stored photo.
        Store.Photo photo = server.store().photo(manager.getDatabase().getTask(task.taskId).request.photoId);
        assertEquals("Har gow", photo.dishName);
        // The server keeps the restaurant as the number 101, matching the string snapPoiId checked
        // above.
        assertEquals(101, photo.restaurantId);
        assertEquals(4, photo.rating);
    }
}
