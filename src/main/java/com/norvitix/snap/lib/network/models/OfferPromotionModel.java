/*
 * Carries one promotion filter entry between Android components as a Parcelable. Callers fill the
 * public fields. writeToParcel writes promotionId as a long and then the eight strings, and
 * CREATOR hands the Parcel to the Parcel constructor, which reads them back in exactly that order.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Offer promotion filter entry: names per language and the plain and highlighted button images.
 */
public class OfferPromotionModel implements Parcelable {
    public long promotionId;
    public String name;
    public String nameEN;
    public String nameTC;
    public String nameSC;
    public String nameTH;
    public String nameID;
    public String buttonForSnap;
    public String highlightedButtonForSnap;

    public OfferPromotionModel() {

    }

    /**
     * Reads must mirror writeToParcel one for one. All eight trailing fields are strings, so
     * swapping two calls would not fail but would quietly swap values such as nameTC and nameSC.
     */
    public OfferPromotionModel(Parcel in) {
        promotionId = in.readLong();
        name = in.readString();
        nameEN = in.readString();
        nameTC = in.readString();
        nameSC = in.readString();
        nameTH = in.readString();
        nameID = in.readString();
        buttonForSnap = in.readString();
        highlightedButtonForSnap = in.readString();
    }

    public static final Creator<OfferPromotionModel> CREATOR = new Creator<OfferPromotionModel>() {
        @Override
        public OfferPromotionModel createFromParcel(Parcel in) {
            return new OfferPromotionModel(in);
        }

        @Override
        public OfferPromotionModel[] newArray(int size) {
            return new OfferPromotionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor.
        dest.writeLong(promotionId);
        dest.writeString(name);
        dest.writeString(nameEN);
        dest.writeString(nameTC);
        dest.writeString(nameSC);
        dest.writeString(nameTH);
        dest.writeString(nameID);
        dest.writeString(buttonForSnap);
        dest.writeString(highlightedButtonForSnap);
    }
}
