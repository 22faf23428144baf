/*
 * Lets the user choose the place a photo will be published under: a paged list of nearby points of
 * interest, a keyword search, a home-cooking option, or a typed name added as an unofficial place.
 * onCreate reads the photo coordinates, and onCreateView builds the views, listeners, city and
 * city-picker dialog through initViews. The load-more row, search box and city dialog all start
 * requests through downloadSearchList or downloadRestaurantList, chosen by whether mKeyWords is
 * empty. Both feed populateData, which appends rows and advances mCurrentPage. Every choice goes
 * to the host activity through ChooseRestaurantFragmentListener, together with currentCity and a
 * publish type.
 */
package com.norvitix.snap.activity.photos.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeLivingCityListAdapter;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.NearbyPoisApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CountryRepository;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.LocationHelper;
import unnamed.PoiHistoryManager;
import unnamed.SnapLegacyApiManager;
import unnamed.StringUtils;

public class ChooseRestaurantFragment extends OpenSnapSuperFragment {
    private City currentCity;
    private WaterfullView mRestaurantListView;
    private LinearLayout mRootView;
    private RelativeLayout mLayoutSearch;
    private LinearLayout mLayoutHomeCooking;
    private LinearLayout mLayoutAddRestaurant;
    private TextView mTextViewNoPOI;
    private EditText mEditTextSearch;
    private ImageView mButtonClearSearch;
    private AlertDialog mLivingCityDialog;
    private AnimatedExpandableListView mExpandableListViewLivingCity;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private Context mContext;
    private LocationHelper mGPSManager;
    private CityManager mCityDetectionManager;
    private ChooseRestaurantFragmentListener mListener;
    private LanguageManager mLanguageManager;
    private ChooseRestaurantSearchListItem.ViewClickedListener mListViewClickedListener;
    private TextView mTextViewAddRestaurant;
    private TextAppearanceSpan textAppearanceAddPoi;
    private SpannableString spannableString;
    private String findNothingPart1;
    private String findNothingPart2;
    /**
     * Coordinates of the photo. A value of 0 in either one counts as "no coordinates" in
     * initLocation, which then replaces both with the device's last known location when one
     * exists.
     */
    private double mPhotoLatitude;
    private double mPhotoLongitude;


    /**
     * The 1-based page to request next. populateData increments it after each successful page, and
     * a change to the search text resets it to 1.
     */
    private int mCurrentPage = 1;
    /**
     * Page size sent to the server. populateData also uses it to detect the last page: a shorter
     * result means nothing is left.
     */
    private int mPerPageCount = 20;
    /**
     * An empty string selects the nearby list and any other text selects keyword search; every
     * routing decision in this class checks this field.
     */
    private String mKeyWords = "";

    private OpenSnapRecyclerViewAdapter mAdapter;
    private ChooseRestaurantSearchListItem mRecentSearchListItem;

