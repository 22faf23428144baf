/*
 * A Parcelable filter entry that carries an id, a name and a Type telling whether it is a
 * condition or a theme. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filter feature: a condition or a theme, sent as "Conditions" or "Themes" by id.
 */
public class ConditionModel implements Parcelable {
    public long id;
    public String name;
    public Type type;

    public enum Type {
        condition, theme
    }

    public ConditionModel() {

    }

    public ConditionModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        int t = in.readInt();
        // Type travels as its ordinal, with -1 for null: condition is 0 and theme is 1, so the
        // enum order must match between writer and reader.
        type = t == -1 ? null : Type.values()[t];
    }

    public static final Creator<ConditionModel> CREATOR = new Creator<ConditionModel>() {
        @Override
        public ConditionModel createFromParcel(Parcel in) {
            return new ConditionModel(in);
        }

        @Override
        public ConditionModel[] newArray(int size) {
            return new ConditionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; changing one means changing the
        // other.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type == null ? -1 : type.ordinal());
    }
}
