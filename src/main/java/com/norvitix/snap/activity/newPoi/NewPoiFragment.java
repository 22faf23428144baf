/*
 * Lists new restaurants grouped under month headers, paged from RestaurantApi.getNewRestaurants
 * with StartAt and Rows. District, cuisine and landmark filters picked on the filter screen are
 * added to the request. Each page is appended to listItems, which holds every loaded row. The
 * adapter shows either all those rows or only the bookmarked restaurants, depending on the host's
 * spinner index. A load-more footer asks for the next page, and setPoiFilter resets paging and
 * starts again from zero. The host activity, through InteractionListener, shows the toolbar
 * spinner only while rows are displayed.
 */
package com.norvitix.snap.activity.newPoi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.NewRestaurantItemModel;
import com.norvitix.snap.lib.network.models.NewRestaurantTipsModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.NewRestaurantApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import unnamed.ListItemDecoration;
import unnamed.RestaurantApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.ViewAnimator;

public class NewPoiFragment extends OpenSnapSuperFragment implements View.OnClickListener {
    public final static String TAG = "NewPoiFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Offset of the next page: the number of restaurants loaded so far, header rows not counted.
     */
    public int startAt = 0;
    private WaterfullView restaurantListview;
    private ItemListAdapter mAdapter;
    private ArrayList<ListItem> listItems = new ArrayList<>();
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private LinearLayout mFilterLayout;
    private InteractionListener mListener;
    private ListItemClickListener<NewPoiListItem> itemOnClickListener;
    private ListItemClickListener<NewPoiListItem> bookmarkOnClickListener;
    /**
     * Spinner index from the host: 1 shows only bookmarked restaurants, any other value shows
     * everything loaded.
     */
    private int mCurrentSpinnerIndex;
    private TextView filterBtnLabel;
    /**
     * Last filter applied. It is handed back to the filter screen so that screen opens with the
     * current choices, and it is null until a filter arrives.
     */
    private Filter poiFilter;
    private DistrictsModel filterSelectedDistrict;
    private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
    private ArrayList<LandmarkModel> filterSelectedLandmarks;
    /**
     * yearMonth of the last group on the previous page, used to avoid repeating that month's
     * header at the start of the next page. It is null before the first page and after a filter
     * reset.
     */
    private String lastCellYearMonth;
    /**
     * True until the first response or spinner change. It keeps the empty view from showing before
     * any data has been asked for.
     */
    private boolean isFirstLoad = true;
    /**
     * Whether the last page came back full, so the footer may request another one.
     */
    private boolean hasMorePages = true;

    public NewPoiFragment() {
        // Required empty public constructor
    }

