/*
 * Shows restaurants near the device's location as a paged waterfall list, with a filter button and
 * a spinner that can narrow the list to bookmarked places. onCreate obtains a location, reusing a
 * fix under a minute old or else requesting one, and the location callbacks mark the status as
 * received and call requestNearby. requestNearby builds query pairs from the selected filter, the
 * location, mStartAt and mRows, then appends each returned page to both the adapter and
 * restaurantPhotoListItems. Later pages come from the load-more footer once a first page has
 * arrived, and setPoiFilter resets paging and both lists. When no location is known, a no-GPS
 * empty view is shown and onResume asks for a location again.
 */
package com.norvitix.snap.activity.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.OpenSnapSwipeRefreshLayout;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.LocationHelper;
import unnamed.LocationTracker;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.Tracker;
import unnamed.UserSession;
import unnamed.ViewAnimator;

/**
 * Location results reach this fragment through the LocationTracker.LocationCallback methods
 * onReceivedLocation and onFailedLocation.
 */
public class NearbyRestaurantFragment extends OpenSnapSuperFragment implements LocationTracker.LocationCallback {
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    public static final String TAG = "NearbyRestaurantFragment";

    /**
     * Set in onAttach only when the host implements InteractionListener and cleared in onDetach,
     * so every use checks it for null.
     */
    private InteractionListener mListener;

    /**
     * start from
     */
    private int mStartAt = 0;

    /**
     * Built in onViewCreated and handed to every RestaurantPhotoListItem made from a response, so
     * upload clicks on any row come back here.
     */
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    private File mTempPhotoFile;
    /**
     * Holds the restaurant of the last row whose upload action was clicked.
     */
    private PoiModel mPoiForNewPhoto;
    /**
     * number of items
     */
    private int mRows = StoragePaths.pageSize;

    /**
     * Created in onCreate, before any view exists, and reused as the adapter's footer whenever
     * another page may follow.
     */
    protected OpenSnapLoadMoreListItem mLoadMoreItem;
    protected OpenSnapRecyclerViewAdapter mAdapter;
    protected WaterfullView mWaterfullView;
    private LinearLayout filterBtn;
    private TextView filterBtnLabel;
    protected OpenSnapSwipeRefreshLayout mRefreshLayout;
    /**
     * Copied from the Filter in setPoiFilter; while null or empty, requestNearby adds no cuisine
     * or condition parameters.
     */
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private ArrayList<ConditionModel> filterSelectedConditionModels;

    /**
     * set while the no-GPS empty view is shown
     */
    private boolean isEmptyViewGPS = false;

    /**
     * Sent to GlobalFilterActivity under the "filter" extra; it stays null until setPoiFilter is
     * first called.
     */
    private Filter poiFilter;
    /**
     * Lets the first selection of spinner index 0 pass without a tracking event.
     */
    private boolean isFirstTime = true;
    /**
     * Stays false until a location callback runs, success or failure, and requestNearby does
     * nothing while it is false.
     */
    boolean isReceivedGPSStatus;
    /**
     * Becomes true after the first non-empty page; before that the footer's onLoading sends
     * nothing, so the first page always comes from a location callback.
     */
    boolean allowLoadMore;
    /**
     * Most recent fix; requestNearby shows the no-GPS empty view while this is null.
     */
    SnapLocation location;
    /**
     * Lets the first requestNearby call pass without sending the filter tracking event.
     */
    private boolean isFirstFilterTime = true;

    /**
     * Every item loaded so far, in order, kept apart from what the adapter currently shows; the
     * bookmark view filters from it and index 0 restores it.
     */
    private ArrayList<RestaurantPhotoListItem> restaurantPhotoListItems;

    public static NearbyRestaurantFragment newInstance() {
        NearbyRestaurantFragment fragment = new NearbyRestaurantFragment();

        return fragment;
    }

