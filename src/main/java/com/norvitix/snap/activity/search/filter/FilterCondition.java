/*
 * Describes which sections a filter screen should show for the screen type (FilterType) it is
 * opened for, and carries those flags plus the type through a Parcel. The FilterType constructor
 * stores the type and fills the flags by comparing its ordinal with each type. The Parcel
 * constructor restores the stored type and the eleven flags in fixed order, without deriving them
 * again. Readers query the public flags and getFilterType.
 */
package com.norvitix.snap.activity.search.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterCondition implements Parcelable {

    /******************************
     * Data Model
     ******************************/
    //是否顯示地區、地標、菜式

    public boolean showLocation;
    public boolean showCuisines;

    public boolean showDistanceCheckBox;
    public boolean sortSortBy;

    //新頁面.顯示附近分店
    public boolean showDistanceNearby;

    //卡式字
    public boolean showFeature;

    //Promotion
    public boolean showPromotion;

    // 是否顯示人均消費及星級評分
    public boolean showPriceRange;
    public boolean showRating;

    //TopRated.新版排序
    public boolean isShowDistanceTopRateCheckBox;
    public boolean isShowMostLikedLatestCheckBox;

    /**
     * Set by both constructors; its ordinal is the first value written to the parcel.
     */
    private FilterType page;

    /******************************
     * Enums
     ******************************/
    public enum FilterType {
        SearchPoi, SearchDish, TopicPoi, TopicDish, NearBy, NewPoi, Offer
    }

    /******************************
     * Default Methods
     ******************************/
    public void FilterCondition() {

    }

    public FilterCondition(FilterType filterType) {
        page = filterType;
        this.setFilterConditionByFilterType(filterType.ordinal());
    }

    public FilterType getFilterType() {
        return page;
    }

    /**
     * Types that share a branch get identical flags: SearchPoi with TopicPoi, and SearchDish with
     * TopicDish. The NearBy and NewPoi branches leave isShowDistanceTopRateCheckBox and
     * isShowMostLikedLatestCheckBox at their default of false. For example, TopicDish turns on
     * cuisines, price range, rating and the most-liked/latest check box, and nothing else.
     */
    private void setFilterConditionByFilterType(int i) {
        if (i == FilterType.SearchPoi.ordinal() || i == FilterType.TopicPoi.ordinal()) {
            this.showLocation = false;
            this.showCuisines = true;
            this.showDistanceCheckBox = false;
            this.sortSortBy = false;
            this.showFeature = true;
            this.showDistanceNearby = true;
            this.showPromotion = false;
            this.showPriceRange = false;
            this.showRating = false;

            //TopRated.新版排序
            this.isShowDistanceTopRateCheckBox = true;
            this.isShowMostLikedLatestCheckBox = false;


        } else if (i == FilterType.SearchDish.ordinal() || i == FilterType.TopicDish.ordinal()) {
            this.showLocation = false;
            this.showCuisines = true;
            this.showDistanceCheckBox = false;
            this.sortSortBy = false;
            this.showFeature = false;
            this.showDistanceNearby = false;
            this.showPromotion = false;
            this.showPriceRange = true;
            this.showRating = true;

            //TopRated.新版排序
            this.isShowDistanceTopRateCheckBox = false;
            this.isShowMostLikedLatestCheckBox = true;


        } else if (i == FilterType.NearBy.ordinal()) {
            this.showLocation = false;
            this.showCuisines = true;
            this.showDistanceCheckBox = false;
            this.sortSortBy = false;
            this.showFeature = true;
            this.showDistanceNearby = true;
            this.showPromotion = false;
            this.showPriceRange = false;
            this.showRating = false;

        } else if (i == FilterType.NewPoi.ordinal()) {
            // NewPoi shows only location and cuisines; every other flag stays false.
            this.showLocation = true;
            this.showCuisines = true;
            this.showDistanceCheckBox = false;
            this.sortSortBy = false;
            this.showFeature = false;
            this.showDistanceNearby = false;
            this.showPromotion = false;
            this.showPriceRange = false;
            this.showRating = false;
        } else if (i == FilterType.Offer.ordinal()) {
            // Offer is the only type that shows promotions; it also shows location, cuisines and
            // the nearby option.
            this.showLocation = true;
            this.showCuisines = true;
            this.showDistanceCheckBox = false;
            this.sortSortBy = false;
            this.showFeature = false;
            this.showDistanceNearby = true;
            this.showPromotion = true;
            this.showPriceRange = false;
            this.showRating = false;

            //TopRated.新版排序
            this.isShowDistanceTopRateCheckBox = false;
            this.isShowMostLikedLatestCheckBox = false;
        }
    }

    /******************************
     * Parcelable
     ******************************/

    public FilterCondition(Parcel in) {

        // The type ordinal is read before the flag array, matching the order in writeToParcel. An
        // ordinal outside the current enum throws.
        page = FilterType.values()[in.readInt()];

        // Eleven flags at fixed indices that must match writeToParcel. Adding a flag means
        // changing both arrays, their sizes and both index lists.
        boolean[] array = new boolean[11];

        in.readBooleanArray(array);

        this.showLocation = array[0];
        this.showCuisines = array[1];
        this.showDistanceCheckBox = array[2];
        this.sortSortBy = array[3];
        this.showFeature = array[4];
        this.showDistanceNearby = array[5];
        this.showPromotion = array[6];
        this.showPriceRange = array[7];
        this.showRating = array[8];
        this.isShowDistanceTopRateCheckBox = array[9];
        this.isShowMostLikedLatestCheckBox = array[10];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // page is non-null for instances from either constructor, because the FilterType
        // constructor fails on a null type before returning.
        dest.writeInt(page.ordinal());

        boolean[] array = new boolean[11];

        array[0] = this.showLocation;
        array[1] = this.showCuisines;
        array[2] = this.showDistanceCheckBox;
        array[3] = this.sortSortBy;
        array[4] = this.showFeature;
        array[5] = this.showDistanceNearby;
        array[6] = this.showPromotion;
        array[7] = this.showPriceRange;
        array[8] = this.showRating;
        array[9] = this.isShowDistanceTopRateCheckBox;
        array[10] = this.isShowMostLikedLatestCheckBox;
        dest.writeBooleanArray(array);
    }

    public static final Creator<FilterCondition> CREATOR = new Creator<FilterCondition>() {
        @Override
        public FilterCondition createFromParcel(Parcel source) {
            return new FilterCondition(source);
        }

        @Override
        public FilterCondition[] newArray(int i) {
            return new FilterCondition[0];
        }
    };

}
