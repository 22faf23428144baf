/*
 * Turns an activities reply into UserActivityModel items. It reads the status through
 * ApiModel.parseStatus, then walks to the UserActivity array and hands each entry's User and Photo
 * arrays to UserModel.parse and PhotoModel.parse.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserActivityModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitiesApiModel extends ApiModel {

    public List<UserActivityModel> items = new ArrayList<UserActivityModel>();

    /**
     * Path is Root.Data[0].UserActivities[0].UserActivity. Each entry carries its actors in "User"
     * and its photos in "Photo". Any absent level stops the parse; entries read so far are kept.
     */
    public static ActivitiesApiModel fromRootJsonObject(JSONObject rootJsonObject) {
        ActivitiesApiModel model = new ActivitiesApiModel();
        // Called before and outside the try, so the status is read even when the data walk fails.
        model.parseStatus(rootJsonObject);
        try {
            // optJSONObject and optJSONArray return null for a missing level, and the next call on
            // that null throws, which the catch below turns into an early stop.
            JSONArray activitiesJson = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0)
                    .optJSONArray("UserActivities").optJSONObject(0).optJSONArray("UserActivity");
            for (int i = 0; i < activitiesJson.length(); i++) {
                JSONObject obj = activitiesJson.optJSONObject(i);
                UserActivityModel item = new UserActivityModel();
                item.snapUserActivityId = obj.optString("SnapUserActivityId");
                item.actionId = obj.optInt("ActionId");
                item.activityTimeText = obj.optString("ActivityTimeText");
                item.taggingApprovalStatus = obj.optString("TaggingApprovalStatus");
                JSONArray usersJson = obj.optJSONArray("User");
                if (usersJson != null) {
                    for (int j = 0; j < usersJson.length(); j++) {
                        item.users.add(UserModel.parse(usersJson.optJSONObject(j)));
                    }
                }
                JSONArray photosJson = obj.optJSONArray("Photo");
                if (photosJson != null) {
                    for (int j = 0; j < photosJson.length(); j++) {
                        item.photos.add(PhotoModel.parse(photosJson.optJSONObject(j)));
                    }
                }
                // An entry joins items only after its lists are filled, so an entry that fails
                // partway is dropped while earlier entries stay.
                model.items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