    public NearbyRestaurantFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReceivedGPSStatus = false;
        allowLoadMore = false;
        Log.v("onReceivedLocation","NearbyRestaurantFragment onCreate "+isReceivedGPSStatus);
        // The best known fix may be null, and its age decides whether it can be used directly.
        SnapLocation lastLoc = LocationHelper.getInstance(getActivity()).getBestLocation();
        if (lastLoc != null) {
            // reuse the last location only if it is at most one minute old
            if (System.currentTimeMillis() - lastLoc.getTime() > 60000L) {
                // The fix is older than 60000 ms, so a fresh single fix is requested and will
                // arrive through the callbacks.
                LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
            } else {
                // Calls the callback directly, which sets isReceivedGPSStatus and sends the first
                // page request from within onCreate.
                onReceivedLocation(LocationHelper.getInstance(getActivity()), lastLoc);
            }
        } else {
            LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
        }
        restaurantPhotoListItems = new ArrayList<>();

        // Footer behaviour: onLoading is gated by allowLoadMore, while a retry always requests
        // again, so a failed first page can still be retried.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(final OpenSnapLoadMoreListItem item) {
                Log.v("onReceivedLocation","NearbyRestaurantFragment onLoading "+true);
                if (allowLoadMore) {
                    requestNearby();
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                requestNearby();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        return view;
    }

    public void onFragmentResume() {
        // The host must be an ActionBarActivity with a support action bar, or the cast or the
        // setTitle call fails.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.nearby));
    }

