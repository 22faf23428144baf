/*
 * Holds a follow reply that reads only the status, plus three Parcelable groups of boolean
 * settings. Each group writes its flags one byte apiece and reads them back in the same order in
 * its private Parcel constructor. Android rebuilds each group through its CREATOR field.
 * UserListSettingApiModel fills these groups from the setting ids.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Follow/unfollow reply; its caller reads only the API status. The nested setting groups are the
 * user's settings as listed by UserListSettingApiModel and handed to the setting screens.
 */
public class UserFollowApiModel extends ApiModel {

    /**
     * No data is read beyond parseStatus, so the model carries only the inherited status.
     */
    public static UserFollowApiModel fromJSONObject(JSONObject jsonObject) {
        UserFollowApiModel model = new UserFollowApiModel();
        model.parseStatus(jsonObject);
        return model;
    }

    /** Settings 51, 55 and 70: share to SNS when posting, liking, following. */
    public static class UserSharingModel implements Parcelable {
        /**
         * All flags default to false, so a group built with the public constructor means all
         * options are off until it is filled.
         */
        public boolean isPostWhenPostPhoto;
        public boolean isPostWhenLikePhoto;
        public boolean isPostWhenFollowOtherUser;

        /**
         * Used when a group is built in code, as UserListSettingApiModel.UserSetting does. The
         * private constructor is only for unparcelling.
         */
        public UserSharingModel() {
        }

        /**
         * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a flag
         * must change both methods, or later flags land in the wrong fields.
         */
        private UserSharingModel(Parcel in) {
            // Any non-zero byte reads as true, which matches the 1 or 0 written below.
            isPostWhenPostPhoto = in.readByte() != 0;
            isPostWhenLikePhoto = in.readByte() != 0;
            isPostWhenFollowOtherUser = in.readByte() != 0;
        }

        /**
         * Android finds this field by the name CREATOR, so it must stay public, static and named
         * as it is.
         */
        public static final Creator<UserSharingModel> CREATOR = new Creator<UserSharingModel>() {
            @Override
            public UserSharingModel createFromParcel(Parcel in) {
                return new UserSharingModel(in);
            }

            @Override
            public UserSharingModel[] newArray(int size) {
                // Gives an array of nulls of the requested size.
                return new UserSharingModel[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One byte per flag, 1 for true and 0 for false.
            dest.writeByte((byte) (isPostWhenPostPhoto ? 1 : 0));
            dest.writeByte((byte) (isPostWhenLikePhoto ? 1 : 0));
            dest.writeByte((byte) (isPostWhenFollowOtherUser ? 1 : 0));
        }
    }

    /** Settings 110, 140, 150, 170 and 180: push notifications. */
    public static class UserNotificationModel implements Parcelable {
        public boolean isNotifyPhotoBeingLiked;
        public boolean isNotifyPhotoBeingCommented;
        public boolean isNotifyUserBeingFollowed;
        public boolean isNotifyUserBeingTagged;
        public boolean isNotifyPhotoCommentedBySomeone;

        public UserNotificationModel() {
        }

        /**
         * The same order rule applies here: these five reads must match the five writes in
         * writeToParcel one for one.
         */
        private UserNotificationModel(Parcel in) {
            isNotifyPhotoBeingLiked = in.readByte() != 0;
            isNotifyPhotoBeingCommented = in.readByte() != 0;
            isNotifyUserBeingFollowed = in.readByte() != 0;
            isNotifyUserBeingTagged = in.readByte() != 0;
            isNotifyPhotoCommentedBySomeone = in.readByte() != 0;
        }

        public static final Creator<UserNotificationModel> CREATOR = new Creator<UserNotificationModel>() {
            @Override
            public UserNotificationModel createFromParcel(Parcel in) {
                return new UserNotificationModel(in);
            }

            @Override
            public UserNotificationModel[] newArray(int size) {
                return new UserNotificationModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is the contract read back by the private constructor above.
            dest.writeByte((byte) (isNotifyPhotoBeingLiked ? 1 : 0));
            dest.writeByte((byte) (isNotifyPhotoBeingCommented ? 1 : 0));
            dest.writeByte((byte) (isNotifyUserBeingFollowed ? 1 : 0));
            dest.writeByte((byte) (isNotifyUserBeingTagged ? 1 : 0));
            dest.writeByte((byte) (isNotifyPhotoCommentedBySomeone ? 1 : 0));
        }
    }

    /** Setting 501: approve tags before they show. */
    public static class UserPrivacyModel implements Parcelable {
        public boolean isNeedApprovalBeforeBeingTagged;

        public UserPrivacyModel() {
        }

        private UserPrivacyModel(Parcel in) {
            // A single byte holds the only flag, so the write and the read cannot drift apart in
            // order.
            isNeedApprovalBeforeBeingTagged = in.readByte() != 0;
        }

        public static final Creator<UserPrivacyModel> CREATOR = new Creator<UserPrivacyModel>() {
            @Override
            public UserPrivacyModel createFromParcel(Parcel in) {
                return new UserPrivacyModel(in);
            }

            @Override
            public UserPrivacyModel[] newArray(int size) {
                return new UserPrivacyModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isNeedApprovalBeforeBeingTagged ? 1 : 0));
        }
    }
}
