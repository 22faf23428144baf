/*
 * Represents a user and fills it from three JSON shapes: an older payload with capitalised keys, a
 * camelCase payload with a nested image, and a friend tag that is either an app user or a Facebook
 * user. The object also moves between Android components as a Parcelable. There, the private
 * constructor must read fields in exactly the order writeToParcel writes them. Each parser sets
 * only the fields it reads, and every other field keeps its Java default of false, 0 or null.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserModel implements Parcelable{

    public boolean IsCelebrity;

    public boolean IsRestaurant;

    public boolean isFollowed;

    // deprecated
    @Deprecated
    public String ORUserId;

    public String SSOUserId;

    public String snsUserId;

    public String SnapUserId;
    public String Username;

    public String CoverPhoto;

    public String AvatarPhoto;

    public String PhotoIcon;


    public String Bio;

    public String SequenceNum;

    public int ReviewCount;

    public int PhotoCount;

    public int userType;

    public int RegisterCountryId;

    public int livingCountryId;

    public int followerCount;
    public int followingCount;

    public int status;

    // deprecated
    @Deprecated
    public int LivingCityId;

    public boolean isBlacklisted;
    public boolean hasBlacklisted;

    public UserModel() {
    }

    /**
     * Reads three flag bytes, nine strings, eight ints and then the photo list, in the same order
     * writeToParcel writes them. Adding or moving a field on one side only shifts every later
     * read. snsUserId, userType and the two blacklist flags are not in that order, so a parcelled
     * copy has them at their defaults.
     */
    private UserModel(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        IsCelebrity = in.readByte() != 0;
        IsRestaurant = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        ORUserId = in.readString();
        SnapUserId = in.readString();
        SSOUserId = in.readString();
        Username = in.readString();
        AvatarPhoto = in.readString();
        CoverPhoto = in.readString();
        Bio = in.readString();
        PhotoIcon = in.readString();
        SequenceNum = in.readString();
        ReviewCount = in.readInt();
        RegisterCountryId = in.readInt();
        livingCountryId = in.readInt();
        PhotoCount = in.readInt();
        followerCount = in.readInt();
        followingCount = in.readInt();
        status = in.readInt();
        LivingCityId = in.readInt();
        // topPhotos is already an empty list here, because field initialisers run before the
        // constructor body even though the field is declared further down.
        in.readTypedList(topPhotos, PhotoModel.CREATOR);
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public static UserModel parse(JSONObject obj){

        UserModel data = new UserModel();
        // Accepts either spelling of the name key. "UserName" wins when both are present, and when
        // neither is present optString gives an empty string.
        if(obj.has("UserName")){
            data.Username = obj.optString("UserName");
        }
        else{
            data.Username = obj.optString("Username");
        }
        data.SSOUserId = obj.optString("SSOUserId");
        data.RegisterCountryId = obj.optInt("RegisterCountryId");
        data.ORUserId = obj.optString("ORUserId");
        data.SnapUserId = obj.optString("SnapUserId");
        // Any nonzero integer counts as true; a missing key reads as 0 and so gives false.
        data.IsCelebrity = obj.optInt("IsCelebrity")==0?false:true;
        data.IsRestaurant = obj.optInt("IsRestaurant")==0?false:true;
        data.LivingCityId = obj.optInt("LivingCityId");
        data.PhotoCount = obj.optInt("PhotoCount");
        data.ReviewCount = obj.optInt("ReviewCount");
        data.PhotoIcon = obj.optString("PhotoIcon");
        data.SequenceNum = obj.optString("SequenceNum");
        // If UserPhoto is absent or empty, an opt call returns null and the next call throws. The
        // catch then leaves AvatarPhoto null and keeps the fields already parsed.
        try{
            data.AvatarPhoto = obj.optJSONArray("UserPhoto").optJSONObject(0).optString("PhotoThumb");
        }catch(NullPointerException e){
        }

        return data;
    }

    /**
     * Reads the camelCase payload, where the user id comes from "id" and the avatar from
     * image.url; a missing image object leaves AvatarPhoto null.
     */
    public static UserModel parseV3Api(JSONObject jsonObject){
        UserModel model = new UserModel();

        model.LivingCityId = jsonObject.optInt("livingCityId");

        model.RegisterCountryId = jsonObject.optInt("registerCountryId");
        model.SnapUserId = jsonObject.optString("id");
        model.Username = jsonObject.optString("displayName");
        model.ORUserId = jsonObject.optString("orUserId");
        model.SSOUserId = jsonObject.optString("ssoUserId");

        JSONObject imageJSON = jsonObject.optJSONObject("image");
        if (imageJSON != null) {
            model.AvatarPhoto = imageJSON.optString("url");
        }

        // Unlike parse, these flags are read as JSON booleans, so a numeric 1 in this payload
        // reads as false.
        model.IsCelebrity = jsonObject.optBoolean("isCelebrity");
        model.IsRestaurant = jsonObject.optBoolean("isRestaurant");
        model.PhotoCount = jsonObject.optInt("photoCount");

        model.isFollowed = jsonObject.optBoolean("isFollowed", false);
        model.isBlacklisted = jsonObject.optBoolean("isBlacklisted", false);
        model.hasBlacklisted = jsonObject.optBoolean("hasBlacklisted", false);

        return model;
    }

    public static UserModel parseFriendTag(JSONObject obj){
        UserModel data = new UserModel();
        String userType = obj.optString("userType"); //1 = app user, 2 = Facebook user
        // optString returns an empty string rather than null, so equals cannot hit null here. A
        // type other than "1" or "2" returns a model with every string field left null.
        if(userType.equals("1")) {
            data.Username = obj.optString("username");
            data.SnapUserId = obj.optString("snapUserId");
            data.ORUserId = obj.optString("orUserId");
            data.SSOUserId = obj.optString("ssoUserId");
        }else if(userType.equals("2")) {
            data.Username = obj.optString("facebookName");
            data.snsUserId = obj.optString("facebookId");
        }

        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<PhotoModel> topPhotos = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (IsCelebrity ? 1 : 0));
        dest.writeByte((byte) (IsRestaurant ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeString(ORUserId);
        dest.writeString(SnapUserId);
        dest.writeString(SSOUserId);
        dest.writeString(Username);
        dest.writeString(AvatarPhoto);
        dest.writeString(CoverPhoto);
        dest.writeString(Bio);
        dest.writeString(PhotoIcon);
        dest.writeString(SequenceNum);
        dest.writeInt(ReviewCount);
        dest.writeInt(RegisterCountryId);
        dest.writeInt(livingCountryId);
        dest.writeInt(PhotoCount);
        dest.writeInt(followerCount);
        dest.writeInt(followingCount);
        dest.writeInt(status);
        dest.writeInt(LivingCityId);
        dest.writeTypedList(topPhotos);
    }
}
