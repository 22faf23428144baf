/*
 * Exercises push handling by sending the broadcasts the JPush SDK would send and idling the main
 * looper so the app's receivers run. setUp logs in a newly seeded user on the local server. It
 * uses reflection to null PushRegistrar's callback and intentFactory fields, and it resets
 * SnapApplication.initialized. Registration tests then wait for the server's Store to record the
 * device. Notification tests read the NotificationManager shadow and follow the tap intent through
 * PushActivity and the splash path to the photo viewer.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.MainScreens;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.setting.SettingsActivity;
import com.norvitix.snap.activity.splashscreen.PushActivity;
import com.norvitix.snap.activity.splashscreen.SplashScreenActivity;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import backend.Store;
import cn.jpush.android.api.JPushInterface;
import support.Backend;
import unnamed.CityManager;
import unnamed.PushRegistrar;

/** J41 push registration and J42 a push opening its photo; the JPush service is played by its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Store store;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        store = Backend.start().store();
        // The nanoTime suffix gives each test its own user name, because Backend keeps one server,
        // and so one store, across tests.
        String name = "pushy" + System.nanoTime();
        user = store.addUser(name, name + "@example.com", "secret1");
        assertEquals("ok", Backend.login(name, "secret1"));
        // A fresh process: no push settings yet, and its first screen registers for pushes.
        for (String field : new String[]{"callback", "intentFactory"}) {
            // Reflection is needed because the singleton outlives each test. The names must match
            // PushRegistrar's declared fields, or getDeclaredField throws NoSuchFieldException and
            // setUp fails.
            Field f = PushRegistrar.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(PushRegistrar.getInstance(), null);
        }
        SnapApplication.initialized = false;
    }

    private static void jpush(Intent broadcast) {
        Backend.context().sendBroadcast(broadcast);
        // sendBroadcast only queues delivery. Idling the main looper runs the receivers before
        // this returns, so callers can check results straight away.
        ShadowLooper.idleMainLooper();
    }

    private static void registrationId(String id) {
        jpush(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id));
    }

    private static void notification(String alert, String extras) {
        // The extras string is the JSON payload whose photo_id, sso and push_type values the tests
        // vary.
        jpush(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    private static List<Notification> shown() {
        return shadowOf((NotificationManager) Backend.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aScreenAfterLoginSendsTheDeviceTokenToTheServer() {
        // Here a screen starts first and the service reports its id afterwards; the next test uses
        // the reverse order.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        String token = "reg-" + user.id;
        registrationId(token);

        // The token upload finishes on a background thread, so the test polls the store's devices
        // map, which is keyed by token.
        Backend.waitFor(() -> store.devices.containsKey(token));
        Store.Device device = store.devices.get(token);
        assertEquals(user.id, device.userId);
        assertEquals("jpush", device.provider);
        int city = CityManager.getInstance(Backend.context()).getLivingCityId();
        // The expected value clamps ids that are not positive to 0. A living city id of 3 expects
        // 3, while any id of 0 or below expects 0.
        assertEquals(city > 0 ? city : 0, device.cityId);
    }

    @Test
    public void anIdTheServiceGaveBeforeIsSentWhenTheFirstScreenStarts() {
        String token = "early-" + user.id;
        registrationId(token);
        Robolectric.buildActivity(SettingsActivity.class).setup();

        Backend.waitFor(() -> store.devices.containsKey(token));
        assertEquals(user.id, store.devices.get(token).userId);
    }

    @Test
    public void aPushForAPhotoOpensThatPhoto() {
        Store.Photo photo;
        // The store is changed under its own lock because the server handles requests on other
        // threads.
        synchronized (store) {
            photo = store.addPhoto(store.addUser("bob" + store.newId(), null, "pw"), 101, "");
            photo.caption = "Crispy pork belly";
        }
        // sso carries the logged-in user's id, so this push targets this device's user, unlike the
        // 999999 in the last test.
        notification("bob liked your photo", "{\"photo_id\":\"" + photo.id + "\",\"sso\":\"" + user.id + "\"}");

        // The last posted notification is the newest one; get fails if nothing was posted.
        Notification shown = shown().get(shown().size() - 1);
        assertEquals("bob liked your photo", shadowOf(shown).getContentText().toString());
        // getSavedIntent unwraps the PendingIntent into the intent a tap would deliver.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tapped).setup().get();
        Intent launch = shadowOf(push).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        OpenSnapMainActivity main = MainScreens.launch(launch);
        // The viewer is started only after the main screen's own work completes, so the test
        // polls. It uses peekNextStartedActivity, which looks without removing the intent, and
        // getNextStartedActivity then takes it.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EnlargeActivity.class.getName(), opened.getComponent().getClassName());
        EnlargeActivity viewer = Robolectric.buildActivity(EnlargeActivity.class, opened).setup().visible().get();
        // The test polls on the caption because the photo's details load from the server after the
        // viewer starts.
        Backend.waitFor(() -> viewer.findViewById(R.id.text_view_caption) != null
                && "Crispy pork belly".equals(((TextView) viewer.findViewById(R.id.text_view_caption)).getText().toString()));
    }

    @Test
    public void aPushForAnotherUserIsDroppedAndOneForEveryoneIsShown() {
        // Counting first makes the check independent of notifications already posted.
        int before = shown().size();
        notification("for someone else", "{\"photo_id\":\"1\",\"sso\":\"999999\"}");
        assertEquals(before, shown().size());

        // A payload with only push_type and no sso names no user, so it must be posted, and its
        // tap must lead to PushActivity.
        notification("news for all", "{\"push_type\":\"9\"}");
        assertEquals(before + 1, shown().size());
        Notification shown = shown().get(shown().size() - 1);
        assertEquals("news for all", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.contentIntent);
        assertTrue(shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName().endsWith("PushActivity"));
    }
}
