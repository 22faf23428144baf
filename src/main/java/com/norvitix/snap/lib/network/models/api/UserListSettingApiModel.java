/*
 * Turns the flat list of user settings into the three Parcelable groups defined in
 * UserFollowApiModel. Status is parsed first, and then each {SettingId, Value} pair is routed by
 * its id string to one boolean. UserSetting builds all three groups up front, so every flag starts
 * false and only ids present in the reply change it. A setting the reply leaves out therefore
 * reads as off.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListSettingApiModel extends ApiModel {

    /**
     * Null only when the reply has no Data[0]. Otherwise it is non-null, with all three groups
     * present.
     */
    public UserSetting userSetting;

    public static class UserSetting {
        /**
         * The groups are created eagerly, so the switch below can assign into them without null
         * checks.
         */
        public UserFollowApiModel.UserSharingModel userSharing = new UserFollowApiModel.UserSharingModel();
        public UserFollowApiModel.UserNotificationModel userNotification = new UserFollowApiModel.UserNotificationModel();
        public UserFollowApiModel.UserPrivacyModel userPrivacy = new UserFollowApiModel.UserPrivacyModel();
    }

    /**
     * Root.Data[0].UserSetting is a list of {SettingId, Value}; Value "1" is on. The ids are the
     * ones the setting screens send to updateUserSetting. userSetting stays null without a Data
     * entry; unknown ids are skipped.
     */
    public static UserListSettingApiModel fromJSONObject(JSONObject jsonObject) {
        UserListSettingApiModel model = new UserListSettingApiModel();
        model.parseStatus(jsonObject);
        JSONObject root = jsonObject.optJSONObject("Root");
        JSONArray data = root != null ? root.optJSONArray("Data") : null;
        // Returning before UserSetting is created keeps userSetting null. A Data entry with no
        // UserSetting array still gets an all-false setting.
        if (data == null || data.optJSONObject(0) == null) {
            return model;
        }
        UserSetting setting = new UserSetting();
        JSONArray settingsJson = data.optJSONObject(0).optJSONArray("UserSetting");
        if (settingsJson != null) {
            for (int i = 0; i < settingsJson.length(); i++) {
                // A non-object element makes item null and the next line throw. There is no try
                // here, so the throw reaches the caller.
                JSONObject item = settingsJson.optJSONObject(i);
                // Only the exact string "1" counts: "0", "true" or a missing Value all give false.
                boolean on = item.optString("Value").equals("1");
                // Ids are matched as strings, and a SettingId sent as the integer 51 still matches
                // because optString renders it "51". If an id appears twice, the later entry
                // overwrites the earlier one.
                switch (item.optString("SettingId")) {
                    case "51": setting.userSharing.isPostWhenPostPhoto = on; break;
                    case "55": setting.userSharing.isPostWhenLikePhoto = on; break;
                    case "70": setting.userSharing.isPostWhenFollowOtherUser = on; break;
                    case "110": setting.userNotification.isNotifyPhotoBeingLiked = on; break;
                    case "140": setting.userNotification.isNotifyPhotoBeingCommented = on; break;
                    case "150": setting.userNotification.isNotifyUserBeingFollowed = on; break;
                    case "170": setting.userNotification.isNotifyUserBeingTagged = on; break;
                    case "180": setting.userNotification.isNotifyPhotoCommentedBySomeone = on; break;
                    case "501": setting.userPrivacy.isNeedApprovalBeforeBeingTagged = on; break;
                    default: break;
                }
            }
        }
        model.userSetting = setting;
        return model;
    }
}
