/*
 * Lists editor-picked topics in a waterfall grid. The topics come either from a bookmarked set
 * passed in through the arguments or, when none is given, from a server request for the living
 * city and current language. The load-more item's onLoading and onRetryPressed callbacks both call
 * loadEditorPick, which fills the adapter and mDownloadedItems; mDownloadedItems keeps the full
 * set that the spinner filter restores from. A local broadcast keeps each row's bookmark state in
 * step with other screens, and inside BookmarksActivity it also removes the changed row. Edit mode
 * lets the user check rows, and removeSelectedItem deletes the checked rows locally and on the
 * server.
 */
package com.norvitix.snap.activity.editorPick;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.bookmarks.BookmarksActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.EditorPickApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.ItemListAdapter;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.OfflineSchema;
import unnamed.ServerConfig;
import unnamed.SnapApi;
import unnamed.TopicSummary;
import unnamed.Tracker;

public class EditorPickListFragment extends OpenSnapSuperFragment {
    public static final String TAG = "EditorPickListFragment";

    private ItemListAdapter adapter;
    private WaterfullView topicListView;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private InteractionListener mListener;

    /**
     * Defaults to true unless the arguments override it. This flag and isSelf are only forwarded
     * to the detail screen.
     */
    private boolean fromBookmark = true;
    private boolean isSelf = false;

    private boolean isEditMode;
    /**
     * Counts the rows checked in edit mode and is shown in the action bar title. updateToEditMode
     * resets it to zero.
     */
    private int itemCheckedCount;
    /**
     * A null value makes loadEditorPick fetch from the server instead of using this local list.
     */
    private TopicListApiModel mBookmarkedEditorPicks;
    /**
     * Index 1 shows only bookmarked rows, and any other index shows every downloaded row.
     */
    private int mCurrentSpinnerIndex;
    /**
     * Holds every row loaded so far. It is kept apart from the adapter so the unfiltered list can
     * be restored after filtering clears the adapter.
     */
    private ArrayList<EditPickListItem> mDownloadedItems = new ArrayList<>();

    ListItemClickListener<EditPickListItem> topicOnClickListener;
    ListItemClickListener<EditPickListItem> followOnClickListener;
    ListItemClickListener<EditPickListItem> itemCheckListener;

