/*
 * Wraps the legacy account, user and restaurant endpoints behind one shared instance. Every public
 * method packs its arguments into key/value pairs and hands them to call, which sends them through
 * BaseApiClient's sendRequest and turns the reply into an ApiCallback result. A ModelParser chosen
 * per endpoint decides what model onSuccess receives, and may write the session as a side effect.
 * Common parameters and headers come from the current language and AuthSession on every request,
 * so a session written by saveSession changes the calls that follow it.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.norvitix.snap.lib.network.models.ORUserModel;
import com.norvitix.snap.lib.network.models.api.ApiModel;
import com.norvitix.snap.lib.network.models.api.ChainPoiApiModel;
import com.norvitix.snap.lib.network.models.api.ForgetPasswordApiModel;
import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;
import com.norvitix.snap.lib.network.models.api.SNSRegisterApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2DetailApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2ReviewListApiModel;
import com.norvitix.snap.lib.network.models.api.UserGetInfoApiModel;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client for the account, user and restaurant ("or.") legacy endpoints. Replies use the
 * Root envelope; a call succeeds when Root.System[0].Status is 200, and onSuccess then gets the
 * parsed model. Log-on and registration replies that carry a token become the stored session.
 */
public class SnapApiClient extends BaseApiClient {
    /**
     * Created lazily on the first getInstance; the synchronized method keeps two threads from each
     * building an instance.
     */
    private static SnapApiClient instance;

    public static synchronized SnapApiClient getInstance() {
        if (instance == null) {
            instance = new SnapApiClient();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private SnapApiClient() {
    }

    @Override
    protected ArrayList<Pair<String, String>> getCommonParams(Context context) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<String, String>("lang", getCurrentLanguage().getLangCode()));
        list.add(new Pair<String, String>("response_type", "json"));
        if (AuthSession.getAuthToken() != null) {
            list.add(new Pair<String, String>("auth_token", AuthSession.getAuthToken()));
        }
        return list;
    }

    @Override
    public Map<String, String> addHeaders(HashMap<String, String> headers, ServerConfig.ApiEndpoint endpoint) {
        headers.put("Authorization", "Bearer " + AuthSession.getAccessToken());
        headers.put("Accept-Language", getCurrentLanguage().getLangCode());
        return headers;
    }

    /** Turns a 200 reply into the model handed to onSuccess. */
    private interface ModelParser {
        /**
         * Runs only for a reply whose API status is 200; any exception it throws turns the call
         * into onFailure.
         */
        Object parse(JSONObject json) throws JSONException;
    }

