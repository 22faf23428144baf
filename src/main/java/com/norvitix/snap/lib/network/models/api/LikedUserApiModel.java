/*
 * Collects the users in a like list by passing each element to UserModel.parseV3Api. users is
 * never null: it starts empty and is only appended to.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikedUserApiModel {
    public ArrayList<UserModel> users = new ArrayList<>();

    /**
     * Reads "users", each a v3 person object. A missing array leaves the list empty.
     */
    public static LikedUserApiModel parse(JSONObject jsonObject) {
        LikedUserApiModel model = new LikedUserApiModel();
        JSONArray usersJson = jsonObject.optJSONArray("users");
        if (usersJson != null) {
            for (int i = 0; i < usersJson.length(); i++) {
                // A non-object element passes null to parseV3Api, and the result then depends on
                // that method.
                model.users.add(UserModel.parseV3Api(usersJson.optJSONObject(i)));
            }
        }
        return model;
    }
}
