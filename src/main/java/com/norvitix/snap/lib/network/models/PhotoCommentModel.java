/*
 * Holds one photo comment and passes it through an Android Parcel. Only body, PhotoCommentId,
 * Status, SubmitTime and commentUser are written and read back, in that order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoCommentModel implements Parcelable{
    public String body;
    public String PhotoCommentId;
    public String Status;
    public String SubmitTime;
    public UserModel commentUser;
    public String loadCommentId;
    public int loadStatus = -1;



    public PhotoCommentModel(){

    }
    /**
     * Reads in writeToParcel's order. loadCommentId and loadStatus are not in the parcel, so a
     * copy read back has null and -1 for them.
     */
    public PhotoCommentModel(Parcel p){
        this.body = p.readString();
        this.PhotoCommentId = p.readString();
        this.Status = p.readString();
        this.SubmitTime = p.readString();
        this.commentUser = p.readParcelable(UserModel.class.getClassLoader());
    }
    public static final Creator<PhotoCommentModel> CREATOR = new Creator<PhotoCommentModel>() {

        @Override
        public PhotoCommentModel createFromParcel(Parcel source) {
            return new PhotoCommentModel(source);
        }

        @Override
        public PhotoCommentModel[] newArray(int size) {
            return new PhotoCommentModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.body);
        dest.writeString(this.PhotoCommentId);
        dest.writeString(this.Status);
        dest.writeString(this.SubmitTime);
        dest.writeParcelable(this.commentUser, flags);
    }
}