    /**
     * The model passed on is null: what matters is the session saveSession stores before onSuccess
     * runs. A 200 reply without the Auth data throws inside the parser and so fails through
     * onFailure.
     */
    public void logOnWithPassword(final Context context, int regionId, String username, String password, ApiCallback callback) {
        // The int region id is made into text by joining it to an empty string, so 3 becomes "3".
        List<Pair<String, String>> params = pairs("region_id", "" + regionId, "user_name", username, "password", password);
        // Calls that send account data pass 1 as the action and the lookups further down pass 0;
        // call forwards the value to sendRequest untouched.
        call(context, ServerConfig.ApiEndpoint.NorviTixUserLogon, Country2.Unspecified, params, 1, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                saveSession(context, json);
                return null;
            }
        });
    }

    /**
     * Creates an account; log on afterwards for a session.
     */
    public void registerAccount(Context context, int regionId, String email, String username, String password, ApiCallback callback) {
        List<Pair<String, String>> params = pairs("region_id", "" + regionId, "email", email, "user_name", username, "password", password);
        // No parser, so a status-200 reply reaches onSuccess with a null model.
        call(context, ServerConfig.ApiEndpoint.RegisterNorviTixAccount, Country2.Unspecified, params, 1, callback, null);
    }

    public void logOnWeibo(Context context, int regionId, String snsId, String snsAccessToken, String snsEmail, String snsName,
                           boolean saveSession, ApiCallback callback) {
        // Weibo and QQ log-on differ only in the endpoint; both go through logOnSns.
        logOnSns(context, ServerConfig.ApiEndpoint.WeiboUserLogon, regionId, snsId, snsAccessToken, snsEmail, snsName, saveSession, callback);
    }

    public void logOnQq(Context context, int regionId, String snsId, String snsAccessToken, String snsEmail, String snsName,
                        boolean saveSession, ApiCallback callback) {
        logOnSns(context, ServerConfig.ApiEndpoint.QqUserLogon, regionId, snsId, snsAccessToken, snsEmail, snsName, saveSession, callback);
    }

    /**
     * With saveSession, a reply holding an auth token becomes the stored session.
     */
    private void logOnSns(final Context context, ServerConfig.ApiEndpoint endpoint, int regionId, String snsId, String snsAccessToken,
                          String snsEmail, String snsName, final boolean saveSession, ApiCallback callback) {
        List<Pair<String, String>> params = pairs("region_id", "" + regionId, "sns_id", snsId, "sns_access_token", snsAccessToken,
                "sns_email", snsEmail, "sns_name", snsName);
        call(context, endpoint, Country2.Unspecified, params, 1, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                // Parsed first, so the token can be checked before anything is stored.
                SNSConnectedUserApiModel model = SNSConnectedUserApiModel.parse(json);
                // A reply whose token is null or empty, or a call with saveSession false, still
                // returns the parsed model without touching the stored session.
                if (saveSession && model.AuthToken != null && !model.AuthToken.isEmpty()) {
                    saveSession(context, json);
                }
                return model;
            }
        });
    }

    public void mapWeiboAccount(Context context, int regionId, String username, String password, String snsId, String snsAccessToken,
                                String email, String snsName, String useSnsProfile, String shareToWall, ApiCallback callback) {
        mapAccount(context, ServerConfig.ApiEndpoint.WeiboUserMapAccountForSnap, regionId, username, password, snsId, snsAccessToken,
                email, snsName, useSnsProfile, shareToWall, callback);
    }

    public void mapQqAccount(Context context, int regionId, String username, String password, String snsId, String snsAccessToken,
                             String email, String snsName, String useSnsProfile, String shareToWall, ApiCallback callback) {
        mapAccount(context, ServerConfig.ApiEndpoint.QqUserMapAccountForSnap, regionId, username, password, snsId, snsAccessToken,
                email, snsName, useSnsProfile, shareToWall, callback);
    }

    /**
     * Links the SNS account to the app account; the reply's token becomes the stored session.
     */
    private void mapAccount(final Context context, ServerConfig.ApiEndpoint endpoint, int regionId, String username, String password,
                            String snsId, String snsAccessToken, String email, String snsName, String useSnsProfile,
                            String shareToWall, ApiCallback callback) {
        // The pairs are listed in strict key-then-value order, because pairs reads its arguments
        // two at a time.
        List<Pair<String, String>> params = pairs("region_id", "" + regionId, "user_name", username, "password", password,
                "sns_id", snsId, "sns_access_token", snsAccessToken, "email", email, "sns_name", snsName,
                "use_sns_profile", useSnsProfile, "share_to_wall", shareToWall);
        call(context, endpoint, Country2.Unspecified, params, 1, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                // Unlike logOnSns, this saves the session with no token check, so a 200 reply
                // lacking the Auth data throws and reaches onFailure.
                saveSession(context, json);
                return null;
            }
        });
    }

    public void registerWeiboUser(Context context, int regionId, String email, String password, String mobile, String username,
                                  String firstName, String agreeTerms, String lastName, String snsId, String snsAccessToken,
                                  String snsEmail, String snsName, String snsProfileUrl, String gender, String birthday,
                                  String receiveNews, String referralCode, ApiCallback<SNSRegisterApiModel> callback) {
        // The whole registration pair list is built here, so registerSnsUser receives it
        // ready-made; receiveNews goes out under the key receive_enews.
        registerSnsUser(context, ServerConfig.ApiEndpoint.WeiboUserRegister, pairs("region_id", "" + regionId, "email", email,
                "password", password, "mobile", mobile, "user_name", username, "first_name", firstName, "agree_terms", agreeTerms,
                "last_name", lastName, "sns_id", snsId, "sns_access_token", snsAccessToken, "sns_email", snsEmail, "sns_name", snsName,
                "sns_profile_url", snsProfileUrl, "gender", gender, "birthday", birthday, "receive_enews", receiveNews,
                "referral_code", referralCode), callback);
    }

    public void registerQqUser(Context context, int regionId, String email, String password, String mobile, String username,
                               String firstName, String agreeTerms, String lastName, String snsId, String snsAccessToken,
                               String snsEmail, String snsName, String snsProfileUrl, String gender, String birthday,
                               String receiveNews, String referralCode, ApiCallback<SNSRegisterApiModel> callback) {
        registerSnsUser(context, ServerConfig.ApiEndpoint.QqUserRegister, pairs("region_id", "" + regionId, "email", email,
                "password", password, "mobile", mobile, "user_name", username, "first_name", firstName, "agree_terms", agreeTerms,
                "last_name", lastName, "sns_id", snsId, "sns_access_token", snsAccessToken, "sns_email", snsEmail, "sns_name", snsName,
                "sns_profile_url", snsProfileUrl, "gender", gender, "birthday", birthday, "receive_enews", receiveNews,
                "referral_code", referralCode), callback);
    }

    /**
     * A successful registration's token becomes the stored session.
     */
    private void registerSnsUser(final Context context, ServerConfig.ApiEndpoint endpoint, List<Pair<String, String>> params,
                                 ApiCallback<SNSRegisterApiModel> callback) {
        call(context, endpoint, Country2.Unspecified, params, 1, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                SNSRegisterApiModel model = SNSRegisterApiModel.parse(json);
                // Requires both Succeed and a non-empty token. A 200 reply that reports failure or
                // carries no token leaves the stored session as it was, yet still reaches
                // onSuccess with the model.
                if (model.Succeed && model.AuthToken != null && !model.AuthToken.isEmpty()) {
                    saveSession(context, json);
                }
                return model;
            }
        });
    }

    public void requestPasswordReset(Context context, String email, String regionId, ApiCallback<ForgetPasswordApiModel> callback) {
        // regionId is already a string here and is sent unchanged.
        call(context, ServerConfig.ApiEndpoint.ForgetPassword, Country2.Unspecified, pairs("email", email, "region_id", regionId), 1,
                callback, new ModelParser() {
                    @Override
                    public Object parse(JSONObject json) {
                        return ForgetPasswordApiModel.fromJSONObject(json);
                    }
                });
    }

    /**
     * Loads the signed-in user and stores its profile in UserSession.
     */
    public void fetchCurrentUser(final Context context, ApiCallback callback) {
        // Reads the sso user id from UserSession at call time, so the request follows whichever
        // session was saved last.
        call(context, ServerConfig.ApiEndpoint.UserGetInfo, Country2.Unspecified, pairs("sso_user_id", UserSession.getSsoUserId()), 0,
                callback, new ModelParser() {
                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        // A missing Root, Data or UserInfo throws here, before any profile field
                        // is written, and the call ends in onFailure.
                        JSONObject user = firstData(json).getJSONObject("UserInfo");
                        // Missing profile strings become empty strings and a missing LivingCityId
                        // becomes 0, which are the optString and optInt defaults; the Weibo and QQ
                        // ids instead fall back to null.
                        UserSession.setProfile(user.optString("Username"), user.optString("Email"), user.optString("FirstName"),
                                user.optString("LastName"), user.optString("PhotoIcon"), user.optString("CoverPhoto"),
                                user.optInt("LivingCityId"));
                        UserSession.setWeiboId(user.optString("WeiboId", null));
                        UserSession.setQqId(user.optString("QQId", null));
                        // Saved before the broadcast, so a receiver that reloads the user reads
                        // the new profile.
                        UserSession.save(context);
                        // The drawer header reloads the user on this broadcast.
                        android.support.v4.content.LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new android.content.Intent(BroadcastAction.GetInfo.toString()));
                        // The same JSON is parsed again into the pojo that fetchUserInfo also
                        // returns.
                        return parseUserInfo(json);
                    }
                });
    }

    public void fetchUserInfo(Context context, Country2 country, String ssoUserId, ApiCallback<UserInfoPojo> callback) {
        // Unlike fetchCurrentUser, this writes nothing to UserSession and lets the caller choose
        // the country and the user.
        call(context, ServerConfig.ApiEndpoint.UserGetInfo, country, pairs("sso_user_id", ssoUserId), 0, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return parseUserInfo(json);
            }
        });
    }

    public void getUserSettings(Context context, String userId, String lang, ApiCallback<UserGetInfoApiModel> callback) {
        // lang is sent as its own pair in addition to the common lang parameter from
        // getCommonParams.
        call(context, ServerConfig.ApiEndpoint.GetUserSettingInfo, Country2.Unspecified, pairs("user_id", userId, "lang", lang), 0,
                callback, new ModelParser() {
                    @Override
                    public Object parse(JSONObject json) {
                        return UserGetInfoApiModel.parse(json);
                    }
                });
    }

    public void updateUserInfo(Context context, String lang, String bio, ApiCallback callback) {
        // This also carries its own lang pair beside the common one, and the reply body is not
        // parsed into a model.
        call(context, ServerConfig.ApiEndpoint.SetUserSettingInfo, Country2.Unspecified, pairs("lang", lang, "bio", bio), 1,
                callback, null);
    }

    /**
     * Delivers true when the message was accepted (Data.Succeed "1").
     */
    public void postContactUs(Context context, String regionId, String lang, String name, String email, String location,
                              String enquiryType, String comment, String phone, String deviceId, String deviceType,
                              String osVersion, String screenSize, String appVersion, ApiCallback<Boolean> callback) {
        List<Pair<String, String>> params = pairs("region_id", regionId, "lang", lang, "name", name, "email", email,
                "location", location, "enquiry_type", enquiryType, "comment", comment, "phone", phone, "device_id", deviceId,
                "device_type", deviceType, "os_ver", osVersion, "screen_size", screenSize, "app_ver", appVersion);
        call(context, ServerConfig.ApiEndpoint.PostContactUs, Country2.Unspecified, params, 1, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                // Only the exact string "1" counts. A missing key, which optString reads as "", or
                // any other value gives false, while the call itself still reaches onSuccess.
                return "1".equals(firstData(json).optString("Succeed"));
            }
        });
    }

    /**
     * Logs out: asks the server to drop the token, then clears the stored session.
     */
    public void dropToken(Context context, int cityId, int regionId, String deviceId, String deviceToken, String androidId,
                          String macAddress, String lang, Country2 country, ApiCallback callback) {
        List<Pair<String, String>> params = pairs("city_id", "" + cityId, "region_id", "" + regionId, "device_id", deviceId,
                "device_token", deviceToken, "android_id", androidId, "mac_address", macAddress, "lang", lang);
        call(context, ServerConfig.ApiEndpoint.or_auth_user_droptoken, country, params, 1, callback, null);
        // This runs as soon as sendRequest returns, not in the reply handler, so the stored
        // session is gone whatever the server answers.
        AuthSession.clear(context);
        UserSession.clear(context);
    }

    public void loadPoiDetail(Context context, int poiId, String regionId, String lang, ApiCallback<Sr2DetailApiModel> callback) {
        // The region id string picks the country through CountryHelper, and the same string is
        // also sent as region_id.
        call(context, ServerConfig.ApiEndpoint.Sr2ForSnapApi, CountryHelper.getCountry(regionId),
                pairs("poi_id", "" + poiId, "region_id", regionId, "lang", lang), 0, callback, new ModelParser() {
                    @Override
                    public Object parse(JSONObject json) {
                        return Sr2DetailApiModel.parse(json);
                    }
                });
    }

    public void loadPoiReviews(Context context, int perPage, int page, int sortType, int poiId, String regionId,
                               ApiCallback<Sr2ReviewListApiModel> callback) {
        // Paging values go out as decimal text; for example, perPage 20 and page 2 become "20" and
        // "2".
        List<Pair<String, String>> params = pairs("per_page", "" + perPage, "page", "" + page, "sort_type", "" + sortType,
                "poi_id", "" + poiId, "region_id", regionId);
        call(context, ServerConfig.ApiEndpoint.or_poi_get_review, CountryHelper.getCountry(regionId), params, 0, callback,
                new ModelParser() {
                    @Override
                    public Object parse(JSONObject json) {
                        return Sr2ReviewListApiModel.parse(json);
                    }
                });
    }

    /**
     * The caller supplies the whole parameter list, and regionId here only selects the country.
     */
    public void loadChainPoi(Context context, int regionId, List<Pair<String, String>> params, ApiCallback<ChainPoiApiModel> callback) {
        call(context, ServerConfig.ApiEndpoint.GetChainPoi, CountryHelper.getCountry(regionId), params, 0, callback, new ModelParser() {
            @Override
            public Object parse(JSONObject json) {
                return ChainPoiApiModel.parse(json);
            }
        });
    }

    /**
     * Sends a legacy call. A reply with API status 200 goes to onSuccess with the parser's model
     * (null without a parser); any other reply, a parse error or a failed request to onFailure.
     * A null callback is allowed.
     */
    @SuppressWarnings("unchecked")
    private void call(Context context, ServerConfig.ApiEndpoint endpoint, Country2 country, List<Pair<String, String>> params,
                      int action, final ApiCallback callback, final ModelParser parser) {
        sendRequest(context, endpoint, country, params, null, action, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Starts at 0, so a body that cannot be parsed as JSON reports API status 0 to
                // onFailure.
                int apiStatus = 0;
                Object model = null;
                Exception error = null;
                try {
                    // new String(byte[]) decodes the body with the platform's default charset.
                    JSONObject json = new JSONObject(new String(response.data));
                    apiStatus = new ApiModel(json).apiStatus;
                    if (apiStatus == 200 && parser != null) {
                        model = parser.parse(json);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // Parsing, and with it any session saving, has already happened by this point, so
                // a call with a null callback still has its side effects.
                if (callback == null) {
                    return;
                }
                // Success needs both status 200 and no exception. For example, status 200 with a
                // parser that throws gives onFailure with that exception, while status 500 gives
                // onFailure with a new ApiException and a null model, because the parser never
                // ran.
                if (apiStatus == 200 && error == null) {
                    callback.onSuccess(response.statusCode, apiStatus, response.data, model);
                } else {
                    callback.onFailure(response.statusCode, apiStatus, error != null ? error : new ApiException(), model);
                }
            }

            @Override
            public void onError(ApiError error) {
                if (callback != null) {
                    // A transport failure reports the HTTP status when the error carries a
                    // response, otherwise -1, and always reports API status 0.
                    callback.onFailure(error.response != null ? error.response.statusCode : -1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * Reads its arguments two at a time as key then value; for example, ("a","1","b","2") yields
     * the pairs a=1 and b=2 in that order.
     */
    private static List<Pair<String, String>> pairs(String... keyValues) {
        List<Pair<String, String>> list = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            list.add(new Pair<String, String>(keyValues[i], keyValues[i + 1]));
        }
        return list;
    }

    private static JSONObject firstData(JSONObject json) throws JSONException {
        // Root, its Data array and the array's first entry are all required; if any is missing, a
        // JSONException is thrown.
        return json.getJSONObject("Root").getJSONArray("Data").getJSONObject(0);
    }

    /**
     * Stores Root.Data[0].Auth[0] (Token and User[0]) as the signed-in session.
     */
    private static void saveSession(Context context, JSONObject json) throws JSONException {
        // Takes only the first Auth entry and its first User; any further entries are ignored.
        JSONObject auth = firstData(json).getJSONArray("Auth").getJSONObject(0);
        JSONObject userJson = auth.getJSONArray("User").getJSONObject(0);
        ORUserModel user = ORUserModel.parse(userJson);
        // getString throws when Token is missing, and because that happens before any setter runs,
        // such a reply leaves AuthSession untouched.
        AuthSession.setAuthToken(auth.getString("Token"));
        // A saved token always marks the session as a signed-in user rather than a guest.
        AuthSession.setGuest(false);
        AuthSession.save(context);
        UserSession.setSsoUserId(user.SSOUserId);
        UserSession.setUsername(user.Name);
        UserSession.setEmail(user.Email);
        // The country name in the reply must match a Country2 constant, because Enum.valueOf
        // throws for any other text.
        UserSession.saveCountry(Country2.valueOf(user.RegisterCountry));
        UserSession.setWeiboId(userJson.optString("WeiboId", null));
        UserSession.setQqId(userJson.optString("QQId", null));
        UserSession.save(context);
    }

    private static UserInfoPojo parseUserInfo(JSONObject json) throws JSONException {
        JSONObject user = firstData(json).getJSONObject("UserInfo");
        UserInfoPojo pojo = new UserInfoPojo();
        // The status is set to 200 directly, because this only runs after call has seen API status
        // 200.
        pojo.getRoot().getSystem().setStatus(200);
        UserInfoPojo.UserInfo info = pojo.getRoot().getData().UserInfo;
        // Only four profile fields are copied, and missing ones become empty strings through
        // optString.
        info.Username = user.optString("Username");
        info.Bio = user.optString("Bio");
        info.CoverPhoto = user.optString("CoverPhoto");
        info.PhotoIcon = user.optString("PhotoIcon");
        return pojo;
    }
}
