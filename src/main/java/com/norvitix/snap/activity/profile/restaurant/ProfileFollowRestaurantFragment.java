/*
 * Lists the restaurants a user follows inside the profile page, one page at a time. onCreateView
 * reads both user ids, takes the ProfileFragment found by tag as the header-effect host, and seeds
 * the adapter with a header spacer and the load-more row. doDownload, which this class never calls
 * itself, fetches the page that starts at mStartAt. Each reply either appends rows and advances
 * mStartAt, ends paging, or shows an empty view. A failure leaves a retry button. The scroll
 * listener set in onViewCreated uses the same host and headerItem.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.UserSession;

/**
 * Profile follow tab listing, page by page, the restaurants a user follows, each with its photos,
 * under the profile header.
 */
public class ProfileFollowRestaurantFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    private static final String ARG_SSO_USER_ID = "sso_user_id";
    private static final String ARG_SNAP_USER_ID = "snap_user_id";

    /**
     * The first adapter row is a spacer sized from the sticky tab bar padding. It is also handed
     * to the scroll listener.
     */
    public HeaderImageEffectItem headerItem;
    private HeaderImageEffectHost mHeaderEffectHost;
    private String mSsoUserId;
    private String mSnapUserId;
    /**
     * The offset of the next page, equal to the number of restaurants received so far. It is reset
     * to 0 only when a new view is built.
     */
    private int mStartAt = 0;
    private int mRows = StoragePaths.pageSize;
    /**
     * Every row loaded so far. It is used only to tell an empty first reply apart from an empty
     * later page.
     */
    private ArrayList<RestaurantPhotoListItem> listItems = new ArrayList<RestaurantPhotoListItem>();

    public static ProfileFollowRestaurantFragment newInstance(String ssoUserId, String snapUserId) {
        ProfileFollowRestaurantFragment fragment = new ProfileFollowRestaurantFragment();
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
            if (getArguments() != null) {
                mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
                mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            }
            // When no fragment carries the tag, mHeaderEffectHost stays unset and the scroll
            // listener receives null.
            ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (profileFragment != null) {
                mHeaderEffectHost = profileFragment;
            }
            mStartAt = 0;
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Links list scrolling to the profile header through the host, this client and headerItem.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        mWaterfullView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, which is the tag doDownload passes. The
        // getActivity() null checks in the callback cover replies that still arrive after the
        // fragment is detached.
        SnapApi.getInstance().cancelRequests(ProfileFollowRestaurantFragment.class);
        super.onDestroyView();
    }

    @Override
    protected void doDownload() {
        // Requests mRows restaurants starting at offset mStartAt for mSsoUserId. mSnapUserId is
        // only passed on to the rows.
        SnapApi.getInstance().getFollowedPois(getActivity(), mSsoUserId, mStartAt, mRows, ProfileFollowRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int statusCode, int apiStatus, byte[] body, SearchRestaurantApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                if (result.poiModels.size() > 0) {
                    ArrayList<RestaurantPhotoListItem> items = new ArrayList<RestaurantPhotoListItem>();
                    for (PoiModel poi : result.poiModels) {
                        RestaurantPhotoListItem item = new RestaurantPhotoListItem(poi, mSnapUserId, mSsoUserId, getActivity(), ProfileFollowRestaurantFragment.this, null);
                        // The flag is set before initSubItem so that call already sees it.
                        item.isProfileFollow = true;
                        item.initSubItem();
                        items.add(item);
                    }
                    listItems.addAll(items);
                    mAdapter.addAll(items);
                    // A full page keeps load-more; a short one ends paging.
                    mStartAt += result.poiModels.size();
                    // Example with mRows 20: a first reply of 20 sets mStartAt to 20 and keeps the
                    // row. A next reply of 7 sets mStartAt to 27 and sets the loading row to null.
                    mAdapter.setLoading(result.poiModels.size() >= mRows ? mLoadMoreItem : null);
                } else if (listItems.isEmpty()) {
                    mAdapter.setLoading(null);
                    // Re-applies the host's current header height before the empty view is
                    // positioned from it.
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    // The user's own profile gets its own message. The ids are compared ignoring
                    // case.
                    int message = mSsoUserId.equalsIgnoreCase(UserSession.getSsoUserId()) ? R.string.no_result_profile_follow_poi : R.string.no_result_common_sorry_no_result;
                    // The empty view is offset by the host's header height so it sits below the
                    // header.
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_POI, mHeaderEffectHost.getHeaderHeight(), false, -1, message);
                    // headerItem is inserted at position 0 so the spacer comes first, above the
                    // empty view.
                    mAdapter.add(0, headerItem);
                } else {
                    mAdapter.setLoading(null);
                }
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int apiStatus, Exception error, SearchRestaurantApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // mStartAt is unchanged, so the retried page uses the same offset.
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
