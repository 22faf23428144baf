/*
 * Builds a list of users from a search response, each carrying the photos its "photoRefs" point
 * to. Every entry of "objects" is parsed into a photo pool first. Each "users" entry then becomes
 * a UserModel whose references are resolved against that pool. There is no try block, so
 * exceptions from parsing reach the caller; missing "objects" or "users" arrays just give an empty
 * pool or an empty list.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserApiV3Model {
    public ArrayList<UserModel> users = new ArrayList<>();

    public static SearchUserApiV3Model fromJSONObject(JSONObject jsonObject) {
        SearchUserApiV3Model searchUserApiV3Model = new SearchUserApiV3Model();
        JSONArray objectsJson = jsonObject.optJSONArray("objects");
        ArrayList<PhotoModel> photos = new ArrayList<>();
        if (objectsJson != null) {
            for (int i = 0; i < objectsJson.length(); i++) {
                photos.add(PhotoModel.parseV3(objectsJson.optJSONObject(i)));
            }
        }
        JSONArray userJsons = jsonObject.optJSONArray("users");
        if (userJsons != null) {
            for (int i = 0; i < userJsons.length(); i++) {
                JSONObject userJson = userJsons.optJSONObject(i);
                UserModel userModel = new UserModel();
                userModel.SnapUserId = userJson.optString("id");
                userModel.Username = userJson.optString("displayName");
                userModel.RegisterCountryId = userJson.optInt("registerCountryId");
                userModel.ORUserId = userJson.optString("orUserId");
                userModel.SSOUserId = userJson.optString("ssoUserId");
                // snsUserId is written only when the key exists; otherwise the field keeps its
                // default.
                if(userJson.has("snsUserId"))
                    userModel.snsUserId = userJson.optString("snsUserId");
                JSONObject profileJson = userJson.optJSONObject("image");
                if (profileJson != null) {
                    userModel.AvatarPhoto = profileJson.optString("url");
                }
                // optBoolean accepts JSON booleans or the strings "true" and "false"; any other
                // value, including the number 1, reads as false.
                userModel.IsCelebrity = userJson.optBoolean("isCelebrity");
                userModel.IsRestaurant = userJson.optBoolean("isRestaurant");
                userModel.isFollowed = userJson.optBoolean("isFollowed");
                // PhotoCount comes from the response and is independent of how many topPhotos are
                // matched.
                userModel.PhotoCount = userJson.optInt("photoCount");
                JSONArray photoRefs = userJson.optJSONArray("photoRefs");
                if (photoRefs != null) {
                    for (int j = 0; j < photoRefs.length(); j++) {
                        JSONObject photoRefJson = photoRefs.optJSONObject(j);
                        BaseV3ApiModel baseV3ApiModel = new BaseV3ApiModel();
                        baseV3ApiModel.objectType = BaseV3ApiModel.ObjectType.fromString(photoRefJson.optString("objectType"));
                        baseV3ApiModel.id = photoRefJson.optString("id");

                        // A photo matched by two references is added to topPhotos twice.
                        for (PhotoModel photo : photos) {
                            // A reference id that is not decimal integer text never matches itemId.
                            // It matches on either itemId or SnapPhotoId.
                            if (itemIdMatches(photo.itemId, baseV3ApiModel.id) || photo.SnapPhotoId.equals(baseV3ApiModel.id)) {
                                userModel.topPhotos.add(photo);
                            }
                        }
                    }
                }
                searchUserApiV3Model.users.add(userModel);
            }
        }
        return searchUserApiV3Model;
    }

    /**
     * Compares a long item id with reference text parsed as an int, so "42" against 42 gives true.
     * Text outside the int range, such as "3000000000", fails to parse and returns false.
     */
    private static boolean itemIdMatches(long itemId, String id) {
        try {
            return itemId == Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
