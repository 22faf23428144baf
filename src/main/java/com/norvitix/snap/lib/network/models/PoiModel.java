/*
 * Represents a restaurant in two forms: parse builds one from the PascalCase JSON of search, photo
 * and detail replies, and the Parcelable side moves it between components. parse fills scalars
 * with optInt and optString, so absent keys give 0 or an empty string. It then flattens name
 * arrays into comma strings through joinNames and walks each detail array into the nested holder
 * classes. The Parcel constructor and writeToParcel share one fixed field order, and only the
 * scalars, district, districts and photos take part. Some fields, such as displacement,
 * statusText, isBookmarked and photos, are never set by parse and are left to callers.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A restaurant (POI). Search and photo replies fill the ids, name and counts; the restaurant
 * detail reply also fills the info lists. Lists are never null.
 */
public class PoiModel implements Parcelable {
    /**
     * Read from "Id". SnapPoiId, OrPoiId and SnapUnofficialPoiId come from their own keys, and
     * each is 0 when its key is missing.
     */
    public int id;
    public int SnapPoiId;
    public int OrPoiId;
    public int SnapUnofficialPoiId;
    public int CityId;
    public int regionId;
    public String OrRegionId;
    public String OrSiteId;
    public String Name;
    public String nameLang1;
    public String nameLang2;
    public String Address;
    public String addressLang1;
    public String addressLang2;
    /**
     * Coordinates stay as the strings the reply gave. A missing key leaves an empty string, so a
     * caller that needs a number has to parse it and cope with empty text.
     */
    public String MapLatitude;
    public String MapLongitude;
    public String phone;
    public String direction;
    /**
     * displacement, statusText and latestPhotoPublishTime have no key in parse; they are only set
     * by callers or restored from a Parcel.
     */
    public String displacement;
    public String statusText;
    public String latestPhotoPublishTime;
    public String poiUrl;
    public String poiShareUrl;
    public String awardStatus;
    /**
     * Comma-joined Name values built by joinNames. For example, Categories
     * [{"Name":"Thai"},{"Name":"Noodles"}] gives "Thai, Noodles", and an absent array gives an
     * empty string. tagsString, popularTagsString and paymentsString are built the same way.
     */
    public String categoriesString;
    public String priceDescription;
    public String scoreOverall;
    public String tagsString;
    public String popularTagsString;
    public String paymentsString;
    public String info;
    public String tableMapPoiId;
    public String tableMapUrl;
    public int photoCount;
    /**
     * Not filled by parse. It is the only long among the counts and travels through the Parcel
     * with writeLong.
     */
    public long filteredPhotoCount;
    public int reviewCount;
    public int scoreOk;
    public int scoreSmile;
    public int scoreCry;
    /**
     * Neither flag is read by parse. Both travel through the Parcel as one byte each, and any
     * non-zero byte reads back as true.
     */
    public boolean isBookmarked;
    public boolean isFollowed;
    /**
     * After parse this is the same object as districts.get(0), or null when "District" is absent
     * or empty. The Parcel writes it apart from the list, so after unparcelling it is a separate
     * object with the same values, and editing one no longer changes the other.
     */
    public District district;
    public ArrayList<District> districts = new ArrayList<>();
    /**
     * parse never fills photos; it only gains entries from callers or from a Parcel.
     */
    public ArrayList<PhotoModel> photos = new ArrayList<>();
    // Detail lists below are not carried through a Parcel.
    public ArrayList<DoorPhoto> doorPhotos = new ArrayList<>();
    public ArrayList<String> tableMapPromotionPoi = new ArrayList<>();
    public ArrayList<NoticeBoardModel> noticeBoards = new ArrayList<>();
    public ArrayList<Coupon> coupons = new ArrayList<>();
    public ArrayList<RestaurantDetail> restaurantDetails = new ArrayList<>();
    public ArrayList<Condition> conditions = new ArrayList<>();

    public PoiModel() {

    }

