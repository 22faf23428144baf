/*
 * Drives the network log screen end to end under Robolectric. Each test opens the screen the way a
 * user does, by long-pressing the version text on the About page of settings. It then makes one
 * living-cities request through SnapApi against the local server and reopens the screen to read
 * its rows. setUp resets the static LoggingManager.isLogging flag, clears stored logs and waits
 * for a living city, so every test starts from the same empty log. Rows are read only after a
 * forced layout, because a ListView creates child views only once it has bounds.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.snap.activity.logging.LoggingActivity;
import com.norvitix.snap.activity.logging.LoggingDetailActivity;
import com.norvitix.snap.activity.setting.SettingAboutFragment;
import com.norvitix.snap.activity.setting.SettingsActivity;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import support.Backend;
import unnamed.CityManager;
import unnamed.ApiCallback;
import unnamed.LoggingManager;
import unnamed.SnapApi;

/** J45: the network log, opened from About, lists the requests the app made while logging is on. */
@RunWith(RobolectricTestRunner.class)
public class LogViewerTest {

    @Before
    public void setUp() {
        Backend.start();
        // A fresh process: logging off, nothing kept.
        LoggingManager.isLogging = false;
        // Logging is switched off before the asset update below runs, so its requests are not
        // kept. Clearing here drops entries left by an earlier test, so the list counts that
        // follow see only the requests the tests make.
        LoggingManager.getInstance(Backend.context()).clearLogs();
        // The city list, as the launch's asset update fetches it (the settings screen shows the living city).
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, new Intent(Backend.context(), AppAssetsUpdateIntentService.class)).create().handleIntent();
        // Polling idles the main looper while the service's reply arrives on a background thread.
        // The settings screen opened later needs the living city to be set.
        Backend.waitFor(() -> CityManager.getInstance(Backend.context()).getLivingCity() != null);
    }

    /**
     * Builds the settings activity and adds the About fragment with commitNow, so its views exist
     * before findViewById runs. It then long-presses the version text and builds a new
     * LoggingActivity from the intent that press started. Each call builds a fresh screen, so its
     * list reflects the log as of that call.
     */
    private static LoggingActivity openFromAbout() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.getSupportFragmentManager().beginTransaction().add(R.id.container, SettingAboutFragment.newInstance()).commitNow();
        settings.findViewById(R.id.about_page_version_text_view).performLongClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(LoggingActivity.class, opened).setup().get();
    }

    /**
     * Blocks until one living-cities request finishes. Both callbacks set the flag, because these
     * tests need a request to have been made and logged, not that it succeeded.
     */
    private static void fetchCities() {
        AtomicBoolean done = new AtomicBoolean();
        SnapApi.getInstance().getLivingCities(Backend.context(), new ApiCallback<LivingCitiesApiModel>() {
            @Override
            public void onSuccess(int httpStatus, int apiStatus, byte[] body, LivingCitiesApiModel data) {
                done.set(true);
            }

            @Override
            public void onFailure(int httpStatus, int apiStatus, Exception e, LivingCitiesApiModel data) {
                done.set(true);
            }
        });
        Backend.waitFor(done::get);
    }

    private static ListView list(LoggingActivity log) {
        ListView list = (ListView) log.findViewById(R.id.loggingListView);
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives the list real bounds.
        // Without both steps the list has no children and getChildCount returns 0.
        list.measure(0, 0);
        // Tall enough for every row, below the ON / CLEAR / EMAIL bar where the screen puts the list.
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 1000, list.getTop() + 2000);
        return list;
    }

    @Test
    public void theLogListsARequestTheAppMadeAndShowsItsDetail() {
        LoggingActivity log = openFromAbout();
        ((ToggleButton) log.findViewById(R.id.loggingToggleButton)).setChecked(true);
        fetchCities();

        LoggingActivity again = openFromAbout();
        ListView list = list(again);
        // start() returns the same running server that setUp started. Its url prefixes the request
        // path the log rows show.
        String cities = Backend.start().url() + "/api/v3/explore/livingCities";
        View row = null;
        // Every visible row is scanned because the log may hold other requests too. If several
        // rows match, the last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            String url = ((TextView) list.getChildAt(i).findViewById(R.id.loggingUrlLabel)).getText().toString();
            if (url.startsWith(cities)) row = list.getChildAt(i);
        }
        assertNotNull(row);
        String url = ((TextView) row.findViewById(R.id.loggingUrlLabel)).getText().toString();
        // Only the unit suffix is checked, since the measured time changes from run to run.
        assertTrue(((TextView) row.findViewById(R.id.loggingResposeTimeLabel)).getText().toString().endsWith("ms"));

        // performItemClick runs the list's click listener with the row's position among the
        // visible children. The detail screen is built from the intent that click started. Its
        // text must hold the same URL and the server's 200 status.
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent detail = shadowOf(again).getNextStartedActivity();
        LoggingDetailActivity shown = Robolectric.buildActivity(LoggingDetailActivity.class, detail).setup().get();
        String text = ((TextView) shown.findViewById(R.id.loggingDetailLabel)).getText().toString();
        assertTrue(text, text.contains("URL: " + url) && text.contains("STATUS: 200"));
    }

    @Test
    public void nothingIsKeptWhileLoggingIsOffAndClearEmptiesTheList() {
        // The toggle is unchecked explicitly, then one request is made, and a freshly opened log
        // must be empty. Turning the first screen's toggle back on must make the next request
        // appear. Clear must then empty the list on the open screen at once, without reopening it.
        LoggingActivity log = openFromAbout();
        ((ToggleButton) log.findViewById(R.id.loggingToggleButton)).setChecked(false);
        fetchCities();
        assertEquals(0, list(openFromAbout()).getCount());

        ((ToggleButton) log.findViewById(R.id.loggingToggleButton)).setChecked(true);
        fetchCities();
        LoggingActivity again = openFromAbout();
        assertTrue(list(again).getCount() > 0);
        again.findViewById(R.id.loggingClearBtn).performClick();
        assertEquals(0, list(again).getCount());
    }
}
