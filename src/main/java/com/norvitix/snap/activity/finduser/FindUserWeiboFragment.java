/*
 * Shows Weibo friends as user cards in a recycler fragment so the user can follow them. When the
 * platform reports a friend list, the nested result handler stores it and calls reload, which runs
 * doDownload. doDownload splits the friends' Weibo ids into batches, and requestWeiboUser searches
 * them one batch after another, adding users not yet followed to the adapter. mStart is shared
 * state: reload and swipe refresh set it to zero, and any response that arrives while it is still
 * zero clears the old cards. A local broadcast keeps the follow flags on shown cards in step, and
 * the search box filters the cards already loaded.
 */
package com.norvitix.snap.activity.finduser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.CountryCode;
import unnamed.FriendRecord;
import unnamed.LanguageManager;
import unnamed.ListItem;
import unnamed.LoadingDialog;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PlatformStatusListener;
import unnamed.PlatformType;
import unnamed.SnapApi;
import unnamed.SnsShareManager;
import unnamed.StringUtils;
import unnamed.UserCache;

/**
 * Acts as its own GetFriendsStatusCallBack, so the result handler can call reload and removeReload
 * on it.
 */
public class FindUserWeiboFragment extends OpenSnapRecyclerViewFragment implements GetFriendsStatusCallBack {
    /**
     * mCountryId and mCityId come from the living city in onCreateView and are sent with every
     * batch search; mCityId also goes to each card.
     */
    private int mCountryId;
    private int mCityId;
    private String mKeyword = "";
    /**
     * The most Weibo ids that doDownload joins into one batch string.
     */
    private int mPerpage = 100;
    /**
     * Number of users received so far in this load, counted before filtering; zero means the next
     * response clears the adapter, and after the last batch it decides whether the empty view
     * shows.
     */
    private int mStart = 0;
    /**
     * mLimit and mRows are passed unchanged to each searchUsersInWeibo call.
     */
    private int mLimit = 100;
    private int mRows = 100;

    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private Context mContext;

    /**
     * Shown while a Weibo login is started, and dismissed in reload or removeReload.
     */
    private LoadingDialog progressDialog;

    private FindUserWeiboResultHandler resultHandler;

    /**
     * One comma-separated id string per batch, rebuilt on each doDownload; the list index is the
     * batch index used by requestWeiboUser.
     */
    private ArrayList<String> weiboIdsList;

    @Override
    protected void doDownload() {
        // Load-more and preloading are turned off, because the request chain fetches every batch
        // instead.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        // Nothing is requested until the handler has stored a successful friend result; before
        // that the method leaves the list as it is.
        if (resultHandler != null && resultHandler.getFriendResultObject() != null){
            List<FriendRecord> weiboResultObject = (List<FriendRecord>)resultHandler.getFriendResultObject();
            if (weiboResultObject.size() > 0){
                weiboIdsList = new ArrayList<>();
                // Group the Weibo ids into comma-separated batches of at most mPerpage;
                // each following batch starts after the last id of the previous one
                int i = 0;
                do {
                    String uids = "";
                    // Example: with 250 friends and mPerpage 100, the first pass takes indices 0
                    // to 99 and leaves i at 99, the next takes 100 to 199, and the last takes 200
                    // to 249; i then equals size-1, so there are three batches, while exactly 100
                    // friends give one.
                    int itemIndex = weiboIdsList.isEmpty() ? 0 : i + 1;
                    for (int itemAdded = 0; itemIndex < weiboResultObject.size() && itemAdded < mPerpage; itemAdded++, itemIndex++){
                        uids += weiboResultObject.get(itemIndex).snsId+",";
                        i = itemIndex;
                    }
                    if (!StringUtils.isEmpty(uids)){
                        // Drops the trailing comma.
                        uids = uids.substring(0,uids.length()-1);
                    }
                    weiboIdsList.add(uids);
                } while (i != weiboResultObject.size()-1);
                requestWeiboUser(0);
            }else {
                // An empty friend list shows the no-result view without sending any request.
                mAdapter.setLoading(null);
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false,
                        R.string.no_result_find_user, R.string.no_result_find_user_sub);
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        }
    }

