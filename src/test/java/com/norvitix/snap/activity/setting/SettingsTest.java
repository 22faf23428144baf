/*
 * Robolectric tests for SettingsActivity and the screens its menu opens, each run as a freshly
 * made user against the LocalServer from Backend. setUp signs that user in and runs
 * AppAssetsUpdateIntentService once, waiting until CityManager has a living city; tearDown clears
 * the weibo.uid system property and sets the language back to English in LanguageManager and in
 * each API client. Helpers find shown texts, tap menu rows, catch the intents an activity starts,
 * build those screens and pass their results back through receiveResult; the tests then check both
 * the screens and what the Store recorded.
 */
package com.norvitix.snap.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.snap.activity.login.SNSRegisterActivity;
import com.norvitix.snap.activity.welcome.WelcomeActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.pojo.language.UILanguage;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import cn.jpush.android.api.JPushInterface;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.LanguageManager;
import unnamed.RestaurantApi;
import unnamed.SnapApi;
import unnamed.SnapApiClient;
import unnamed.SnapLegacyApiManager;
import unnamed.UserSession;

/** J34-J40: the settings menu and its screens, signed in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SettingsTest {
    private LocalServer server;
    /**
     * The user made and signed in for the current test.
     */
    private Store.User kim;

    @Before
    public void setUp() {
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        // The server (and its store) outlives a test: each test signs in as a new user.
        String name = "kim" + System.nanoTime();
        kim = server.store().addUser(name, name + "@example.com", "pw1234");
        assertEquals("ok", Backend.login(name, "pw1234"));
        // The city list, as the launch's asset update fetches it.
        Intent assets = new Intent(Backend.context(), AppAssetsUpdateIntentService.class);
        // handleIntent runs the service's work straight away on the test thread instead of waiting
        // for a real service start.
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, assets).create().handleIntent();
        // Waits until the city list has been read and a living city is set, which the menu's city
        // row needs.
        Backend.waitFor(() -> CityManager.getInstance(Backend.context()).getLivingCity() != null);
    }

    @After
    public void tearDown() {
        // Clears the property the Weibo link test sets, so later tests see none.
        System.clearProperty("weibo.uid");
        // The language lives in singletons and preferences that outlast a test.
        LanguageManager languages = LanguageManager.getInstance(Backend.context());
        // English is set first and its code is then pushed into each API client, since every
        // client keeps its own language.
        languages.setLanguage(new UILanguage("en", "English"));
        SnapApi.getInstance().setLanguage(languages.getLanguageCode());
        SnapLegacyApiManager.getInstance().setLanguage(languages.getLanguageCode());
        RestaurantApi.getInstance().setLanguage(languages.getLanguageCode());
        SnapApiClient.getInstance().setLanguage(languages.getLanguageCode());
    }

    static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(Backend.context(), SettingsActivity.class)).setup().get();
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView findText(View view, String text) {
        // A match needs the exact text (contentEquals, not contains) and a shown view; a hidden
        // TextView with that text is skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        // Depth-first: children are searched in order and the first match found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView awaitText(Activity activity, String text) {
        // The AtomicReference carries the found view out of the lambda, which can only return a
        // boolean.
        AtomicReference<TextView> found = new AtomicReference<>();
        Backend.waitFor(() -> {
            found.set(findText(activity.getWindow().getDecorView(), text));
            return found.get() != null;
        });
        return found.get();
    }

    /** Taps the settings row titled with this string resource. */
    static void tapRow(Activity activity, int titleId) {
        // Found and tapped at once: a reply that rebinds the rows in between could give the row another title.
        Backend.waitFor(() -> {
            View menu = activity.findViewById(R.id.setting_recycle_view);
            // A menu that isn't there yet counts as not found instead of failing.
            TextView title = menu == null ? null : findText(menu, activity.getString(titleId));
            if (title != null) ((View) title.getParent()).performClick();
            return title != null;
        });
        Backend.waitFor(() -> true);
    }

    /** Waits for the intent the activity starts for this screen. */
    static Intent awaitStarted(Activity activity, Class<? extends Activity> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        Backend.waitFor(() -> {
            Intent next;
            // Each pass drains every started intent; the last one naming this screen is kept, and
            // the others are gone for good.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // Intents without a component are skipped rather than failing on getComponent.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Opens the screen the intent names; returnResult hands its result back as Android would. */
    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void returnResult(Activity caller, Intent started, Activity screen) {
        // The screen's result code and intent go to the caller as a finished activity's result
        // would.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Backend.waitFor(() -> true);
    }

    /** Opens the settings menu and waits for both of the server's replies (profile and switches). */
    static SettingsActivity openLoadedSettings() {
        SettingsActivity settings = openSettings();
        // The menu fragment is found by its tag, "SettingFragment".
        SettingFragment menu = (SettingFragment) settings.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        // Both private fields are read by reflection; each turns non-null once its reply has been
        // handled.
        Backend.waitFor(() -> field(menu, "userListSettingApiModel") != null && field(menu, "userInfoApiModel") != null);
        return settings;
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField sees only fields declared on the exact runtime class, not inherited
            // ones.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so a renamed field fails the test
            // at once.
            throw new AssertionError(e);
        }
    }

    static CheckBox checkBox(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    @Test
    public void menuShowsTheServersBio() {
        // The bio is set on the Store's user before the screen opens, so the screen can only get
        // it from the server's reply.
        kim.bio = "Dim sum lover";
        SettingsActivity settings = openSettings();
        TextView bio = awaitText(settings, "Dim sum lover");
        // The row's title is found through the bio text's parent, tying the text to the bio row.
        assertEquals(settings.getString(R.string.setting_main_bio),
                ((TextView) ((View) bio.getParent()).findViewById(R.id.text_view_title)).getText().toString());
        assertNotNull(findText(settings.getWindow().getDecorView(), kim.username));
    }

    @Test
    public void newBioIsStoredAndShown() {
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_bio);
        Intent started = awaitStarted(settings, SettingBioActivity.class);
        SettingBioActivity bio = open(started, SettingBioActivity.class);
        ((EditText) bio.findViewById(R.id.bio_page_edit_text)).setText("Noodles every day");
        // Back on the bio screen saves it; the test waits for the Store to hold the new text
        // before it returns the result.
        bio.onBackPressed();
        Backend.waitFor(() -> "Noodles every day".equals(kim.bio));
        returnResult(settings, started, bio);
        awaitText(settings, "Noodles every day");
    }

    @Test
    public void switchesShowTheServersValuesAndSendChanges() {
        // The server's value for key "110" is "0" before the menu loads; tapping the unchecked box
        // must change it to "1".
        kim.settings.put("110", "0");
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_push);
        CheckBox liked = checkBox(settings, R.id.sharing_settings_page_choices_like_photo_btn);
        assertFalse(liked.isChecked());
        assertTrue(checkBox(settings, R.id.check_box_following).isChecked());
        liked.performClick();
        Backend.waitFor(() -> "1".equals(kim.settings.get("110")));

        // Back returns to the menu; the share page uses the same checkbox id, so the box is looked
        // up again.
        settings.onBackPressed();
        tapRow(settings, R.string.setting_main_share);
        CheckBox autoLike = checkBox(settings, R.id.sharing_settings_page_choices_like_photo_btn);
        assertFalse(autoLike.isChecked());
        autoLike.performClick();
        Backend.waitFor(() -> "1".equals(kim.settings.get("55")));
        // The share switch is also kept locally, in the default shared preferences under
        // SETTINGS_KEY_AUTO_LIKE.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(SettingShareFragment.SETTINGS_KEY_AUTO_LIKE, false));
        settings.onBackPressed();
        tapRow(settings, R.string.setting_main_share);
        assertTrue("the menu keeps the changed value", checkBox(settings, R.id.sharing_settings_page_choices_like_photo_btn).isChecked());
    }

    @Test
    public void newLanguageChangesScreensAndRequests() {
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_lang);
        Intent started = awaitStarted(settings, SettingLanguageActivity.class);
        SettingLanguageActivity language = open(started, SettingLanguageActivity.class);
        ((View) awaitText(language, "繁體中文").getParent()).performClick();
        language.onBackPressed();
        // Back ends the language screen with RESULT_OK and the chosen name in its result.
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertEquals("繁體中文", shadowOf(language).getResultIntent().getStringExtra("language_name"));

        SettingsActivity again = openLoadedSettings();
        awaitText(again, "語言");
        awaitText(again, "繁體中文");
        // The chosen language reaches the server as the code tc.
        assertEquals("tc", kim.lang);
    }

    @Test
    public void livingCityIsStoredAndReturned() {
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_selectCity);
        Intent started = awaitStarted(settings, SettingLivingCityActivity.class);
        SettingLivingCityActivity city = open(started, SettingLivingCityActivity.class);
        ExpandableListView list = (ExpandableListView) city.findViewById(R.id.expandable_list_view_living_city);
        list.performItemClick(awaitText(city, "China"), 1, 0);
        Backend.waitFor(() -> list.isGroupExpanded(1));
        // With group 1 expanded, flat position 2 is the first child of that group, which must be
        // the city with id 2, named Shanghai.
        list.performItemClick(null, 2, 0);
        Backend.waitFor(() -> kim.livingCityId == 2);
        assertEquals("Shanghai", shadowOf(city).getResultIntent().getStringExtra("living_city_name"));
        // A fresh menu shows the new city name, loaded again from the server.
        awaitText(openLoadedSettings(), "Shanghai");
    }

    @Test
    public void feedbackIsStored() {
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_help);
        settings.findViewById(R.id.help_and_feedback_page_enquiry_type_layout).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_enquiry_dialog_listview);
        // Position 1 of the enquiry list is sent as enquiry_type "2", as checked below.
        types.performItemClick(null, 1, 1);

        settings.findViewById(R.id.help_and_feedback_page_comment_layout).performClick();
        Intent started = awaitStarted(settings, SettingBioActivity.class);
        SettingBioActivity comment = open(started, SettingBioActivity.class);
        ((EditText) comment.findViewById(R.id.bio_page_edit_text)).setText("Please add more cities");
        comment.onBackPressed();
        returnResult(settings, started, comment);

        // The reset means the dialog awaited next can only be the one from the submit reply.
        ShadowAlertDialog.reset();
        shadowOf(settings).clickMenuItem(R.id.action_submit_report);
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(settings.getString(R.string.help_and_feedback_callback_sucess),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Map<String, String> sent = server.store().contactMessages.get(0);
        assertEquals("Please add more cities", sent.get("comment"));
        assertEquals("2", sent.get("enquiry_type"));
        assertEquals(kim.email, sent.get("email"));
    }

    @Test
    public void unblockingRemovesTheUserFromTheList() {
        // Names use kim's id, so they stay unique on the shared server; these users get no email.
        Store.User bob = server.store().addUser("bob" + kim.id, null, "pw");
        Store.User eve = server.store().addUser("eve" + kim.id, null, "pw");
        // kim blocks both users before the menu opens, so the first load already lists them.
        server.store().blacklists.put(kim.id, new HashSet<>(Arrays.asList(bob.id, eve.id)));
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_blocked);
        View bobRow = (View) awaitText(settings, bob.username).getParent();
        awaitText(settings, eve.username);
        // The checkbox is found inside bob's row, so only bob is selected for unblocking.
        bobRow.findViewById(R.id.checkbox_user_setting_blacklist_item).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_unblock);
        // The Store must drop bob and keep eve, and then bob's row must leave the screen.
        Backend.waitFor(() -> server.store().blacklists.get(kim.id).equals(Collections.singleton(eve.id)));
        Backend.waitFor(() -> findText(settings.getWindow().getDecorView(), bob.username) == null);
        assertNotNull(findText(settings.getWindow().getDecorView(), eve.username));
    }

    @Test
    public void blockedUsersPageWithoutRepeats() {
        Set<Long> blocked = new HashSet<>();
        // 25 users, named user0 to user24; the list must page through all of them without showing
        // anyone twice.
        for (int i = 0; i < 25; i++) {
            blocked.add(server.store().addUser("user" + i, null, "pw").id);
        }
        server.store().blacklists.put(kim.id, blocked);
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_blocked);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.block_page_list_view);
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        // Each pass scrolls to the last item to ask for more; the wait ends once at least 25 rows
        // hold data and the item count equals the data count.
        Backend.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getDataCount() >= 25 && adapter.getItemCount() == adapter.getDataCount();
        });
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            // Usernames go into a set, so any repeat leaves it smaller than 25.
            names.add(((SettingBlockedUserListItem) adapter.get(i)).user.Username);
        }
        assertEquals(25, adapter.getDataCount());
        assertEquals(25, names.size());
    }

    @Test
    public void logoutDropsTheSessionAndOpensWelcome() {
        // The token is read before logout so that its removal on the server can be checked.
        String token = AuthSession.getAuthToken();
        SettingsActivity settings = openLoadedSettings();
        // The push service gives this device its id; the app registers it with the server.
        String device = "reg-" + kim.id;
        // The broadcast carries the id under the push library's registration action and extra, as
        // the push service sends it.
        Backend.context().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, device));
        Backend.waitFor(() -> server.store().devices.containsKey(device));
        tapRow(settings, R.string.setting_main_account);
        settings.findViewById(R.id.account_page_facebook_logout_btn).performClick();
        awaitStarted(settings, WelcomeActivity.class);
        // Logout clears both local sessions and, on the server, both the auth token and the
        // registered device.
        assertNull(AuthSession.getAuthToken());
        assertNull(UserSession.getSsoUserId());
        Backend.waitFor(() -> !server.store().authTokens.containsKey(token));
        Backend.waitFor(() -> !server.store().devices.containsKey(device));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void linkedWeiboIsStillShownWhenAccountIsReopened() {
        // The property is wb- plus kim's id, e.g. id 9 gives wb-9, and after linking kim.weiboId
        // must equal it.
        System.setProperty("weibo.uid", "wb-" + kim.id);
        SettingsActivity settings = openLoadedSettings();
        tapRow(settings, R.string.setting_main_account);
        settings.findViewById(R.id.account_page_weibo_layout).performClick();
        // Waits for a real alert; ProgressDialog is also an AlertDialog, so it is skipped.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SNSRegisterActivity link = open(awaitStarted(settings, SNSRegisterActivity.class), SNSRegisterActivity.class);
        ((EditText) link.findViewById(R.id.facebook_connect_password_edit_text)).setText("pw1234");
        link.findViewById(R.id.facebook_connect_submit_btn).performClick();
        Backend.waitFor(link::isFinishing);
        assertEquals("wb-" + kim.id, kim.weiboId);

        settings.onBackPressed();
        tapRow(settings, R.string.setting_main_account);
        // After the account page is reopened, the connected text must show again.
        awaitText(settings, settings.getString(R.string.account_page_facebook_connected_text));
    }

    @Test
    public void guestIsAskedToLogInInsteadOfEditing() {
        // Drops the user setUp signed in and signs in a guest in its place.
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
        assertEquals("ok", Backend.loginGuest(1));
        SettingsActivity settings = openSettings();
        // The reset makes sure an older dialog can't pass the check below.
        ShadowAlertDialog.reset();
        tapRow(settings, R.string.setting_main_bio);
        assertEquals(settings.getString(R.string.helpers_login_required_message),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The guest's tap must start no screen at all.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
