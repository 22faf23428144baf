/*
 * Calls SnapApi and SnapApiClient directly against the shared local server and reads each outcome
 * through Backend.Result. Its string form encodes success, or the HTTP and API statuses on
 * failure. The raw ApiCallback casts let the Object-typed Result stand in for each call's
 * model-typed callback. The model is then cast back from r.data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LocalServer;
import backend.Store;
import support.Backend;

/** The HTTP clients against the local server: success with a model, HTTP errors, legacy status, OAuth token. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    private LocalServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void v3CallDeliversItsModel() {
        Backend.Result r = new Backend.Result();
        SnapApi.getInstance().getLivingCities(Backend.context(), (ApiCallback) r);
        assertEquals("ok", r.await());
        LivingCitiesApiModel model = (LivingCitiesApiModel) r.data;
        // The count comes from the server's own store, so it holds for any seed data; only the
        // first country's English name is fixed.
        assertEquals(server.store().countries.size(), model.getCountries().size());
        assertEquals("Hong Kong", model.getCountries().get(0).getCountryName(LanguageCode.EN));
    }

    @Test
    public void httpErrorReachesOnFailureWithItsStatus() {
        Backend.Result r = new Backend.Result();
        // An id the server does not know yields HTTP 404; the 0 in the outcome is the API status.
        SnapApi.getInstance().getHomeMenu(Backend.context(), 987654, "en", null, (ApiCallback) r);
        assertEquals("fail:404:0", r.await());
    }

    @Test
    public void legacyStatusOtherThan200IsAFailureDespiteHttp200() {
        Backend.Result r = new Backend.Result();
        SnapApiClient.getInstance().fetchUserInfo(Backend.context(), Country2.Unspecified, "987654", (ApiCallback) r);
        // The HTTP status is 200 but the body's status is 404, and the client still reports
        // failure.
        assertEquals("fail:200:404", r.await());
    }

    @Test
    public void guestLoginTakesTheAccessTokenFromTheRedirect() {
        assertEquals("ok", Backend.loginGuest(1));
        // The guest is looked up by the access token the client stored. The auth token must map to
        // the same guest.
        Store.User guest = server.store().userByToken(AuthSession.getAccessToken());
        assertTrue(guest != null && guest.guest);
        assertTrue(server.store().accessTokens.containsKey(AuthSession.getAccessToken()));
        assertEquals(guest, server.store().userByToken(AuthSession.getAuthToken()));
    }
}
