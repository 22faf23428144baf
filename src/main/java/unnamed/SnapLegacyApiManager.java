/*
 * Wraps the legacy Snap server API as a single shared client. Each public method turns its
 * arguments into a list of name/value pairs and hands them, with a ServerConfig.ApiEndpoint, to
 * the inherited sendRequest(). It also supplies a ResponseListener that turns the raw response
 * bytes into a parsed model and reports it through ApiCallback.onSuccess or onFailure. Most
 * listeners treat a status of 200 inside the JSON body as success and pass the HTTP status along
 * separately. The two session calls write the returned user and token into the shared AuthSession
 * and UserSession, which updateAvatarCover and getCommonParams read later.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.api.ActivitiesApiModel;
import com.norvitix.snap.lib.network.models.api.ApiModel;
import com.norvitix.snap.lib.network.models.api.CommentApiModel;
import com.norvitix.snap.lib.network.models.api.FeedbackTypeApiModel;
import com.norvitix.snap.lib.network.models.api.FollowerApiModel;
import com.norvitix.snap.lib.network.models.api.FollowingApiModel;
import com.norvitix.snap.lib.network.models.api.FreeTextTagApiModel;
import com.norvitix.snap.lib.network.models.api.NearbyPoisApiModel;
import com.norvitix.snap.lib.network.models.api.SearchDishTipsApiModel;
import com.norvitix.snap.lib.network.models.api.UpdateAvatarCoverApiModel;
import com.norvitix.snap.lib.network.models.api.UserBlackListApiModel;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;
import com.norvitix.snap.lib.network.models.api.UserListSettingApiModel;
import com.norvitix.snap.lib.network.pojo.snap.legacy.SendDeviceTokenPojo;
import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;
import com.norvitix.snap.lib.network.pojo.snap.legacy.SnapSessionPojo;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the single instance only through getInstance(). Each request method returns at
 * once, and its outcome arrives later through the ApiCallback it was given. getCommonParams is the
 * only method here that overrides the base client.
 */
public class SnapLegacyApiManager extends BaseApiClient {
    /**
     * Created on the first call to getInstance(); being static, it then stays reachable for as
     * long as the class is loaded.
     */
    private static SnapLegacyApiManager instance;
    /**
     * Monitor used only around the creation step in getInstance(), so once the instance exists,
     * calls no longer take the lock.
     */
    private static Object lock = new Object();
    /**
     * Every call except sendDeviceToken passes this mode to sendRequest(). Nothing in this class
     * reassigns it, so it stays Unspecified.
     */
    private static Country2 defaultMode = Country2.Unspecified;

    /**
     * Double-checked creation: the outer null test skips the lock after the first creation. The
     * inner test stops two threads that both saw null from each building an instance, because the
     * second one finds the first one's object once it holds the lock.
     */
    public static SnapLegacyApiManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SnapLegacyApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance() is the only way to obtain this client.
     */
    private SnapLegacyApiManager() {

    }

