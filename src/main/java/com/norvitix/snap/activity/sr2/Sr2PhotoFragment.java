/*
 * Shows a place's photos as three staggered-grid lists sorted by rating, by publish time, and by a
 * decor subtype, with only one list visible at a time. Each list has its own adapter, load-more
 * item, header item, cached item list and loading flag, all picked by a page id. A tab click stops
 * the other lists, aligns the shared header through scrollToFill, records the page and shows its
 * list. A load-more item set on an adapter calls downloadPhotos, which builds a query from the
 * shared mStartAt offset and the page's sort, then sends it through SnapApi with a ResponseHandler
 * bound to that page. The handler appends results and moves the offset. Local broadcasts patch
 * likes, ratings and deletions in the visible adapter.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2FooterListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceIdProvider;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;

/**
 * Implements HeaderImageEffectClient so the header effect host can reach the visible list through
 * getHeaderPlaceHolder and scrollToFill.
 */
public class Sr2PhotoFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient {

    /**
     * Page ids select one of the three parallel sets of members below; the load-more items pass
     * them as the literals 1, 0 and 2.
     */
    public static final int PHOTO_LATEST = 0;
    public static final int PHOTO_TASTE = 1;
    public static final int PHOTO_DECOR = 2;

    /**
     * Values sent as the SortDirection query parameter; only the rating list ever switches between
     * them.
     */
    public static final String SORT_DIRECTION_DESCENDING = "desc";
    public static final String SORT_DIRECTION_ASCENDING = "asc";

    /**
     * SortBy values: the rating list uses Rating, the latest list uses PublishTime, and the decor
     * request sends no SortBy at all.
     */
    private static final String SORT_BY_RATING = "Rating";
    private static final String SORT_BY_LATEST = "PublishTime";
    /**
     * One header item per list, always inserted as adapter item 0 and sized in onViewCreated.
     */
    public HeaderImageEffectItem headerItemTaste;
    public HeaderImageEffectItem headerItemLatest;
    public HeaderImageEffectItem headerItemDecor;
    /**
     * Captured by each OnScrollListener when onViewCreated runs, so it must be assigned before
     * then to receive forwarded scroll events.
     */
    public RecyclerView.OnScrollListener onScrollListener;
    /**
     * Passed through to the empty-result view when a list has no photos.
     */
    public PoiModel poiModel;
    private WaterfullView mRecyclerViewPhotosTaste;
    private WaterfullView mRecyclerViewPhotosLatest;
    private WaterfullView mRecyclerViewPhotosDecor;
    /**
     * Created with the fragment, not the view, because each adapter is also the key for its
     * requests: searchPhotos is given it and onDestroyView cancels by it.
     */
    private OpenSnapRecyclerViewAdapter mAdapterTaste = new OpenSnapRecyclerViewAdapter();
    private OpenSnapRecyclerViewAdapter mAdapterLatest = new OpenSnapRecyclerViewAdapter();
    private OpenSnapRecyclerViewAdapter mAdapterDecor = new OpenSnapRecyclerViewAdapter();
    /**
     * Adapter of the visible page, the only one the broadcast receivers search; null until
     * onViewCreated.
     */
    private OpenSnapRecyclerViewAdapter mCurrentAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItemTaste;
    private OpenSnapLoadMoreListItem mLoadMoreItemLatest;
    private OpenSnapLoadMoreListItem mLoadMoreItemDecor;

    /**
     * Set in downloadPhotos and cleared by ResponseHandler; while set, clicking to that tab does
     * not arm its load-more item again.
     */
    private boolean mIsLoadingTaste = false;
    private boolean mIsLoadingLatest = false;
    private boolean mIsLoadingDecor = false;

    /**
     * The rating list is shown first, so the first download in onViewCreated is for this page.
     */
    private int mCurrentPage = PHOTO_TASTE;
    private int mPoiId;
    /**
     * Region id kept as text; onCreate parses it with a fallback of 0 to look up the city id sent
     * in every request.
     */
    private String mRegionId;
    private int mCityId;
    /**
     * A single footer instance shared by all three adapters; each successful response removes it
     * and adds it back so it stays last.
     */
    private Sr2FooterListItem mFooterItem = new Sr2FooterListItem();

