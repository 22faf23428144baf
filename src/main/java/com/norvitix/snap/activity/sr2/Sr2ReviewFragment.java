/*
 * Lists the reviews of one place under a collapsing image header and loads further pages as the
 * user scrolls to the bottom. The load-more row calls downloadReviews, which appends each
 * non-empty page to both mReviewsData and the adapter and then advances mCurrentPage. Tapping a
 * review passes the whole loaded list, the tapped index and the server total to the host activity,
 * which opens the detail pager. The host activity must implement InteractionListener, or onAttach
 * throws. The header effect host is the fragment found under the tag "Sr2Fragment", and it stays
 * null if that fragment is absent.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.sr2.listItems.Sr2FooterListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2ReviewListApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.StoragePaths;
import unnamed.Tracker;

public class Sr2ReviewFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient {

    public String TAG = Sr2ReviewFragment.class.getSimpleName();

    private int mPoiId;
    /**
     * Kept as a string and parsed to an int, defaulting to 0, only for the city lookup.
     */
    private String mRegionId;

    private HeaderImageEffectHost mHeaderEffectHost;
    private WaterfullView mRecyclerViewReviews;
    public HeaderImageEffectItem headerItem;
    private OpenSnapRecyclerViewAdapter mAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    /**
     * The 1-based page to request next. It advances only after a page that contained reviews.
     */
    private int mCurrentPage = 1;
    private int mPerPageCount = 20;
    /**
     * The total count from the latest successful response. It is handed on as the detail pager's
     * page count.
     */
    private int mTotalData;
    /**
     * Every loaded review in list order. Its index equals the adapter index minus one, because the
     * header occupies adapter index 0.
     */
    private ArrayList<ReviewApiModel> mReviewsData = new ArrayList<>();

    /**
     * Removed and re-added after each page so that it always stays the last row.
     */
    private Sr2FooterListItem mFooterItem = new Sr2FooterListItem();

    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;

    private int mCityId;

    private InteractionListener mListener;

    public static Sr2ReviewFragment newInstance(int poiId, String regionId) {
        Sr2ReviewFragment fragment = new Sr2ReviewFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putString("regionId", regionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, a ClassCastException with a message naming the activity is thrown
            // instead.
            mListener = (InteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public Sr2ReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPoiId = getArguments().getInt("poiId");
            mRegionId = getArguments().getString("regionId");
        }

        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        // StringUtils.parseIntOrDefault returns 0 when mRegionId is null or not numeric.
        mCityId = mCityDetectionManager.getCityIdByRegionId(StringUtils.parseIntOrDefault(mRegionId, 0));

        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());

        // The cast throws if some other fragment class is registered under the same tag.
        Sr2Fragment fragment = (Sr2Fragment) getActivity().getSupportFragmentManager().findFragmentByTag("Sr2Fragment");
        if (fragment != null) {
            mHeaderEffectHost = fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerViewReviews = (WaterfullView) view.findViewById(R.id.waterfull_view_sr2_review);
        mAdapter = new OpenSnapRecyclerViewAdapter();
        // Both reaching the loading row and pressing retry request the next page through
        // downloadReviews.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                downloadReviews();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                downloadReviews();
            }
        };
        // The header is the first adapter row, which is why review rows start at index 1.
        headerItem = new HeaderImageEffectItem(mRecyclerViewReviews, getResources().getDimensionPixelSize(R.dimen.sr2_page_header));
        mAdapter.add(headerItem);
        // The load-more row is set before any data exists, so the first page is also requested
        // through it.
        mAdapter.setLoading(mLoadMoreItem);
        mRecyclerViewReviews.setAdapter(mAdapter);

        onReviewClickedListener = new ListItemClickListener<Sr2ReviewListItem>() {
            @Override
            public void onClickListener(Sr2ReviewListItem item) {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "SR2.Traffic", "Review.Details", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));

                // The tapped row's adapter index minus one for the header gives its index in
                // mReviewsData. For example, adapter index 3 gives position 2. The result is
                // clamped at 0.
                int position = mAdapter.indexOf(item) - 1;
                if (position < 0) position = 0;

                mListener.openReviewDetailFragment(mPoiId, mRegionId, mReviewsData, position, mTotalData);
            }
        };
        // onScrollListener is passed by its current value. Assigning the field later does not
        // change the listener built here.
        mRecyclerViewReviews.setOnScrollListener(HeaderImageEffectItem.createListener(mRecyclerViewReviews, mHeaderEffectHost, this, headerItem, onScrollListener));
    }

    /**
     * Requests page mCurrentPage with mPerPageCount items per page. Success and failure are both
     * ignored once the fragment has no activity.
     */
    private void downloadReviews() {
        SnapApiClient client = SnapApiClient.getInstance();
        client.loadPoiReviews(getActivity(), mPerPageCount, mCurrentPage, 1, mPoiId, "" + mRegionId, new ApiCallback<Sr2ReviewListApiModel>() {
            @Override
            public void onSuccess(int statusCode, int id, byte[] responseBody, Sr2ReviewListApiModel model) {
                if (getActivity() == null) return;
                if (model != null && model.reviews.size() > 0) {
                    mCurrentPage++;
                    List<Sr2ReviewListItem> listItems = new ArrayList<>();
                    mReviewsData.addAll(model.reviews);
                    mTotalData = model.total;
                    for (ReviewApiModel reviewApiModel : model.reviews) {
                        listItems.add(new Sr2ReviewListItem(reviewApiModel, getActivity(), onReviewClickedListener));
                    }
                    // The footer is taken out before the new rows are added, then put back below
                    // them.
                    mAdapter.remove(mFooterItem);
                    mAdapter.addAll(listItems);

                    // The load-more row is kept only when the page had at least pageSizeLarge
                    // reviews. A shorter page is treated as the last one and the row is cleared.
                    if (model.reviews.size() >= StoragePaths.pageSizeLarge) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                    // The footer is transparent when reviews are shown and uses the page
                    // background colour under the empty view.
                    mFooterItem.setColor(getResources().getColor(android.R.color.transparent));
                    mAdapter.add(mFooterItem);
                } else {
                    // An empty response shows the no-result view only when nothing has been loaded
                    // yet. After earlier pages, it only triggers the refresh below.
                    if (mReviewsData.size() < 1) {
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        mRecyclerViewReviews.setShowEmptyView(NoResultListitem.Type.REVIEW, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_sr2_reviews);
                        mAdapter.add(0, headerItem);
                        mFooterItem.setColor(getResources().getColor(R.color.pageBackground));
                        mAdapter.add(mFooterItem);
                    }

                }
                mRecyclerViewReviews.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int id, Exception e, Sr2ReviewListApiModel model) {
                if (getActivity() == null) return;
                // mCurrentPage is left unchanged on failure, so pressing retry asks for the same
                // page again.
                mLoadMoreItem.showRetryButton();
                mRecyclerViewReviews.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first attached child view. That view is the header row only while the top of
        // the list is on screen.
        return mRecyclerViewReviews.getChildAt(0);
    }

    private ListItemClickListener<Sr2ReviewListItem> onReviewClickedListener;
    public RecyclerView.OnScrollListener onScrollListener;

    /**
     * Implemented by the host activity. It receives the loaded reviews, the tapped index and the
     * server total.
     */
    public interface InteractionListener {
        void openReviewDetailFragment(int poiId, String mRegionId, ArrayList<ReviewApiModel> data, int position, int size);
    }
}
