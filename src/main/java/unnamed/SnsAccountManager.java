/*
 * Drives sign-in flows that chain asynchronous calls: a session fetch from SnapLegacyApiManager,
 * logons and account mapping through SnapApiClient, and an inner AsyncTask that reads an OAuth
 * access token from a 302 redirect. Each public method passes a new ApiCallback down the chain and
 * forwards the final outcome to the caller's callback. Shared state lives in UserSession and
 * AuthSession: failures either restore a saved guest session or clear both, and addHeaders signs
 * this client's requests with the stored access token. The class is a lazily created singleton
 * obtained through getInstance.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Sign up related operations</p>
 */
public class SnsAccountManager extends BaseApiClient {

    /**
     * Created on the first getInstance call; the constructor is private, so this is the only
     * instance.
     */
    private static SnsAccountManager instance = null;
    private static Object lock = new Object();
    public static SnsAccountManager getInstance() {
        if (instance == null) {
            // The second null check under the lock keeps two threads that both saw null from
            // creating two instances.
            synchronized (lock) {
                if (instance == null) {
                    instance = new SnsAccountManager();
                }
            }
        }
        return instance;
    }

    private SnsAccountManager() {

    }

    /**
     * <p>Fetches a session, then requests an access token and the current user in the background.</p>
     *
     * @param context
     * @param callback
     */
    public void authorize(final Context context, final ApiCallback callback) {

        // Its fetchSnapSession starts the chain; the token is requested only after that call
        // succeeds.
        final SnapLegacyApiManager legacyApiManager = SnapLegacyApiManager.getInstance();

        // Session is fetched with id 0 and false. On success, the token task and the current-user
        // fetch are started; the caller hears the token task's outcome.
        legacyApiManager.fetchSnapSession(context, 0, false, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                // A fresh task each time, since an AsyncTask can be executed only once.
                TokenFetchTask tokenTask = new TokenFetchTask();
                tokenTask.context = context;
                tokenTask.callback = new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                        callback.onSuccess(statusCode, errorCode, responseBody, apiResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                        callback.onFailure(statusCode, errorCode, exception, apiResponse);
                    }
                };
                // execute returns at once, so the current-user fetch below starts before the token
                // request finishes.
                tokenTask.execute();

                SnapApiClient.getInstance().fetchCurrentUser(context, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {

                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                // A session failure skips the token task entirely; unlike authorizeWithId, the
                // sessions are left as they are.
                callback.onFailure(statusCode, errorCode, exception, apiResponse);
            }
        });
    }

    /**
     * Same chain as authorize but for a given user id with the flag true, without a current-user
     * fetch, and clearing both sessions on any failure before reporting it.
     */
    public void authorizeWithId(final Context context, int userId, final ApiCallback callback) {

        final SnapLegacyApiManager legacyApiManager = SnapLegacyApiManager.getInstance();

        legacyApiManager.fetchSnapSession(context, userId, true, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                // As in authorize, a new task per attempt; here its failure also clears both
                // sessions.
                TokenFetchTask tokenTask = new TokenFetchTask();
                tokenTask.context = context;
                tokenTask.callback = new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                        callback.onSuccess(statusCode, errorCode, responseBody, apiResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                        // Clearing before the callback means the caller already sees a signed-out
                        // state when onFailure runs.
                        UserSession.clear(context);
                        AuthSession.clear(context);
                        callback.onFailure(statusCode, errorCode, exception, apiResponse);
                    }
                };
                tokenTask.execute();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                // A session failure clears both sessions, which authorize does not do.
                UserSession.clear(context);
                AuthSession.clear(context);
                callback.onFailure(statusCode, errorCode, exception, apiResponse);
            }
        });
    }

    /************************ SNS user related methods ***********************/

    public void connectAccount(final Context context, int accountType, String username, String password, final ApiCallback callback) {

        // Password logon comes first; only on its success is the access token fetched, so the
        // caller hears either the logon failure or the fetchAccessToken outcome.
        SnapApiClient.getInstance().logOnWithPassword(context, accountType, username, password, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                fetchAccessToken(context, callback);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                // A logon failure is forwarded unchanged; no session is cleared or restored on
                // this path.
                callback.onFailure(statusCode, errorCode, exception, apiResponse);
            }
        });
    }

    /**
     * Logs on with SNS credentials through logOnWeibo and picks the next step from the returned
     * model: a linked account goes to fetchAccessToken, an account whose email is already used is
     * mapped first, and other empty results are reported. On the failure paths inside this method
     * a guest gets the saved session back.
     */
    public void loginWithSns(final Context context, final int snsAccountType, final String snsUserId,
                             final String snsAccessToken, final String snsDisplayName, final String snsEmail, final ApiCallback callback) {

        // In guest mode the auth token is blanked first (not saved), so the logon starts with an
        // empty auth token instead of the guest one.
        if (AuthSession.isGuest()) {
            AuthSession.setAuthToken("");
        }

        SnapApiClient.getInstance().logOnWeibo(context, snsAccountType, snsUserId, snsAccessToken, snsDisplayName, snsEmail, true, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                // The cast assumes logOnWeibo delivers an SNSConnectedUserApiModel as apiResponse.
                SNSConnectedUserApiModel result = (SNSConnectedUserApiModel) apiResponse;
                // If the result or its ConnectedUser is null, onFailure is invoked.
                if ((result != null) && (result.ConnectedUser != null)) {
                    // SSOUserId and AuthToken both empty selects one of the three branches below
                    // by the result's flags; if either is non-empty the method goes straight to
                    // fetchAccessToken.
                    if (result.ConnectedUser.SSOUserId.isEmpty() && result.AuthToken.isEmpty()) {
                        // Only the exact string "1" counts as set; null or any other value falls
                        // through to the next check.
                        if ((result.AccountNotReadyForMapping != null) && (result.AccountNotReadyForMapping.equals("1"))) {
                            if (AuthSession.isGuest()) {
                                // The guest's saved user and auth sessions are reloaded, undoing
                                // the blanked auth token from the start of the method.
                                UserSession.restore(context);
                                AuthSession.restoreSession(context);
                            }
                            // A bare Exception carries no message, so the caller must read the
                            // reason from apiResponse.
                            callback.onFailure(statusCode, errorCode, new Exception(), apiResponse);
                        } else if (result.SNSEmailAlreadyUsed != null && result.SNSEmailAlreadyUsed.equals("1")) {
                            // merge account
                            SnapApiClient.getInstance().mapWeiboAccount(context, snsAccountType, result.SuggestedUsername, "", snsUserId, snsAccessToken, snsDisplayName, snsEmail, "", "", new ApiCallback() {
                                @Override
                                public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                                    // Mapping reuses the SNS credentials with the server's
                                    // SuggestedUsername and empty strings for the other fields;
                                    // once it succeeds the access token is fetched as for an
                                    // already linked account.
                                    fetchAccessToken(context, callback);
                                }

                                @Override
                                public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                                    // A guest gets the saved guest session back. Otherwise the
                                    // sessions are cleared.
                                    if (AuthSession.isGuest()) {
                                        UserSession.restore(context);
                                        AuthSession.restoreSession(context);
                                    } else {
                                        UserSession.clear(context);
                                        AuthSession.clear(context);
                                    }
                                    callback.onFailure(statusCode, errorCode, exception, apiResponse);
                                }
                            });
                        } else {

                            // Neither flag is set: the session is rolled back, yet the caller gets
                            // onSuccess with the unmapped result, so it must inspect apiResponse
                            // to tell this case from a completed login.
                            if (AuthSession.isGuest()) {
                                UserSession.restore(context);
                                AuthSession.restoreSession(context);
                            } else {
                                UserSession.clear(context);
                                AuthSession.clear(context);
                            }

                            callback.onSuccess(statusCode, errorCode, responseBody, apiResponse);

                        }
                    } else {
                        fetchAccessToken(context, callback);
                    }
                } else {
                    // Only a guest gets a restore here; a non-guest keeps whatever state the logon
                    // left.
                    if (AuthSession.isGuest()) {
                        UserSession.restore(context);
                        AuthSession.restoreSession(context);
                    }
                    callback.onFailure(statusCode, errorCode, new Exception(), apiResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                // The logon call itself failed; same guest-only restore as above.
                if (AuthSession.isGuest()) {
                    UserSession.restore(context);
                    AuthSession.restoreSession(context);
                }
                callback.onFailure(statusCode, errorCode, exception, apiResponse);
            }
        });
    }

    /**
     * Mirrors loginWithSns step for step, but logs on through logOnQq and maps through
     * mapQqAccount.
     */
    public void registerWithSns(final Context context, final int snsAccountType, final String snsUserId,
                             final String snsAccessToken, final String snsDisplayName, final String snsEmail, final ApiCallback callback) {

        if (AuthSession.isGuest()) {
            // Same blanking as in loginWithSns, so the logon does not carry the guest token.
            AuthSession.setAuthToken("");
        }

        SnapApiClient.getInstance().logOnQq(context, snsAccountType, snsUserId, snsAccessToken, snsDisplayName, snsEmail, true, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                SNSConnectedUserApiModel result = (SNSConnectedUserApiModel) apiResponse;
                if ((result != null) && (result.ConnectedUser != null)) {
                    // Same decision as in loginWithSns: both empty picks a branch by flags,
                    // otherwise the token is fetched.
                    if (result.ConnectedUser.SSOUserId.isEmpty() && result.AuthToken.isEmpty()) {
                        if ((result.AccountNotReadyForMapping != null) && (result.AccountNotReadyForMapping.equals("1"))) {
                            if (AuthSession.isGuest()) {
                                UserSession.restore(context);
                                AuthSession.restoreSession(context);
                            }
                            callback.onFailure(statusCode, errorCode, new Exception(), apiResponse);
                        } else if (result.SNSEmailAlreadyUsed != null && result.SNSEmailAlreadyUsed.equals("1")) {
                            // merge account
                            SnapApiClient.getInstance().mapQqAccount(context, snsAccountType, result.SuggestedUsername, "", snsUserId, snsAccessToken, snsDisplayName, snsEmail, "", "", new ApiCallback() {
                                @Override
                                public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                                    // A successful QQ mapping continues into fetchAccessToken, the
                                    // same as a directly linked account.
                                    fetchAccessToken(context, callback);
                                }

                                @Override
                                public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                                    if (AuthSession.isGuest()) {
                                        UserSession.restore(context);
                                        AuthSession.restoreSession(context);
                                    } else {
                                        UserSession.clear(context);
                                        AuthSession.clear(context);
                                    }
                                    callback.onFailure(statusCode, errorCode, exception, apiResponse);
                                }
                            });
                        } else {

                            // As in loginWithSns, success is reported here even though the session
                            // was restored or cleared.
                            if (AuthSession.isGuest()) {
                                UserSession.restore(context);
                                AuthSession.restoreSession(context);
                            } else {
                                UserSession.clear(context);
                                AuthSession.clear(context);
                            }

                            callback.onSuccess(statusCode, errorCode, responseBody, apiResponse);

                        }
                    } else {
                        fetchAccessToken(context, callback);
                    }
                } else {
                    if (AuthSession.isGuest()) {
                        UserSession.restore(context);
                        AuthSession.restoreSession(context);
                    }
                    callback.onFailure(statusCode, errorCode, new Exception(), apiResponse);
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {
                if (AuthSession.isGuest()) {
                    UserSession.restore(context);
                    AuthSession.restoreSession(context);
                }
                callback.onFailure(statusCode, errorCode, exception, apiResponse);
            }
        });

    }

    /**
     * Order is token task, then session fetch with id 0 and false, then a current-user fetch
     * started without waiting. Any failure clears the sessions (a guest session is not restored)
     * before reporting.
     */
    private void fetchAccessToken(final Context context, final ApiCallback callback) {
        // A new task per call; its callback is set before execute because onPostExecute calls it
        // without a null check.
        TokenFetchTask task = new TokenFetchTask();
        task.context = context;
        task.callback = new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {

                // The session is fetched only after the token is saved, with the same id 0 and
                // false as authorize.
                SnapLegacyApiManager.getInstance().fetchSnapSession(context, 0, false, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {
                        // Fire-and-forget: both outcomes are ignored, and the onSuccess below runs
                        // without waiting for it.
                        SnapApiClient.getInstance().fetchCurrentUser(context, new ApiCallback() {
                            @Override
                            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, Object apiResponse) {

                            }

                            @Override
                            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {

                            }
                        });
                        // Reports the session fetch's status and response, not the token task's.
                        callback.onSuccess(statusCode, errorCode, responseBody, apiResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {

                        UserSession.clear(context);
                        AuthSession.clear(context);
                        // A failed session fetch also clears both sessions, though the access
                        // token had already been saved.
                        callback.onFailure(statusCode, errorCode, exception, apiResponse);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception exception, Object apiResponse) {

                // Clearing happens before the callback, so onFailure runs with both sessions
                // already cleared.
                UserSession.clear(context);
                AuthSession.clear(context);
                callback.onFailure(statusCode, errorCode, exception, apiResponse);
            }
        };
        task.execute();
    }

    /**
     * No common parameters are added to this client's requests.
     */
    @Override
    protected ArrayList<Pair<String, String>> getCommonParams(Context context) {
        return new ArrayList<>();
    }

    /**
     * Writes into and returns the caller's own map, replacing any existing Authorization entry;
     * the endpoint argument is not used.
     */
    @Override
    public Map<String, String> addHeaders(HashMap<String,String> header, ServerConfig.ApiEndpoint apiEndpoint) {
        Map<String, String> headers = header;

        // Uses the access token obtained by TokenFetchTask, whereas the token request itself is
        // signed with the auth token.
        String authStr = "Bearer " + AuthSession.getAccessToken();
        headers.put("Authorization", authStr);

        return headers;
    }

    /**
     * Inner, non-static class, so each task holds a reference to the manager that created it. It
     * repeats AuthorizeTask's token request without re-sending any request, and its callback must
     * be set.
     */
    class TokenFetchTask extends AsyncTask<Void,Void,Object> {

        public ApiCallback callback = null;
        public Context context;
        /**
         * Set by requestToken in the background and read by onPostExecute; on success it is always
         * 302.
         */
        private int statusCode;

        private TokenFetchTask() {
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Runs off the main thread; the returned object goes to onPostExecute.
            return requestToken(params);
        }

        /**
         * Returns the token string on success or an IOException describing the failure; nothing is
         * thrown to doInBackground.
         */
        protected Object requestToken(Void... params) {
            try {

                final StringBuilder urlBuff = new StringBuilder()
                        .append(ServerConfig.getBaseUrl())
                        .append("/oauth2/authorize?response_type=token")
                        .append("&client_id=")
                        .append(ServerConfig.activeWebHost)
                        .append("&redirect_uri=http://www.photo-app.example/authcallback");

                // Redirects are handled manually to read the token from the Location header
                URL url = new URL(urlBuff.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.addRequestProperty("Authorization", "Bearer " + AuthSession.getAuthToken());
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.connect();


                statusCode = urlConnection.getResponseCode();
                // Any other status, including 200, is a failure because the token is only read
                // from a redirect.
                if (statusCode == 302) {
                    String redirectionUrl = urlConnection.getHeaderField("Location");
                    if (redirectionUrl != null) {
                        // Takes the text between "access_token=" and the next "&" (or the end). For example,
                        // "...#access_token=abc123&token_type=bearer" gives "abc123".
                        String newToken = redirectionUrl
                                .substring(redirectionUrl.indexOf("access_token=")
                                        + "access_token=".length());
                        newToken = newToken.indexOf("&") >= 0 ? newToken.substring(0, newToken.indexOf("&")) : newToken;

                        // Stored and saved before onPostExecute runs, so the token is already in
                        // AuthSession when any callback fires.
                        AuthSession.setAccessToken(newToken);
                        AuthSession.save(context);
                        urlConnection.disconnect();

                        return newToken;
                    } else {
                        // Returned, not thrown, so onPostExecute routes it to onFailure.
                        return new IOException("Redirected response missing Location.");
                    }
                } else {
                    return new IOException("Should only accept HTTP 302 but received HTTP "
                            + statusCode + " instead");
                }
            } catch (MalformedURLException e) {
                return e;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {

            if (result instanceof Exception) {
                // Failures pass zero codes; the HTTP status appears only in the exception message.
                callback.onFailure(0, 0, (Exception) result, null);
            } else {
                // The token string is not passed on; only AuthSession holds it.
                callback.onSuccess(statusCode, 0, null, null);
            }
        }
    }
}