    /**
     * Builds a POI from the legacy PascalCase form: each key is the field name with a capital
     * first letter ("Name", "OrPoiId", "MapLatitude", "Phone"...). "District" is an array of
     * {Id, Name} whose first entry is also district; "Categories", "Payments", "Tags" and
     * "PopularTags" are arrays of {Name} joined with ", ".
     */
    public static PoiModel parse(JSONObject j) {
        PoiModel poi = new PoiModel();
        // optInt yields 0 and optString an empty string for a missing key, and optString never
        // returns null, so every string set by parse is non-null.
        poi.id = j.optInt("Id");
        poi.SnapPoiId = j.optInt("SnapPoiId");
        poi.OrPoiId = j.optInt("OrPoiId");
        poi.SnapUnofficialPoiId = j.optInt("SnapUnofficialPoiId");
        poi.CityId = j.optInt("CityId");
        poi.regionId = j.optInt("RegionId");
        poi.OrRegionId = j.optString("OrRegionId");
        poi.OrSiteId = j.optString("OrSiteId");
        poi.Name = j.optString("Name");
        poi.nameLang1 = j.optString("NameLang1");
        poi.nameLang2 = j.optString("NameLang2");
        poi.Address = j.optString("Address");
        poi.addressLang1 = j.optString("AddressLang1");
        poi.addressLang2 = j.optString("AddressLang2");
        poi.MapLatitude = j.optString("MapLatitude");
        poi.MapLongitude = j.optString("MapLongitude");
        poi.phone = j.optString("Phone");
        poi.direction = j.optString("Direction");
        poi.poiUrl = j.optString("PoiUrl");
        poi.poiShareUrl = j.optString("PoiShareUrl");
        poi.awardStatus = j.optString("AwardStatus");
        poi.priceDescription = j.optString("PriceDescription");
        poi.scoreOverall = j.optString("ScoreOverall");
        poi.info = j.optString("Info");
        poi.tableMapPoiId = j.optString("TableMapPoiId");
        poi.tableMapUrl = j.optString("TableMapUrl");
        poi.photoCount = j.optInt("PhotoCount");
        poi.reviewCount = j.optInt("ReviewCount");
        poi.scoreOk = j.optInt("ScoreOk");
        poi.scoreSmile = j.optInt("ScoreSmile");
        poi.scoreCry = j.optInt("ScoreCry");
        // An absent array makes joinNames return an empty string.
        poi.categoriesString = joinNames(j.optJSONArray("Categories"));
        poi.paymentsString = joinNames(j.optJSONArray("Payments"));
        poi.tagsString = joinNames(j.optJSONArray("Tags"));
        poi.popularTagsString = joinNames(j.optJSONArray("PopularTags"));

        // The a != null test sits in the loop condition, so an absent array skips the loop and
        // leaves the list empty. The same pattern guards every array below.
        JSONArray a = j.optJSONArray("District");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            District d = new District();
            d.Id = o.optString("Id");
            d.Name = o.optString("Name");
            poi.districts.add(d);
        }
        // district is only set when at least one entry was read; otherwise it stays null.
        if (poi.districts.size() > 0) {
            poi.district = poi.districts.get(0);
        }
        // parseList returns a new empty list for an absent array, replacing the initial list and
        // keeping doorPhotos non-null.
        poi.doorPhotos = DoorPhoto.parseList(j.optJSONArray("DoorPhotos"));
        a = j.optJSONArray("TableMapPromotionPoi");
        for (int i = 0; a != null && i < a.length(); i++) {
            // Each entry is taken with optString, so it is stored as text whatever its JSON type.
            poi.tableMapPromotionPoi.add(a.optString(i));
        }
        a = j.optJSONArray("NoticeBoards");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            NoticeBoardModel n = new NoticeBoardModel();
            n.noticeTitle = o.optString("NoticeTitle");
            n.noticeBody = o.optString("NoticeBody");
            n.noticePublishTime = o.optString("NoticePublishTime");
            // Only the number 1 turns the flag on; 0, 2 or a missing key all give false.
            n.showNoticeFlag = o.optInt("ShowNoticeFlag") == 1;
            JSONArray p = o.optJSONArray("Photos");
            for (int k = 0; p != null && k < p.length(); k++) {
                // Notice photos are read with ReviewApiModel.ReviewPhoto.parse, the same type
                // NoticeBoardModel later parcels with ReviewPhoto.CREATOR.
                n.photos.add(ReviewApiModel.ReviewPhoto.parse(p.optJSONObject(k)));
            }
            poi.noticeBoards.add(n);
        }
        a = j.optJSONArray("Coupons");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Coupon c = new Coupon();
            c.id = o.optInt("Id");
            c.titleLanguage1 = o.optString("TitleLanguage1");
            // The coupon's own DoorPhotos key is read from the coupon object, not from the
            // restaurant, so each coupon keeps its own list.
            c.doorPhotos = DoorPhoto.parseList(o.optJSONArray("DoorPhotos"));
            poi.coupons.add(c);
        }
        a = j.optJSONArray("RestaurantDetails");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            RestaurantDetail r = new RestaurantDetail();
            r.hourInfo = o.optString("HourInfo");
            r.otherHourInfo = o.optString("OtherHourInfo");
            // A missing SeatCount gives 0, so 0 cannot be told apart from an unknown seat count.
            r.seatCount = o.optInt("SeatCount");
            poi.restaurantDetails.add(r);
        }
        a = j.optJSONArray("Conditions");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Condition c = new Condition();
            c.name = o.optString("Name");
            c.description = o.optString("Description");
            poi.conditions.add(c);
        }
        return poi;
    }

    /**
     * Appends each entry's Name and puts ", " before a name only once the builder is non-empty.
     * Trace: names "A", "", "B" give "A, , B", while names "", "B" give "B" because an empty first
     * name leaves the builder empty. A null array gives an empty string.
     */
    private static String joinNames(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(a.optJSONObject(i).optString("Name"));
        }
        return sb.toString();
    }

    /**
     * Reached only through CREATOR. Reads follow writeToParcel exactly: six ints, then
     * twenty-seven strings, then the counts with filteredPhotoCount as a long in second place,
     * then two flag bytes, then district and the two typed lists.
     */
    private PoiModel(Parcel in) {
        id = in.readInt();
        SnapPoiId = in.readInt();
        OrPoiId = in.readInt();
        SnapUnofficialPoiId = in.readInt();
        CityId = in.readInt();
        regionId = in.readInt();
        OrRegionId = in.readString();
        OrSiteId = in.readString();
        Name = in.readString();
        nameLang1 = in.readString();
        nameLang2 = in.readString();
        Address = in.readString();
        addressLang1 = in.readString();
        addressLang2 = in.readString();
        MapLatitude = in.readString();
        MapLongitude = in.readString();
        phone = in.readString();
        direction = in.readString();
        displacement = in.readString();
        statusText = in.readString();
        latestPhotoPublishTime = in.readString();
        poiUrl = in.readString();
        poiShareUrl = in.readString();
        awardStatus = in.readString();
        categoriesString = in.readString();
        priceDescription = in.readString();
        scoreOverall = in.readString();
        tagsString = in.readString();
        popularTagsString = in.readString();
        paymentsString = in.readString();
        info = in.readString();
        tableMapPoiId = in.readString();
        tableMapUrl = in.readString();
        photoCount = in.readInt();
        filteredPhotoCount = in.readLong();
        reviewCount = in.readInt();
        scoreOk = in.readInt();
        scoreSmile = in.readInt();
        scoreCry = in.readInt();
        isBookmarked = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        // readParcelable returns null when district was written as null, as happens after a parse
        // that found no District entries.
        district = in.readParcelable(District.class.getClassLoader());
        // readTypedList fills the lists already created by the field initialisers; the detail
        // lists keep their empty defaults.
        in.readTypedList(districts, District.CREATOR);
        in.readTypedList(photos, PhotoModel.CREATOR);
    }

    public static final Creator<PoiModel> CREATOR = new Creator<PoiModel>() {
        @Override
        public PoiModel createFromParcel(Parcel in) {
            return new PoiModel(in);
        }

        @Override
        public PoiModel[] newArray(int size) {
            return new PoiModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor. A field added or moved here
        // must be added or moved there at the same position.
        dest.writeInt(id);
        dest.writeInt(SnapPoiId);
        dest.writeInt(OrPoiId);
        dest.writeInt(SnapUnofficialPoiId);
        dest.writeInt(CityId);
        dest.writeInt(regionId);
        dest.writeString(OrRegionId);
        dest.writeString(OrSiteId);
        dest.writeString(Name);
        dest.writeString(nameLang1);
        dest.writeString(nameLang2);
        dest.writeString(Address);
        dest.writeString(addressLang1);
        dest.writeString(addressLang2);
        dest.writeString(MapLatitude);
        dest.writeString(MapLongitude);
        dest.writeString(phone);
        dest.writeString(direction);
        dest.writeString(displacement);
        dest.writeString(statusText);
        dest.writeString(latestPhotoPublishTime);
        dest.writeString(poiUrl);
        dest.writeString(poiShareUrl);
        dest.writeString(awardStatus);
        dest.writeString(categoriesString);
        dest.writeString(priceDescription);
        dest.writeString(scoreOverall);
        dest.writeString(tagsString);
        dest.writeString(popularTagsString);
        dest.writeString(paymentsString);
        dest.writeString(info);
        dest.writeString(tableMapPoiId);
        dest.writeString(tableMapUrl);
        dest.writeInt(photoCount);
        dest.writeLong(filteredPhotoCount);
        dest.writeInt(reviewCount);
        dest.writeInt(scoreOk);
        dest.writeInt(scoreSmile);
        dest.writeInt(scoreCry);
        dest.writeByte((byte) (isBookmarked ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        // district is written on its own and again inside districts when it came from that list,
        // so its values are stored twice.
        dest.writeParcelable(district, flags);
        dest.writeTypedList(districts);
        dest.writeTypedList(photos);
    }

    /**
     * District of a POI; Id and Name are strings.
     */
    public static class District implements Parcelable {
        /**
         * Id is kept as text in both JSON forms: PoiModel.parse reads it from "Id" and parseV3
         * from "id".
         */
        public String Id;
        public String Name;

        public District() {

        }

        /**
         * Reads Id and then Name, the order in which writeToParcel writes them.
         */
        private District(Parcel in) {
            Id = in.readString();
            Name = in.readString();
        }

        /**
         * Reads the camelCase form {"id", "name"}.
         */
        public static District parseV3(JSONObject j) {
            // Absent keys give empty strings; the PascalCase keys used by PoiModel.parse are not
            // looked at here.
            District d = new District();
            d.Id = j.optString("id");
            d.Name = j.optString("name");
            return d;
        }

        public static final Creator<District> CREATOR = new Creator<District>() {
            @Override
            public District createFromParcel(Parcel in) {
                return new District(in);
            }

            @Override
            public District[] newArray(int size) {
                return new District[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
        }
    }

    /**
     * A place a user typed in that is not a listed restaurant.
     */
    public static class UnofficialPoi implements Parcelable {
        /**
         * Read from "id" by parse; 0 when absent.
         */
        public int poiId;
        public String name;

        public UnofficialPoi() {

        }

        private UnofficialPoi(Parcel in) {
            poiId = in.readInt();
            name = in.readString();
        }

        /**
         * Reads the camelCase form {"id", "name"}.
         */
        public static UnofficialPoi parse(JSONObject j) {
            UnofficialPoi poi = new UnofficialPoi();
            poi.poiId = j.optInt("id");
            poi.name = j.optString("name");
            return poi;
        }

        public static final Creator<UnofficialPoi> CREATOR = new Creator<UnofficialPoi>() {
            @Override
            public UnofficialPoi createFromParcel(Parcel in) {
                return new UnofficialPoi(in);
            }

            @Override
            public UnofficialPoi[] newArray(int size) {
                return new UnofficialPoi[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(poiId);
            dest.writeString(name);
        }
    }

    /**
     * Cover photo; doorPhotoId 0 means there is no real photo.
     */
    public static class DoorPhoto {
        public int doorPhotoId;
        public String urlMedium;

        /**
         * Package-private helper shared by the restaurant and each coupon. A null array gives a
         * new empty list, never null. A missing DoorPhotoId leaves 0, the value that marks no real
         * photo.
         */
        static ArrayList<DoorPhoto> parseList(JSONArray a) {
            ArrayList<DoorPhoto> list = new ArrayList<>();
            for (int i = 0; a != null && i < a.length(); i++) {
                DoorPhoto d = new DoorPhoto();
                d.doorPhotoId = a.optJSONObject(i).optInt("DoorPhotoId");
                d.urlMedium = a.optJSONObject(i).optString("UrlMedium");
                list.add(d);
            }
            return list;
        }
    }

    /**
     * Notice posted by the restaurant; handed to its own screen as a Parcelable.
     */
    public static class NoticeBoardModel implements Parcelable {
        public String noticeTitle;
        public String noticeBody;
        public String noticePublishTime;
        public boolean showNoticeFlag;
        /**
         * Carried through the Parcel with writeTypedList and read back with
         * ReviewApiModel.ReviewPhoto.CREATOR.
         */
        public ArrayList<ReviewApiModel.ReviewPhoto> photos = new ArrayList<>();

        public NoticeBoardModel() {

        }

        /**
         * Reads follow writeToParcel: three strings, then the flag byte, then the photo list into
         * the already created list.
         */
        private NoticeBoardModel(Parcel in) {
            noticeTitle = in.readString();
            noticeBody = in.readString();
            noticePublishTime = in.readString();
            showNoticeFlag = in.readByte() != 0;
            in.readTypedList(photos, ReviewApiModel.ReviewPhoto.CREATOR);
        }

        public static final Creator<NoticeBoardModel> CREATOR = new Creator<NoticeBoardModel>() {
            @Override
            public NoticeBoardModel createFromParcel(Parcel in) {
                return new NoticeBoardModel(in);
            }

            @Override
            public NoticeBoardModel[] newArray(int size) {
                return new NoticeBoardModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(noticeTitle);
            dest.writeString(noticeBody);
            dest.writeString(noticePublishTime);
            dest.writeByte((byte) (showNoticeFlag ? 1 : 0));
            dest.writeTypedList(photos);
        }
    }

    /**
     * Offer of this restaurant; id is the coupon id.
     */
    public static class Coupon {
        public int id;
        public String titleLanguage1;
        /**
         * Filled by DoorPhoto.parseList, so it is empty rather than null when the coupon has no
         * DoorPhotos.
         */
        public ArrayList<DoorPhoto> doorPhotos = new ArrayList<>();
    }

    /**
     * Filled from one "RestaurantDetails" entry; missing keys give empty strings and a seatCount
     * of 0.
     */
    public static class RestaurantDetail {
        public String hourInfo;
        public String otherHourInfo;
        public int seatCount;
    }

    /**
     * Filled from one "Conditions" entry using its "Name" and "Description" keys.
     */
    public static class Condition {
        public String name;
        public String description;
    }
}
