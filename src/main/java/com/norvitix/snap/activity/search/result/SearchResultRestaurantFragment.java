/*
 * Shows restaurant photo search results in a waterfall list, paged from the search API. The host
 * SearchResultActivity supplies search tips, tags and default district, landmark and cuisine
 * choices, while setter calls plus applyFilter let the filter screen override them; requestApi
 * merges both into one list of query pairs. Nearby searches first get a device location through
 * LocationHelper, whose callback onReceivedLocation stores it and requests the first page. Later
 * pages come from the load-more footer, which asks for the next offset, and a local bookmark
 * broadcast updates the bookmark button of each matching restaurant already shown.
 */
package com.norvitix.snap.activity.search.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationHelper;
import unnamed.LocationTracker;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.Tracker;
import unnamed.UserSession;
import unnamed.CityManager;

/**
 * Implements LocationTracker.LocationCallback so that requestSingleLocation(this, true) delivers
 * the fix back to onReceivedLocation or onFailedLocation.
 */
public class SearchResultRestaurantFragment extends OpenSnapSuperFragment implements LocationTracker.LocationCallback {

    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    /**
     * Footer item that triggers paging; it is re-attached to the adapter whenever more pages may
     * exist or a filter restarts the list.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Created in onCreate rather than onCreateView, so loaded items outlive a recreated view;
     * onViewCreated relies on this to skip reloading when data is already present.
     */
    private ItemListAdapter mAdapter;
    private WaterfullView mWaterfullView;
    private File mTempPhotoFile;
    /**
     * Set when an item's upload button is clicked, holding the restaurant handed to the host for
     * the new photo.
     */
    private PoiModel mPoiForNewPhoto;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    /**
     * Copied into each result item's label when a response arrives, so it only affects items built
     * after it is set; defaults to empty.
     */
    private String mGALabel = "";
    /**
     * Lets the first request of this fragment go untracked; each later request, paging included,
     * sends a filter tracking event.
     */
    private boolean isFirstFilter = true;

