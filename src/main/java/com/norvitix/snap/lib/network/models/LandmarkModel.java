/*
 * A Parcelable landmark with two ids, a country, a name, tags and an isChecked flag. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Landmark filter entry. Searches send id; offer and new-restaurant lists send orLandmarkId.
 */
public class LandmarkModel implements Parcelable {
    public int id;
    public int orLandmarkId;
    public int countryId;
    public String name;
    public String tags;
    public boolean isChecked = false;

    public LandmarkModel() {

    }

    public LandmarkModel(Parcel in) {
        id = in.readInt();
        orLandmarkId = in.readInt();
        countryId = in.readInt();
        name = in.readString();
        tags = in.readString();
        // The boolean is stored as a byte: 1 for true, 0 for false.
        isChecked = in.readByte() != 0;
    }

    public static final Creator<LandmarkModel> CREATOR = new Creator<LandmarkModel>() {
        @Override
        public LandmarkModel createFromParcel(Parcel in) {
            return new LandmarkModel(in);
        }

        @Override
        public LandmarkModel[] newArray(int size) {
            return new LandmarkModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; adding a field means adding it to both at
        // the same position.
        dest.writeInt(id);
        dest.writeInt(orLandmarkId);
        dest.writeInt(countryId);
        dest.writeString(name);
        dest.writeString(tags);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
