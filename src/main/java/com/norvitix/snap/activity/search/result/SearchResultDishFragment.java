/*
 * Runs the photo search for the dish tab and pages through the results. The adapter and load-more
 * row are made in onCreate, so they outlive the view. onViewCreated attaches them and asks for the
 * first page only when nothing is loaded yet. requestApi builds the query from the host
 * SearchResultActivity's tips, tags, district, landmarks and cuisines, together with this
 * fragment's filter fields. It uses mPhotos.size() as the offset. The filter setters only store
 * values; applyFilter clears the list and starts again from offset 0.
 */
package com.norvitix.snap.activity.search.result;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.SnapApi;
import unnamed.StoragePaths;

/**
 * Dish tab of the search result: the photos matching the search of SearchResultActivity, narrowed
 * by the dish filter, paged with a load-more row.
 */
public class SearchResultDishFragment extends OpenSnapSuperFragment {

    private ItemListAdapter mAdapter;
    private WaterfullView mWaterfullView;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Every photo loaded so far, shared with each row. Its size is the offset of the next page.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    /**
     * Copied into the label of each row built after it is set.
     */
    private String mGALabel = "";

    /**
     * Until a setter runs, the filter fields hold null, 0 or -1, and requestApi treats those
     * values as not set.
     */
    private DistrictsModel filterSelectedDistrict;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private Filter.SortBy filterSortBy;
    private int filterRating;
    /**
     * A value of -1 means no bound. Price is sent only when both bounds are set.
     */
    private int filterMinPrice = -1;
    private int filterMaxPrice = -1;

