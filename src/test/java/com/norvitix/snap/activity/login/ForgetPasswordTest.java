/*
 * Drives the forgotten-password screen against the local backend. Each test starts the server and
 * clears both sessions, then reaches the screen by tapping the link on the login tab. It submits
 * e-mails through the form and reads back the dialog that each submit produces.
 */
package com.norvitix.snap.activity.login;

import static com.norvitix.snap.activity.login.Screens.awaitDialogMessage;
import static com.norvitix.snap.activity.login.Screens.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvitix.snap.activity.login.forgetpassword.ForgetPasswordActivity;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.LocalServer;
import support.Backend;
import unnamed.AuthSession;
import unnamed.UserSession;

/** J7: the forgotten-password screen, reached from the login page. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Both sessions are cleared so each test starts signed out, whatever an earlier test left
        // behind.
        AuthSession.clear(Backend.context());
        UserSession.clear(Backend.context());
    }

    private ForgetPasswordActivity open() {
        RegisterLoginActivity login = RegisterLoginTest.open(0);
        login.findViewById(R.id.login_forget_password_text).performClick();
        // The started intent is reused to build the screen, so the screen gets whatever extras the
        // login page put on it.
        Intent intent = Screens.awaitStarted(login, ForgetPasswordActivity.class);
        return Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
    }

    private String submit(ForgetPasswordActivity screen, String email) {
        // Without the reset, the second submit would return at once, because the first submit's
        // dialog would still be the latest one.
        ShadowAlertDialog.reset();
        type(screen.getWindow().getDecorView(), R.id.forgot_password_page_edit_text, email);
        screen.findViewById(R.id.forgot_password_page_submit_btn).performClick();
        return awaitDialogMessage();
    }

    @Test
    public void resetForAKnownAndAnUnknownEmail() {
        server.store().addUser("hal", "hal@example.com", "pw1234");
        ForgetPasswordActivity screen = open();
        assertEquals("We have sent a link to reset your password to hal@example.com.", submit(screen, "hal@example.com"));
        // The same screen takes a second submit. An unknown address gets the generic failure text,
        // not a message that names it.
        assertEquals(screen.getString(R.string.submit_fail), submit(screen, "nobody@example.com"));
    }
}