    /**
     * Registers this device's push token along with device, OS and location details. Unlike every
     * other request here, it passes Country2.Unspecified directly instead of defaultMode. It
     * shares the int argument 1 with postPhotoComment, searchDishTips and getFreeTextTags, where
     * the other calls pass 0.
     */
    public void sendDeviceToken(Context context, int cityId, int regionId, String iid, String pushToken, String macAddress, ServerConfig.PushProvider provider, final ApiCallback callback) {
        List<Pair<String,String>> pair = new ArrayList<>();
        // Only a positive city id is sent as a number. For example, cityId 12 sends city_id=12,
        // while 0 or -3 sends an empty city_id value; the key itself is always present.
        if (cityId > 0) {
            pair.add(new Pair<String,String>("city_id", cityId + ""));
        }else {
            pair.add(new Pair<String,String>("city_id", ""));
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceType;
        // Avoids naming the maker twice when MODEL already begins with it. For example, maker
        // "Acme" and model "Acme X1" give "Acme X1", while model "X1" gives "Acme X1". The test is
        // case-sensitive, so maker "acme" with model "Acme X1" gives "acme Acme X1".
        if (model.startsWith(manufacturer)) {
            deviceType = model;
        }else {
            deviceType = manufacturer + " " + model;
        }

        pair.add(new Pair<String,String>("device_type", deviceType));
        // os_ver carries the numeric SDK level, such as "30", turned into a string by
        // concatenation.
        pair.add(new Pair<String,String>("os_ver", Build.VERSION.SDK_INT + ""));
        pair.add(new Pair<String, String>("device_token", pushToken));
        pair.add(new Pair<String, String>("mac_address", macAddress));
        // push_provider is added only for JPUSH; for any other provider the key is left out
        // entirely rather than sent empty.
        if(provider == ServerConfig.PushProvider.JPUSH) {
            pair.add(new Pair<String,String>("push_provider", "jpush"));
        }
        // region_id is always sent, including zero or negative values, unlike the guarded city_id
        // above.
        pair.add(new Pair<String,String>("region_id", regionId + ""));
        sendRequest(context, ServerConfig.ApiEndpoint.SendDeviceToken, Country2.Unspecified, pair, null, 1, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Decodes the body with the platform default charset, then logs it at verbose
                // level before parsing.
                String strRes = new String(response.data);
                Log.v("SnapLegacyApiManager", strRes);
                SendDeviceTokenPojo serversInfoPojo = new SendDeviceTokenParser().parse(strRes);
                // A null pojo, a null Root or a null Data counts as failure, reported with API
                // status -1 and the pojo, which may itself be null.
                if (serversInfoPojo == null || serversInfoPojo.getRoot() == null || serversInfoPojo.getRoot() == null ||serversInfoPojo.getRoot().getData() == null) {
                    callback.onFailure(response.statusCode, -1, new ApiException(), serversInfoPojo);
                } else if (serversInfoPojo.getRoot().getSystem().getStatus() == 200 && "1".equals(serversInfoPojo.getRoot().getData().Succeed)) {
                    callback.onSuccess(response.statusCode, serversInfoPojo.getRoot().getSystem().getStatus(), response.data, serversInfoPojo);
                } else {
                    callback.onFailure(response.statusCode, serversInfoPojo.getRoot().getSystem().getStatus(), new ApiException(), serversInfoPojo);
                }
            }

            @Override
            public void onError(ApiError error) {
                // With a response attached, the HTTP status is reported; without one, -1 is used.
                // The API status is 0 in both cases, and the ApiError itself is passed on as the
                // cause.
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * Fetches server information. The endpoint takes no parameters of its own, and success depends
     * only on the status field inside the body.
     */
    public void getServerInfo(Context context, final ApiCallback callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.snap_server_getinfo, defaultMode, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                String strRes = new String(response.data);

                ServerInfoPojo serversInfoPojo = new ServerInfoParser().parse(strRes);
                // The try turns any exception while walking the parsed tree, such as a null pojo
                // or a missing Root, into a failure with HTTP status -1 and no payload. An
                // exception thrown by the callback's own onSuccess or onFailure is caught here as
                // well and is followed by a further onFailure call.
                try {
                    if (serversInfoPojo.getRoot().getSystem().getStatus() == 200) {
                        callback.onSuccess(response.statusCode, serversInfoPojo.getRoot().getSystem().getStatus(), response.data, serversInfoPojo);
                    } else {
                        callback.onFailure(response.statusCode, serversInfoPojo.getRoot().getSystem().getStatus(), new ApiException(), serversInfoPojo);
                    }
                } catch (Exception e) {
                    callback.onFailure(-1, 0, e, null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * Obtains a session, either as a guest for city cid or for the user already stored in
     * UserSession. On a 200 it writes the token and user ids into AuthSession and UserSession and
     * saves both. When Gson yields null, or on a transport error, it clears both sessions. A
     * non-200 status leaves the stored sessions untouched.
     */
    public void fetchSnapSession(final Context context, int cid, boolean isGuest, final ApiCallback callback) {

        List<Pair<String,String>> pair = new ArrayList<>();
        // Guest requests send only is_guest=1 and city_id. The user branch reads four fields from
        // UserSession, so a user must be stored before this call, and getRegisterCountry() must
        // return a non-null value for toString().
        if(isGuest) {
            pair.add(new Pair<String,String>("is_guest", "1"));
            pair.add(new Pair<String,String>("city_id", cid + ""));
        } else {
            pair.add(new Pair<String,String>("user_name", UserSession.getUsername()));
            pair.add(new Pair<String,String>("sso_user_id", UserSession.getSsoUserId()));
            pair.add(new Pair<String,String>("register_country", UserSession.getRegisterCountry().toString()));
            pair.add(new Pair<String,String>("email", UserSession.getEmail()));
        }

        sendRequest(context, ServerConfig.ApiEndpoint.GetSnapSession, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                String strRes = new String(response.data);
                SnapSessionPojo snapSession = null;
                Gson gson = new Gson();
                // Gson maps the body straight onto SnapSessionPojo. An empty body gives null here,
                // which leads to the branch that clears both sessions below.
                snapSession = gson.fromJson(strRes, SnapSessionPojo.class);
                if (snapSession != null) {
                    // The status is a string held in the first element of the System array and is
                    // parsed to an int before it is compared with 200.
                    int apiStatusCode = Integer.parseInt(snapSession.getRoot().getSystem()[0].getStatus());
                    if (apiStatusCode == 200) {
                        // A guest token in the first user entry replaces the stored auth token and
                        // marks the session as guest. Without one the session is only marked as
                        // non-guest, and whatever auth token was stored before stays in
                        // AuthSession.
                        if(snapSession.getRoot().getData()[0].getUser()[0].getGuestAuthToken() != null) {
                            AuthSession.setAuthToken(snapSession.getRoot().getData()[0].getUser()[0].getGuestAuthToken());
                            AuthSession.setGuest(true);
                            AuthSession.save(context);
                        } else {
                            AuthSession.setGuest(false);
                            AuthSession.save(context);
                        }

                        // The ids and name are copied from the same first user entry and saved.
                        // Later calls that read UserSession, such as the upload in
                        // updateAvatarCover, then use these values.
                        UserSession.setUserId(snapSession.getRoot().getData()[0].getUser()[0].getSnapUserId());
                        UserSession.setOrUserId(snapSession.getRoot().getData()[0].getUser()[0].getORUserId());
                        UserSession.setSsoUserId(snapSession.getRoot().getData()[0].getUser()[0].getSSOUserId());
                        UserSession.setUsername(snapSession.getRoot().getData()[0].getUser()[0].getUsername());
                        UserSession.save(context);
                        callback.onSuccess(response.statusCode, apiStatusCode, response.data, snapSession);
                    } else {
                        callback.onFailure(response.statusCode, apiStatusCode, new ApiException(), snapSession);
                    }
                } else {
                    // A body that Gson could not turn into an object wipes both sessions before
                    // the failure, with API status 0, is reported.
                    UserSession.clear(context);
                    AuthSession.clear(context);
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Transport errors also wipe both stored sessions before reporting, so the caller
                // must treat any error here as logged out.
                UserSession.clear(context);
                AuthSession.clear(context);
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * Sends the same request as the non-guest branch of fetchSnapSession, but the four user fields
     * come from the arguments instead of UserSession. It can therefore be called before any user
     * has been stored.
     */
    public void fetchSnapSessionForUser(final Context context, String userName, String ssoUserId, String registerCountry, String email, final ApiCallback callback) {
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("user_name", userName));
        pair.add(new Pair<String,String>("sso_user_id", ssoUserId));
        pair.add(new Pair<String,String>("register_country", registerCountry));
        pair.add(new Pair<String,String>("email", email));

        sendRequest(context, ServerConfig.ApiEndpoint.GetSnapSession, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                String strRes = new String(response.data);
                SnapSessionPojo snapSessionPojo = null;
                Gson gson = new Gson();
                snapSessionPojo = gson.fromJson(strRes, SnapSessionPojo.class);
                if(snapSessionPojo != null) {
                    int apiStatusCode = Integer.parseInt(snapSessionPojo.getRoot().getSystem()[0].getStatus());
                    if(apiStatusCode == 200) {
                        // Both sessions are cleared before the new values are written, so a
                        // non-guest response leaves no earlier auth token behind, unlike
                        // fetchSnapSession. The clearing happens only on status 200; any other
                        // status keeps the old sessions.
                        AuthSession.clear(context);
                        UserSession.clear(context);
                        if(snapSessionPojo.getRoot().getData()[0].getUser()[0].getGuestAuthToken() != null) {
                            AuthSession.setAuthToken(snapSessionPojo.getRoot().getData()[0].getUser()[0].getGuestAuthToken());
                            AuthSession.setGuest(true);
                            AuthSession.save(context);
                        } else {
                            AuthSession.setGuest(false);
                            AuthSession.save(context);
                        }


                        UserSession.setUserId(snapSessionPojo.getRoot().getData()[0].getUser()[0].getSnapUserId());
                        UserSession.setOrUserId(snapSessionPojo.getRoot().getData()[0].getUser()[0].getORUserId());
                        UserSession.setSsoUserId(snapSessionPojo.getRoot().getData()[0].getUser()[0].getSSOUserId());
                        UserSession.setUsername(snapSessionPojo.getRoot().getData()[0].getUser()[0].getUsername());
                        UserSession.save(context);
                        callback.onSuccess(response.statusCode, apiStatusCode, response.data, snapSessionPojo);
                    } else {
                        callback.onFailure(response.statusCode, apiStatusCode, new ApiException(), snapSessionPojo);
                    }
                } else {
                    UserSession.clear(context);
                    AuthSession.clear(context);
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                UserSession.clear(context);
                AuthSession.clear(context);
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, null, false);
    }


    /**
     * Fetches one page of the activity list, bounded by beforeId and afterId. Unlike the other
     * list calls, parsing runs on an AsyncTask, and tag is passed through to sendRequest.
     */
    public void getActivities(Context context, String beforeId, String afterId, int perPage,
                              int page, int cityId, String lang, Object tag, final ApiCallback<ActivitiesApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("before_id", beforeId));
        pair.add(new Pair<String,String>("after_id", afterId));
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        pair.add(new Pair<String,String>("page", String.valueOf(page)));
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        pair.add(new Pair<String,String>("lang", lang));
        pair.add(new Pair<String, String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.snap_activity_list, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(final ApiResponse response) {
                // Parsing moves off the thread that runs onResponse. onPostExecute then hands the
                // result to deliverResult on the main thread, so the callback runs there.
                new AsyncTask<Void, Void, ActivitiesApiModel>(){
                    @Override
                    protected void onPostExecute(ActivitiesApiModel api) {
                        deliverResult(api);
                    }

                    @Override
                    protected ActivitiesApiModel doInBackground(Void... params) {
                        return parseInBackground(params);
                    }

                    /**
                     * string -> JSONObject -> Object
                     */
                    protected ActivitiesApiModel parseInBackground(Void... params){
                        // A JSONException leaves data null, which deliverResult reports as a
                        // failure with API status 0; other exceptions are not caught here.
                        ActivitiesApiModel data = null;
                        try {
                            String strRes = new String(response.data);
                            data = ActivitiesApiModel.fromRootJsonObject(new JSONObject(strRes));

                        } catch (JSONException e) {

                        }
                        return data;
                    }

                    // A model with apiStatus 200 goes to onSuccess; any other status goes to
                    // onFailure with the model attached. A null model gives onFailure with no
                    // payload.
                    protected void deliverResult(ActivitiesApiModel data) {
                        if(data != null){
                            if (data.apiStatus != 200) {
                                callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                            } else {
                                callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                            }
                        }else{
                            callback.onFailure(response.statusCode, 0, new ApiException(), null);
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(ApiError error) {
                // Unlike the session calls, the original ApiError is not passed on. The caller
                // gets a new ApiException and only the HTTP status, or -1 when no response is
                // attached.
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }

    /**
     * Follows or unfollows the users in ssoUserIds in one request; isFollow picks action_type
     * "follow" or "unfollow". The id string is sent unchanged, so its format is up to the caller.
     */
    public void followUser(Context context, int cityId, String lang, String ssoUserIds, boolean isFollow, final ApiCallback<UserFollowApiModel> callback){
        String action = "";
        if (isFollow) {
            action = "follow";
        }else {
            action = "unfollow";
        }
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        pair.add(new Pair<String, String>("lang", lang));
        pair.add(new Pair<String,String>("sso_user_ids", ssoUserIds));
        pair.add(new Pair<String,String>("action_type", action));

        sendRequest(context, ServerConfig.ApiEndpoint.snap_user_follow, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {

                    String strRes = new String(response.data);
                    // The body is parsed into the model and its own status decides the outcome. On
                    // a non-200 status the parsed model is still handed to onFailure; a body that
                    // is not valid JSON gives onFailure with status 0 and no model.
                    UserFollowApiModel data = UserFollowApiModel.fromJSONObject(new JSONObject(strRes));

                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }


                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, null, false);
    }

    /**
     * Lists points of interest around lat/lng for one page. The distance field is fixed at 500 and
     * is_spatial is always 1. not_nearby is "0" for the current city and "1" otherwise, so
     * isCurrentCity false sends not_nearby=1.
     */
    public void getNearbyPois(Context context, double lat, double lng, int page, int perPage, int cityId, boolean isCurrentCity, String lang, Object tag, final ApiCallback<NearbyPoisApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        // Coordinates go out through String.valueOf, so 22.5 becomes "22.5". Values below 0.001 in
        // magnitude use exponent form, for example 0.0001 becomes "1.0E-4".
        pair.add(new Pair<String,String>("maplat", String.valueOf(lat)));
        pair.add(new Pair<String,String>("maplng", String.valueOf(lng)));
        pair.add(new Pair<String,String>("page", String.valueOf(page)));
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        // ret_info asks for "default,addr" on every call; it is not configurable from the caller.
        pair.add(new Pair<String,String>("ret_info", "default,addr"));
        pair.add(new Pair<String,String>("distance", "500"));
        pair.add(new Pair<String,String>("is_spatial", "1"));
        pair.add(new Pair<String,String>("not_nearby", isCurrentCity ? "0" : "1"));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.snap_poi_nearby_get_list, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    NearbyPoisApiModel data = NearbyPoisApiModel.parse(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }

    /**
     * Keyword search on the same endpoint and model as getNearbyPois. It adds keyword, chain_id
     * and search_type and leaves out the fixed distance and is_spatial fields.
     */
    public void searchNearbyPois(Context context, String query, String mapInfoId, String poiSearchType, String poiId, double lat, double lng, int perPage, int cityId, int page, boolean isCurrentCity, Object tag, final ApiCallback<NearbyPoisApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        pair.add(new Pair<String,String>("maplat", String.valueOf(lat)));
        pair.add(new Pair<String,String>("maplng", String.valueOf(lng)));
        pair.add(new Pair<String,String>("page", String.valueOf(page)));
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        pair.add(new Pair<String,String>("ret_info", "default,addr"));
        pair.add(new Pair<String,String>("keyword", query));
        // mapInfoId is what the server receives under the chain_id key.
        pair.add(new Pair<String,String>("chain_id", mapInfoId));
        pair.add(new Pair<String,String>("search_type", poiSearchType));
        pair.add(new Pair<String,String>("not_nearby", isCurrentCity ? "0" : "1"));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.snap_poi_nearby_get_list, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    NearbyPoisApiModel data = NearbyPoisApiModel.parse(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Pages through the followers of ssoUserId. It differs from getFollowings only in result_type
     * "followers", the endpoint and the model used for parsing.
     */
    public void getFollowers(Context context, String ssoUserId, int perPage, int page, int cityId, String lang, Object tag, final ApiCallback<FollowerApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("sso_user_id", ssoUserId));
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        pair.add(new Pair<String,String>("page", String.valueOf(page)));
        pair.add(new Pair<String,String>("result_type", "followers"));
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        pair.add(new Pair<String,String>("lang", lang));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.GetFollower, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    FollowerApiModel data = FollowerApiModel.fromRootJsonObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Pages through the accounts that ssoUserId follows, with result_type "followees", and parses
     * into FollowingApiModel.
     */
    public void getFollowings(Context context, String ssoUserId, int perPage, int page, int cityId, String lang, Object tag, final ApiCallback<FollowingApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("sso_user_id", ssoUserId));
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        pair.add(new Pair<String,String>("page", String.valueOf(page)));
        pair.add(new Pair<String,String>("result_type", "followees"));
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        pair.add(new Pair<String,String>("lang", lang));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.GetFollowing, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    FollowingApiModel data = FollowingApiModel.fromRootJsonObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Fetches the list settings for the current user. Besides the common parameters it sends only
     * api_sig, so the user is identified by whatever the common parameters carry.
     */
    public void getUserListSetting(Context context, Object tag, final ApiCallback<UserListSettingApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.GetUserListSetting, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    UserListSettingApiModel data = UserListSettingApiModel.fromJSONObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Sets one setting by id. The payload is a Boolean from Data[0].Succeed: true only for "1",
     * false for any other string, and null when Data is missing.
     */
    public void updateUserSetting(Context context, String settingId, String value, final ApiCallback<Boolean> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("setting_id", settingId));
        pair.add(new Pair<String,String>("value", value));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.UpdateUserSetting, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    JSONObject object = new JSONObject(strRes);
                    ApiModel api = new ApiModel();
                    api.parseStatus(object);
                    Boolean data = null;
                    // Status and payload are judged separately: a 200 with Succeed "0" still
                    // reaches onSuccess, carrying false, and a non-200 can reach onFailure
                    // carrying true.
                    JSONArray jsonArray = object.optJSONObject("Root").optJSONArray("Data");
                    if(jsonArray != null) {
                        data = jsonArray.optJSONObject(0).optString("Succeed").equals("1");
                    }
                    if (api.apiStatus != 200) {
                        callback.onFailure(response.statusCode, api.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, api.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, null, false);
    }


    /**
     * Uses the same parsing as updateUserSetting, applied to the living city. Here the callback
     * may be null; both listener methods check for that and then ignore the response.
     */
    public void setUserLivingCity(Context context, String param, final ApiCallback<Boolean> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("city_id", param));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.SetUserLivingCity, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if(callback != null){
                    try {
                        String strRes = new String(response.data);
                        JSONObject object = new JSONObject(strRes);
                        ApiModel api = new ApiModel();
                        api.parseStatus(object);
                        Boolean data = null;
                        JSONArray jsonArray = object.optJSONObject("Root").optJSONArray("Data");
                        if(jsonArray != null) {
                            data = jsonArray.optJSONObject(0).optString("Succeed").equals("1");
                        }
                        if (api.apiStatus != 200) {
                            callback.onFailure(response.statusCode, api.apiStatus, new ApiException(), data);
                        } else {
                            callback.onSuccess(response.statusCode, api.apiStatus, response.data, data);
                        }

                    } catch (JSONException e) {
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                if(callback != null) {
                    if (error.response != null) {
                        callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                    } else {
                        callback.onFailure(-1, 0, new ApiException(), null);
                    }
                }
            }
        }, null, false);
    }


    /**
     * Approves the tag on photoId with a fixed action_type of "approve" and parses the reply with
     * the blacklist model.
     */
    public void approveTag(Context context, String photoId, Object tag, final ApiCallback<UserBlackListApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("photo_id", photoId));
        pair.add(new Pair<String,String>("action_type", "approve"));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.ApproveTag, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    UserBlackListApiModel data = UserBlackListApiModel.fromRootJsonObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * page and perPage arrive as strings and are sent unchanged, so any formatting is the
     * caller's.
     */
    public void getUserBlackList(Context context, String page, String perPage, Object tag, final ApiCallback<UserBlackListApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("page", page));
        pair.add(new Pair<String,String>("per_page", perPage));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.GetUserBlackList, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    UserBlackListApiModel data = UserBlackListApiModel.fromRootJsonObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Pages comments on one photo, bounded by beforeCommentId and afterCommentId, with perPage
     * turned into a string.
     */
    public void getPhotoComments(Context context, String photoId, String beforeCommentId, String afterCommentId, int perPage, Object tag, final ApiCallback<CommentApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("photo_id", photoId));
        pair.add(new Pair<String,String>("before_photo_comment_id", beforeCommentId));
        pair.add(new Pair<String,String>("after_photo_comment_id", afterCommentId));
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.GetPhotoComment, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    CommentApiModel data = CommentApiModel.fromRootJsonObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Fetches the list of feedback reasons. The endpoint takes no parameters of its own, and tag
     * is passed on to sendRequest.
     */
    public void getFeedbackTypes(final Context context, Object tag, final ApiCallback<FeedbackTypeApiModel> callback){
        sendRequest(context, ServerConfig.ApiEndpoint.GetFeedbackType, defaultMode, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    FeedbackTypeApiModel data = FeedbackTypeApiModel.parse(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }


    /**
     * Reports a photo with a reason. block_user is sent as "1" or "0". Only the status is read
     * from the body, so the callback payload is the raw ApiResponse rather than a parsed model.
     */
    public void sendFeedback(Context context, String photoId, String reasonId, boolean isBlockUser, String reasonText, final ApiCallback callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("photo_id", photoId));
        pair.add(new Pair<String,String>("reason_id", reasonId));
        pair.add(new Pair<String,String>("custom_reason", reasonText));
        if(isBlockUser) {
            pair.add(new Pair<String,String>("block_user", "1"));
        } else {
            pair.add(new Pair<String,String>("block_user", "0"));
        }

        sendRequest(context, ServerConfig.ApiEndpoint.SendFeedback, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    JSONObject object = new JSONObject(strRes);
                    ApiModel api = new ApiModel();
                    api.parseStatus(object);
                    if (api.apiStatus != 200) {
                        // Both outcomes hand over the ApiResponse itself, so the caller can still
                        // read the full body.
                        callback.onFailure(response.statusCode, api.apiStatus, new ApiException(), response);
                    } else {
                        callback.onSuccess(response.statusCode, api.apiStatus, response.data, response);
                    }


                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, null, false);
    }


    /**
     * Posts a comment body on a photo. It passes 1 as the int argument and uses the same
     * status-only handling as sendFeedback.
     */
    public void postPhotoComment(final Context context, String photoId, String comment, final ApiCallback callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("photo_id", photoId));
        pair.add(new Pair<String,String>("body", comment));

        sendRequest(context, ServerConfig.ApiEndpoint.PostPhotoComment, defaultMode, pair, null, 1, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    JSONObject object = new JSONObject(strRes);
                    ApiModel api = new ApiModel();
                    api.parseStatus(object);
                    if (api.apiStatus != 200) {
                        callback.onFailure(response.statusCode, api.apiStatus, new ApiException(), response);
                    } else {
                        callback.onSuccess(response.statusCode, api.apiStatus, response.data, response);
                    }


                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, null, false);
    }


    /**
     * Fetches search tips for keyword. snap_poi_id is added only for a positive poiId.
     * searchActionType must be non-null, because it is compared with equals to pick the endpoint.
     */
    public void searchDishTips(Context context, String keyword, String searchActionType, int poiId, String lang, int cityId, Object tag, final ApiCallback<SearchDishTipsApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("keyword", keyword));
        pair.add(new Pair<String,String>("action_type", searchActionType));
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));
        pair.add(new Pair<String, String>("lang", lang));
        if (poiId > 0) {
            pair.add(new Pair<String,String>("snap_poi_id", String.valueOf(poiId)));
        }

        ServerConfig.ApiEndpoint apiEndpoint;
        // Only the exact string "dishname_search" selects snap_search_tips_get_list; any other
        // action type, including "DishName_search", goes to the solr variant.
        if (searchActionType.equals("dishname_search")) {
            apiEndpoint = ServerConfig.ApiEndpoint.snap_search_tips_get_list;
        }else {
            apiEndpoint = ServerConfig.ApiEndpoint.snap_search_tips_solr_get_list;
        }

        sendRequest(context, apiEndpoint, defaultMode, pair, null, 1, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    SearchDishTipsApiModel data = SearchDishTipsApiModel.parse(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }

    /**
     * Pages the free-text tag list for one city, sending per_page, page and city_id as strings.
     */
    public void getFreeTextTags(final Context context, int cityId, int page, int perPage, Object tag, final ApiCallback<FreeTextTagApiModel> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("per_page", String.valueOf(perPage)));
        pair.add(new Pair<String,String>("page", String.valueOf(page)));
        pair.add(new Pair<String,String>("city_id", String.valueOf(cityId)));

        sendRequest(context, ServerConfig.ApiEndpoint.snap_user_free_text_tag_get_list, defaultMode, pair, null, 1, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    FreeTextTagApiModel data = FreeTextTagApiModel.fromJSONObject(new JSONObject(strRes));
                    if (data.apiStatus != 200) {
                        callback.onFailure(response.statusCode, data.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, data.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tag, false);
    }

    /**
     * Changes the blacklist for ssoUserIds according to actionType. It uses the same Boolean
     * Succeed payload and status handling as updateUserSetting.
     */
    public void updateUserBlackList(Context context, String ssoUserIds, String actionType, final ApiCallback<Boolean> callback){
        List<Pair<String,String>> pair = new ArrayList<>();
        pair.add(new Pair<String,String>("sso_user_ids", ssoUserIds));
        pair.add(new Pair<String,String>("action_type", actionType));
        pair.add(new Pair<String,String>("api_sig", "YOUR_API_SIG"));

        sendRequest(context, ServerConfig.ApiEndpoint.UpdateUserBlackList, defaultMode, pair, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String strRes = new String(response.data);
                    JSONObject object = new JSONObject(strRes);
                    ApiModel api = new ApiModel();
                    api.parseStatus(object);
                    Boolean data = null;
                    JSONArray jsonArray = object.optJSONObject("Root").optJSONArray("Data");
                    if(jsonArray != null) {
                        data = jsonArray.optJSONObject(0).optString("Succeed").equals("1");
                    }
                    if (api.apiStatus != 200) {
                        callback.onFailure(response.statusCode, api.apiStatus, new ApiException(), data);
                    } else {
                        callback.onSuccess(response.statusCode, api.apiStatus, response.data, data);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.response != null) {
                    callback.onFailure(error.response.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, null, false);
    }

    /**
     * Uploads the avatar or cover photo directly with OkHttp instead of going through sendRequest(),
     * so the common parameters from getCommonParams are not added here. The multipart body lists
     * its own copies of them. Type 2 selects the cover photo; every other value selects the
     * avatar.
     */
    public void updateAvatarCover(final int KEY_USER_PHOTO_TYPE_AVATAR_COVER, final File file, final ApiCallback callback){
        // The upload and parsing run in doInBackground because OkHttp's execute() blocks the
        // calling thread; onPostExecute then delivers on the main thread.
        new AsyncTask<Void, Void, UpdateAvatarCoverApiModel>(){
            @Override
            protected void onPostExecute(UpdateAvatarCoverApiModel api) {
                super.onPostExecute(api);
                deliverResult(api);
            }

            @Override
            protected UpdateAvatarCoverApiModel doInBackground(Void... params) {
                return parseInBackground(params);
            }

            /**
             * Uploads the photo as a multipart form and parses the JSON response.
             */
            protected UpdateAvatarCoverApiModel parseInBackground(Void... params){
                UpdateAvatarCoverApiModel data = null;
                try {
                    // A new OkHttpClient is built for each upload.
                    OkHttpClient client = new OkHttpClient();

                    // The field name and method name change together. The default pair is
                    // avatar_photo with or.user.setavatarphoto; a type of 2 gives cover_photo with
                    // or.user.setcoverphoto.
                    String key = "avatar_photo";
                    String method = "or.user.setavatarphoto";
                    if (KEY_USER_PHOTO_TYPE_AVATAR_COVER == 2) {
                        key = "cover_photo";
                        method = "or.user.setcoverphoto";
                    }
                    // Each text part is created with a null media type. The auth token and sso
                    // user id are read from the sessions at upload time, so a session must have
                    // been fetched first. The file part is always labelled image/png, whatever its
                    // actual content.
                    RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"method\""),
                                    RequestBody.create(null, method))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"auth_token\""),
                                    RequestBody.create(null, AuthSession.getAuthToken()))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"sso_user_id\""),
                                    RequestBody.create(null, UserSession.getSsoUserId()))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"response_type\""),
                                    RequestBody.create(null, "json"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_sig\""),
                                    RequestBody.create(null, "YOUR_UPLOAD_API_SIG"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"app_type\""),
                                    RequestBody.create(null, "snapandroidv1"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"app_ver\""),
                                    RequestBody.create(null, "2.0"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_ver\""),
                                    RequestBody.create(null, "500"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_key\""),
                                    RequestBody.create(null, "YOUR_API_KEY"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_token\""),
                                    RequestBody.create(null, "YOUR_API_TOKEN"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\""+ key +"\"; filename=\"" + file.getName() + "\""),
                                    RequestBody.create(MediaType.parse("image/png"), file))
                            .build();

                    // The base URL depends on the stored register country. A null base URL ends
                    // the task with no data, which deliverResult reports as failure.
                    String urlBase = ServerConfig.getApiUrl(UserSession.getRegisterCountry());
                    if(urlBase == null){
                        return data;
                    }
                    String url = urlBase + "/api/api.htm";
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();

                    // Only the presence of a body is checked here; the HTTP status code of the
                    // response is not read.
                    Response response = client.newCall(request).execute();
                    if (response.body() != null) {
                        data = UpdateAvatarCoverApiModel.parse(new JSONObject(response.body().string()));
                    }

                } catch (IOException|JSONException e) {
                    // IO and JSON errors are printed and leave data null, which becomes a failure
                    // in deliverResult.
                    e.printStackTrace();
                }
                return data;
            }

            // Any parsed model is reported as success with the HTTP status fixed at 200 and null
            // raw bytes, whatever its apiStatus. Only a missing model is a failure, with -1. A
            // null callback makes this a no-op.
            protected void deliverResult(UpdateAvatarCoverApiModel data) {
                if(callback != null) {
                    if (data != null) {
                        callback.onSuccess(200, data.apiStatus, null, data);
                    } else {
                        callback.onFailure(-1, 0, new ApiException(), null);
                    }
                }
            }
        }.execute();
    }



    /**
     * Builds the parameters common to this client's requests. lang comes from the base client's
     * current language, app_ver from the installed package, response_type is always json, and
     * api_token is always "IGNORE".
     */
    @Override
    protected ArrayList<Pair<String, String>> getCommonParams(Context context) {
        ArrayList<Pair<String,String>> list = new ArrayList<>();
        list.add(new Pair<String,String>("lang", super.getCurrentLanguage().getLangCode()));

        // The catch still adds an app_ver entry, so the list has the same keys whether or not the
        // package lookup succeeds.
        try {
            list.add(new Pair<String,String>("app_ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            list.add(new Pair<String,String>("app_ver", ServerConfig.activeCdnHost));
            e.printStackTrace();
        }

        list.add(new Pair<String,String>("api_ver", ServerConfig.activeApiHost));
        list.add(new Pair<String,String>("api_token", "IGNORE"));
        list.add(new Pair<String,String>("app_type", ServerConfig.activeWebHost));
        list.add(new Pair<String,String>("response_type", "json"));

        // auth_token is added only when a token is stored, so requests made before any session has
        // been fetched carry no auth_token key at all.
        if(AuthSession.getAuthToken() != null) {
            list.add(new Pair<String,String>("auth_token", AuthSession.getAuthToken()));
        }

        return list;
    }
}
