/*
 * Shows the reviews of one place as swipeable full-screen pages, one review per page, opening on
 * the page the user tapped. It starts from the reviews the caller already loaded, padded with
 * nulls up to the server total. When the user lands on an empty slot, it fetches the server page
 * that holds that index and writes the results into the shared list. isDownloadBusy allows one
 * request at a time, and isRequestAvailable records a request that came in while busy so the
 * callback can retry for the current position. Arguments are read in onCreate, which runs before
 * onViewCreated uses them.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2ReviewListApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.SnapApiClient;
import unnamed.StoragePaths;
import unnamed.Tracker;

public class Sr2ReviewDetailFragment extends OpenSnapRecyclerViewFragment {

    public static String TAG = Sr2ReviewDetailFragment.class.getSimpleName();

    /**
     * One entry per page index, where null means not downloaded yet. The adapter is given this
     * same list instance, so set() calls in the callback reach it once notifyDataSetChanged runs.
     */
    private ArrayList<ReviewApiModel> mData = new ArrayList<>();

    private int mPoiId;
    private int mCityId;
    private int mRegionId;
    private int mPosition;
    /**
     * Server-side total number of reviews, which becomes the adapter's page count.
     */
    private int mDataSize;

    private ViewPager mViewPager;
    private Sr2ReviewFragmentAdapter mViewPagerAdapter;

    /**
     * Set when a download is asked for while another is running; the callback checks it to decide
     * whether to fetch again.
     */
    private boolean isRequestAvailable = false;
    private boolean isDownloadBusy = false;

    @Override
    protected void doDownload() {

    }

    /**
     * regionId is parsed with Integer.parseInt here, so a non-numeric string throws
     * NumberFormatException before the fragment exists. The bundle keys must match the ones read
     * in onCreate.
     */
    public static Sr2ReviewDetailFragment newInstance(int poiId, String regionId, ArrayList<ReviewApiModel> reviewData, int position, int dataSize) {
        Sr2ReviewDetailFragment fragment = new Sr2ReviewDetailFragment();
        Bundle args = new Bundle();
        args.putInt("poi_id", poiId);
        args.putInt("mRegionId", Integer.parseInt(regionId));
        args.putParcelableArrayList("review_data", reviewData);
        args.putInt("position", position);
        args.putInt("size", dataSize);
        fragment.setArguments(args);
        return fragment;
    }

    public Sr2ReviewDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            mPoiId = args.getInt("poi_id");
            mRegionId = args.getInt("mRegionId");
            // A new ArrayList is built from the bundle's list, so the padding and set() calls
            // below change this copy and not the list the bundle returned.
            mData = new ArrayList<ReviewApiModel>(args.<ReviewApiModel>getParcelableArrayList("review_data"));
            mPosition = args.getInt("position");
            mDataSize = args.getInt("size");
            // If the city lookup throws, the error is only logged and mCityId stays 0, which then
            // appears in the tracked screen name.
            try {
                CityManager cityManager = CityManager.getInstance(getActivity());
                mCityId = cityManager.getCityIdByRegionId(mRegionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_review_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof Sr2Activity) {
            ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For city 5 and place 42 the screen name is ".SR2.Reviews.Detail.5.42".
        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Reviews.Detail." + mCityId + "." + mPoiId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager is used because the review pages are fragments nested inside
        // this one.
        mViewPagerAdapter = new Sr2ReviewFragmentAdapter(getChildFragmentManager());
        mViewPagerAdapter.dataSize = mDataSize;
        mViewPagerAdapter.data = mData;

        // Pads mData with nulls up to mDataSize so that every page index up to the server total has
        // a slot for mData.set() in the download callback.
        for (int i = mData.size(); i < mDataSize; i++) {
            mData.add(null);
        }
        mViewPager.setAdapter(mViewPagerAdapter);
        // false jumps straight to the tapped review without a scroll animation.
        mViewPager.setCurrentItem(mPosition, false);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;

                // Only a slot that is still null starts a download; pages that are already filled
                // only get tracked.
                if (mData.get(position) == null) {
                    downloadReviewList(mPoiId, mRegionId);
                }
                Tracker.getInstance().trackScreen(getActivity(), ".SR2.Reviews.Detail." + mCityId + "." + mPoiId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first fetch always runs for the starting position, even when that slot is already
        // filled.
        downloadReviewList(mPoiId, mRegionId);
    }

    /**
     * Both parameters are passed in, but the request is built from mPoiId, regionId and mPosition.
     * The target page is based on whichever position is current at call time.
     */
    private void downloadReviewList(int poiId, int regionId) {
        if (isDownloadBusy) {
            isRequestAvailable = true;
            return;
        }
        isDownloadBusy = true;
        // The page number is 1-based. With a page size of 20, position 45 gives floor(2.25) + 1 =
        // 3.
        final int page = (int) Math.floor(((float) mPosition) / StoragePaths.pageSizeLarge) + 1;
        SnapApiClient client = SnapApiClient.getInstance();
        client.loadPoiReviews(getActivity(), StoragePaths.pageSizeLarge, page, 1, mPoiId, "" + regionId, new ApiCallback<Sr2ReviewListApiModel>() {
            @Override
            public void onSuccess(int statusCode, int id, byte[] responseBody, Sr2ReviewListApiModel model) {
                // If the fragment has lost its activity, the busy flag is still cleared and the
                // result is dropped.
                if (getActivity() == null) {
                    isDownloadBusy = false;
                    return;
                }
                // This equals (page - 1) * pageSizeLarge. With page 3 and a size of 20 the offset
                // is 40, so the reviews fill slots 40, 41, and so on.
                int offset = page * StoragePaths.pageSizeLarge - StoragePaths.pageSizeLarge;
                for (int i = 0, iSize = model.reviews.size(); i < iSize; i++) {
                    mData.set(offset + i, model.reviews.get(i));
                }
                isDownloadBusy = false;
                // The user may have swiped while the request was running. A second fetch is made
                // only if one was asked for and the now-current slot is still empty.
                if (isRequestAvailable) {

                    if (mData.get(mPosition) == null) {
                        downloadReviewList(mPoiId, mRegionId);
                    }
                }
                mViewPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int id, Exception e, Sr2ReviewListApiModel model) {
                // The busy flag is cleared before the activity check, so a detached fragment
                // cannot leave later downloads blocked.
                isDownloadBusy =false;
                if (getActivity() == null) return;
                if (isRequestAvailable) {
                    if (mData.get(mPosition) == null) {
                        downloadReviewList(mPoiId, mRegionId);
                    }
                }

            }
        });
    }

}