    //paging
    private int mStartAt = 0;
    /**
     * Starts descending and flips on every click of the rating tab while that tab is already
     * shown. mStartAt above is one offset shared by all three lists, so each tab switch reloads it
     * from that page's cached count.
     */
    private String mRatingDirection = SORT_DIRECTION_DESCENDING;

    /**
     * When true, a successful response empties that page's cached list before appending the new
     * items.
     */
    private boolean mShouldClearList = false;
    /**
     * Every item loaded so far for each page; its size becomes mStartAt when the user returns to
     * that tab.
     */
    private ArrayList<SnapPhotoListItem> mLatestItems = new ArrayList<>();
    private ArrayList<SnapPhotoListItem> mDecorItems = new ArrayList<>();
    private ArrayList<SnapPhotoListItem> mTasteItems = new ArrayList<>();

    /*********** animation members ***********/
    private HeaderImageEffectHost mHeaderEffectHost;

    /**
     * Set in onAttach only when the activity implements the interface; it is told once when the
     * rating list first lays out.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * Arguments go into the Bundle so Android can rebuild the fragment with them; onCreate reads
     * them back under the same keys.
     */
    public static Sr2PhotoFragment newInstance(int poiId, String regionId) {
        Sr2PhotoFragment fragment = new Sr2PhotoFragment();
        Bundle args = new Bundle();

        args.putInt("poiId", poiId);
        args.putString("regionId", regionId);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPoiId = getArguments().getInt("poiId");
            mRegionId = getArguments().getString("regionId");
        }

        // Requests filter by city as well as by place, so the city is resolved once from the
        // parsed region id.
        mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getCityIdByRegionId(
                StringUtils.toIntOrDefault(mRegionId, 0));

