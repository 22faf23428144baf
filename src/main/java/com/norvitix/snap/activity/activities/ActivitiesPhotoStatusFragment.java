/*
 * Shows the photo upload tasks that are still unfinished in a recycler list and keeps that list in
 * step with the upload database. doDownload reads the unfinished tasks on a background thread and
 * builds one list item per task. onPhotoStatusUpdated is called by the upload manager once
 * onCreate registers this fragment, and it reconciles the list against a fresh database read. The
 * retry and long-press listeners are built in onViewCreated and handed to every new item.
 * mUploadingListItem mirrors the photo items held in mAdapter, so the two are always updated
 * together.
 */
package com.norvitix.snap.activity.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CacheInitializer;
import unnamed.ListItem;
import unnamed.LocalDataManager;
import unnamed.PhotoStatusUpdateListener;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadTask;

public class ActivitiesPhotoStatusFragment extends OpenSnapRecyclerViewFragment implements PhotoStatusUpdateListener{

    private Context mContext;
    private ArrayList<PhotoUploadTask> mUnfinishedTasks = new ArrayList<>();
    private ArrayList<ActivitiesPhotoStatusListItem> mUploadingListItem = new ArrayList<>();
    private ListItemClickListener<ActivitiesPhotoStatusListItem> mLongItemClickListener;
    private ActivitiesPhotoStatusListItem.PhotoStatusListItemListener mUploadPhotoRetryListener;

    private PhotoUploadManager mPhotoUploadManager;
    /**
     * Creates the upload manager lazily on first use from the hosting activity, so the fragment
     * must be attached at that point; later calls reuse the same instance.
     */
    private PhotoUploadManager getPhotoUploadManager(){
        if (mPhotoUploadManager == null) {
            mPhotoUploadManager = PhotoUploadManager.create(getActivity(), LocalDataManager.getInstance(getActivity()).getOpenHelper(), CacheInitializer.buildProxy());
        }
        return mPhotoUploadManager;
    }

    public static ActivitiesPhotoStatusFragment newInstance() {
        return new ActivitiesPhotoStatusFragment();
    }

    public ActivitiesPhotoStatusFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Registering here is what makes the manager call onPhotoStatusUpdated on this fragment.
        getPhotoUploadManager().registerStatusListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Retry Photo Upload
        mUploadPhotoRetryListener = new ActivitiesPhotoStatusListItem.PhotoStatusListItemListener() {
            @Override
            public void onRetry(ActivitiesPhotoStatusListItem listItem) {
                // Retry writes "start" both to the database row and to the in-memory task, so the
                // next bind renders the row as uploading. It then starts the upload service with
                // the application context.
                getPhotoUploadManager().getDatabase().updateTaskQueueStatus(listItem.photoTask.taskId, "start");
                listItem.photoTask.queueStatus = "start";
                PhotoUploadManager.startUploadService(mContext.getApplicationContext());
            }
        };

