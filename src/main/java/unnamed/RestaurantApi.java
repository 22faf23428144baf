/*
 * Sends restaurant and offer requests through the inherited sendRequest and turns each raw
 * response into a typed result for an ApiCallback. One shared instance is created lazily by
 * getInstance. addHeaders puts an Authorization bearer header and an Accept-Language header into
 * the map it is given. The public methods choose an endpoint, a numeric request type, URL
 * parameters, extra header pairs and an optional body, and resolve a Country2 for the call. Each
 * listener parses the bytes with Gson, JSONObject or a model parse method, calling onSuccess when
 * a value results and onFailure otherwise.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.NewRestaurantApiModel;
import com.norvitix.snap.lib.network.models.api.OfferPromotionApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantApi extends BaseApiClient {

    /*
     * Singleton
     */
    private static RestaurantApi instance;
    /**
     * Monitor for the second null check in getInstance, so two threads that both see a null
     * instance still create only one.
     */
    private static Object lock = new Object();
    private static Country2 defaultMarket = Country2.Unspecified;

    /**
     * The outer check skips locking once the instance exists; the inner check, made under the
     * lock, stops a thread that waited on the lock from building a second instance.
     */
    public static RestaurantApi getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RestaurantApi();
                }
            }
        }
        return instance;
    }

    private RestaurantApi() {
    }

    /*
     * Headers
     */

    @Override
    protected ArrayList<Pair<String, String>> getCommonParams(Context context) {
        // A new empty list on each call, so this client adds no common parameters.
        return new ArrayList<>();
    }

    /**
     * Every case of the switch only breaks, so each endpoint gets the same headers; the given map
     * is changed in place and returned.
     */
    @Override
    public Map<String, String> addHeaders(HashMap<String, String> headers, ServerConfig.ApiEndpoint apiEndpoint) {
        switch (apiEndpoint) {
            case BookmarkOffer:
                break;
            default:
                break;
        }

        // Only whether a session exists is logged, never its value
        Log.v("Authorization", AuthSession.getAccessToken() != null ? "session set" : "no session");
        Log.v("Authorization", AuthSession.getAccessToken() != null ? "session set" : "no session");

        // With no access token set, String.format writes the text null, giving the value "Bearer
        // null".
        headers.put("Authorization", String.format("Bearer %s", AuthSession.getAccessToken()));

        // The language code is read from the base client on every call.
        headers.put("Accept-Language", super.getCurrentLanguage().getLangCode());

        return headers;
    }

    /*
     * API
     */

    /**
     * New Restaurants
     */
    public void getNewRestaurants(Context context, final ArrayList<Pair<String, String>> headers, Map<String, String> urlParameters, final ApiCallback<NewRestaurantApiModel> apiCallback) {
        // request type 0
        sendRequest(context, ServerConfig.ApiEndpoint.GetNewRestaurants, CountryHelper.getCountry(String.valueOf(urlParameters.get("regionId"))),
                null, urlParameters, headers, null, 0, new ResponseListener() {
                    // The request's Country2 comes from String.valueOf of the regionId parameter,
                    // so a missing key is looked up as the text "null"; urlParameters itself must
                    // be non-null.
                    @Override
                    public void onResponse(ApiResponse response) {

                        NewRestaurantApiModel apiModel = null;

                        // The body bytes are decoded with the default charset twice, once for the
                        // log and once for parsing.
                        Log.v("NewRestaurants", new String(response.data));
                        String responseStr = new String(response.data);

                        Gson gson = new Gson();

                        // A Gson failure is only printed and leaves apiModel null. Gson also
                        // returns null for an empty body, so both cases take the failure branch
                        // below.
                        try {
                            apiModel = gson.fromJson(responseStr, NewRestaurantApiModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (apiModel != null) {
                            apiCallback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else {
                            // A missing model is reported as a NullPointerException together with
                            // the HTTP status, with no result object.
                            apiCallback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // apiCallback is called here without a null check, so this method needs a
                        // non-null callback.
                        apiCallback.onFailure(error.response.statusCode, 0, error, null);
                    }
                }, null, false);


    }

    /**
     * Bookmark an offer
     *
     * @param action true - bookmark; false - unbookmark
     */
    public void bookmarkOffer(Context context, String offer_id, boolean action, int countryId, final ApiCallback<Boolean> apiCallback) {

        // request type 2 for true, 3 for false
        int method = 2;

        if (!action) {
            method = 3;
        }

        Map<String, String> urlParameters = new HashMap<>();

        // The offer id travels as the coupon_id URL parameter. countryId is turned into text for
        // the Country2 lookup; for example, 7 becomes "7".
        urlParameters.put("coupon_id", offer_id);

        sendRequest(context, ServerConfig.ApiEndpoint.BookmarkOffer, CountryHelper.getCountry("" + countryId), null, urlParameters, null, "", method, new ResponseListener() {

            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // optBoolean returns false when success is absent or not boolean-like, so
                    // valid JSON without it still reaches onSuccess with false. Only a body that
                    // is not a JSON object goes to onFailure.
                    Boolean result = new JSONObject(new String(response.data)).optBoolean("success");
                    // A null callback is allowed; the request is still sent and its result
                    // dropped.
                    if (apiCallback != null) {
                        apiCallback.onSuccess(response.statusCode, 0, response.data, result);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiCallback != null) {
                        apiCallback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                if (apiCallback != null) {
                    apiCallback.onFailure(error.response.statusCode, 0, error, null);
                }
            }
        }, null, false);

    }

    public void getBookmarkedOfferCount(Context context, Country2 countryCode2, String region_id, String userId, final ApiCallback<Integer> apiCallback) {

        ArrayList<Pair<String, String>> headers = new ArrayList<>();

        // The user id is sent as an extra ssouserid header pair.
        headers.add(new Pair<String, String>("ssouserid", userId));

        ServerConfig.ApiEndpoint api;
        Map<String, String> urlParams = null;

        // A non-null region_id selects the by-region endpoint and becomes the region parameter.
        // Otherwise urlParams stays null and the plain count endpoint is used.
        if (region_id != null) {
            api = ServerConfig.ApiEndpoint.GetBookmarkedOfferCountByRegionId;

            urlParams = new HashMap<>();

            urlParams.put("region", String.valueOf(region_id));
        } else {
            api = ServerConfig.ApiEndpoint.GetBookmarkedOfferCount;
        }

        sendRequest(context, api, countryCode2, null, urlParams, headers, "", 0, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // optInt returns 0 when count is missing or not numeric, so that case reports
                    // success with a count of 0.
                    Integer result = new JSONObject(new String(response.data)).optInt("count");
                    if (apiCallback != null) {
                        apiCallback.onSuccess(response.statusCode, 0, response.data, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiCallback != null) {
                        apiCallback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                if (apiCallback != null) {
                    apiCallback.onFailure(error.response.statusCode, 0, error, null);

                }
            }
        }, null, false);
    }

    public void updateOfferBookmarks(Context context, List<String> bookmarkList, List<String> unBookmarkList, Country2 region, final ApiCallback<BookmarksUpdateApiModel> apiCallback) {

        Map<String, String> urlParameters = new HashMap<>();

        // The SSO user id is read from the shared UserSession, not taken from a parameter.
        urlParameters.put("sso_user_id", UserSession.getSsoUserId());

        JSONObject requestJson = new JSONObject();

        // Each list is added only when it is non-null and non-empty. With ["a"] to add and nothing
        // to remove the body is {"toAdd":["a"]}; with both lists empty it is {}. A put failure is
        // only printed and leaves that key out.
        if (bookmarkList != null && bookmarkList.size() > 0) {
            try {
                requestJson.put("toAdd", new JSONArray(bookmarkList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (unBookmarkList != null && unBookmarkList.size() > 0) {
            try {
                requestJson.put("toRemove", new JSONArray(unBookmarkList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sent as request type 2 with the JSON text as its body; region is passed straight through
        // as the Country2.
        sendRequest(context, ServerConfig.ApiEndpoint.BookmarkOfferBatch, region, null, urlParameters, null,
                requestJson.toString(), 2, new ResponseListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        BookmarksUpdateApiModel apiModel = null;
                        try {
                            // A body that is not a JSON object leaves apiModel null, which is
                            // reported through onFailure below.
                            apiModel = BookmarksUpdateApiModel.parse(new JSONObject(new String(response.data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (apiModel != null) {
                            apiCallback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else {
                            apiCallback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        apiCallback.onFailure(error.response.statusCode, 0, error, null);
                    }
                }, null, false);
    }

    public void getOfferPromotions(Context context, int region, String offerId, final ApiCallback<OfferPromotionApiModel> apiCallback) {
        // region is converted to text for the Country2 lookup. offerId goes in the argument slot
        // that the other methods pass as null.
        sendRequest(context, ServerConfig.ApiEndpoint.GetOfferPromotions,
                CountryHelper.getCountry("" + region), null, null, null, null, 0, new ResponseListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        OfferPromotionApiModel apiModel = null;
                        try {
                            apiModel = OfferPromotionApiModel.parse(new JSONObject((new String(response.data))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (apiModel != null) {
                            apiCallback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else {
                            apiCallback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // The ApiError is not passed on: the callback gets the error's status code
                        // with a new NullPointerException as the error.
                        apiCallback.onFailure(error.response.statusCode, 0,new NullPointerException(), null);
                    }
                }, offerId, false);
    }
}