    /**
     * Batches are requested one at a time. The next one starts only after a successful response
     * while the fragment is still available. A failure ends the chain, and later batches are never
     * sent.
     */
    private void requestWeiboUser(final int currentindex){
        // Each request is tagged with this class, so onDestroyView can cancel those still pending.
        SnapApi.getInstance().searchUsersInWeibo(getActivity(), mKeyword, mCountryId, mCityId, 0, mLimit, mRows, 2,
                weiboIdsList.get(currentindex), FindUserWeiboFragment.class, new ApiCallback<SearchUserApiV3Model>() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawData, SearchUserApiV3Model response) {
                        // A detached fragment ignores the response, which also ends the chain.
                        if (getActivity() == null) {
                            return;
                        }
                        // Still zero means no earlier batch of this load returned users, so cards
                        // left from the previous load are cleared.
                        if (mStart == 0){
                            mAdapter.clear();
                        }
                        if (response.users.size() > 0) {
                            List<ListItem> cardList = new ArrayList<ListItem>();
                            for (int i = 0; i < response.users.size(); i++) {
                                UserModel snapUser = response.users.get(i);
                                UserModel cachedSnapUser = UserCache.getInstance().getUser(snapUser.SnapUserId);
                                // Users the cache marks as followed are left out; users missing
                                // from the cache are shown.
                                if (cachedSnapUser == null || !cachedSnapUser.isFollowed){
                                    cardList.add(new FindUserListItem(getActivity(), snapUser,FindUserWeiboFragment.this, mCityId,
                                            mLanguageManager.getCurrentLanguage().getLangCode(), true));
                                }
                            }
                            mAdapter.addAll(cardList);
                            // mStart counts users received across all batches.
                            mStart +=response.users.size();
                            if (currentindex < weiboIdsList.size()-1 && isFragmentAvailable()){
                                requestWeiboUser(currentindex + 1);
                            }
                        } else {
                            // An empty batch moves on to the next one; the empty view is shown
                            // only after the last batch if no batch returned users.
                            if (currentindex < weiboIdsList.size()-1 && isFragmentAvailable()){
                                requestWeiboUser(currentindex + 1);
                            } else if (mStart==0) {
                                mAdapter.setLoading(null);
                                mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false,
                                        R.string.no_result_find_user, R.string.no_result_find_user_sub);
                            }
                        }
                        // Every response, empty or not, stops the refresh spinner and redraws the
                        // list.
                        mRefreshLayout.setRefreshing(false);
                        mWaterfullView.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception error, SearchUserApiV3Model errorResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A failure only stops the spinner; cards from earlier batches stay.
                        mRefreshLayout.setRefreshing(false);
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }

    public static FindUserWeiboFragment newInstance(){
        return new FindUserWeiboFragment();
    }

    /**
     * Receives Weibo platform status events through SnsShareManager, keeps the last successful
     * friend result and passes outcomes to the fragment through GetFriendsStatusCallBack.
     */
    class FindUserWeiboResultHandler extends PlatformStatusListener{
        private GetFriendsStatusCallBack getFriendsStatusCallBack;
        private Object friendResultObject;

        public FindUserWeiboResultHandler(Activity activity) {
            super(activity);
        }

        public void setGetFriendsStatusCallBack(GetFriendsStatusCallBack getFriendsStatusCallBack) {
            this.getFriendsStatusCallBack = getFriendsStatusCallBack;
        }

        @Override
        public void getFriendsStatus(boolean success, Object friendResult, Object obj) {
            super.getFriendsStatus(success, friendResult, obj);
            // A failed report keeps the result stored earlier, and reload still runs, so the list
            // is rebuilt from that older result, or left as it is if none was stored.
            if (success){
                friendResultObject  = friendResult;
            }
            if (getFriendsStatusCallBack != null) {
                getFriendsStatusCallBack.reload();
            }
        }

