/*
 * Checks the Nearby list against locations fed to the app's location tracker. setUp starts the
 * backend as a guest, loads the cities and enables both providers on the LocationManager the
 * tracker uses. fix then delivers a GPS location of a chosen age. open builds NearbyActivity and
 * returns its list view, whose row texts the tests poll with SearchScreens.rows.
 */
package com.norvitix.snap.activity.nearby;

import static com.norvitix.snap.activity.search.SearchScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.norvitix.snap.activity.search.SearchScreens;
import com.norvitix.snap.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import support.Backend;
import unnamed.LocationHelper;

/** J27: Nearby lists the city's restaurants by distance from the device's location. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        Backend.start();
        Backend.loginGuest(1);
        SearchScreens.loadCities();
        // the location service the app's tracker was made with
        Context tracker = LocationHelper.getInstance(Backend.context()).getContext();
        // Taken from the tracker's own context, so the simulated fixes reach the same manager the
        // tracker listens to.
        gps = shadowOf((LocationManager) tracker.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A gps fix at the point, taken ageMillis ago. */
    private void fix(double lat, double lng, long ageMillis) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Backdating the fix's time is how a test makes it old: an ageMillis of 120000 gives a fix
        // two minutes old.
        here.setTime(System.currentTimeMillis() - ageMillis);
        // Robolectric hands the location to registered listeners and keeps it as the provider's
        // last known location.
        gps.simulateLocation(here);
    }

    private static View open() {
        Intent intent = new Intent(Backend.context(), NearbyActivity.class).putExtra("name", "Nearby");
        return Robolectric.buildActivity(NearbyActivity.class, intent).setup().get().findViewById(R.id.waterfull_view);
    }

    @Test
    public void restaurantsAreOrderedByDistanceFromTheLocation() {
        // In Tsim Sha Tsui: Trattoria Nathan is closest, then Mong Kok's Sweet Corner.
        fix(22.3000, 114.1700, 0);
        View list = open();
        // Polls until the list shows more than four rows, by which time the results have arrived.
        Backend.waitFor(() -> rows(list).size() > 4);

        List<String> names = new ArrayList<>();
        // Restaurant rows read "name (district)", which tells them apart from the other rows.
        for (String t : rows(list)) if (t.contains(" (")) names.add(t);
        assertEquals("[Trattoria Nathan (Tsim Sha Tsui), Sweet Corner (Mong Kok), Harbour Dim Sum House (Central), Sakura Sushi Bar (Causeway Bay)]",
                names.toString());
        // One row is the distance text: a number followed by the metre unit string.
        assertTrue(rows(list).contains("303" + Backend.context().getString(R.string.displacement_m)));
    }

    @Test
    public void withoutLocationServicesItAsksToTurnThemOn() {
        // An old fix is not used; a fresh one can't be had with both providers off.
        fix(22.3000, 114.1700, 120000);
        // Switched off after the fix is delivered, so the old fix stays the last known location
        // while nothing newer can come.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View list = open();
        Backend.waitFor(() -> rows(list).contains(Backend.context().getString(R.string.no_result_nearby_no_gps)));
    }
}
