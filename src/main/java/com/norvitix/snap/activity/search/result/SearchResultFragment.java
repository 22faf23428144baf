/*
 * Builds the search result screen: a two-page pager (restaurants, dishes) with a sliding tab
 * strip, an action bar title taken from the host activity's search selections, and a filter button
 * that opens GlobalFilterActivity. onCreateView reads the selections from the host, which must be
 * a SearchResultActivity and an ActionBarActivity since both casts are made, builds the analytics
 * label and hands it to both child fragments. onViewCreated wires the pager adapter, the tab
 * listener and the filter button. Filter results come back through setPoiFilter and setDishFilter,
 * which rely on onCreate having made the child fragments and onViewCreated having found the label
 * view.
 */
package com.norvitix.snap.activity.search.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.CityManager;
import unnamed.LocationHelper;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.ViewAnimator;

/**
 * ================================================
 * Description: search result screen
 * <p/>
 * ================================================
 */
public class SearchResultFragment extends OpenSnapSuperFragment {
	//tag
    public static final String TAG = "SearchResultFragment";
    /**
     * Created in onCreate, then replaced in instantiateItem by whatever fragment the pager
     * actually shows, so filter setters reach the live page.
     */
    private SearchResultRestaurantFragment mSearchResultRestaurantFragment;
    private SearchResultDishFragment mSearchResultDishFragment;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    //filter button
    private LinearLayout filterBtn;
    /**
     * Last filter applied through setPoiFilter; passed back to the filter activity to prefill it,
     * and null until the first call.
     */
    private Filter poiFilter;
    /**
     * Display text for the restaurant filter; empty or null means onPageSelected hides the label
     * on that tab.
     */
    private String poiFilterBtnText;
    private Filter dishFilter;
    private String dishFilterBtnText;
    /**
     * Analytics label rebuilt in onCreateView; for district 5 and landmarks 7 and 9 it reads
     * "DistID: 5; LndID: 7, 9; ".
     */
    private String mGALabel = "";

