/*
 * Checks two kinds of background work. A comment posted while the API hosts point at a closed port
 * is kept locally and later sent by the scheduler as the main looper's clock moves on. A crash on
 * a worker thread is written to a file and sent once when a screen resumes. setUp gives every test
 * its own signed-in user and runs the asset update service so that a living city is set.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvitix.snap.activity.setting.SettingsActivity;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backend.Store;
import support.Backend;
import unnamed.CityManager;
import unnamed.BackgroundScheduler;
import unnamed.ServerConfig;

/** J44: comments kept while offline are sent by the periodic scheduler; a crash is written and sent once. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    /**
     * The running backend's store; the tests read comments and crash reports from it.
     */
    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = Backend.start().store();
        // System.nanoTime() makes the user name unique, so each test adds a new user to the store.
        String name = "worker" + System.nanoTime();
        user = store.addUser(name, name + "@example.com", "secret1");
        assertEquals("ok", Backend.login(name, "secret1"));
        // The city list, as the launch's asset update fetches it (the settings screen shows the living city).
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, new Intent(Backend.context(), AppAssetsUpdateIntentService.class)).create().handleIntent();
        Backend.waitFor(() -> CityManager.getInstance(Backend.context()).getLivingCity() != null);
    }

    /** Points the API hosts at a closed port, as if the network were gone. */
    private static void offline() throws IllegalAccessException {
        // Uses reflection to find every public field of ServerConfig whose name ends in ApiUrl or
        // CdnUrl, and sets each one to a local port where nothing listens. Passing null as the
        // target means these fields are treated as static.
        for (Field f : ServerConfig.class.getFields()) {
            if (f.getName().endsWith("ApiUrl") || f.getName().endsWith("CdnUrl")) f.set(null, "http://127.0.0.1:1");
        }
    }

    @Test
    public void aCommentWrittenOfflineIsSentByTheSchedulerOnce() throws Exception {
        Store.Photo photo;
        synchronized (store) {
            photo = store.addPhoto(user, 101, "");
        }
        String id = String.valueOf(photo.id);
        offline();
        BackgroundScheduler.getInstance().postComment(Backend.context(), id, "Worth the queue");
        // Waits until the comment kept on the device reaches loadStatus 2, so it is stored locally
        // and not sent.
        Backend.waitFor(() -> BackgroundScheduler.getInstance().loadLocalComments(Backend.context(), id).get(0).loadStatus == 2);
        // Backend.start() is called again before the scheduler's passes; the checks after it
        // expect the queued comment to reach the store.
        Backend.start();

        // Nothing is sent before the period is up, then the scheduler's pass sends it.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // After one minute of looper time the comment must still be absent from the server.
        assertTrue(photo.comments.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // After the second minute the comment must be on the server and gone from the local list,
        // so the local copy is removed once it has been sent.
        Backend.waitFor(() -> !photo.comments.isEmpty() && BackgroundScheduler.getInstance().loadLocalComments(Backend.context(), id).isEmpty());
        assertEquals("Worth the queue", photo.comments.get(0).body);

        // Two more minutes of scheduler passes must leave exactly one comment, which shows a sent
        // comment is not sent again.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Backend.waitFor(() -> true);
        assertEquals(1, photo.comments.size());
    }

    @Test
    public void aCrashIsWrittenThenSentOnceWhenAScreenResumes() throws Exception {
        // The screen is started before the crash, so the pause and resume below act on a screen
        // that is already running.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        int before = store.crashes.size();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the background");
        });
        worker.start();
        // join() waits for the thread to die, so the uncaught exception has been handled before
        // the crash folder is read.
        worker.join();
        File[] records = new File(Backend.context().getFilesDir(), "crashes").listFiles();
        // Exactly one record file is expected; listFiles returns null if the folder does not
        // exist.
        assertEquals(1, records.length);

        screen.pause().resume();
        // The upload is complete when the store has one more crash and the record file has been
        // deleted.
        Backend.waitFor(() -> store.crashes.size() == before + 1 && !records[0].exists());
        assertTrue(store.crashes.get(before).get("raw").contains("IllegalStateException: boom in the background"));

        screen.pause().resume();
        Backend.waitFor(() -> true);
        // The pause gives a second report time to arrive before the count is checked, so a
        // duplicate would show up in the check.
        Thread.sleep(300);
        Backend.waitFor(() -> true);
        assertEquals(before + 1, store.crashes.size());
    }
}
