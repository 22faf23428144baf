/*
 * Shows a paged, filterable list of restaurants for one topic in a waterfall list, with a header
 * item always kept at position 0 and a load-more item at the end. Showing the load-more item, or
 * pressing its retry button, calls doDownload. doDownload builds query parameters from the filter
 * fields, the paging offset and the city, then adds the returned rows to the adapter. Callers set
 * filter fields through the setters and then call applyFilter. applyFilter resets the list, either
 * at once or after a location arrives for distance sorting, and the restored load-more item
 * fetches page one again. A generation counter makes responses from before a reset get ignored. A
 * local broadcast receiver keeps each row's bookmark flag in step with bookmark changes made
 * elsewhere.
 */
package com.norvitix.snap.activity.topic.detail;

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
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ConditionModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.locations.SnapLocation;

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
import unnamed.LanguageManager;
import unnamed.UserSession;
import unnamed.CityManager;

/**
 * Acts as a HeaderImageEffectClient by handing out the header placeholder view, and as a location
 * callback so that distance sorting can wait for a fresh position.
 */
public class TopicRestaurantFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient, LocationTracker.LocationCallback {

    private TopicModel mTopic;
    private boolean mIsSubTopicVisible;
    private int mCity;
    private boolean mIsFromBookmark;

    /**
     * Page size, sent as "rows" and also used to decide whether another page may exist.
     */
    private int mRows = StoragePaths.pageSize;
    /**
     * Offset of the next page, sent as "startAt"; it grows by the number of rows received and goes
     * back to 0 on each reset.
     */
    private int mStart = 0;
    /**
     * Bumped on every reset; each request captures the value it was sent with, and its callbacks
     * return early when the two differ.
     */
    private int mLoadGeneration = 0;

    private WaterfullView mWaterfullView;

    private ItemListAdapter mAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    public HeaderImageEffectItem headerItem;
    /**
     * Read only once, in onViewCreated, where it is chained into the header scroll listener, so it
     * takes effect only if assigned before that point.
     */
    public RecyclerView.OnScrollListener onScrollListener;

    /**
     * Set to the fragment tagged "TopicDetailFragment" when that fragment exists; otherwise it
     * stays null.
     */
    private HeaderImageEffectHost mHeaderEffectHost;
    /**
     * Every POI loaded since the last reset; an empty list here tells an empty first page apart
     * from an empty later page.
     */
    private ArrayList<PoiModel> poiModels;

    /**
     * The filter fields are read only in doDownload; the district, landmark, cuisine and condition
     * filters apply only when the host is TopicDetailActivity, while sorting always applies.
     */
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private DistrictsModel filterSelectedDistrict;
    private ArrayList<ConditionModel> filterSelectedConditionModels;
    private Filter.SortBy filterSortBy;

