/*
 * Shows a user's selfie photos in a two-column staggered grid inside the profile page.
 * onCreateView builds the list and adds a header spacer and the load-more row. It then reads the
 * user ids and takes the ProfileFragment found by tag as the header-effect host, which
 * onViewCreated ties to scrolling. doDownload fetches all selfies in one call. A successful reply
 * removes the loading row for good, then adds photo rows or an empty view. A failure puts the row
 * back with a retry button.
 */
package com.norvitix.snap.activity.profile.selfie;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.ListItem;
import unnamed.SnapApi;
import unnamed.UserSession;

/**
 * Profile tab listing a user's selfie photos in a staggered grid under the profile header. The
 * server sends them all in one reply, so there is no paging.
 */
public class ProfileSelfieFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    private static final String ARG_SSO_USER_ID = "sso_user_id";
    private static final String ARG_SNAP_USER_ID = "snap_user_id";

    public HeaderImageEffectItem headerItem;
    private HeaderImageEffectHost mHeaderEffectHost;
    private String mSsoUserId;
    private String mSnapUserId;
    /**
     * Holds the photos received so far. Every row gets this same list, and its emptiness tells an
     * empty first reply apart from later ones.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();

    public static ProfileSelfieFragment newInstance(String ssoUserId, String snapUserId) {
        ProfileSelfieFragment fragment = new ProfileSelfieFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSO_USER_ID, ssoUserId);
        args.putString(ARG_SNAP_USER_ID, snapUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same view reuse as the other profile tabs: a kept view is detached and returned as is.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
            // Two columns, scrolling vertically.
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            if (getArguments() != null) {
                mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
                mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            }
            ProfileFragment fragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (fragment != null) {
                mHeaderEffectHost = fragment;
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, the same tag doDownload passes to
        // getSelfie.
        SnapApi.getInstance().cancelRequests(ProfileSelfieFragment.class);
        super.onDestroyView();
    }

    @Override
    protected void doDownload() {
        // Only the user and the cancel tag are sent; there is no offset or row count.
        SnapApi.getInstance().getSelfie(getActivity(), mSsoUserId, ProfileSelfieFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, SearchPhotoApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // Removed before anything else, so any successful reply ends loading and no next
                // page is ever asked for.
                mAdapter.setLoading(null);
                if (result.photoModels != null && result.photoModels.size() > 0) {
                    ArrayList<ListItem> items = new ArrayList<ListItem>();
                    for (PhotoModel photo : result.photoModels) {
                        // Each item gets the shared mPhotos list, which is filled with this
                        // reply's photos right after the items are built.
                        items.add(new SnapPhotoListItem(photo, getActivity(), mPhotos, ProfileSelfieFragment.this, true));
                    }
                    mPhotos.addAll(result.photoModels);
                    mAdapter.addAll(items);
                } else if (mPhotos.isEmpty()) {
                    // Re-applies the host's current header height before the empty view is
                    // positioned from it.
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    // The user's own profile gets its own message. The ids are compared ignoring
                    // case.
                    int message = mSsoUserId.equalsIgnoreCase(UserSession.getSsoUserId()) ? R.string.no_result_profile_selfie : R.string.no_result_common_sorry_no_result;
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_SELFIE, mHeaderEffectHost.getHeaderHeight(), false, -1, message);
                    // headerItem is inserted at position 0 so the spacer comes first, above the
                    // empty view.
                    mAdapter.add(0, headerItem);
                }
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception error, SearchPhotoApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // Puts the load-more row back with a retry button. Nothing already loaded is
                // changed.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the list's first child view, which is headerItem's view while the list sits at
        // its top.
        return mWaterfullView.getChildAt(0);
    }
}
