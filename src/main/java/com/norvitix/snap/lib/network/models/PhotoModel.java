/*
 * Models one photo post and moves it two ways. parse and parseV3 build it from two JSON layouts:
 * capitalized keys with nested arrays, and camelCase keys with nested objects. writeToParcel and
 * the private Parcel constructor carry it between Android components. The nested FreeTextTag,
 * Like, FriendTag and Comment types parcel themselves and are read back through their CREATOR
 * fields into the list fields. The parcel is a fixed field sequence, so both sides must list the
 * same fields in the same order, while each JSON parser fills only the keys its layout provides
 * and leaves the rest at defaults.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className PhotoModel
 * @description define photo info model
 */
public class PhotoModel implements Parcelable {

    /**
     * One instance is shared by every photo. parse uses it to read SubmitTime strings with
     * millisecond precision and no zone field, so they are taken in the JVM default time zone.
     */
    public static SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd");

    public UserModel Author;
    public PoiModel Poi;
    public PoiModel.UnofficialPoi unOfficialPoi;
    /**
     * The list fields start as empty lists because the Parcel constructor appends into them with
     * readTypedList, which needs an existing list. Field initializers run before the constructor
     * body, so the lists are ready when it reads.
     */
    public ArrayList<FreeTextTag> FreeTextTags = new ArrayList<FreeTextTag>();
    public ArrayList<FriendTag> FriendTags = new ArrayList<FriendTag>();
    public ArrayList<PhotoCommentModel> PhotoComments = new ArrayList<PhotoCommentModel>();
    public ArrayList<Like> like = new ArrayList<Like>();
    public ArrayList<Comment> comments = new ArrayList<>();

    public boolean IsLikedPhoto;
    public boolean isFromNorviTix;
    public boolean isBookmarked;
    public String PhotoUrl;
    public String DishName;
    public String DishNameId;
    public String Caption;
    /**
     * Both parsers set this to -1 when the JSON has no price, through the optDouble default.
     */
    public double Price;
    public String Status;
    /**
     * Holds the string form of the poi type while photoPoiType holds the integer. parse fills both
     * from the same "PhotoPoiType" key; parseV3 fills only the integer, from "photoPoiTypeId".
     */
    public String PhotoPoiType;
    public String PhotoTypeId;
    public String SeqNum;
    public String commentCountText;
    public String freeTextTags;
    public String likeCountText;
    public String unOfficialPoiId;
    public String SnapPhotoId;
    public String submitTimeText;
    public String snapUserId;
    public String siteCode;
    public String districtName;
    public int Rating;
    public int photoPoiType;
    public int position;
    public int LikeCount;
    public int itemId;
    public int countryId;
    public int cityId;
    public int bookmarkCount;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nested parcelables, then the typed lists, booleans as single bytes, the strings,
     * Price, the ints, SubmitTime as epoch millis, and seoUrl last. The Parcel constructor reads
     * this same sequence, so a new field must go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(Author, 0);
        dest.writeParcelable(Poi, 0);
        dest.writeParcelable(unOfficialPoi, 0);
        dest.writeTypedList(FreeTextTags);
        dest.writeTypedList(FriendTags);
        dest.writeTypedList(PhotoComments);
        dest.writeTypedList(like);
        dest.writeTypedList(comments);
        dest.writeByte((byte) (IsLikedPhoto ? 1 : 0));
        dest.writeByte((byte) (isFromNorviTix ? 1 : 0));
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeString(PhotoUrl);
        dest.writeString(DishName);
        dest.writeString(DishNameId);
        dest.writeString(Caption);
        dest.writeDouble(Price);
        dest.writeString(Status);
        dest.writeString(PhotoPoiType);
        dest.writeString(PhotoTypeId);
        dest.writeString(SeqNum);
        dest.writeString(commentCountText);
        dest.writeString(freeTextTags);
        dest.writeString(likeCountText);
        dest.writeString(unOfficialPoiId);
        dest.writeString(SnapPhotoId);
        dest.writeString(submitTimeText);
        dest.writeString(snapUserId);
        dest.writeString(siteCode);
        dest.writeString(districtName);