    /**
     * Filter-screen selections stored by the setters; in requestApi each one, when present,
     * overrides the matching selection on SearchResultActivity.
     */
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private DistrictsModel filterSelectedDistrict;
    private ArrayList<ConditionModel> filterSelectedConditionModels;
    /**
     * When set, adds an explicit SortBy parameter; when null and the search is nearby, requestApi
     * sorts by distance instead.
     */
    private Filter.SortBy filterSortBy;
    /**
     * Last fix from onReceivedLocation; it stays null until one arrives, and while null no Geo
     * parameter is sent.
     */
    private SnapLocation nearbyLocation;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment SearchResultRestaurantFragment.
     */
    public static SearchResultRestaurantFragment newInstance() {
        SearchResultRestaurantFragment fragment = new SearchResultRestaurantFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setGALabel(String label){
        mGALabel = label;
    }

    public SearchResultRestaurantFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging uses the count of data items as the offset: with 20 results loaded the next call
        // asks for startAt=20. The count check keeps the footer from firing a second request while
        // the first page, requested by onViewCreated or applyFilter, is still pending.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                if (adapter.getDataCount() > 0) {
                    requestApi(adapter.getDataCount());
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                // Retry repeats the request at the same offset, so a failed page is fetched again
                // rather than skipped; with no count check it also retries a failed first page at
                // offset 0.
                requestApi(adapter.getDataCount());
            }
        };

        mAdapter = new ItemListAdapter();
        // Installing the footer before any data lets the loading indicator show during the first
        // request.
        mAdapter.setLoading(mLoadMoreItem);

        // Keeps shown items in sync with bookmark changes made elsewhere; the receiver is
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_result_restaurant, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, the same tag requestApi passes to
        // searchRestaurantPhotos.
        SnapApi.getInstance().cancelRequests(SearchResultRestaurantFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView =  (WaterfullView) view.findViewById(R.id.search_result_restaurant_waterfulllist);
        mWaterfullView.setAdapter(mAdapter);
        // Scrolling up (dy below zero) shows the host's filter bar, and any other movement, dy of
        // zero included, hides it. isHidden remembers the last state so showFilter runs only on a
        // change: three downward scrolls in a row call showFilter(false) once.
        mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isHidden;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy<0){
                    if(isHidden){
                        isHidden=false;
                        if(getActivity()!=null && getActivity() instanceof SearchResultActivity) {
                            ((SearchResultActivity) getActivity()).showFilter(true);
                        }
                    }
                }else if(!isHidden){
                    isHidden=true;
                    if(getActivity()!=null && getActivity() instanceof SearchResultActivity) {
                        ((SearchResultActivity) getActivity()).showFilter(false);
                    }
                }
            }
        });
        // An initial load happens only when the adapter is empty, so a fragment returning with
        // results keeps them. A district flagged isNearBy waits for a location; otherwise the
        // first page is requested at offset 0.
        DistrictsModel districtsModel = ((SearchResultActivity) getActivity()).selectedDistrict;
        if(mAdapter.getDataCount() == 0 && districtsModel !=null && districtsModel.isNearBy){
            SnapLocation currentLocation = LocationHelper.getInstance(getActivity()).getBestLocation();
            if (currentLocation != null) {
                // a cached location older than one minute is refreshed first
                if ((System.currentTimeMillis() - currentLocation.getTime()) > 60000L) {
                    LocationHelper.getInstance(getActivity()).requestSingleLocation(this,true);
                }else {
                    // A recent cached fix is used directly, going through the same callback a new
                    // fix would.
                    onReceivedLocation(LocationHelper.getInstance(getActivity()),currentLocation);
                }
            }else {
                LocationHelper.getInstance(getActivity()).requestSingleLocation(this,true);
            }
        }else if (mAdapter.getDataCount() == 0) {
            requestApi(0);
        }
        // Passed to each result item; a click remembers the restaurant and starts the upload only
        // if the host implements UploadPhotoHost.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if(getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost)getActivity()).startUploadPhoto(mPoiForNewPhoto,getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    /**
     * The setters only store values; nothing is requested until applyFilter runs.
     */
    public void setCuisines(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        filterSelectedSubCuisines = selectedSubCuisines;
    }

    public void setDistrict(DistrictsModel selectedDistrict) {
        filterSelectedDistrict = selectedDistrict;
    }

    public void setLandmarks(ArrayList<LandmarkModel> selectedLandmarks){
        filterSelectedLandmarks = selectedLandmarks;
    }

    public void setConditions(ArrayList<ConditionModel> selectedConditionModels){
        filterSelectedConditionModels = selectedConditionModels;
    }

    /**
     * Restarts the list from scratch: clears items, restores the footer and refreshes the view
     * before requesting. A missing district counts as nearby here, so a location is sought, unlike
     * onViewCreated, which needs a district flagged isNearBy.
     */
    public void applyFilter() {
        mAdapter.clear();
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
        if (filterSelectedDistrict == null || filterSelectedDistrict.isNearBy) {
            SnapLocation currentLocation = LocationHelper.getInstance(getActivity()).getBestLocation();
            if (currentLocation != null) {
                // Same staleness check as in onViewCreated: a stale or missing fix asks
                // LocationHelper for a new one.
                if ((System.currentTimeMillis() - currentLocation.getTime()) > 60000L) {
                    LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
                } else {
                    onReceivedLocation(LocationHelper.getInstance(getActivity()), currentLocation);
                }
            } else {
                LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
            }
        }else {
            requestApi(0);
        }
    }

    public void setSortBy(Filter.SortBy sortBy) {
        filterSortBy = sortBy;
    }

    /**
     * Builds the search query as an ordered list of name/value pairs, where a name may repeat once
     * per selected value, then sends it tagged with this class. startAt is the item offset: 0 for
     * a fresh list, the current data count for a further page.
     */
    private void requestApi(int startAt) {
        String trackerDetail = "";
        ArrayList<Pair<String, String>> queryParam = new ArrayList<>();
        // Host-derived parameters and tracker text are added only when the host is
        // SearchResultActivity.
        if (getActivity() instanceof SearchResultActivity) {
            ArrayList<SearchTipItemModel> searchTipItemModels = ((SearchResultActivity) getActivity()).selectedSearchTips;
            if (searchTipItemModels != null && searchTipItemModels.size() > 0) {
                for (int i = 0; i < searchTipItemModels.size(); i++) {
                    SearchTipItemModel searchTipItemModel = searchTipItemModels.get(i);
                    // Each tip adds a SearchBys/SearchVals pair, matched by position in the list;
                    // a tip of any other type is sent as Keyword.
                    if (searchTipItemModel.tipsType == SearchTipItemModel.SearchTipsType.Amenity) {
                        queryParam.add(new Pair<String, String>("SearchBys", "Amenity"));
                        queryParam.add(new Pair<String, String>("SearchVals", searchTipItemModel.name + ""));
                    } else if (searchTipItemModel.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        queryParam.add(new Pair<String, String>("SearchBys", "DishName"));
                        queryParam.add(new Pair<String, String>("SearchVals", searchTipItemModel.name + ""));
                    } else if (searchTipItemModel.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag) {
                        queryParam.add(new Pair<String, String>("SearchBys", "FreeTextTag"));
                        queryParam.add(new Pair<String, String>("SearchVals", searchTipItemModel.name + ""));
                    } else if (searchTipItemModel.tipsType == SearchTipItemModel.SearchTipsType.Keyword) {
                        queryParam.add(new Pair<String, String>("SearchBys", "Keyword"));
                        queryParam.add(new Pair<String, String>("SearchVals", searchTipItemModel.name + ""));
                    } else {
                        queryParam.add(new Pair<String, String>("SearchBys", "Keyword"));
                        queryParam.add(new Pair<String, String>("SearchVals", searchTipItemModel.name));
                    }
                }
            }

            // The filter district overrides the host's when set; if neither is set, no district or
            // Geo parameter is added.
            DistrictsModel district = null;
            DistrictsModel districtsModels = ((SearchResultActivity) getActivity()).selectedDistrict;
            if (districtsModels != null) {
                district = districtsModels;
            }
            if (filterSelectedDistrict != null) {
                district = filterSelectedDistrict;
            }

            // A concrete district sends its id: id 12 adds SnapDistrictIds=12 and tracker text
            // "DistID: 12;".
            if (district != null && !district.isNearBy) {
                queryParam.add(new Pair<String, String>("SnapDistrictIds", district.id + ""));
                trackerDetail += "DistID: " + district.id + ";";
            }else if (district != null && district.isNearBy && nearbyLocation != null) {
                String geoWGS84 = "" + LocationTracker.CoordinateSystem.WGS84.getCode();
                geoWGS84 += "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                queryParam.add(new Pair<String, String>("Geo", geoWGS84 + ""));
                if (filterSortBy == null) {
                    queryParam.add(new Pair<String, String>("SortBy", "Distance"));
                }
            }

            // A non-null filter list wins even when empty, which then sends no landmark ids. The
            // query carries each landmark's id while the tracker text lists orLandmarkId values,
            // so two landmarks give text like "LndID:7,9;".
            ArrayList<LandmarkModel> landmarkModels = null;
            ArrayList<LandmarkModel> landmarks = ((SearchResultActivity) getActivity()).selectedLandmarks;
            if (landmarks != null) {
                landmarkModels = landmarks;
            }
            if (filterSelectedLandmarks != null) {
                landmarkModels = filterSelectedLandmarks;
            }
            if (landmarkModels != null && landmarkModels.size() > 0) {
                trackerDetail += "LndID:";
                for (int i = 0; i < landmarkModels.size(); i++) {
                    LandmarkModel landmark = landmarkModels.get(i);
                    queryParam.add(new Pair<String, String>("SnapLandmarkIds", landmark.id + ""));
                    trackerDetail += landmark.orLandmarkId;
                    if (i == landmarkModels.size() - 1) {
                        trackerDetail += ";";
                    } else {
                        trackerDetail += ",";
                    }
                }
            }

            // Unlike landmarks, empty cuisine lists are ignored on both sides, so an empty filter
            // list falls back to the host's cuisines. The query and tracker use the same
            // cuisineId, giving text like "CsnID:3,8;".
            ArrayList<SubCuisinesModel> subCuisinesModels = null;
            ArrayList<SubCuisinesModel> fSubCuisinesModels = ((SearchResultActivity) getActivity()).selectedSubCuisines;
            if (fSubCuisinesModels != null && fSubCuisinesModels.size() > 0) {
                subCuisinesModels = fSubCuisinesModels;
            }
            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                subCuisinesModels = filterSelectedSubCuisines;
            }
            if (subCuisinesModels != null && subCuisinesModels.size() > 0) {
                trackerDetail += "CsnID:";
                for (int i = 0; i < subCuisinesModels.size(); i++) {
                    SubCuisinesModel subCuisinesModel = subCuisinesModels.get(i);
                    queryParam.add(new Pair<String, String>("CuisineIds", subCuisinesModel.cuisineId + ""));
                    trackerDetail += subCuisinesModel.cuisineId;
                    if (i == subCuisinesModels.size() - 1) {
                        trackerDetail += ";";
                    } else {
                        trackerDetail += ",";
                    }
                }
            }

            // Conditions come only from the filter; each entry goes to Conditions or Themes by its
            // type, and an entry of another type adds no parameter though its name still appears
            // in the tracker text.
            if (filterSelectedConditionModels != null && filterSelectedConditionModels.size()>0){
                trackerDetail += "Feature:";
                for (int i = 0; i < filterSelectedConditionModels.size(); i++) {
                    ConditionModel conditionModel = filterSelectedConditionModels.get(i);
                    if(conditionModel.type == ConditionModel.Type.condition) {
                        queryParam.add(new Pair<String, String>("Conditions", conditionModel.id + ""));
                    }else if(conditionModel.type == ConditionModel.Type.theme){
                        queryParam.add(new Pair<String, String>("Themes", conditionModel.id + ""));
                    }
                    trackerDetail += conditionModel.name;
                    if (i == filterSelectedConditionModels.size() - 1) {
                        trackerDetail += ";";
                    } else {
                        trackerDetail += ",";
                    }
                }
            }

            // Each host tag adds another SearchBys=Tag pair with the tag as its SearchVals.
            ArrayList<String> tags = ((SearchResultActivity) getActivity()).selectedTag;
            if(tags!=null && tags.size()>0){
                for (int i = 0; i < tags.size(); i++) {
                    queryParam.add(new Pair<String, String>("SearchBys", "Tag"));
                    queryParam.add(new Pair<String, String>("SearchVals", tags.get(i) + ""));
                }
            }
        }

        // This runs outside the activity check, so the sort applies even with another host. With a
        // nearby district and Distance sort, Geo is added twice.
        if(filterSortBy != null){
            // Distance sort attaches Geo whenever a fix is known; top rated is sent to the API as
            // ORScore.
            if(filterSortBy == Filter.SortBy.Distance){
                queryParam.add(new Pair<String, String>("SortBy", "Distance"));
                trackerDetail += "Sort: Distance;";
                if(nearbyLocation != null) {
                    String geoWGS84 = "" + LocationTracker.CoordinateSystem.WGS84.getCode();
                    geoWGS84 += "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                    queryParam.add(new Pair<String, String>("Geo", geoWGS84 + ""));
                }
            }else if(filterSortBy == Filter.SortBy.TopRated){
                queryParam.add(new Pair<String, String>("SortBy", "ORScore"));
                trackerDetail += "Sort: ORScore;";
            }else if(filterSortBy == Filter.SortBy.PublishTime){
                queryParam.add(new Pair<String, String>("SortBy", "PublishTime"));
                trackerDetail += "Sort: PublishTime;";
            }
        }
        // Only the very first request of this fragment skips the tracker; later pages and filter
        // changes each send an event with the accumulated detail text.
        if(!isFirstFilter){
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Filter.Source", "Filter.search.Restaurant",trackerDetail);
        }else {
            isFirstFilter = false;
        }
        /* add common params*/
        queryParam.add(new Pair<String, String>("startAt", startAt + ""));
        // Paging parameters are added last: startAt is the offset, rows the page size, and cityId
        // the living city from CityManager.
        queryParam.add(new Pair<String, String>("rows", StoragePaths.pageSize + ""));
        queryParam.add(new Pair<String, String>("cityId", CityManager.getInstance(getActivity()).getLivingCityId() + ""));

        SnapApi.getInstance().searchRestaurantPhotos(getActivity(), queryParam,SearchResultRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int statusCode, int apiErrorCode,  byte[] errorMessage, SearchRestaurantApiModel resultApiModel) {
                // A response arriving after the fragment is detached is dropped, since building
                // items needs the activity.
                if (getActivity() == null) {
                    return;
                }
                // Each POI becomes a search-result item carrying the label and upload listener;
                // initSubItem runs before the item joins the adapter.
                if (resultApiModel != null && resultApiModel.poiModels != null && resultApiModel.poiModels.size() > 0) {
                    ArrayList<PoiModel> poiModels = resultApiModel.poiModels;
                    ArrayList<RestaurantPhotoListItem> restaurantPhotoListItems = new ArrayList<>();
                    for (PoiModel poiModel : poiModels) {
                        RestaurantPhotoListItem restaurantPhotoListItem = new RestaurantPhotoListItem(poiModel,UserSession.getUserId(),UserSession.getSsoUserId(), getActivity(),SearchResultRestaurantFragment.this,mPhotoUploadListener);
                        restaurantPhotoListItem.isSearchResult = true;
                        restaurantPhotoListItem.label = mGALabel;
                        restaurantPhotoListItem.initSubItem();
                        restaurantPhotoListItems.add(restaurantPhotoListItem);
                    }
                    mAdapter.addAll(restaurantPhotoListItems);

                    // A full page suggests more results, so the footer stays; a short page removes
                    // it. With a page size of 20, receiving 20 items keeps paging and receiving 12
                    // ends it.
                    if (poiModels.size() >= StoragePaths.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                    mWaterfullView.notifyDataSetChanged();
                } else {
                    // An empty or missing result ends paging; the no-result view appears only if
                    // the adapter holds nothing, so an empty later page leaves earlier results
                    // shown.
                    mAdapter.setLoading(null);
                    if(mAdapter.getItemCount()==0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI,0,false,-1,R.string.no_result_search);
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode,Exception exception,  SearchRestaurantApiModel rawApiModel) {
                if (getActivity() == null) {
                    return;
                }
                // Failure turns the footer into a retry button whose press re-requests the same
                // offset through onRetryPressed.
                mLoadMoreItem.showRetryButton(true);
            }
        });
    }

    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id comes from snap_id, falling back to or_id, and is compared with both
            // SnapPoiId and OrPoiId of each item; -1 in both extras means no update. The loop does
            // not stop at a match, so every matching item updates its bookmark button.
            int snapId = intent.getIntExtra("snap_id", -1);
            if (snapId == -1) {
                snapId = intent.getIntExtra("or_id", -1);
            }
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            if (snapId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof RestaurantPhotoListItem && ((RestaurantPhotoListItem) listItem).restaurant != null) {
                        if (((RestaurantPhotoListItem) listItem).restaurant.SnapPoiId == snapId || ((RestaurantPhotoListItem) listItem).restaurant.OrPoiId == snapId) {
                            if (bookmarked) {
                                ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark.showFollowed();
                            } else {
                                ((RestaurantPhotoListItem) listItem).currentViewHolder.buttonBookmark.showFollow();
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onReceivedLocation(LocationTracker sender, SnapLocation location) {
        // Stores the fix for requestApi's Geo parameter and restarts at offset 0, whether called
        // by LocationHelper or directly with a cached fix.
        nearbyLocation = location;
        requestApi(0);
    }

    /**
     * A failed fix requests nothing, so the list keeps its current footer and items.
     */
    @Override
    public void onFailedLocation(LocationTracker sender) {}
}