        // The parent fragment is found by its class's simple name as tag; if it is absent,
        // mHeaderEffectHost stays null and the header effect calls receive null.
        Sr2Fragment container = (Sr2Fragment) getActivity().getSupportFragmentManager().findFragmentByTag(Sr2Fragment.class.getSimpleName());
        if (container != null) {
            mHeaderEffectHost = container;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Receivers live only while the view exists; onDestroyView unregisters all three.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deletePhotoReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));

        return inflater.inflate(R.layout.fragment_sr2_photo, container, false);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deletePhotoReceiver);
        // Cancels every pending search tagged with each adapter, so no response arrives for a list
        // whose view is gone.
        SnapApi.getInstance().cancelRequests(mAdapterTaste);
        SnapApi.getInstance().cancelRequests(mAdapterLatest);
        SnapApi.getInstance().cancelRequests(mAdapterDecor);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerViewPhotosTaste = (WaterfullView) view.findViewById(R.id.waterfull_view_sr2_photo);
        mRecyclerViewPhotosLatest = (WaterfullView) view.findViewById(R.id.waterfull_view_sr2_photo_latest);
        mRecyclerViewPhotosDecor = (WaterfullView) view.findViewById(R.id.waterfull_view_sr2_photo_decor);

        // Tablets get 4 columns in landscape and 3 in portrait; phones keep the span count from
        // the layout.
        if (DeviceIdProvider.isTablet(getActivity())) {
            if (DeviceIdProvider.isLandscape(getActivity())) {
                ((StaggeredGridLayoutManager) mRecyclerViewPhotosTaste.getLayoutManager()).setSpanCount(4);
                ((StaggeredGridLayoutManager) mRecyclerViewPhotosLatest.getLayoutManager()).setSpanCount(4);
                ((StaggeredGridLayoutManager) mRecyclerViewPhotosDecor.getLayoutManager()).setSpanCount(4);

            } else {
                ((StaggeredGridLayoutManager) mRecyclerViewPhotosTaste.getLayoutManager()).setSpanCount(3);
                ((StaggeredGridLayoutManager) mRecyclerViewPhotosLatest.getLayoutManager()).setSpanCount(3);
                ((StaggeredGridLayoutManager) mRecyclerViewPhotosDecor.getLayoutManager()).setSpanCount(3);
            }

        }

        // Both the loading hook and the retry button fetch the next rating page; the literal 1 is
        // PHOTO_TASTE.
        mLoadMoreItemTaste = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                downloadPhotos(1);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                downloadPhotos(1);
            }
        };

        // The literal 0 is PHOTO_LATEST.
        mLoadMoreItemLatest = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                downloadPhotos(0);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                downloadPhotos(0);
            }
        };

        // The literal 2 is PHOTO_DECOR.
        mLoadMoreItemDecor = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                downloadPhotos(2);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                downloadPhotos(2);
            }
        };

        // The header item reserves room for both the page header and the sub-tab bar, so the first
        // photos start below them.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.sr2_page_header) + getResources().getDimensionPixelSize(R.dimen.sr2_photo_sub_tab_height);
        headerItemTaste = new HeaderImageEffectItem(mRecyclerViewPhotosTaste, headerHeight);
        headerItemLatest = new HeaderImageEffectItem(mRecyclerViewPhotosLatest, headerHeight);
        headerItemDecor = new HeaderImageEffectItem(mRecyclerViewPhotosDecor, headerHeight);
        // The header goes in first so it holds position 0 in every adapter; the empty-result path
        // later reinserts it at 0.
        mAdapterTaste.add(headerItemTaste);
        mAdapterLatest.add(headerItemLatest);
        mAdapterDecor.add(headerItemDecor);


        mRecyclerViewPhotosTaste.setAdapter(mAdapterTaste);
        mRecyclerViewPhotosLatest.setAdapter(mAdapterLatest);
        mRecyclerViewPhotosDecor.setAdapter(mAdapterDecor);
        // Matches mCurrentPage's starting value, so the receivers act on the rating list until
        // another tab is chosen.
        mCurrentAdapter = mAdapterTaste;


        // Each list gets its own listener bound to itself, sharing the header host, this fragment
        // as client, and the external listener.
        this.mRecyclerViewPhotosTaste.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosTaste, mHeaderEffectHost, this, onScrollListener));
        this.mRecyclerViewPhotosLatest.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosLatest, mHeaderEffectHost, this, onScrollListener));
        this.mRecyclerViewPhotosDecor.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosDecor, mHeaderEffectHost, this, onScrollListener));


        this.mRecyclerViewPhotosTaste.notifyDataSetChanged();
        this.mRecyclerViewPhotosLatest.notifyDataSetChanged();
        this.mRecyclerViewPhotosDecor.notifyDataSetChanged();


        // Runs once: after the rating list's first layout it notifies the activity and then
        // removes itself.
        mRecyclerViewPhotosTaste.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mListener != null) {
                    mListener.onPhotoListLayoutReady();
                }
                mRecyclerViewPhotosTaste.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Arming the load-more item starts the first download, for the rating page, which
        // mCurrentPage still holds here.
        mAdapterTaste.setLoading(getCurrentLoadMoreItem(mCurrentPage));
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public int getCurrentPage() {
        return mCurrentPage;
    }


    public String getRatingDirection() {
        return mRatingDirection;
    }


    /**
     * Activities that do not implement the interface leave mListener null, and the layout callback
     * is then skipped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }


    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }


    /********************
     * HeaderImageEffectClient
     ********************/

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first laid-out child view of the visible list, which is the header item's
        // view while that list is scrolled to its top.
        return getCurrentRecyclerView(mCurrentPage).getChildAt(0);
    }


    /**
     * INVISIBLE keeps the hidden lists laid out, so switching back shows them at their old scroll
     * position; an unknown id changes nothing.
     */
    public void setCurrentRecyclerViewVisible(int showPage) {

        if (showPage == PHOTO_TASTE) {
            mRecyclerViewPhotosTaste.setVisibility(View.VISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.INVISIBLE);
        } else if (showPage == PHOTO_LATEST) {
            mRecyclerViewPhotosTaste.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.VISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.INVISIBLE);
        } else if (showPage == PHOTO_DECOR) {
            mRecyclerViewPhotosTaste.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.VISIBLE);
        }

    }


    /**
     * This lookup and the three after it map a page id to that page's member and return null for
     * any other id.
     */
    public OpenSnapRecyclerViewAdapter getCurrentAdapter(int page) {
        OpenSnapRecyclerViewAdapter adapter = null;
        if (page == PHOTO_TASTE) {
            adapter = mAdapterTaste;
        } else if (page == PHOTO_LATEST) {
            adapter = mAdapterLatest;
        } else if (page == PHOTO_DECOR) {
            adapter = mAdapterDecor;
        }
        return adapter;
    }


    public WaterfullView getCurrentRecyclerView(int page) {
        WaterfullView recyclerView = null;
        if (page == PHOTO_TASTE) {
            recyclerView = mRecyclerViewPhotosTaste;
        } else if (page == PHOTO_LATEST) {
            recyclerView = mRecyclerViewPhotosLatest;
        } else if (page == PHOTO_DECOR) {
            recyclerView = mRecyclerViewPhotosDecor;
        }
        return recyclerView;
    }


    public OpenSnapLoadMoreListItem getCurrentLoadMoreItem(int page) {
        OpenSnapLoadMoreListItem item = null;
        if (page == PHOTO_TASTE) {
            item = mLoadMoreItemTaste;
        } else if (page == PHOTO_LATEST) {
            item = mLoadMoreItemLatest;
        } else if (page == PHOTO_DECOR) {
            item = mLoadMoreItemDecor;
        }
        return item;
    }


    public HeaderImageEffectItem getCurrentHeaderItem(int page) {
        HeaderImageEffectItem item = null;
        if (page == PHOTO_TASTE) {
            item = headerItemTaste;
        } else if (page == PHOTO_LATEST) {
            item = headerItemLatest;
        } else if (page == PHOTO_DECOR) {
            item = headerItemDecor;
        }
        return item;
    }


    /**
     * Delegates to the page's header item, which aligns itself with the host; an unknown page does
     * nothing.
     */
    public void scrollToFill(final HeaderImageEffectHost host, final HeaderImageEffectClient client, int page) {
        HeaderImageEffectItem cleintItem = getCurrentHeaderItem(page);
        if (cleintItem != null) {
            cleintItem.scrollToFill(host, client);
        }
    }


    /**
     * Stops any fling on the two lists not being shown, so their listeners stop feeding scroll
     * deltas to the shared header.
     */
    private void stopScroll(int currentPage) {
        if (currentPage != PHOTO_TASTE) {
            mRecyclerViewPhotosTaste.stopScroll();
        }
        if (currentPage != PHOTO_LATEST) {
            mRecyclerViewPhotosLatest.stopScroll();
        }
        if (currentPage != PHOTO_DECOR) {
            mRecyclerViewPhotosDecor.stopScroll();
        }
    }


    /**
     * A repeat click on the rating tab re-sorts, and a click from another tab resumes that page's
     * paging. Both paths end by making rating the visible page.
     */
    public void onClickTaste() {
        final int currentPage = PHOTO_TASTE;
        stopScroll(currentPage);
        scrollToFill(mHeaderEffectHost, this, currentPage);
        // Already on this tab: cancel, flip the direction, and reload from offset 0.
        if (mCurrentPage == currentPage) {
            // The pending request is cancelled below, so its flag is cleared here rather than by
            // its handler.
            mIsLoadingTaste = false;
            SnapApi.getInstance().cancelRequests(mAdapterTaste);

            //切換排序方向 asc/desc
            if (mRatingDirection.equals(SORT_DIRECTION_ASCENDING)) {
                mRatingDirection = SORT_DIRECTION_DESCENDING;
            } else {
                mRatingDirection = SORT_DIRECTION_ASCENDING;
            }

            //清除所有之前的item
            mTasteItems.clear();
            // With the direction flipped, paging restarts at the first row of the new order.
            mStartAt = 0;
            mAdapterTaste.clear();
            mAdapterTaste.add(headerItemTaste);

            //再添加列表
            mAdapterTaste.setLoading(mLoadMoreItemTaste);
            mRecyclerViewPhotosTaste.notifyDataSetChanged();

        } else if (!mIsLoadingTaste) {
            mCurrentPage = PHOTO_TASTE;
            // Because mStartAt is shared, it is reset from this page's cache: with 40 rating items
            // cached, the next request asks from startAt 40.
            mStartAt = mTasteItems.size();
            mAdapterTaste.setLoading(mLoadMoreItemTaste);
            mRecyclerViewPhotosTaste.notifyDataSetChanged();
        }
        mCurrentPage = currentPage;
        mCurrentAdapter = mAdapterTaste;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }


    /**
     * The latest list has one fixed order, so a repeat click does not reload; only switching in
     * re-arms its load-more item.
     */
    public void onClickLatest() {
        final int currentPage = PHOTO_LATEST;
        stopScroll(currentPage);
        scrollToFill(mHeaderEffectHost, this, currentPage);
        // Same rule as the rating tab: skipped while a request for this page is still pending.
        if (mCurrentPage != currentPage && !mIsLoadingLatest) {
            mCurrentPage = PHOTO_LATEST;
            mStartAt = mLatestItems.size();
            mAdapterLatest.setLoading(mLoadMoreItemLatest);
            mRecyclerViewPhotosLatest.notifyDataSetChanged();
        }
        mCurrentPage = currentPage;
        mCurrentAdapter = mAdapterLatest;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }


    /**
     * Works like onClickLatest for the decor list.
     */
    public void onClickDecor() {
        final int currentPage = PHOTO_DECOR;
        stopScroll(currentPage);
        scrollToFill(mHeaderEffectHost, this, currentPage);
        if (mCurrentPage != currentPage && !mIsLoadingDecor) {
            mCurrentPage = PHOTO_DECOR;
            mStartAt = mDecorItems.size();
            mAdapterDecor.setLoading(mLoadMoreItemDecor);
            mRecyclerViewPhotosDecor.notifyDataSetChanged();

        }
        mCurrentPage = currentPage;
        mCurrentAdapter = mAdapterDecor;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }


    /**
     * Shorthand for scrollToFill using the stored host and this fragment as client.
     */
    private void scrollToFill(int page) {
        scrollToFill(mHeaderEffectHost, this, page);
    }


    /**
     * Forwards each event to the external listener, then turns the list's dy into the header
     * effect. If the helper reports a delta, the list is scrolled back by it.
     */
    class OnScrollListener extends RecyclerView.OnScrollListener {

        private HeaderImageEffectClient mHeaderEffectClient;
        private HeaderImageEffectHost mHeaderEffectHost;
        RecyclerView.OnScrollListener onScrollListener;

        private RecyclerView mParent;

        public OnScrollListener(RecyclerView recyclerView, HeaderImageEffectHost host, HeaderImageEffectClient client, RecyclerView.OnScrollListener onScrollListener) {
            this.mHeaderEffectHost = host;
            this.mHeaderEffectClient = client;
            this.mParent = recyclerView;
            this.onScrollListener = onScrollListener;
        }

        /**
         * Set just before this listener's own scrollBy, so the onScrolled that scrollBy produces
         * is skipped.
         */
        public boolean internalScroll = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            Log.d("jdoe", "rv dx:" + dx + ", dy:" + dy);

            if (onScrollListener != null) {
                onScrollListener.onScrolled(rv, dx, dy);
            }

            // scrolls triggered by the header effect itself are skipped once
            HeaderImageEffectItem item = getCurrentHeaderItem(mCurrentPage);
            // Checks the header item of the page shown now, not necessarily this list's. Both
            // flags are cleared so exactly one event is skipped.
            if (internalScroll || (item != null && item.internalScroll)) {
                internalScroll = false;
                if(item != null){
                    item.internalScroll = false;
                }

                return;
            }

            // A non-zero delta is undone on this list: for a delta of 30 the list is scrolled by
            // -30, back toward its top.
            int delta = HeaderImageEffectItem.getScrollEffectHelper(mHeaderEffectHost, mHeaderEffectClient, dy);

            if (delta != 0) {
                // Raised before scrollBy because scrollBy reports its movement through onScrolled
                // again.
                internalScroll = true;

                Log.d("jdoe", "scroll delta d:" + (-delta));
                mParent.scrollBy(0, -delta);
            }

        }
    }


    /*************** internal logic ***************/

    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String snapPhotoId = intent.getStringExtra("id");
            final boolean isLiked = intent.getBooleanExtra("liked", false);

            // Broadcasts without a photo id are ignored.
            if (!StringUtils.isEmpty(snapPhotoId)) {
                if (mCurrentAdapter != null && mCurrentAdapter.getDataCount() > 0) {
                    for (int i = 0; i < mCurrentAdapter.getDataCount(); i++) {
                        ListItem listItem = mCurrentAdapter.get(i);
                        if (listItem instanceof SnapPhotoListItem && ((SnapPhotoListItem) listItem).model != null) {
                            if (((SnapPhotoListItem) listItem).model.SnapPhotoId.equals(snapPhotoId)) {
                                ((SnapPhotoListItem) listItem).model.IsLikedPhoto = isLiked;
                                if (isLiked) {
                                    ((SnapPhotoListItem) listItem).model.LikeCount += 1;
                                } else {
                                    ((SnapPhotoListItem) listItem).model.LikeCount -= 1;
                                }
                                mCurrentAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            // A missing rating extra counts as 5; the search stops at the first matching item.
            int rating = intent.getIntExtra("rating", 5);
            if (mCurrentAdapter != null) {
                for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
                    if (mCurrentAdapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem item = (SnapPhotoListItem) mCurrentAdapter.get(i);
                        if (item.model.SnapPhotoId.equals(photoId)) {
                            item.model.Rating = rating;
                            mCurrentAdapter.notifyItemChanged(i);
                            return;
                        }
                    }

                }

            }

        }
    };
    /**
     * Removes the first item whose id matches the broadcast's snapphotoid from the visible
     * adapter, then refreshes that list.
     */
    private BroadcastReceiver deletePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Bundle b = intent.getExtras();
            String photoID = b.getString("snapphotoid");
            if (mCurrentAdapter != null) {
                for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
                    if (mCurrentAdapter.get(i) instanceof SnapPhotoListItem
                            && ((SnapPhotoListItem) mCurrentAdapter.get(i)).model.SnapPhotoId.equals(photoID)) {
                        mCurrentAdapter.remove(i);
                        getCurrentRecyclerView(mCurrentPage).notifyDataSetChanged();
                        return;
                    }
                }

            }
        }
    };


    /**
     * Builds the search query for one page and sends it. Every page sends the shared mStartAt
     * offset, the large page size, the city and the place id. Latest sorts by publish time
     * descending, rating sorts by rating in mRatingDirection with subtype 1, and any other id
     * falls through to decor with subtype 2 and no sort. The page's loading flag is raised before
     * sending.
     */
    private void downloadPhotos(int page) {

        ArrayList<Pair<String, String>> pairList = new ArrayList<>();

        OpenSnapRecyclerViewAdapter adapter;
        if (page == PHOTO_LATEST) {
            adapter = mAdapterLatest;
            mIsLoadingLatest = true;

            pairList.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            pairList.add(new Pair<String, String>("rows", String.valueOf(StoragePaths.pageSizeLarge)));
            pairList.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            pairList.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            pairList.add(new Pair<String, String>("SortBy", SORT_BY_LATEST));
            pairList.add(new Pair<String, String>("SortDirection", SORT_DIRECTION_DESCENDING));
        } else if (page == PHOTO_TASTE) {
            adapter = mAdapterTaste;
            mIsLoadingTaste = true;

            pairList.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            pairList.add(new Pair<String, String>("rows", String.valueOf(StoragePaths.pageSizeLarge)));
            pairList.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            pairList.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            pairList.add(new Pair<String, String>("SortBy", SORT_BY_RATING));
            pairList.add(new Pair<String, String>("SortDirection", mRatingDirection));
            pairList.add(new Pair<String, String>("PhotoSubtypes", String.valueOf(1)));
        } else {
            adapter = mAdapterDecor;
            mIsLoadingDecor = true;

            pairList.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            pairList.add(new Pair<String, String>("rows", String.valueOf(StoragePaths.pageSizeLarge)));
            pairList.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            pairList.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            pairList.add(new Pair<String, String>("PhotoSubtypes", String.valueOf(2)));
        }

        // The adapter tags the request for cancelRequests, and the handler keeps the page id, so a
        // reply updates its own list even if the user has switched tabs.
        SnapApi.getInstance().searchPhotos(getActivity(), pairList, adapter,
                new ResponseHandler(page));
    }


    /**
     * Returns the same field as getRatingDirection.
     */
    public String getRatingSortDirection() {
        return mRatingDirection;
    }


    /**
     * Applies one search reply to the page that asked for it, which may no longer be the page on
     * screen.
     */
    class ResponseHandler implements ApiCallback<SearchPhotoApiModel> {
        final int currentPage;


        public ResponseHandler(int currentPage) {
            this.currentPage = currentPage;
        }


        @Override
        public void onSuccess(int statusCode, int headerCode, byte[] content, SearchPhotoApiModel object) {
            // A reply that arrives after the fragment has left its activity is dropped, since the
            // code below needs the activity and resources.
            if (getActivity() == null) {
                return;
            }

            ArrayList<SnapPhotoListItem> itemList = new ArrayList<>();
            for (PhotoModel model : object.photoModels) {
                // Each item also gets the whole batch of models and this fragment, and is marked
                // as shown on this screen for this place and city.
                SnapPhotoListItem item = new SnapPhotoListItem(model, getActivity(), object.photoModels, Sr2PhotoFragment.this, false);
                item.isShowPoi = false;
                item.isSr2 = true;
                item.poiid = mPoiId;
                item.cityid = mCityId;
                itemList.add(item);
            }


            // Ends up as the page's cached item count after this batch is appended.
            int totalModels = 0;

            if (currentPage == PHOTO_DECOR) {

                if (mShouldClearList) {
                    mDecorItems.clear();
                }

                mDecorItems.addAll(itemList);
                totalModels = mDecorItems.size();
            } else if (currentPage == PHOTO_LATEST) {

                if (mShouldClearList) {
                    mLatestItems.clear();
                }
                mLatestItems.addAll(itemList);
                totalModels = mLatestItems.size();
            } else if (currentPage == PHOTO_TASTE) {

                if (mShouldClearList) {
                    mTasteItems.clear();
                }
                mTasteItems.addAll(itemList);
                totalModels = mTasteItems.size();
            }
            // The footer comes out first so the new items land before it; it is added back below.
            getCurrentAdapter(currentPage).remove(mFooterItem);
            if (object.photoModels.size() > 0) {
                getCurrentAdapter(currentPage).addAll(itemList);
                // For the page showing now, the offset becomes the number of items that page holds,
                // e.g. 0 + 20 = 20, so the next request asks from 20.
                if (currentPage == mCurrentPage) {
                    // Only the visible page moves the shared offset, so a late reply for a hidden
                    // page cannot change the offset that the visible page uses.
                    mStartAt = totalModels;
                }

                // A full page keeps the load-more item armed, while a short page ends paging. With
                // a page size of 20, a reply of 20 arms it again and a reply of 7 removes it.
                if (object.photoModels.size() >= StoragePaths.pageSizeLarge) {
                    getCurrentAdapter(currentPage).setLoading(getCurrentLoadMoreItem(currentPage));
                } else {
                    getCurrentAdapter(currentPage).setLoading(null);
                }

                mFooterItem.setColor(getResources().getColor(android.R.color.transparent));
            } else if (totalModels < 1) {
                mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                getCurrentRecyclerView(currentPage).setShowEmptyView(NoResultListitem.Type.DISH,
                        mHeaderEffectHost.getHeaderHeight(), true, R.string.no_result_photo, -1, poiModel);
                getCurrentAdapter(currentPage).add(0, getCurrentHeaderItem(currentPage));
                mFooterItem.setColor(getResources().getColor(R.color.listingBackground));
            } else {

                // An empty reply after earlier pages means the list is complete, so the load-more
                // item is dropped.
                mFooterItem.setColor(getResources().getColor(android.R.color.transparent));

                getCurrentAdapter(currentPage).setLoading(null);

            }

            getCurrentAdapter(currentPage).add(mFooterItem);

            getCurrentRecyclerView(currentPage).notifyDataSetChanged();

            // Cleared last, after the list is rebuilt, so a tab switch does not arm a second
            // request while this one is applied.
            setIsLoadingFalse();

        }


        @Override
        public void onFailure(int statusCode, int headerCode, Exception error, SearchPhotoApiModel object) {
            // Cleared before the detached check so the page's flag never stays set after a
            // failure.
            setIsLoadingFalse();
            if (getActivity() == null) {
                return;
            }
            // The retry button reruns downloadPhotos for this page through the load-more item's
            // onRetryPressed.
            getCurrentLoadMoreItem(currentPage).showRetryButton();
            getCurrentRecyclerView(currentPage).notifyDataSetChanged();
        }

        /**
         * Lowers the loading flag of the page this handler serves; any other id changes nothing.
         */
        private void setIsLoadingFalse() {
            switch (currentPage) {
                case PHOTO_LATEST:
                    mIsLoadingLatest = false;
                    break;
                case PHOTO_TASTE:
                    mIsLoadingTaste = false;
                    break;
                case PHOTO_DECOR:
                    mIsLoadingDecor = false;
                    break;
            }
        }

    }


    /**
     * Implemented by the host activity to be told when the photo list
     * has been laid out.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called once, after the rating list's first global layout.
         */
        public void onPhotoListLayoutReady();
    }


}
