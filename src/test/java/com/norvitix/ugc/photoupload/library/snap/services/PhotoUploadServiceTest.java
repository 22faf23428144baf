/*
 * Runs the photo upload service against the local backend and checks what comes of a queued photo.
 * Each test writes the same seeded 3500-byte image to the upload folder, records a task in the
 * manager's database, and starts the service; Robolectric only records that start, so
 * runServiceUntil takes the recorded intent, runs AzureStorageHelperService with it, and polls the
 * task's status. The store settings in setUp make the image go up as several blocks and set how
 * long an upload URL lasts. Results are checked in the server's store: the photo's fields, its
 * bytes joined back together, the home feed, and how the task status and queue status move.
 */
package com.norvitix.ugc.photoupload.library.snap.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.CacheInitializer;
import unnamed.LocalDataManager;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadRequest;
import unnamed.PhotoUploadTask;
import unnamed.SnapApi;
import unnamed.StoragePaths;

/** J31: the background upload of a queued photo, its blocks, retry of a refused block, and the photo data wait. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadServiceTest {
    /**
     * Backend.start() returns this server; each test reads and changes its store directly.
     */
    private LocalServer server;
    private Application app;
    private PhotoUploadManager manager;
    /**
     * Each test uploads these bytes and compares them with what the server put back together from
     * the blocks.
     */
    private byte[] image;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        // The user is added only if missing; adding it a second time is skipped because the store
        // can already hold it from an earlier test.
        if (server.store().userByLogin("amy") == null) {
            server.store().addUser("amy", "amy@example.com", "secret1");
        }
        assertEquals("ok", Backend.login("amy", "secret1"));
        // The manager shares the app's local database helper, so the tasks written here are the
        // same ones the service reads.
        manager = PhotoUploadManager.create(app, LocalDataManager.getInstance(app).getOpenHelper(), CacheInitializer.buildProxy());
        // a picture of 3.5 blocks: the last block is shorter than the others
        server.store().uploadBlockSize = 1000;
        // Each upload URL lasts 60000 ms here; one test sets this to -1 so the first URL has
        // already expired.
        server.store().uploadUrlMillis = 60000;
        image = new byte[3500];
        // With a 1000-byte block size the 3500 bytes go up as four blocks of 1000, 1000, 1000 and
        // 500; the fixed seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(image);
    }

    /**
     * Writes the image to a new file, records a task for it, saves the photo data when a request
     * is given, and asks for the upload service. It returns the task id, and the service start it
     * leaves recorded must be used up by runServiceUntil or by hand.
     */
    private String queue(PhotoUploadRequest request) throws IOException {
        new File(StoragePaths.modifyImageDir).mkdirs();
        // System.nanoTime() gives every queued photo its own file name, so tasks in one test never
        // share a file.
        String name = "photo" + System.nanoTime() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(StoragePaths.modifyImageDir + name)) {
            out.write(image);
        }
        String taskId = manager.getDatabase().insertTask(name);
        if (request != null) {
            manager.saveRequest(taskId, request);
        }
        PhotoUploadManager.startUploadService(app);
        return taskId;
    }

    /**
     * Builds the photo data for a food photo published to place "101" in city "1" with rating "4";
     * the tests later expect restaurant 101 and rating 4 on the server.
     */
    private static PhotoUploadRequest dish(String dishName) {
        PhotoUploadRequest request = new PhotoUploadRequest();
        request.publishType = "poi";
        request.orPoiId = "101";
        request.cityId = "1";
        request.photoType = "food";
        request.dishName = dishName;
        request.rating = "4";
        return request;
    }

    /** Runs the upload service the app started, until the task reaches the given status. */
    private PhotoUploadTask runServiceUntil(String taskId, String status) {
        // Takes the oldest recorded service start, so it must be called once for each
        // startUploadService in the order they happened.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AzureStorageHelperService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AzureStorageHelperService.class, started).create().startCommand(0, 1);
        // Polls the database until the task's status equals the one asked for; the service does
        // its work while this waits.
        Backend.waitFor(() -> status.equals(manager.getDatabase().getTask(taskId).status));
        return manager.getDatabase().getTask(taskId);
    }

    /**
     * Returns the first photo in the store with the given dish name, or null when there is none.
     * The scan holds the store's lock because the upload service adds photos to it while a test
     * runs.
     */
    private Store.Photo photoOf(String dishName) {
        synchronized (server.store()) {
            for (Store.Photo p : server.store().photos) if (dishName.equals(p.dishName)) return p;
        }
        return null;
    }

    @Test
    public void uploadsBlocksAndThePhotoShowsInTheFeed() throws IOException {
        String taskId = queue(dish("Mapo tofu"));
        PhotoUploadTask task = runServiceUntil(taskId, "finish");

        // The server photo's id must match the photoId the service wrote back into the task's
        // request.
        Store.Photo photo = photoOf("Mapo tofu");
        assertEquals(String.valueOf(photo.id), task.request.photoId);
        assertEquals(101, photo.restaurantId);
        assertEquals(4, photo.rating);
        // The server keeps images under the last path segment of the photo URL, and those bytes
        // must equal the image that was queued.
        assertArrayEquals(image, server.store().images.get(photo.url.substring(photo.url.lastIndexOf('/') + 1)));

        Backend.Result feed = new Backend.Result();
        ArrayList<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<>("rows", "20"));
        // Asks the home feed for 20 rows, then checks that the new dish is among the feed's photo
        // models.
        SnapApi.getInstance().getHomeFeed(app, query, (unnamed.ApiCallback) feed);
        assertEquals("ok", feed.await());
        ArrayList<String> dishes = new ArrayList<>();
        for (PhotoModel p : ((SearchPhotoApiModel) feed.data).photoModels) dishes.add(p.DishName);
        assertTrue(dishes.toString(), dishes.contains("Mapo tofu"));
    }

    /**
     * Even when the first upload URL is refused, the task still reaches "finish" and the whole
     * image arrives.
     */
    @Test
    public void aRefusedBlockIsRetriedWithANewUrl() throws IOException {
        // the first upload URL has expired before the first block arrives: 403, renew, put again
        server.store().uploadUrlMillis = -1;
        String taskId = queue(dish("Egg tart"));
        runServiceUntil(taskId, "finish");

        Store.Photo photo = photoOf("Egg tart");
        assertArrayEquals(image, server.store().images.get(photo.url.substring(photo.url.lastIndexOf('/') + 1)));
    }

    @Test
    public void blocksWaitForThePhotoDataBeforeThePhotoIsMade() throws IOException {
        // With no request saved, the service can upload the blocks but has no photo data to create
        // the photo with.
        String taskId = queue(null);
        int photos = server.store().photos.size();
        runServiceUntil(taskId, "image_complete_wating_photodata");
        // The photo count is unchanged, so nothing was created while the task waits for its data.
        assertEquals(photos, server.store().photos.size());

        // what the compose screen does on Publish
        manager.saveRequest(taskId, dish("Wonton noodles"));
        // The status is moved back to block_complete so that the next pass goes on to create the
        // photo.
        manager.getDatabase().updateTaskStatus(taskId, "block_complete");
        PhotoUploadManager.startUploadService(app);
        runServiceUntil(taskId, "finish");
        assertEquals(101, photoOf("Wonton noodles").restaurantId);
    }

    @Test
    public void aFailedTaskStopsUntilRetriedAndFinishedTasksAreLeftAlone() throws IOException {
        // The first task finishes while the login is still valid; the checks after it expect it to
        // stay finished.
        String done = queue(dish("Milk tea"));
        runServiceUntil(done, "finish");

        // the server refuses the next start: the task stops and a later pass leaves it alone
        synchronized (server.store()) {
            server.store().authTokens.clear();
            // Clearing both token lists makes the server refuse the next task's start.
            server.store().accessTokens.clear();
        }
        String failed = queue(dish("Pineapple bun"));
        Intent started = shadowOf(app).getNextStartedService();
        // The intent is run by hand because this task never reaches "finish"; the wait is on the
        // queue status instead.
        Robolectric.buildService(AzureStorageHelperService.class, started).create().startCommand(0, 1);
        Backend.waitFor(() -> "stop".equals(manager.getDatabase().getTask(failed).queueStatus));
        // The task stops in its queue while its status is still "waiting", so the blocks were
        // never started.
        assertEquals("waiting", manager.getDatabase().getTask(failed).status);

        // retry, as the status rows do it
        assertEquals("ok", Backend.login("amy", "secret1"));
        // Signing in again and setting the queue status back to "start" lets the next service pass
        // pick the task up.
        manager.getDatabase().updateTaskQueueStatus(failed, "start");
        PhotoUploadManager.startUploadService(app);
        runServiceUntil(failed, "finish");
        assertEquals(101, photoOf("Pineapple bun").restaurantId);
    }
}
