/*
 * Carries three optional lists of filter statistic items through an Android Parcel, keeping a null
 * list distinct from an empty one. writeToParcel first writes a three-entry presence array and
 * then only the lists that exist. The Parcel constructor reads that array and rebuilds just the
 * flagged lists, in the same order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterStatisticModel implements Parcelable {
    public ArrayList<FilterStatisticItemModel> cuisinesStatisticList;
    public ArrayList<FilterStatisticItemModel> districtsStatisticList;
    public ArrayList<FilterStatisticItemModel> landmarksStatisticList;

    public FilterStatisticModel() {

    }

    /**
     * The booleans array must match the written length of three, so adding a list means growing
     * the array on both sides. A list whose flag is false stays null.
     */
    public FilterStatisticModel(Parcel in) {
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);
        if (booleans[0]) {
            this.cuisinesStatisticList = new ArrayList<FilterStatisticItemModel>();
            in.readTypedList(this.cuisinesStatisticList, FilterStatisticItemModel.CREATOR);
        }
        if (booleans[1]) {
            this.districtsStatisticList = new ArrayList<FilterStatisticItemModel>();
            in.readTypedList(this.districtsStatisticList, FilterStatisticItemModel.CREATOR);
        }
        if (booleans[2]) {
            this.landmarksStatisticList = new ArrayList<FilterStatisticItemModel>();
            in.readTypedList(this.landmarksStatisticList, FilterStatisticItemModel.CREATOR);
        }
    }

    public static final Creator<FilterStatisticModel> CREATOR = new Creator<FilterStatisticModel>() {
        @Override
        public FilterStatisticModel createFromParcel(Parcel in) {
            return new FilterStatisticModel(in);
        }

        @Override
        public FilterStatisticModel[] newArray(int size) {
            return new FilterStatisticModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] booleans = new boolean[3];
        if (this.cuisinesStatisticList != null) {
            booleans[0] = true;
        } else {
            booleans[0] = false;
        }
        if (this.districtsStatisticList != null) {
            booleans[1] = true;
        } else {
            booleans[1] = false;
        }
        if (this.landmarksStatisticList != null) {
            booleans[2] = true;
        } else {
            booleans[2] = false;
        }
        // For example, cuisines null, districts with two items and landmarks empty give flags
        // false, true, true. Then come the two district items, then an empty landmarks list, which
        // reads back as empty rather than null.
        dest.writeBooleanArray(booleans);
        if (booleans[0]) {
            dest.writeTypedList(cuisinesStatisticList);
        }
        if (booleans[1]) {
            dest.writeTypedList(districtsStatisticList);
        }
        if (booleans[2]) {
            dest.writeTypedList(landmarksStatisticList);
        }
    }
}
