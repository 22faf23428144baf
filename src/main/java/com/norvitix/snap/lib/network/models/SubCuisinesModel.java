/*
 * Moves one cuisine choice between components as a Parcelable, including whether the user checked
 * it.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cuisine inside a CuisinesModel group; searches send its cuisineId.
 */
public class SubCuisinesModel implements Parcelable {
    public int cuisineId;
    public int countryId;
    public String name;
    public String tags;
    /**
     * CuisinesApiModel never sets this, so parsed cuisines start unchecked. It travels through the
     * Parcel as one byte, and any non-zero byte means true.
     */
    public boolean isChecked = false;

    public SubCuisinesModel() {

    }

    /**
     * Reads follow writeToParcel: two ints, then two strings, then the checked byte.
     */
    public SubCuisinesModel(Parcel in) {
        cuisineId = in.readInt();
        countryId = in.readInt();
        name = in.readString();
        tags = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<SubCuisinesModel> CREATOR = new Creator<SubCuisinesModel>() {
        @Override
        public SubCuisinesModel createFromParcel(Parcel in) {
            return new SubCuisinesModel(in);
        }

        @Override
        public SubCuisinesModel[] newArray(int size) {
            return new SubCuisinesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cuisineId);
        dest.writeInt(countryId);
        dest.writeString(name);
        dest.writeString(tags);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
