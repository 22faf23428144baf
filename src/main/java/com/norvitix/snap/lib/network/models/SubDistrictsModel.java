/*
 * Adds no fields of its own. The Parcel constructor defers to DistrictsModel and writing is
 * inherited, while its own CREATOR makes unparcelling yield a SubDistrictsModel rather than the
 * parent type.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;

/**
 * A district inside a DistrictsModel region; it carries the same fields as its region.
 */
public class SubDistrictsModel extends DistrictsModel {

    public SubDistrictsModel() {

    }

    public SubDistrictsModel(Parcel in) {
        super(in);
    }

    public static final Creator<SubDistrictsModel> CREATOR = new Creator<SubDistrictsModel>() {
        @Override
        public SubDistrictsModel createFromParcel(Parcel in) {
            return new SubDistrictsModel(in);
        }

        @Override
        public SubDistrictsModel[] newArray(int size) {
            return new SubDistrictsModel[size];
        }
    };
}
