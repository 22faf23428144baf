/*
 * A client for the app's backend REST endpoints, with one asynchronous method per endpoint on a
 * lazily created singleton. Each request method puts its arguments into keyed string maps, lists
 * of string pairs or a JSON body string, then passes them to the inherited sendRequest along with
 * an endpoint, a scope and an integer action code. The reply comes back through an anonymous
 * ResponseListener, which decodes the body bytes and builds a model with the model's own parser,
 * org.json or Gson. It then calls the caller's ApiCallback with onSuccess, or with onFailure when
 * parsing gives nothing; errors report the HTTP status when the error carries a response and -1
 * when it does not. The addHeaders and getCommonParams overrides give a bearer Authorization
 * header, an Accept-Language header and no common parameters.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.ExploreCity;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.BannerApiModel;
import com.norvitix.snap.lib.network.models.api.BookmarkInfoApiModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.ConditionApiModel;
import com.norvitix.snap.lib.network.models.api.CuisinesApiModel;
import com.norvitix.snap.lib.network.models.api.DealsCouponApiModel;
import com.norvitix.snap.lib.network.models.api.DeepLinkModel;
import com.norvitix.snap.lib.network.models.api.DistrictsApiModel;
import com.norvitix.snap.lib.network.models.api.EditorPickApiModel;
import com.norvitix.snap.lib.network.models.api.EditorPickInfoApiModel;
import com.norvitix.snap.lib.network.models.api.FilterStatisticApiModel;
import com.norvitix.snap.lib.network.models.api.HomeMenuApiModel;
import com.norvitix.snap.lib.network.models.api.LandmarkApiModel;
import com.norvitix.snap.lib.network.models.api.LikedUserApiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.models.api.MapEngineApiModel;
import com.norvitix.snap.lib.network.models.api.NewFollowingApiModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;
import com.norvitix.snap.lib.network.models.api.PoiStatusApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPopularApiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.lib.network.models.api.SearchTipsApiModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;
import com.norvitix.snap.lib.network.models.api.TopicApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods return nothing and report only through the callback they receive. The tag
 * argument that many of them take is passed to sendRequest untouched, except where a method puts
 * some other value in that slot.
 */
public class SnapApi extends BaseApiClient {
    /**
     * Built on the first getInstance call and reused after that; the private constructor leaves
     * getInstance as the only way to get one.
     */
    private static SnapApi instance;