        //Long click to remove
        mLongItemClickListener = new ListItemClickListener<ActivitiesPhotoStatusListItem>() {
            @Override
            public void onClickListener(ActivitiesPhotoStatusListItem listItem) {
                showDeleteDialog(listItem);
            }
        };

    }

    @Override
    protected void doDownload() {
        // Clears the adapter and switches off load-more and preloading, because the whole
        // unfinished list is read in one pass with no paging.
        mAdapter.clear();
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread. The field is replaced wholesale and is read only
                // afterwards, in onPostExecute on the main thread.
                mUnfinishedTasks = getPhotoUploadManager().getDatabase().getUnfinishedTasks();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Rebuilt from scratch so the local mirror matches exactly what is added to the
                // adapter.
                mUploadingListItem.clear();
                for (PhotoUploadTask photoTask : mUnfinishedTasks
                        ) {
                    mUploadingListItem.add(new ActivitiesPhotoStatusListItem(mContext, photoTask, mUploadPhotoRetryListener, mLongItemClickListener));
                }

                mAdapter.addAll(mUploadingListItem);
                mAdapter.setLoading(null);

                mRefreshLayout.setRefreshing(false);
                // When there are zero tasks, the waterfall view shows the photo-status empty
                // message instead of a blank list.
                if (mUploadingListItem.size() < 1) {
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.PHOTO_STATUS, 0, false, -1, R.string.no_result_photo_status);
                }
                mWaterfullView.notifyDataSetChanged();
            }
        }.execute();
    }

    private void showDeleteDialog(final ActivitiesPhotoStatusListItem taskItem) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton("Delete photo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the task from the database first, then removes the item from the
                        // adapter only if it is found there. mUploadingListItem is left as is, and
                        // the next syncNewsFeed drops the id from it because the database no
                        // longer returns that task.
                        getPhotoUploadManager().getDatabase().deleteTask(taskItem.photoTask.taskId);

                        int index = mAdapter.indexOf(taskItem);
                        if (index >= 0) {
                            mAdapter.remove(index);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .create();

        dialog.show();
    }

    @Override
    public void onPhotoStatusUpdated() {
        // Reconciles first and checks the adapter count afterwards, because removals during the
        // sync may have emptied the list.
        syncNewsFeed();

        //Handle Empty Result
        if (mAdapter.getDataCount() < 1) {
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.PHOTO_STATUS, 0, false, -1, R.string.no_result_photo_status);
        }
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Guards against re-entry. A request that arrives while a sync is busy only sets
     * isDBSyncRequestAvailable, so several such requests collapse into one extra pass at the end.
     */
    private boolean isDBSyncBusy = false;
    private boolean isDBSyncRequestAvailable = false;
    /**
     * Reads the unfinished tasks on the calling thread and diffs them against the displayed items
     * by taskId.
     */
    private void syncNewsFeed(){
        if (isDBSyncBusy){
            // try to sync later
            isDBSyncRequestAvailable = true;
            return;
        }
        else {
            isDBSyncBusy = true;
        }

        // prepare a delete list to cache newsFeedID
        final ArrayList<String> deleteCache = new ArrayList<>();
        // deleteCache starts with every displayed id, and ids found in the database are struck
        // off, leaving only items whose tasks are no longer unfinished. Example: displayed {A,B,C}
        // and database {B,D} means B is refreshed, D is inserted at the top, and A and C are
        // removed.
        for (ActivitiesPhotoStatusListItem listItem : mUploadingListItem){
            deleteCache.add(listItem.photoTask.taskId);
        }

        // init newsFeed of items
        ArrayList<PhotoUploadTask> newsFeedList = getPhotoUploadManager().getDatabase().getUnfinishedTasks();

        // if any DB items do not exists in RecycleViewList, add to RecyclerView
        Boolean isNewsFeedNotExisted = true;
        for (PhotoUploadTask newsFeed : newsFeedList){
            isNewsFeedNotExisted = true;
            for (ActivitiesPhotoStatusListItem listItem : mUploadingListItem){
                // A matching item takes the fresh task object, so its next bind shows the new
                // status and queue state.
                if (listItem.photoTask.taskId.equals(newsFeed.taskId)){
                    // refresh data
                    listItem.photoTask = newsFeed;

                    // remove exist item from DeleteCache
                    deleteCache.remove(newsFeed.taskId);
                    isNewsFeedNotExisted = false;
                }
            }

            // firstly sync Local newsFeed Object
            if (isNewsFeedNotExisted) {
                ActivitiesPhotoStatusListItem newsFeedObj = new ActivitiesPhotoStatusListItem(mContext, newsFeed, mUploadPhotoRetryListener, mLongItemClickListener);

                // New tasks go to index 0 in both the mirror and the adapter, which keeps their
                // order aligned.
                mUploadingListItem.add(0, newsFeedObj);
                // secondly sync RecycleView
                mAdapter.add(0, newsFeedObj);

            }
        }

        // remove the old items in RecyclerView that no longer exist in DB
        for (String newsFeedID : deleteCache){
            // firstly sync Local newsFeed Object
            for (Iterator<ActivitiesPhotoStatusListItem> listIterator = mUploadingListItem.iterator(); listIterator.hasNext(); ){
                ActivitiesPhotoStatusListItem newsFeedObj = listIterator.next();
                if (newsFeedObj.photoTask.taskId.equals(newsFeedID)){
                    listIterator.remove();
                }
            }

            // secondly sync RecycleView
            for (Iterator<ListItem> iterator = mAdapter.getIterator(); iterator.hasNext();){
                ListItem newsFeedListItem = iterator.next();
                if (newsFeedListItem instanceof ActivitiesPhotoStatusListItem && ((ActivitiesPhotoStatusListItem)newsFeedListItem).photoTask.taskId.equals(newsFeedID)){
                    iterator.remove();
                }

            }
        }

        // Clears the busy flag before replaying a pending request, so the recursive call is not
        // itself deferred.
        isDBSyncBusy = false;
        if (isDBSyncRequestAvailable){
            isDBSyncRequestAvailable = false;
            syncNewsFeed();
        }
    }
}