        dest.writeInt(Rating);
        dest.writeInt(photoPoiType);
        dest.writeInt(position);
        dest.writeInt(LikeCount);
        dest.writeInt(itemId);
        dest.writeInt(countryId);
        dest.writeInt(cityId);
        dest.writeInt(CommentCount);
        dest.writeInt(bookmarkCount);
        // -1 marks a null SubmitTime and the reader maps -1 back to null, so a Date of exactly -1
        // ms after the epoch would also come back as null.
        dest.writeLong(SubmitTime != null ? SubmitTime.getTime() : -1);
        dest.writeString(seoUrl);
    }

    /**
     * Where a field is declared in the source does not affect the parcel. CommentCount travels in
     * the ints block, and SubmitTime and seoUrl at the end, because only the write and read
     * sequences decide the order.
     */
    public int CommentCount;
    public Date SubmitTime;
    public String seoUrl;

    public PhotoModel() {

    }

    /**
     * Private so that instances are built from a parcel only through CREATOR. Any mismatch with
     * the write order shifts every later field. Each nested parcelable is read with its own class
     * loader so its CREATOR can be found.
     */
    private PhotoModel(Parcel p) {
        this.Author = p.readParcelable(UserModel.class.getClassLoader());
        this.Poi = p.readParcelable(PoiModel.class.getClassLoader());
        this.unOfficialPoi = p.readParcelable(PoiModel.UnofficialPoi.class.getClassLoader());
        // Appends into the empty lists set up by the field initializers.
        p.readTypedList(this.FreeTextTags, PhotoModel.FreeTextTag.CREATOR);
        p.readTypedList(this.FriendTags, PhotoModel.FriendTag.CREATOR);
        p.readTypedList(this.PhotoComments, PhotoCommentModel.CREATOR);
        p.readTypedList(this.like, PhotoModel.Like.CREATOR);
        p.readTypedList(this.comments, PhotoModel.Comment.CREATOR);
        this.IsLikedPhoto = p.readByte() != 0;
        this.isFromNorviTix = p.readByte() != 0;
        this.isBookmarked = p.readByte() != 0;
        this.PhotoUrl = p.readString();
        this.DishName = p.readString();
        this.DishNameId = p.readString();
        this.Caption = p.readString();
        this.Price = p.readDouble();
        this.Status = p.readString();
        this.PhotoPoiType = p.readString();
        this.PhotoTypeId = p.readString();
        this.SeqNum = p.readString();
        this.commentCountText = p.readString();
        this.freeTextTags = p.readString();
        this.likeCountText = p.readString();
        this.unOfficialPoiId = p.readString();
        this.SnapPhotoId = p.readString();
        this.submitTimeText = p.readString();
        this.snapUserId = p.readString();
        this.siteCode = p.readString();
        this.districtName = p.readString();

        this.Rating = p.readInt();
        this.photoPoiType = p.readInt();
        this.position = p.readInt();
        this.LikeCount = p.readInt();
        this.itemId = p.readInt();
        this.countryId = p.readInt();
        this.cityId = p.readInt();
        this.CommentCount = p.readInt();
        this.bookmarkCount = p.readInt();
        // Reverses the -1 sentinel that writeToParcel writes for a null SubmitTime.
        long temp = p.readLong();
        this.SubmitTime = temp == -1 ? null : new Date(temp);

        this.seoUrl = p.readString();


    }

    public static final Parcelable.Creator<PhotoModel> CREATOR = new Parcelable.Creator<PhotoModel>() {

        @Override
        public PhotoModel createFromParcel(Parcel source) {
            return new PhotoModel(source);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };

    /**
     * Builds a photo from the capitalized-key layout. Through the opt getters, missing string keys
     * become empty strings and missing int keys become 0, so absent and empty cannot be told
     * apart. Only Price gets a distinct missing marker, -1.
     */
    public static PhotoModel parse(JSONObject j) {
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = j.optString("SnapPhotoId");
        photo.Caption = j.optString("Caption");
        photo.commentCountText = j.optString("CommentCountText");
        photo.DishName = j.optString("DishName");
        photo.freeTextTags = j.optString("FreeTextTags");
        photo.likeCountText = j.optString("LikeCountText");
        photo.unOfficialPoiId = j.optString("UnofficialPoi");
        photo.DishNameId = j.optString("DishNameId");
        photo.Price = j.optDouble("Price", -1);
        photo.Status = j.optString("Status");
        photo.PhotoPoiType = j.optString("PhotoPoiType");
        photo.PhotoTypeId = j.optString("PhotoTypeId");
        photo.SeqNum = j.optString("SeqNum");
        photo.submitTimeText = j.optString("SubmitTimeText");
        photo.photoPoiType = j.optInt("PhotoPoiType");
        photo.position = j.optInt("Position");
        photo.Rating = j.optInt("Rating");


        photo.LikeCount = j.optInt("LikeCount");
        photo.CommentCount = j.optInt("CommentCount");
        // The flag arrives as a number and any nonzero value counts as liked. For example, 1 or 2
        // give true, while 0 or a missing key give false.
        photo.IsLikedPhoto = j.optInt("IsLikedPhoto") != 0;

        JSONArray photoUrlSpec = j.optJSONArray("PhotoSpec");
        if (photoUrlSpec != null) {
            // Each entry overwrites PhotoUrl, so the "O" value of the last entry wins. With no
            // PhotoSpec array, PhotoUrl stays null.
            for (int i = 0; i < photoUrlSpec.length(); i++) {
                JSONObject o = photoUrlSpec.optJSONObject(i);

                // only pick original size
                photo.PhotoUrl = o.optString("O");
            }
        }
        // SubmitTime
        try {
            // A missing key yields an empty string, which fails to parse. The ParseException is
            // caught, so SubmitTime stays null and the rest of the parse continues.
            photo.SubmitTime = sdfSource.parse(j.optString("SubmitTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // user detail
        JSONArray user = j.optJSONArray("User");
        if (user != null) {
            // Only the first element of the User array is used and any further elements are
            // ignored; the Poi array below is handled the same way.
            photo.Author = UserModel.parse(user.optJSONObject(0));
        }

        // poi detail
        JSONArray poi = j.optJSONArray("Poi");
        if (poi != null) {
            photo.Poi = PoiModel.parse(poi.optJSONObject(0));
        }


        return photo;
    }

    /**
     * Builds a photo from the camelCase layout, where user, poi and unofficialPoi are single
     * objects and tags, likes and comments are arrays of objects. The tag and like lists are built
     * fresh and assigned over the initial empty ones, while comments is appended to directly.
     * SubmitTime is not set here, so it stays null and parcels as -1, and the display time comes
     * only from publishTime.
     */
    public static PhotoModel parseV3(JSONObject object) {
        PhotoModel photo = new PhotoModel();
        photo.PhotoTypeId = object.optString("photoTypeId");
        photo.Price = object.optDouble("price", -1);
        photo.Rating = object.optInt("rating");
        ArrayList<FreeTextTag> freeTextTags = new ArrayList<FreeTextTag>();
        JSONArray freeTextTagsList = object.optJSONArray("freeTextTags");
        if (freeTextTagsList != null) {
            for (int index = 0; index < freeTextTagsList.length(); index++) {
                FreeTextTag tag = new FreeTextTag();
                // A tag object without name or tagId gets empty strings for them, and each tag
                // keeps its array position.
                tag.Name = freeTextTagsList.optJSONObject(index).optString("name");
                tag.TagId = freeTextTagsList.optJSONObject(index).optString("tagId");
                freeTextTags.add(tag);
            }
        }
        photo.FreeTextTags = freeTextTags;
        ArrayList<Like> likes = new ArrayList<Like>();
        JSONArray likesList = object.optJSONArray("likedUsers");
        if (likesList != null) {
            for (int index = 0; index < likesList.length(); index++) {
                Like like = new Like();
                // Each liked user becomes a Like wrapping the parsed UserModel, in array order.
                like.friend = UserModel.parseV3Api(likesList.optJSONObject(index));
                likes.add(like);
            }
        }
        photo.like = likes;
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            photo.Author = UserModel.parseV3Api(user);
        }
        ArrayList<FriendTag> friendTags = new ArrayList<FriendTag>();
        JSONArray friendTagList = object.optJSONArray("friendTags");
        if (friendTagList != null) {
            for (int index = 0; index < friendTagList.length(); index++) {
                FriendTag friendTag = new FriendTag();
                // Friend tags go through UserModel.parseFriendTag, whereas the author and the
                // liked users go through parseV3Api.
                friendTag.friend = UserModel.parseFriendTag(friendTagList.optJSONObject(index));
                friendTags.add(friendTag);
            }
        }
        photo.FriendTags = friendTags;

        JSONArray comment_list = object.optJSONArray("commentList");
        if (comment_list != null) {
            for (int index = 0; index < comment_list.length(); index++) {
                JSONObject comment_obj = comment_list.optJSONObject(index);
                Comment commentObj = new Comment();
                commentObj.photoCommentId = comment_obj.optInt("photoCommentId");
                commentObj.body = comment_obj.optString("body");
                commentObj.status = comment_obj.optInt("status");
                try {
                    // Each Comment uses its own formatter instance, not the shared static
                    // sdfSource. A bad or missing submitTime leaves only that comment's submitTime
                    // null, and the rest of the comment is kept.
                    commentObj.submitTime = commentObj.sdf.parse(comment_obj.optString("submitTime"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                commentObj.submitTimeText = comment_obj.optString("submitTimeText");
                JSONObject comment_user = comment_obj.optJSONObject("user");
                if (comment_user != null) {
                    commentObj.user = UserModel.parseV3Api(comment_user);
                }
                photo.comments.add(commentObj);
            }
        }

        JSONObject poiObject = object.optJSONObject("poi");
        if (poiObject != null) {
            // The poi is assembled here from five fields, not through a PoiModel parser, so all
            // other PoiModel fields keep their defaults.
            PoiModel poi = new PoiModel();
            poi.CityId = poiObject.optInt("cityId");
            poi.Name = poiObject.optString("name");
            poi.OrPoiId = poiObject.optInt("orPoiId");
            poi.OrRegionId = poiObject.optString("orRegionId");
            poi.SnapPoiId = poiObject.optInt("snapPoiId");
            // The has() check means a poi without a district key leaves district at its default.
            if (poiObject.has("district")) {
                poi.district = PoiModel.District.parseV3(poiObject.optJSONObject("district"));
            }
            photo.Poi = poi;
        }
        JSONObject unoffocialPoiObject = object.optJSONObject("unofficialPoi");
        if (unoffocialPoiObject != null) {
            photo.unOfficialPoi = PoiModel.UnofficialPoi.parse(unoffocialPoiObject);
        }

        photo.photoPoiType = object.optInt("photoPoiTypeId");
        photo.SnapPhotoId = object.optString("id");
        // Counts come from "comments" and "bookmarks", and a missing key gives 0.
        photo.CommentCount = object.optInt("comments");
        // This value is overwritten below by "likes", so LikeCount ends up holding "likes", or 0
        // when that key is absent.
        photo.LikeCount = object.optInt("likeCount");
        photo.isBookmarked = object.optBoolean("bookmarked");
        photo.submitTimeText = object.optString("publishTime");
        photo.bookmarkCount = object.optInt("bookmarks");


        // Unlike parse, where the flag is a number, liked arrives here as a JSON boolean.
        photo.IsLikedPhoto = object.optBoolean("liked");
        photo.LikeCount = object.optInt("likes");
        photo.PhotoUrl = object.optString("url");
        photo.Caption = object.optString("caption");
        photo.DishName = object.optString("dishName");
        photo.cityId = object.optInt("cityId");
        photo.countryId = object.optInt("countryId");
        photo.Status = object.optString("status");
        photo.unOfficialPoiId = object.optString("unofficialPoiId");
        photo.seoUrl = object.optString("seoUrl");
        return photo;
    }

    /**
     * Parcels Name then TagId as two strings, and the Parcel constructor reads them back in the
     * same order.
     */
    public static class FreeTextTag implements Parcelable {
        public String Name;
        public String TagId;

        public FreeTextTag() {

        }

        public FreeTextTag(Parcel p) {
            this.Name = p.readString();
            this.TagId = p.readString();
        }

        public static final Parcelable.Creator<FreeTextTag> CREATOR = new Parcelable.Creator<FreeTextTag>() {

            @Override
            public FreeTextTag createFromParcel(Parcel source) {
                return new FreeTextTag(source);
            }

            @Override
            public FreeTextTag[] newArray(int size) {
                return new FreeTextTag[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.Name);
            dest.writeString(this.TagId);
        }
    }

    /**
     * Wraps the user who liked the photo and parcels only that UserModel. parseV3 creates one per
     * likedUsers entry.
     */
    public static class Like implements Parcelable {
        public UserModel friend;


        public Like() {

        }

        public Like(Parcel p) {
            this.friend = p.readParcelable(UserModel.class.getClassLoader());
        }

        public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {

            @Override
            public Like createFromParcel(Parcel source) {
                return new Like(source);
            }

            @Override
            public Like[] newArray(int size) {
                return new Like[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.friend, flags);
        }
    }

    /**
     * Same shape as Like, but parseV3 fills it from friendTags through parseFriendTag.
     */
    public static class FriendTag implements Parcelable {
        public UserModel friend;


        public FriendTag() {

        }

        public FriendTag(Parcel p) {
            this.friend = p.readParcelable(UserModel.class.getClassLoader());
        }

        public static final Parcelable.Creator<FriendTag> CREATOR = new Parcelable.Creator<FriendTag>() {

            @Override
            public FriendTag createFromParcel(Parcel source) {
                return new FriendTag(source);
            }

            @Override
            public FriendTag[] newArray(int size) {
                return new FriendTag[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.friend, flags);
        }
    }

    public static class Comment implements Parcelable {

        /**
         * An instance field, so each Comment builds its own formatter. It is not parceled; the
         * initializer recreates it when a Comment is read back.
         */
        public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        public int photoCommentId;
        public int status;
        public Date submitTime;
        public String submitTimeText;
        public String body;
        public UserModel user;

        public Comment() {

        }

        /**
         * Reads in the order writeToParcel writes: id, status, time as millis with -1 for null,
         * the two strings, then the user.
         */
        private Comment(Parcel p) {
            this.photoCommentId = p.readInt();
            this.status = p.readInt();
            long temp = p.readLong();
            this.submitTime = temp == -1 ? null : new Date(temp);
            this.submitTimeText = p.readString();
            this.body = p.readString();
            this.user = p.readParcelable(UserModel.class.getClassLoader());
        }

        public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

            @Override
            public Comment createFromParcel(Parcel source) {
                return new Comment(source);
            }

            @Override
            public Comment[] newArray(int size) {
                return new Comment[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.photoCommentId);
            dest.writeInt(this.status);
            dest.writeLong(this.submitTime != null ? this.submitTime.getTime() : -1);
            dest.writeString(this.submitTimeText);
            dest.writeString(this.body);
            dest.writeParcelable(this.user, 0);
        }
    }

}