        @Override
        public void loginStatus(PlatformType platformType, boolean success, Object obj) {
            super.loginStatus(platformType, success, obj);
            // A successful login refreshes the social profile; a failed one shows the connect
            // prompt through removeReload.
            if (success) {
                SnsShareManager.getInstance(FindUserWeiboFragment.this.getActivity()).refreshSocialProfile(mContext);
            }else{
                if (getFriendsStatusCallBack != null) {
                    getFriendsStatusCallBack.removeReload();
                }
            }
        }

        public Object getFriendResultObject() {
            return friendResultObject;
        }
    }

    /**
     * If the user is already logged in, it replays a successful login event so the profile refresh
     * runs at once; otherwise it shows the loading dialog and starts a Weibo login with country
     * code CN and auto-login turned off.
     */
    public void notifyFbLogin() {
        if (SnsShareManager.getInstance(getActivity()).isLoggedIn(getActivity())) {
            resultHandler.loginStatus(PlatformType.Weibo, true, null);
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
            SnsShareManager.getInstance(getActivity()).setAutoLoginEnabled(false);
            SnsShareManager.getInstance(getActivity()).login(getActivity(), new Handler(), CountryCode.CN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search box appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything the requests and the handler need is set up here, and onDestroyView undoes
        // each registration.
        mContext = getActivity();
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        mCountryId = mCityDetectionManager.getLivingCity().getCountryId();
        mCityId = mCityDetectionManager.getLivingCity().getCityId();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));

        progressDialog = new LoadingDialog(getActivity());

        resultHandler = new FindUserWeiboResultHandler(getActivity());
        resultHandler.setGetFriendsStatusCallBack(this);
        SnsShareManager.getInstance(getActivity()).addListener(resultHandler);
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending batch requests tagged with this class.
        SnapApi.getInstance().cancelRequests(FindUserWeiboFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialWeiboCallback(false);
        }
        if (resultHandler != null) {
            // Detaches the handler so that platform events no longer reach this fragment.
            SnsShareManager.getInstance(getActivity()).removeListener(resultHandler);
        }
        super.onDestroyView();
    }

    @Override
    public void reload() {
        // Clearing the adapter and zeroing mStart makes the coming batch chain start a fresh list.
        mAdapter.clear();
        mStart=0;
        doDownload();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void removeReload() {
        mAdapter.clear();
        mRefreshLayout.setRefreshing(false);
        // Shows the connection-type empty view in place of the no-result one, with its own title
        // string.
        mWaterfullView.setShowEmptyView(NoResultListitem.Type.FB_CONNECTION, 0, false,
                R.string.no_result_find_user_title, R.string.no_result_find_user_sub);
        mWaterfullView.notifyDataSetChanged();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onSwipeRefresh() {
        // Resets the count and the list before the base refresh, so the next load starts from an
        // empty list.
        mStart = 0;
        mAdapter.clear();
        super.onSwipeRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_find_user, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        View searchView = searchItem.getActionView();
        if (searchView instanceof SearchView) {
            ((SearchView) searchView).setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Queries of three or more characters filter the loaded cards; shorter ones,
                    // such as "ab", remove the filter.
                    if (query.length() > 2) {
                        mAdapter.setFilter(query);
                    } else {
                        mAdapter.flushFilter();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() > 2) {
                        mAdapter.setFilter(newText);
                    } else {
                        mAdapter.flushFilter();
                    }
                    // When the adapter reports no data, the no-result view is shown; it is not
                    // hidden again here when matches come back.
                    if (mAdapter.getDataCount() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false,
                                R.string.no_result_find_user, R.string.no_result_find_user_sub);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Keeps the follow state of shown cards in step with follow changes broadcast as
     * "broadcast_follow_user".
     */
    private BroadcastReceiver userFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userId = intent.getStringExtra("id");
            boolean isFollow = intent.getBooleanExtra("followed", false);
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem cardlistitem = mAdapter.get(i);
                    if (cardlistitem instanceof FindUserListItem) {
                        // Cards are matched by SSOUserId against the "id" extra; each match gets
                        // the "followed" flag, which defaults to false, and is redrawn.
                        if (((FindUserListItem) cardlistitem).user != null && ((FindUserListItem) cardlistitem).user.SSOUserId.equals(userId)) {
                            ((FindUserListItem) cardlistitem).user.isFollowed = isFollow;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
}
