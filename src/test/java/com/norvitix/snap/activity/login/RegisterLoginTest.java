/*
 * Exercises e-mail registration and login on the two-tab account screen against the local backend.
 * Each test clears both sessions and opens the screen on a tab through open. It fills fields with
 * Screens.type and taps submit, then checks either the screen that is started next or the error
 * dialog. Finally it checks the backend store and the session state. open is shared with the
 * forgotten-password test, which starts from the login tab.
 */
package com.norvitix.snap.activity.login;

import static com.norvitix.snap.activity.login.Screens.awaitDialogMessage;
import static com.norvitix.snap.activity.login.Screens.awaitStarted;
import static com.norvitix.snap.activity.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J5: e-mail register and login on RegisterLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
    }

    /**
     * Tab 0 is the login form and tab 1 the register form, as the field ids each test types into
     * show. setup runs the activity through to resumed.
     */
    static RegisterLoginActivity open(int tab) {
        Intent intent = new Intent(Backend.context(), RegisterLoginActivity.class).putExtra("selectedTab", tab);
        return Robolectric.buildActivity(RegisterLoginActivity.class, intent).setup().get();
    }

    @Test
    public void registerThenLogInReachesSignedInSession() {
        RegisterLoginActivity register = open(1);
        View page = register.getWindow().getDecorView();
        type(page, R.id.register_email_edit_text, "amy@example.com");
        type(page, R.id.register_username_edit_text, "amy");
        type(page, R.id.register_password_edit_text, "secret1");
        register.findViewById(R.id.register_submit_btn).performClick();
        awaitStarted(register, OpenSnapMainActivity.class);
        // Looks the new account up by its e-mail in the server's store, so the session can be
        // compared with the id the server gave it.
        Store.User amy = server.store().userByLogin("amy@example.com");
        assertEquals("amy", amy.username);
        assertEquals(String.valueOf(amy.id), UserSession.getSsoUserId());

        // Clearing the sessions after registering makes the login below create a session of its
        // own instead of reusing the sign-up's.
        AuthSession.clear(register);
        UserSession.clear(register);
        RegisterLoginActivity login = open(0);
        // The login field takes the username here, not the e-mail, and the login still succeeds.
        type(login.getWindow().getDecorView(), R.id.login_email_edit_text, "amy");
        type(login.getWindow().getDecorView(), R.id.login_password_edit_text, "secret1");
        login.findViewById(R.id.login_submit_btn).performClick();
        awaitStarted(login, OpenSnapMainActivity.class);
        assertEquals(String.valueOf(amy.id), UserSession.getSsoUserId());
        assertFalse(AuthSession.isGuest());
        assertNotNull(AuthSession.getAccessToken());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndGivesNoSession() {
        server.store().addUser("bob", "bob@example.com", "right1");
        RegisterLoginActivity login = open(0);
        type(login.getWindow().getDecorView(), R.id.login_email_edit_text, "bob@example.com");
        type(login.getWindow().getDecorView(), R.id.login_password_edit_text, "wrong1");
        login.findViewById(R.id.login_submit_btn).performClick();
        assertEquals(login.getString(R.string.account_login_fail_message), awaitDialogMessage());
        // A failed login leaves no access token behind.
        assertNull(AuthSession.getAccessToken());
    }

    @Test
    public void registeringWithoutANameOrWithATakenEmailShowsItsErrorAndAddsNoAccount() {
        server.store().addUser("cid", "cid@example.com", "pw1234");
        // Counted after the seeded account, so the final check shows that the two failed attempts
        // added nothing.
        int users = server.store().users.size();
        RegisterLoginActivity register = open(1);
        View page = register.getWindow().getDecorView();
        // This address differs from the stored one only in case. The second submit is refused, so
        // the e-mail check ignores case.
        type(page, R.id.register_email_edit_text, "CID@example.com");
        type(page, R.id.register_password_edit_text, "pw1234");
        // The username is still empty on this submit, which gives the generic error before any
        // duplicate check.
        register.findViewById(R.id.register_submit_btn).performClick();
        assertEquals(register.getString(R.string.helpers_error_generic), awaitDialogMessage());
        // The e-mail and password typed above stay in their fields; only the username is added for
        // the second submit.
        type(page, R.id.register_username_edit_text, "cid2");
        register.findViewById(R.id.register_submit_btn).performClick();
        assertEquals(register.getString(R.string.account_register_fail_message), awaitDialogMessage());
        assertEquals(users, server.store().users.size());
    }
}
