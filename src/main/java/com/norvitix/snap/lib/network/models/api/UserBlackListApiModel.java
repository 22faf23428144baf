/*
 * Reads the blacklisted users and their total after the common status. The nested path is walked
 * with optional getters inside a try, so a reply that lacks any level keeps whatever was read
 * before the throw.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBlackListApiModel extends ApiModel {

    public int total;

    public List<UserModel> users = new ArrayList<UserModel>();

    /**
     * Users come from Root.Data[0].Users[0].User, with "total" beside them. Replies without that
     * path (such as a tag approval) keep total 0 and an empty list.
     */
    public static UserBlackListApiModel fromRootJsonObject(JSONObject rootJsonObject) {
        UserBlackListApiModel model = new UserBlackListApiModel();
        model.parseStatus(rootJsonObject);
        try {
            JSONObject usersJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("Users").optJSONObject(0);
            // total is set before the User array is read. A reply with Users[0] but no User array
            // therefore keeps its total while the list stays empty.
            model.total = usersJson.optInt("total");
            JSONArray userJSONArray = usersJson.optJSONArray("User");
            for (int i = 0; i < userJSONArray.length(); i++) {
                // A throw from UserModel.parse ends the loop; users added before it stay in the
                // list.
                model.users.add(UserModel.parse(userJSONArray.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
