/*
 * Holds a user's filter selections and moves them between screens as a Parcelable: a district,
 * landmark, sub-cuisine, condition and promotion lists, a price range, a star rating and a sort
 * order. writeToParcel first writes a six-flag presence array and then only the fields that are
 * present. The Parcel constructor reads the same flags to decide which fields to restore, so both
 * must keep the same order. getFilterDisplayText turns a Filter into a comma-separated summary,
 * using localized strings from the Context.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.OfferPromotionModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.StringUtils;

public class Filter implements Parcelable {
    /******************************
     * 	       Data Model          *
     ******************************/
    //區域
    public DistrictsModel selectedDistrict;
    //地標
    public ArrayList<LandmarkModel> selectedLandmarks;
    //菜式
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    //特式
    public ArrayList<ConditionModel> selectedConditions;

    /**
     * Promotion selections; getFilterDisplayText picks their display name by the current language.
     */
    public ArrayList<OfferPromotionModel> selectedPromotionModel;

    /**
     * getFilterDisplayText treats -1 in either bound as no price filter. A Filter from the
     * no-argument constructor starts with both at 0, so its summary includes a price part unless a
     * caller sets -1.
     */
    public int priceMin;
    public int priceMax;

    //stars
    public int rating;

    //排序方式 (0=讚好, 1=最新, 2=附近, 3=推薦)
    public SortBy sortBy;

    /******************************
     * 		   Enums                *
     ******************************/
    public enum SortBy {
        /**
         * The parcel stores ordinals, so reordering or inserting constants changes how parcels
         * that were already written are read back.
         */
        LikeCount,PublishTime,Distance,TopRated
    }

    /******************************
     * 	    Default Methods         *
     ******************************/
    public Filter(){


    }

    /******************************
     * 	     Parcelable 	      *
     ******************************/

    public Filter(Parcel in){

        // A true flag means the field was written and must be read. Index 0 is the district, 1 to
        // 4 are the four lists, and 5 is sortBy.
        boolean[] isNull = new boolean[6];

        in.readBooleanArray(isNull);

        if(isNull[0]) selectedDistrict = in.readParcelable(DistrictsModel.class.getClassLoader());
        if(isNull[1]){
            selectedLandmarks = new ArrayList<LandmarkModel>();
            // readTypedList fills the empty list just created, so a list that was empty when
            // written comes back as an empty list, not null.
            in.readTypedList(this.selectedLandmarks, LandmarkModel.CREATOR);
        }
        if(isNull[2]){
            selectedSubCuisines = new ArrayList<SubCuisinesModel>();
            in.readTypedList(this.selectedSubCuisines, SubCuisinesModel.CREATOR);
        }
        if(isNull[3]){
            selectedConditions = new ArrayList<ConditionModel>();
            in.readTypedList(this.selectedConditions, ConditionModel.CREATOR);
        }
        if(isNull[4]){
            selectedPromotionModel = new ArrayList<OfferPromotionModel>();
            in.readTypedList(this.selectedPromotionModel, OfferPromotionModel.CREATOR);
        }
        // Throws ArrayIndexOutOfBoundsException if the stored ordinal is outside the current enum.
        if(isNull[5]) sortBy = SortBy.values()[in.readInt()];

        // The three ints are always written last, after the optional parts, in the order rating,
        // priceMin, priceMax.
        rating = in.readInt();
        priceMin = in.readInt();
        priceMax = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Presence flags are written first so the reader knows which optional fields follow.
        boolean[] isNull = new boolean[6];

        if (selectedDistrict != null) isNull[0] = true; else isNull[0] = false;
        if (selectedLandmarks != null) isNull[1] = true; else isNull[1] = false;
        if (selectedSubCuisines != null) isNull[2] = true; else isNull[2] = false;
        if (selectedConditions != null) isNull[3] = true; else isNull[3] = false;
        if (selectedPromotionModel != null) isNull[4] = true; else isNull[4] = false;
        if (sortBy!= null) isNull[5] = true; else isNull[5] = false;

        dest.writeBooleanArray(isNull);

        if(isNull[0]) dest.writeParcelable(selectedDistrict, flags);
        if(isNull[1]) dest.writeTypedList(selectedLandmarks);
        if(isNull[2]) dest.writeTypedList(selectedSubCuisines);
        if(isNull[3]) dest.writeTypedList(selectedConditions);
        if(isNull[4]) dest.writeTypedList(selectedPromotionModel);
        if(isNull[5]) dest.writeInt(sortBy.ordinal());

        dest.writeInt(rating);
        dest.writeInt(priceMin);
        dest.writeInt(priceMax);
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int i) {
            return new Filter[0];
        }
    };

    /**
     * Builds the summary in a fixed order: sort label, district name, landmarks, sub-cuisines,
     * conditions, promotions, price, stars. Each part ends with a comma, and the final comma is
     * dropped at the end. A null sortBy or an empty list adds nothing. For example, sortBy
     * TopRated, district "Central" and rating 4 give the top_rated string, "Central" and the
     * filter_star string formatted with 4, joined by commas. With nothing selected and both prices
     * at -1, the result is empty.
     */
    public static String getFilterDisplayText(Context context, Filter filter) {
        String filterDisplayText = "";

        if (filter.sortBy == SortBy.Distance) {
            filterDisplayText += context.getString(R.string.distance)+ ",";
        }else if (filter.sortBy == SortBy.TopRated){
            filterDisplayText += context.getString(R.string.top_rated)+ ",";
        }else if (filter.sortBy == SortBy.PublishTime){
            filterDisplayText += context.getString(R.string.latest)+ ",";
        }else if (filter.sortBy == SortBy.LikeCount){
            filterDisplayText += context.getString(R.string.most_liked)+ ",";
        }

        if (filter.selectedDistrict != null) {
            filterDisplayText += filter.selectedDistrict.name + ",";
        }

        if (filter.selectedLandmarks != null && filter.selectedLandmarks.size() > 0) {

            for (int i=0; i < filter.selectedLandmarks.size(); i++) {
                filterDisplayText += filter.selectedLandmarks.get(i).name + ",";
            }

        }

        if (filter.selectedSubCuisines != null && filter.selectedSubCuisines.size() > 0) {

            for (int i=0; i < filter.selectedSubCuisines.size(); i++) {
                filterDisplayText += filter.selectedSubCuisines.get(i).name + ",";
            }

        }

        if (filter.selectedConditions != null && filter.selectedConditions.size() > 0) {

            for(int i=0; i < filter.selectedConditions.size(); i++) {
                filterDisplayText += filter.selectedConditions.get(i).name + ",";
            }
        }

        if (filter.selectedPromotionModel != null && filter.selectedPromotionModel.size() > 0) {
            for (int i=0; i < filter.selectedPromotionModel.size(); i++) {
                // The language is looked up once per promotion. A language other than the five
                // checked adds no text for that promotion.
                LanguageCode languageCode = unnamed.LanguageManager.getInstance(context).getLanguageCode();
                if (languageCode == LanguageCode.EN) {
                    filterDisplayText += filter.selectedPromotionModel.get(i).nameEN + ",";
                } else if (languageCode == LanguageCode.TC) {
                    filterDisplayText += filter.selectedPromotionModel.get(i).nameTC + ",";
                } else if (languageCode == LanguageCode.SC) {
                    filterDisplayText += filter.selectedPromotionModel.get(i).nameSC + ",";
                } else if (languageCode == LanguageCode.TH) {
                    filterDisplayText += filter.selectedPromotionModel.get(i).nameTH + ",";
                } else if (languageCode == LanguageCode.ID) {
                    filterDisplayText += filter.selectedPromotionModel.get(i).nameID + ",";
                }
            }
        }

        // Both bounds must differ from -1. The filter_price string receives priceMin and then
        // priceMax as its format arguments.
        if (filter.priceMin != -1 && filter.priceMax != -1) {
            filterDisplayText += String.format(context.getString(R.string.filter_price), filter.priceMin, filter.priceMax)+ ",";
        }

        // A rating of 0 means no star filter, so nothing is added.
        if (filter.rating != 0) {
            filterDisplayText += String.format(context.getString(R.string.filter_star), filter.rating)+ ",";
        }

        // Removes the last character only when there is text, and that character is always the
        // trailing comma, since every part ends with one.
        if(!StringUtils.isEmpty(filterDisplayText))filterDisplayText = filterDisplayText.substring(0, filterDisplayText.length() - 1);
        return filterDisplayText;
    }
}
