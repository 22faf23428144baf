/*
 * Checks that a stopped upload appears on the activities screen's second tab with a retry button.
 * A test image is written to disk and an upload task is stored with its request, then the task is
 * marked "stop". The test opens ActivitiesActivity, presses retry on the failed row and runs the
 * upload service it starts. It waits for the task to finish and its row to leave the list, then
 * checks that the server holds the photo with the request's dish name.
 */
package com.norvitix.snap.activity.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.cn.R;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.LocalServer;
import support.Backend;
import unnamed.CacheInitializer;
import unnamed.LocalDataManager;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadRequest;
import unnamed.StoragePaths;

/** J31 status: a stopped upload shows as failed on the activities' photo status tab; retry uploads it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStatusTest {

    /** The list row whose title starts with text, anywhere on screen, or null. */
    private static View rowWithText(View view, String text) {
        // Matches rows by their title's prefix and returns the title's parent, the row; it doesn't
        // check visibility, and any view with this id must be a TextView.
        if (view.getId() == R.id.text_view_activity_title && ((TextView) view).getText().toString().startsWith(text)) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowWithText(((ViewGroup) view).getChildAt(i), text);
            if (row != null) return row;
        }
        return null;
    }

    @Test
    public void aFailedUploadShowsRetryAndRetryUploadsIt() throws IOException {
        LocalServer server = Backend.start();
        // The user "cat" has a fixed name, so it is added only when an earlier run on the same
        // server has not added it already.
        if (server.store().userByLogin("cat") == null) server.store().addUser("cat", "cat@example.com", "secret1");
        assertEquals("ok", Backend.login("cat", "secret1"));
        // The task names the file "status.jpg", which must exist in modifyImageDir for the upload
        // to read it.
        new File(StoragePaths.modifyImageDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(StoragePaths.modifyImageDir + "status.jpg")) {
            out.write(new byte[]{4, 5, 6});
        }
        PhotoUploadManager manager = PhotoUploadManager.create(Backend.context(), LocalDataManager.getInstance(Backend.context()).getOpenHelper(), CacheInitializer.buildProxy());
        String taskId = manager.getDatabase().insertTask("status.jpg");
        PhotoUploadRequest request = new PhotoUploadRequest();
        request.publishType = "homecooking";
        request.photoType = "food";
        request.dishName = "Fried rice";
        manager.saveRequest(taskId, request);
        // Putting the queue status at "stop" is what makes the task show as failed.
        manager.getDatabase().updateTaskQueueStatus(taskId, "stop");

        ActivitiesActivity screen = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The row is found by the failed label's text, then its approve button must read as retry.
        String failed = screen.getString(R.string.upload_failed);
        Backend.waitFor(() -> rowWithText(screen.getWindow().getDecorView(), failed) != null);
        View row = rowWithText(screen.getWindow().getDecorView(), failed);
        TextView retry = (TextView) row.findViewById(R.id.button_activity_approve);
        assertEquals(screen.getString(R.string.home_upload_retry), retry.getText().toString());
        retry.performClick();

        Intent upload = shadowOf(screen).getNextStartedService();
        assertEquals(AzureStorageHelperService.class.getName(), upload.getComponent().getClassName());
        // Retry starts AzureStorageHelperService and puts the task's queue status back to "start".
        assertEquals("start", manager.getDatabase().getTask(taskId).queueStatus);
        // The started service is run by hand with start id 1, because Robolectric doesn't run it
        // on its own.
        Robolectric.buildService(AzureStorageHelperService.class, upload).create().startCommand(0, 1);
        String uploading = screen.getString(R.string.upload_photo);
        Backend.waitFor(() -> "finish".equals(manager.getDatabase().getTask(taskId).status));
        // the finished upload leaves the list
        Backend.waitFor(() -> rowWithText(screen.getWindow().getDecorView(), failed) == null
                && rowWithText(screen.getWindow().getDecorView(), uploading) == null);
        // The photo id is filled into the stored request by the upload, so it points at the
        // server's new photo.
        assertEquals("Fried rice", server.store().photo(manager.getDatabase().getTask(taskId).request.photoId).dishName);
    }
}