    /**
     * Monitor used only by getInstance, so that two threads asking for the instance at the same
     * moment do not both construct it.
     */
    private static Object lock = new Object();
    /**
     * Scope handed to sendRequest by most methods. It stays Unspecified because this private field
     * is never reassigned in the class. Methods that need a country get one elsewhere: from
     * CountryHelper, from UserSession or from the caller.
     */
    private static Country2 defaultScope = Country2.Unspecified;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists. The
     * inner test, run while holding lock, stops a thread that waited on the lock from building a
     * second instance after the first thread already made one.
     */
    public static SnapApi getInstance() {
        if (instance == null) {
            synchronized (lock) {

                if (instance == null) {
                    instance = new SnapApi();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing to set up: the only fields declared here are static, so the constructor exists to
     * stop code outside the class from creating clients.
     */
    private SnapApi() {

    }

    /**
     * This client adds no common params. A new empty list is returned on every call, so adding to
     * it does not affect later requests.
     */
    @Override
    protected ArrayList<Pair<String, String>> getCommonParams(Context context) {
        return new ArrayList<Pair<String, String>>();
    }

    /**
     * Fills the map the caller passes in and returns that same map, so the headers are added in
     * place rather than to a copy. The switch has only a default branch, so the endpoint argument
     * does not change which headers are written.
     */
    @Override
    public Map<String, String> addHeaders(HashMap<String, String> header, ServerConfig.ApiEndpoint endpoint) {
        switch (endpoint) {
            default:
                // Only the word present is logged, at verbose level, never the token text, so logs
                // show which credential exists without exposing it. Both tokens are checked, but
                // only the access token reaches the header.
                if (AuthSession.getAuthToken() != null)
                    Log.v("Authorization-LegacyUserAuthToken", "present");
                if (AuthSession.getAccessToken() != null)
                    Log.v("Authorization-OAuthAccessToken", "present");
                // String concatenation turns a null access token into the literal value Bearer
                // null, so the header is written even when getAccessToken returns null. Any
                // Authorization entry already in the map is replaced by this put.
                header.put("Authorization", "Bearer " + AuthSession.getAccessToken());

        }
        // Placed after the switch so it applies whatever the endpoint is; the code comes from the
        // language the base class reports as current when the request is built.
        header.put("Accept-Language", super.getCurrentLanguage().getLangCode());

        return header;
    }

    /**
     * Sends the caller's pair list unchanged, with no body string and action code 0, and parses
     * the reply as a photo search result. No tag is passed, unlike most of the list methods
     * further down.
     */
    public void getHomeFeed(Context context, ArrayList<Pair<String, String>> query, final ApiCallback<SearchPhotoApiModel> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetHomeFeed, defaultScope, query, null, 0, new ResponseListener() {

            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Parsing runs in doInBackground on a worker thread, and the callback is called
                // from onPostExecute, which AsyncTask runs on the main thread. Callers therefore
                // get their result on the main thread even though the parse happened elsewhere.
                new AsyncTask<Void, Void, SearchPhotoApiModel>() {

                    @Override
                    protected SearchPhotoApiModel doInBackground(Void... voids) {
                        SearchPhotoApiModel model = null;
                        try {
                            // Only JSONException is caught, and it leaves model null so
                            // onPostExecute takes a failure branch. new String on the bytes
                            // decodes them with the platform default charset, which is UTF-8 on
                            // Android.
                            model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }

                    @Override
                    protected void onPostExecute(SearchPhotoApiModel pojo) {
                        // On success the caller receives the status, the raw body bytes and the
                        // parsed model together, so the original body stays available next to the
                        // model.
                        if (pojo != null) {
                            callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                        } else if (apiResponse != null) {
                            callback.onFailure(apiResponse.statusCode, 0, new NullPointerException("pojo is null"), null);
                        } else {
                            callback.onFailure(-1, 0, new NullPointerException("pojo is null"), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(ApiError apiError) {
                // The HTTP status comes from the error's response when there is one; -1 stands for
                // an error that carries no response. The ApiError itself is forwarded as the
                // failure cause.
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);

            }
        }, null, false);
    }

    /**
     * Sends the caller's pairs unchanged, like getHomeFeed. Unlike getHomeFeed, it parses inside
     * the listener, so the callback runs on whatever thread delivers the response and the parse
     * happens on that thread too.
     */
    public void getSearchTips(Context context, ArrayList<Pair<String, String>> query, Object tag, final ApiCallback<SearchTipsApiModel> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetSearchTips, defaultScope, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {

                // The full body goes to the verbose log before parsing, so it is logged even when
                // it then fails to parse.
                Log.v("GetSearchTips", new String(apiResponse.data));
                SearchTipsApiModel model = null;
                try {
                    model = SearchTipsApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null model means either a JSONException or a parse that returned null; both
                // reach the caller as a new NullPointerException with the response status.
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * countryId and cityId are turned into decimal text by concatenation, so 3 and 12 are sent as
     * the strings 3 and 12 under those keys. The callback is a raw ApiCallback, so the parsed
     * popular-search model reaches callers untyped.
     */
    public void getPopularSearchTips(Context context, int countryId, int cityId, Object tag, final ApiCallback callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("countryId", "" + countryId);
        query.put("cityId", "" + cityId);
        sendRequest(context, ServerConfig.ApiEndpoint.GetPopularSearchTips, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchPopularApiModel model = null;
                try {
                    model = SearchPopularApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    public void likePhoto(Context context, String photoId, boolean isLike, final ApiCallback<Boolean> callback) {
        // isLike selects action code 2, otherwise 3. The follow and bookmark toggles below use the
        // same pair. The codes are read by sendRequest.
        int actionId = isLike ? 2 : 3;
        Map<String, String> query = new HashMap<>();
        query.put("photoId", photoId);
        // An empty body string goes with the photoId keyed value, and no tag is passed, so this
        // toggle cannot be grouped with tagged requests.
        sendRequest(context, ServerConfig.ApiEndpoint.LikePhoto, defaultScope, null, query, null, "", actionId, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                try {
                    String jsonString = new String(apiResponse.data);
                    JSONObject obj = new JSONObject(jsonString);
                    // optBoolean gives false when the key is missing or not a boolean, and that
                    // false is still passed to onSuccess. onFailure is reached only when the body
                    // is not a JSON object at all.
                    boolean success = obj.optBoolean("success");

                    // The second argument is the constant 200 here, as in the other toggles, while
                    // the parsing methods pass 0.
                    callback.onSuccess(apiResponse.statusCode, 200, apiResponse.data, success);
                } catch (JSONException e) {
                    // A body that is not JSON is reported as a new ApiException with the response
                    // status, not the NullPointerException that the parsing methods use.
                    callback.onFailure(apiResponse.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }

    /**
     * Unlike likePhoto, adding uses action code 1 while removing uses 3. trendingId is sent under
     * topic_id as decimal text, and cityId goes as a separate pair in the filter list, so both
     * reach the request.
     */
    public void bookmarkTopic(Context context, int trendingId, boolean isBookmarkTrending, int cityId, final ApiCallback<Boolean> callback) {
        int actionId = isBookmarkTrending ? 1 : 3;
        Map<String, String> query = new HashMap<>();
        query.put("topic_id", String.valueOf(trendingId));

        ArrayList<Pair<String, String>> filter = new ArrayList<>();
        filter.add(new Pair<String, String>("cityId", "" + cityId));
        sendRequest(context, ServerConfig.ApiEndpoint.BookmarkTopic, defaultScope, null, query, filter, "", actionId, new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ApiResponse apiResponse) {

                // Only status 200 counts as success. Any other status that still reaches
                // onResponse, for example 204, goes to onFailure with a new ApiException and false
                // as the payload. The body is never read, and a null callback is skipped in every
                // branch.
                if (callback != null && apiResponse.statusCode == 200) {
                    callback.onSuccess(apiResponse.statusCode, 200, apiResponse.data, true);
                } else if (callback != null) {
                    callback.onFailure(apiResponse.statusCode, 0, new ApiException(), false);
                }

            }

            @Override
            public void onError(ApiError apiError) {
                if (callback != null) {
                    callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
                }
            }
        }, null, false);
    }

    /**
     * true selects action code 2 and false 3. orRegionId and orPoiId are both sent as decimal
     * strings under or_region_id and or_poi_id. Success is decided as in bookmarkTopic, by status
     * 200 alone, with the body ignored.
     */
    public void followPoiByOr(Context context, int orPoiId, int orRegionId, boolean isFollow, final ApiCallback<Boolean> callback) {

        int actionId = 2;
        if (!isFollow) {
            actionId = 3;
        }
        Map<String, String> query = new HashMap<>();
        query.put("or_region_id", String.valueOf(orRegionId));
        query.put("or_poi_id", String.valueOf(orPoiId));
        sendRequest(context, ServerConfig.ApiEndpoint.FollowPoiByOR, defaultScope, null, query, null, "", actionId, new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ApiResponse apiResponse) {

                // The callback test sits after the status test here, the reverse of bookmarkTopic,
                // but the outcome is the same: a null callback is never called.
                if (apiResponse.statusCode == 200 && callback != null) {
                    callback.onSuccess(apiResponse.statusCode, 200, apiResponse.data, true);
                } else if (callback != null) {
                    callback.onFailure(apiResponse.statusCode, 0, new ApiException(), false);

                }

            }

            @Override
            public void onError(ApiError apiError) {

                if (callback != null) {
                    callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
                }
            }
        }, null, false);
    }

    /**
     * trending_id carries the caller's string as given. Action 2 follows and 3 unfollows, and any
     * response reaching onResponse counts as success with payload true, whatever its status or
     * body.
     */
    public void followTrending(Context context, String trendingId, boolean isFollowTrending, final ApiCallback<Boolean> callback) {
        int actionId = isFollowTrending ? 2 : 3;
        Map<String, String> query = new HashMap<String, String>();
        query.put("trending_id", trendingId);
        sendRequest(context, ServerConfig.ApiEndpoint.FollowTrending, defaultScope, null, query, null, "", actionId, new ResponseListener() {

            @Override
            public void onResponse(ApiResponse apiResponse) {

                callback.onSuccess(apiResponse.statusCode, 200, apiResponse.data, true);
            }

            @Override
            public void onError(ApiError apiError) {
                // The original ApiError is replaced by a fresh ApiException, so callers get the
                // status code but none of the error's own details.
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, new ApiException(), null);
            }
        }, null, false);
    }

    /**
     * userId is sent as snap_user_id, and the paging values become the pairs StartAt and Rows. For
     * example, startat 20 and rows 10 are sent as the strings 20 and 10.
     */
    public void getHomeCooking(Context context, String userId, int startat, int rows, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("snap_user_id", userId);

        ArrayList<Pair<String, String>> filter = new ArrayList<Pair<String, String>>();
        filter.add(new Pair<String, String>("StartAt", "" + startat));
        filter.add(new Pair<String, String>("Rows", "" + rows));
        sendRequest(context, ServerConfig.ApiEndpoint.GetHomeCookingV3, defaultScope, null, query, filter, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchPhotoApiModel model = null;
                try {
                    model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // This handler also tests apiError itself for null, and it reports a new
                // NullPointerException instead of the ApiError. Callers see only the status, or -1
                // when no response exists.
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }


    /**
     * The same request shape as getHomeCooking without paging: only snap_user_id is sent, and the
     * reply is parsed on the delivering thread as a photo search model.
     */
    public void getSelfie(Context context, String userId, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("snap_user_id", userId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetSelfie, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchPhotoApiModel model = null;
                try {
                    model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    /**
     * countryId and cityId go as keyed decimal strings. Every failure, whether in parsing or in
     * transport, reaches the callback as a NullPointerException carrying the status, or -1 when
     * there is no response.
     */
    public void getLandmarks(Context context, int countryId, int cityId, Object tag, final ApiCallback<LandmarkApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("countryId", "" + countryId);
        query.put("cityId", "" + cityId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetLandmarks, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                LandmarkApiModel model = null;
                try {
                    model = LandmarkApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    /**
     * The filter pairs are built in a fixed order: location or keyword first, then startat, limit
     * and rows. The server receives them in the order they were added.
     */
    public void searchUsers(Context context, String keyword, int countryId, int cityId, int startat, int limit, int rows, Object tag, final ApiCallback<SearchUserApiV3Model> callback) {
        ArrayList<Pair<String, String>> filter = new ArrayList<Pair<String, String>>();
        // A keyword whose trimmed length is above zero replaces the location filter. Keyword bob
        // sends only keyword, while null or a keyword of only spaces sends countryId and cityId
        // instead. The keyword is sent untrimmed, so leading or trailing spaces stay in it.
        if (keyword != null && keyword.trim().length() > 0) {
            filter.add(new Pair<String, String>("keyword", keyword));
        } else {
            filter.add(new Pair<String, String>("countryId", "" + countryId));
            filter.add(new Pair<String, String>("cityId", "" + cityId));
        }
        filter.add(new Pair<String, String>("startat", startat + ""));
        filter.add(new Pair<String, String>("limit", limit + ""));
        filter.add(new Pair<String, String>("rows", rows + ""));

        sendRequest(context, ServerConfig.ApiEndpoint.GetSearchUser, defaultScope, null, null, filter, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchUserApiV3Model model = null;
                try {
                    // This model is built with fromJSONObject rather than parse; a null result
                    // still takes the failure branch.
                    model = SearchUserApiV3Model.fromJSONObject(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    /**
     * Sends every filter pair at once, keyword and location together, with no blank-keyword check.
     * The social accounts go into a JSON body that is sent with action code 1, and the callback is
     * a raw ApiCallback.
     */
    public void searchUsersInWeibo(Context context, String keyword, int countryId, int cityId, int startat, int limit, int rows, int snsType, String snsIds, Object tag, final ApiCallback callback) {
        ArrayList<Pair<String, String>> filter = new ArrayList<Pair<String, String>>();
        filter.add(new Pair<String, String>("keyword", keyword));
        filter.add(new Pair<String, String>("countryId", "" + countryId));
        filter.add(new Pair<String, String>("cityId", "" + cityId));
        filter.add(new Pair<String, String>("startat", startat + ""));
        filter.add(new Pair<String, String>("limit", limit + ""));
        filter.add(new Pair<String, String>("rows", rows + ""));

        JSONObject obj = new JSONObject();

        try {
            // snsType is stored as a string, so type 2 appears in the body as the quoted text 2
            // rather than a number.
            obj.put("snsType", "" + snsType);
            JSONArray array = new JSONArray();
            // snsIds is split on commas in order, so a,b,c becomes the array of a, b and c.
            // String.split drops trailing empty pieces, so a,b, gives two entries. A null snsIds
            // throws a NullPointerException here, which the catch below absorbs, leaving a body
            // that holds only snsType.
            String[] slit = snsIds.split(",");
            for (int i = 0; i < slit.length; i++) {
                array.put(slit[i]);
            }
            obj.put("snsIds", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is serialized once, before sending, so later changes to obj would not reach the
        // request.
        String postData = obj.toString();
        sendRequest(context, ServerConfig.ApiEndpoint.GetSearchUserInWeibo, defaultScope, null, null, filter, postData, 1, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {

                SearchUserApiV3Model model = null;
                try {
                    model = SearchUserApiV3Model.fromJSONObject(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * The same request shape as getCuisines and getLandmarks: countryId and cityId as keyed
     * strings, a parse on the delivering thread, and failures reported as a NullPointerException
     * with only the status.
     */
    public void getDistricts(Context context, int countryId, int cityId, Object tag, final ApiCallback<DistrictsApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("countryId", "" + countryId);
        query.put("cityId", "" + cityId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetDistricts, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                DistrictsApiModel model = null;
                try {
                    model = DistrictsApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    /**
     * Returns the cuisine list for one country and city pair. A reply whose JSON does not parse is
     * reported as a failure with the response status, never as a success with an empty model.
     */
    public void getCuisines(Context context, int countryId, int cityId, Object tag, final ApiCallback<CuisinesApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("countryId", "" + countryId);
        query.put("cityId", "" + cityId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetCuisines, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                CuisinesApiModel model = null;
                try {
                    model = CuisinesApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    /**
     * Uses the short sendRequest overload, which takes the pair list as its fourth argument. The
     * caller's list is sent unmodified, unlike searchRestaurantPhotos, which appends a grouping
     * pair to it first.
     */
    public void searchPhotos(Context context, ArrayList<Pair<String, String>> query, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetSearchPhoto, defaultScope, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchPhotoApiModel model = null;
                try {
                    model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    public void getUserRestaurantAlbumByPoi(Context context, String ssoUserId, String snapPoiId, List<Pair<String, String>> query, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {
        // This map is named header but goes in the same slot that other methods use for keyed
        // values. Concatenating with an empty string turns a null ssoUserId or snapPoiId into the
        // text null.
        Map<String, String> header = new HashMap<String, String>();
        header.put("ssoUserId", "" + ssoUserId);
        header.put("snap_poi_id", "" + snapPoiId);
        // The caller's pairs fill the filter slot unchanged, and the reply is parsed on the
        // delivering thread as a photo search model.
        sendRequest(context, ServerConfig.ApiEndpoint.GetUserRestaurantAlbumByPoi, defaultScope, null, header, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchPhotoApiModel model = null;
                try {
                    model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, new NullPointerException(), null);
                } else {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }

            }
        }, tag, false);
    }

    /**
     * topicId, a long, is sent as decimal text under topic_id, with the caller's pairs as the
     * filter list. The reply is parsed off the main thread, as in getHomeFeed.
     */
    public void getTopicDishPhotos(Context context, long topicId, ArrayList<Pair<String, String>> getParam, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {

        Map<String, String> header = new HashMap<>();
        header.put("topic_id", String.valueOf(topicId));
        sendRequest(context, ServerConfig.ApiEndpoint.GetTopicDish, defaultScope, null, header, getParam, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                new AsyncTask<Void, Void, SearchPhotoApiModel>() {

                    @Override
                    protected SearchPhotoApiModel doInBackground(Void... voids) {
                        SearchPhotoApiModel model = null;
                        try {
                            model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }

                    @Override
                    protected void onPostExecute(SearchPhotoApiModel pojo) {
                        if (pojo != null) {
                            callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                        } else {
                            callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * Maps the reply straight onto TopicModel with Gson instead of a hand-written parser. The id
     * is sent as decimal text under the key id.
     */
    public void getTopic(Context context, int topicId, Object tag, final ApiCallback<TopicModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", topicId + "");

        sendRequest(context, ServerConfig.ApiEndpoint.GetTopic, defaultScope, null, params, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                TopicModel mode = null;
                try {
                    String jsonString = new String(apiResponse.data);
                    mode = new Gson().fromJson(jsonString, TopicModel.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Gson returns null for an empty body, so an empty reply also lands in the failure
                // branch rather than in onSuccess.
                if (mode != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, mode);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }

            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * deepPath is sent as given under the key deepPath, and the reply is mapped onto DeepLinkModel
     * with Gson. A body Gson cannot read, or an empty one, reaches onFailure with the response
     * status.
     */
    public void getDeepLink(Context context, String deepPath, Object tag, final ApiCallback<DeepLinkModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("deepPath", deepPath);

        sendRequest(context, ServerConfig.ApiEndpoint.GetDeepLink, defaultScope, null, params, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                DeepLinkModel mode = null;
                try {
                    String jsonString = new String(apiResponse.data);
                    mode = new Gson().fromJson(jsonString, DeepLinkModel.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mode != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, mode);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }

            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * Calls the same endpoint as getTopicDishPhotos but adds a grouping pair, and parses the reply
     * as a restaurant list instead of photos.
     */
    public void getTopicDishRestaurants(Context context, long topicId, ArrayList<Pair<String, String>> getParam, Object tag, final ApiCallback<SearchRestaurantApiModel> callback) {

        Map<String, String> header = new HashMap<>();
        header.put("topic_id", String.valueOf(topicId));

        // The pair is added to the caller's list in place. Reusing one list for two calls
        // therefore sends GroupByRestaurant twice, and a null getParam throws here before any
        // request is made.
        getParam.add(new Pair<String, String>("GroupByRestaurant", "true"));

        sendRequest(context, ServerConfig.ApiEndpoint.GetTopicDish, defaultScope, null, header, getParam, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                new AsyncTask<Void, Void, SearchRestaurantApiModel>() {

                    @Override
                    protected SearchRestaurantApiModel doInBackground(Void... voids) {
                        SearchRestaurantApiModel model = null;
                        try {
                            model = SearchRestaurantApiModel.parse(new JSONObject(new String(apiResponse.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }

                    @Override
                    protected void onPostExecute(SearchRestaurantApiModel pojo) {
                        if (pojo != null) {
                            callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                        } else {
                            callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * Sends no keyed values, pairs or body; the endpoint alone decides what comes back. The reply
     * is parsed into the bookmark info model on the delivering thread.
     */
    public void getBookmarkedCount(Context context, Object tag, final ApiCallback<BookmarkInfoApiModel> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedCount, defaultScope, null, null, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                BookmarkInfoApiModel model = null;
                try {
                    model = BookmarkInfoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    public void getBookmarkedPhotos(Context context, String userId, int startat, int row, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPhoto;
        Map<String, String> query = null;
        // A null userId, or one equal to the id UserSession holds, keeps the current-user endpoint
        // with no keyed values. Any other id switches to the general endpoint and is sent as
        // snap_user_id. For example, with a session id of 42, userId 42 uses the first endpoint
        // and userId 7 the second.
        if (userId != null && !userId.equals(UserSession.getUserId())) {
            query = new HashMap<String, String>();

            query.put("snap_user_id", String.valueOf(userId));
            endpoint = ServerConfig.ApiEndpoint.GetBookmarkedPhoto;
        }

        ArrayList<Pair<String, String>> getParam = new ArrayList<Pair<String, String>>();
        // Paging uses the capitalized keys StartAt and Rows here, as in getBookmarkedPois.
        getParam.add(new Pair<String, String>("StartAt", String.valueOf(startat)));
        getParam.add(new Pair<String, String>("Rows", String.valueOf(row)));

        sendRequest(context, endpoint, defaultScope, null, query, getParam, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Parsing is done in an AsyncTask, so the callback fires from onPostExecute on the
                // main thread.
                new AsyncTask<Void, Void, SearchPhotoApiModel>() {

                    @Override
                    protected SearchPhotoApiModel doInBackground(Void... voids) {
                        SearchPhotoApiModel model = null;
                        try {
                            model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }

                    @Override
                    protected void onPostExecute(SearchPhotoApiModel pojo) {
                        if (pojo != null) {
                            callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                        } else {
                            callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * Chooses its endpoint by the same user-id rule as getBookmarkedPhotos. The language goes in
     * as a Lang pair, and a null lang is stored in the pair as is.
     */
    public void getBookmarkedTopics(Context context, String userId, String lang, Object tag, final ApiCallback<TopicListApiModel> callback) {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic;
        Map<String, String> query = null;
        if (userId != null && !userId.equals(UserSession.getUserId())) {
            query = new HashMap<String, String>();

            query.put("snap_user_id", String.valueOf(userId));
            endpoint = ServerConfig.ApiEndpoint.GetBookmarkedTrendingTopic;
        }

        ArrayList<Pair<String, String>> getParam = new ArrayList<Pair<String, String>>();
        getParam.add(new Pair<String, String>("Lang", lang));

        sendRequest(context, endpoint, defaultScope, null, query, getParam, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Topic lists are also parsed in an AsyncTask, so success and failure both reach
                // the caller from onPostExecute.
                new AsyncTask<Void, Void, TopicListApiModel>() {

                    @Override
                    protected TopicListApiModel doInBackground(Void... voids) {
                        TopicListApiModel model = null;
                        try {
                            model = TopicListApiModel.parse(new JSONObject(new String(apiResponse.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }

                    @Override
                    protected void onPostExecute(TopicListApiModel pojo) {
                        if (pojo != null) {
                            callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                        } else {
                            callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * The same endpoint rule and paging pairs as getBookmarkedPhotos, but the reply is parsed as a
     * restaurant list on the delivering thread rather than in an AsyncTask.
     */
    public void getBookmarkedPois(Context context, String userId, int startat, int row, Object tag, final ApiCallback<SearchRestaurantApiModel> callback) {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPoi;
        Map<String, String> query = null;
        if (userId != null && !userId.equals(UserSession.getUserId())) {
            query = new HashMap<String, String>();

            query.put("snap_user_id", String.valueOf(userId));
            endpoint = ServerConfig.ApiEndpoint.GetBookmarkedPoi;
        }

        ArrayList<Pair<String, String>> getParam = new ArrayList<Pair<String, String>>();
        getParam.add(new Pair<String, String>("StartAt", String.valueOf(startat)));
        getParam.add(new Pair<String, String>("Rows", String.valueOf(row)));

        sendRequest(context, endpoint, defaultScope, null, query, getParam, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchRestaurantApiModel model = null;
                try {
                    model = SearchRestaurantApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * Builds a JSON body from two lists of ids and sends it with action code 2 to whichever
     * endpoint the caller passes in, so the method itself is not tied to one kind of bookmark.
     */
    public void updateBookmarks(Context context, List<Integer> toAdd, List<Integer> toRemove, ServerConfig.ApiEndpoint endpoint, final ApiCallback<BookmarksUpdateApiModel> callback) {

        JSONObject postJsonObj = new JSONObject();
        // A list is written only when it has at least one id. So toAdd 5 and 7 with an empty or
        // null toRemove gives a body holding only toAdd as the array 5, 7, and two empty lists
        // give an empty JSON object that is still sent.
        if (toAdd != null && toAdd.size() > 0) {
            try {
                postJsonObj.put("toAdd", new JSONArray(toAdd));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (toRemove != null && toRemove.size() > 0) {
            try {
                postJsonObj.put("toRemove", new JSONArray(toRemove));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This uses the short overload with the body in its string slot and no pair list; no tag
        // is passed.
        sendRequest(context, endpoint, defaultScope, null, postJsonObj.toString(), 2, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                BookmarksUpdateApiModel model = null;
                try {
                    model = BookmarksUpdateApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }

    public void searchRestaurantPhotos(Context context, ArrayList<Pair<String, String>> query, Object tag, final ApiCallback<SearchRestaurantApiModel> callback) {
        // The grouping pair is appended to the caller's list before sending, so the list comes
        // back one entry longer. Calling twice with the same list sends the pair twice, and a null
        // list throws here.
        query.add(new Pair<String, String>("GroupByRestaurant", "true"));

        // The same endpoint as searchPhotos; the added pair is the only difference in the request,
        // and the reply is parsed as a restaurant list.
        sendRequest(context, ServerConfig.ApiEndpoint.GetSearchPhoto, defaultScope, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchRestaurantApiModel model = null;
                try {
                    model = SearchRestaurantApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * userId is sent as snap_user_id, and the filter pairs use the lowercase keys cityId, startAt
     * and rows, unlike the capitalized StartAt and Rows of the bookmark lists. Parsing runs in an
     * AsyncTask.
     */
    public void getUserRestaurantAlbum(Context context, String userId, int cityId, int startat, int row, Object tag, final ApiCallback<SearchRestaurantApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("snap_user_id", userId);

        ArrayList<Pair<String, String>> filter = new ArrayList<Pair<String, String>>();
        filter.add(new Pair<String, String>("cityId", "" + cityId));
        filter.add(new Pair<String, String>("startAt", "" + startat));
        filter.add(new Pair<String, String>("rows", "" + row));
        sendRequest(context, ServerConfig.ApiEndpoint.GetUserRestaurantAlbum, defaultScope, null, query, filter, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                new AsyncTask<Void, Void, SearchRestaurantApiModel>() {

                    @Override
                    protected SearchRestaurantApiModel doInBackground(Void... voids) {
                        SearchRestaurantApiModel model = null;
                        try {
                            model = SearchRestaurantApiModel.parse(new JSONObject(new String(apiResponse.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }

                    @Override
                    protected void onPostExecute(SearchRestaurantApiModel pojo) {
                        if (pojo != null) {
                            callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                        } else {
                            callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * countryId and cityId are sent as keyed strings. cuisineIds is not added to the request
     * values; it is passed in the tag slot of sendRequest.
     */
    public void getConditions(Context context, int countryId, int cityId, String cuisineIds, final ApiCallback<ConditionApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("countryId", "" + countryId);
        query.put("cityId", "" + cityId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetConditions, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                ConditionApiModel model = null;
                try {
                    model = ConditionApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // The ApiError is replaced by a new NullPointerException here, so callers receive
                // only the status code, or -1 when the error has no response.
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, new NullPointerException(), null);
            }
        }, cuisineIds, false);
    }

    /**
     * The caller's pairs form the whole filter list, with an empty body string. As in
     * getConditions, cuisineIds goes in the tag slot rather than into the request values.
     */
    public void getExploreNearby(Context context, ArrayList<Pair<String, String>> param, String cuisineIds, final ApiCallback<SearchRestaurantApiModel> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetExploreNearby, defaultScope, null, null, param, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchRestaurantApiModel model = null;
                try {
                    model = SearchRestaurantApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // The error object is forwarded even when it is null, with status -1 in that case,
                // so callers must allow a null cause.
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, apiError, null);
                } else {
                    callback.onFailure(-1, 0, apiError, null);
                }
            }
        }, cuisineIds, false);
    }

    /**
     * snappoiid carries the id as decimal text, and the boolean picks action 2 or 3. Every
     * response counts as success, with the raw ApiResponse as the payload, so callers must check
     * the status themselves; the raw ApiCallback type allows that payload. A null callback is
     * skipped.
     */
    public void bookmarkPoi(Context context, final int snapPoiId, boolean isBookmark, final ApiCallback callback) {
        int actionId = isBookmark ? 2 : 3;
        Map<String, String> query = new HashMap<String, String>();
        query.put("snappoiid", String.valueOf(snapPoiId));
        sendRequest(context, ServerConfig.ApiEndpoint.BookmarkPoi, defaultScope, null, query, null, "", actionId, new ResponseListener() {

            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (callback != null)
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, apiResponse);
            }

            @Override
            public void onError(ApiError apiError) {
                if (callback != null)
                    callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }

    /**
     * The bookmark counterpart of followPoiByOr, with the same keys, action codes and status-200
     * rule; only the endpoint differs.
     */
    public void bookmarkPoiByOr(Context context, final int orPoiId, final int orRegionId, boolean isBookmark, final ApiCallback<Boolean> callback) {
        int actionId = isBookmark ? 2 : 3;
        Map<String, String> query = new HashMap<>();
        query.put("or_region_id", String.valueOf(orRegionId));
        query.put("or_poi_id", String.valueOf(orPoiId));
        sendRequest(context, ServerConfig.ApiEndpoint.BookmarkPoiByOR, defaultScope, null, query, null, "", actionId, new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ApiResponse apiResponse) {

                if (apiResponse.statusCode == 200 && callback != null) {
                    callback.onSuccess(apiResponse.statusCode, 200, apiResponse.data, true);
                } else if (callback != null) {
                    callback.onFailure(apiResponse.statusCode, 0, new ApiException(), false);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if (callback != null) {
                    callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
                }
            }
        }, null, false);
    }

    /**
     * snapPoiId is sent as decimal text under or_poi_id, and the regionId string goes unchanged
     * under or_region_id. The reply is parsed as a status model on the delivering thread.
     */
    public void getPoiBookmarkStatus(Context context, final int snapPoiId, String regionId, Object tag, final ApiCallback<PoiStatusApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("or_region_id", regionId);
        query.put("or_poi_id", String.valueOf(snapPoiId));
        sendRequest(context, ServerConfig.ApiEndpoint.GetPoiBookmarkFollowStatus, defaultScope, null, query, null, "", 0, new ResponseListener() {

            @Override
            public void onResponse(ApiResponse apiResponse) {
                PoiStatusApiModel model = null;
                try {
                    model = PoiStatusApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With a null callback both branches are skipped, so the request still runs but
                // its result is dropped.
                if (callback != null && model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else if (callback != null) {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if (callback != null)
                    callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    public void getEditorPick(Context context, int cityId, String lang, Object tag, final ApiCallback<EditorPickApiModel> callback) {
        ArrayList<Pair<String, String>> param = new ArrayList<>();
        // Both pairs are built with the raw Pair type. Concatenation makes cityId decimal text and
        // turns a null lang into the text null.
        param.add(new Pair("cityId", "" + cityId));
        param.add(new Pair("lang", "" + lang));
        sendRequest(context, ServerConfig.ApiEndpoint.GetEditorPick, defaultScope, null, null, param, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {

                // onSuccess sits inside the try, so an exception thrown by the caller's onSuccess
                // is also caught and reported through onFailure with status -1 and a null error.
                // Parse failures take the same route, and the response status is lost.
                try {
                    EditorPickApiModel model = EditorPickApiModel.parse(new JSONObject(new String(apiResponse.data)));
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1, 0, null, null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * topicId goes under the camel-case key topicId here, while the topic dish methods use
     * topic_id. The caller's pairs are sent as the filter list with an empty body string.
     */
    public void getEditorPickPhotos(Context context, long topicId, ArrayList<Pair<String, String>> getParam, Object tag, final ApiCallback<SearchPhotoApiModel> callback) {

        Map<String, String> header = new HashMap<>();
        header.put("topicId", "" + topicId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetEditorPickPhoto, defaultScope, null, header, getParam, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchPhotoApiModel model = null;
                try {
                    model = SearchPhotoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * Shares the key and parameter layout of getEditorPickPhotos, but the reply is parsed into the
     * editor pick info model rather than photos.
     */
    public void getEditorPickInfo(Context context, long topicId, ArrayList<Pair<String, String>> getParam, Object tag, final ApiCallback<EditorPickInfoApiModel> callback) {

        Map<String, String> header = new HashMap<>();
        header.put("topicId", "" + topicId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetEditorPickInfo, defaultScope, null, header, getParam, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {

                EditorPickInfoApiModel model = null;
                try {
                    model = EditorPickInfoApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    public void getDealsCoupons(Context context, int region, ArrayList<Pair<String, String>> param, Object tag, final ApiCallback<DealsCouponApiModel> callback) {
        Map<String, String> query = new HashMap<>();
        query.put("region", String.valueOf(region));
        // The scope comes from CountryHelper, looked up with the region number as text, so region
        // 3 is looked up as the string 3 instead of using the shared default scope. The region is
        // also sent as a keyed value.
        sendRequest(context, ServerConfig.ApiEndpoint.GetDealsCoupons, CountryHelper.getCountry(String.valueOf(region)), null, query, param, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Any exception, whether from logging, Gson or the caller's onSuccess, ends in
                // onFailure with status 0 and a new ApiError, unlike the -1 used elsewhere. A null
                // Gson result keeps the response status instead.
                try {
                    Log.v("DealsCouponApiModel", new String(apiResponse.data));
                    String jsonString = new String(apiResponse.data);
                    DealsCouponApiModel DealsCouponApiModel = new Gson().fromJson(jsonString, DealsCouponApiModel.class);
                    if (DealsCouponApiModel != null) {
                        callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, DealsCouponApiModel);
                    } else {
                        callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                    }
                } catch (Exception e) {
                    callback.onFailure(0, 0, new ApiError(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * The caller supplies the scope and also the name of the deal type pair: dealTypeString
     * becomes the key and dealType the value, so the arguments type and coupon send the pair type
     * with value coupon. StartAt and Rows are added first.
     */
    public void getDealsBookmarked(Context context, Country2 Scope, String region, int startAt, int row, String dealType, String dealTypeString, Object tag, final ApiCallback<DealsCouponApiModel> callback) {
        ArrayList<Pair<String, String>> param = new ArrayList<>();
        param.add(new Pair<String, String>("StartAt", String.valueOf(startAt)));
        param.add(new Pair<String, String>("Rows", String.valueOf(row)));
        param.add(new Pair<String, String>(dealTypeString, dealType));
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetDealsBookmarked;
        Map<String, String> query = null;
        // A non-null region switches to the by-region endpoint and is sent as a keyed value; a
        // null region keeps the general endpoint with no keyed values.
        if (region != null) {
            query = new HashMap<>();
            query.put("region", String.valueOf(region));
            endpoint = ServerConfig.ApiEndpoint.GetDealsBookmarkedByRegionId;
        }

        sendRequest(context, endpoint, Scope, null, query, param, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                Log.v("DealsCouponApiModel", new String(apiResponse.data));
                String jsonString = new String(apiResponse.data);
                DealsCouponApiModel DealsCouponApiModel = null;
                // Only JsonParseException is caught, and Gson's syntax errors are a subclass of
                // it. An empty body gives a null result and goes to onFailure with the response
                // status.
                try {
                    DealsCouponApiModel = new Gson().fromJson(jsonString, DealsCouponApiModel.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (DealsCouponApiModel != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, DealsCouponApiModel);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);

            }
        }, tag, false);


    }

    public void getLikedUsers(Context context, String snapPhotoId, int startAt, int row, Object tag, final ApiCallback<LikedUserApiModel> callback) {
        Map<String, String> query = new HashMap<>();
        query.put("snapphotoid", snapPhotoId);
        ArrayList<Pair<String, String>> param = new ArrayList<>();
        param.add(new Pair<String, String>("StartAt", String.valueOf(startAt)));
        param.add(new Pair<String, String>("Rows", String.valueOf(row)));
        // The scope is the country that UserSession reports for registration, not the shared
        // default. snapPhotoId goes under snapphotoid, followed by the StartAt and Rows paging
        // pairs.
        sendRequest(context, ServerConfig.ApiEndpoint.GetLikedUsers, UserSession.getRegisterCountry(), null, query, param, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                LikedUserApiModel pojo = null;
                try {
                    pojo = LikedUserApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pojo != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, apiError, null);
                } else {
                    callback.onFailure(-1, 0, apiError, null);
                }
            }
        }, tag, false);
    }

    public void getPhotoDetail(Context context, String snapPhotoId, Object tag, final ApiCallback<PhotoDetailApiModel> callback) {
        Map<String, String> query = new HashMap<>();
        query.put("snappoiid", snapPhotoId);
        // The photo id is sent under the key snappoiid, and the request is scoped by the
        // registration country. The reply is parsed as a photo detail model on the delivering
        // thread.
        sendRequest(context, ServerConfig.ApiEndpoint.GetPhotoDetail, UserSession.getRegisterCountry(), null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                PhotoDetailApiModel pojo = null;
                try {
                    pojo = PhotoDetailApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pojo != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, pojo);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                if(apiError != null && apiError.response != null) {
                    callback.onFailure(apiError.response.statusCode, 0, apiError, null);
                } else {
                    callback.onFailure(-1, 0, apiError, null);
                }
            }
        }, tag, false);
    }

    /**
     * photoId goes under snapPhotoId, and the boolean picks action 2 or 3. As in bookmarkPoi, any
     * response is passed to onSuccess with the ApiResponse itself as the payload; unlike there,
     * the callback must not be null.
     */
    public void bookmarkPhoto(Context context, String photoId, boolean isBookmark, final ApiCallback callback) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("snapPhotoId", photoId);
        int method = isBookmark ? 2 : 3;

        sendRequest(context, ServerConfig.ApiEndpoint.BookmarkPhoto, defaultScope, null, header, null, "", method, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, apiResponse);
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }

    public void getUnreadActivityCount(Context context, Object tag, final ApiCallback<Integer> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetUnreadActivityCount, defaultScope, null, null, null, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // count starts at 0, and optInt also gives 0 for a missing or non-numeric key. A
                // malformed body, a missing field and a real zero therefore all reach onSuccess
                // with 0, and onFailure is used only for errors from sendRequest.
                int count = 0;
                try {
                    String jsonString = new String(apiResponse.data);
                    JSONObject obj = new JSONObject(jsonString);
                    count = obj.optInt("unreadActivityCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, count);
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    public void getUserInfo(Context context, String userId, Object tag, final ApiCallback<UserInfoApiModel> callback) {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserInfo;
        Map<String, String> query = null;
        // userId must not be null, because equals is called on it directly, unlike the bookmark
        // methods, which test for null first. The session's own id keeps the current-user
        // endpoint; any other id switches endpoint and is sent as snap_user_id.
        if (!userId.equals(UserSession.getUserId())) {
            endpoint = ServerConfig.ApiEndpoint.GetUserInfo;

            query = new HashMap<String, String>();
            query.put("snap_user_id", String.valueOf(userId));
        }
        sendRequest(context, endpoint, defaultScope, null, query, null, "", 0, new ResponseListener() {

            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Parse and callback share the try, but only JSONException is caught, so a JSON
                // failure reports onFailure with the response status and a new
                // NullPointerException.
                try {
                    String jsonString = new String(apiResponse.data);
                    UserInfoApiModel model = UserInfoApiModel.parse(new JSONObject(jsonString));
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * snap_photo_id and the rating as decimal text, for example 4 as the string 4, are sent with
     * action code 1 and no body. The reply's success flag, false when absent, is passed to
     * onSuccess, and a null callback is allowed.
     */
    public void updatePhotoRating(Context context, String photoId, int rating, final ApiCallback<Boolean> callback) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("snap_photo_id", photoId);
        header.put("rating", String.valueOf(rating));
        sendRequest(context, ServerConfig.ApiEndpoint.UpdatePhotoRating, defaultScope, null, header, null, null, 1, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String jsonString = new String(response.data);
                    JSONObject obj = new JSONObject(jsonString);
                    boolean success = obj.optBoolean("success");
                    if (callback != null) {
                        callback.onSuccess(response.statusCode, 0, response.data, success);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) {
                    callback.onFailure(error.response != null ? error.response.statusCode : -1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * snapphotoid is sent with action code 3 and no body. The success flag is read as in
     * updatePhotoRating, and only a body that is not a JSON object reaches onFailure.
     */
    public void deletePhoto(Context context, String photoId, final ApiCallback<Boolean> callback) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("snapphotoid", photoId);
        sendRequest(context, ServerConfig.ApiEndpoint.DeletePhoto, defaultScope, null, header, null, null, 3, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String jsonString = new String(response.data);
                    JSONObject obj = new JSONObject(jsonString);
                    boolean success = obj.optBoolean("success");

                    if (callback != null) {

                        callback.onSuccess(response.statusCode, 0, response.data, success);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) {
                    callback.onFailure(error.response != null ? error.response.statusCode : -1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * userId is sent under the key snap_photo_id, with StartAt and Rows paging pairs, and the
     * reply is parsed as a restaurant list on the delivering thread.
     */
    public void getFollowedPois(Context context, String userId, int startat, int rows, Object tag, final ApiCallback<SearchRestaurantApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("snap_photo_id", userId);

        ArrayList<Pair<String, String>> filter = new ArrayList<Pair<String, String>>();
        filter.add(new Pair<String, String>("StartAt", "" + startat));
        filter.add(new Pair<String, String>("Rows", "" + rows));
        sendRequest(context, ServerConfig.ApiEndpoint.GetFollowedPoi, defaultScope, null, query, filter, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                SearchRestaurantApiModel model = null;
                try {
                    model = SearchRestaurantApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * cityId is the only keyed value sent, as decimal text; no pairs or body go with it, and the
     * reply is parsed as the home menu model.
     */
    public void getHomeMenu(Context context, int cityId, String lang, Object tag, final ApiCallback<HomeMenuApiModel> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("cityId", "" + cityId);

        ArrayList<Pair<String, String>> getParam = new ArrayList<>();
        getParam.add(new Pair<String, String>("Lang", lang));

        // This is the only call in the class that passes true as the last argument to
        // sendRequest. Every other request passes false.
        sendRequest(context, ServerConfig.ApiEndpoint.GetHomeMenu, defaultScope, null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                HomeMenuApiModel model = null;
                try {
                    model = HomeMenuApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, true);

    }


    /**
     * cityId is sent as a CityId pair in the filter slot, with a capital C, unlike the keyed
     * cityId used by getHomeMenu. The reply is parsed as a banner model.
     */
    public void getBanners(Context context, int cityId, String lang, Object tag, final ApiCallback<BannerApiModel> callback) {
        ArrayList<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<String, String>("CityId", "" + cityId));

        sendRequest(context, ServerConfig.ApiEndpoint.GetBanner, defaultScope, null, null, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                BannerApiModel model = null;
                try {
                    model = BannerApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * The same request as getBanners, a single CityId pair, sent to the topics endpoint, with the
     * reply parsed as a topic model.
     */
    public void getAllTopics(Context context, int cityId, String lang, Object tag, final ApiCallback<TopicApiModel> callback) {
        ArrayList<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<String, String>("CityId", "" + cityId));

        sendRequest(context, ServerConfig.ApiEndpoint.GetAllTopics, defaultScope, null, null, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                TopicApiModel model = null;
                try {
                    model = TopicApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    public void getOfferCoupon(Context context, String couponId, int region, Object tag, final ApiCallback<DealsCouponItemModel> callback) {
        Map<String, String> query = new HashMap<>();
        query.put("couponId", couponId);
        // The scope comes from CountryHelper for the region as text, as in getDealsCoupons, and
        // couponId is the only keyed value. The reply is a single coupon item mapped with Gson.
        sendRequest(context, ServerConfig.ApiEndpoint.GetOfferSR2, CountryHelper.getCountry(String.valueOf(region)), null, query, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {

                String jsonString = new String(apiResponse.data);
                DealsCouponItemModel DealsCouponApiModel = null;
                try {
                    DealsCouponApiModel = new Gson().fromJson(jsonString, DealsCouponItemModel.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // A Gson syntax error and an empty body both leave the model null, so both reach
                // onFailure with the response status.
                if (DealsCouponApiModel != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, DealsCouponApiModel);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }

            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * No parameters and no tag; the reply is parsed into the living cities model on the delivering
     * thread.
     */
    public void getLivingCities(Context context, final ApiCallback<LivingCitiesApiModel> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetLivingCities, defaultScope, null, null, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                LivingCitiesApiModel model = null;
                try {
                    model = LivingCitiesApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }

    public void getNewFollowings(Context context, long timestamp, Object tag, final ApiCallback<NewFollowingApiModel> callback) {
        ArrayList<Pair<String, String>> query = new ArrayList<>();
        query.add(new Pair<String, String>("timestamp", String.valueOf(timestamp)));

        // timestamp, a long, is sent as decimal text in a pair, and the request is scoped by the
        // registration country from UserSession.
        sendRequest(context, ServerConfig.ApiEndpoint.GetNewFollowings, UserSession.getRegisterCountry(), null, null, query, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                String jsonString = new String(apiResponse.data);
                try {
                    // A null model and a JSONException lead to the same onFailure call, with the
                    // response status and a new NullPointerException.
                    NewFollowingApiModel responseObject = NewFollowingApiModel.parse(new JSONObject(jsonString));
                    if (responseObject != null) {
                        callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, responseObject);
                    } else {
                        callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, tag, false);
    }

    /**
     * No parameters and no tag; ExploreCity.parse builds the model, and a failed parse reaches
     * onFailure with the response status.
     */
    public void getExploreCity(Context context, final ApiCallback<ExploreCity> callback) {
        sendRequest(context, ServerConfig.ApiEndpoint.GetExploreCity, defaultScope, null, null, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                ExploreCity model = null;
                try {
                    model = ExploreCity.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }

    /**
     * topicId is sent as decimal text under topic_id, and the reply is parsed as filter statistics
     * on the delivering thread.
     */
    public void getFilterStatistic(Context context, long topicId, final ApiCallback<FilterStatisticApiModel> callback) {
        Map<String, String> header = new HashMap<>();
        header.put("topic_id", topicId + "");

        sendRequest(context, ServerConfig.ApiEndpoint.GetFilterStatistic, defaultScope, null, header, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                FilterStatisticApiModel model = null;
                try {
                    model = FilterStatisticApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);

    }

    /**
     * cityId is already a string and is put under city_id unchanged, so a null id stays a null map
     * value rather than the text null that concatenation would give.
     */
    public void getMapEngineToken(Context context, String cityId, final ApiCallback<MapEngineApiModel> callback) {
        Map<String, String> header = new HashMap<>();
        header.put("city_id", cityId);

        sendRequest(context, ServerConfig.ApiEndpoint.GetMapEngineToken, defaultScope, null, header, null, null, 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                MapEngineApiModel model = null;
                try {
                    model = MapEngineApiModel.parse(new JSONObject(new String(apiResponse.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null) {
                    callback.onSuccess(apiResponse.statusCode, 0, apiResponse.data, model);
                } else {
                    callback.onFailure(apiResponse.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                callback.onFailure(apiError.response != null ? apiError.response.statusCode : -1, 0, apiError, null);
            }
        }, null, false);
    }
}
