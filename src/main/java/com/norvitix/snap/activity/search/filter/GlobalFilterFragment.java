/*
 * Builds the search filter screen, where the user picks a district, landmarks, cuisines, a rating,
 * a price range, a sort order, features and promotions, and sends the result to the hosting
 * activity as a Filter. The newInstance factories pack a FilterCondition, statistics and any
 * earlier Filter into arguments. onCreate copies the condition's visibility flags into fields, and
 * onViewCreated reads them to show or hide each section and to wire the listeners. The previous
 * filter is replayed last, through performClick, so its values go through the same handlers a user
 * tap would. Feature and promotion grids are filled when their network requests return. The apply
 * button builds a Filter and hands it to onFragmentInteraction.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.rangebar.RangeSeekBar;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.OfferPromotionModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.ConditionApiModel;
import com.norvitix.snap.lib.network.models.api.OfferPromotionApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.LocationHelper;
import unnamed.RestaurantApi;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.ViewAnimator;

/**
 * Child pickers (district, landmark, cuisine) replace this fragment in R.id.container and are
 * pushed on the back stack; they hand their choices back through the public setDistrict,
 * setLandmark and setCuisines setters.
 */
public class GlobalFilterFragment extends OpenSnapSuperFragment {


    public static final String TAG = "GlobalFilterFragment";

    /**
     * These edit flags decide whether the apply button sends the rating, price and sort values or
     * the "unset" values 0, -1 and null. A user change sets them, and onCreate and clearSelect
     * reset them.
     */
    public boolean isEditRating = false;
    public boolean isEditPrice = false;
    public boolean isEditSortBy = false;

    /**
     * Bound in onAttach and set to null in onDetach; when it is null, the apply button pops the
     * back stack instead of delivering a Filter.
     */
    private onFragmentInteraction mListener;
    /**
     * Set to true by district, landmark, cuisine, feature, promotion, rating and price changes,
     * and reset only by onCreate and clearSelect.
     */
    private boolean hasSelected; // 只是判斷有沒有選擇過 其他條件


    /**
     * Current selections. The list fields hold the same references that the setters received, so
     * clearing them in place also empties the caller's list.
     */
    public DistrictsModel selectedDistrict;
    public ArrayList<LandmarkModel> selectedLandmarks;
    public ArrayList<SubCuisinesModel> selectedSubCuisines;
    public ArrayList<ConditionModel> selectedConditionModel;
    public ArrayList<OfferPromotionModel> selectedPromotionModel;
    /**
     * Full option lists from the conditions and promotions responses; each reload method rebuilds
     * its grid from these and returns early while they are still null.
     */
    public ArrayList<ConditionModel> conditionModels;
    public ArrayList<OfferPromotionModel> offerPromotionModel;
    private TextView districtLabel, landmarkLabel, cuisineLabel, ratingBarLabel, priceRangeLabel, mostLikedLabel, latestLabel, applyFilterBtnText, headerCuisineLabel, headerFeatureLabel, promotionLabel, distanceLabel, topRatedLabel, distanceTopRatedSortbyLabel, likedLatestSortbyLabel;
    private RatingBar ratingBar;
    private RangeSeekBar<Integer> priceRangeBar;
    private CheckBox mostLikedCheckBox, latestLCheckBox, distanceCheckBox, topRatedLCheckBox;
    private ImageView districtClearBtn, landmarkClearBtn, cuisineClearBtn;
    private RelativeLayout districtBtn, landmarkBtn, cuisineBtn;
    private LinearLayout applyFilterBtn, distanceCheckBoxViewGroup, topRatedCheckBoxViewGroup;
    private CardView ratingBarCardView, priceRangeCardView, locationCardView, cuisineCardView, featureCardView, promotionCardView, distanceTopRatedSortbyCardView, likedLatestSortbyCardView;
    private TextView rangebarMinsValueLable, rangebarMaxValueLable;
    /**
     * Per-district, per-landmark and per-cuisine statistics, passed on to the pickers only when
     * the matching list is present.
     */
    private FilterStatisticModel filterStatistic;
    /**
     * Filter applied on an earlier visit; null on a first visit, in which case
     * initWithPreviousFilter does nothing and the apply rules fall back to the edit flags alone.
     */
    private Filter previousFilterModel;
    private LinearLayout featureView;
    private LinearLayout promotionView;
    private View.OnClickListener featureItemClick, promotionItemClick;
    /**
     * Holds ids taken from previousFilterModel; reloadConditionView clicks each matching item and
     * removes its id, so each id restores its selection at most once.
     */
    private HashSet<Long> previosConditionModels; /* for restore previosConditionModel selected */
    private HashSet<Long> previosPromotionModels; /* for restore previosPromotionModel selected */
    /**
     * Offer makes Distance the default sort when the distance/top-rated pair is shown; every other
     * type defaults to TopRated, both in onViewCreated and in clearSelect.
     */
    private FilterCondition.FilterType filterType;
    /**
     * Copied from FilterCondition in onCreate; each flag controls both whether a section is
     * visible and, for features and promotions, whether it is requested and included in the
     * applied Filter.
     */
    private boolean showLocation,showCuisines,showFeature,showDistanceNearby,showPromotion,showRating,showPriceRange;
    private boolean fromNearby = false;

    /**
     * Argument keys.
     */
    private static final String ARG_CONDITION = "param1";
    private static final String ARG_FILTER_STATISTIC = "param2";
    private static final String ARG_FILTER = "param3";
    private static final String ARG_FROM_NEARBY = "param4";

    /**
     * Decide which pair of sort checkboxes is visible; when fromNearby is set, the
     * distance/top-rated pair is forced off whatever the condition says.
     */
    public boolean isShowDistanceTopRateCheckBox;
    public boolean isShowMostLikedLatestCheckBox;

