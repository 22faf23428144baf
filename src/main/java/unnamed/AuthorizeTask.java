/*
 * Obtains an OAuth access token off the main thread and then re-sends a held request. requestToken
 * signs the authorize URL with the stored auth token, expects an HTTP 302 and takes access_token
 * from its Location header, then stores and saves it in AuthSession. Failures are returned as
 * Exception values instead of being thrown, and onPostExecute tells the outcomes apart by type.
 * Callers build the task with create, may set callback, then execute it once.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Requests an access token through the OAuth authorize redirect.
 */
public class AuthorizeTask extends AsyncTask<Void,Void,Object> {
    /**
     * Optional: both paths of onPostExecute check it for null.
     */
    public ApiCallback callback = null;
    public Context context;
    /**
     * Set by requestToken in the background and read in onPostExecute, where the success path
     * always sees 302.
     */
    private int statusCode;
    /**
     * Request sent again through the default client once a token is stored; null skips that step.
     */
    Request<?> user;

    @Override
    protected Object doInBackground(Void... params) {
        return requestToken(params);
    }

    private AuthorizeTask(Context context, Request<?> user) {
        this.context = context;
        this.user = user;
    }

    public static AuthorizeTask create(Context context, Request<?> user) {
        return new AuthorizeTask(context, user);
    }

    protected Object requestToken(Void... params) {
        try {

            final StringBuilder urlBuff = new StringBuilder()
                    .append(ServerConfig.getBaseUrl())
                    .append("/oauth2/authorize?response_type=token").append("&client_id=").append(ServerConfig.activeWebHost)
                    .append("&redirect_uri=http://www.photo-app.example/authcallback");

            // Redirects are handled manually to read the token from the Location header
            URL url = new URL(urlBuff.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.addRequestProperty("Authorization", "Bearer " + AuthSession.getAuthToken());
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();


            statusCode = urlConnection.getResponseCode();
            if (statusCode == 302) {
                String redirectionUrl = urlConnection.getHeaderField("Location");
                if (redirectionUrl != null) {
                    String newToken = redirectionUrl.
                            substring(redirectionUrl.indexOf("access_token=") + "access_token=".length());
                    // Cuts at the first "&", so "abc&token_type=bearer" leaves "abc"; with no "&"
                    // the whole remainder is kept.
                    int tokenEnd = newToken.indexOf("&");
                    if (tokenEnd >= 0) {
                        newToken = newToken.substring(0, tokenEnd);
                    }

                    AuthSession.setAccessToken(newToken);
                    // Saved before onPostExecute runs, so the token is already stored when the
                    // held request is re-sent.
                    AuthSession.save(context);
                    urlConnection.disconnect();

                    return newToken;
                } else {
                    return new IOException("Redirected response missing Location.");
                }
            } else {
                return new IOException("Should only accept HTTP 302 but received " +
                        "HTTP " + statusCode + " instead");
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
            if(callback != null) {
                // Zero codes are passed; the HTTP status appears only in the exception message,
                // and only for a non-302 reply.
                callback.onFailure(0, 0, (Exception) result, null);
            }
        } else {

            if(user != null) {
                // Sent before the callback hears of success.
                BaseApiClient.getDefault().sendRequest(user);
            }

            if(callback != null) {
                callback.onSuccess(statusCode, 0, null, null);
            }

        }
    }

}
