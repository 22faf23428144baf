/*
 * Tests the splash screen's routing against a local backend whose stored server info each test
 * rewrites before launching. setUp keeps the backend's original ServerInfo and installs a fresh
 * one, so each test sets only the fields it needs and tearDown puts the original back. launch
 * builds the activity, checks that the first service it started is the assets update service, and
 * runs that service by hand. Each test then polls with Backend.waitFor until the splash finishes
 * or a dialog appears, and checks where it went.
 */
package com.norvitix.snap.activity.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvitix.snap.activity.welcome.WelcomeActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.LocalServer;
import backend.Store;
import support.Backend;
import unnamed.CityManager;
import unnamed.CountryRepository;

/** J1: the launcher asks the server for its info and routes on, or stops with a dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private LocalServer server;
    /**
     * The record the backend held before the test. tearDown restores it so later tests see the
     * server info unchanged.
     */
    private Store.ServerInfo saved;

    @Before
    public void setUp() {
        server = Backend.start();
        saved = server.store().serverInfo;
        // The new record copies only msg from the saved one, so status, isAppVerCompat and url
        // keep whatever the new object starts with until a test sets them.
        Store.ServerInfo info = new Store.ServerInfo();
        info.msg = saved.msg;
        server.store().serverInfo = info;
    }

    @After
    public void tearDown() {
        // @After runs even when the test body fails, so a failing test still leaves the original
        // server info in place.
        server.store().serverInfo = saved;
    }

    /** Starts the splash and runs the update service it starts, as Android would. */
    private static SplashScreenActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // getNextStartedService takes the earliest queued service intent. If the splash started
        // none, the next line throws, and if it started another service the assertion fails.
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(AppAssetsUpdateIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the test creates the service
        // with the same intent and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(AppAssetsUpdateIntentService.class, service).create().startCommand(0, 1);
        return splash;
    }

    private static AlertDialog awaitDialog() {
        // Polls until some alert dialog has been shown, then returns the newest one.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstRunGoesToWelcomeWithTheCityListSaved() {
        SplashScreenActivity splash = launch();
        // The splash finishes only after it has routed on, so waiting for isFinishing ensures the
        // started activity is queued before it is read.
        Backend.waitFor(() -> splash.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The fetch is only written once the saved country count equals the backend store's count.
        Backend.waitFor(() -> CountryRepository.getInstance(splash).getCityList(splash, null).getCountries().size() == server.store().countries.size());
        // Checks the saved names as well as the count: city id 2 must read Shanghai in English.
        assertEquals("Shanghai", CityManager.getInstance(splash).getCityName(2, unnamed.LanguageCode.EN));
    }

    @Test
    public void serverFaultShowsTheErrorDialogAndGoesNowhere() {
        // A 500 status makes the server-info request fail, so the splash must show the
        // Connection_fail message instead of routing.
        server.store().serverInfo.status = 500;
        SplashScreenActivity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals(splash.getString(R.string.Connection_fail), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog delivers button clicks through a main-looper message
        assertTrue(splash.isFinishing());
        // Confirming the error dialog finishes the splash without starting any other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forceUpdateOffersOnlyTheUpdate() {
        // Setting isAppVerCompat to "0" together with a url forces the update. The dialog then
        // hides its negative button, so no choice to continue is offered.
        server.store().serverInfo.isAppVerCompat = "0";
        server.store().serverInfo.url = "http://update.example/snap";
        SplashScreenActivity splash = launch();
        AlertDialog dialog = awaitDialog();
        assertEquals("Please update the app.", shadowOf(dialog).getMessage().toString());
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://update.example/snap", next.getDataString());
        // The browser intent must be the only activity started, with nothing queued after it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
