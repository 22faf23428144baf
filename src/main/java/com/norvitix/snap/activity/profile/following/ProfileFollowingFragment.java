/*
 * Shows, in a profile tab, a paged list of the users a given account follows, with a header item
 * at the top and a load-more footer at the bottom. onCreateView seeds the adapter with the header
 * and footer and reads the account id, location and language. Each doDownload call fetches page
 * mPage, builds the list items on a background thread, appends them and decides whether more pages
 * remain. When the list belongs to the signed-in user, a local broadcast receiver keeps follow
 * states current or restarts the list from page 1.
 */
package com.norvitix.snap.activity.profile.following;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.FollowingApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ListItem;
import unnamed.SnapLegacyApiManager;
import unnamed.StoragePaths;
import unnamed.UserCache;
import unnamed.UserSession;
import unnamed.LanguageManager;
import unnamed.CityManager;

public class ProfileFollowingFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    /**
     * Page number of the next request; it starts at 1 and grows only after a non-empty page has
     * been appended.
     */
    private int mPage = 1;
    /**
     * Every item appended so far, used to tell an empty first page from an empty later page.
     */
    private ArrayList<FindUserListItem> listItems = new ArrayList<FindUserListItem>();
    public HeaderImageEffectItem headerItem;
    private String ssoUserID;
    private boolean updateCountByListener = false;
    private HeaderImageEffectHost mHeaderEffectHost;

    private int mCityId;
    private int mCountryId;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private String mLanguageCode;
    private ProfileFollowerFragment.OnFragmentInteractionListener mListener;

    /**
     * get instance
     *
     * @param productId ssoUserId
     */
    public static ProfileFollowingFragment newInstance(String productId) {
        ProfileFollowingFragment fragment = new ProfileFollowingFragment();
        Bundle args = new Bundle();
        args.putString("ssoUserID", productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root that still has a parent is detached and returned as is, skipping setup; if
        // there is no root or it has no parent, the view and adapter state are built fresh.
        if (mRootView != null && mRootView.getParent() != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);

            // The header item is created with the sticky tab bar padding as its extra height.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));

            mPage = 1;
            // The header goes in first so it is always item 0, ahead of any user rows.
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);

            if (getArguments() != null) {
                ssoUserID = getArguments().getString("ssoUserID");
            }

            // The header effect host is set only when a ProfileFragment is found under its tag;
            // otherwise mHeaderEffectHost stays null.
            ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (profileFragment != null) {
                mHeaderEffectHost = profileFragment;
            }

            mCityDetectionManager = new CityManager(getActivity().getApplicationContext());
            mLanguageManager = new LanguageManager(getActivity().getApplicationContext());
            // Living country, city and current language are cached here; the city id and language
            // code go into every followings request.
            mCountryId = mCityDetectionManager.getLivingCity().getCountryId();
            mCityId = mCityDetectionManager.getLivingCity().getCityId();
            mLanguageCode = mLanguageManager.getCurrentLanguage().getLangCode();
        }

        // The follow receiver is registered only when the listed account is the signed-in user,
        // and on every onCreateView, including the reuse path.
        if (ssoUserID != null && ssoUserID.equals(UserSession.getSsoUserId())) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Requests were tagged with this class in doDownload, so cancelling by class drops any
        // pending followings call once the view is gone.
        SnapLegacyApiManager.getInstance().cancelRequests(ProfileFollowingFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The scroll listener ties the host's header image effect to list scrolling, using
        // headerItem as the tracked header.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    protected void doDownload() {
        // Asks for page mPage of the account's followings, with the large page size, the cached
        // city and language, and this class as the request tag.
        SnapLegacyApiManager.getInstance().getFollowings(getActivity(), ssoUserID, StoragePaths.pageSizeLarge, mPage, mCityId, mLanguageCode, ProfileFollowingFragment.class, new ApiCallback<FollowingApiModel>() {
            @Override
            public void onSuccess(int code, int requestId, byte[] header, final FollowingApiModel result) {

                // A callback that arrives after the fragment has left its activity is ignored.
                if (getActivity() == null) {
                    return;
                }

                Log.v("ProfileFollowerFragment", "ProfileFollowerFragment " + (result.users != null ? result.users.size() : 0));

                if (result.users != null && result.users.size() > 0) {
                    // List items are built off the main thread; onPostExecute adds them and sets
                    // the footer.
                    new AsyncTask<Void, Void, ArrayList<FindUserListItem>>() {
                        @Override
                        protected ArrayList<FindUserListItem> doInBackground(Void[] objects) {
                            ArrayList<FindUserListItem> tempListItems = new ArrayList<>();
                            for (final UserModel user : result.users) {
                                FindUserListItem item;

                                // followings
                                if (UserSession.getSsoUserId().equals(ssoUserID))
                                    item = new FindUserListItem(getActivity(), user, ProfileFollowingFragment.this, mCityId, mLanguageManager.getCurrentLanguage().getLangCode(), !(UserSession.getSsoUserId().equals(user.SSOUserId)), mListener);
                                else
                                    item = new FindUserListItem(getActivity(), user, ProfileFollowingFragment.this, mCityId, mLanguageManager.getCurrentLanguage().getLangCode(), !(UserSession.getSsoUserId().equals(user.SSOUserId)));

                                // skip users the cache knows as no longer followed
                                UserModel u = UserCache.getInstance().getUser(user.SnapUserId);
                                // A user missing from the cache is kept; a cached user whose
                                // isFollowed is false is dropped, so an unfollow seen elsewhere
                                // hides the row.
                                if (u == null || u.isFollowed) {
                                    tempListItems.add(item);
                                }
                            }
                            return tempListItems;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<FindUserListItem> tempListItems) {
                            super.onPostExecute(tempListItems);
                            listItems.addAll(tempListItems);
                            mAdapter.addAll(tempListItems);
                            // Incremented only after a page with users has been appended, so the
                            // next call asks for the following page.
                            mPage++;

                            // The test uses the raw page size, not the filtered count: with a page
                            // size of 20, a page of 20 users keeps the footer even if the cache
                            // dropped all of them, while a page of 7 removes it.
                            if (result.users.size() >= StoragePaths.pageSizeLarge) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }.execute();

                } else if (listItems.size() < 1) {

                    mAdapter.setLoading(null);
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    // The own-profile case gets its own no-followings message; any other account
                    // gets the generic no-result message.
                    if (ssoUserID.equalsIgnoreCase(UserSession.getSsoUserId()))
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_following);
                    else
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                    // The header is put back at index 0 so it stays first once the empty view is
                    // shown.
                    mAdapter.add(0, headerItem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, int i1, Exception e, FollowingApiModel result) {
                if (getActivity() == null) {
                    return;
                }

                // mPage is not advanced on failure, so the footer's retry button asks for the same
                // page again.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the index of the first ProfileFollowerListItem in the adapter, or 0 when there is
     * none, so 0 is returned both for a match at the top and for no match.
     */
    private int getTopItemIndex() {
        for (int i = 0; i < this.mAdapter.getItemCount(); i++) {

            Object obj = this.mAdapter.get(i);

            if (obj instanceof ProfileFollowerListItem) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getHeaderPlaceHolder() {
        // The first child of the list view serves as the header placeholder.
        return this.mWaterfullView.getChildAt(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mListener is set only when the activity implements the follower fragment's interaction
        // interface; otherwise it stays null.
        if (activity instanceof ProfileFollowerFragment.OnFragmentInteractionListener) {
            mListener = (ProfileFollowerFragment.OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    private BroadcastReceiver userFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "followed" extra defaults to false, so a broadcast without it is treated as an
            // unfollow.
            String uid = intent.getStringExtra("id");
            boolean isFollow = intent.getBooleanExtra("followed", false);
            // Broadcasts are ignored while the adapter has no data.
            if (mAdapter == null || mAdapter.getDataCount() <= 0) {
                return;
            }

            boolean addNewCardFlag = true;
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                final ListItem listItem = mAdapter.get(i);
                if (listItem instanceof FindUserListItem) {
                    FindUserListItem metaObj = (FindUserListItem) listItem;
                    if (metaObj.user != null) {
                        // Rows are matched by SSO user id; each match has its follow flag updated
                        // in place, is rebound, and is reported to the listener.
                        if (metaObj.user.SSOUserId.equals(uid)) {
                            addNewCardFlag = false;

                            ((FindUserListItem) listItem).user.isFollowed = isFollow;
                            mAdapter.notifyItemChanged(i);
                            if (mListener != null) {
                                mListener.onFollowButtonClicked(uid, isFollow);
                            }
                        }
                    }
                }
            }
            // With no matching row, the listener is still told about the change once.
            if (addNewCardFlag && mListener != null) {
                mListener.onFollowButtonClicked(uid, isFollow);
            }

            // A change for a user not in the list resets paging to 1 and leaves only the header
            // and load-more footer in the adapter.
            if (addNewCardFlag) {
                // reload data
                mPage = 1;
                mAdapter.clear();
                mAdapter.add(headerItem);
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
            }
        }
    };
}
