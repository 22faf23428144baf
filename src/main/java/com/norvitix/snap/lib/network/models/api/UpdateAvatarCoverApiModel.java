/*
 * Reads the user returned after an avatar or cover change. Status is parsed first, the user object
 * then goes through UserModel.parse, and CoverPhoto is set on top.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import org.json.JSONObject;

public class UpdateAvatarCoverApiModel extends ApiModel {
    public UserModel user;

    /**
     * The updated user is Root.Data[0].User[0]: the avatar comes through UserModel.parse
     * (UserPhoto[0].PhotoThumb), the cover from "CoverPhoto". Any absent level leaves user null.
     */
    public static UpdateAvatarCoverApiModel parse(JSONObject rootJsonObject) {
        UpdateAvatarCoverApiModel model = new UpdateAvatarCoverApiModel();
        model.parseStatus(rootJsonObject);
        try {
            JSONObject userJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("User").optJSONObject(0);
            UserModel user = UserModel.parse(userJson);
            user.CoverPhoto = userJson.optString("CoverPhoto");
            // Assigned only after the steps above finish, so a throw anywhere before this leaves
            // user null rather than partly filled.
            model.user = user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
