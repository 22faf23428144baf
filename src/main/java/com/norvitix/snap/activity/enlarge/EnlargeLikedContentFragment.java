/*
 * Pages through the users who liked one photo and shows them as FindUserListItem rows in the
 * inherited recycler view. doDownload asks for mRows users starting at mStartAt. On success the
 * rows go into both the adapter and mDownloadedItems, and mStartAt advances by the number
 * received. A full page installs the load-more item, whose onLoading calls doDownload again; a
 * short page removes it, which ends paging. Swipe refresh rewinds the adapter, cache and offset,
 * and requests tagged with this class are cancelled when the view is destroyed.
 */
package com.norvitix.snap.activity.enlarge;

import android.content.Context;
import android.os.Bundle;

import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.LikedUserApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.UserSession;

public class EnlargeLikedContentFragment extends OpenSnapRecyclerViewFragment {
    public static String TAG = "EnlargeLikedContentFragment";
    private static final String SNAP_PHOTO_ID = "snapPhotoId";
    /**
     * Offset of the next page to request; it always equals the number of rows received since the
     * last refresh.
     */
    private int mStartAt = 0;
    /**
     * Rows asked for per request; the same constant decides below whether another page may exist.
     */
    private int mRows = StoragePaths.pageSizeLarge;
    /**
     * Mirrors what has been added to the adapter; it gates load-more and decides when the empty
     * view is shown.
     */
    private ArrayList<FindUserListItem> mDownloadedItems = new ArrayList<FindUserListItem>();
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private Context mContext;
    private int mCityId;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private String snapPhotoId;

    public EnlargeLikedContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity(); //Prepare context for current fragment.
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        // The living city id is read once here and handed to every row built later.
        mCityId = mCityDetectionManager.getLivingCity().getCityId();

        mLoadMoreItem = new OpenSnapLoadMoreListItem(){

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                // An empty list means the first page has not arrived or returned nothing, so
                // scrolling onto the load-more item starts no extra request.
                if (mDownloadedItems.size() > 0) {
                    doDownload();
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                // mStartAt is unchanged after a failure, so retry asks for the same page again.
                doDownload();
            }
        };

        if (getArguments() != null) {
            // This key matches SNAP_PHOTO_ID, which is the key newInstance writes.
            snapPhotoId = getArguments().getString("snapPhotoId");
        }
    }



    @Override
    protected void onSwipeRefresh() {
        // Both lists are emptied and the offset rewound to 0 before the superclass handles the
        // refresh, so the next fetch starts again from the first page without duplicating rows.
        mAdapter.clear();
        mDownloadedItems.clear();
        mStartAt = 0;
        super.onSwipeRefresh();
    }


    @Override
    public void onDestroyView() {
        // Requests are tagged with this class when made, so this cancels every one still pending
        // for any instance before the views the callbacks would touch go away.
        SnapApi.getInstance().cancelRequests(EnlargeLikedContentFragment.class);
        super.onDestroyView();
    }

    @Override
    protected void doDownload() {

        // The load-more and preload triggers are switched off while a request is in flight, so
        // scrolling cannot start a second overlapping request for the same offset.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        SnapApi.getInstance().getLikedUsers(mContext, snapPhotoId, mStartAt, mRows,
                EnlargeLikedContentFragment.class, new ApiCallback<LikedUserApiModel>() {
                    @Override
                    public void onSuccess(int returnCode, int statusCode, byte[] rawData, LikedUserApiModel successObject) {
                        // Callbacks can arrive after the fragment has left its activity; the
                        // lookup below and the view updates need it attached.
                        if (getActivity() == null) {
                            return; //Fragment is disconnected.
                        }
                        List<FindUserListItem> _results = new ArrayList<FindUserListItem>();
                        for (int i = 0; i < successObject.users.size(); i++) {
                            UserModel model = successObject.users.get(i);
                            // The last argument is true only when the liked user is not the
                            // signed-in user.
                            _results.add(new FindUserListItem(getActivity(), model, EnlargeLikedContentFragment.this, mCityId, mLanguageManager.getLanguageCode().getLangCode(), (!UserSession.getUserId().equals(model.SnapUserId)) ));
                        }
                        mAdapter.addAll(_results);
                        mDownloadedItems.addAll(_results);
                        mStartAt += _results.size();
                        // With a page size of 20, say, 20 rows keep the load-more item and move
                        // mStartAt from 0 to 20, while 12 rows drop it and stop further paging.
                        if (_results.size() >= StoragePaths.pageSizeLarge) {
                            mAdapter.setLoading(mLoadMoreItem);
                        } else {
                            mAdapter.setLoading(null);
                        }
                        mRefreshLayout.setRefreshing(false);
                        mWaterfullView.notifyDataSetChanged();

                        // Only when no row has ever arrived since the last refresh is the
                        // user-type empty view shown.
                        if (mDownloadedItems.size() < 1) {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false);
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int returnCode, int statusCode, Exception exception, LikedUserApiModel failureObject) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The offset is left as it was, so pressing retry on the load-more item
                        // repeats the failed range.
                        mLoadMoreItem.showRetryButton();
                        mRefreshLayout.setRefreshing(false);
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds the fragment with the photo id in its arguments, where onCreate reads it back.
     */
    public static EnlargeLikedContentFragment newInstance(String snapPhotoId) {
        EnlargeLikedContentFragment fragment = new EnlargeLikedContentFragment();
        Bundle args = new Bundle();
        args.putString(SNAP_PHOTO_ID, snapPhotoId);
        fragment.setArguments(args);
        return fragment;
    }
}
