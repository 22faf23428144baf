/*
 * Shows a topic's dish photos in a staggered waterfall list under a header item, fetching pages
 * from the topic dish photo API through the load-more footer. doDownload turns filters into
 * request parameters. The district, landmark and cuisine filters come from the hosting
 * TopicDetailActivity, and this fragment's own setters override them; sort, rating and price come
 * from the setters alone. mStart holds the paging offset and grows by each page added.
 * mLoadGeneration is raised whenever the list is rebuilt (applyFilter, reloadWithDifferentTopic),
 * so replies to older requests are dropped. A local like broadcast updates the matching photo
 * items in place.
 */
package com.norvitix.snap.activity.topic.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.DeviceIdProvider;
import unnamed.ImageUrlBuilder;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationHelper;
import unnamed.LocationTracker;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.CityManager;

public class TopicDishFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient, LocationTracker.LocationCallback {
    private WaterfullView mWaterfullView;
    /**
     * Models shown in the list, in load order. They give the clicked photo's position for the
     * enlarge view and are saved across recreation. While this list is empty, an empty reply shows
     * the no-result view.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
    private TopicModel mTopic;
    private ItemListAdapter adapter;
    /**
     * Sent as "rows". A reply with fewer photos than this is taken as the last page and removes
     * the footer.
     */
    private int mRows = StoragePaths.pageSizeLarge;
    /**
     * Sent as "startAt". It grows by the number of items added after each page or restore, and is
     * reset to 0 when the list is rebuilt.
     */
    private int mStart = 0;
    /**
     * Captured by each request. A reply whose captured value no longer matches is ignored, so a
     * late page cannot land in a rebuilt list.
     */
    private int mLoadGeneration = 0;

    //先隱藏 Share button
    private boolean showShare = false;

    /**
     * Footer item. Both its loading and retry callbacks call doDownload, which asks for the page
     * at the current mStart.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> poiOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> profileOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> photoLikedListener;

    /**
     * Cast from the fragment found under the tag "TopicDetailFragment" in onViewCreated; stays
     * null if no such fragment exists.
     */
    private HeaderImageEffectHost mHeaderEffectHost;
    /**
     * Passed to HeaderImageEffectItem.createListener in onViewCreated, so only the value held at
     * that moment is used.
     */
    public RecyclerView.OnScrollListener onScrollListener;
    /**
     * Sent as "cityId" unless the fragment was opened from a bookmark.
     */
    private int mCityId;


    /**
     * Picks which header height resource the header item uses.
     */
    private boolean mIsSubTopicVisible;

    /**
     * Last location from LocationTracker. It is sent as the "Geo" parameter only when no district
     * is selected.
     */
    private SnapLocation nearbyLocation;


    /**
     * Packs the arguments that onViewCreated reads back; the bundle keys here and there must
     * match.
     */
    public static TopicDishFragment newInstance(TopicModel topic, boolean isSubTopicVisible,
                                                int cityId, boolean isFromBookmark) {
        TopicDishFragment fragment = new TopicDishFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", topic);
        args.putBoolean("sub_topic_visibility", isSubTopicVisible);
        args.putInt("cityId", cityId);
        args.putBoolean("isFromBookmark", isFromBookmark);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, which is why
     * state travels in the arguments bundle.
     */
    public TopicDishFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        return inflater.inflate(R.layout.fragment_topic_dish, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the loaded models so onViewCreated can rebuild the items without fetching them
        // again.
        outState.putParcelableArrayList("data", mPhotos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView = (WaterfullView) view.findViewById(R.id.search_result_dish_waterfulllist);

        // Large tablets get 4 columns and other tablets 3; phones keep the span count set by the
        // layout.
        if (DeviceIdProvider.isTablet(getActivity())) {
            if (DeviceIdProvider.isLargeTablet(getActivity())) {
                StaggeredGridLayoutManager lm4 = (StaggeredGridLayoutManager) mWaterfullView.getLayoutManager();
                lm4.setSpanCount(4);
            } else {
                StaggeredGridLayoutManager lm4 = (StaggeredGridLayoutManager) mWaterfullView.getLayoutManager();
                lm4.setSpanCount(3);
            }
        }

        if (getArguments() != null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            // The living city is used only when the "cityId" key is absent from the arguments.
            mCityId = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            mIsFromBookmark = getArguments().getBoolean("isFromBookmark");
        }

        // A minimum price of -1 means no price filter; doDownload sends "Price" only when the
        // minimum is not -1.
        filterMinPrice = -1;
        filterMaxPrice = -1;

        mLoadMoreItem = new OpenSnapLoadMoreListItem(){
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item){
                doDownload();
            }
            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item){
                doDownload();
            }
        };

        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                // Finds the clicked model by reference identity. If nothing matches, the position
                // stays 0. For example, clicking the third loaded photo gives position 2.
                int position = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    PhotoModel model = mPhotos.get(i);
                    if (model == item.model) {
                        position = i;
                    }
                }

                Tracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + mTopic.id);
                // The whole mPhotos list goes along with the position, so the enlarge view can
                // page through every loaded photo.
                startEnlargeActivity(item.currentViewHolder.imageView,
                        ImageUrlBuilder.getInstance(getActivity()).buildUrl(item.model.PhotoUrl).url, position,
                        mPhotos, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + mTopic.id);
            }
        };

        poiOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                Tracker.getInstance().trackEvent(getActivity(), "Topic.3rd.Level", "SR2", "TpID3: " + mTopic.id);
                // Ids are joined with "" to make strings, e.g. "POIID: 12; CityID:3; TpID3:45".
                Tracker.getInstance().trackEvent(getActivity(), "SR2.Source", "3rd.Topic.Dish.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", item.model.Poi.OrPoiId + "", item.model.cityId + "", mTopic.id + ""));
                startSr2Activity(item.model.Poi.Name, item.model.Poi.OrPoiId, item.model.Poi.OrRegionId);
            }
        };

        profileOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("sso_user_id", item.model.Author.SSOUserId);
                intent.putExtra("snap_user_id", item.model.Author.SnapUserId);
                intent.putExtra("user_name", item.model.Author.Username);
                startActivity(intent);
            }
        };

        photoLikedListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                // Sends the photo id with its current liked flag. In this list, like state is
                // changed only by photoLikedReceiver; these callbacks just return when detached.
                SnapApi.getInstance().likePhoto(getActivity(), item.model.SnapPhotoId, item.model.IsLikedPhoto, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] errorData, Boolean isAdd) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (isAdd) {

                        } else {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception e, Boolean isAdd) {
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
            }
        };

        adapter = new ItemListAdapter();
        // With the sub-topic bar visible the header uses topic_page_header, otherwise the shorter
        // topic_page_no_sub_header height.
        if (mIsSubTopicVisible) {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources()
                    .getDimensionPixelSize(R.dimen.topic_page_header));
        } else {
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources()
                    .getDimensionPixelSize(R.dimen.topic_page_no_sub_header));
        }
        adapter.add(headerItem);
        // Rebuilds items from the saved models and moves mStart past them. For example, 20
        // restored photos make the next request ask for startAt=20.
        if (savedInstanceState != null) {
            mPhotos = savedInstanceState.getParcelableArrayList("data");
            ArrayList<SnapPhotoListItem> list = new ArrayList<SnapPhotoListItem>();
            for (PhotoModel model : mPhotos) {
                SnapPhotoListItem item = new SnapPhotoListItem(model, getActivity(), photoOnClickListener, poiOnClickListener, profileOnClickListener, photoLikedListener);
                item.isTopic = true;
                item.topicID = mTopic.id;
                list.add(item);
            }
            adapter.addAll(list);
            mStart += list.size();
        }

        // No fetch starts here; pages are requested only through the footer's callbacks.
        adapter.setLoading(mLoadMoreItem);

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");

        if (fragment != null) {
            mHeaderEffectHost = (TopicDetailFragment) fragment;
        }
        mWaterfullView.setAdapter(adapter);
        // The header effect, this client and any outside onScrollListener are combined into one
        // scroll listener.
        mWaterfullView.setOnScrollListener(
                HeaderImageEffectItem
                        .createListener(mWaterfullView,
                                mHeaderEffectHost,
                                this,
                                headerItem,
                                onScrollListener));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share action stays hidden until a non-empty page arrives and invalidActionBar(true)
        // sets the flag.
        if (!showShare) {
            MenuItem item = menu.findItem(R.id.action_share);
            item.setVisible(false);
        }

    }

    @Override
    public void onDestroyView() {
        // Pending requests tagged with this class are cancelled, so their callbacks do not run
        // against a destroyed view.
        SnapApi.getInstance().cancelRequests(TopicDishFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        super.onDestroyView();
    }

    /**
     * Stores the flag and asks the activity to rebuild the menu, which runs onCreateOptionsMenu
     * again; nothing happens while detached.
     */
    private void invalidActionBar(boolean showShare) {
        this.showShare = showShare;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /*
     * Filter
     * */

    private Filter.SortBy filterSortBy;
    private int filterRating;
    private int filterMinPrice;
    private int filterMaxPrice;

    private DistrictsModel filterSelectedDistrict;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;

    public void setSortBy(Filter.SortBy sortBy) {
        filterSortBy = sortBy;
    }

    public void setRating(int rating) {
        filterRating = rating;
    }

    public void setPrice(int min, int max) {
        filterMinPrice = min;
        filterMaxPrice = max;
    }

    /**
     * Non-empty selections from these setters win over the activity's in doDownload; null or empty
     * ones fall back to the activity's.
     */
    public void setCuisines(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        filterSelectedSubCuisines = selectedSubCuisines;
    }

    public void setDistrict(DistrictsModel selectedDistrict) {
        filterSelectedDistrict = selectedDistrict;
    }

    public void setLandmarks(ArrayList<LandmarkModel> selectedLandmarks) {
        filterSelectedLandmarks = selectedLandmarks;
    }

    public HeaderImageEffectItem headerItem;

    /**
     * Callers set the filter fields through the setters first. This then rebuilds the list as
     * header plus load-more footer (with distance sorting the footer follows the location result)
     * and restarts paging from offset 0.
     */
    public void applyFilter() {
        adapter.clear();
        mPhotos.clear();
        adapter.add(headerItem);
        // For distance sort no footer is added, so no page is asked for until a location arrives.
        // onReceivedLocation then downloads, and onFailedLocation restores the footer.
        if (filterSortBy != Filter.SortBy.Distance) {
            adapter.setLoading(mLoadMoreItem);
        }
        mWaterfullView.notifyDataSetChanged();
        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());

        mStart = 0;
        // Invalidates any reply still pending for the old filter.
        mLoadGeneration++;
        if (filterSortBy == Filter.SortBy.Distance) {
            LocationHelper.getInstance(getActivity()).requestSingleLocation(this, true);
        }
    }

    private void doDownload() {

        // Footer callbacks can fire after the fragment has left its activity; a request needs the
        // activity for context and language.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // Collects a tracking summary such as "DistID: 5;LndID:3,7;Sort: LikeCount;". It is sent
        // only if something was added.
        String value = "";

        ArrayList<Pair<String, String>> extraParams = new ArrayList<Pair<String, String>>();


        // The activity's filters apply only when the host is TopicDetailActivity. Sort, rating,
        // price, paging, language and city apply with any host.
        if (getActivity() instanceof TopicDetailActivity) {
            TopicDetailActivity activity = (TopicDetailActivity) getActivity();
            //sync filter
            ArrayList<SearchTipItemModel> tips = (ArrayList<SearchTipItemModel>) activity.selectedSearchTips;

            // Each tip adds a SearchBys pair and then a SearchVals pair, in tip order. Two tips
            // give DishName, name1, Keyword, name2, so the values line up with their kinds.
            if (tips != null && tips.size() > 0) {
                for (int i = 0; i < tips.size(); i++) {
                    SearchTipItemModel searchTipItemModel = tips.get(i);
                    if (searchTipItemModel.tipsType == SearchTipItemModel.SearchTipsType.DishName) {
                        Pair<String, String> pairKeyword1 = new Pair<String, String>("SearchBys", "DishName");
                        Pair<String, String> pairKeyword2 = new Pair<String, String>("SearchVals", searchTipItemModel.name + "");
                        extraParams.add(pairKeyword1);
                        extraParams.add(pairKeyword2);
                    } else {
                        Pair<String, String> pairKeyword1 = new Pair<String, String>("SearchBys", "Keyword");
                        Pair<String, String> pairKeyword2 = new Pair<String, String>("SearchVals", searchTipItemModel.name);
                        extraParams.add(pairKeyword1);
                        extraParams.add(pairKeyword2);
                    }
                }
            }

            // District precedence: the fragment filter, then the action bar's district in the
            // activity, then none.
            DistrictsModel selectedDistrict = null;
            DistrictsModel actionBarSelectedDistrict = activity.selectedDistrict;
            if (actionBarSelectedDistrict != null) {
                selectedDistrict = actionBarSelectedDistrict;
            }


            if (filterSelectedDistrict != null) {
                selectedDistrict = filterSelectedDistrict;
            }

            // A district replaces location search. Otherwise Geo is sent as "code,lat,lng", with
            // the WGS84 system code first.
            if (selectedDistrict != null) {
                Pair<String, String> pairKeyword = new Pair<String, String>("SnapDistrictIds", selectedDistrict.id + "");
                value = value + "DistID: " + selectedDistrict.id + ";";
                extraParams.add(pairKeyword);
            } else if (nearbyLocation != null) {
                String searchByLBS = "";
                searchByLBS = searchByLBS + LocationTracker.CoordinateSystem.WGS84.getCode();
                searchByLBS = searchByLBS + "," + nearbyLocation.getLatitude() + "," + nearbyLocation.getLongitude();
                Pair<String, String> lbs = new Pair<String, String>("Geo", "" + searchByLBS);
                extraParams.add(lbs);
            }

            ArrayList<LandmarkModel> selectedLandmarkModels = null;
            ArrayList<LandmarkModel> landmarkModelArrayList = activity.selectedLandmarks;

            // Landmarks, like cuisines below, prefer this fragment's non-empty list over the
            // activity's.
            if (landmarkModelArrayList != null && landmarkModelArrayList.size() > 0) {
                selectedLandmarkModels = landmarkModelArrayList;
            }
            if (filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0) {
                selectedLandmarkModels = filterSelectedLandmarks;
            }

            // Each landmark adds its own SnapLandmarkIds pair. Ids 3 and 7 give two pairs and
            // "LndID:3,7;" in the tracking string.
            if (selectedLandmarkModels != null && selectedLandmarkModels.size() > 0) {
                final int size = selectedLandmarkModels.size();
                value = value + "LndID:";
                for(int i = 0; i < size; i++) {
                    final LandmarkModel landmarkModel = selectedLandmarkModels.get(i);
                    final Pair<String, String> pair = new Pair<>("SnapLandmarkIds", landmarkModel.id + "");
                    value += landmarkModel.id;
                    if (i==size-1) {
                        value += ";";
                    } else {
                        value += ",";
                    }
                    extraParams.add(pair);
                }
            }

            ArrayList<SubCuisinesModel> selectedCuisines = null;
            ArrayList<SubCuisinesModel> subCuisinesModels = activity.selectedSubCuisines;
            if (subCuisinesModels != null && subCuisinesModels.size() > 0) {
                selectedCuisines = subCuisinesModels;
            }

            if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
                selectedCuisines = filterSelectedSubCuisines;
            }

            // Sends each cuisine's cuisineId as a separate CuisineIds pair; the tracking string
            // ends with ";" after the last id, e.g. "CsnID:4,9;".
            if (selectedCuisines != null && selectedCuisines.size() > 0) {
                value = value + "CsnID:";
                for (int i = 0; i < selectedCuisines.size(); i++) {
                    SubCuisinesModel subCuisinesModel = selectedCuisines.get(i);
                    Pair<String, String> pair = new Pair<String, String>("CuisineIds", subCuisinesModel.cuisineId + "");
                    extraParams.add(pair);
                    value = value + subCuisinesModel.cuisineId;

                    if (i == selectedCuisines.size() - 1) {
                        value = value + ";";
                    } else {
                        value = value + ",";
                    }
                }
            }
        }

        // Only LikeCount and PublishTime produce a SortBy parameter; any other sort value sends
        // none. Distance works through the Geo parameter instead.
        if (filterSortBy != null) {
            if (filterSortBy == Filter.SortBy.LikeCount) {
                Pair<String, String> sortby = new Pair<String, String>("SortBy", "LikeCount");
                extraParams.add(sortby);
                value = value + "Sort: LikeCount;";
            } else if (filterSortBy == Filter.SortBy.PublishTime) {
                Pair<String, String> sortby = new Pair<String, String>("SortBy", "PublishTime");
                extraParams.add(sortby);
                value = value + "Sort: PublishTime;";
            }
        }

        if (filterRating != 0) {
            // The rating is sent as a range with equal ends, so rating 4 becomes "4,4".
            Pair<String, String> rating = new Pair<String, String>("Rating", "" + filterRating + "," + filterRating);
            extraParams.add(rating);
            value = value + "DishRate: " + filterRating + ";";
        }

        if (filterMinPrice != -1) {
            // Sent as "min,max", e.g. "50,200". Price is not added to the tracking string.
            Pair<String, String> price = new Pair<String, String>("Price", "" + filterMinPrice + "," + filterMaxPrice);
            extraParams.add(price);
        }


        if (value.length() > 0) {
            Tracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.Topic.Dish", value);
        }


        LanguageManager languageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        Pair<String, String> start = new Pair<String, String>("startAt", "" + mStart);
        Pair<String, String> rows = new Pair<String, String>("rows", "" + mRows);
        Pair<String, String> lang = new Pair<String, String>("Lang", "" + languageManager.getCurrentLanguage().getLangCode());
        extraParams.add(start);
        extraParams.add(rows);
        extraParams.add(lang);
        // Bookmark entry skips the city restriction.
        if (!mIsFromBookmark) {
            Pair<String, String> cityId = new Pair<String, String>("cityId", "" + mCityId);
            extraParams.add(cityId);
        }
        // Snapshot compared in the callbacks against the field, which applyFilter or
        // reloadWithDifferentTopic may have raised meanwhile.
        final int generation = mLoadGeneration;
        SnapApi.getInstance().getTopicDishPhotos(getActivity(), mTopic.id, extraParams, TopicDishFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] errorData, SearchPhotoApiModel model) {

                // A response can arrive after the fragment has left its activity or the list was
                // rebuilt; nothing is touched then.
                if (getActivity() == null || generation != mLoadGeneration) {
                    return;
                }

                // Items are appended and mStart moves by the page size. A full page keeps the
                // footer for the next load; a short page removes it.
                if (model != null && model.photoModels != null && model.photoModels.size() > 0) {
                    ArrayList<PhotoModel> photoModels = model.photoModels;
                    ArrayList<SnapPhotoListItem> list = new ArrayList<SnapPhotoListItem>();
                    for (PhotoModel photoModel : photoModels) {
                        SnapPhotoListItem photoListItem = new SnapPhotoListItem(photoModel, getActivity(), photoOnClickListener, poiOnClickListener, profileOnClickListener, photoLikedListener);
                        photoListItem.isTopic = true;
                        photoListItem.topicID = mTopic.id;
                        list.add(photoListItem);
                    }

                    adapter.addAll(list);
                    mStart = mStart + list.size();
                    if (photoModels.size() >= mRows) {
                        adapter.setLoading(mLoadMoreItem);
                    } else {
                        adapter.setLoading(null);
                    }
                    mPhotos.addAll(photoModels);
                    mWaterfullView.notifyDataSetChanged();
                    invalidActionBar(true);
                } else {
                    //Search Result is empty
                    if (mPhotos.size() < 1) {
                        adapter.setLoading(null);
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_search);
                        adapter.add(0, headerItem);
                        mWaterfullView.notifyDataSetChanged();
                        invalidActionBar(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, SearchPhotoApiModel model) {
                // On failure the footer comes back with its retry button. Retrying asks again for
                // the same mStart, because mStart was not advanced.
                if (getActivity() == null || generation != mLoadGeneration) {
                    return;
                }

                adapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();

                invalidActionBar(false);
            }
        });
    }

    /**
     * Opens the POI detail screen with its name, POI id and region id, plus a fixed "Tp3" extra of
     * "Explore".
     */
    protected void startSr2Activity(String name, int orPoiId, String orRegionId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Sr2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("poiId", orPoiId);
        bundle.putString("regionId", orRegionId);
        bundle.putString("Tp3", "Explore");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the list's first attached child view.
        return mWaterfullView.getChildAt(0);
    }


    /**
     * Keeps this list in step with like changes broadcast elsewhere. Items are matched by
     * SnapPhotoId; IsLikedPhoto is set and LikeCount moves by one, e.g. 5 becomes 6 on a like. An
     * intent with no "liked" extra counts as an unlike.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);

            if (!StringUtils.isEmpty(photoId)) {
                if (adapter != null && adapter.getDataCount() > 0) {
                    // Every adapter row is checked, so duplicate entries of one photo are all
                    // updated; header and footer rows fail the type check.
                    for (int i = 0; i < adapter.getDataCount(); i++) {
                        ListItem listItem = adapter.get(i);
                        if (listItem instanceof SnapPhotoListItem && ((SnapPhotoListItem) listItem).model != null && ((SnapPhotoListItem) listItem).model.SnapPhotoId.equals(photoId)) {
                            ((SnapPhotoListItem) listItem).model.IsLikedPhoto = isLiked;

                            if (isLiked) {
                                ((SnapPhotoListItem) listItem).model.LikeCount++;
                            } else {
                                ((SnapPhotoListItem) listItem).model.LikeCount--;
                            }

                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    private boolean mIsFromBookmark;


    /**
     * The location is kept in nearbyLocation, which doDownload uses for Geo when no district is
     * chosen, and the page load starts at once.
     */
    @Override
    public void onReceivedLocation(LocationTracker tracker, SnapLocation location) {
        nearbyLocation = location;
        doDownload();
    }

    @Override
    public void onFailedLocation(LocationTracker tracker) {
        // Without a location, the restored footer lets paging go on using any earlier location or
        // none.
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    /*
    * 切換TopicModel時的情況
    * */
    public void reloadWithDifferentTopic(TopicModel topic) {
        mStart = 0;
        mLoadGeneration++;
        mTopic = topic;
        mPhotos.clear();
        adapter.clear();

        adapter.add(headerItem);
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

}
