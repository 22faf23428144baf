/*
 * Moves one search tip between components as a Parcelable. The enum is sent as its ordinal, with
 * -1 written for a null tipsType.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search tip or typed keyword. A null tipsType means free text.
 */
public class SearchTipItemModel implements Parcelable {
    public SearchTipsType tipsType;
    public long itemId;
    public int countryId;
    public String name;
    public String keyword;
    public long orPoiId;
    public long orRegionId;

    public enum SearchTipsType {
        District, Landmark, Cuisine, Amenity, Dish, DishName, Keyword, FreeTextTag, Poi, Chain
    }

    public SearchTipItemModel() {

    }

    public SearchTipItemModel(Parcel in) {
        int t = in.readInt();
        // Inverse of the write below: -1 restores null and any other value indexes values(), so 8
        // gives Poi and 0 gives District. The ordinal ties the parcel to the enum's declared
        // order, so writer and reader must use the same enum.
        tipsType = t == -1 ? null : SearchTipsType.values()[t];
        itemId = in.readLong();
        countryId = in.readInt();
        name = in.readString();
        keyword = in.readString();
        orPoiId = in.readLong();
        orRegionId = in.readLong();
    }

    public static final Creator<SearchTipItemModel> CREATOR = new Creator<SearchTipItemModel>() {
        @Override
        public SearchTipItemModel createFromParcel(Parcel in) {
            return new SearchTipItemModel(in);
        }

        @Override
        public SearchTipItemModel[] newArray(int size) {
            return new SearchTipItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the constructor reads it first; all other fields follow in the
        // same order as the reads.
        dest.writeInt(tipsType == null ? -1 : tipsType.ordinal());
        dest.writeLong(itemId);
        dest.writeInt(countryId);
        dest.writeString(name);
        dest.writeString(keyword);
        dest.writeLong(orPoiId);
        dest.writeLong(orRegionId);
    }
}
