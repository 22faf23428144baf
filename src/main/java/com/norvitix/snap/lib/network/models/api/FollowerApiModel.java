/*
 * Parses a follower list response and marks each listed user as followed or not by the current
 * user. The current user's flags are read into currentUsers first. Then each user from
 * Root.Data[0].Users[0].User is parsed and matched to those flags by SnapUserId. Any failure is
 * caught and printed, and the lists keep whatever was added before it.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowerApiModel extends ApiModel {

    public int total;
    public int count;

    public List<UserModel> users = new ArrayList<UserModel>();

    public static class CurrentUserStatus {
        public boolean isFollowed;
        public String snapUserId;
    }

    public List<CurrentUserStatus> currentUsers = new ArrayList<CurrentUserStatus>();

    public static FollowerApiModel fromRootJsonObject(JSONObject rootJsonObject){
        FollowerApiModel model = new FollowerApiModel();
        model.parseStatus(rootJsonObject);

        try{
            JSONObject uses = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("Users").optJSONObject(0);

            // These are parsed before either list, so a missing or non-numeric total leaves both
            // lists empty.
            model.total =Integer.parseInt(uses.optString("total"));
            model.count = Integer.parseInt(uses.optString("count"));

            JSONArray currentUserJSONArray = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("CurrentUser").optJSONObject(0).optJSONArray("User");

            for(int i = 0; i < currentUserJSONArray.length(); i++){
                JSONObject obj = currentUserJSONArray.optJSONObject(i);
                CurrentUserStatus item = new CurrentUserStatus();
                item.isFollowed = obj.optInt("IsFollowed")==0?false:true;
                item.snapUserId = obj.optString("SnapUserId");
                model.currentUsers.add(item);
            }




            JSONArray userJSONArray = uses.optJSONArray("User");
            for(int i = 0; i < userJSONArray.length(); i++){
                final JSONObject obj = userJSONArray.optJSONObject(i);
                UserModel item = UserModel.parse(obj);
                // Scans every status for every user. If several entries share an id, the last one
                // wins, and a user with no entry keeps false from UserModel.parse. Example: a
                // status with SnapUserId "42" and IsFollowed 1 marks user "42" as followed.
                for(CurrentUserStatus cu: model.currentUsers) {
                    if(item.SnapUserId.equals(cu.snapUserId)) {
                        item.isFollowed = cu.isFollowed;
                    }
                }

                model.users.add(item);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return model;
    }
}
