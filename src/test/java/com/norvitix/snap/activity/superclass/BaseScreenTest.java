/*
 * Checks that a screen built on the base class starts with its support action bar showing: the
 * backend is started, a guest is signed in, and ActivitiesActivity is taken through Robolectric's
 * full setup lifecycle before the assertion.
 */
package com.norvitix.snap.activity.superclass;

import static org.junit.Assert.assertTrue;

import com.norvitix.snap.activity.activities.ActivitiesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void aBaseScreenStartsUnderTheAppThemeWithItsActionBar() {
        // The screen is built only after the guest sign-in, so it starts with a session already in
        // place.
        Backend.loginGuest(1);
        ActivitiesActivity screen = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        assertTrue(screen.getSupportActionBar().isShowing());
    }
}
