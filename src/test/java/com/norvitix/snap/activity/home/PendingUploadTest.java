/*
 * Sets up a stopped photo upload directly in the upload manager's database, opens the newsfeed,
 * and checks that the upload's row offers Retry. Retrying sets the task back to start and asks for
 * AzureStorageHelperService. Robolectric only records started services, so the test builds and
 * runs that service itself with the recorded intent. The uploaded photo must then lead the feed
 * with the same dish name, and no upload status row may remain.
 */
package com.norvitix.snap.activity.home;

import static com.norvitix.snap.activity.MainScreens.awaitText;
import static com.norvitix.snap.activity.MainScreens.launch;
import static com.norvitix.snap.activity.MainScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.home.following.HomePhotoStatusListItem;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.cn.R;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.File;

import backend.LocalServer;
import support.Backend;
import unnamed.CacheInitializer;
import unnamed.ItemListAdapter;
import unnamed.LocalDataManager;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadRequest;
import unnamed.StoragePaths;

/** J31 on the newsfeed: a stopped upload shows on top with Retry; after retrying, its photo takes its place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PendingUploadTest {

    @Test
    public void retryingAStoppedUploadReplacesItsRowWithThePhoto() throws IOException {
        LocalServer server = Backend.start();
        String dan = "dan" + server.store().newId();
        server.store().addUser(dan, dan + "@example.com", "pw1234");
        assertEquals("ok", Backend.login(dan, "pw1234"));
        // The task points at a file of a few bytes in the edit image directory, which is created
        // first in case it does not exist.
        new File(StoragePaths.modifyImageDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(StoragePaths.modifyImageDir + "pending.jpg")) {
            out.write(new byte[]{7, 8, 9});
        }
        PhotoUploadManager manager = PhotoUploadManager.create(Backend.context(), LocalDataManager.getInstance(Backend.context()).getOpenHelper(), CacheInitializer.buildProxy());
        // The task is keyed by the file name, and the saved request holds the details its row
        // shows, such as the dish name.
        String taskId = manager.getDatabase().insertTask("pending.jpg");
        PhotoUploadRequest request = new PhotoUploadRequest();
        request.publishType = "homecooking";
        request.photoType = "food";
        request.dishName = "Claypot rice";
        manager.saveRequest(taskId, request);
        // Marking the task stopped is what makes the feed show it with a Retry button.
        manager.getDatabase().updateTaskQueueStatus(taskId, "stop");

        OpenSnapMainActivity main = launch(new Intent().putExtra("show_news_feed", true));
        View dish = awaitText(() -> screen(main).getView(), "Claypot rice");
        View row = dish;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View retry = row.findViewById(R.id.button_retry_upload);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();

        // The status changes to start as soon as the button is clicked, before any upload runs.
        assertEquals("start", manager.getDatabase().getTask(taskId).queueStatus);
        Intent upload = shadowOf(main).getNextStartedService();
        assertEquals(AzureStorageHelperService.class.getName(), upload.getComponent().getClassName());
        // Flags 0 and start id 1 make this the service's first start.
        Robolectric.buildService(AzureStorageHelperService.class, upload).create().startCommand(0, 1);
        ItemListAdapter feed = (ItemListAdapter) ((RecyclerView) screen(main).getView().findViewById(R.id.home_following_waterfulllist)).getAdapter();
        Backend.waitFor(() -> feed.getDataCount() > 0 && feed.get(0) instanceof SnapPhotoListItem);
        assertEquals("Claypot rice", ((SnapPhotoListItem) feed.get(0)).model.DishName);
        // Once the photo is in, no upload status row may be left in the feed.
        for (int i = 0; i < feed.getDataCount(); i++) {
            assertEquals(false, feed.get(i) instanceof HomePhotoStatusListItem);
        }
    }
}
