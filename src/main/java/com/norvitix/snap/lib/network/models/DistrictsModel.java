/*
 * Holds one district, optionally with its sub-districts, plus UI flags for checked, expanded and
 * nearby, and carries all of it through an Android Parcel. writeToParcel and the Parcel
 * constructor share one fixed field order. getSelectedDistrict walks the district and its direct
 * children to find the checked one.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DistrictsModel implements Parcelable {


    public String objectType;
    public int countryId;
    public int cityId;
    public String name;
    public boolean isPopular;
    public int id;
    public String tags;
    public boolean isChecked = false;
    public boolean isExpanded = false;
    public int orDistrictId;
    public boolean isNearBy = false;
    public ArrayList<SubDistrictsModel> subDistricts;

    public DistrictsModel() {

    }

    /**
     * Reads in the same order writeToParcel writes, with subDistricts between isPopular and id;
     * changing the order on one side alone misreads every later field. Booleans travel as one byte
     * each, and any nonzero byte means true.
     */
    public DistrictsModel(Parcel in) {
        objectType = in.readString();
        countryId = in.readInt();
        cityId = in.readInt();
        name = in.readString();
        isPopular = in.readByte() != 0;
        subDistricts = in.createTypedArrayList(SubDistrictsModel.CREATOR);
        id = in.readInt();
        tags = in.readString();
        isChecked = in.readByte() != 0;
        isExpanded = in.readByte() != 0;
        isNearBy = in.readByte() != 0;
        orDistrictId = in.readInt();
    }

    public static final Creator<DistrictsModel> CREATOR = new Creator<DistrictsModel>() {
        @Override
        public DistrictsModel createFromParcel(Parcel in) {
            return new DistrictsModel(in);
        }

        @Override
        public DistrictsModel[] newArray(int size) {
            return new DistrictsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectType);
        dest.writeInt(countryId);
        dest.writeInt(cityId);
        dest.writeString(name);
        dest.writeByte((byte) (isPopular ? 1 : 0));
        dest.writeTypedList(subDistricts);
        dest.writeInt(id);
        dest.writeString(tags);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeByte((byte) (isNearBy ? 1 : 0));
        dest.writeInt(orDistrictId);
    }

    /**
     * Returns this district if it is checked, otherwise the first checked entry of subDistricts,
     * otherwise null. For example, an unchecked parent whose children are unchecked, checked,
     * checked returns the second child. Only one level is searched, and the loop compiles only
     * because SubDistrictsModel is a DistrictsModel.
     */
    public DistrictsModel getSelectedDistrict() {
        if (this.isChecked) {
            return this;
        } else if (this.subDistricts != null) {
            for (DistrictsModel subDistrict : this.subDistricts) {
                if (subDistrict.isChecked) {
                    return subDistrict;
                }
            }
        }
        return null;
    }
}
