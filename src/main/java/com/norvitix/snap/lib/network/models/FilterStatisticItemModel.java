/*
 * Pairs a filter value id with its result count, and travels between components as a Parcelable.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result count for one filter value (cuisine, district or landmark id).
 */
public class FilterStatisticItemModel implements Parcelable {
    public int id;
    public int count;

    public FilterStatisticItemModel() {

    }

    public FilterStatisticItemModel(Parcel in) {
        // Reads the ints in the same order writeToParcel writes them: id, then count.
        id = in.readInt();
        count = in.readInt();
    }

    public static final Creator<FilterStatisticItemModel> CREATOR = new Creator<FilterStatisticItemModel>() {
        @Override
        public FilterStatisticItemModel createFromParcel(Parcel in) {
            return new FilterStatisticItemModel(in);
        }

        @Override
        public FilterStatisticItemModel[] newArray(int size) {
            return new FilterStatisticItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(count);
    }
}
