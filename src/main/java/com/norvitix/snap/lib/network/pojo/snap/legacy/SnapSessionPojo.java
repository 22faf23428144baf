/*
 * Holds the session response as plain string fields nested through arrays: Root has Data[] and
 * System[], each Data has User[], each User has UserSettings[], and each UserSettings has
 * Notification[], Privacy[] and Sharing[]. Flags, counts and ids all stay as raw strings, so
 * callers must parse them. The types share no state beyond this nesting. Setters store the given
 * array references and getters return the same references, so changes a caller makes to an array
 * are seen by every holder. All nested classes are inner (non-static) and need an enclosing
 * SnapSessionPojo instance to be created.
 */
package com.norvitix.snap.lib.network.pojo.snap.legacy;

public class SnapSessionPojo {

    /**
     * Returns null until setRoot has been called, because the field has no initializer.
     */
    public Root getRoot() {
        return Root;
    }

    public void setRoot(Root request) {
        Root = request;
    }

    private Root Root;

    /**
     * Separates the payload arrays (Data) from status arrays (System); either may be null if never
     * set.
     */
    public class Root {
        private Data[] Data;
        private System[] System;

        /**
         * Returns the stored array itself, not a copy; callers must check for null and for length
         * before indexing.
         */
        public Data[] getData() {
            return Data;
        }

        public void setData(Data[] request) {
            Data = request;
        }

        public System[] getSystem() {
            return System;
        }

        public void setSystem(System[] request) {
            System = request;
        }
    }
    /**
     * Wraps the user list; nothing here limits how many users an entry holds, including zero.
     */
    public class Data {
        private User[] User;

        public User[] getUser() {
            return User;
        }

        public void setUser(User[] request) {
            User = request;
        }
    }
    /**
     * Inside SnapSessionPojo this class hides java.lang.System, so any code here that needs the
     * JDK class must write java.lang.System in full.
     */
    public class System {
        private String Status;
        /**
         * Kept as a string, so a caller wanting a number must parse it and handle null or
         * non-numeric text itself.
         */
        private String UnReadSnapUserActivityCount;

        public String getStatus() {
            return Status;
        }

        public void setStatus(String request) {
            Status = request;
        }

        public String getUnReadSnapUserActivityCount() {
            return UnReadSnapUserActivityCount;
        }

        public void setUnReadSnapUserActivityCount(String request) {
            UnReadSnapUserActivityCount = request;
        }
    }
    /**
     * Every identifier and flag is stored as received; nothing here converts IsCelebrity,
     * IsInitialized or UserStatus to booleans or enums.
     */
    public class User {
        /**
         * The token is kept in memory only by this object; nothing here persists or clears it.
         */
        private String GuestAuthToken;
        private String FacebookId;
        private String IsCelebrity;
        private String IsInitialized;
        private String LatestFolloweeSeqNum;
        /**
         * Independent of UserSettings.LivingCityId; the two are never kept in step by this code.
         */
        private String LivingCityId;
        private String ORUserId;
        private String RegisterCountry;
        private String RegisterCountryId;
        private String SnapUserId;
        private String SSOUserId;
        private String Username;
        private String UserStatus;
        /**
         * A user may carry several settings entries or none; the getter returns the array as
         * stored, possibly null.
         */
        private UserSettings[] UserSettings;

        public String getGuestAuthToken() {
            return GuestAuthToken;
        }

        public void setGuestAuthToken(String request) {
            GuestAuthToken = request;
        }
        public String getFacebookId() {
            return FacebookId;
        }

        public void setFacebookId(String request) {
            FacebookId = request;
        }
        public String getIsCelebrity() {
            return IsCelebrity;
        }

        public void setIsCelebrity(String request) {
            IsCelebrity = request;
        }
        public String getIsInitialized() {
            return IsInitialized;
        }

        public void setIsInitialized(String request) {
            IsInitialized = request;
        }
        public String getLatestFolloweeSeqNum() {
            return LatestFolloweeSeqNum;
        }

        public void setLatestFolloweeSeqNum(String request) {
            LatestFolloweeSeqNum = request;
        }
        public String getLivingCityId() {
            return LivingCityId;
        }

        public void setLivingCityId(String request) {
            LivingCityId = request;
        }
        public String getORUserId() {
            return ORUserId;
        }

        public void setORUserId(String request) {
            ORUserId = request;
        }
        public String getRegisterCountry() {
            return RegisterCountry;
        }

        public void setRegisterCountry(String request) {
            RegisterCountry = request;
        }
        public String getRegisterCountryId() {
            return RegisterCountryId;
        }

        public void setRegisterCountryId(String request) {
            RegisterCountryId = request;
        }
        public String getSnapUserId() {
            return SnapUserId;
        }

        public void setSnapUserId(String request) {
            SnapUserId = request;
        }
        public String getSSOUserId() {
            return SSOUserId;
        }

        public void setSSOUserId(String request) {
            SSOUserId = request;
        }
        public String getUsername() {
            return Username;
        }

        public void setUsername(String request) {
            Username = request;
        }
        public String getUserStatus() {
            return UserStatus;
        }