    /**
     * Reads the extras "id" and "bookmarked" from the broadcast. An id of -1, including a missing
     * extra, is ignored.
     */
    private BroadcastReceiver bookmarkEditorPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("id", -1);
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            if (id != -1 && adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem item = adapter.get(i);
                    if (item instanceof EditPickListItem) {
                        if (((EditPickListItem) item).model != null && ((EditPickListItem) item).model.id == id) {
                            ((EditPickListItem) item).model.isBookmarked = bookmarked;
                            // Updates the row's visible follow button through its last bound
                            // holder, without rebinding the row.
                            if (bookmarked) {
                                ((EditPickListItem) item).currentViewHolder.followBtn.showFollowed();
                            } else {
                                ((EditPickListItem) item).currentViewHolder.followBtn.showFollow();
                            }
                            // Inside BookmarksActivity, the matching row is removed from the
                            // adapter and its summaries are removed from mBookmarkedEditorPicks.
                            // The host is then told that one entry changed.
                            if (getActivity() instanceof BookmarksActivity) {
                                adapter.remove(i);
                                // Matches are collected first and removed afterwards with
                                // removeAll. Removing entries while the for-each loop runs over
                                // the list would throw a ConcurrentModificationException.
                                List<TopicSummary> tobeRemoved = new ArrayList<>();
                                for (TopicSummary snap : mBookmarkedEditorPicks.editorPicks) {
                                    if (id == snap.id) {
                                        tobeRemoved.add(snap);
                                    }
                                }
                                mBookmarkedEditorPicks.editorPicks.removeAll(tobeRemoved);
                                if (mListener != null) {
                                    mListener.onEditorPicksUpdated(mBookmarkedEditorPicks, 1, true);
                                }
                                topicListView.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param editorPicks bookmarked editor picks to show, or null to load them from the server.
     * @return A new instance of EditorPickListFragment.
     */
    public static EditorPickListFragment newInstance(TopicListApiModel editorPicks, boolean fromBookmark, boolean isSelf) {
        EditorPickListFragment fragment = new EditorPickListFragment();
        Bundle args = new Bundle();
        args.putParcelable("bookmarked_editor_pick", editorPicks);
        args.putBoolean("fromBookmark", fromBookmark);
        args.putBoolean("isSelf", isSelf);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creating the adapter in the constructor means it exists before any view or broadcast touches
     * it.
     */
    public EditorPickListFragment() {
        adapter = new ItemListAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks run the same load, so a retry repeats whichever path, local or server,
        // the arguments select.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                loadEditorPick();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                loadEditorPick();
            }
        };
    }

    /**
     * Registering here is paired with unregistering in onDestroyView, so each view lifetime holds
     * exactly one registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(bookmarkEditorPickReceiver, new IntentFilter("broadcast_bookmark_editorPick"));
        return inflater.inflate(R.layout.fragment_editor_pick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The spinner stays hidden until the server request has produced rows.
        if (mListener != null) {
            mListener.setShowSpinner(false);
        }
        topicListView = (WaterfullView) view.findViewById(R.id.topic_list);
        // Opens the detail screen with the summary as a Serializable, together with the
        // fromBookmark and isSelf flags.
        topicOnClickListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(EditPickListItem item) {
                TopicSummary model = item.model;
                
                Tracker.getInstance().trackEvent(getActivity(), "Editor.Pick", "Editor.topic." + model.id);
                Intent toEditorPickDetail = new Intent();
                toEditorPickDetail.setClass(getActivity(), EditorPickDetailActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("editorPick", model);
                data.putBoolean("fromBookmark", fromBookmark);
                data.putBoolean("isSelf", isSelf);
                toEditorPickDetail.putExtras(data);
                startActivity(toEditorPickDetail);
            }
        };
        // The bookmark flag is flipped and the row redrawn first, and BookmarkManager then adds or
        // removes the bookmark to match the new value.
        followOnClickListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(EditPickListItem item) {
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Bookmark.source", "Topic", "sr: Editor");
                if (item == null || item.model == null) {
                    return;
                }
                item.model.isBookmarked = !item.model.isBookmarked;
                adapter.notifyItemChanged(adapter.indexOf(item));
                bookmarkTopic(item.model, item.model.isBookmarked);
            }
        };

        // Ignored outside edit mode. The counter goes up by one when item.isChecked is true and
        // down by one otherwise; for example, checking three rows and unchecking one shows 2 in
        // the title. The host must be a BookmarksActivity for the title cast to succeed.
        itemCheckListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(EditPickListItem item) {
                if (!isEditMode) {
                    return;
                }
                if (item.isChecked) {
                    itemCheckedCount++;
                } else {
                    itemCheckedCount--;
                }
                String newTitle = getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount;
                ((BookmarksActivity)getActivity()).getSupportActionBar().setTitle(newTitle);
            }
        };

        // Clearing both lists stops a recreated view from duplicating rows. The loading item is
        // put back so that loading starts again.
        adapter.clear();
        mDownloadedItems.clear();
        adapter.setLoading(mLoadMoreItem);
        topicListView.setAdapter(adapter);

        // Missing arguments leave fromBookmark true, isSelf false and mBookmarkedEditorPicks null,
        // which selects the server path.
        if (getArguments() != null) {
            mBookmarkedEditorPicks = getArguments().getParcelable("bookmarked_editor_pick");
            fromBookmark = getArguments().getBoolean("fromBookmark", true);
            isSelf = getArguments().getBoolean("isSelf", false);
        }
    }

    /**
     * The local path builds every row at once, with the check listener attached, and then removes
     * the loading item so no further load is requested. Otherwise the rows arrive later through
     * requestEditorPick's callback.
     */
    private void loadEditorPick() {
        if (mBookmarkedEditorPicks != null) {
            ArrayList<EditPickListItem> items = new ArrayList<>();
            for (TopicSummary snap : mBookmarkedEditorPicks.editorPicks) {
                items.add(new EditPickListItem(getActivity(), snap, topicOnClickListener, null, itemCheckListener, false));
            }
            adapter.addAll(items);
            adapter.setLoading(null);
            mDownloadedItems.addAll(items);
        } else {
            requestEditorPick();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests tagged with this class so their callbacks stop once the view is
        // gone.
        SnapApi.getInstance().cancelRequests(EditorPickListFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkEditorPickReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional, and every call to it is guarded by a null check.
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The request is tagged with EditorPickListFragment.class, which is the same tag onDestroyView
     * cancels.
     */
    private void requestEditorPick() {
        SnapApi.getInstance().getEditorPick(getActivity(),
                CityManager.getInstance(getActivity()).getLivingCityId(),
                LanguageManager.getInstance(getActivity()).getCurrentLanguage().getLangCode(),
                EditorPickListFragment.class, new ApiCallback<EditorPickApiModel>() {
            @Override
            public void onSuccess(int requestCode, int httpStatusCode, byte[] rawData, EditorPickApiModel data) {
                // A callback that arrives after the fragment has lost its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // A missing body is handed to onFailure, so the user gets the retry button.
                if (data == null || data.items == null) {
                    onFailure(-1, -1, null, null);
                    return;
                }
                if (data.items.size() > 0) {
                    ArrayList<EditPickListItem> items = new ArrayList<EditPickListItem>();

                    // Skip null entries in the result
                    for (int i = 0; i < data.items.size(); i++) {
                        TopicSummary model = data.items.get(i);
                        if (model != null) {
                            // Server rows get no follow or check listener.
                            items.add(new EditPickListItem(getActivity(), model, topicOnClickListener, null));
                        }
                    }

                    adapter.addAll(items);
                    mDownloadedItems.addAll(items);
                    // Removing the loading item after one response means only a single page is
                    // ever requested.
                    adapter.setLoading(null);
                    topicListView.notifyDataSetChanged();
                } else {
                    adapter.setLoading(null);
                    topicListView.setShowEmptyView(NoResultListitem.Type.POI, 0, false);
                    topicListView.notifyDataSetChanged();
                }
                // The spinner is shown once at least one row has been downloaded.
                if (mListener != null) {
                    if (mDownloadedItems.size() > 0) {
                        mListener.setShowSpinner(true);
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, int httpStatusCode, Exception exception, EditorPickApiModel data) {
                if (getActivity() == null) {
                    return;
                }
                // Restores the loading item with its retry button, and pressing it calls
                // loadEditorPick again. The spinner is hidden only when the adapter holds no rows.
                adapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                topicListView.notifyDataSetChanged();
                if (mListener != null && adapter.getDataCount() == 0) {
                    mListener.setShowSpinner(false);
                }
            }
        });
    }

    private void bookmarkTopic(TopicSummary model, boolean isBookmark) {
        if (isBookmark) {
            BookmarkManager.getInstance().addBookmark(getActivity(), model);
        } else {
            BookmarkManager.getInstance().removeBookmark(getActivity(), model);
        }
    }

    /**
     * Each call flips edit mode, clears every check and resets the counter. Every position up to
     * getItemCount must hold an EditPickListItem for the cast to succeed.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        EditPickListItem item;
        for (int i=0; i<adapter.getItemCount(); i++) {
            item = (EditPickListItem) adapter.get(i);
            item.isEditMode = isEditMode;
            item.isChecked = false;
        }
        topicListView.notifyDataSetChanged();
    }

    /**
     * Collects the checked rows, lowering the counter once for each, and removes them from the
     * adapter and their summaries from mBookmarkedEditorPicks by id. The host is told how many
     * summaries were removed before the server call is made. This needs a non-null
     * mBookmarkedEditorPicks and a BookmarksActivity host.
     */
    public void removeSelectedItem() {
        final List<Integer> selectedIds = new ArrayList<>();
        final List<EditPickListItem> tobeRemovedListItems = new ArrayList<>();
        final List<TopicSummary> tobeRemovedSnaps = new ArrayList<>();
        for (int i=0; i<adapter.getDataCount(); i++) {
            EditPickListItem item = (EditPickListItem) adapter.get(i);
            if (item.isChecked) {
                tobeRemovedListItems.add(item);
                // The id is narrowed to int, and the comparison below narrows the summary ids the
                // same way, so the matches stay consistent.
                selectedIds.add((int) item.model.id);
                itemCheckedCount--;
            }
        }
        adapter.removeAll(new ArrayList<ListItem>(tobeRemovedListItems));
        for (TopicSummary snap : mBookmarkedEditorPicks.editorPicks) {
           if (selectedIds.contains((int) snap.id)) {
               tobeRemovedSnaps.add(snap);
           }
        }
        mBookmarkedEditorPicks.editorPicks.removeAll(tobeRemovedSnaps);
        topicListView.notifyDataSetChanged();
        String newTitle = getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount;
        ((BookmarksActivity)getActivity()).getSupportActionBar().setTitle(newTitle);
        if (mListener != null) {
            mListener.onEditorPicksUpdated(mBookmarkedEditorPicks, tobeRemovedSnaps.size(), true);
        }

        // Runs after the local removal. On success, each id is marked unbookmarked in
        // OfflineSchema. On failure, only the detach check runs, and the rows stay removed
        // locally.
        SnapApi.getInstance().updateBookmarks(getActivity(), null, selectedIds, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic, new ApiCallback<BookmarksUpdateApiModel>() {
            @Override
            public void onSuccess(int requestCode, int httpStatusCode, byte[] rawData, BookmarksUpdateApiModel data) {
                if (getActivity() == null) {
                    return;
                }
                for (int id : selectedIds) {
                    OfflineSchema.getInstance(getActivity().getApplicationContext()).setBookmarked(id, false);
                }
            }

            @Override
            public void onFailure(int requestCode, int httpStatusCode, Exception exception, BookmarksUpdateApiModel data) {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    /**
     * Index 1 filters the adapter's current rows down to bookmarked ones, and any other index
     * refills the adapter from mDownloadedItems. For example, with 5 downloaded rows of which 2
     * are bookmarked, index 1 shows 2 rows and index 0 shows all 5 again.
     */
    public void onSpinnerItemSelected(int position) {
        if (mCurrentSpinnerIndex != position) {
            mCurrentSpinnerIndex = position;
        }
        EditPickListItem item;
        switch (mCurrentSpinnerIndex) {
            case 1: // bookmarked items only
                List<EditPickListItem> listItems = new ArrayList<>();
                for (int i=0; i<adapter.getDataCount(); i++) {
                    if (adapter.get(i) instanceof EditPickListItem) {
                        item = (EditPickListItem) adapter.get(i);
                        if (item.model.isBookmarked) {
                            listItems.add(item);
                        }
                    }
                }
                adapter.clear();
                if (listItems.size() > 0) {
                    adapter.addAll(listItems);

                } else {
                    // When no row is bookmarked, a topic-type empty view with its own message is
                    // shown instead.
                    topicListView.setShowEmptyView(NoResultListitem.Type.TOPIC, 0, false, -1, R.string.no_result_bm_topic);
                }
                adapter.setLoading(null);
                topicListView.notifyDataSetChanged();
                break;
            default: // all downloaded editor picks
                // This branch does not touch the loading item, unlike the bookmarked filter, which
                // removes it.
                if (adapter != null) {
                    adapter.clear();
                    if (mDownloadedItems.size() > 0) {
                        adapter.addAll(mDownloadedItems);
                    } else {
                        topicListView.setShowEmptyView(NoResultListitem.Type.POI, 0, false);
                    }
                    topicListView.notifyDataSetChanged();
                }
                break;
        }
    }
    /**
     * setShowSpinner lets the fragment show or hide the host's spinner. onEditorPicksUpdated
     * reports the updated bookmark list and how many entries were removed.
     */
    public interface InteractionListener {
        void setShowSpinner(boolean needShow);
        void onEditorPicksUpdated(TopicListApiModel snapListApiModel, int needUpdateBookmarkCount, boolean fromBookmark);
    }
}
