/*
 * Builds a restaurant search screen where the user collects up to three keyword tips plus optional
 * district, landmark and sub-cuisine filters, then launches SearchResultActivity with them in a
 * Bundle. Filter pickers and the keyword screen are pushed onto R.id.container, and the public
 * setters (setKeyword, setCuisines, setLandmark, setDistrict) update the stored selection, its
 * label and its clear button. Every change ends in checkSearchBtnStatus, which keeps the search
 * button and the menu's clean action in step with whether any criterion is set. Popular tips come
 * from SnapApi when the view is created. Each tapped popular tip starts its own one-tip search,
 * and the main search logs a tracking event chosen from the criteria mix.
 */
package com.norvitix.snap.activity.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.search.filter.CuisinessFragment;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.LandmarkFragament;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.FlowLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchPopularApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.BookmarkSchema;
import unnamed.CityManager;
import unnamed.SnapApi;
import unnamed.Tracker;

public class SearchFragment extends OpenSnapSuperFragment {
    public static final String TAG = "SearchFragment";

    /**
     * Enabled only while at least one criterion is selected; it starts disabled in onViewCreated.
     */
    private Button searchBtn;
    /**
     * Menu captured in onCreateOptionsMenu; it stays null until then, so checkSearchBtnStatus
     * skips the clean-action update while it is unset.
     */
    private Menu menu;

    /**
     * Wrapper around the popular tips; it is shown only when the API returns a non-empty list and
     * hidden on an empty list or on failure.
     */
    private LinearLayout popularViewGroup;
    private FlowLayout popularLayout;

    /**
     * Holds one chip per entry in selectedSearchTips, in the same order, each chip tagged with its
     * model.
     */
    private FlowLayout selectedKeywordLayout;

    // Select filter
    private TextView districtLabel;
    private ImageView districtClearBtn;
    private RelativeLayout districtBtn;

    private TextView landmarkLabel;
    private ImageView landmarkClearBtn;
    private RelativeLayout landmarkBtn;

    private TextView cuisineLabel;
    private RelativeLayout cuisineBtn;
    private ImageView cuisineClearBtn;

    // Carry parameters
    private DistrictsModel selectedDistrict;
    /**
     * Selected landmarks and sub-cuisines stay null until their setters run, and the setters keep
     * the caller's list object itself; selectedSearchTips is created in onCreateView, so it is
     * non-null once the view exists.
     */
    private ArrayList<LandmarkModel> selectedLandmarks;
    private ArrayList<SubCuisinesModel> selectedSubCuisines;
    private ArrayList<SearchTipItemModel> selectedSearchTips;

    private String mPrevTitle;


