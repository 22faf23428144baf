/*
 * Shows the signed-in user's home feed as a staggered photo grid, with status cards for unfinished
 * uploads placed above the photos. Pages are fetched through requestHomeFeed, and results arrive
 * in onSuccess or onFailure, which append, replace or offer a retry. Three local broadcasts keep
 * the shown like, rating and deletion state in step with other screens. Upload status updates from
 * PhotoUploadManager run syncNewsFeed, which merges the task database into the status cards and
 * turns finished uploads into photo items. The adapter and mPhotos are shared by all these paths
 * and are kept in the same order.
 */
package com.norvitix.snap.activity.home.following;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapSwipeRefreshLayout;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import unnamed.ApiCallback;
import unnamed.CacheInitializer;
import unnamed.CityManager;
import unnamed.DeviceIdProvider;
import unnamed.ImageUrlBuilder;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocalDataManager;
import unnamed.PhotoStatusUpdateListener;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadTask;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;

public class HomeFollowingFragment extends OpenSnapSuperFragment
        implements ApiCallback<SearchPhotoApiModel>, PhotoStatusUpdateListener {

    /**
     * Set by pull-to-refresh so that the next successful response replaces the feed instead of
     * appending to it; onSuccess and onFailure reset it.
     */
    private boolean dragToRefresh = false;
    private ArrayList<PhotoUploadTask> mUnfinishedTasks = new ArrayList<PhotoUploadTask>();
    /**
     * Status cards currently shown in the adapter, one per upload task; syncNewsFeed compares this
     * list with the task database.
     */
    private ArrayList<HomePhotoStatusListItem> mUploadingListItem = new ArrayList<HomePhotoStatusListItem>();
    private ItemListAdapter adapter;
    /**
     * Photo models in display order, handed whole to the enlarge viewer; the delete receiver and
     * photo-detail conversion edit it alongside the adapter.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    private ArrayList<SnapPhotoListItem> mPhotoItems = new ArrayList<>();
    private WaterfullView mWaterfullView;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private OpenSnapSwipeRefreshLayout mRefreshLayout;
    private Timer mStatusTimer;
    private BroadcastReceiver mPhotoStatusReceiver;
    private Context mContext;
    private OnFragmentInteractionListener mListener;

    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> photoLikedListener;

    private ListItemClickListener<SnapPhotoListItem> poiOnClickListener;
    private ListItemClickListener<SnapPhotoListItem> profileOnClickListener;

    /**
     * Reentrancy guard for syncNewsFeed; the second flag records that a sync was asked for while
     * one was running, so exactly one more pass runs afterwards.
     */
    private boolean isDBSyncBusy = false;
    private boolean isDBSyncRequestAvailable = false;
    private HomePhotoStatusListItem.PhotoStatusListItemListener uploadPhotoRetryListener;

    public HomeFollowingFragment() {
    }

    /**
     * Creates the upload manager lazily on first use, so it needs an attached activity the first
     * time; onCreate triggers that creation.
     */
    private PhotoUploadManager getPhotoUploadManager() {
        if (mPhotoUploadManager == null) {
            mPhotoUploadManager = PhotoUploadManager.create(getActivity(),
                    LocalDataManager.getInstance(getActivity()).getOpenHelper(),
                    CacheInitializer.buildProxy());
        }
        return mPhotoUploadManager;
    }

    private PhotoUploadManager mPhotoUploadManager;

    @Override
    public void onSuccess(int taskId, int logicCode, byte[] response, SearchPhotoApiModel responseData) {
        // A response can arrive after the fragment has left its activity; the views and listeners
        // below would then be stale.
        if (getActivity() == null) return;
        mRefreshLayout.setRefreshing(false);
        ArrayList<PhotoModel> recommendations = responseData.photoModels;
        ArrayList<SnapPhotoListItem> tmp = new ArrayList<>();
        adapter.setLoading(null);
        // On a pull-to-refresh the old page is dropped before the new one is added, so the
        // refreshed first page does not stack onto earlier pages.
        if (dragToRefresh) {
            adapter.clear();
            mPhotos.clear();
            dragToRefresh = !dragToRefresh;
            mRefreshLayout.setRefreshing(false);
        }
        if (recommendations != null) {
            for (PhotoModel r : recommendations) {
                SnapPhotoListItem item = new SnapPhotoListItem(r, getActivity(), photoOnClickListener, this);
                item.isHome = true;
                tmp.add(item);
            }
            // Status cards are rebuilt from the database on every page: clearTypes drops the old
            // ones so they are not duplicated, then the fresh set goes to the top, ahead of the
            // photos just appended.
            mPhotoItems.addAll(tmp);
            mUploadingListItem.clear();
            mUploadingListItem.addAll(getUnfinishedUploadingTaskItems());
            adapter.clearTypes(HomePhotoStatusListItem.class);
            adapter.addAll(0, mUploadingListItem);
            adapter.addAll(tmp);
            // The flag was already reset above, so the load-more footer stays whenever the page
            // held at least one photo; an empty page ends paging by removing the footer.
            if (recommendations.size() > 0 && !dragToRefresh)
                adapter.setLoading(mLoadMoreItem);
            else
                adapter.setLoading(null);

            if (adapter.getItemCount() == 0) {
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0,
                        true);
            }
            // Appended after the adapter so mPhotos keeps the same order as the photo items.
            mPhotos.addAll(recommendations);
        }
        mWaterfullView.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int taskId, int logicCode, Exception httpException, SearchPhotoApiModel responseData) {
        if (getActivity() == null) return;
        mRefreshLayout.setRefreshing(false);
        dragToRefresh = false;
        ArrayList<HomePhotoStatusListItem> tmp = getUnfinishedUploadingTaskItems();
        // Leaves the footer in the list with a retry button; pressing it calls onRetryPressed,
        // which pages again from the last shown photo.
        mLoadMoreItem.showRetryButton(true);
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Builds a fresh status card for each unfinished task in the upload database, each wired to
     * the retry listener; an empty database gives an empty list.
     */
    private ArrayList<HomePhotoStatusListItem> getUnfinishedUploadingTaskItems() {
        ArrayList<PhotoUploadTask> tasks = getPhotoUploadManager().getDatabase().getUnfinishedTasks();
        ArrayList<HomePhotoStatusListItem> tmp = new ArrayList<HomePhotoStatusListItem>();
        for (PhotoUploadTask photoUploadTask : tasks) {
            HomePhotoStatusListItem e = new HomePhotoStatusListItem(photoUploadTask, uploadPhotoRetryListener);
            tmp.add(e);
        }
        return tmp;
    }

    public static HomeFollowingFragment newInstance() {
        HomeFollowingFragment fragment = new HomeFollowingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies a like or unlike made elsewhere: every photo item with a matching id gets its liked
     * flag set and its count moved by one, then only that row is redrawn. A missing or empty id is
     * ignored.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean liked = intent.getBooleanExtra("liked", false);
            if (!StringUtils.isEmpty(id)) {
                if (adapter != null && adapter.getDataCount() > 0) {
                    for (int i = 0; i < adapter.getDataCount(); i++) {
                        ListItem item = adapter.get(i);
                        if (item instanceof SnapPhotoListItem) {
                            if (((SnapPhotoListItem) item).model != null && ((SnapPhotoListItem) item).model.SnapPhotoId.equals(id)) {
                                ((SnapPhotoListItem) item).model.IsLikedPhoto = liked;
                                if (liked) {
                                    ((SnapPhotoListItem) item).model.LikeCount++;
                                } else {
                                    ((SnapPhotoListItem) item).model.LikeCount--;
                                }
                                adapter.notifyItemChanged(i);

                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Updates the rating of the first photo item whose id matches; a broadcast without a rating
     * extra sets the rating to 5.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            int rating = intent.getIntExtra("rating", 5);
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem profileListItem = (SnapPhotoListItem) adapter.get(i);
                        if (profileListItem.model.SnapPhotoId.equals(photoId)) {
                            profileListItem.model.Rating = rating;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Drops a deleted photo from both the adapter and mPhotos, stopping at the first match so the
     * index used stays valid after removal.
     */
    private BroadcastReceiver deletePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extra = intent.getExtras();
            String photoId = extra.getString("snapphotoid");
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        if (((SnapPhotoListItem) adapter.get(i)).model.SnapPhotoId.equals(photoId)) {
                            // The same photo model is removed from mPhotos.
                            mPhotos.remove(((SnapPhotoListItem) adapter.get(i)).model);
                            adapter.remove(i);
                            mWaterfullView.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the POI results screen, passing name, numeric POI id and region id as extras under the
     * keys it reads.
     */
    protected void startSr2Activity(String poiName, int poiId, String orRegionId) {
        Intent sr2ActivityIntent = new Intent();
        sr2ActivityIntent.setClass(getActivity(), Sr2Activity.class);
        Bundle sr2ActivityBundle = new Bundle();
        sr2ActivityBundle.putString("name", poiName);
        sr2ActivityBundle.putInt("poiId", poiId);
        sr2ActivityBundle.putString("regionId", orRegionId);
        sr2ActivityIntent.putExtras(sr2ActivityBundle);
        startActivity(sr2ActivityIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The footer pages by sequence number: when it scrolls into view, the SeqNum of the last
        // data item asks for older records. If the last item is a status card or the list is
        // empty, no request is sent.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem currentViewHolder) {
                if (adapter.getDataCount() > 0) {
                    if ((adapter.get(adapter.getDataCount() - 1)) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem model = (SnapPhotoListItem) (adapter.get(adapter.getDataCount() - 1));
                        requestHomeFeed(model.model.SeqNum);
                    }
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem currentViewHolder) {
                if (adapter.getDataCount() > 0
                        && (adapter.get(adapter.getDataCount() - 1)) instanceof SnapPhotoListItem) {
                    SnapPhotoListItem model = (SnapPhotoListItem) (adapter.get(adapter.getDataCount() - 1));
                    requestHomeFeed(model.model.SeqNum);
                } else {
                    // no photo to page from, reload feed from the start
                    requestHomeFeed("");
                }
            }
        };
        adapter = new ItemListAdapter();
        // Kept so onDestroy and the retry listener can still reach the application context after
        // the fragment has left its activity.
        mContext = getActivity();
        // Registered once per fragment instance and unregistered in onDestroy, so status updates
        // also arrive while the view is torn down; onPhotoStatusUpdated then touches
        // mWaterfullView.
        mPhotoStatusReceiver = getPhotoUploadManager().registerStatusListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These three receivers are registered per view and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deletePhotoReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_following, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView = (WaterfullView) view.findViewById(R.id.home_following_waterfulllist);
        // Phones keep the span count set by the layout; tablets get three columns, or four on
        // large screens.
        if(DeviceIdProvider.isTablet(getActivity())){

            if(DeviceIdProvider.isLargeScreen(getActivity())){
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(4);
            }else{
                ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(3);
            }
        }

        mRefreshLayout = (OpenSnapSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Marks the refresh before the request so onSuccess knows to clear the old items when the
        // first page comes back.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dragToRefresh = true;
                requestHomeFeed("");
            }
        });
        // The footer starts in the list so the first scroll to the end can page further.
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.setAdapter(adapter);
        mWaterfullView.setSwipeRefreshLayout(mRefreshLayout);
        // The click and retry listeners below are read when onSuccess and
        // getUnfinishedUploadingTaskItems build items, so they must be set before the first
        // response is handled.
        requestHomeFeed("");

        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem model) {
                Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Enlarge.photo");
                // The tapped model is found by identity, not equality; if it is missing from
                // mPhotos the viewer opens at index 0.
                int index = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i) == model.model) {
                        index = i;
                    }
                }
                startEnlargeActivity(model.currentViewHolder.imageView, ImageUrlBuilder.getInstance(getActivity()).buildUrl(model.model.PhotoUrl).url
                        , index, mPhotos, "Home.Page", "Enlarge.photo", "");
            }
        };
        poiOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem model) {
                startSr2Activity(model.model.Poi.Name, model.model.Poi.OrPoiId, model.model.Poi.OrRegionId);
            }
        };

        profileOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem model) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("sso_user_id", model.model.Author.SSOUserId);
                intent.putExtra("snap_user_id", model.model.Author.SnapUserId);
                intent.putExtra("user_name", model.model.Author.Username);
                startActivity(intent);
            }
        };

        // Retry marks the task as started both in the database and in the shown card, then starts
        // the upload service on the application context.
        uploadPhotoRetryListener = new HomePhotoStatusListItem.PhotoStatusListItemListener() {
            @Override
            public void onRetry(HomePhotoStatusListItem sender) {
                HomePhotoStatusListItem photoStatusItem = sender;
                getPhotoUploadManager().getDatabase().updateTaskQueueStatus(photoStatusItem.photoTask.taskId,
                        "start");
                photoStatusItem.photoTask.queueStatus = "start";
                PhotoUploadManager.startUploadService(mContext.getApplicationContext());
            }
        };

        photoLikedListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem model) {
                // Sends the item's current liked state to the API; the shown count and flag change
                // through the like broadcast, not here.
                SnapApi.getInstance().likePhoto(getActivity(), model.model.SnapPhotoId, model.model.IsLikedPhoto, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int taskId, int logicCode, byte[] response, Boolean responseData) {
                        if (getActivity() == null) return;
                    }

                    @Override
                    public void onFailure(int taskId, int logicCode, Exception httpException, Boolean responseData) {
                        if (getActivity() == null) return;
                    }
                });
            }
        };
    }

    public void showCoachMark() {
        if (getActivity() != null) {
            // Shown once per install, keyed by this class name.
            if (CoachmarkManager.isCoachmarkDisplayed(getActivity(), HomeFollowingFragment.class.getName()))
                return;

            ArrayList<CoachmarkBubble> bubbleList = new ArrayList<>();

            // Both coordinates come from the screen width; with a 1080-pixel width the bubble sits
            // at x = 270, y = 648, because integer multiply runs before divide.
            int y = DeviceIdProvider.getScreenWidth(getActivity()) * 3 / 5;

            int x = DeviceIdProvider.getScreenWidth(getActivity()) * 1 / 4;

            bubbleList.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_double_tap_like)));

            CoachmarkManager.displayCoachmark(getActivity(), bubbleList, HomeFollowingFragment.class.getName());
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, such as the photo-detail fetches
        // started by syncNewsFeed, so their callbacks do not run against a dead view.
        SnapApi.getInstance().cancelRequests(HomeFollowingFragment.class);
        // Pairs with the registrations in onCreateView; a recreated view registers them again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deletePhotoReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; mContext is used because getActivity may
        // already be null here.
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mPhotoStatusReceiver);
        super.onDestroy();
    }

    /**
     * Builds the home-feed query: an empty sequence number loads the newest page, otherwise
     * recsBeforeSeqNum asks for records older than that value. For "8812" the arguments are
     * recsBeforeSeqNum=8812, then cityId, lang and rows. Results come back to this fragment's
     * onSuccess or onFailure.
     */
    private void requestHomeFeed(String seqNumParam) {
        ArrayList<Pair<String, String>> args = new ArrayList<>();
        Pair<String, String> cityID = new Pair<>("cityId", "" + CityManager.getInstance(getActivity()).getLivingCityId());
        Pair<String, String> lang = new Pair<>("lang", LanguageManager.getInstance(getActivity().getApplicationContext()).getCurrentLanguage()
                .getLangCode());
        if (!StringUtils.isEmpty(seqNumParam)) {
            Pair<String, String> seqNum = new Pair<>("recsBeforeSeqNum", "" + seqNumParam);
            args.add(seqNum);
        }
        Pair<String, String> rows = new Pair<>("rows", "" + StoragePaths.pageSizeLarge);
        args.add(cityID);
        args.add(lang);
        args.add(rows);
        SnapApi.getInstance().getHomeFeed(getActivity(), args, this);
    }

    public void updateUploadingList() {
    }

    /**
     * Called for each upload status broadcast; the whole list is redrawn because the sync may have
     * added, removed or changed several rows.
     */
    @Override
    public void onPhotoStatusUpdated() {
        syncNewsFeed();
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Reconciles the shown status cards with the upload database. Example: shown tasks A and B,
     * unfinished tasks B and C, all stored tasks A, B and C. B is refreshed in place and C goes on
     * top; A is stored but no longer unfinished, so its photo details are fetched; no shown id is
     * gone from the database, so nothing is deleted.
     */
    private void syncNewsFeed() {
        // mechanism to lock this function
        if (isDBSyncBusy) {
            isDBSyncRequestAvailable = true; // run another sync once the current one is done
            return;
        }
        isDBSyncBusy = true;
        // ids left in this list at the end are removed
        ArrayList<String> dataList = new ArrayList<String>();
        // Starts with every shown task id; ids matched by the database are struck off, and
        // whatever remains is removed at the end.
        for (HomePhotoStatusListItem item : mUploadingListItem) {
            dataList.add(item.photoTask.taskId);
        }
        ArrayList<HomePhotoStatusListItem> dbPhotoStatusListItems = getUnfinishedUploadingTaskItems();
        // combine mUploadingListItem and dbPhotoStatusListItems
        for (HomePhotoStatusListItem dbPhotoStatusListItem : dbPhotoStatusListItems) {
            boolean notFound = true;
            for (HomePhotoStatusListItem photoStatusListItem : mUploadingListItem) {
                if (photoStatusListItem.photoTask.taskId.equals(dbPhotoStatusListItem.photoTask.taskId)) {
                    // Keeps the existing card object and only swaps in the newer task data, so the
                    // adapter row stays at its position.
                    photoStatusListItem.photoTask = dbPhotoStatusListItem.photoTask; // synchronize with data model
                    // instead of creating a new list item
                    dataList.remove(dbPhotoStatusListItem.photoTask.taskId);
                    notFound = false;
                }
            }

            // Tasks not yet shown go first in both lists so the two stay in the same order at the
            // top.
            if (notFound) {
                mUploadingListItem.add(0, dbPhotoStatusListItem);
                adapter.add(0, dbPhotoStatusListItem);
            }
        }
        // mark the finish one
        ArrayList<PhotoUploadTask> allTask = getPhotoUploadManager().getDatabase().getAllTasks();
        // Any shown task that still exists in the store and is no longer unfinished triggers a
        // photo-detail fetch for that task.
        for (PhotoUploadTask photoUploadTask : allTask) {
            for (HomePhotoStatusListItem photoStatusListItem : mUploadingListItem) {
                if (photoStatusListItem.photoTask.taskId.equals(photoUploadTask.taskId)) {
                    // Any shown task still in the database survives this pass even when finished;
                    // only shown tasks absent from the database entirely stay in dataList.
                    dataList.remove(photoUploadTask.taskId);
                    boolean unfinished = false;
                    for (HomePhotoStatusListItem dbItem : dbPhotoStatusListItems) {
                        if (dbItem.photoTask.taskId.equals(photoUploadTask.taskId)) {
                            unfinished = true;
                        }
                    }
                    if (!unfinished) {
                        convertPhotoStatusToPhotoDetailItem(photoUploadTask);
                    }
                }
            }
        }
        // Remove the finished
        for (String key : dataList) {
            // Leftover ids are dropped from the database, from mUploadingListItem and from the
            // adapter, so none of the three keeps a card the others lost.
            for (Iterator<HomePhotoStatusListItem> iterator = mUploadingListItem.iterator(); iterator.hasNext(); ) {
                HomePhotoStatusListItem item = iterator.next();
                if (item.photoTask.taskId.equals(key)) {
                    getPhotoUploadManager().getDatabase().deleteTask(item.photoTask.taskId); // Remove
                    // from
                    // DB
                    iterator.remove();
                }
            }
            for (Iterator<ListItem> iterator = adapter.getIterator(); iterator.hasNext(); ) {
                ListItem listItem = iterator.next();
                if (listItem instanceof HomePhotoStatusListItem) {
                    HomePhotoStatusListItem item = (HomePhotoStatusListItem) listItem;
                    if (item.photoTask.taskId.equals(key)) {
                        iterator.remove();
                    }
                }
            }
        }
        // The lock is released before the rerun so the recursive call is not itself queued;
        // requests that arrived during the pass collapse into this single rerun.
        isDBSyncBusy = false;
        if (isDBSyncRequestAvailable) {
            isDBSyncRequestAvailable = false;
            syncNewsFeed();
        }
    }

    /**
     * Replaces an upload's status card with the uploaded photo once its details load. The index
     * counts every item passed before the match, so the photo item takes the card's exact
     * position. If the card is gone by then, nothing is added; a failed fetch leaves the card in
     * place.
     */
    private void convertPhotoStatusToPhotoDetailItem(final PhotoUploadTask task) {
        SnapApi.getInstance().getPhotoDetail(getActivity(), task.request.photoId, HomeFollowingFragment.class, new ApiCallback<PhotoDetailApiModel>() {
            @Override
            public void onSuccess(int taskId, int logicCode, byte[] response, PhotoDetailApiModel responseData) {
                if (getActivity() == null) return;
                int index = 0;
                for (Iterator<ListItem> iterator = adapter.getIterator(); iterator.hasNext(); ) {
                    ListItem listItem = iterator.next();
                    if (listItem instanceof HomePhotoStatusListItem) {
                        HomePhotoStatusListItem item = (HomePhotoStatusListItem) listItem;
                        if (item.photoTask.taskId.equals(task.taskId)) {
                            iterator.remove();
                            // The new model goes to the front of mPhotos, matching the status
                            // cards' place at the top of the feed.
                            mPhotos.add(0, responseData.photoModel);
                            adapter.add(index,
                                    new SnapPhotoListItem(responseData.photoModel, getActivity(), mPhotos, HomeFollowingFragment.this, false));
                            mWaterfullView.notifyDataSetChanged();

                            return;
                        }
                    }
                    index++;
                }
            }

            @Override
            public void onFailure(int taskId, int logicCode, Exception httpException, PhotoDetailApiModel responseData) {

            }
        });
    }

    /**
     * Lets a host forward URIs through onButtonPressed; the reference is cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
