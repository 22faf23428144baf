/*
 * Drives the first-run welcome flow against the local backend. setUp clears both sessions, runs
 * the asset update service, and waits until the stored city list has as many countries as the
 * server's store, so the city picker has data. The first test works the welcome dialog by tapping
 * views found by their text or id and checks what the language and city managers hold afterwards.
 * The second test writes the preference that hides that dialog, taps Skip, and checks that a guest
 * account was made on the server and that its token and id are kept on the device.
 */
package com.norvitix.snap.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.CountryRepository;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.UserSession;

/** J2: the first-run choice of language and city, and Skip as a guest. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * The backend started in setUp; the tests read its store to compare what the app saved with
     * what the server holds.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Both sessions are cleared so every test starts signed out, whatever an earlier test left
        // behind.
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        // The city list, as the splash's update service saves it.
        Robolectric.buildService(AppAssetsUpdateIntentService.class, new Intent()).create().startCommand(0, 1);
        // Comparing against the store's country count, rather than waiting for any countries at
        // all, makes sure the whole list has been saved before a test opens the picker.
        Backend.waitFor(() -> CountryRepository.getInstance(Backend.context()).getCityList(Backend.context(), null)
                .getCountries().size() == server.store().countries.size());
    }

    /**
     * Depth-first search from the given view for the first TextView whose text equals the given
     * string exactly. The view itself is checked before its children, and null is returned when
     * nothing in the tree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstRunChoiceOfLanguageAndCityIsStored() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome dialog is shown after the activity starts, so the test waits for Robolectric
        // to record a dialog before it reads one.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        // The language labels fill in after the dialog opens, so the wait repeats the search until
        // the label is there.
        Backend.waitFor(() -> findText(content, "简体中文") != null);
        ((View) findText(content, "简体中文").getParent()).performClick();
        // The click goes to the label's parent, the row that takes taps, and the language manager
        // must then report LanguageCode.SC.
        assertEquals(LanguageCode.SC, LanguageManager.getInstance(welcome).getLanguageCode());

        // Tapping the living-city row opens a second dialog, which is then the latest one
        // Robolectric recorded.
        content.findViewById(R.id.layout_living_city).performClick();
        AlertDialog cityDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ExpandableListView list = (ExpandableListView) cityDialog.findViewById(R.id.expandable_list_view_living_city);
        // The list fills asynchronously; clicking before it has children would have no row to tap.
        Backend.waitFor(() -> list.getChildCount() > 0);
        // Hong Kong is a one-city country: tapping it picks its city.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals("香港", ((TextView) content.findViewById(R.id.text_view_welcome_section_value_select_city)).getText().toString());

        // The city id is checked only after this button is pressed, and the welcome dialog must be
        // closed by then.
        content.findViewById(R.id.button_login_now).performClick();
        assertEquals(1, CityManager.getInstance(welcome).getLivingCityId());
        assertTrue(!dialog.isShowing());
        // The Skip button on the activity itself must show the skip label once the dialog is gone.
        assertEquals(welcome.getString(R.string.welcome_button_skip),
                ((Button) welcome.findViewById(R.id.button_skip)).getText().toString());
    }

    @Test
    public void skipSignsInAsGuestWithAnAccessToken() {
        // The preference must be written before the activity is built, or the welcome dialog would
        // open over the Skip button.
        welcomeDialogDone();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_skip).performClick();
        // Skip is complete once the activity begins finishing; the next started activity must then
        // be the main screen.
        Backend.waitFor(welcome::isFinishing);
        assertEquals(OpenSnapMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The server's store finds the user by the access token the app kept, which proves the
        // token came from the guest sign-in.
        Store.User guest = server.store().userByToken(AuthSession.getAccessToken());
        assertTrue(guest != null && guest.guest);
        assertEquals(CityManager.getInstance(welcome).getLivingCityId(), guest.livingCityId);
        // The stored SSO user id is the guest's numeric id written as a string.
        assertEquals(String.valueOf(guest.id), UserSession.getSsoUserId());
        assertTrue(AuthSession.isGuest());
    }

    /**
     * Writes show_dialog=false into the welcome_dialog preferences, with mode 0 (private).
     * commit() writes synchronously, so the value is in place before the caller goes on.
     */
    private static void welcomeDialogDone() {
        Backend.context().getSharedPreferences("welcome_dialog", 0).edit().putBoolean("show_dialog", false).commit();
    }
}