    public void onSpinnerChanged(final Spinner spinner, int selectedIndex) {
        // Index 0 shows every loaded item and index 1 shows only bookmarked ones.
        if (selectedIndex == 0){
            if (!isFirstTime){
                Tracker.getInstance().trackEvent(getActivity(),"Nearby","Restaurant_Bookmark.switch","sr: from bkm to POI");
            }else {
                isFirstTime = false;
            }
            // internalUse is true only when a guest's switch to index 1 was undone below, and then
            // the adapter still holds the full list and needs no rebuild.
            if (!internalUse){
                mAdapter.clear();
                mAdapter.addAll(restaurantPhotoListItems);
                // Puts the footer back, since the bookmark view may have replaced it with an empty
                // view.
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
            }
            internalUse = false;

        }else if (selectedIndex == 1){
            Tracker.getInstance().trackEvent(getActivity(),"Nearby","Restaurant_Bookmark.switch","sr: from POI to bkm");
            // Guests get a login dialog instead, and the spinner is moved back to index 0.
            if (!AuthSession.isGuest()){
                ArrayList<RestaurantPhotoListItem> bookmarkItems = new ArrayList<>();
                // Only items already loaded are checked, so bookmarked places on pages not yet
                // fetched do not appear.
                for (int i = 0 ; i < restaurantPhotoListItems.size(); i++){
                    RestaurantPhotoListItem restaurantPhotoListItem = restaurantPhotoListItems.get(i);
                    if (restaurantPhotoListItem != null && restaurantPhotoListItem.restaurant.isBookmarked){
                        bookmarkItems.add(restaurantPhotoListItem);
                    }
                }
                mAdapter.clear();
                if (bookmarkItems.size() > 0){
                    mAdapter.addAll(bookmarkItems);
                }else {
                    // With no bookmarked items the footer is removed so the BM_POI empty view
                    // shows, and no further pages load in this mode.
                    mAdapter.setLoading(null);
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, 0, false, -1, R.string.no_result_bm_poi);
                }
                mWaterfullView.notifyDataSetChanged();
            }else {
                DialogHelper.showLoginDialog(getActivity());
                // Set before setSelection so that, if the change comes back as index 0, the list
                // is not rebuilt and no switch is tracked as a user action.
                internalUse = true;
                spinner.setSelection(0);
            }
        }
    }
    /**
     * Marks a spinner change made by this code rather than by the user; the index 0 branch clears
     * it.
     */
    boolean internalUse = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        filterBtn = (LinearLayout) view.findViewById(R.id.search_result_filterBtn);
        filterBtn.setBackgroundColor(getResources().getColor(R.color.filter_btn_bg));
        filterBtnLabel = (TextView) view.findViewById(R.id.search_result_filterDataLabel);
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfull_view);
        mRefreshLayout = (OpenSnapSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // The spinner stays hidden until a page leaves the adapter with data.
        if (mListener != null) {
            mListener.setShowSpinner(false);
        }

        mAdapter = new OpenSnapRecyclerViewAdapter();
        // The adapter starts with the footer, so the list shows loading while the first location
        // and page are awaited.
        mAdapter.setLoading(mLoadMoreItem);

        mWaterfullView.setAdapter(mAdapter);

        // Scrolling up (dy < 0) slides the filter button in, and any other dy, zero included,
        // slides it out; isHidden keeps each animation from restarting on every scroll event.
        mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isHidden = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy < 0) {
                    if (isHidden) {
                        isHidden = false;
                        ViewAnimator.animate(filterBtn, 200, ViewAnimator.dpToPx(NearbyRestaurantFragment.this.getResources(), 12.0f), true);
                    }
                } else if (!isHidden) {
                    isHidden = true;
                    ViewAnimator.animate(filterBtn, 200, ViewAnimator.dpToPx(NearbyRestaurantFragment.this.getResources(), 12.0f), false);
                }
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The NearBy condition and the current filter go to GlobalFilterActivity; the
                // activity, not this fragment, starts it with request code 60001, so the
                // activity's onActivityResult receives the result.
                Intent intent = new Intent();
                intent.setClass(getActivity(), GlobalFilterActivity.class);
                FilterCondition condition = new FilterCondition(FilterCondition.FilterType.NearBy);
                Bundle bundle = new Bundle();
                bundle.putParcelable("filterCondition", condition);
                bundle.putParcelable("filter", poiFilter);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 60001);
                getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R.anim.animation_activity_none);
            }
        });

        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem listItem) {
                // Only hosts implementing UploadPhotoHost start the upload; with other hosts the
                // click only records the restaurant.
                mPoiForNewPhoto = listItem.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // mWaterfullView is null until onViewCreated, and the label and adapter are used only
        // after that.
        if (mWaterfullView != null) {
            // 0 is View.VISIBLE, which setPoiFilter sets, so a filtered list is tracked under the
            // ".filter." screen name.
            if (filterBtnLabel.getVisibility() == 0)
                Tracker.getInstance().trackScreen(getActivity(), ".SR1.Near.filter." + CityManager.getInstance(getActivity()).getLivingCityId());
            else
                Tracker.getInstance().trackScreen(getActivity(), ".SR1.Near." + CityManager.getInstance(getActivity()).getLivingCityId());

            // After the no-GPS empty view, a new location is requested and the footer is restored;
            // clearing the flag stops a repeat on the next resume.
            if (isEmptyViewGPS) {
                LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
                mAdapter.clear();
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
                isEmptyViewGPS = false;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels in-flight requests sent with this tag, which getExploreNearby is given, so no
        // response arrives for a destroyed view.
        SnapApi.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }

    protected void requestNearby() {
        Log.v("onReceivedLocation","NearbyRestaurantFragment requestNearby "+isReceivedGPSStatus);
        // No request is sent until a location callback, success or failure, has set
        // isReceivedGPSStatus. A fix already known in onCreate comes before the support library
        // marks the fragment added, so being attached is what counts here.
        if (isReceivedGPSStatus && getActivity() != null) {
            ArrayList<Pair<String, String>> params = new ArrayList<>();

            // Tracking text built alongside the parameters: cuisines 3 and 7 with feature "Wifi"
            // in city 2 give "CsnID:3,7;Feature:Wifi;CityID:2;".
            String filterTrackStr = "";

            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                filterTrackStr += "CsnID:";
                for (int i = 0; i < filterSelectedSubCuisines.size(); i++) {
                    SubCuisinesModel subCuisinesModel = filterSelectedSubCuisines.get(i);
                    // Each cuisine adds its own CuisineIds pair, so the key repeats once per
                    // selected cuisine.
                    params.add(new Pair<String, String>("CuisineIds", subCuisinesModel.cuisineId + ""));
                    filterTrackStr += subCuisinesModel.cuisineId;

                    if (i == filterSelectedSubCuisines.size() - 1) {
                        filterTrackStr += ";";
                    } else {
                        filterTrackStr += ",";
                    }
                }
            }

            if (filterSelectedConditionModels != null && filterSelectedConditionModels.size() > 0) {
                filterTrackStr += "Feature:";
                for (int i = 0; i < filterSelectedConditionModels.size(); i++) {
                    ConditionModel conditionModel = filterSelectedConditionModels.get(i);
                    // Conditions and themes go under different keys; a model of any other type
                    // adds no parameter but still appears in the tracking text.
                    if (conditionModel.type == ConditionModel.Type.condition)
                        params.add(new Pair<String, String>("Conditions", conditionModel.id + ""));
                    else if (conditionModel.type == ConditionModel.Type.theme)
                        params.add(new Pair<String, String>("Themes", conditionModel.id + ""));
                    filterTrackStr += conditionModel.name;

                    if (i == filterSelectedConditionModels.size() - 1) {
                        filterTrackStr += ";";
                    } else {
                        filterTrackStr += ",";
                    }
                }
            }

            filterTrackStr += "CityID:" + CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId() + ";";
            // The first request, made on the initial location, is not reported as a filter use.
            if (!isFirstFilterTime)
                Tracker.getInstance().trackEvent(getActivity(),"Filter.Source","Filter.Nearby",filterTrackStr);
            else
                isFirstFilterTime = false;

            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                String geoString = "";

                // Geo takes the form "code,latitude,longitude" with the WGS84 code from
                // LocationTracker.
                geoString += LocationTracker.CoordinateSystem.WGS84.getCode();
                geoString += "," + latitude;
                geoString += "," + longitude;

                params.add(new Pair<String, String>("CityId", CityManager.getInstance(getActivity()).getLivingCityId() + ""));
                params.add(new Pair<String, String>("Geo", geoString + ""));
                // StartAt is the count of items already loaded, so each call asks for the next
                // page.
                params.add(new Pair<String, String>("StartAt", mStartAt + ""));
                params.add(new Pair<String, String>("Rows", mRows + ""));
                SnapApi.getInstance().getExploreNearby(getActivity(), params, TAG, new ApiCallback<SearchRestaurantApiModel>() {
                    @Override
                    public void onSuccess(int httpCode, int apiCode, byte[] contents, SearchRestaurantApiModel result) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        // A null result or list changes nothing, and the footer keeps its current
                        // state.
                        if (result != null && result.poiModels != null) {
                            if (result.poiModels.size() > 0) {
                                ArrayList<PoiModel> users = result.poiModels;

                                ArrayList<RestaurantPhotoListItem> items = new ArrayList<>();
                                for (PoiModel u : users) {
                                    RestaurantPhotoListItem item = new RestaurantPhotoListItem(u, UserSession.getUserId(), UserSession.getSsoUserId(), getActivity(), NearbyRestaurantFragment.this, mPhotoUploadListener);
                                    item.isNearby = true;
                                    item.initSubItem();
                                    items.add(item);
                                }
                                mAdapter.addAll(items);
                                Log.v("mAdapter", "mAdapter size " + mAdapter.getDataCount());
                                restaurantPhotoListItems.addAll(items);
                                // Moves the offset by the page length: two full pages of 20 give
                                // 40 for the next StartAt.
                                mStartAt += result.poiModels.size();

                                if (mAdapter.getDataCount() > 0) {
                                    filterBtn.setVisibility(View.VISIBLE);
                                } else {
                                    filterBtn.setVisibility(View.GONE);
                                }

                                // A page at least pageSize long means more may follow; a shorter
                                // page, say 12 of 20, removes the footer and ends paging.
                                if (users.size() >= StoragePaths.pageSize) {
                                    mAdapter.setLoading(mLoadMoreItem);
                                } else {
                                    mAdapter.setLoading(null);
                                }
                                if (mListener != null && mAdapter.getDataCount() > 0) {
                                    mListener.setShowSpinner(true);
                                }
                                mWaterfullView.notifyDataSetChanged();

                                // From here on the footer's onLoading sends requests.
                                allowLoadMore = true;
                            } else {
                                // An empty page shows the NEARBY empty view only when nothing has
                                // been loaded; otherwise the list already shown stays as it is.
                                if (restaurantPhotoListItems.size() < 1) {
                                    mAdapter.setLoading(null);
                                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.NEARBY, 0, false, -1, R.string.no_result_nearby);
                                    mWaterfullView.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, int apiCode, Exception e, SearchRestaurantApiModel result) {
                        if (getActivity() == null) {
                            return;
                        }

                        // handle failure cases
                        mLoadMoreItem.showRetryButton();
                        // The footer switches to its retry button, whose press calls requestNearby
                        // with the same StartAt.
                        mWaterfullView.notifyDataSetChanged();

                        // The spinner is hidden only while there is nothing to switch between.
                        if (mListener != null && mAdapter.getDataCount() == 0) {
                            mListener.setShowSpinner(false);
                        }
                    }
                });
            } else {
                // No location: the footer is dropped, the no-GPS empty view shows, and
                // isEmptyViewGPS makes onResume request a location again.
                mAdapter.setLoading(null);
                isEmptyViewGPS = true;
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.NO_GPS, 0, true, R.string.no_result_nearby_no_gps, -1);
                mWaterfullView.notifyDataSetChanged();
                filterBtn.setVisibility(View.GONE);
                Log.v("onReceivedLocation","NearbyRestaurantFragment show   "+isReceivedGPSStatus);
            }
        }
    }

    /**
     * poiFilter must not be null, and the view must exist because the label is updated. The offset
     * and both lists reset and the footer returns, but no request is sent here.
     */
    public void setPoiFilter(Filter poiFilter) {
        mStartAt = 0;
        this.poiFilter = poiFilter;
        this.filterSelectedSubCuisines = poiFilter.selectedSubCuisines;
        this.filterSelectedConditionModels = poiFilter.selectedConditions;
        String filterDisplayText = Filter.getFilterDisplayText(getActivity(), poiFilter);
        filterBtnLabel.setText(filterDisplayText);
        filterBtnLabel.setVisibility(View.VISIBLE);

        restaurantPhotoListItems.clear();
        mAdapter.clear();
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    @Override
    public void onReceivedLocation(LocationTracker localTracker, SnapLocation l) {
        // Set in both branches so requestNearby is no longer blocked, even when no fix arrived.
        isReceivedGPSStatus = true;
        if (l != null) {
            Log.v("onReceivedLocation","NearbyRestaurantFragment onReceivedLocation "+true);
            this.location = l;
            requestNearby();
        }else{
            Log.v("onReceivedLocation","NearbyRestaurantFragment onReceivedLocation "+false);
            requestNearby();
        }
    }

    @Override
    public void onFailedLocation(LocationTracker localTracker) {
        // Clearing the location makes requestNearby show the no-GPS empty view instead of sending
        // a request.
        location = null;
        isReceivedGPSStatus = true;
        requestNearby();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface InteractionListener {
        /**
         * Called with false when the view is built and when a request fails with an empty adapter,
         * and with true after a page leaves data in the adapter.
         */
        public void setShowSpinner(boolean show);
    }

}