    /**
     * The bundle becomes the fragment arguments, which onCreate reads for "selectedSearchTips".
     */
    public static SearchResultFragment newInstance(Bundle data) {
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(data);
        return searchResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView reads its own search tips from the host activity into a local of the
            // same name, not from this field.
            selectedSearchTips = getArguments().getParcelableArrayList("selectedSearchTips");

        }
        // Made here so they exist before onCreateView calls setGALabel and before the pager
        // adapter returns them.
        mSearchResultRestaurantFragment = SearchResultRestaurantFragment.newInstance();
        mSearchResultDishFragment = SearchResultDishFragment.newInstance("", "");
    }

    private ArrayList<SearchTipItemModel> selectedSearchTips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        // Every selection is read from the host activity, so this fragment fails with a cast error
        // if hosted elsewhere.
        DistrictsModel selectedDistrict = ((SearchResultActivity) getActivity()).selectedDistrict;
        ArrayList<SearchTipItemModel> selectedSearchTips = ((SearchResultActivity) getActivity()).selectedSearchTips;
        ArrayList<LandmarkModel> selectedLandmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
        ArrayList<SubCuisinesModel> selectedSubCuisines = ((SearchResultActivity) getActivity()).selectedSubCuisines;
        ArrayList<String> selectedTag = ((SearchResultActivity) getActivity()).selectedTag;

        // Reset first, because the view can be created again and the label is built by appending.
        mGALabel = "";
        if (selectedDistrict != null) {
            mGALabel = mGALabel + String.format("DistID: %s; ", "" + selectedDistrict.id);
        }

        // Each group adds its prefix only when non-empty, joins items with "," and ends with "; ",
        // e.g. landmarks 7 and 9 give "LndID: 7, 9; ".
        if (selectedLandmarks != null) {
            if (selectedLandmarks.size() > 0) {
                mGALabel = mGALabel + String.format("LndID:");
            }
            for (int i = 0; i < selectedLandmarks.size(); i++) {
                mGALabel = mGALabel + " " + selectedLandmarks.get(i).orLandmarkId;
                if (i == selectedLandmarks.size() - 1) {
                    mGALabel = mGALabel + "; ";
                } else {
                    mGALabel = mGALabel + ",";
                }
            }
        }

        // Same pattern for cuisines: ids 3 and 4 give "CsnID: 3, 4; ".
        if (selectedSubCuisines != null) {
            if (selectedSubCuisines.size() > 0) {
                mGALabel = mGALabel + String.format("CsnID:");
            }
            for (int i = 0; i < selectedSubCuisines.size(); i++) {
                mGALabel = mGALabel + " " + selectedSubCuisines.get(i).cuisineId;
                if (i == selectedSubCuisines.size() - 1) {
                    mGALabel = mGALabel + "; ";
                } else {
                    mGALabel = mGALabel + ",";
                }
            }
        }

        // Same pattern for keywords: tips "noodle" and "rice" give "Keywords: noodle, rice; ".
        if (selectedSearchTips != null) {
            if (selectedSearchTips.size() > 0) {
                mGALabel = mGALabel + String.format("Keywords:");
            }
            for (int i = 0; i < selectedSearchTips.size(); i++) {
                mGALabel = mGALabel + " " + selectedSearchTips.get(i).name;
                if (i == selectedSearchTips.size() - 1) {
                    mGALabel = mGALabel + "; ";
                } else {
                    mGALabel = mGALabel + ",";
                }
            }
        }

        // Set now on the fragments made in onCreate; instantiateItem sets it again on the
        // instances the pager ends up using.
        mSearchResultRestaurantFragment.setGALabel(mGALabel);
        mSearchResultDishFragment.setGALabel(mGALabel);

        View v = inflater.inflate(R.layout.fragment_search_result, viewGroup, false);

        // The title comes from the first single-item selection in the order search tip, landmark,
        // sub-cuisine, tag; the flag turns false once a title is chosen, and the district name
        // becomes the subtitle.
        String optionTitle = null;
        String optionSubTitle = null;
        boolean isNotLandmark = true;
        if (selectedSearchTips != null && selectedSearchTips.size() == 1) {
            isNotLandmark = false;
            optionTitle = selectedSearchTips.get(0).name;
        }
        if (selectedLandmarks != null && selectedLandmarks.size() == 1 && isNotLandmark) {
            optionTitle = selectedLandmarks.get(0).name;
            isNotLandmark = false;
        }

        if (selectedSubCuisines != null && selectedSubCuisines.size() == 1 && isNotLandmark) {
            optionTitle = selectedSubCuisines.get(0).name;
            isNotLandmark = false;
        }

        if (selectedDistrict != null) {
            optionSubTitle = selectedDistrict.name;
        }
        if (selectedTag != null && selectedTag.size() == 1 && isNotLandmark) {
            optionTitle = selectedTag.get(0);
        }

        // With no title, the subtitle is cleared if present, so a district-only search shows the
        // default title and no subtitle; with neither, the default title is used.
        if (StringUtils.isEmpty(optionTitle)) {
            if (!StringUtils.isEmpty(optionSubTitle)) {
                optionSubTitle = null;
            } else {
                optionTitle = getString(R.string.title_activity_search_result);
            }
        }

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(StringUtils.isEmpty(optionTitle) ? getString(R.string.title_activity_search_result) : optionTitle);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(optionSubTitle);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter gets the activity's fragment manager, not this fragment's child manager.
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SearchPagerAdapter(getActivity().getSupportFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Tab views are configured before setViewPager, which builds the tabs from the adapter's
        // titles.
        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_main_item, R.id.sliding_tab_item_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.pageBackground));
        mSlidingTabLayout.setViewPager(mViewPager);

        filterBtn = (LinearLayout) view.findViewById(R.id.search_result_filterBtn);
        filterBtnLabel = (TextView) view.findViewById(R.id.search_result_filterDataLabel);
        filterBtn.setBackgroundColor(getResources().getColor(R.color.filter_btn_bg));

        // The listener is given to the tab strip, not the pager directly.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Every page change slides the filter button back into view.
                showFilter(true);

                String poiLabel = "";

                // Page 0 is restaurants and any other page is dishes; each logs an event with
                // mGALabel and a screen name ending in the living city id, with ".filter." added
                // when that tab has filter text.
                if (i == 0) {
                    poiLabel = "Restaurant";

                    // GA
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Result", poiLabel, mGALabel);

                    // The single label view is shared by both tabs, so its text is swapped to the
                    // selected tab's filter text here.
                    if (!StringUtils.isEmpty(poiFilterBtnText)) {
                        filterBtnLabel.setText(poiFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        // GA User
                        Tracker.getInstance().trackScreen(getActivity(), ".SR1.Restaurant.filter." + CityManager
                                .getInstance(getActivity()).getLivingCityId());
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        // GA User
                        Tracker.getInstance().trackScreen(getActivity(), ".SR1.Restaurant." + CityManager
                                .getInstance(getActivity()).getLivingCityId());
                    }
                } else {
                    poiLabel = "Dish";

                    // GA
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Result", poiLabel, mGALabel);

                    if (!StringUtils.isEmpty(dishFilterBtnText)) {
                        filterBtnLabel.setText(dishFilterBtnText);
                        filterBtnLabel.setVisibility(View.VISIBLE);
                        // GA User
                        Tracker.getInstance().trackScreen(getActivity(), ".SR1.Dish.filter." + CityManager.getInstance
                                (getActivity()).getLivingCityId());
                    } else {
                        filterBtnLabel.setVisibility(View.GONE);
                        // GA User
                        Tracker.getInstance().trackScreen(getActivity(), ".SR1.Dish." + CityManager.getInstance
                                (getActivity()).getLivingCityId());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab opens the filter activity with its own filter type, stored filter and
                // request code, 60001 for restaurants and 60002 for dishes, so the result received
                // by the activity tells the tabs apart.
                int tabIndex = mViewPager.getCurrentItem();
                if (tabIndex == 0) {
                    DistrictsModel district = ((SearchResultActivity) getActivity()).selectedDistrict;
                    ArrayList<LandmarkModel> landmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
                    // Location and cuisine sections are offered only when the search itself fixed
                    // no district or landmarks, and no sub-cuisines, respectively.
                    boolean showLocation = district == null && (landmarks == null || landmarks.size() <= 0);
                    ArrayList<SubCuisinesModel> cuisines = ((SearchResultActivity) getActivity()).selectedSubCuisines;
                    boolean showCuisines = cuisines == null || cuisines.size() <= 0;

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GlobalFilterActivity.class);
                    FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.SearchPoi);
                    filterCondition.showLocation = showLocation;
                    filterCondition.showCuisines = showCuisines;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    // Null on the first open, before any filter has been applied.
                    bundle.putParcelable("filter", poiFilter);
                    // The host's fromNearby flag is forwarded unchanged to the filter activity.
                    bundle.putBoolean("fromNearby", ((SearchResultActivity) getActivity()).fromNearby);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 60001);
                    getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R
                            .anim.animation_activity_none);
                } else if (tabIndex == 1) {
                    // Same as the restaurant branch but with the dish filter type and dishFilter.
                    DistrictsModel district = ((SearchResultActivity) getActivity()).selectedDistrict;
                    ArrayList<LandmarkModel> landmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
                    boolean showLocation = district == null && (landmarks == null || landmarks.size() <= 0);
                    ArrayList<SubCuisinesModel> cuisines = ((SearchResultActivity) getActivity()).selectedSubCuisines;
                    boolean showCuisines = cuisines == null || cuisines.size() <= 0;

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GlobalFilterActivity.class);
                    FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.SearchDish);
                    filterCondition.showLocation = showLocation;
                    filterCondition.showCuisines = showCuisines;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filterCondition", filterCondition);
                    bundle.putParcelable("filter", dishFilter);
                    bundle.putBoolean("fromNearby", ((SearchResultActivity) getActivity()).fromNearby);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 60002);
                    getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R
                            .anim.animation_activity_none);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the location helper to refresh the location when it is stale, each time the screen
        // resumes.
        LocationHelper.getInstance(getActivity()).refreshLocationIfStale();

        // GA User
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                if (!StringUtils.isEmpty(poiFilterBtnText)) {
                    Tracker.getInstance().trackScreen(getActivity(), ".SR1.Restaurant.filter." + CityManager
                            .getInstance(getActivity()).getLivingCityId());
                } else {
                    Tracker.getInstance().trackScreen(getActivity(), ".SR1.Restaurant." + CityManager
                            .getInstance(getActivity()).getLivingCityId());
                }
            } else if (mViewPager.getCurrentItem() == 1) {
                if (!StringUtils.isEmpty(dishFilterBtnText)) {
                    Tracker.getInstance().trackScreen(getActivity(), ".SR1.Dish.filter." + CityManager
                            .getInstance(getActivity()).getLivingCityId());
                } else {
                    Tracker.getInstance().trackScreen(getActivity(), ".SR1.Dish." + CityManager
                            .getInstance(getActivity()).getLivingCityId());
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    /**
     * Fixed two-page adapter whose titles come from string resources in page order.
     */
    class SearchPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<String> titleArr = new ArrayList<>();

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);

            titleArr.add(getString(R.string.restaurant));
            titleArr.add(getString(R.string.dish));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArr.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Returns the held instances instead of new ones, so the pages are the fragments made in
         * onCreate.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mSearchResultRestaurantFragment;
            } else {
                return mSearchResultDishFragment;
            }
        }

        /**
         * The state adapter may return a fragment restored by the fragment manager rather than
         * calling getItem, so the fields are repointed to it and the label is pushed again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mSearchResultRestaurantFragment = (SearchResultRestaurantFragment) item;
                mSearchResultRestaurantFragment.setGALabel(mGALabel);
            } else {
                mSearchResultDishFragment = (SearchResultDishFragment) item;
                mSearchResultDishFragment.setGALabel(mGALabel);
            }
            return item;
        }
    }

    /**
     * Found in onViewCreated; the filter setters and the page listener write to it.
     */
    private TextView filterBtnLabel;

    /**
     * Puts back the default title, replacing the one chosen in onCreateView.
     */
    public void onFragmentResume() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_search_result));
    }

    /**
     * Skipped when detached, since resources and the view are unavailable; slides the button with
     * duration 200 and a 12dp offset converted to pixels.
     */
    public void showFilter(boolean show) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        ViewAnimator.slideView(filterBtn, 200, ViewAnimator.dpToPx(getResources(), 12.0f), show);
    }

    /**
     * The filter must be non-null because its fields are read at once; the dish page gets
     * location, sort, rating, cuisines and price range, then applyFilter runs.
     */
    public void setDishFilter(Filter filter) {
        this.dishFilter = filter;
        mSearchResultDishFragment.setDistrict(dishFilter.selectedDistrict);
        mSearchResultDishFragment.setLandmarks(dishFilter.selectedLandmarks);
        mSearchResultDishFragment.setSortBy(dishFilter.sortBy);
        mSearchResultDishFragment.setRating(dishFilter.rating);
        mSearchResultDishFragment.setCuisines(dishFilter.selectedSubCuisines);
        mSearchResultDishFragment.setPrice(dishFilter.priceMin, dishFilter.priceMax);
        mSearchResultDishFragment.applyFilter();
        // The label is set and shown right away, and onPageSelected later picks the text that
        // matches the selected tab.
        dishFilterBtnText = Filter.getFilterDisplayText(getActivity(), dishFilter);
        filterBtnLabel.setText(dishFilterBtnText);
        filterBtnLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Like setDishFilter, but the restaurant page gets conditions instead of rating and price
     * before applyFilter.
     */
    public void setPoiFilter(Filter filter) {
        this.poiFilter = filter;
        mSearchResultRestaurantFragment.setDistrict(poiFilter.selectedDistrict);
        mSearchResultRestaurantFragment.setLandmarks(poiFilter.selectedLandmarks);
        mSearchResultRestaurantFragment.setSortBy(poiFilter.sortBy);
        mSearchResultRestaurantFragment.setConditions(poiFilter.selectedConditions);
        mSearchResultRestaurantFragment.setCuisines(poiFilter.selectedSubCuisines);

        mSearchResultRestaurantFragment.applyFilter();
        // Stored so onPageSelected and onResume can restore the text and pick the ".filter."
        // screen name.
        poiFilterBtnText = Filter.getFilterDisplayText(getActivity(), poiFilter);
        filterBtnLabel.setText(poiFilterBtnText);
        filterBtnLabel.setVisibility(View.VISIBLE);
    }

}
