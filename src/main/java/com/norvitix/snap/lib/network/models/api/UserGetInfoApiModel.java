/*
 * Reads a user profile from the nested UserInfo object after the common status. UserModel.parse
 * fills the shared fields and Bio is set on top.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONObject;

public class UserGetInfoApiModel extends ApiModel {
    public UserModel user;

    /**
     * The user is the Root.Data[0].UserInfo object (the or.user.getinfo reply), read with
     * UserModel.parse plus its "Bio". Any absent level leaves user null.
     */
    public static UserGetInfoApiModel parse(JSONObject rootJsonObject) {
        UserGetInfoApiModel model = new UserGetInfoApiModel();
        model.parseStatus(rootJsonObject);
        try {
            JSONObject userJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONObject("UserInfo");
            UserModel user = UserModel.parse(userJson);
            user.Bio = userJson.optString("Bio");
            // Assigned last, so a throw in the path chain, in UserModel.parse or on a null
            // userJson leaves user null.
            model.user = user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
