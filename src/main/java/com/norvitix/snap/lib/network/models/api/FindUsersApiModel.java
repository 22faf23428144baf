/*
 * Parses a user search response. The totals and user list come from Root.Data[0].Users[0], and the
 * current user's follow flags come from Root.Data[0].CurrentUser[0].User. The flags go into
 * currentUsers as a separate list and are not copied onto the UserModel entries. Any failure is
 * caught and printed, and the lists keep whatever was added before it.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindUsersApiModel extends ApiModel {
    public int total;
    public int count;

    public ArrayList<UserModel> users = new ArrayList<>();
    public ArrayList<CurrentUserStatus> currentUsers = new ArrayList<>();

    public static class CurrentUserStatus {
        public boolean isFollowed;
        public String snapUserId;
    }

    public static FindUsersApiModel fromRootJsonObject(JSONObject rootJsonObject) {
        FindUsersApiModel model = new FindUsersApiModel();
        model.parseStatus(rootJsonObject);

        try {
            JSONObject uses = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("Users").optJSONObject(0);

            // total may arrive as text or as a number, since optString turns 25 into "25" before
            // parseInt. A missing key gives "", whose NumberFormatException skips all later
            // parsing.
            model.total = Integer.parseInt(uses.optString("total"));
            model.count = Integer.parseInt(uses.optString("count"));

            JSONArray currentUserDataArray = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("CurrentUser").optJSONObject(0).optJSONArray("User");

            for (int i = 0; i < currentUserDataArray.length(); i++) {
                JSONObject currentUserJSONObject = currentUserDataArray.optJSONObject(i);
                CurrentUserStatus item = new CurrentUserStatus();
                // IsFollowed is numeric: 0 or a missing key means not followed, and any other
                // value means followed.
                item.isFollowed = currentUserJSONObject.optInt("IsFollowed")==0?false:true;
                item.snapUserId = currentUserJSONObject.optString("SnapUserId");
                model.currentUsers.add(item);
            }

            JSONArray usersJSONArray = uses.optJSONArray("User");
            for (int i = 0; i < usersJSONArray.length(); i++) {
                final JSONObject obj = usersJSONArray.optJSONObject(i);
                // Each entry goes through UserModel's older parser, which reads capitalised keys.
                UserModel item = UserModel.parse(obj);
                model.users.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