    /**
     * Creates a new instance that carries the filter condition, the statistics and the previous
     * filter.
     *
     * @return A new instance of fragment GlobalFilterFragment.
     */
    public static GlobalFilterFragment newInstance(FilterCondition condition, FilterStatisticModel filterStatisticModel, Filter filterModel) {
        // The boolean nearby argument is not written, so onCreate reads its default of false.
        GlobalFilterFragment fragment = new GlobalFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONDITION, condition);
        args.putParcelable(ARG_FILTER_STATISTIC, filterStatisticModel);
        args.putParcelable(ARG_FILTER, filterModel);
        fragment.setArguments(args);
        return fragment;
    }

    // called from nearby , set diff behavior for distance/topRated checkbox
    public static GlobalFilterFragment newInstance(FilterCondition condition, FilterStatisticModel filterStatisticModel, Filter filterModel, boolean isShowDistance) {
        // The boolean is stored under ARG_FROM_NEARBY; when it is true, onCreate hides the
        // distance/top-rated sort pair.
        GlobalFilterFragment fragment = new GlobalFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONDITION, condition);
        args.putParcelable(ARG_FILTER_STATISTIC, filterStatisticModel);
        args.putParcelable(ARG_FILTER, filterModel);
        args.putBoolean(ARG_FROM_NEARBY,isShowDistance);
        fragment.setArguments(args);
        return fragment;
    }

    public GlobalFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every show flag stays false, so onViewCreated hides all optional
        // sections.
        if (getArguments() != null) {
            FilterCondition filterCondition = getArguments().getParcelable(ARG_CONDITION);
            filterStatistic = getArguments().getParcelable(ARG_FILTER_STATISTIC);
            previousFilterModel = getArguments().getParcelable(ARG_FILTER);
            fromNearby = getArguments().getBoolean(ARG_FROM_NEARBY,false);

            // The condition argument is dereferenced directly, so any caller that sets arguments
            // must include a FilterCondition.
            showLocation = filterCondition.showLocation;
            showCuisines = filterCondition.showCuisines;
            showFeature = filterCondition.showFeature;
            showDistanceNearby = filterCondition.showDistanceNearby;
            showPromotion = filterCondition.showPromotion;
            showRating = filterCondition.showRating;
            showPriceRange = filterCondition.showPriceRange;

            filterType = filterCondition.getFilterType();
            isShowDistanceTopRateCheckBox = filterCondition.isShowDistanceTopRateCheckBox;

            // coming from nearby hides the distance/top rated sort options
            if(fromNearby){
                isShowDistanceTopRateCheckBox = false;
            }
            isShowMostLikedLatestCheckBox = filterCondition.isShowMostLikedLatestCheckBox;
        }
        // Reset on every creation so that a recreated fragment starts with nothing counted as
        // edited until the previous filter or the user changes it.
        isEditRating = false;
        isEditPrice = false;
        isEditSortBy = false;
        hasSelected = false;

        // Lets onCreateOptionsMenu install the filter menu, whose clean action calls clearSelect.
        setHasOptionsMenu(true);

        // Fresh lists each time, so feature and promotion picks never carry over from an earlier
        // instance; only the id sets rebuilt from previousFilterModel restore them.
        selectedPromotionModel = new ArrayList<>();
        selectedConditionModel = new ArrayList<>();

        // Through the activity: when it is recreated, this runs before it has set up its action bar.
        getActivity().setTitle(getString(R.string.filter));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement onFragmentInteraction; otherwise attaching fails
            // with a ClassCastException that names the activity.
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_global_filter, container, false);
    }

    private void initWithPreviousFilter() {
        // Must run after every listener in onViewCreated is set, because the sort restore depends
        // on performClick running those listeners.
        if (previousFilterModel == null) return;

        // restore filterModel

        if (previousFilterModel.selectedDistrict != null) {
            setDistrict(previousFilterModel.selectedDistrict);
        }

        if (previousFilterModel.selectedLandmarks != null) {
            setLandmark(previousFilterModel.selectedLandmarks);
        }

        if (previousFilterModel.selectedSubCuisines != null) {
            setCuisines(previousFilterModel.selectedSubCuisines);
        }

        // performClick is used only when the box is unchecked, because clicking a checked box
        // would uncheck it and its listener would then check the opposite box.
        if (previousFilterModel.sortBy == Filter.SortBy.PublishTime) {
            if (!latestLCheckBox.isChecked()) {
                latestLCheckBox.performClick();
            }
        } else if (previousFilterModel.sortBy == Filter.SortBy.LikeCount) {
            if (!mostLikedCheckBox.isChecked()) {
                mostLikedCheckBox.performClick();
            }
        }

        // A separate if chain, because sortBy can match only one value; the other group is left in
        // whatever default state onViewCreated gave it.
        if (previousFilterModel.sortBy == Filter.SortBy.Distance) {
            if (!distanceCheckBox.isChecked()) {
                distanceCheckBox.performClick();
            }
        } else if (previousFilterModel.sortBy == Filter.SortBy.TopRated) {
            if (!topRatedLCheckBox.isChecked()) {
                topRatedLCheckBox.performClick();
            }

        }

        // Only the ids are kept, so a restored item counts as a match when a freshly loaded model
        // has the same id, even if the objects differ.
        previosConditionModels = new HashSet<>();
        if (previousFilterModel.selectedConditions != null) {
            for (ConditionModel conditionModel : previousFilterModel.selectedConditions) {
                previosConditionModels.add(conditionModel.id);
            }
        }

        previosPromotionModels = new HashSet<>();
        if (previousFilterModel.selectedPromotionModel != null) {
            for (OfferPromotionModel promotionModel : previousFilterModel.selectedPromotionModel) {
                previosPromotionModels.add(promotionModel.promotionId);
            }
        }

        // Zero means the earlier filter had no rating, so the default of 5 stays; any other value
        // goes through setRating with fromUser false and does not set isEditRating.
        if (previousFilterModel.rating != 0) {
            ratingBar.setRating(previousFilterModel.rating);
        }

        // The rating counts as unedited here, yet the apply button still sends it, because
        // previousFilterModel.rating is non-zero.
        isEditRating = false;

        // -1 is the "no price filter" value that the apply button produces when price is
        // untouched; any other min restores both thumbs and the labels.
        if (previousFilterModel.priceMin != -1) {
            priceRangeBar.setSelectedMinValue(previousFilterModel.priceMin);
            priceRangeBar.setSelectedMaxValue(previousFilterModel.priceMax);

            setRangebarText(previousFilterModel.priceMin,previousFilterModel.priceMax);
        }
    }

    private void setRangebarText(int priceMin, int priceMax){
        // The labels use the current country's price sign and abbreviate each bound, so for
        // example 1500 with a sign of "$" shows as "$1K+".
        Country.Price price = CityManager.getInstance(getActivity()).getCurrentCountry().getPrice();
        String minString = price.sign + chopMoney(priceMin);
        String maxString = price.sign + chopMoney(priceMax);

        rangebarMinsValueLable.setText(minString);
        rangebarMaxValueLable.setText(maxString);
    }

    /* abbreviates amounts with K / M */
    private String chopMoney(int money){
        // Integer division truncates; 2500000 gives "2M+", 1000000 gives "1M", 1500 gives "1K+",
        // 1000 gives "1K", and anything up to 999 (negatives included) prints as plain digits.
        String value = money+"";

        if(money > 1000000){ // > 1M
            value = money/1000000  + "M+";
        }else if(money == 1000000){ // = 1M
            value = money/1000000  + "M";
        }else if(money > 1000){ // > 1k
            value = money/1000  + "K+";
        }else if(money == 1000){ // = 1k
            value = money/1000  + "K";
        }
        return value;
    }

    private int setDefaultDiffValue(){

        // Step handed to the price range bar's setDiffValue; countries whose id has no branch, or
        // any exception while reading the country, keep 100.
        int diffValue = 100;
        try {
            // Compared branch by branch against fixed country ids; the first match sets the step
            // and the remaining branches are skipped.
            Country country = CityManager.getInstance(getActivity()).getCurrentCountry();

            if(country.getCountryId() == 2){
                diffValue = 20;
            }else if(country.getCountryId() == 1){
                diffValue = 50;
            }else if(country.getCountryId() == 11){
                diffValue = 50;
            }else if(country.getCountryId() == 10){
                diffValue = 50;
            }else if(country.getCountryId() == 3){
                diffValue = 50;
            }else if(country.getCountryId() == 4){
                diffValue = 10000;
            }else if(country.getCountryId() == 5){
                diffValue = 10;
            }else if(country.getCountryId() == 6){
                diffValue = 100;
            }else  if(country.getCountryId() == 7){
                diffValue = 10;
            }else  if(country.getCountryId() == 8){
                diffValue = 50;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffValue;
    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        districtBtn = (RelativeLayout) view.findViewById(R.id.search_district_btn);
        landmarkBtn = (RelativeLayout) view.findViewById(R.id.search_landmark_btn);
        cuisineBtn = (RelativeLayout) view.findViewById(R.id.search_cuisine_btn);
        districtLabel = (TextView) view.findViewById(R.id.search_district_Label);
        landmarkLabel = (TextView) view.findViewById(R.id.search_landmark_Label);
        cuisineLabel = (TextView) view.findViewById(R.id.search_cuisine_Label);
        districtClearBtn = (ImageView) view.findViewById(R.id.search_district_closeBtn);
        landmarkClearBtn = (ImageView) view.findViewById(R.id.search_landmark_closeBtn);
        cuisineClearBtn = (ImageView) view.findViewById(R.id.search_cuisine_closeBtn);
        ratingBarLabel = (TextView) view.findViewById(R.id.ratingBarLabel);
        ratingBarCardView = (CardView) view.findViewById(R.id.ratingBarCardView);
        ratingBar = (RatingBar) view.findViewById(R.id.filter_rating_bar);
        priceRangeLabel = (TextView) view.findViewById(R.id.priceRangeLabel);
        priceRangeCardView = (CardView) view.findViewById(R.id.priceRangeCardView);
        rangebarMinsValueLable = (TextView) view.findViewById(R.id.rangebar_minValueLable);
        rangebarMaxValueLable = (TextView) view.findViewById(R.id.rangebar_maxValueLable);
        mostLikedCheckBox = (CheckBox) view.findViewById(R.id.filter_mostLikedCheckBox);
        latestLCheckBox = (CheckBox) view.findViewById(R.id.filter_latestCheckBox);
        mostLikedLabel = (TextView) view.findViewById(R.id.filter_mostLikedLabel);
        latestLabel = (TextView) view.findViewById(R.id.filter_latestLabel);
        applyFilterBtn = (LinearLayout) view.findViewById(R.id.search_result_applyfilterBtn);
        applyFilterBtnText = (TextView) view.findViewById(R.id.search_result_filterLabel);
        // The apply button starts fully opaque and enabled; checkApplyFilter only ever sets these
        // again and never turns them off.
        applyFilterBtnText.setAlpha(1.0f);
        applyFilterBtn.setBackgroundColor(getResources().getColor(R.color.filter_btn_bg));

        headerCuisineLabel = (TextView) view.findViewById(R.id.search_result_headerCuisineLabel);

        locationCardView = (CardView) view.findViewById(R.id.search_result_locationCardView);
        cuisineCardView = (CardView) view.findViewById(R.id.search_result_cuisineCardView);
        featureView = (LinearLayout) view.findViewById(R.id.feature_LinearLayout);
        featureCardView = (CardView) view.findViewById(R.id.feature_cardView);
        headerFeatureLabel = (TextView) view.findViewById(R.id.search_result_headerFeatureLabel);

        promotionLabel = (TextView) view.findViewById(R.id.search_result_headerPromotionLabel);
        promotionCardView = (CardView) view.findViewById(R.id.promotion_cardView);
        promotionView = (LinearLayout) view.findViewById(R.id.promotion_LinearLayout);

        distanceCheckBoxViewGroup = (LinearLayout) view.findViewById(R.id.filter_distanceCheckBoxViewGroup);
        topRatedCheckBoxViewGroup = (LinearLayout) view.findViewById(R.id.filter_topRatedCheckBoxViewGroup);
        distanceCheckBox = (CheckBox) view.findViewById(R.id.filter_distanceCheckBox);
        topRatedLCheckBox = (CheckBox) view.findViewById(R.id.filter_topRatedCheckBox);
        distanceLabel = (TextView) view.findViewById(R.id.filter_distanceLabel);
        topRatedLabel = (TextView) view.findViewById(R.id.filter_topRatedLabel);
        likedLatestSortbyLabel = (TextView) view.findViewById(R.id.likedLatestSortbyLabel);
        likedLatestSortbyCardView = (CardView) view.findViewById(R.id.likedLatestSortbyCardView);
        distanceTopRatedSortbyLabel = (TextView) view.findViewById(R.id.distanceTopRatedSortbyLabel);
        distanceTopRatedSortbyCardView = (CardView) view.findViewById(R.id.distanceTopRatedSortbyCardView);

        /*非必须模块隐藏*/
        if(showLocation){
            locationCardView.setVisibility(View.VISIBLE);
        }else {
            locationCardView.setVisibility(View.GONE);
        }
        // Each optional section hides both its header label and its card together, so a header
        // never shows without its card or the card without its header.
        if(showCuisines){
            headerCuisineLabel.setVisibility(View.VISIBLE);
            cuisineCardView.setVisibility(View.VISIBLE);
        }else {
            headerCuisineLabel.setVisibility(View.GONE);
            cuisineCardView.setVisibility(View.GONE);
        }
        if(showRating) {
            ratingBarLabel.setVisibility(View.VISIBLE);
            ratingBarCardView.setVisibility(View.VISIBLE);
        }else {
            ratingBarLabel.setVisibility(View.GONE);
            ratingBarCardView.setVisibility(View.GONE);
        }
        if(showPriceRange) {
            priceRangeLabel.setVisibility(View.VISIBLE);
            priceRangeCardView.setVisibility(View.VISIBLE);
        }else {
            priceRangeLabel.setVisibility(View.GONE);
            priceRangeCardView.setVisibility(View.GONE);
        }
        
        //featurs promotion 在请求接口时显示
        headerFeatureLabel.setVisibility(View.GONE);
        // Features and promotions stay hidden until their responses arrive; reloadConditionView
        // and the promotion success callback make them visible.
        featureCardView.setVisibility(View.GONE);


        promotionLabel.setVisibility(View.GONE);
        promotionCardView.setVisibility(View.GONE);


        // Both sort groups are hidden first and then shown only by their flags, so showing both
        // pairs at once is possible, and in that case apply resolves the order by priority.
        likedLatestSortbyLabel.setVisibility(View.GONE);
        likedLatestSortbyCardView.setVisibility(View.GONE);


        distanceTopRatedSortbyLabel.setVisibility(View.GONE);
        distanceTopRatedSortbyCardView.setVisibility(View.GONE);

        if(isShowDistanceTopRateCheckBox){
            distanceTopRatedSortbyLabel.setVisibility(View.VISIBLE);
            distanceTopRatedSortbyCardView.setVisibility(View.VISIBLE);
        }
        if(isShowMostLikedLatestCheckBox){
            likedLatestSortbyLabel.setVisibility(View.VISIBLE);
            likedLatestSortbyCardView.setVisibility(View.VISIBLE);
        }

        districtBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the statistics list when it exists so the picker can show counts;
                // otherwise it opens with just the current selection.
                if (filterStatistic != null && filterStatistic.districtsStatisticList != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, DistrictsFragment.newInstance(selectedDistrict, filterStatistic.districtsStatisticList), "DistrictsFragment")
                            .addToBackStack(null).commit();
                }else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, DistrictsFragment.newInstance(selectedDistrict), "DistrictsFragment")
                            .addToBackStack(null).commit();
                }

            }
        });

        landmarkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the district picker: landmark statistics are passed only when
                // both the statistic model and its landmark list are non-null.
                if (filterStatistic != null && filterStatistic.landmarksStatisticList != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, LandmarkFragament.newInstance(selectedLandmarks, filterStatistic.landmarksStatisticList), "LandmarkFragament")
                            .addToBackStack(null).commit();
                }else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, LandmarkFragament.newInstance(selectedLandmarks), "LandmarkFragament")
                            .addToBackStack(null).commit();
                }
            }
        });

        cuisineBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cuisine picker is tagged "CuisinesFragment", which is not its class name, so
                // any tag lookup must use this string.
                if (filterStatistic != null && filterStatistic.cuisinesStatisticList != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, CuisinessFragment.newInstance(selectedSubCuisines, filterStatistic.cuisinesStatisticList), "CuisinesFragment")
                            .addToBackStack(null).commit();
                }else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, CuisinessFragment.newInstance(selectedSubCuisines), "CuisinesFragment")
                            .addToBackStack(null).commit();
                }
            }
        });

        districtClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only this fragment's district selection and label; it does not set any
                // edit flag, so checkApplyFilter is not consulted.
                cleanDistrict();
            }
        });

        cuisineClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCuisine();
            }
        });
        landmarkClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanLandmark();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user drags count as edits; the calls to setRating made by this code arrive
                // with fromUser false and leave the flags alone.
                if (fromUser) {
                    isEditRating = true;
                    hasSelected = true;
                    checkApplyFilter();
                }
                // Zero is pushed back to 1, so a rating sent by apply is never 0 once the user has
                // changed it; this nested setRating fires the listener again with fromUser false.
                if (rating == 0.0f) ratingBar.setRating(1.0f);
            }
        });


        // The price bar spans the current country's rangeStart to rangeEnd, truncated to int; the
        // labels start at the full range before any previous filter narrows it.
        Country.Price price = CityManager.getInstance(getActivity()).getCurrentCountry().getPrice();

        int minValue = (int)price.rangeStart;

        int maxValue = (int)price.rangeEnd;

        setRangebarText(minValue, maxValue);

        // Built in code rather than inflated, and added to R.id.search_result_seekBarView below
        // after its listener is attached.
        priceRangeBar = new RangeSeekBar<Integer>((int)price.rangeStart, (int)price.rangeEnd, getActivity());



        // The per-country step from setDefaultDiffValue is applied before the bar is added to the
        // layout.
        priceRangeBar.setDiffValue(setDefaultDiffValue());




        priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                Log.i(TAG, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);

                // Any thumb movement counts as a price edit, so apply then sends the bar's current
                // bounds even if they equal the full range.
                isEditPrice = true;
                hasSelected = true;
                setRangebarText(minValue,maxValue);
                checkApplyFilter();
            }
        });



        // Add to layout
        ViewGroup seekBarView = (ViewGroup) view.findViewById(R.id.search_result_seekBarView);
        // The container must exist in fragment_global_filter; the bar is appended after any
        // children it already has.
        seekBarView.addView(priceRangeBar);

        // The most-liked and latest boxes act as a pair: a click that unchecks one checks the
        // other, so after any click exactly one of them is checked (liked checked, tap liked,
        // latest becomes checked).
        mostLikedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditSortBy = true;
                // isChecked already reflects the toggle this click made, so the true branch means
                // the user just checked most-liked.
                if (mostLikedCheckBox.isChecked()) {
                    mostLikedLabel.setTextAppearance(getActivity(), R.style.or14N);
                    latestLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    latestLCheckBox.setChecked(false);
                } else {
                    mostLikedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    latestLabel.setTextAppearance(getActivity(), R.style.or14N);
                    latestLCheckBox.setChecked(true);
                }
                checkApplyFilter();

            }
        });


        latestLCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isEditSortBy = true;

                if (latestLCheckBox.isChecked()) {
                    mostLikedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    latestLabel.setTextAppearance(getActivity(), R.style.or14N);
                    mostLikedCheckBox.setChecked(false);
                } else {
                    latestLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    mostLikedLabel.setTextAppearance(getActivity(), R.style.or14N);
                    mostLikedCheckBox.setChecked(true);
                }
                checkApplyFilter();
            }
        });

        // Taps on the whole row are forwarded to the checkbox, so the same listener handles both
        // the row and the box.
        distanceCheckBoxViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceCheckBox.performClick();
            }
        });

        distanceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no location provider enabled, distance sorting is refused: a dialog offers
                // the system location settings, the box is unchecked, and isEditSortBy is left
                // unchanged.
                if(!LocationHelper.getInstance(getActivity()).isAnyProviderEnabled()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.no_gps);
                    builder.setMessage(R.string.no_gps_subtitle);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                    builder.show();
                    // Undoes the toggle the click already applied, so the box stays unchecked
                    // while location is off.
                    distanceCheckBox.setChecked(false);
                    return;
                }

                // Same pairing as the liked/latest boxes: checking distance unchecks top rated and
                // unchecking distance checks top rated.
                isEditSortBy = true;

                if (distanceCheckBox.isChecked()) {
                    distanceLabel.setTextAppearance(getActivity(), R.style.or14N);
                    topRatedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    topRatedLCheckBox.setChecked(false);
                } else {
                    topRatedLabel.setTextAppearance(getActivity(), R.style.or14N);
                    distanceLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    topRatedLCheckBox.setChecked(true);
                }
                checkApplyFilter();
            }
        });

        topRatedCheckBoxViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topRatedLCheckBox.performClick();
            }
        });

        topRatedLCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isEditSortBy = true;

                if (topRatedLCheckBox.isChecked()) {
                    distanceLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    topRatedLabel.setTextAppearance(getActivity(), R.style.or14N);
                    distanceCheckBox.setChecked(false);
                } else {
                    topRatedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
                    distanceLabel.setTextAppearance(getActivity(), R.style.or14N);
                    distanceCheckBox.setChecked(true);
                }
                topRatedLCheckBox.setTextAppearance(getActivity(), R.style.lgy14N);
                checkApplyFilter();
            }
        });

        // Starting defaults for the pair: Offer filters start on Distance, all others on TopRated;
        // initWithPreviousFilter may change them afterward by clicking.
        if (isShowDistanceTopRateCheckBox){

            if(filterType == FilterCondition.FilterType.Offer){
                distanceCheckBox.setChecked(true);
                distanceLabel.setTextAppearance(getActivity(), R.style.or14N);
            }else {
                topRatedLCheckBox.setChecked(true);
                topRatedLabel.setTextAppearance(getActivity(), R.style.or14N);
            }

        }
        
        applyFilterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Builds a new Filter from the widget state; when the listener is gone, the apply
                // button only closes this screen.
                if (mListener != null) {

                    int rating = 0;
                    int priceMin = -1;
                    int priceMax = -1;
                    Filter.SortBy sortBy = null;

                    // The rating is sent only when the user edited it or an earlier filter had
                    // one; otherwise 0 means no rating filter, even though the bar shows 5.
                    if (isEditRating || (previousFilterModel != null && previousFilterModel.rating != 0)){
                        rating = (int) ratingBar.getRating();
                    }
                    // Price bounds are sent when the user moved the bar or the earlier filter had
                    // either bound set; otherwise both stay -1.
                    if (isEditPrice || (previousFilterModel != null && previousFilterModel.priceMax != -1) || (previousFilterModel != null && previousFilterModel.priceMin != -1)) {
                        priceMin = priceRangeBar.getSelectedMinValue();
                        priceMax = priceRangeBar.getSelectedMaxValue();
                    }
                    // When both sort pairs are checked, the first match wins in the order latest,
                    // most liked, distance, top rated; with none checked, sortBy stays null.
                    if (latestLCheckBox.isChecked()){
                        sortBy = Filter.SortBy.PublishTime;
                    } else if (mostLikedCheckBox.isChecked()){
                        sortBy = Filter.SortBy.LikeCount;
                    } else if(distanceCheckBox.isChecked()){
                        sortBy = Filter.SortBy.Distance;
                    }else if(topRatedLCheckBox.isChecked()){
                        sortBy = Filter.SortBy.TopRated;
                    }

                    // Location and cuisine fields are passed by reference, so later edits to these
                    // lists on this screen also change the delivered Filter.
                    Filter filter = new Filter();
                    filter.selectedDistrict = selectedDistrict;
                    filter.selectedLandmarks = selectedLandmarks;
                    filter.selectedSubCuisines = selectedSubCuisines;
                    filter.rating = rating;
                    filter.priceMin = priceMin;
                    filter.priceMax = priceMax;
                    filter.sortBy = sortBy;
                    // Hidden sections leave their fields unset in the Filter, so stale picks never
                    // leak into a filter whose type does not show them.
                    if(showFeature) {
                        filter.selectedConditions = selectedConditionModel;
                    }
                    if (showPromotion) {
                        filter.selectedPromotionModel = selectedPromotionModel;
                    }
                    mListener.onFragmentFilterInteraction(filter);
                } else {
                    // Reached only after onDetach has cleared the listener.
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            }
        });

        // Shared by every feature cell; the label's selected state is the source of truth, and the
        // cell's tag carries its ConditionModel.
        featureItemClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView labelText = (TextView) v.findViewById(R.id.featureItemLabel);

                if (!labelText.isSelected()) {
                    // Caps feature picks at three; a fourth tap on an unselected cell does nothing
                    // at all, not even the highlight.
                    if (selectedConditionModel.size() >= 3) { // max value selected
                        return;
                    }
                    labelText.setTextAppearance(getActivity(), R.style.or15M);
                    labelText.setSelected(true);
                    if (v.getTag() instanceof ConditionModel) {
                        selectedConditionModel.add((ConditionModel) v.getTag());
                        hasSelected = true;
                        checkApplyFilter();
                    }
                } else {
                    labelText.setTextAppearance(getActivity(), R.style.lgy15N);
                    labelText.setSelected(false);
                    if (v.getTag() instanceof ConditionModel) {
                        // Deselecting removes the tagged model by equals, but it does not reset
                        // hasSelected or call checkApplyFilter.
                        selectedConditionModel.remove((ConditionModel) v.getTag());
                    }
                }

            }
        };

        // Mirrors the feature click with the same limit of three, and also swaps the cell image
        // between the normal and highlighted button URLs.
        promotionItemClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView labelText = (TextView) v.findViewById(R.id.promotionItemLabel);
                OpenSnapImageView buttonImage = (OpenSnapImageView)v.findViewById(R.id.promotionItemImageView);
                // Clears the pressed state before the image is swapped, so a selected cell does
                // not stay drawn as pressed.
                buttonImage.setPressed(false);
                if (!labelText.isSelected()) {
                    if (selectedPromotionModel.size() >= 3) { // max value selected
                        return;
                    }
                    labelText.setTextAppearance(getActivity(), R.style.or15M);
                    labelText.setSelected(true);
                    if (v.getTag() instanceof OfferPromotionModel) {
                        OfferPromotionModel promotionModel = (OfferPromotionModel)v.getTag();
                        selectedPromotionModel.add(promotionModel);
                        // The highlighted image is loaded only for a selected cell whose tag is an
                        // OfferPromotionModel; deselecting loads buttonForSnap back.
                        buttonImage.setImageUrl(promotionModel.highlightedButtonForSnap,null,null);
                        hasSelected = true;
                        checkApplyFilter();
                    }
                } else {
                    labelText.setTextAppearance(getActivity(), R.style.lgy15N);
                    labelText.setSelected(false);
                    if (v.getTag() instanceof OfferPromotionModel) {

                        OfferPromotionModel promotionModel = (OfferPromotionModel)v.getTag();
                        selectedPromotionModel.remove(promotionModel);
                        buttonImage.setImageUrl(promotionModel.buttonForSnap,null,null);
                    }
                }

            }
        };

        // Default shown rating is 5; apply does not send it unless the user edits it or an earlier
        // filter had a rating.
        ratingBar.setRating((float)5);
        if(showPromotion) {
            requestPromotion();
        }
        if(showFeature) {
            requestConditions();
        }
        // Runs after both requests are started; the condition and promotion id sets it builds are
        // read when those responses call the reload methods.
        initWithPreviousFilter();
    }

    /**
     * Sets the distance/top-rated pair directly with setChecked, so no click listener runs and no
     * edit flag changes.
     */
    private void updateCheckGroup(Filter.SortBy sortBy) {
        if (sortBy == Filter.SortBy.Distance) {
            distanceCheckBox.setChecked(true);
            topRatedLCheckBox.setChecked(false);
            distanceLabel.setTextAppearance(getActivity(), R.style.or14N);
            topRatedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
        } else if (sortBy == Filter.SortBy.TopRated) {
            distanceCheckBox.setChecked(false);
            topRatedLCheckBox.setChecked(true);
            distanceLabel.setTextAppearance(getActivity(), R.style.lgy14N);
            topRatedLabel.setTextAppearance(getActivity(), R.style.or14N);
        } else if (sortBy == Filter.SortBy.PublishTime) {
            // PublishTime unchecks both distance and top rated; any other sort value, including
            // null, leaves the pair unchanged.
            distanceCheckBox.setChecked(false);
            topRatedLCheckBox.setChecked(false);
            distanceLabel.setTextAppearance(getActivity(), R.style.lgy14N);
            topRatedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes the activity's own items, so only the filter menu shows while
        // this fragment is visible.
        menu.clear();
        inflater.inflate(R.menu.menu_search_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_clean:
                clearSelect();
                break;
        }
        // The clean action is also passed to super, and the value super returns is what this
        // method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the apply button takes its popBackStack path.
        mListener = null;
    }

    /**
     * Resets the district to its placeholder label and hides the clear icon; selectedDistrict
     * becomes null, so apply sends no district.
     */
    private void cleanDistrict() {
        districtLabel.setText(R.string.search_district);
        districtLabel.setTextAppearance(getActivity(), R.style.dgy16N);
        if (selectedDistrict != null) {
            selectedDistrict = null;
        }
        districtClearBtn.setVisibility(View.INVISIBLE);
    }

    private void cleanCuisine() {
        cuisineLabel.setText(R.string.search_cuisines);
        cuisineLabel.setTextAppearance(getActivity(), R.style.dgy16N);
        if (selectedSubCuisines != null) {
            // Clears in place rather than nulling, so the same list object that setCuisines
            // received, and any Filter that shares it, becomes empty too.
            selectedSubCuisines.clear();
        }
        cuisineClearBtn.setVisibility(View.INVISIBLE);
    }

    private void cleanLandmark() {
        landmarkLabel.setText(R.string.search_landmark);
        landmarkLabel.setTextAppearance(getActivity(), R.style.dgy16N);
        if (selectedLandmarks != null) {
            selectedLandmarks.clear();
        }
        landmarkClearBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Only enables and brightens the button; it has no branch that disables it.
     */
    private void checkApplyFilter() {
        // A non-null landmark or cuisine list passes this check even when it is empty.
        if (selectedDistrict != null || selectedLandmarks != null || selectedSubCuisines != null
                || isEditPrice || isEditRating || isEditSortBy || hasSelected) {
            applyFilterBtnText.setAlpha(1.0f);
            applyFilterBtn.setEnabled(true);
        }
    }

    /**
     * Resets every section to its starting state; isEditSortBy is not reset here.
     */
    private void clearSelect() {
        hasSelected = false;
        isEditRating = false;
        isEditPrice = false;
        // The price bar is moved back to the country's full range, and its labels are rewritten to
        // match.
        ratingBar.setRating((float) 5);

        Country.Price price = CityManager.getInstance(getActivity()).getCurrentCountry().getPrice();
        int minValue = (int)price.rangeStart;

        int maxValue = (int)price.rangeEnd;

        setRangebarText(minValue, maxValue);

        priceRangeBar.setSelectedMinValue(minValue);
        priceRangeBar.setSelectedMaxValue(maxValue);

        // When the liked/latest pair is visible, both boxes end up unchecked; the
        // distance/top-rated pair is reset only when liked/latest is not shown.
        if (isShowMostLikedLatestCheckBox){
            mostLikedCheckBox.setChecked(false);
            latestLCheckBox.setChecked(false);
            latestLabel.setTextAppearance(getActivity(), R.style.lgy14N);
            mostLikedLabel.setTextAppearance(getActivity(), R.style.lgy14N);
        } else if (isShowDistanceTopRateCheckBox){
            if(filterType == FilterCondition.FilterType.Offer){
                topRatedLCheckBox.setChecked(false);
                topRatedLabel.setTextAppearance(getActivity(), R.style.lgy14N);

                distanceCheckBox.setChecked(true);
                distanceLabel.setTextAppearance(getActivity(), R.style.or14N);
            }else {
                topRatedLCheckBox.setChecked(true);
                topRatedLabel.setTextAppearance(getActivity(), R.style.or14N);

                distanceCheckBox.setChecked(false);
                distanceLabel.setTextAppearance(getActivity(), R.style.lgy14N);
            }
        }


        // The grids are rebuilt from the stored models after the lists are cleared; any id still
        // left in the restore sets would be selected again during the rebuild.
        if(showFeature) {
            selectedConditionModel.clear();
            reloadConditionView();
        }
        if(showPromotion) {
            selectedPromotionModel.clear();
            reloadPromotionView();
        }

        applyFilterBtnText.setAlpha(1.0f);
        cleanDistrict();
        cleanCuisine();
        cleanLandmark();
    }


    /**
     * The hosting activity must implement this; the apply button delivers each built Filter
     * through it.
     */
    public interface onFragmentInteraction {
        public void onFragmentFilterInteraction(Filter filterModel);
    }

    /**
     * Called by the landmark picker and during restore; the list reference is stored as given, and
     * a null list stays null.
     */
    public void setLandmark(ArrayList<LandmarkModel> checkedLandmarksModels) {
        selectedLandmarks = checkedLandmarksModels;
        if (checkedLandmarksModels != null && checkedLandmarksModels.size() > 0) {
            String text = "";
            for (int i = 0; i < checkedLandmarksModels.size(); i++) {
                text += checkedLandmarksModels.get(i).name + ",";
            }
            // Joins the names with commas and drops the trailing one, so ["A", "B"] gives "A,B,"
            // and then "A,B".
            landmarkLabel.setText(text.substring(0, text.length() - 1));
            landmarkClearBtn.setVisibility(View.VISIBLE);
            landmarkLabel.setTextAppearance(getActivity(), R.style.or16N);
            hasSelected = true;
            checkApplyFilter();
        } else {
            landmarkLabel.setText(R.string.search_landmark);
            // An empty list is cleared in place and kept, so selectedLandmarks stays non-null and
            // still counts in checkApplyFilter.
            if (checkedLandmarksModels != null) {
                checkedLandmarksModels.clear();
            }
            landmarkClearBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The argument must be non-null; the district stored is whatever getSelectedDistrict returns,
     * and that result must also be non-null before its name is read.
     */
    public void setDistrict(DistrictsModel selectedDistricts) {
        selectedDistrict = selectedDistricts.getSelectedDistrict();
        // A district without a name shows the placeholder but stays selected and is still sent by
        // apply.
        if (selectedDistrict.name != null) {// district text
            districtLabel.setText(selectedDistrict.name);
            districtLabel.setTextAppearance(getActivity(), R.style.or16N);
            districtClearBtn.setVisibility(View.VISIBLE);
            hasSelected = true;
            checkApplyFilter();
        } else {
            districtLabel.setText(R.string.search_district);
            districtClearBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same joining rule as setLandmark: three cuisines "X", "Y" and "Z" show as "X,Y,Z" on the
     * cuisine label.
     */
    public void setCuisines(ArrayList<SubCuisinesModel> checkedCousinesModels) {
        selectedSubCuisines = checkedCousinesModels;// cuisine selected
        if (checkedCousinesModels != null && checkedCousinesModels.size() > 0) {
            String text = "";
            for (int i = 0; i < checkedCousinesModels.size(); i++) {
                text += checkedCousinesModels.get(i).name + ",";
            }
            cuisineLabel.setText(text.substring(0, text.length() - 1));
            cuisineLabel.setTextAppearance(getActivity(), R.style.or16N);
            cuisineClearBtn.setVisibility(View.VISIBLE);
            hasSelected = true;
            checkApplyFilter();
        } else {
            cuisineLabel.setText(R.string.search_cuisines);
            if (checkedCousinesModels != null) {
                checkedCousinesModels.clear();
            }
            cuisineClearBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rebuilds the feature grid from conditionModels, three cells per row, restoring earlier picks
     * by clicking matching cells.
     */
    private void reloadConditionView() {
        featureView.removeAllViews();
        if (conditionModels == null) return;
        // A new row starts when the index is a multiple of three, so seven conditions give rows at
        // indices 0, 3 and 6, with one cell in the last row.
        int maxCol = 3;
        LinearLayout rowLinearLayout = null;
        for (int i = 0; i < conditionModels.size(); i++) {

            if (i % maxCol == 0) { // create new row
                rowLinearLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                rowLinearLayout.setLayoutParams(layoutParams);
                featureView.addView(rowLinearLayout);
            }

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.filter_feature_listitem, null);
            TextView labelText = (TextView) view.findViewById(R.id.featureItemLabel);
            RelativeLayout featureItemView = (RelativeLayout) view.findViewById(R.id.featureItemView);

            View topLine = view.findViewById(R.id.topLine);
            View bottomLine = view.findViewById(R.id.bottomLine);
            View rightLine = view.findViewById(R.id.rightLine);
            View leftLine = view.findViewById(R.id.leftLine);

            // Divider edges are hidden by position: the first three cells lose top, bottom and
            // left (the third also loses right), the last three cells lose bottom and left, and
            // the very last also loses right.
            if (i == 0) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            } else if (i == 1) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            } else if (i == 2) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                rightLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }
            if (i == conditionModels.size() - 1) {
                bottomLine.setVisibility(View.GONE);
                rightLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }
            if (i == conditionModels.size() - 2) {
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }
            if (i == conditionModels.size() - 3) {
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }

            labelText.setText(conditionModels.get(i).name);

            // Each feature cell gets a fixed height of 88dp converted to pixels, and an equal
            // weight within its row.
            featureItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewAnimator.dpToPx(getResources(), 88.0f), 1));
            view.setTag(conditionModels.get(i));
            view.setOnClickListener(featureItemClick);
            if (rowLinearLayout != null) rowLinearLayout.addView(view);


            // performClick runs featureItemClick, so a restored pick also gets the highlight, the
            // three-item cap, and the hasSelected update.
            if (previosConditionModels != null && previosConditionModels.contains(conditionModels.get(i).id)) {
                view.performClick();
                // Removing the id stops a later rebuild, for example from clearSelect, from
                // reselecting it.
                previosConditionModels.remove(conditionModels.get(i).id);
            }
        }

        // The feature section is shown only here, after a non-empty response has filled the grid.
        if (showFeature) {
            headerFeatureLabel.setVisibility(View.VISIBLE);
            featureCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the promotion grid the same way as the feature grid; the success callback shows the
     * section afterward.
     */
    private void reloadPromotionView() {
        promotionView.removeAllViews();
        if (offerPromotionModel == null) return;
        int maxCol = 3;
        LinearLayout rowLinearLayout = null;
        for (int i = 0; i < offerPromotionModel.size(); i++) {

            if (i % maxCol == 0) { // create new row
                rowLinearLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                rowLinearLayout.setLayoutParams(layoutParams);
                promotionView.addView(rowLinearLayout);
            }

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.filter_promotion_listitem, null);
            TextView labelText = (TextView) view.findViewById(R.id.promotionItemLabel);
            OpenSnapImageView buttonImage = (OpenSnapImageView)view.findViewById(R.id.promotionItemImageView);
            RelativeLayout promotionItemView = (RelativeLayout) view.findViewById(R.id.promotionItemView);

            View topLine = view.findViewById(R.id.topLine);
            View bottomLine = view.findViewById(R.id.bottomLine);
            View rightLine = view.findViewById(R.id.rightLine);
            View leftLine = view.findViewById(R.id.leftLine);

            if (i == 0) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            } else if (i == 1) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            } else if (i == 2) {
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                rightLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }
            if (i == offerPromotionModel.size() - 1) {
                bottomLine.setVisibility(View.GONE);
                rightLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }
            if (i == offerPromotionModel.size() - 2) {
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }
            if (i == offerPromotionModel.size() - 3) {
                bottomLine.setVisibility(View.GONE);
                leftLine.setVisibility(View.GONE);
            }

            // Uses the name matching the current language code; languages without a branch keep
            // the default name field.
            String name = offerPromotionModel.get(i).name;
            LanguageCode currentLanguage = LanguageManager.getInstance(getActivity()).getLanguageCode();
            if (currentLanguage == LanguageCode.EN) {
                name = offerPromotionModel.get(i).nameEN;
            } else if (currentLanguage == LanguageCode.TC) {
                name = offerPromotionModel.get(i).nameTC;
            } else if (currentLanguage == LanguageCode.SC) {
                name = offerPromotionModel.get(i).nameSC;
            } else if (currentLanguage == LanguageCode.TH) {
                name = offerPromotionModel.get(i).nameTH;
            } else if (currentLanguage == LanguageCode.ID) {
                name = offerPromotionModel.get(i).nameID;
            }
            labelText.setText(name);
            // A promotion without a button image URL has its image view set to GONE rather than
            // left blank.
            if(!StringUtils.isEmpty(offerPromotionModel.get(i).buttonForSnap)) {
                buttonImage.setImageUrl(offerPromotionModel.get(i).buttonForSnap);
            } else {
                buttonImage.setVisibility(View.GONE);
            }

            promotionItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            view.setTag(offerPromotionModel.get(i));
            view.setOnClickListener(promotionItemClick);
            // Not null-checked: index 0 always starts a row, so a row exists by the time any cell
            // is added.
            rowLinearLayout.addView(view);

            // Restores an earlier promotion pick by promotionId, then removes the id so it is
            // applied only once.
            if (previosPromotionModels != null && previosPromotionModels.contains(offerPromotionModel.get(i).promotionId)) {
                view.performClick();
                previosPromotionModels.remove(offerPromotionModel.get(i).promotionId);
            }
        }

    }

    /**
     * Requests the features for the current country and living city, tagged with TAG.
     */
    private void requestConditions() {

        SnapApi.getInstance().getConditions(getActivity(), CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(), CityManager.getInstance(getActivity()).getLivingCityId(), TAG, new ApiCallback<ConditionApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] rawData, ConditionApiModel response) {
                // The callback can arrive after the fragment has detached; with no activity left,
                // the views are not touched.
                if (getActivity() == null) return;

                // An empty or missing list hides the section, the same result as a failed request.
                if (response != null && response.conditionModels != null && response.conditionModels.size() > 0) {
                    conditionModels = response.conditionModels;
                    reloadConditionView();
                } else {
                    featureCardView.setVisibility(View.GONE);
                    headerFeatureLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, ConditionApiModel response) {
                if (getActivity() == null) return;

                featureCardView.setVisibility(View.GONE);
                headerFeatureLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Promotions are fetched for the region that contains the living city, not for the city
     * itself.
     */
    private void requestPromotion() {
        RestaurantApi.getInstance().getOfferPromotions(getActivity(), CityManager.getInstance(getActivity()).getRegionIdByCityId(CityManager.getInstance(getActivity()).getLivingCityId()), TAG, new ApiCallback<OfferPromotionApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] rawData, OfferPromotionApiModel response) {
                if (getActivity() == null) return;

                if (response != null && response.offerPromotionModel != null && response.offerPromotionModel.size() > 0) {
                    offerPromotionModel = response.offerPromotionModel;
                    reloadPromotionView();
                    // Shown only after the grid is built, so an empty card never appears.
                    promotionLabel.setVisibility(View.VISIBLE);
                    promotionCardView.setVisibility(View.VISIBLE);
                } else {
                    promotionLabel.setVisibility(View.GONE);
                    promotionCardView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, OfferPromotionApiModel response) {
                // Any failure hides the promotion section; no retry is attempted.
                if (getActivity() == null) return;

                promotionLabel.setVisibility(View.GONE);
                promotionCardView.setVisibility(View.GONE);
            }
        });
    }
}
