/*
 * Pages one user's photos of a single place into a staggered grid. Each doDownload call requests
 * rows starting at mStartAt, appends the returned photos to the adapter and advances the offset.
 * It keeps the load-more footer only when a full page came back. A local "broadcast_LIKE_photo"
 * receiver keeps like flags and counts in step with other screens. The receiver is registered in
 * onViewCreated and released, together with pending requests, in onDestroyView.
 */
package com.norvitix.snap.activity.sr2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.View;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceIdProvider;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.UserSession;

public class AllPhotosFragment extends OpenSnapRecyclerViewFragment {
    /**
     * Keeps the place id and user id in the arguments bundle so they survive the fragment being
     * recreated.
     */
    public static AllPhotosFragment newInstance(int snapPoiId, String ssoUserId){
        AllPhotosFragment fragement = new AllPhotosFragment();
        Bundle args = new Bundle();
        args.putInt("snap_poi_id", snapPoiId);
        args.putString("sso_user_id", ssoUserId);
        fragement.setArguments(args);
        return fragement;
    }

    private int mSnapPoiId;
    private PoiModel mPoi;
    private int mCityId;
    /**
     * Offset of the next page to request; it grows by the number of items each successful page
     * adds.
     */
    private int mStartAt = 0;
    private int mRows = StoragePaths.pageSizeLarge;
    private String ssoUserId;

    public AllPhotosFragment(){

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mSnapPoiId = getArguments().getInt("snap_poi_id");
            ssoUserId = getArguments().getString("sso_user_id");
        }

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));

        // Column count: 4 on a tablet in landscape, 3 on a tablet in portrait, 2 on a phone.
        if(DeviceIdProvider.isTablet(getActivity())) {
            if(DeviceIdProvider.isLandscape(getActivity())){
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            } else {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            }
        } else {
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
        mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(likePhotoPickReceiver);
        // Cancels in-flight requests tagged with this class so their callbacks do not touch views
        // that no longer exist.
        SnapApi.getInstance().cancelRequests(AllPhotosFragment.class);
        super.onDestroyView();
    }
    @Override
    protected void doDownload() {
        List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        // Paging parameters are the current offset and a page size of StoragePaths.pageSizeLarge.
        parameters.add(new Pair<String, String>("startAt", "" + mStartAt));
        parameters.add(new Pair<String, String>("rows", "" + StoragePaths.pageSizeLarge));

        SnapApi.getInstance().getUserRestaurantAlbumByPoi(getActivity(), ssoUserId, String.valueOf(mSnapPoiId), parameters,
                AllPhotosFragment.class, new ApiCallback<SearchPhotoApiModel>() {
                    public void onSuccess(int requestCode, int sequenceNo, byte[] postData, SearchPhotoApiModel model) {
                        // A response that arrives after the fragment has detached is dropped.
                        if (getActivity() == null) {
                            return;
                        } else if(model != null && model.photoModels.size() > 0){
                            List<ListItem> listItemArrayList = new ArrayList();
                            for (PhotoModel photo : model.photoModels) {
                                SnapPhotoListItem listItem =  new SnapPhotoListItem(photo, getActivity(), model.photoModels, AllPhotosFragment.this, false);
                                listItemArrayList.add(listItem);
                            }
                            mAdapter.addAll(listItemArrayList);

                            // For a page size of 20: a first page of 20 photos moves mStartAt from
                            // 0 to 20 and keeps the footer; a next page of 7 moves it to 27 and
                            // removes the footer.
                            mStartAt += listItemArrayList.size();

                            // A full page suggests more data may follow, so the load-more footer
                            // stays; a short page means the end was reached.
                            if (model.photoModels.size() >= StoragePaths.pageSizeLarge) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                        } else {
                            // A null or empty result ends paging and shows the empty view;
                            // isSelfPage tells that view whether the album belongs to the
                            // signed-in user.
                            mAdapter.setLoading(null);
                            boolean isSelfPage = ssoUserId.equals(UserSession.getSsoUserId());
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, isSelfPage);
                        }

                        mWaterfullView.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int requestCode, int sequenceNo, Exception exception,
                                          SearchPhotoApiModel model) {
                        if (null == getActivity()) {
                            return;
                        }
                        // On failure the footer switches to a retry button instead of being
                        // removed, so the same offset can be requested again.
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Applies a like change from another screen: every adapter item whose photo id matches gets
     * its liked flag set, its LikeCount raised or lowered by 1, and its row redrawn.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String snapPhotoId = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);
            // Does nothing when the id is empty or the adapter has no data.
            if(!StringUtils.isEmpty(snapPhotoId) && mAdapter != null && mAdapter.getDataCount() > 0){
                for(int i = 0; i < mAdapter.getDataCount(); i ++){
                    ListItem item = (ListItem) mAdapter.get(i);
                    if(item instanceof SnapPhotoListItem && ((SnapPhotoListItem) item).model != null &&
                            ((SnapPhotoListItem) item).model.SnapPhotoId.equals(snapPhotoId)){
                        ((SnapPhotoListItem) item).model.IsLikedPhoto = isLiked;
                        if(isLiked){
                            ((SnapPhotoListItem) item).model.LikeCount += 1;
                        } else {
                            ((SnapPhotoListItem) item).model.LikeCount -= 1;
                        }

                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

}