    public static SearchResultDishFragment newInstance(String param1, String param2) {
        SearchResultDishFragment fragment = new SearchResultDishFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setGALabel(String label) {
        mGALabel = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                // The first page is requested from onViewCreated and applyFilter.
                if (mPhotos.size() > 0) {
                    requestApi();
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                // mPhotos is unchanged after a failure, so a retry asks for the same offset again.
                requestApi();
            }
        };
        mAdapter = new ItemListAdapter();
        // The list starts with the loading row showing.
        mAdapter.setLoading(mLoadMoreItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_dish, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView = (WaterfullView) view.findViewById(R.id.search_result_dish_waterfulllist);
        mWaterfullView.setAdapter(mAdapter);
        // When the view is rebuilt with photos already loaded, it reuses them instead of asking
        // the server again.
        if (mPhotos.size() == 0) {
            requestApi();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, the same tag requestApi passes.
        SnapApi.getInstance().cancelRequests(SearchResultDishFragment.class);
        super.onDestroyView();
    }

    /**
     * These setters only store values. Every later requestApi reads them, including load-more
     * pages, so call applyFilter to restart from offset 0 with the new values.
     */
    public void setDistrict(DistrictsModel selectedDistrict) {
        filterSelectedDistrict = selectedDistrict;
    }

    public void setLandmarks(ArrayList<LandmarkModel> selectedLandmarks) {
        filterSelectedLandmarks = selectedLandmarks;
    }

    public void setCuisines(ArrayList<SubCuisinesModel> selectedSubCuisines) {
        filterSelectedSubCuisines = selectedSubCuisines;
    }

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
     * Drops the loaded photos and asks for the first page with the filter set through the setters.
     */
    public void applyFilter() {
        // Clearing mPhotos resets the next offset to 0.
        mPhotos.clear();
        mAdapter.clear();
        mAdapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
        requestApi();
    }

    /**
     * The search's own criteria come from SearchResultActivity; a filter choice replaces the
     * district, landmarks or cuisines it came with.
     */
    private void requestApi() {
        // The query is a list of pairs rather than a map because keys repeat. Each SearchBys is
        // added just before its SearchVals, so the nth of one matches the nth of the other.
        ArrayList<Pair<String, String>> query = new ArrayList<>();
        // The host activity must be a SearchResultActivity; any other host fails this cast.
        SearchResultActivity activity = (SearchResultActivity) getActivity();
        if (activity.selectedSearchTips != null) {
            for (SearchTipItemModel tip : activity.selectedSearchTips) {
                // DishName, Amenity and FreeTextTag tips are sent under their enum name. Every
                // other tip type is sent as Keyword.
                String searchBy = tip.tipsType == SearchTipItemModel.SearchTipsType.DishName
                        || tip.tipsType == SearchTipItemModel.SearchTipsType.Amenity
                        || tip.tipsType == SearchTipItemModel.SearchTipsType.FreeTextTag ? tip.tipsType.name() : "Keyword";
                query.add(new Pair<String, String>("SearchBys", searchBy));
                query.add(new Pair<String, String>("SearchVals", tip.name + ""));
            }
        }
        if (activity.selectedTag != null) {
            for (String tag : activity.selectedTag) {
                // Each selected tag is sent as its own SearchBys Tag pair.
                query.add(new Pair<String, String>("SearchBys", "Tag"));
                query.add(new Pair<String, String>("SearchVals", tag));
            }
        }

        // A filter district replaces the activity's district. A nearby district sends no district
        // id at all.
        DistrictsModel district = filterSelectedDistrict != null ? filterSelectedDistrict : activity.selectedDistrict;
        if (district != null && !district.isNearBy) {
            query.add(new Pair<String, String>("SnapDistrictIds", district.id + ""));
        }
        // The filter's landmarks are used only when that list is non-empty. An empty filter list
        // falls back to the activity's landmarks.
        ArrayList<LandmarkModel> landmarks = filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0 ? filterSelectedLandmarks : activity.selectedLandmarks;
        if (landmarks != null) {
            for (LandmarkModel landmark : landmarks) {
                query.add(new Pair<String, String>("SnapLandmarkIds", landmark.id + ""));
            }
        }
        // Cuisines follow the same rule as landmarks, and each one sends its cuisineId.
        ArrayList<SubCuisinesModel> cuisines = filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0 ? filterSelectedSubCuisines : activity.selectedSubCuisines;
        if (cuisines != null) {
            for (SubCuisinesModel cuisine : cuisines) {
                query.add(new Pair<String, String>("CuisineIds", cuisine.cuisineId + ""));
            }
        }

        // Only these two sort values are sent. Any other value, including null, adds no SortBy
        // pair.
        if (filterSortBy == Filter.SortBy.LikeCount) {
            query.add(new Pair<String, String>("SortBy", "LikeCount"));
        } else if (filterSortBy == Filter.SortBy.PublishTime) {
            query.add(new Pair<String, String>("SortBy", "PublishTime"));
        }
        // A rating is sent as a one-value range, as the topic dish tab does.
        if (filterRating != 0) {
            // For example, a rating of 4 is sent as Rating=4,4. A rating of 0 adds no rating
            // filter.
            query.add(new Pair<String, String>("Rating", filterRating + "," + filterRating));
        }
        // For example, setPrice(50, 200) sends Price=50,200. A -1 on either side sends nothing.
        if (filterMinPrice != -1 && filterMaxPrice != -1) {
            query.add(new Pair<String, String>("Price", filterMinPrice + "," + filterMaxPrice));
        }

        // The offset is the number of photos already loaded. With a page size of 20, it is 40
        // after two full pages.
        query.add(new Pair<String, String>("startAt", mPhotos.size() + ""));
        query.add(new Pair<String, String>("rows", StoragePaths.pageSize + ""));
        // The city is the living city from CityManager.
        query.add(new Pair<String, String>("cityId", CityManager.getInstance(getActivity()).getLivingCityId() + ""));

        // Uses the same cancel tag that onDestroyView cancels.
        SnapApi.getInstance().searchPhotos(getActivity(), query, SearchResultDishFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] body, SearchPhotoApiModel model) {
                if (getActivity() == null) {
                    return;
                }
                // A null model or an empty photo list counts as the end of the results.
                if (model != null && model.photoModels != null && model.photoModels.size() > 0) {
                    ArrayList<SnapPhotoListItem> items = new ArrayList<>();
                    for (PhotoModel photo : model.photoModels) {
                        SnapPhotoListItem item = new SnapPhotoListItem(photo, getActivity(), mPhotos, SearchResultDishFragment.this, false);
                        // Rows are marked as search results and carry the current mGALabel.
                        item.isSearchResult = true;
                        item.label = mGALabel;
                        items.add(item);
                    }
                    mPhotos.addAll(model.photoModels);
                    mAdapter.addAll(items);
                    // A full page means more may follow.
                    mAdapter.setLoading(model.photoModels.size() >= StoragePaths.pageSize ? mLoadMoreItem : null);
                } else {
                    mAdapter.setLoading(null);
                    // The empty view shows only when the adapter holds no items, as happens after
                    // an empty first page.
                    if (mAdapter.getItemCount() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, false, -1, R.string.no_result_search);
                    }
                }
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception e, SearchPhotoApiModel model) {
                if (getActivity() == null) {
                    return;
                }
                // Only the retry button is shown. The loading row is left as it was and mPhotos is
                // unchanged.
                mLoadMoreItem.showRetryButton(true);
            }
        });
    }
}
