/*
 * Paged user search in a recycler list: the search box resets the offset and keyword, clears the
 * list and sets the load-more row, and doDownload fetches the page at offset mStart for the
 * current keyword, country and city and appends FindUserListItem rows. The offset grows by the
 * number of users received, and a page shorter than mPerPageCount ends paging. A local broadcast
 * receiver, registered in onCreateView and removed in onDestroyView, updates the follow state of
 * rows already shown. Pending search requests tagged with this class are cancelled on each new
 * query and when the view is destroyed.
 */
package com.norvitix.snap.activity.finduser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.ListItem;
import unnamed.ApiCallback;
import unnamed.StringUtils;
import unnamed.SnapApi;
import unnamed.LanguageManager;
import unnamed.CityManager;
import unnamed.StoragePaths;

public class FindUserSuggestedFragment extends OpenSnapRecyclerViewFragment {

    private String mKeyWord;
    private int    mCountryId;
    private int mCityId;
    /**
     * Full-page size: a response with fewer users than this is treated as the last page.
     */
    private int mPerPageCount = 20;
    private Context mContext;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    /**
     * Offset of the next page; equals the number of users received since the last reset.
     */
    private int mStart = 0;
    private int mLimit = 20;
    private int mRows =  StoragePaths.pageSizeLarge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        // The living city's country and city ids are fixed here and sent with every search.
        mCountryId = mCityDetectionManager.getLivingCity().getCountryId();
        mCityId = mCityDetectionManager.getLivingCity().getCityId();

        setHasOptionsMenu(true);

        // Must be paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops late callbacks, which are also guarded by the getActivity() check.
        SnapApi.getInstance().cancelRequests(FindUserSuggestedFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        super.onDestroyView();
    }

    @Override
    protected void onSwipeRefresh() {
        // Empties the list before the base refresh repopulates it from the first page.
        mStart = 0;
        mAdapter.clear();
        super.onSwipeRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_find_user, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem.getActionView() instanceof SearchView) {
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submitted query always restarts from offset 0 with old rows cleared.
                    mStart = 0;
                    mKeyWord = query;
                    SnapApi.getInstance().cancelRequests(FindUserSuggestedFragment.class);
                    mAdapter.clear();
                    mAdapter.setLoading(mLoadMoreItem);
                    mWaterfullView.notifyDataSetChanged();
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Chinese text searches from one character, other text from three, and any
                    // text shorter than the last keyword also searches. Example: last keyword
                    // "anna", typing "an" (2 < 4) searches; "ab" with no earlier keyword does not.
                    if (!StringUtils.isEmpty(newText)) {
                        boolean shouldSearch;
                        if (StringUtils.containsChinese(newText)) {
                            shouldSearch = newText.length() > 0;
                        } else {
                            shouldSearch = newText.length() >= 3;
                        }
                        shouldSearch |= (mKeyWord != null && newText.length() < mKeyWord.length());
                        if (shouldSearch) {
                            mStart = 0;
                            mKeyWord = newText;
                            SnapApi.getInstance().cancelRequests(FindUserSuggestedFragment.class);
                            mAdapter.clear();
                            mWaterfullView.notifyDataSetChanged();
                            mAdapter.setLoading(mLoadMoreItem);
                        }
                    } else {
                        // Emptying the box resets the keyword to "" and reloads from the start.
                        mStart = 0;
                        mKeyWord = "";
                        SnapApi.getInstance().cancelRequests(FindUserSuggestedFragment.class);
                        mAdapter.clear();
                        mWaterfullView.notifyDataSetChanged();
                        mAdapter.setLoading(mLoadMoreItem);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void doDownload() {
        // Both load triggers are turned off while a request is in flight so no second page is
        // requested at the same time; success turns them back on only after a full page.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        SnapApi.getInstance().searchUsers(getActivity(), mKeyWord, mCountryId, mCityId, mStart, mLimit, mRows,
                FindUserSuggestedFragment.class, new ApiCallback<SearchUserApiV3Model>() {
            @Override
            public void onSuccess(int statusCode, int xRateLimit, byte[] rawResponseData, SearchUserApiV3Model model) {
                if (getActivity() == null)
                    return;
                // A response for offset 0 replaces any rows still in the list rather than
                // appending to them.
                if (mStart == 0)
                    mAdapter.clear();
                if (model.users.size() > 0) {
                    List<ListItem> listItem = new ArrayList<>();
                    for (int i = 0; i < model.users.size(); i++) {
                        UserModel userModel = model.users.get(i);
                        // Passing this fragment makes rows use the "sr: OR" and "FindUser.OR"
                        // tracking labels.
                        listItem.add(new FindUserListItem(getActivity(), userModel, FindUserSuggestedFragment.this, mCityId, mLanguageManager.getLanguageCode().getLangCode(), true));
                    }
                    mAdapter.addAll(listItem);
                    // Example: 20 users received from offset 0 make the next request start at 20.
                    mStart += model.users.size();
                    // Example: 13 users (fewer than 20) remove the load-more row and stop paging;
                    // exactly 20 keep it and restore the preload listener.
                    if (model.users.size() < mPerPageCount) {
                        mAdapter.setLoading(null);
                    } else {
                        mAdapter.setLoading(mLoadMoreItem);
                        mAdapter.setPreLoadListener(mPrepareLoadMoreListener);
                    }
                } else {
                    // The empty view appears only when the very first page is empty. An empty
                    // later page ends paging and keeps the rows already shown.
                    mAdapter.setLoading(null);
                    if (mStart == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false, R.string.no_result_find_user, R.string.no_result_find_user_sub);
                    }
                }
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int xRateLimit, Exception exception, SearchUserApiV3Model model) {
                if (getActivity() == null)
                    return;
                // Offset and rows are left unchanged, so a retry asks for the same page again.
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Takes no arguments; keyword and location are set later, in onCreateView and by the search
     * box.
     */
    public static FindUserSuggestedFragment newInstance() {
        FindUserSuggestedFragment fragment =  new FindUserSuggestedFragment();
        return fragment;
    }

    private BroadcastReceiver userFollowReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "followed" extra reads as false, which marks the user as not followed.
            String userId = intent.getStringExtra("id");
            boolean followed = intent.getBooleanExtra("followed", false);
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof FindUserListItem) {
                        if (((FindUserListItem) listItem).user == null) {
                            continue;
                        }
                        // Rows are matched by SSO id, the same id the follow listener reports;
                        // every matching row is updated and redrawn.
                        if (((FindUserListItem) listItem).user.SSOUserId.equals(userId)) {
                            ((FindUserListItem) listItem).user.isFollowed = followed;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

}
