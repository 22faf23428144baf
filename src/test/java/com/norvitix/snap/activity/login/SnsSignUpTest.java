/*
 * Covers signing in with Weibo, completing the SNS sign-up form, merging by e-mail, and linking
 * Weibo to a signed-in account, all against the local backend's store. weiboSignIn sets the Weibo
 * id and name as system properties, opens the account screen and taps its Weibo button. Tests then
 * follow the started intents into SNSRegisterActivity or the main screen. Every account screen
 * opened is kept in opened so tearDown can destroy it. tearDown also clears the properties,
 * because both the Weibo manager and system properties outlive a single test.
 */
package com.norvitix.snap.activity.login;

import static com.norvitix.snap.activity.login.Screens.awaitDialogMessage;
import static com.norvitix.snap.activity.login.Screens.awaitStarted;
import static com.norvitix.snap.activity.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.norvitix.snap.activity.MainScreens;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.pojo.snap.legacy.SnapSessionPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.SnsAccountManager;
import unnamed.UserSession;

/** J6: Weibo sign-in through the Weibo stand-in, SNS sign-up and linking. */
@RunWith(RobolectricTestRunner.class)
public class SnsSignUpTest {
    private LocalServer server;

    /**
     * Holds controllers rather than activities, so tearDown can drive each screen through destroy.
     */
    private final List<ActivityController<RegisterLoginActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
    }

    /** Destroying the screens takes their handlers off the Weibo manager, which outlives a test. */
    @After
    public void tearDown() {
        for (ActivityController<RegisterLoginActivity> c : opened) c.destroy();
        // System properties are JVM-wide; left set, they would decide the Weibo account of any
        // later test.
        System.clearProperty("weibo.uid");
        System.clearProperty("weibo.name");
    }

    /** Taps Weibo on the login page; the Weibo stand-in signs in as the given account. */
    private RegisterLoginActivity weiboSignIn(String weiboId, String name) {
        // These two properties choose the Weibo id and the display name that the Weibo sign-in
        // returns.
        System.setProperty("weibo.uid", weiboId);
        System.setProperty("weibo.name", name);
        Intent intent = new Intent(Backend.context(), RegisterLoginActivity.class);
        ActivityController<RegisterLoginActivity> controller = Robolectric.buildActivity(RegisterLoginActivity.class, intent).setup();
        opened.add(controller);
        RegisterLoginActivity activity = controller.get();
        // The login form is a child fragment of the pager in container, and the Weibo button sits
        // in a further fragment in social_container. The search therefore goes down two fragment
        // managers.
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        LoginFragment login = null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) login = (LoginFragment) f;
        }
        login.getChildFragmentManager().findFragmentById(R.id.social_container).getView()
                .findViewById(R.id.button_weibo_login).performClick();
        return activity;
    }

    @Test
    public void firstWeiboSignInLeadsToSignUpAndThenASession() {
        RegisterLoginActivity activity = weiboSignIn("wb-100", "Weibo Cat");
        Intent signUp = awaitStarted(activity, SNSRegisterActivity.class);
        // An unknown Weibo id leads to the sign-up form, with the Weibo display name offered as
        // the username.
        assertEquals("Weibo Cat", signUp.getStringExtra("SuggestedUsername"));

        SNSRegisterActivity form = Robolectric.buildActivity(SNSRegisterActivity.class, signUp).setup().get();
        // The suggestion reaches the form's username field, so only the e-mail has to be typed.
        assertEquals("Weibo Cat", ((EditText) form.findViewById(R.id.facebook_register_username_edit_text)).getText().toString());
        type(form.getWindow().getDecorView(), R.id.facebook_register_email_edit_text, "cat@example.com");
        form.findViewById(R.id.facebook_register_submit_btn).performClick();
        Intent home = awaitStarted(form, OpenSnapMainActivity.class);
        Store.User cat = server.store().userByLogin("cat@example.com");
        // The new account carries the Weibo id, so a later Weibo sign-in finds it.
        assertEquals("wb-100", cat.weiboId);
        assertEquals(String.valueOf(cat.id), UserSession.getSsoUserId());
        assertFalse(AuthSession.isGuest());

        // The v3 calls need an access token, which the sign-up's auth token buys: the own profile's counts load.
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class, home).setup().get();
        // The main screen is built from the intent the form started. The drawer row at index 4
        // then opens the screen whose counts are checked.
        MainScreens.openDrawer(main);
        MainScreens.tapRow(main, 4);
        MainScreens.awaitText(() -> MainScreens.screen(main).getView(), "0");
        // A "-" would mean some count never loaded.
        assertFalse(MainScreens.texts(MainScreens.screen(main).getView()).contains("-"));
    }

    @Test
    public void linkedWeiboAccountSignsStraightIn() {
        Store.User dan = server.store().addUser("dan", "dan@example.com", "pw1234");
        // Setting the id on the store's record links the account before any sign-in, so the
        // sign-in skips the form.
        dan.weiboId = "wb-300";
        awaitStarted(weiboSignIn("wb-300", "Dan on Weibo"), OpenSnapMainActivity.class);
        assertEquals(String.valueOf(dan.id), UserSession.getSsoUserId());
    }

    @Test
    public void weiboEmailOfAnAccountMergesIntoThatAccount() {
        Store.User eve = server.store().addUser("eve", "eve@example.com", "pw1234");
        // Collects the callback's outcome; await blocks until the outcome arrives and returns its
        // status.
        Backend.Result result = new Backend.Result();
        // loginWithSns takes the e-mail in its display-name place and passes it on as sns_email.
        SnsAccountManager.getInstance().loginWithSns(Backend.context(), 0, "wb-400", "token-400", "eve@example.com", "Eve W", result);
        assertEquals("ok", result.await());
        assertTrue(result.data instanceof SnapSessionPojo);
        // No new account is made: the existing one with that e-mail gains the Weibo id and becomes
        // the session's user.
        assertEquals("wb-400", eve.weiboId);
        assertEquals(String.valueOf(eve.id), UserSession.getSsoUserId());
    }

    @Test
    public void signUpWithATakenNameShowsAnErrorAndClearsTheSession() {
        server.store().addUser("fay", "fay@example.com", "pw1234");
        // The Weibo name equals an existing username, so the suggested name is already taken when
        // the form is submitted.
        Intent signUp = awaitStarted(weiboSignIn("wb-500", "fay"), SNSRegisterActivity.class);
        SNSRegisterActivity form = Robolectric.buildActivity(SNSRegisterActivity.class, signUp).setup().get();
        type(form.getWindow().getDecorView(), R.id.facebook_register_email_edit_text, "fay2@example.com");
        form.findViewById(R.id.facebook_register_submit_btn).performClick();
        // Only the dialog's appearance matters here, not its text.
        awaitDialogMessage();
        assertNull(server.store().userByLogin("fay2@example.com"));
        // The refused sign-up leaves no auth token, so no half-made session remains.
        assertNull(AuthSession.getAuthToken());
    }

    @Test
    public void linkingWeiboToTheSignedInAccountNeedsItsPassword() {
        Store.User gus = server.store().addUser("gus", "gus@example.com", "pw1234");
        // Signs in by password first, because linking works on the account that is already signed
        // in.
        assertEquals("ok", Backend.login("gus", "pw1234"));
        // The connectPage extras open SNSRegisterActivity in its linking form, which asks for the
        // account password instead of sign-up details.
        Intent intent = new Intent(Backend.context(), SNSRegisterActivity.class).putExtra("connectPageSNSId", "wb-600")
                .putExtra("connectPageSNSToken", "token-600").putExtra("connectPageSNSUsername", "Gus W")
                .putExtra("connectPageSNSFlag", "weibo");
        SNSRegisterActivity link = Robolectric.buildActivity(SNSRegisterActivity.class, intent).setup().get();
        type(link.getWindow().getDecorView(), R.id.facebook_connect_password_edit_text, "wrong1");
        link.findViewById(R.id.facebook_connect_submit_btn).performClick();
        awaitDialogMessage();
        // The wrong password links nothing.
        assertNull(gus.weiboId);

        type(link.getWindow().getDecorView(), R.id.facebook_connect_password_edit_text, "pw1234");
        link.findViewById(R.id.facebook_connect_submit_btn).performClick();
        // On success the screen finishes itself with RESULT_OK rather than starting another
        // screen.
        Backend.waitFor(link::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertEquals("wb-600", gus.weiboId);
    }
}