    /**
     * Arguments are set to an empty Bundle and no parameters are read back from it.
     */
    public static SearchFragment newInstance() {
        SearchFragment instance = new SearchFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the activity to rebuild its options menu so that this fragment's
        // onCreateOptionsMenu runs and installs the filter menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // A fresh list is created on each view creation, so keyword chips never outlive the view,
        // while the filter fields keep their values.
        selectedSearchTips = new ArrayList<>();
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onDestroyView() {
        // Uses the same SearchFragment.class tag passed to getPopularSearchTips, so a popular-tips
        // request still in flight is dropped with the view.
        SnapApi.getInstance().cancelRequests(SearchFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        RelativeLayout inputKeywordBtn = (RelativeLayout) view.findViewById(R.id.search_keywordBar);
        inputKeywordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the list is non-null here, this branch is taken exactly when three or
                // more tips are already selected, e.g. size 3 shows the dialog and size 2 opens
                // the keyword screen.
                if (selectedSearchTips != null && (selectedSearchTips == null || selectedSearchTips.size() >= 3)) {

                    // The message resource is a format string filled with the limit, 3, the same
                    // number the condition checks.
                    String errMsg = String.format(getString(R.string.only_support_max_num_item), 3);
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.main_navigation_drawer_search)).setMessage(errMsg)
                            .setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichcount) {
                                }
                            }).setCancelable(false).create().show();
                } else {
                    // The keyword screen is added on top of this fragment rather than replacing
                    // it, and it joins the back stack, so Back returns here with this view and its
                    // state intact.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, SearchKeywordFragment.newInstance(), "SearchKeywordFragment").addToBackStack(null).commit();
                }
            }
        });

        // Selected Keywords Flow Layout
        selectedKeywordLayout = (FlowLayout) view.findViewById(R.id.search_selectKeyword_layout);

        // Popular Keywords Flow Layout
        popularLayout = (FlowLayout) view.findViewById(R.id.search_popular_layout);


        districtLabel = (TextView) view.findViewById(R.id.search_district_Label);
        districtClearBtn = (ImageView) view.findViewById(R.id.search_district_closeBtn);
        districtBtn = (RelativeLayout) view.findViewById(R.id.search_district_btn);

        landmarkLabel = (TextView) view.findViewById(R.id.search_landmark_Label);
        landmarkClearBtn = (ImageView) view.findViewById(R.id.search_landmark_closeBtn);
        landmarkBtn = (RelativeLayout) view.findViewById(R.id.search_landmark_btn);

        cuisineLabel = (TextView) view.findViewById(R.id.search_cuisine_Label);
        cuisineBtn = (RelativeLayout) view.findViewById(R.id.search_cuisine_btn);
        cuisineClearBtn = (ImageView) view.findViewById(R.id.search_cuisine_closeBtn);

        searchBtn = (Button) view.findViewById(R.id.search_searchBtn);
        // Nothing is selected yet, so the button starts disabled until checkSearchBtnStatus sees a
        // criterion.
        searchBtn.setEnabled(false);
        popularViewGroup = (LinearLayout) view.findViewById(R.id.search_popular_viewGroup);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the chosen keyword tips through BookmarkSchema before leaving the screen,
                // including when the list is empty.
                BookmarkSchema.getInstance(SearchFragment.this.getActivity()).saveSearchTips(selectedSearchTips);

                Intent btnIntent = new Intent();
                btnIntent.setClass(getActivity(), SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // Only non-null selections are put in the Bundle, so the result activity must
                // treat a missing key as no filter for that criterion.
                if (selectedDistrict != null) {
                    bundle.putParcelable("selectedDistrict", selectedDistrict);
                }

                if (selectedSearchTips != null) {
                    bundle.putParcelableArrayList("selectedSearchTips", selectedSearchTips);
                }

                if (selectedLandmarks != null) {
                    bundle.putParcelableArrayList("selectedLandmarks", selectedLandmarks);
                }

                if (selectedSubCuisines != null) {
                    bundle.putParcelableArrayList("selectedSubCuisines", selectedSubCuisines);
                }

                // Logs the criteria before the activity starts, while the fields still reflect
                // exactly what is sent.
                doGA();

                btnIntent.putExtras(bundle);
                startActivity(btnIntent);
            }
        });

        // Each picker receives the current selection, which may be null, so it can open with that
        // state; all three pickers are added over this fragment and pushed to the back stack.
        landmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, LandmarkFragament.newInstance(selectedLandmarks), "LandmarkFragament").addToBackStack(null).commit();
            }
        });

        districtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, DistrictsFragment.newInstance(selectedDistrict, false), "DistrictsFragment").addToBackStack(null).commit();
            }
        });

        cuisineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, CuisinessFragment.newInstance(selectedSubCuisines), "CuisinesFragment").addToBackStack(null).commit();
            }
        });

        districtClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the label to its placeholder text and grey style, the reverse of what
                // setDistrict does for a named district.
                districtLabel.setText(R.string.search_district);
                districtLabel.setTextAppearance(getActivity(), R.style.dgy16N);
                selectedDistrict = null;
                districtClearBtn.setVisibility(View.INVISIBLE);
                checkSearchBtnStatus();
            }
        });

        cuisineClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuisineLabel.setText(R.string.search_cuisines);
                cuisineLabel.setTextAppearance(getActivity(), R.style.dgy16N);
                // Empties the stored list in place, which is also the list object passed to
                // setCuisines. The clear button is only made visible by setCuisines with a
                // non-empty list, so the list is non-null when this runs.
                selectedSubCuisines.clear();
                cuisineClearBtn.setVisibility(View.INVISIBLE);
                checkSearchBtnStatus();
            }
        });

        landmarkClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landmarkLabel.setText(R.string.search_landmark);
                landmarkLabel.setTextAppearance(getActivity(), R.style.dgy16N);
                selectedLandmarks.clear();
                landmarkClearBtn.setVisibility(View.INVISIBLE);
                checkSearchBtnStatus();
            }
        });

        // Popular tips are requested on each view creation, and their chips are appended to
        // popularLayout.
        requestPopularSearchTips();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name carries the living city id, e.g. city 3 gives ".Search.3".
        Tracker.getInstance().trackScreen(getActivity(), ".Search." + CityManager.getInstance(getActivity()).getLivingCityId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search_filter, menu);
        // Hidden by default after inflation; the following checkSearchBtnStatus call shows it
        // again if any criterion is already selected.
        menu.findItem(R.id.action_clean).setVisible(false);
        this.menu = menu;
        checkSearchBtnStatus();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clean:
                // Resets every criterion and then re-evaluates the button and the menu item.
                clearSearchParameter();
                checkSearchBtnStatus();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses each filter's clear-button click handler through performClick, so the label, style
     * and visibility reset stays in one place; keyword tips have no single clear button and are
     * removed directly.
     */
    private void clearSearchParameter() {

        if (selectedSubCuisines != null && selectedSubCuisines.size() > 0) {
            cuisineClearBtn.performClick();
        }

        // Clears the district only when a named district is selected, the same case in which
        // setDistrict shows the clear button.
        if (selectedDistrict != null && selectedDistrict.getSelectedDistrict() != null && selectedDistrict.getSelectedDistrict().name != null) {
            districtClearBtn.performClick();
        }

        if (selectedLandmarks != null && selectedLandmarks.size() > 0) {
            landmarkClearBtn.performClick();
        }

        // Removes every keyword chip and empties the list, so the chips and selectedSearchTips
        // stay in step.
        if (selectedSearchTips != null && selectedSearchTips.size() > 0) {
            if (selectedKeywordLayout != null) {
                selectedKeywordLayout.removeAllViews();
            }
            selectedSearchTips.clear();
        }

        checkSearchBtnStatus();
    }

    /**
     * A criterion counts as present when a list is non-null and non-empty, or when a district
     * object is set; with none present the button is disabled and the clean action hidden,
     * otherwise both are on.
     */
    private void checkSearchBtnStatus() {
        if ((selectedSearchTips == null || selectedSearchTips.size() <= 0) && (selectedSubCuisines == null || selectedSubCuisines.size() <= 0) && (selectedLandmarks == null || selectedLandmarks.size() <= 0) && selectedDistrict == null) {
            searchBtn.setEnabled(false);
            // Before onCreateOptionsMenu has run, only the button state is updated.
            if (menu == null || menu.findItem(R.id.action_clean) == null) {
                return;
            }
            menu.findItem(R.id.action_clean).setVisible(false);
        } else {
            searchBtn.setEnabled(true);
            if (menu == null || menu.findItem(R.id.action_clean) == null) {
                return;
            }
            menu.findItem(R.id.action_clean).setVisible(true);
        }
    }

    /**
     * Appends a tip and its chip. A tip without tipsType is skipped if a typeless tip with an
     * equal keyword is already selected, e.g. adding "noodles" twice keeps one chip, while typed
     * tips are added even when repeated.
     */
    public void setKeyword(SearchTipItemModel keywordModel) {

        // skip a typeless keyword that is already selected
        if (keywordModel.tipsType == null) {
            for (int i = 0; i < selectedSearchTips.size(); i++) {
                SearchTipItemModel model = selectedSearchTips.get(i);
                if (model.tipsType == null) {
                    if (model.keyword.equals(keywordModel.keyword)) {
                        return;
                    }
                }
            }
        }

        // The list and the chip layout grow together, which keeps index order shared between them.
        selectedSearchTips.add(keywordModel);
        // The chip is inflated without a parent, so its width and height are given here: wrap
        // content wide and the flow_layout_button_height dimension tall.
        selectedKeywordLayout.addView(createSearchKeywordItem(keywordModel), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.flow_layout_button_height)));
        selectedKeywordLayout.setVisibility(View.VISIBLE);
        checkSearchBtnStatus();
    }

    public void setCuisines(ArrayList<SubCuisinesModel> models) {
        // Stores the caller's list itself, so later clear() calls empty the caller's list too.
        this.selectedSubCuisines = models;
        if (models != null && models.size() > 0) {
            // Joins the names with trailing commas and drops the last character, e.g. "Sushi" and
            // "Ramen" give "Sushi,Ramen,", then "Sushi,Ramen".
            String tmpStr = "";
            for (int i = 0; i < models.size(); i++) {
                tmpStr = tmpStr + models.get(i).name + ",";
            }
            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
            cuisineLabel.setText(tmpStr);
            cuisineLabel.setTextAppearance(getActivity(), R.style.or16N);
            cuisineClearBtn.setVisibility(View.VISIBLE);
        } else {
            cuisineLabel.setText(R.string.search_cuisines);
            // An empty list is cleared in place; a null argument leaves the field null, which
            // checkSearchBtnStatus treats as no cuisine.
            if (selectedSubCuisines != null) {
                selectedSubCuisines.clear();
            }
            cuisineClearBtn.setVisibility(View.INVISIBLE);
        }
        checkSearchBtnStatus();
    }

    public void setLandmark(ArrayList<LandmarkModel> landmarkModels) {
        // Same handling as setCuisines: the reference is kept, labels are joined by commas, and
        // the list is cleared when empty.
        this.selectedLandmarks = landmarkModels;
        if (landmarkModels != null && landmarkModels.size() > 0) {
            String tmpStr = "";

            for (int i = 0; i < landmarkModels.size(); i++) {
                tmpStr = tmpStr + landmarkModels.get(i).name + ",";
            }
            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
            landmarkLabel.setText(tmpStr);
            landmarkLabel.setTextAppearance(getActivity(), R.style.or16N);
            landmarkClearBtn.setVisibility(View.VISIBLE);
        } else {
            landmarkLabel.setText(R.string.search_landmark);
            if (selectedLandmarks != null) {
                selectedLandmarks.clear();
            }
            landmarkClearBtn.setVisibility(View.INVISIBLE);
        }
        checkSearchBtnStatus();
    }

    public void setDistrict(DistrictsModel selectedDistrict) {
        this.selectedDistrict = selectedDistrict;
        // The argument must be non-null because its getSelectedDistrict() is read; the field keeps
        // the passed model, while the label shows the inner district's name.
        DistrictsModel district = this.selectedDistrict.getSelectedDistrict();
        if (district.name != null) {
            districtLabel.setText(district.name);
            districtLabel.setTextAppearance(getActivity(), R.style.or16N);
            districtClearBtn.setVisibility(View.VISIBLE);
        } else {
            // When no name is present the field stays set, so checkSearchBtnStatus still counts a
            // district as selected.
            districtLabel.setText(R.string.search_district);
            districtClearBtn.setVisibility(View.INVISIBLE);
        }
        checkSearchBtnStatus();
    }

    /**
     * Builds a removable chip for a selected tip: the chip view is tagged with its model and its
     * delete button is tagged with the chip, so one click can reach both.
     */
    private View createSearchKeywordItem(SearchTipItemModel keywordModel) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.search_keyword_item, null);
        v.setTag(keywordModel);
        TextView itemLabel = (TextView) v.findViewById(R.id.search_keyword_itemLabel);
        itemLabel.setText(keywordModel.name);

        // add Click event to delete Btn
        ImageView itemDeleteBtn = (ImageView) v.findViewById(R.id.search_keyword_delBtn);
        // The delete handler follows this tag to the chip, then the chip's tag to the model it
        // removes from selectedSearchTips.
        itemDeleteBtn.setTag(v);
        itemDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeywordLayout != null) {
                    // ArrayList.remove(Object) removes the first element equal to this model, and
                    // then the chip view itself is detached.
                    selectedSearchTips.remove(((View) v.getTag()).getTag());
                    selectedKeywordLayout.removeView((View) v.getTag());
                    // Hides the chip row once the last tip is removed; setKeyword makes it visible
                    // again.
                    if (selectedSearchTips.size() == 0) {
                        selectedKeywordLayout.setVisibility(View.GONE);
                    }
                    checkSearchBtnStatus();
                }
            }
        });
        return v;
    }

    /**
     * Builds a popular-tip button that skips the selected criteria and directly opens results for
     * that single tip.
     */
    private View createPopularKeywordItem(SearchTipItemModel keywordModel) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.search_searchtips_item, null);
        Button itemLabel = (Button) v.findViewById(R.id.search_searchTips_itemLabel);
        itemLabel.setText(keywordModel.name);
        itemLabel.setTag(keywordModel);
        itemLabel.setBackgroundResource(R.drawable.shape_transparent_btn);
        itemLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps on a button whose tag is not a SearchTipItemModel.
                if (view.getTag() == null || !(view.getTag() instanceof SearchTipItemModel)) {
                    return;
                }
                SearchTipItemModel tipsModel = (SearchTipItemModel) view.getTag();
                ArrayList<SearchTipItemModel> tipsModels = new ArrayList<SearchTipItemModel>();
                tipsModels.add(tipsModel);

                Intent btnIntent = new Intent();
                btnIntent.setClass(getActivity(), SearchResultActivity.class);
                Bundle bundle = new Bundle();

                int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
                String strLbl = "";

                // Builds the tracking label from the tip type: District, Landmark, Cuisine and
                // Amenity use itemId, Dish and DishName use name, and Keyword and FreeTextTag use
                // keyword; e.g. a District tip with itemId 12 in city 3 gives "DistID:12;
                // CityID:3".
                switch (tipsModel.tipsType) {
                    case District:
                        strLbl = String.format("DistID:%s; CityID:%s", tipsModel.itemId + "", cityId + "");
                        break;
                    case Landmark:
                        strLbl = String.format("LndID:%s; CityID:%s", tipsModel.itemId + "", cityId + "");
                        break;
                    case Cuisine:
                        strLbl = String.format("CsnID:%s; CityID:%s", tipsModel.itemId + "", cityId + "");
                        break;
                    case Amenity:
                        strLbl = String.format("AmtID:%s; CityID:%s", tipsModel.itemId + "", cityId + "");
                        break;
                    case Dish:
                        strLbl = String.format("DishID:%s; CityID:%s", tipsModel.name + "", cityId + "");
                        break;
                    case DishName:
                        strLbl = String.format("DN:%s; CityID:%s", tipsModel.name + "", cityId + "");
                        break;
                    case Keyword:
                        strLbl = String.format("Keywords:%s; CityID:%s", tipsModel.keyword + "", cityId + "");
                        break;
                    case FreeTextTag:
                        strLbl = String.format("Keywords:%s; CityID:%s", tipsModel.keyword + "", cityId + "");
                        break;
                }

                // A type not listed above leaves the label as an empty string, and the event is
                // still sent.
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Popular.keyword", strLbl);

                bundle.putParcelableArrayList("selectedSearchTips", tipsModels);
                btnIntent.putExtras(bundle);
                startActivity(btnIntent);
            }
        });

        return v;
    }

    /**
     * Appends one popular-tip button with the same chip height used for selected keywords.
     */
    public void addPopularSearch(SearchTipItemModel keywordModel) {
        popularLayout.addView(createPopularKeywordItem(keywordModel), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.flow_layout_button_height)));
    }

    private void requestPopularSearchTips() {

        ArrayList<SearchTipItemModel> tipsList = new ArrayList<>();
        // City and country ids come from CityManager at request time, so the tips match the
        // current living city.
        int city_id = CityManager.getInstance(getActivity()).getLivingCityId();
        int country_id = CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId();
        // Tagged with SearchFragment.class so that onDestroyView can cancel this request.
        SnapApi.getInstance().getPopularSearchTips(getActivity(), country_id, city_id, SearchFragment.class,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int callbackId, int httpCode, byte[] rawData, Object parsedData) {

                        // A callback that arrives after the fragment has lost its activity does
                        // nothing.
                        if (SearchFragment.this.getActivity() == null) {
                            return;
                        }

                        // Any other parsed type leaves the popular section's visibility unchanged.
                        if (parsedData != null && parsedData instanceof SearchPopularApiModel) {
                            SearchPopularApiModel getPopularSearchModel = (SearchPopularApiModel) parsedData;

                            ArrayList<SearchTipItemModel> model = getPopularSearchModel.searchTipsModels;


                            // Buttons are appended in the order returned; a null or empty list
                            // hides the whole section.
                            if (model != null && model.size() > 0) {
                                popularViewGroup.setVisibility(View.VISIBLE);
                                for (int i = 0; i < model.size(); i++) {
                                    addPopularSearch(model.get(i));
                                }
                            } else {
                                popularViewGroup.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int callbackId, int httpCode, Exception e, Object parsedData) {

                        if (SearchFragment.this.getActivity() == null) {
                            return;
                        }

                        // On failure the popular section is hidden, so no empty header is left on
                        // screen.
                        popularViewGroup.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sends one "Search.Criteria" event whose action and label depend on the mix of criteria,
     * checked in order: district only, keyword tips only, landmarks only, cuisines only, or
     * anything else as "Multiple.search".
     */
    private void doGA() {
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();

        // District only: tips present but empty, and landmarks and cuisines null or empty; the
        // label uses the district model's id.
        if (selectedDistrict != null && (selectedSearchTips != null && selectedSearchTips.size() == 0) &&
                (selectedLandmarks == null || (selectedLandmarks != null && selectedLandmarks.size() == 0)) &&
                (selectedSubCuisines == null || (selectedSubCuisines != null && selectedSubCuisines.size() == 0))) {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "District", String.format("DistID:%s; CityID:%s", selectedDistrict.id + "", cityId + ""));
        } else if (selectedDistrict == null && (selectedSearchTips != null) &&
                (selectedLandmarks == null || (selectedLandmarks != null && selectedLandmarks.size() == 0)) &&
                (selectedSubCuisines == null || (selectedSubCuisines != null && selectedSubCuisines.size() == 0))) {
            // In this branch an event is sent only for exactly one tip; other counts send none.
            if (selectedSearchTips.size() == 1) {
                if (selectedSearchTips.get(0).tipsType != null) {
                    switch (selectedSearchTips.get(0).tipsType) {
                        case Amenity:
                            Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Amenity", String.format("AmtID:%s; CityID:%s", selectedSearchTips.get(0).itemId + "", cityId + ""));
                            break;
                        case DishName:
                            Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Dish", String.format("DN:%s; CityID:%s", selectedSearchTips.get(0).name + "", cityId + ""));
                            break;
                        case Keyword:
                            Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Keyword", String.format("Keywords:%s; CityID:%s", selectedSearchTips.get(0).keyword + "", cityId + ""));
                            break;
                        case FreeTextTag:
                            Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Tag.search", String.format("Keywords:%s; CityID:%s", selectedSearchTips.get(0).keyword + "", cityId + ""));
                            break;
                    }
                } else {
                    // A typeless tip is logged as a Keyword event using its keyword text.
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Keyword", String.format("Keywords:%s; CityID:%s", selectedSearchTips.get(0).keyword + "", cityId + ""));
                }
            }
        } else if (selectedDistrict == null && (selectedSearchTips != null && selectedSearchTips.size() == 0) &&
                (selectedLandmarks != null) &&
                (selectedSubCuisines == null || (selectedSubCuisines != null && selectedSubCuisines.size() == 0))) {
            // Landmarks only: an event is sent only when exactly one landmark is selected,
            // labelled with its orLandmarkId.
            if (selectedLandmarks.size() == 1) {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Landmark", String.format("LndID:%s; CityID:%s", selectedLandmarks.get(0).orLandmarkId + "", cityId + ""));
            }
        } else if (selectedDistrict == null && (selectedSearchTips != null && selectedSearchTips.size() == 0) &&
                (selectedLandmarks == null || (selectedLandmarks != null && selectedLandmarks.size() == 0)) &&
                (selectedSubCuisines != null)) {
            // Cuisines only: an event is sent only when exactly one sub-cuisine is selected,
            // labelled with its cuisineId.
            if (selectedSubCuisines.size() == 1) {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Cuisine", String.format("CsnID:%s; CityID:%s", selectedSubCuisines.get(0).cuisineId + "", cityId + ""));
            }
        } else {
            // Concatenates a segment per present criterion, e.g. district 5 with landmarks 7 and 9
            // gives "DistID: 5; LndID: 7, 9; ".
            String labelStr = "";
            if (selectedDistrict != null) {
                labelStr += String.format("DistID: %s; ", selectedDistrict.id + "");
            }
            if (selectedLandmarks != null) {
                if (selectedLandmarks.size() > 0) {
                    labelStr += String.format("LndID:");
                }
                // Each id is preceded by a space and followed by "," except the last, which is
                // followed by "; " to close the segment.
                for (int i = 0; i < selectedLandmarks.size(); i++) {
                    labelStr += " " + selectedLandmarks.get(i).orLandmarkId;
                    if (i == (selectedLandmarks.size() - 1)) {
                        labelStr += "; ";
                    } else {
                        labelStr += ",";
                    }
                }
            }
            if (selectedSubCuisines != null) {
                if (selectedSubCuisines.size() > 0) {
                    labelStr += String.format("CsnID:");
                }
                for (int i = 0; i < selectedSubCuisines.size(); i++) {
                    labelStr += " " + selectedSubCuisines.get(i).cuisineId;
                    if (i == (selectedSubCuisines.size() - 1)) {
                        labelStr += "; ";
                    } else {
                        labelStr += ",";
                    }
                }
            }
            if (selectedSearchTips != null) {
                if (selectedSearchTips.size() > 0) {
                    labelStr += String.format("Keywords:");
                }
                for (int i = 0; i < selectedSearchTips.size(); i++) {
                    labelStr += " " + selectedSearchTips.get(i).name;
                    if (i == (selectedSearchTips.size() - 1)) {
                        labelStr += "; ";
                    } else {
                        labelStr += ",";
                    }
                }
            }
            // The label may combine any of the district, landmark, cuisine and keyword segments,
            // with keywords listed by name.
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Search.Criteria", "Multiple.search", labelStr);
        }
    }
}
