/*
 * Shows a paged list of the followers of the user whose id is passed in the arguments, under a
 * header placeholder item whose scrolling drives a header image effect in a ProfileFragment found
 * by tag. doDownload requests page mPage for the saved city and language. Its results are turned
 * into FindUserListItem rows on a background task and appended, then the page counter moves on;
 * the load-more row stays only while full pages arrive. A local "broadcast_follow_user" broadcast
 * updates the follow state of matching rows and passes the change on to the host activity.
 * onDestroyView cancels requests and unregisters the receiver that onCreateView registers.
 */
package com.norvitix.snap.activity.profile.follower;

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
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.FollowerApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapLegacyApiManager;
import unnamed.StoragePaths;
import unnamed.UserCache;
import unnamed.UserSession;

public class ProfileFollowerFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Set only when a ProfileFragment is found under ProfileFragment.TAG.
     */
    private HeaderImageEffectHost mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;
    /**
     * One-based number of the next page to request. It is advanced only after a non-empty page has
     * been appended.
     */
    private int mPage = 1;
    private OnFragmentInteractionListener mListener;
    /**
     * Every row loaded so far. An empty response shows the empty view only when this list is
     * empty.
     */
    ArrayList<FindUserListItem> listItems = new ArrayList<FindUserListItem>();
    private int mCityId;
    private String mLanguageCode;

    private String ssoUserID;
    private LanguageManager mLanguageManager;

    /**
     * The id is stored under "ssoUserID" and read into ssoUserID the first time the view is built.
     */
    public static ProfileFollowerFragment newInstance(String id) {
        ProfileFollowerFragment fragment = new ProfileFollowerFragment();

        Bundle args = new Bundle();
        args.putString("ssoUserID", id);

        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFollowerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A retained root view that still has a parent is detached and reused as it is. Otherwise
        // the view is built afresh and the one-time setup below runs: header, page reset,
        // arguments, host lookup, city and language.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            // The header item is added before any row and gets the sticky tab bar padding as its
            // size.
            headerItem = new HeaderImageEffectItem(mWaterfullView,
                    getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));

            mPage = 1;
            mAdapter.add(headerItem);
            // Puts the load-more item at the end of the list before any data has arrived.
            mAdapter.setLoading(mLoadMoreItem);

            if (getArguments() != null) {
                ssoUserID = getArguments().getString("ssoUserID");
            }

            ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (profileFragment != null) {
                mHeaderEffectHost = profileFragment;
            }

            CityManager cityManager = new CityManager(getActivity().getApplicationContext());
            mLanguageManager = new LanguageManager(getActivity().getApplicationContext());
            // City and language are captured once here. Every later request, and the rows it
            // produces, use these values.
            mCityId = cityManager.getLivingCity().getCityId();
            mLanguageCode = mLanguageManager.getLanguageCode().getLangCode();
        }

        // Registered on every onCreateView and unregistered in onDestroyView, so the two stay
        // paired when the root view is reused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver,
                new IntentFilter("broadcast_follow_user"));


        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class, which is the tag doDownload passes, so no
        // callback arrives for a destroyed view.
        SnapLegacyApiManager.getInstance().cancelRequests(ProfileFollowerFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The scroll listener ties the list, the host fragment, this client and the header item
        // together to drive the header effect.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(
                mWaterfullView, mHeaderEffectHost, this, headerItem, null));

    }

    @Override
    protected void doDownload() {
        // Requests page mPage with StoragePaths.pageSizeLarge rows per page. The class is passed
        // as the tag that onDestroyView cancels by.
        SnapLegacyApiManager.getInstance().getFollowers(getActivity(), ssoUserID, StoragePaths.pageSizeLarge,
                mPage, mCityId, mLanguageCode, ProfileFollowerFragment.class, new ApiCallback<FollowerApiModel>() {

                    @Override
                    public void onSuccess(int httpStatusCode, int errorCode, byte[] headers,
                                          final FollowerApiModel parsedObject) {
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null. In that case it is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.v("ProfileFollowerFragment", "ProfileFollowerFragment "
                                + (parsedObject.users != null ? parsedObject.users.size() : 0));
                        if (parsedObject.users != null && parsedObject.users.size() > 0) {
                            // Row objects are built on a background task. The list and adapter are
                            // touched only in onPostExecute on the main thread.
                            AsyncTask<Void, Void, ArrayList<FindUserListItem>> task = new AsyncTask<Void, Void, ArrayList<FindUserListItem>>() {

                                @Override
                                protected ArrayList<FindUserListItem> doInBackground(Void... params) {

                                    ArrayList<FindUserListItem> models = new ArrayList<FindUserListItem>();
                                    for (UserModel userModel : parsedObject.users) {
                                        // The boolean argument is whether the row's user differs
                                        // from the session user. mListener is handed to every row.
                                        FindUserListItem findUserListItem = new FindUserListItem(
                                                getActivity(),
                                                userModel,
                                                ProfileFollowerFragment.this,
                                                mCityId,
                                                mLanguageManager.getLanguageCode().getLangCode(),
                                                !UserSession.getSsoUserId().equals(userModel.SSOUserId),
                                                mListener);
                                        // Take the follow state from the cached user, if any
                                        UserModel cachedUser = UserCache.getInstance().getUser(userModel.SnapUserId);
                                        // A cached copy of the user overrides the follow flag sent
                                        // by the server.
                                        if (cachedUser != null) {
                                            userModel.isFollowed = cachedUser.isFollowed;
                                        }
                                        models.add(findUserListItem);

                                    }

                                    return models;
                                }


                                @Override
                                protected void onPostExecute(ArrayList<FindUserListItem> models) {
                                    super.onPostExecute(models);
                                    // Rows go into both listItems and the adapter so the empty
                                    // check in later responses sees them.
                                    listItems.addAll(models);
                                    mAdapter.addAll(models);
                                    mPage++;
                                    // With a page size of N, a page of N rows keeps the load-more
                                    // item and a page of N-1 removes it, ending paging.
                                    if (parsedObject.users.size() >= StoragePaths.pageSizeLarge) {
                                        mAdapter.setLoading(mLoadMoreItem);
                                    } else {
                                        mAdapter.setLoading(null);
                                    }
                                    mWaterfullView.notifyDataSetChanged();
                                }
                            };

                            task.execute();

                        } else {
                            // no data
                            if (listItems.size() < 1) {
                                // no data, no show retry
                                mAdapter.setLoading(null);
                                // Reached only when no row has ever loaded. An empty page after
                                // earlier pages changes nothing and leaves the loading item as it
                                // was.
                                mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                                // The empty message depends on whether the listed followers belong
                                // to the session user, with the ids compared ignoring case.
                                if (ssoUserID.equalsIgnoreCase(UserSession.getSsoUserId())) {
                                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_follower);
                                } else {
                                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                                }
                                // The header item is inserted at position 0 again after the empty
                                // view is set.
                                mAdapter.add(0, headerItem);

                                mWaterfullView.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int httpStatusCode, int errorCode, Exception e,
                                          FollowerApiModel parsedObject) {
                        if (getActivity() == null) {
                            return;
                        }
                        // On failure the load-more row is kept but switched to its retry button.
                        mAdapter.setLoading(mLoadMoreItem);
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns whatever view is currently the list's first child.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional and stays null when the activity does not implement the
        // interface. Rows get it as it is, and the receiver checks it before use.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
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
            // The broadcast carries the user id under "id" and the new state under "followed",
            // which defaults to false.
            String ssoUserId = intent.getStringExtra("id");
            boolean followed = intent.getBooleanExtra("followed", false);
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                // Scans every adapter entry. Each matching row is updated and redrawn, and the
                // listener is called once per match.
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);

                    if (listItem instanceof FindUserListItem) {
                        // Rows with no user are skipped so the id comparison cannot fail on them.
                        if (((FindUserListItem) listItem).user == null) {
                            continue;
                        }
                        if (((FindUserListItem) listItem).user.SSOUserId.equals(ssoUserId)) {
                            ((FindUserListItem) listItem).user.isFollowed = followed;
                            mAdapter.notifyItemChanged(i);
                            if (mListener != null) {
                                mListener.onFollowButtonClicked(ssoUserId, followed);
                            }
                        }
                    }

                }
            }

        }
    };

    public interface OnFragmentInteractionListener {
        public void onFollowButtonClicked(String ssoUserId, boolean followed);
        public void onPoiFollowButtonClicked(boolean followed);
    }

}