    /**
     * Last position received through onReceivedLocation, sent as the "Geo" parameter for nearby
     * districts and distance sorting.
     */
    private SnapLocation nearbyLocation;

    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses "snap_id" when present and falls back to "or_id"; -1 means neither extra was
            // sent, and the broadcast is then ignored.
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1)
                poiId = intent.getIntExtra("or_id", -1);

            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            if (poiId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof RestaurantPhotoListItem && ((RestaurantPhotoListItem) item).restaurant != null) {
                        // The id is checked against both POI id fields, and every matching row is
                        // updated and redrawn, not only the first one.
                        if (((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId || ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {
                            ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarked;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    private PoiModel mPoiForNewPhoto;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    /**
     * The argument keys written here are read back in onViewCreated.
     */
    public static TopicRestaurantFragment newInstance(TopicModel data, boolean visible, int cityId, boolean isBookmark) {
        TopicRestaurantFragment fragment = new TopicRestaurantFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", data);
        args.putBoolean("sub_topic_visibility", visible);
        args.putInt("cityId", cityId);
        args.putBoolean("isFromBookmark", isBookmark);
        fragment.setArguments(args);
        return fragment;
    }

    public TopicRestaurantFragment() {
        // Created here rather than in a view callback so that resets and responses always find a
        // list to clear or fill.
        poiModels = new ArrayList<>();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so bookmark updates reach only the
        // fragment while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_topic_restaurant, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this class, the same tag doDownload passes to SnapApi.
        SnapApi.getInstance().cancelRequests(TopicRestaurantFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView = (WaterfullView) view.findViewById(R.id.search_result_restaurant_waterfulllist);

        if (getArguments() != null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            // When no "cityId" argument exists, the user's living city from CityManager is used.
            mCity = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            mIsFromBookmark = getArguments().getBoolean("isFromBookmark");
        }

        // Both loading and retry go through doDownload, which reads mStart, so a retry asks for
        // the same page again.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                doDownload();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                doDownload();
            }
        };

        mAdapter = new ItemListAdapter();
        // The header is taller when the sub-topic strip is visible.
        if (mIsSubTopicVisible) {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_page_header));
        } else {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.topic_page_no_sub_header));
        }
        mAdapter.add(headerItem);
        // Adding the load-more item is what starts the first page request.
        mAdapter.setLoading(mLoadMoreItem);
        TopicDetailFragment fragment = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (fragment != null) {
            mHeaderEffectHost = fragment;
        }

        mWaterfullView.setAdapter(mAdapter);
        // The combined listener drives the header effect through the host and then forwards scroll
        // events to onScrollListener.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, onScrollListener));

        // Remembers the tapped restaurant and asks the host activity to start a photo upload, but
        // only if the activity implements UploadPhotoHost.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    /**
     * Switches topic and empties the list back to header plus load-more item, so the next load
     * starts at offset 0 for the new topic id; unlike clearAll, it leaves the header height alone.
     */
    public void reloadWithDifferentTopic(TopicModel topic) {
        mStart = 0;
        mLoadGeneration++;
        mTopic = topic;
        poiModels.clear();
        mAdapter.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    public void setCuisines(ArrayList<SubCuisinesModel> cuisines) {
        this.filterSelectedSubCuisines = cuisines;
    }

    public void setDistrict(DistrictsModel district) {
        this.filterSelectedDistrict = district;
    }

    public void setLandmarks(ArrayList<LandmarkModel> landmarks) {
        this.filterSelectedLandmarks = landmarks;
    }

    public void setConditions(ArrayList<ConditionModel> conditions) {
        this.filterSelectedConditionModels = conditions;
    }

    public void setSortBy(Filter.SortBy sortBy) {
        this.filterSortBy = sortBy;
    }

    /**
     * Resets the list to header plus load-more item, which starts a fresh first-page load with the
     * current filters; it is used by applyFilter and onReceivedLocation.
     */
    public void clearAll() {
        mAdapter.clear();
        poiModels.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);

        mWaterfullView.notifyDataSetChanged();

        // Re-applies the host's current header height once the list has been emptied.
        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());

        mStart = 0;
        // Bumping the generation makes any in-flight response for the old filters be dropped.
        mLoadGeneration++;
    }

    /**
     * For distance sorting, the list is reset only once a location is known. A stored fix younger
     * than 60 * 1000 ms is used at once: a fix 30 s old goes straight to onReceivedLocation, while
     * a fix 90 s old, or no fix at all, triggers a single new location request. Any other sort
     * order resets the list at once.
     */
    public void applyFilter() {
        if (filterSortBy == Filter.SortBy.Distance) {
            SnapLocation location = LocationHelper.getInstance(getActivity()).getBestLocation();
            if (location != null) {
                if (System.currentTimeMillis() - location.getTime() > 60 * 1000)
                    LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
                else
                    onReceivedLocation(LocationHelper.getInstance(getActivity()), location);
            } else {
                LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
            }
        } else {
            clearAll();
        }
    }

    /**
     * Builds the request for the next page and appends the result; it is called only by the
     * load-more item. filterInfo gathers a readable summary of the filters for analytics, such as
     * "DistID: 5;LndID:3,7;Sort: ORScore;".
     */
    private void doDownload() {
        String filterInfo = "";
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        if (getActivity() instanceof TopicDetailActivity) {
            DistrictsModel districtsModel = null;
            if (filterSelectedDistrict != null) {
                districtsModel = filterSelectedDistrict;
            }
            // A normal district is sent by id. The nearby pseudo-district instead sends the stored
            // location, and it sends nothing when no location has arrived yet.
            if (districtsModel != null && !districtsModel.isNearBy) {
                Pair<String, String> listItem = new Pair<>("SnapDistrictIds", districtsModel.id + "");
                filterInfo += "DistID: " + districtsModel.id + ";";
                params.add(listItem);
            } else if (districtsModel != null && districtsModel.isNearBy && nearbyLocation != null) {
                // Geo is sent as "coordinate-system code,latitude,longitude" in WGS84.
                String geo = LocationTracker.CoordinateSystem.WGS84.getCode() + "";
                geo = geo + "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                params.add(new Pair<String, String>("Geo", geo + ""));
            }

            if (filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0) {
                filterInfo += "LndID:";
                for (int i = 0; i < filterSelectedLandmarks.size(); i++) {
                    LandmarkModel landmarkModel = filterSelectedLandmarks.get(i);
                    Pair<String, String> listItem = new Pair<>("SnapLandmarkIds", landmarkModel.id + "");
                    params.add(listItem);
                    filterInfo += landmarkModel.id;
                    // Entries are comma-separated and the last one ends with a semicolon;
                    // landmarks 3 and 7 give "LndID:3,7;".
                    if (i == filterSelectedLandmarks.size() - 1) {
                        filterInfo += ";";
                    } else {
                        filterInfo += ",";
                    }
                }
            }

            ArrayList<SubCuisinesModel> cuisinesModels = null;
            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                cuisinesModels = filterSelectedSubCuisines;
            }
            if (cuisinesModels != null && cuisinesModels.size() > 0) {
                filterInfo += "CsnID:";
                for (int i = 0; i < cuisinesModels.size(); i++) {
                    SubCuisinesModel subCuisinesModel = cuisinesModels.get(i);
                    Pair<String, String> listItem = new Pair<>("CuisineIds", subCuisinesModel.cuisineId + "");
                    params.add(listItem);
                    filterInfo += subCuisinesModel.cuisineId;
                    if (i == cuisinesModels.size() - 1) {
                        filterInfo += ";";
                    } else {
                        filterInfo += ",";
                    }
                }
            }

            if (filterSelectedConditionModels != null && filterSelectedConditionModels.size() > 0) {
                filterInfo += "Feature:";
                for (int i = 0; i < filterSelectedConditionModels.size(); i++) {
                    ConditionModel model = filterSelectedConditionModels.get(i);
                    // Conditions and themes go to separate parameters according to their type;
                    // every selected model is still named in filterInfo.
                    if (model.type == ConditionModel.Type.condition) {
                        params.add(new Pair<String, String>("Conditions", model.id + ""));
                    } else if (model.type == ConditionModel.Type.theme) {
                        params.add(new Pair<String, String>("Themes", model.id + ""));
                    }
                    filterInfo += model.name;
                    if (i == filterSelectedConditionModels.size() - 1) {
                        filterInfo += ";";
                    } else {
                        filterInfo += ",";
                    }
                }
            }
        }

        // The sort key is sent whenever a sort is chosen, whatever the host activity; TopicRated
        // is sent to the server as "ORScore".
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.Distance) {
                Pair<String, String> listItem = new Pair<>("SortBy", "Distance");
                filterInfo += "Sort: Distance;";
                params.add(listItem);
                if (nearbyLocation != null) {
                    String geo = LocationTracker.CoordinateSystem.WGS84.getCode() + "";
                    geo = geo + "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                    params.add(new Pair<String, String>("Geo", geo + ""));
                }
            } else if (filterSortBy == Filter.SortBy.TopRated) {
                Pair<String, String> listItem = new Pair<>("SortBy", "ORScore");
                filterInfo += "Sort: ORScore;";
                params.add(listItem);
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> listItem = new Pair<>("SortBy", "PublishTime");
                filterInfo += "Sort: PublishTime;";
                params.add(listItem);
            }
        }

        // The analytics event is sent only when at least one filter or sort adds to the summary.
        if (filterInfo.length() > 0) {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Filter.Source", "Filter.Topic.Restaurant", filterInfo);
        }

        // Without an attached activity there is no context for the language manager or the
        // request.
        if(getActivity() == null){
            return;
        }

        LanguageManager languageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        // Paging and language are always appended after the filter parameters.
        Pair<String, String> start = new Pair<>("startAt", mStart + "");
        Pair<String, String> rows = new Pair<>("rows", mRows + "");
        Pair<String, String> lang = new Pair<>("Lang", languageManager.getLanguageCode().getLangCode() + "");
        params.add(start);
        params.add(rows);
        params.add(lang);
        // Lists opened from a bookmark are not limited to a city.
        if (!mIsFromBookmark) {
            Pair<String, String> cid = new Pair<>("cityId", mCity + "");
            params.add(cid);
        }

        // Captured per request so that the callbacks below can tell whether a reset happened since
        // the request was sent.
        final int generation = mLoadGeneration;
        SnapApi.getInstance().getTopicDishRestaurants(getActivity(), mTopic.id, params, TopicRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] rawResponseBody, SearchRestaurantApiModel responseBody) {
                // Callbacks may arrive after the fragment is detached or the list was reset; they are dropped then.
                if(getActivity() == null || generation != mLoadGeneration){
                    return;
                }

                // A non-empty page is turned into rows bound to this topic id and appended after
                // the existing rows.
                if (responseBody != null && responseBody.poiModels != null && responseBody.poiModels.size() > 0) {
                    ArrayList<PoiModel> rawData = responseBody.poiModels;
                    ArrayList<RestaurantPhotoListItem> photoFeedItems = new ArrayList<>();
                    for (PoiModel poiModel : rawData) {
                        RestaurantPhotoListItem item = new RestaurantPhotoListItem(poiModel, UserSession.getUserId(), UserSession.getSsoUserId(),
                                getActivity(), TopicRestaurantFragment.this, mPhotoUploadListener);
                        item.isTopic = true;
                        item.topicID = mTopic.id;
                        item.initSubItem();
                        photoFeedItems.add(item);
                    }
                    mAdapter.addAll(photoFeedItems);
                    poiModels.addAll(rawData);
                    mStart += photoFeedItems.size();
                    // A full page leaves the load-more item in place, while a short one removes
                    // it. With mRows 20, a page of 20 moves mStart from 0 to 20 and keeps loading;
                    // a following page of 12 moves it to 32 and ends paging.
                    if (rawData.size() >= mRows) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    mWaterfullView.notifyDataSetChanged();
                } else {
                    // An empty response shows the no-result view only when nothing has loaded
                    // since the last reset; an empty later page changes nothing.
                    if (poiModels.size() < 1) {
                        mAdapter.setLoading(null);
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
                        mAdapter.add(0, headerItem);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception ex, SearchRestaurantApiModel errorResponse) {
                if(getActivity() == null || generation != mLoadGeneration){
                    return;
                }
                // A failure keeps the load-more item and switches it to its retry button, and
                // mStart stays unchanged, so a retry asks for the same page.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns whichever child view is attached first in the waterfall view.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onReceivedLocation(LocationTracker tracker, SnapLocation location) {
        nearbyLocation = location;
        clearAll();
    }

    /**
     * When locating fails, the list is not reset and the previous results stay on screen.
     */
    @Override
    public void onFailedLocation(LocationTracker tracker) {

    }
}