    /**
     * The coordinates go into the arguments bundle rather than fields so they survive fragment
     * recreation; onCreate reads them back.
     */
    public static ChooseRestaurantFragment newInstance(double latitude, double longitude) {
        ChooseRestaurantFragment fragment = new ChooseRestaurantFragment();
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both coordinates stay 0, which initLocation treats as missing and
        // replaces with the device location.
        if (getArguments() != null) {
            mPhotoLatitude = getArguments().getDouble("latitude");
            mPhotoLongitude = getArguments().getDouble("longitude");
        }
        // The activity is kept as mContext for requests, while the helper managers get the
        // application context so they do not hold the activity.
        mContext = getActivity();
        mGPSManager = new LocationHelper(mContext.getApplicationContext());
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());

        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return initViews(inflater, container);
    }


    private View initViews(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_choose_restaurant, container, false);
        mLayoutSearch = (RelativeLayout) mRootView.findViewById(R.id.choose_restaurant_page_search_layout);
        mEditTextSearch = (EditText) mRootView.findViewById(R.id.choose_restaurant_page_search_edit_text);
        mButtonClearSearch = (ImageView) mRootView.findViewById(R.id.choose_restaurant_page_cross_image_view);
        mLayoutHomeCooking = (LinearLayout) mRootView.findViewById(R.id.choose_restaurant_page_home_cooking_layout);
        // Initial state with an empty search box: home cooking is offered and "add this
        // restaurant" stays hidden until text is typed.
        mLayoutHomeCooking.setVisibility(View.VISIBLE);
        mLayoutAddRestaurant = (LinearLayout) mRootView.findViewById(R.id.choose_restaurant_page_add_this_restaurant_layout);
        mTextViewAddRestaurant = (TextView) mRootView.findViewById(R.id.choose_restaurant_page_add_this_restaurant_text_view);
        mLayoutAddRestaurant.setVisibility(View.GONE);
        mTextViewNoPOI = (TextView) mRootView.findViewById(R.id.choose_restaurant_page_find_nothing_layout);

        mRestaurantListView = (WaterfullView) mRootView.findViewById(R.id.choose_restaurant_page_list_view);

        mButtonClearSearch.setVisibility(View.GONE);

        findNothingPart1 = getActivity().getString(R.string.choose_restaurant_page_find_nothing_part1);
        findNothingPart2 = getActivity().getString(R.string.choose_restaurant_page_find_nothing_part2);

        // Style applied only to the user's typed name inside the "add this restaurant" prompt
        // built in afterTextChanged.
        textAppearanceAddPoi = new TextAppearanceSpan(getActivity(), R.style.or16N);

        // Must run before the adapter setup below, because it creates mLoadMoreItem and
        // mListViewClickedListener; both are still null until this call.
        initEvents();

        // get current location
        initLocation();

        // init ExpandableListView
        initLivingCityListDialog();

        mAdapter = new OpenSnapRecyclerViewAdapter();

        // A remembered recent search becomes the first row when it has a name. The returned model
        // is dereferenced directly, so getRecentSearch is expected to return an object even when
        // nothing is stored.
        PoiModel recentSearchPoi = PoiHistoryManager.getRecentSearch(getActivity());
        if(recentSearchPoi.Name != null)
        {
            mRecentSearchListItem = new ChooseRestaurantSearchListItem(recentSearchPoi, mListViewClickedListener);
            mAdapter.add(mRecentSearchListItem);
        }
        // No request is made here. Fetching is started from the load-more row's onLoading
        // callback, which picks search or nearby mode.
        mAdapter.setLoading(mLoadMoreItem);
        mRestaurantListView.setAdapter(mAdapter);

        return mRootView;
    }
    private void initEvents() {
        mButtonClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mEditTextSearch.setText("");
            }
        });

        // Footer row of the list. Loading and retry both route on mKeyWords, so a retry repeats
        // whichever kind of request failed, at the same mCurrentPage.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(final OpenSnapLoadMoreListItem item) {
                if (!StringUtils.isEmpty(mKeyWords)) {
                    downloadSearchList();
                } else {
                    downloadRestaurantList();
                }
            }

            @Override
            protected void onRetryPressed(final OpenSnapLoadMoreListItem item) {
                if (!StringUtils.isEmpty(mKeyWords)) {
                    downloadSearchList();
                } else {
                    downloadRestaurantList();
                }
            }
        };

        // A POI with no Snap id, no Or id and no Or region id counts as user-made. For example,
        // SnapPoiId 0, OrPoiId 0 and an empty OrRegionId give UNOFFICIAL, while any non-zero id
        // gives OFFICIAL.
        mListViewClickedListener = new ChooseRestaurantSearchListItem.ViewClickedListener() {
            @Override
            public void onClick(PoiModel poiModel) {
                UploadPhotoActivity.PUBLISH_TYPE_ENUM type = UploadPhotoActivity.PUBLISH_TYPE_ENUM.OFFICIAL;
                if (poiModel.SnapPoiId == 0 && poiModel.OrPoiId == 0 && StringUtils.isEmpty(poiModel.OrRegionId)) {
                    type = UploadPhotoActivity.PUBLISH_TYPE_ENUM.UNOFFICIAL;
                }
                mListener.onRestaurantSelected(poiModel, currentCity, type);
            }
        };

        mLayoutHomeCooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Home cooking has no place, so the listener receives a null POI.
                mListener.onRestaurantSelected(null, currentCity, UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING);
            }
        });

        mLayoutAddRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the typed name is set on the new model; every id stays at its default, so
                // the place is sent as unofficial.
                PoiModel model = new PoiModel();
                model.Name = mEditTextSearch.getText().toString();
                mListener.onRestaurantSelected(model, currentCity, UploadPhotoActivity.PUBLISH_TYPE_ENUM.UNOFFICIAL);
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() > 0) {
                    mButtonClearSearch.setVisibility(View.VISIBLE);
                    mLayoutAddRestaurant.setVisibility(View.VISIBLE);
                    mLayoutHomeCooking.setVisibility(View.GONE);
                    // The prompt is part1 + typed text + part2, and the span covers only the typed
                    // text. For example, if part1 has 5 characters and the user types "Cafe", the
                    // span runs from 5 to 9. Exclusive-exclusive means characters inserted at
                    // either edge are not styled.
                    spannableString = new SpannableString(findNothingPart1 + mEditTextSearch.getText().toString() + findNothingPart2);
                    spannableString.setSpan(textAppearanceAddPoi, findNothingPart1.length(), findNothingPart1.length() + mEditTextSearch.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextViewAddRestaurant.setText(spannableString, TextView.BufferType.SPANNABLE);
                } else {
                    mButtonClearSearch.setVisibility(View.GONE);
                    mLayoutAddRestaurant.setVisibility(View.GONE);
                    mLayoutHomeCooking.setVisibility(View.VISIBLE);
                }

                // Every edit restarts paging: page 1, an empty adapter and a fresh load-more
                // footer, so results for the old text are not mixed with the new ones.
                mCurrentPage = 1;
                mKeyWords = mEditTextSearch.getText().toString();
                mAdapter.clear();
                mAdapter.setLoading(mLoadMoreItem);
                mRestaurantListView.notifyDataSetChanged();

                // A search cancels earlier requests itself. The nearby list does not, so pending
                // search requests are cancelled here first; otherwise a late search result could
                // be appended to the nearby list.
                if (!StringUtils.isEmpty(mKeyWords)) {
                    downloadSearchList();
                } else {
                    SnapLegacyApiManager.getInstance().cancelRequests(ChooseRestaurantFragment.class);
                    downloadRestaurantList();
                }
            }
        });
    }

    /**
     * The host must be an UploadPhotoActivity, because of the title cast, and must implement the
     * listener. A host that does not implement the listener gets a ClassCastException with a
     * clearer message.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        ((UploadPhotoActivity) getActivity()).getSupportActionBar().setTitle(R.string.upload_photo_choose_restaurant);
        try {
            mListener = (ChooseRestaurantFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChooseRestaurantFragmentListener");
        }
    }

    /**
     * Restores the activity title set in onAttach and drops the listener reference to the
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((UploadPhotoActivity) getActivity()).getSupportActionBar().setTitle(R.string.upload_photo);
        mListener = null;
    }

    /**
     * All requests tagged with this class are cancelled before the views go away, so callbacks do
     * not update destroyed views.
     */
    @Override
    public void onDestroyView() {
        SnapLegacyApiManager.getInstance().cancelRequests(ChooseRestaurantFragment.class);
        super.onDestroyView();
    }

    /**
     * poi is null for HOME_COOKING. For UNOFFICIAL it may be a model that carries only a Name.
     */
    public interface ChooseRestaurantFragmentListener {
        void onRestaurantSelected(PoiModel poi, City currentCity, UploadPhotoActivity.PUBLISH_TYPE_ENUM poiType);
    }

    /**
     * Valid only after onCreateView, because initLivingCityListDialog creates mLivingCityDialog
     * there.
     */
    public void showLivingCityDialog() {
        mLivingCityDialog.show();
    }


    /**
     * Chooses currentCity in order: the region at the photo coordinates, then the city of the
     * device location, then the stored living city. The chosen city is then saved as the upload
     * city. Both coordinates must be non-zero to use the photo path; if either is 0, the device
     * path is taken.
     */
    private void initLocation() {
        if (mPhotoLatitude != 0 && mPhotoLongitude != 0) {
            // The region lookup takes longitude first, then latitude.
            int regionID = mCityDetectionManager.getRegionIdAt(mPhotoLongitude, mPhotoLatitude);
            if (regionID > 0) {
                currentCity = mCityDetectionManager.findCityById(regionID);
            }
        } else {
            SnapLocation currentLocation = LocationHelper.getInstance(mContext).getLastLocation();
            if (currentLocation != null) {
                mPhotoLatitude = currentLocation.getLatitude();
                mPhotoLongitude = currentLocation.getLongitude();
            }
            currentCity = mCityDetectionManager.getCurrentCity();
        }
        // Fallback when the photo region has no city, when the region id is 0 or less, or when no
        // current city is known.
        if (currentCity == null) {
            currentCity = mCityDetectionManager.findCityById(mCityDetectionManager.getLivingCityId());
        }
        if (currentCity != null) {
            mCityDetectionManager.saveUploadPhotoCity(currentCity.getCityId(), mCityDetectionManager.getCityName(currentCity.getCityId(), mLanguageManager.getLanguageCode()));
        }
    }

    /**
     * Builds the city picker with countries as groups and their cities as children, keyed by
     * country id. The list and map are filled after the adapter is created.
     */
    private void initLivingCityListDialog() {
        ArrayList<Country> livingCityGroups = new ArrayList<Country>();
        HashMap<Integer, ArrayList<City>> livingCityChildren = new HashMap<Integer, ArrayList<City>>();
        final WelcomeLivingCityListAdapter adapter = new WelcomeLivingCityListAdapter(getActivity(), livingCityGroups, livingCityChildren);
        for (Country c : CountryRepository.getInstance(getActivity()).getCityList(getActivity().getApplicationContext(), null).getCountries()) {
            livingCityGroups.add(c);
            livingCityChildren.put(c.getCountryId(), c.getCities());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_welcome_living_city_dialog, null);
        mExpandableListViewLivingCity = (AnimatedExpandableListView) dialogView.findViewById(R.id.expandable_list_view_living_city);
        mExpandableListViewLivingCity.setAdapter(adapter);
        mExpandableListViewLivingCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                Country country = (Country) adapter.getGroup(groupPosition);
                // Type 2 groups are chosen directly, taking their first city; every other group
                // only expands or collapses. If such a group has no cities, currentCity is
                // unchanged but the list is still reloaded.
                if (country.getType() == 2) {
                    if (country.getCities().size() > 0) {
                        currentCity = country.getCities().get(0);
                        mCityDetectionManager.saveUploadPhotoCity(country.getCities().get(0).getCityId(), mCityDetectionManager.getCityName(country.getCities().get(0).getCityId(), mLanguageManager.getLanguageCode()));
                    }
                    mAdapter.clear();
                    mAdapter.setLoading(mLoadMoreItem);
                    mAdapter.notifyDataSetChanged();
                    if (!StringUtils.isEmpty(mKeyWords)) {
                        downloadSearchList();
                    } else {
                        downloadRestaurantList();
                    }

                    mLivingCityDialog.dismiss();
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        mExpandableListViewLivingCity.collapseGroupWithAnimation(groupPosition);
                    } else {
                        mExpandableListViewLivingCity.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Returning true consumes the click, so the list's default expand handling does
                // not also run.
                return true;
            }
        });
        mExpandableListViewLivingCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                // Picking a city persists it, restarts the list for that city and closes the
                // dialog. A null child leaves the dialog open.
                currentCity = (City) adapter.getChild(groupPosition, childPosition);
                if (currentCity != null) {
                    mCityDetectionManager.saveUploadPhotoCity(currentCity.getCityId(), mCityDetectionManager.getCityName(currentCity.getCityId(), mLanguageManager.getLanguageCode()));

                    mAdapter.clear();
                    mAdapter.setLoading(mLoadMoreItem);
                    mAdapter.notifyDataSetChanged();
                    if (!StringUtils.isEmpty(mKeyWords)) {
                        downloadSearchList();
                    } else {
                        downloadRestaurantList();
                    }

                    mLivingCityDialog.dismiss();
                }
                return true;
            }
        });
        builder.setView(dialogView);
        mLivingCityDialog = builder.create();
    }

    private void downloadRestaurantList() {
        // With no city yet, the user is asked to choose one; choosing it reloads the list.
        if (currentCity == null) {
            showLivingCityDialog();
            return;
        }
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        // Landmark flag for the request, derived from the coordinates passed as strings, longitude
        // first.
        boolean isLandmark = mCityDetectionManager.isUploadCity(String.valueOf(mPhotoLongitude), String.valueOf(mPhotoLatitude));
        SnapLegacyApiManager.getInstance().getNearbyPois(mContext, mPhotoLatitude, mPhotoLongitude, mCurrentPage, mPerPageCount,  currentCity.getCityId(), isLandmark, mLanguageManager.getLanguageCode().getLangCode(), ChooseRestaurantFragment.class, new ApiCallback<NearbyPoisApiModel>() {
            @Override
            public void onSuccess(final int statusCode, final int requestCode, final byte[] bytes, final NearbyPoisApiModel result) {
                // A null activity means the fragment has been detached, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                populateData(result);
            }

            @Override
            public void onFailure(final int statusCode, final int requestCode, final Exception ex, final NearbyPoisApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // The failed page is not counted. Retry goes through onRetryPressed with
                // mCurrentPage unchanged.
                mLoadMoreItem.showRetryButton();
                mRestaurantListView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called on every edit of the search box. Cancelling first keeps a slower reply for older text
     * from being appended to the newer results.
     */
    private void downloadSearchList( ) {
        if (currentCity == null) {
            showLivingCityDialog();
            return;
        }
        SnapLegacyApiManager.getInstance().cancelRequests(ChooseRestaurantFragment.class);
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        boolean isLandmark = mCityDetectionManager.isUploadCity(String.valueOf(mPhotoLongitude), String.valueOf(mPhotoLatitude));
        SnapLegacyApiManager.getInstance().searchNearbyPois(mContext, mKeyWords, "", "cname", mLanguageManager.getLanguageCode().getLangCode(), mPhotoLatitude, mPhotoLongitude, mPerPageCount, currentCity.getCityId(), mCurrentPage, isLandmark, ChooseRestaurantFragment.class, new ApiCallback<NearbyPoisApiModel>() {
            @Override
            public void onSuccess(final int statusCode, final int requestCode, final byte[] bytes, final NearbyPoisApiModel result) {
                populateData(result);
            }

            @Override
            public void onFailure(final int statusCode, final int requestCode, final Exception ex, final NearbyPoisApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                mLoadMoreItem.showRetryButton();
                mRestaurantListView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds one page of results. A full page (20 items) keeps the footer so the next page can load.
     * A shorter page, such as 7 items, removes it. When the last page is exactly full, one more
     * request returns 0 items and removes the footer then.
     */
    private void populateData(final NearbyPoisApiModel result) {
        // Guard for a context-less fragment; returning here leaves mCurrentPage unchanged.
        if (mContext == null) {
            return;
        }

        mCurrentPage++;
        List<ChooseRestaurantSearchListItem> POIs = new ArrayList<ChooseRestaurantSearchListItem>();
        for (PoiModel poi : result.pois) {
            POIs.add(new ChooseRestaurantSearchListItem(poi, mListViewClickedListener));
        }
        mAdapter.addAll(POIs);

        if (result.pois.size() < mPerPageCount) {
            mAdapter.setLoading(null);
        } else {
            mAdapter.setLoading(mLoadMoreItem);
        }

        mRestaurantListView.notifyDataSetChanged();
    }
}