    public static NewPoiFragment newInstance(String param1, String param2) {
        NewPoiFragment fragment = new NewPoiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement InteractionListener, mListener stays null, and every
        // callback below checks it before use.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_poi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        restaurantListview = (WaterfullView) view.findViewById(R.id.restaurant_listview);
        mFilterLayout = (LinearLayout) view.findViewById(R.id.restaurant_filter_layout);
        filterBtnLabel = (TextView) view.findViewById(R.id.restaurant_filterDataLabel);
        mFilterLayout.setOnClickListener(this);
        if (mListener != null) {
            // The spinner stays hidden until a page with rows arrives, when onSuccess shows it.
            mListener.setShowSpinner(false);
        }

        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                // With 5 or fewer rows loaded, the footer does not request a page. This includes
                // the empty list before the first response, which comes from the explicit request
                // below.
                if (listItems.size() > 5)
                    requestRestaurantTips();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem retryView) {
                // startAt only advances on success, so a retry asks for the same page that failed.
                requestRestaurantTips();
            }
        };

        mAdapter = new ItemListAdapter();
        mAdapter.setLoading(mLoadMoreItem);
        restaurantListview.setAdapter(mAdapter);
        restaurantListview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks whether the filter bar is currently hidden, so each animation runs once per
            // change of scroll direction rather than on every scroll event.
            boolean isHidden;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up brings the filter bar back. Any other movement, including dy of 0,
                // hides it.
                if (dy < 0) {
                    if (isHidden) {
                        isHidden = false;
                        ViewAnimator.animate(mFilterLayout, 200, ViewAnimator.dpToPx(getResources(), 12.0F), true);
                    }
                } else {
                    if (isHidden) return;
                    isHidden = true;
                    ViewAnimator.animate(mFilterLayout, 200, ViewAnimator.dpToPx(getResources(), 12.0F), false);
                }
            }
        });
        restaurantListview.addItemDecoration(new ListItemDecoration());
        requestRestaurantTips();
        itemOnClickListener = new ListItemClickListener<NewPoiListItem>() {
            @Override
            public void onClickListener(NewPoiListItem item) {
                // Records the restaurant and living city ids before opening the detail screen for
                // the tapped restaurant.
                Tracker.getInstance().trackEventWithLabel(getActivity(), "SR2.Source", "New.POI.Listing",
                        String.format("POIID: %s; CityID:%s", item.mNewRestaurantModel.poiId + "", CityManager.getInstance(getActivity()).getLivingCityId()+""));
                Intent intent = new Intent();
                intent.setClass(getActivity(), Sr2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", item.mNewRestaurantModel.name);
                bundle.putInt("poiId", item.mNewRestaurantModel.poiId);
                // The district's regionId is passed as a string, or null when the item has no
                // district.
                bundle.putString("regionId", item.mNewRestaurantModel.district != null ? item.mNewRestaurantModel.district.regionId + "" : null);
                bundle.putString("gaLabel", "NewPOI");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        };

        bookmarkOnClickListener = new ListItemClickListener<NewPoiListItem>() {

            @Override
            public void onClickListener(NewPoiListItem item) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (restaurantListview != null) {
            // filterBtnLabel becomes visible only in setPoiFilter, so the screen name gains
            // ".Filter" once a filter with display text has been applied. The living city id is
            // appended in both cases.
            if (filterBtnLabel.getVisibility() == View.VISIBLE)
                Tracker.getInstance().trackScreen(getActivity(), ".NewPOI.Filter." + CityManager.getInstance(getActivity()).getLivingCityId());
            else
                Tracker.getInstance().trackScreen(getActivity(), ".NewPOI." + CityManager.getInstance(getActivity()).getLivingCityId());
        }
    }

    /**
     * Called by the host's back-stack listener when this fragment is shown again, so the toolbar
     * title matches this list.
     */
    public void onFragmentResume() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_new_poi));
    }

    /**
     * Builds and sends the request for the page starting at startAt. The district is added once,
     * and only if its name is non-empty. CategoryId and LandmarkId repeat once per selected
     * sub-cuisine and landmark. The same selections build a tracking label; for example, district
     * 5 with cuisines 7 and 9 gives "DistID: 5;CsnID:7,9;" followed by the city part.
     */
    private void requestRestaurantTips() {

        String msg = "";
        ArrayList<Pair<String, String>> parameters = new ArrayList<>();
        if (filterSelectedDistrict != null && !TextUtils.isEmpty(filterSelectedDistrict.name)) {
            parameters.add(new Pair<String, String>("DistrictId", filterSelectedDistrict.orDistrictId + ""));
            msg += "DistID: " + filterSelectedDistrict.orDistrictId + ";";
        }

        if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0) {
            msg += "CsnID:";
            for (int i = 0; i < filterSelectedSubCuisines.size(); i++) {
                SubCuisinesModel m = filterSelectedSubCuisines.get(i);
                parameters.add(new Pair<String, String>("CategoryId", m.cuisineId + ""));
                msg += m.cuisineId;
                if (i == filterSelectedSubCuisines.size() - 1) {
                    msg += ";";
                } else {
                    msg += ",";
                }
            }
        }

        if (filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0) {
            msg += "LndID:";
            for (int i = 0; i < filterSelectedLandmarks.size(); i++) {
                LandmarkModel m = filterSelectedLandmarks.get(i);
                parameters.add(new Pair<String, String>("LandmarkId", m.orLandmarkId + ""));
                msg += m.orLandmarkId;
                if (i == filterSelectedLandmarks.size() - 1) {
                    msg += ";";
                } else {
                    msg += ",";
                }
            }
        }
        parameters.add(new Pair<>("StartAt", "" + startAt));
        parameters.add(new Pair<>("Rows", "" + StoragePaths.pageSizeLarge));
        Map<String, String> header = new HashMap<>();
        // The regionId header and the "CityID:" label both carry the region id looked up from the
        // living city id.
        header.put("regionId", "" + CityManager.getInstance(getActivity()).getRegionIdByCityId(CityManager.getInstance(getActivity()).getLivingCityId()));
        String citymsg = "CityID:" + CityManager.getInstance(getActivity()).getRegionIdByCityId(CityManager.getInstance(getActivity()).getLivingCityId()) + ";";
        msg = msg + citymsg;
        // The event is tracked only when at least one filter part was added in front of the city
        // part.
        if (!msg.equals(citymsg))
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Filter.Source", "Filter.NewPOI", msg);
        RestaurantApi.getInstance().getNewRestaurants(getActivity(), parameters, header, new ApiCallback<NewRestaurantApiModel>() {
            @Override
            public void onSuccess(int statusCode, int requestId, byte[] responseBody, NewRestaurantApiModel responseModel) {
                Activity activity = getActivity();
                // A null activity means the fragment was detached while the request ran, so no
                // view is touched.
                if (activity == null) {
                    return;
                }
                // An empty page shows the empty view only when nothing is loaded yet; otherwise
                // the existing list stays as it is and paging ends.
                if (responseModel == null || responseModel.newPois == null || responseModel.newPois.size() <= 0) {
                    hasMorePages = false;
                    if (listItems.size() == 0) {
                        restaurantListview.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_new_poi);
                        restaurantListview.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.setShowSpinner(false);
                        }
                    } else if (mCurrentSpinnerIndex == 0) {
                        // Removes the footer so no further page is requested. In the bookmarked
                        // view the footer is already gone.
                        mAdapter.setLoading(null);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Each element is one month group, with its yearMonth and its pois.
                    ArrayList<NewRestaurantTipsModel> m_tips = responseModel.newPois;

                    ArrayList<ListItem> m_listItems = new ArrayList<ListItem>();
                    int itemCount = 0;
                    NewRestaurantTipsModel restarantTipsModel;
                    ArrayList<NewRestaurantItemModel> m_items;
                    boolean needShowHead = true;
                    boolean disableHead = false;

                    // Month headers are not shown for country 1
                    if (CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId() == 1) {
                        disableHead = true;
                    }
                    // Skip the first header when this page continues the month of the previous page
                    if (lastCellYearMonth != null && m_tips.get(0).yearMonth.equals
                            (lastCellYearMonth)) {
                        needShowHead = false;
                    }
                    for (int i = 0; i < m_tips.size(); i++) {
                        if (needShowHead && !disableHead)
                            m_listItems.add(new NewPoiHeaderListItem(m_tips.get(i)));
                        needShowHead = true;
                        restarantTipsModel = m_tips.get(i);
                        m_items = restarantTipsModel.pois;


                        for (int j = 0; j < m_items.size(); j++) {
                            NewPoiListItem m_Item = new NewPoiListItem(getActivity(), m_items.get(j), itemOnClickListener, bookmarkOnClickListener);
                            m_listItems.add(m_Item);
                            itemCount++;
                        }
                    }


                    // Saved so the next page can tell whether it continues this month.
                    lastCellYearMonth = m_tips.get(m_tips.size() - 1).yearMonth;
                    // In the bookmarked view new rows go only to listItems. They appear when the
                    // spinner returns to 0, which rebuilds the adapter from listItems.
                    if (mCurrentSpinnerIndex == 0) {
                        mAdapter.addAll(m_listItems);
                    }
                    listItems.addAll(m_listItems);
                    // Only restaurant rows count toward startAt, not headers. For example, two
                    // groups of 10 add 22 rows but advance startAt by 20.
                    startAt += itemCount;
                    // A full page means more may exist. If the last page is exactly full, one more
                    // request returns empty, which clears this flag and removes the footer.
                    hasMorePages = itemCount >= StoragePaths.pageSizeLarge;

                    if (mCurrentSpinnerIndex == 0) {
                        if (itemCount >= StoragePaths.pageSizeLarge) {
                            mAdapter.setLoading(mLoadMoreItem);
                        } else {
                            mAdapter.setLoading(null);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mListener != null && mAdapter.getDataCount() > 0) {
                        mListener.setShowSpinner(true);
                    }

                    // The filter bar follows whether the adapter holds any rows.
                    if (mAdapter.getDataCount() > 0) {
                        mFilterLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFilterLayout.setVisibility(View.GONE);
                    }
                }
                isFirstLoad = false;

            }

            @Override
            public void onFailure(int statusCode, int requestId, Exception e, NewRestaurantApiModel responseModel) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                isFirstLoad = false;
                // The footer turns into a retry button whose press calls requestRestaurantTips
                // again.
                mLoadMoreItem.showRetryButton();
                restaurantListview.notifyDataSetChanged();
                // The spinner is hidden only if nothing is displayed. Rows from earlier pages keep
                // it visible.
                if (mListener != null && mAdapter.getDataCount() == 0) {
                    mListener.setShowSpinner(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restaurant_filter_layout:
                Intent intent = new Intent();
                intent.setClass(getActivity(), GlobalFilterActivity.class);
                FilterCondition filterCondition = new FilterCondition(FilterCondition.FilterType.NewPoi);
                Bundle bundle = new Bundle();
                bundle.putParcelable("filterCondition", filterCondition);
                bundle.putParcelable("filter", poiFilter);
                intent.putExtras(bundle);
                // The host receives the chosen filter in setFilter, and with code 60001 it passes
                // the filter on to setPoiFilter. The current poiFilter goes along, null before the
                // first filter.
                getActivity().startActivityForResult(intent, 60001);
                getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R.anim.animation_activity_none);
                break;
        }

    }

    /**
     * Applies a filter from the filter screen and reloads from scratch. The label is updated only
     * when the filter yields display text; otherwise its earlier text and visibility stay. Paging
     * state is reset, and lastCellYearMonth is cleared so the first header of the new results is
     * shown.
     */
    public void setPoiFilter(Filter filter) {
        this.poiFilter = filter;
        filterSelectedDistrict = filter.selectedDistrict;
        filterSelectedLandmarks = filter.selectedLandmarks;
        filterSelectedSubCuisines = filter.selectedSubCuisines;
        String text = Filter.getFilterDisplayText(getActivity(), filter);
        if (!StringUtils.isEmpty(text)) {
            filterBtnLabel.setText(text);
            filterBtnLabel.setVisibility(View.VISIBLE);
        }
        mAdapter.clear();
        mAdapter.setLoading(mLoadMoreItem);
        restaurantListview.notifyDataSetChanged();
        startAt = 0;
        hasMorePages = true;
        lastCellYearMonth = null;
        listItems.clear();
        requestRestaurantTips();
    }

    public void onSpinnerItemSelected(int position) {
        if (mCurrentSpinnerIndex != position) {
            mCurrentSpinnerIndex = position;
        }

        /*
        * 1 = bookmarked items only
        * anything else = all loaded items
        * */
        switch (mCurrentSpinnerIndex) {
            case 1:
                ArrayList<ListItem> bookmarkOnly = new ArrayList<>();

                // The filter works on the adapter's current rows, not on listItems. Only
                // NewPoiListItem rows marked as bookmarked are kept, so month headers are dropped.
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    if (mAdapter.get(i) instanceof NewPoiListItem) {
                        NewPoiListItem item = (NewPoiListItem) mAdapter.get(i);
                        if (item.mNewRestaurantModel.hasBookmarked) {
                            bookmarkOnly.add(item);
                        }
                    }
                }
                mAdapter.clear();
                mAdapter.addAll(bookmarkOnly);
                // Without the footer, no further pages load while only bookmarked rows are shown.
                mAdapter.setLoading(null);
                restaurantListview.notifyDataSetChanged();

                // The empty view needs isFirstLoad false, so switching before the first response
                // shows a blank list rather than "no result".
                if (!isFirstLoad && bookmarkOnly.size() == 0) {
                    restaurantListview.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_new_poi);
                    restaurantListview.notifyDataSetChanged();
                    mFilterLayout.setVisibility(View.GONE);
                }

                isFirstLoad = false;
                break;
            case 0:
            default:
                mAdapter.clear();

                // Restores every loaded item and re-adds the footer while more pages remain.
                mAdapter.addAll(listItems);
                // Without this, returning from the bookmarked view would leave paging stopped even
                // when more pages exist.
                mAdapter.setLoading(hasMorePages ? mLoadMoreItem : null);
                restaurantListview.notifyDataSetChanged();

                if (!isFirstLoad && listItems.size() == 0) {
                    restaurantListview.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_new_poi);
                    restaurantListview.notifyDataSetChanged();
                    mFilterLayout.setVisibility(View.GONE);
                } else if (listItems.size() > 0) {
                    mFilterLayout.setVisibility(View.VISIBLE);
                }

                isFirstLoad = false;
                break;
        }
    }

    /**
     * Callbacks the host activity implements. setShowSpinner toggles the toolbar spinner, and
     * onFilterOpened switches the toolbar to the filter title.
     */
    public interface InteractionListener {
        void setShowSpinner(boolean visible);

        void onFilterOpened();
    }

}
