package com.norvitix.snap.activity.finduser;

/**
 * The plain text values of a find-user row built without a UserModel.
 */
public class FindUserViewItem {
    public final String userId;
    public final String username;
    public final String replies;
    public final String photoCount;
    public final String pointsEarned;
    public final String lastPhotoDate;

    public FindUserViewItem(String userId, String username, String replies, String photoCount, String pointsEarned, String lastPhotoDate) {
        this.userId = userId;
        this.username = username;
        this.replies = replies;
        this.photoCount = photoCount;
        this.pointsEarned = pointsEarned;
        this.lastPhotoDate = lastPhotoDate;
    }
}