        public void setUserStatus(String request) {
            UserStatus = request;
        }
        /**
         * Same array reference as was set, so editing an element changes this user's settings
         * directly.
         */
        public UserSettings[] getUserSettings() {
            return UserSettings;
        }

        public void setUserSettings(UserSettings[] request) {
            UserSettings = request;
        }
    }
    /**
     * Groups the three settings categories, each as an array that may be null or empty.
     */
    public class UserSettings {
        /**
         * Stored separately from User.LivingCityId; updating one does not change the other.
         */
        private String LivingCityId;
        private Notification[] Notification;
        private Privacy[] Privacy;
        private Sharing[] Sharing;

        public String getLivingCityId() {
            return LivingCityId;
        }

        public void setLivingCityId(String request) {
            LivingCityId = request;
        }
        public Notification[] getNotification() {
            return Notification;
        }

        public void setNotification(Notification[] request) {
            Notification = request;
        }
        public Privacy[] getPrivacy() {
            return Privacy;
        }

        public void setPrivacy(Privacy[] request) {
            Privacy = request;
        }
        public Sharing[] getSharing() {
            return Sharing;
        }

        public void setSharing(Sharing[] request) {
            Sharing = request;
        }
    }
    /**
     * Each flag is a raw string from the response, and no value format is enforced on get or set.
     */
    public class Notification {
        private String IsNotifyFollowingPostedPhoto;
        private String IsNotifyPhotoBeingCommented;
        private String IsNotifyPhotoBeingLiked;
        private String IsNotifyUserBeingFollowed;
        private String IsNotifyUserBeingTagged;

        public String getIsNotifyFollowingPostedPhoto() {
            return IsNotifyFollowingPostedPhoto;
        }

        public void setIsNotifyFollowingPostedPhoto(String request) {
            IsNotifyFollowingPostedPhoto = request;
        }
        public String getIsNotifyPhotoBeingCommented() {
            return IsNotifyPhotoBeingCommented;
        }

        public void setIsNotifyPhotoBeingCommented(String request) {
            IsNotifyPhotoBeingCommented = request;
        }
        public String getIsNotifyPhotoBeingLiked() {
            return IsNotifyPhotoBeingLiked;
        }

        public void setIsNotifyPhotoBeingLiked(String request) {
            IsNotifyPhotoBeingLiked = request;
        }
        public String getIsNotifyUserBeingFollowed() {
            return IsNotifyUserBeingFollowed;
        }

        public void setIsNotifyUserBeingFollowed(String request) {
            IsNotifyUserBeingFollowed = request;
        }
        public String getIsNotifyUserBeingTagged() {
            return IsNotifyUserBeingTagged;
        }

        public void setIsNotifyUserBeingTagged(String request) {
            IsNotifyUserBeingTagged = request;
        }
    }
    /**
     * One flag string, stored and returned without conversion.
     */
    public class Privacy {
        private String NeedApprovalBeforeBeingTagged;

        public String getNeedApprovalBeforeBeingTagged() {
            return NeedApprovalBeforeBeingTagged;
        }

        public void setNeedApprovalBeforeBeingTagged(String request) {
            NeedApprovalBeforeBeingTagged = request;
        }
    }
    /**
     * Per-network and per-action sharing flags, all strings; callers decide what counts as
     * enabled.
     */
    public class Sharing {
        private String IsFacebookEnabled;
        private String IsPostWhenFollowOtherUser;
        private String IsPostWhenLikePhoto;
        private String IsPostWhenPostComment;
        private String IsPostWhenPostPhoto;
        private String IsTwitterEnabled;
        private String IsWeiboEnabled;

        public String getIsFacebookEnabled() {
            return IsFacebookEnabled;
        }

        public void setIsFacebookEnabled(String request) {
            IsFacebookEnabled = request;
        }
        public String getIsPostWhenFollowOtherUser() {
            return IsPostWhenFollowOtherUser;
        }

        public void setIsPostWhenFollowOtherUser(String request) {
            IsPostWhenFollowOtherUser = request;
        }
        public String getIsPostWhenLikePhoto() {
            return IsPostWhenLikePhoto;
        }

        public void setIsPostWhenLikePhoto(String request) {
            IsPostWhenLikePhoto = request;
        }
        public String getIsPostWhenPostComment() {
            return IsPostWhenPostComment;
        }

        public void setIsPostWhenPostComment(String request) {
            IsPostWhenPostComment = request;
        }
        public String getIsPostWhenPostPhoto() {
            return IsPostWhenPostPhoto;
        }

        public void setIsPostWhenPostPhoto(String request) {
            IsPostWhenPostPhoto = request;
        }
        public String getIsTwitterEnabled() {
            return IsTwitterEnabled;
        }

        public void setIsTwitterEnabled(String request) {
            IsTwitterEnabled = request;
        }
        public String getIsWeiboEnabled() {
            return IsWeiboEnabled;
        }

        public void setIsWeiboEnabled(String request) {
            IsWeiboEnabled = request;
        }
    }
}
