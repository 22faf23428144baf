/*
 * Shows a user's home-cooking photos as a paged staggered grid inside a profile screen, with a
 * header item first that works with a host fragment's header image effect. doDownload asks for one
 * page at a time from offset mStartAt with size mRows. Each page is appended both as list items
 * and to mPhotos, and the load-more item stays only after a full page. Local broadcasts keep the
 * shown items in step: the like and rating receivers patch items in place, while the reload
 * receiver, which lives for the whole attachment, resets paging when a shown photo changes and
 * tells the activity. Tapping a photo opens the enlarge screen with the whole mPhotos list and
 * that photo's position in it.
 */
package com.norvitix.snap.activity.profile.homeCooking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.DeviceIdProvider;
import unnamed.ImageUrlBuilder;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;

/**
 * Acts as the header-effect client, so the host can reach this list's header placeholder view
 * through getHeaderPlaceHolder.
 */
public class ProfileHomeCookingFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    /**
     * Offset of the next page to request; after each non-empty page it grows by that page's item
     * count.
     */
    private int mStartAt = 0;
    private int mRows = StoragePaths.pageSizeLarge;
    /**
     * Photo models in display order, kept in step with the photo list items so the enlarge screen
     * gets the whole list plus a position in it.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
    /**
     * Account id used for the download request; filled from the session in doDownload when no
     * argument was given.
     */
    private String ssoUserID;
    /**
     * Compared with the session user id only to label tracking and enlarge events as Self or
     * Others.
     */
    private String snapUserId;
    /**
     * Stays null unless the ProfileFragment is found by its tag in onCreateView; used for the
     * header height and the scroll listener.
     */
    private HeaderImageEffectHost mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;
    private ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener;
    private OnFragmentInteractionListener mListener;
    private ProfileHomeCookingReloadReceiver profileHomeCookingReloadReceiver;

    /**
     * Both ids go into the arguments bundle so they survive fragment recreation; onCreateView
     * reads them back.
     */
    public static ProfileHomeCookingFragment newInstance(String ssoUserID, String snapUserId) {
        ProfileHomeCookingFragment fragment = new ProfileHomeCookingFragment();
        Bundle args = new Bundle();
        args.putString("ssoUserID", ssoUserID);
        args.putString("snapUserId", snapUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileHomeCookingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view kept from an earlier creation is taken off its old parent and reused with
        // its items and loaded pages intact; only the else branch builds fresh state.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            headerItem = new HeaderImageEffectItem(mWaterfullView, this.getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            // Paging is reset, and the header item goes first in the adapter, ahead of any photo,
            // with the load-more item shown before the first page arrives.
            mStartAt = 0;
            mPhotos.clear();
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
            boolean isTablet = DeviceIdProvider.isTablet(getActivity());

            // Column count depends on the device: 4 on a large tablet, 3 on other tablets and 2 on
            // phones.
            if (isTablet) {
                boolean isLargeTablet = DeviceIdProvider.isLargeTablet(getActivity());
                if (isLargeTablet) {
                    mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                }
            } else {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            }

            if (getArguments() != null) {
                ssoUserID = getArguments().getString("ssoUserID");
                snapUserId = getArguments().getString("snapUserId");
            }
            // The host is looked up by tag in the activity's support fragment manager; if it is
            // absent, mHeaderEffectHost is left unset.
            ProfileFragment fragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (fragment != null) {
                mHeaderEffectHost = fragment;
            }
            photoOnClickListener = new ListItemClickListener<ProfileHomeCookingListItem>() {
                @Override
                public void onClickListener(ProfileHomeCookingListItem model) {

                    // The position is found by identity against mPhotos; it stays 0 when nothing
                    // matches, and because the loop never stops early the last identical entry
                    // wins.
                    int index = 0;
                    for (int i = 0; i < mPhotos.size(); i++) {
                        if (mPhotos.get(i) == model.model) {
                            index = i;
                        }
                    }
                    boolean isMyProfile = false;
                    if (snapUserId.equals(UserSession.getUserId())) {
                        isMyProfile = true;
                    }

                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Profile.self.and.others", "Enlarge.photo", "sr: " + ((isMyProfile) ? "Self" : "Others") + "; Homecooking");

                    // The tapped cell's image view and the same built URL are passed along with
                    // the position and the full photo list, so the enlarge screen can page through
                    // all photos.
                    startEnlargeActivity(model.currentViewHolder.imageView, ImageUrlBuilder.getInstance(getActivity()).buildUrl(model.model.PhotoUrl).url, index, mPhotos, "Profile.self.and.others", "Enlarge.photo", "sr: " + ((isMyProfile) ? "Self" : "Others") + "; Homecooking", EnlargeActivity.ScrollAction.NONE);
                }
            };
        }
        // Registration runs on every onCreateView, including the reuse path, and is paired with
        // the unregistering in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        return mRootView;
    }

    /**
     * Finds the first photo item whose SnapPhotoId equals the "photoId" extra, sets its Rating (5
     * if the extra is missing) and redraws only that position.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("photoId");
            int rate = intent.getIntExtra("rating", 5);

            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.get(i) instanceof ProfileHomeCookingListItem) {
                        ProfileHomeCookingListItem item = (ProfileHomeCookingListItem) mAdapter.get(i);
                        if (item.model.SnapPhotoId.equals(id)) {
                            item.model.Rating = rate;
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Ignores an empty id; otherwise every matching item gets the new liked flag and its LikeCount
     * moves by one, for example 3 becomes 4 on a like or 2 on an unlike.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String id = intent.getStringExtra("id");
            final boolean isLiked = intent.getBooleanExtra("liked", false);
            if (!StringUtils.isEmpty(id)) {
                if (mAdapter != null && mAdapter.getDataCount() > 0) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ListItem item = mAdapter.get(i);
                        if (item instanceof ProfileHomeCookingListItem && ((ProfileHomeCookingListItem) item).model != null && ((ProfileHomeCookingListItem) item).model.SnapPhotoId.equals(id)) {
                            ((ProfileHomeCookingListItem) item).model.IsLikedPhoto = isLiked;
                            if (isLiked) {
                                ((ProfileHomeCookingListItem) item).model.LikeCount++;
                            } else {
                                ((ProfileHomeCookingListItem) item).model.LikeCount--;
                            }
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pending page requests tagged with this class are cancelled before both receivers are
        // removed.
        SnapApi.getInstance().cancelRequests(ProfileHomeCookingFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        super.onDestroyView();
    }

    @Override
    protected void doDownload() {
        // Without a given id, the session's own SSO id is used, so the signed-in user's photos
        // load.
        if (StringUtils.isEmpty(ssoUserID)) {
            ssoUserID = UserSession.getSsoUserId();
        }
        // The class passed as the tag is the one cancelRequests uses in onDestroyView.
        SnapApi.getInstance().getHomeCooking(getActivity(), ssoUserID, mStartAt, mRows, ProfileHomeCookingFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int code, int resultCode, byte[] rawData, SearchPhotoApiModel result) {
                // Results that arrive after the fragment is detached are dropped.
                if (getActivity() == null)
                    return;
                if (result.photoModels.size() > 0) {
                    ArrayList<ListItem> newFeatureListItem = new ArrayList<ListItem>();
                    for (int i = 0; i < result.photoModels.size(); i++) {
                        ListItem item = new ProfileHomeCookingListItem(getActivity(), result.photoModels.get(i), photoOnClickListener);
                        newFeatureListItem.add(item);
                    }
                    mPhotos.addAll(result.photoModels);
                    mAdapter.addAll(newFeatureListItem);

                    // A full page means more may follow. For example, with mRows at 20, a 20-item
                    // page keeps the load-more item, while a 12-item page removes it.
                    mStartAt += newFeatureListItem.size();
                    if (result.photoModels.size() >= mRows) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                } else if (mPhotos.size() < 1) {
                    mAdapter.setLoading(null);

                    // Re-applies the host's current header height before that height is used for
                    // the empty view.
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    if (ssoUserID.equalsIgnoreCase(UserSession.getSsoUserId())) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_HOMECOOKING, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_home_cooking);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_HOMECOOKING, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                    }

                    // The header item is inserted again at position 0 after the empty view is set
                    // up.
                    mAdapter.add(0, headerItem);
                } else {
                    // An empty page after earlier ones marks the end of the list, so the load-more
                    // item is removed.
                    mAdapter.setLoading(null);
                }
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, int resultCode, Exception ex, SearchPhotoApiModel result) {
                if (getActivity() == null)
                    return;
                // On failure the offset is unchanged, so the retry button asks for the same page
                // again.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The scroll listener ties the list, the host, this client and the header item together;
        // headerItem and the host are assigned in onCreateView, which runs first.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first child currently laid out in the list, which is the header item's view
        // while the list is scrolled to its top.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike the like and rating receivers, this one is registered for the fragment's whole
        // attachment and removed in onDetach.
        profileHomeCookingReloadReceiver = new ProfileHomeCookingReloadReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileHomeCookingReloadReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));
        // The count-update callback is kept only when the activity implements the listener
        // interface.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering is skipped if onAttach never created the receiver.
        if (profileHomeCookingReloadReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileHomeCookingReloadReceiver);
        mListener = null;
    }

    /**
     * When the "snapphotoid" extra matches any shown photo, the list goes back to just the header
     * and load-more item at offset 0, and the activity is told to refresh its count. Ids that
     * don't match change nothing.
     */
    public class ProfileHomeCookingReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.norvitix.snap.profile.reload".equals(intent.getAction())) {
                String replySnapPhotoId = intent.getExtras().getString("snapphotoid");
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (mAdapter.get(i) instanceof ProfileHomeCookingListItem) {
                            if (((ProfileHomeCookingListItem) mAdapter.get(i)).model.SnapPhotoId.equals(replySnapPhotoId)) {
                                mStartAt = 0;
                                mPhotos.clear();
                                mAdapter.clear();
                                mAdapter.add(headerItem);
                                mAdapter.setLoading(mLoadMoreItem);
                                mWaterfullView.notifyDataSetChanged();
                                if (mListener != null) {
                                    mListener.onHomeCookingCountUpdated();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity to hear when the home-cooking list has been reset after
     * a change.
     */
    public interface OnFragmentInteractionListener {
        public void onHomeCookingCountUpdated();
    }
}
