/*
 * Shows a user's bookmarked topics as a list, with an optional summary cell for editor picks
 * placed before one cell per topic. doDownload fetches the bookmarks and builds the items. It also
 * fills mFakeParentTopic.subTopicModel, which is handed to the topic detail screen together with
 * the tapped topic's id. A local broadcast receiver, registered in onCreateView and unregistered
 * in onDestroyView, keeps rows in step with bookmark changes made elsewhere. updateToEditMode
 * toggles a mode that hides the editor-pick cell and lets topics be checked, and
 * removeSelectedItem drops the checked topics, tells the listener and sends the removal to the
 * server. When the fragment sits inside a ProfileFragment, a header placeholder item and a scroll
 * listener drive that host's header effect.
 */
package com.norvitix.snap.activity.bookmarks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.editorPick.EditorPickListFragment;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.topic.TopicListItem;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.OfflineSchema;
import unnamed.ServerConfig;
import unnamed.SnapApi;
import unnamed.Tracker;
import unnamed.UserSession;

public class BookmarksTopicFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Created in onViewCreated, so this and the two listeners below are null until the view
     * exists.
     */
    @Nullable
    private ListItemClickListener<TopicListItem> editorPickClickListener;
    @Nullable
    private ListItemClickListener<TopicListItem> topicOnClickListener, itemCheckListener;
    /**
     * Set only when the container fragment is a ProfileFragment, otherwise null.
     */
    public HeaderImageEffectItem headerItem;
    public boolean isEditMode = false;
    /**
     * Collects every item built by doDownload; each successful call appends to it.
     */
    ArrayList<TopicListItem> listItems = new ArrayList<>();
    /**
     * Kept so edit mode can take the editor-pick cell out of the adapter and later put it back at
     * index 0.
     */
    TopicListItem editorPickItem;
    private OnFragmentInteractionListener mListener;
    /**
     * Number of checked topics shown in the action bar title; reset to 0 each time edit mode is
     * toggled.
     */
    private int itemCheckedCount;
    /**
     * Last response, passed on to the editor-pick screens.
     */
    private TopicListApiModel mTopicsData;
    private String mSnapUserId;
    /**
     * Has an empty name; its subTopicModel lists the bookmarked topics in list order and is sent
     * to TopicDetailActivity as "topic_data".
     */
    private TopicModel mFakeParentTopic;
    private ProfileFragment mHeaderEffectHost;
    /**
     * Handles "broadcast_bookmark_topic" intents carrying a topic "id" and a "bookmarked" flag.
     */
    private BroadcastReceiver topicBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an id yields -1.
            int topicId = intent.getIntExtra("id", -1);

            final boolean bookmarked = intent.getBooleanExtra("bookmarked", false);

            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof TopicListItem && ((TopicListItem) listItem).model != null && ((TopicListItem) listItem).model.id == (int) topicId) {

                        // An unbookmark removes the row and its model from the parent topic, then
                        // reports one removed item to the listener; a bookmark only marks the
                        // model and redraws that row.
                        if (!bookmarked) {
                            mAdapter.remove(i);
                            mFakeParentTopic.subTopicModel.remove(((TopicListItem) listItem).model);
                            mAdapter.notifyDataSetChanged();
                            if (mListener != null) {
                                mListener.onTopicItemUpdated(1, true);
                            }
                        } else {
                            ((TopicListItem) listItem).model.isBookmarked = true;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }

            }


        }
    };

    public BookmarksTopicFragment() {
        // Required empty public constructor
    }

    /**
     * The user id stored under "snap_user_id" is read back in onCreateView.
     */
    public static BookmarksTopicFragment newInstance(String snapUserId) {
        BookmarksTopicFragment fragment = new BookmarksTopicFragment();
        Bundle args = new Bundle();
        args.putString("snap_user_id", snapUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments the signed-in user's bookmarks are shown.
        if (getArguments() != null) {
            mSnapUserId = getArguments().getString("snap_user_id");
        } else {
            mSnapUserId = UserSession.getUserId();
        }
        // Checks whether this list is hosted by a ProfileFragment occupying R.id.container.
        Fragment parent = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (parent instanceof ProfileFragment) {
            mHeaderEffectHost = ((ProfileFragment) parent);
            // The header item is added first and pads the list by the sticky tab bar height,
            // leaving room for the profile header.
            headerItem = new HeaderImageEffectItem(mWaterfullView
                    , getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            mAdapter.add(headerItem);
            // The loading cell stays until doDownload's callback clears it or swaps in the retry
            // button.
            mAdapter.setLoading(mLoadMoreItem);
        }
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicBookmarkedReceiver,
                new IntentFilter("broadcast_bookmark_topic"));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class in doDownload.
        SnapApi.getInstance().cancelRequests(BookmarksTopicFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHeaderEffectHost != null) {
            // Needs headerItem and mHeaderEffectHost, both of which exist only in the profile case
            // checked here.
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener
                    (mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        }

        editorPickClickListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem listItem) {
                // In edit mode, taps are ignored so that they can only check items.
                if (!isEditMode) {
                    // Comparing the shown user with the session user picks the "Self" or "Others"
                    // label; the same test becomes the isSelf flag.
                    if (mSnapUserId.equals(UserSession.getUserId())) {
                        Tracker.getInstance().trackEventWithLabel(getActivity(), "Bookmark", "Editor.Pick", "sr: Self");
                    } else {
                        Tracker.getInstance().trackEventWithLabel(getActivity(), "Bookmark", "Editor.Pick", "sr: Others");
                    }

                    // Inside BookmarksActivity, the pick list is pushed onto the same container
                    // with slide animations and a back stack entry; any other host opens
                    // EditorPickActivity with the same data.
                    if (getActivity() instanceof BookmarksActivity) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.animation_activity_side_left, 0,
                                        0, R.anim.animation_activity_side_right)
                                .add(R.id.container, EditorPickListFragment.newInstance(mTopicsData, true, mSnapUserId.equals(UserSession.getUserId())), "EditorPickListFragment")
                                .addToBackStack(null).commit();
                    } else {
                        Intent intent = new Intent(getActivity(), EditorPickActivity.class);
                        intent.putExtra("bookmarked_editor_pick", mTopicsData);
                        intent.putExtra("isSelf", mSnapUserId.equals(UserSession.getUserId()));
                        startActivity(intent);
                    }
                }

            }
        };

        topicOnClickListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem listItem) {
                if (!isEditMode) {
                    if (mSnapUserId.equals(UserSession.getUserId())) {
                        Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.third.level.Source", "Bookmark", "sr: Self");
                    } else {
                        Tracker.getInstance().trackEventWithLabel(getActivity(), "Topic.third.level.Source", "Bookmark", "sr: Others");

                    }
                    // The detail screen gets all bookmarked topics through the parent plus the
                    // tapped id, so it can open at that topic.
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("topic_data", mFakeParentTopic);
                    intent.putExtra("selected_id", listItem.model.id);
                    intent.putExtra("bookmark_cat", true);
                    intent.putExtra("isFromBookmark", true);
                    intent.putExtra("cityId", listItem.model.cityId);
                    startActivity(intent);
                }

            }
        };
        // Reads isChecked as the item's new state, counting up on check and down on uncheck. For
        // example, three checks give a title ending in " 3". The cast requires a BookmarksActivity
        // host.
        itemCheckListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem listItem) {
                if (!isEditMode) {
                    return;
                }
                if (listItem.isChecked) {
                    itemCheckedCount += 1;
                } else {
                    itemCheckedCount -= 1;
                }
                ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
            }
        };
        // Built here; doDownload and updateEditorPickList add topics to its subTopicModel.
        mFakeParentTopic = new TopicModel();
        mFakeParentTopic.name = "";
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    protected void doDownload() {
        if (mSnapUserId == null && getActivity() == null) {
            return;
        }
        String langCode = LanguageManager.getInstance(getActivity()).getLanguageCode().getLangCode();
        // The class tag lets onDestroyView cancel this request.
        SnapApi.getInstance().getBookmarkedTopics(getActivity(), mSnapUserId, langCode, BookmarksTopicFragment.class, new ApiCallback<TopicListApiModel>() {
            @Override
            public void onSuccess(int httpClientCode, int ocdpReturnCode, byte[] rawResponse, TopicListApiModel data) {
                // The response can arrive after the fragment has left its activity, so nothing is
                // touched then.
                if (getActivity() == null)
                    return;

                // A response counts as non-empty if either topics or editor picks has entries;
                // both lists are read, so neither may be null.
                if (data != null && (data.topics.size() > 0 || data.editorPicks.size() > 0)) {
                    mTopicsData = data;
                    List<TopicListItem> newlist = new ArrayList<TopicListItem>();

                    // Editor pick cell part
                    if (data.editorPicks.size() > 0) {
                        TopicModel editorPickModel = new TopicModel();
                        // A saved cover and title from the "editor_cover" preferences win.
                        // Otherwise the first pick's cover and the default title string are used.
                        SharedPreferences coverPref = getActivity().getSharedPreferences("editor_cover", 0);
                        String editorPickCover = coverPref.getString("url", null);
                        String editorPickTitle = coverPref.getString("title", null);

                        if (editorPickCover == null) {
                            editorPickCover = data.editorPicks.get(0).coverUrl;
                        }

                        if (editorPickTitle == null) {
                            editorPickTitle = getString(R.string.topic_editor_pick_title);
                        }

                        // The pick count is appended, so a title T with 4 picks becomes "T (4)".
                        editorPickTitle += " (" + data.editorPicks.size() + ")";
                        editorPickModel.name = editorPickTitle;
                        editorPickModel.coverUrl = editorPickCover;
                        // The editor-pick cell gets no check listener, so it never changes
                        // itemCheckedCount.
                        editorPickItem = new TopicListItem(getActivity(), editorPickModel, editorPickClickListener, null, false);
                        editorPickItem.isEditorPick = true;
                        newlist.add(editorPickItem);
                    }
                    // page content
                    for (TopicModel topicModel : data.topics) {
                        // Every topic returned here is a bookmark, so its flag is set before the
                        // row is built.
                        topicModel.isBookmarked = true;
                        TopicListItem pageContent = new TopicListItem(getActivity(), topicModel, topicOnClickListener, itemCheckListener, false);
                        newlist.add(pageContent);
                        // Added in the same order as the rows, so the detail screen pages through
                        // topics in list order.
                        mFakeParentTopic.subTopicModel.add(topicModel);
                    }
                    listItems.addAll(newlist);
                    mAdapter.addAll(newlist);
                } else {
                    // With a profile host, the empty view is offset by the header height and the
                    // header item is reinserted at position 0. Otherwise the empty view has no
                    // offset and uses the bookmark-specific message.
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment) {
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_TOPIC,
                                mHeaderEffectHost.getHeaderHeight(), false, -1,
                                R.string.no_result_common_sorry_no_result);
                        mAdapter.add(0, headerItem);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_TOPIC, 0, false, -1,
                                R.string.no_result_bm_topic);
                    }
                }
                // Clearing the loading cell after success means no further page is requested.
                mAdapter.setLoading(null);
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int httpClientCode, int ocdpReturnCode, Exception exception, TopicListApiModel data) {
                if (getActivity() == null)
                    return;
                // On failure the loading cell stays, showing a retry button.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();

            }
        });

    }

    /**
     * Entering edit mode unchecks all topic rows and removes the editor-pick cell; leaving it puts
     * editorPickItem back at index 0.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;

        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            // Holds the position of the editor-pick row found in the scan, or -1 if there is none.
            int targetIndex = -1;
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof TopicListItem) {
                    TopicListItem item = (TopicListItem) mAdapter.get(i);
                    item.isEditMode = isEditMode;
                    item.isChecked = false;
                    if (item.isEditorPick) {
                        targetIndex = i;
                    }
                }
            }
            if (isEditMode && targetIndex >= 0) {
                mAdapter.remove(targetIndex);
            } else {

                if (editorPickItem != null) {
                    editorPickItem.isEditMode = false;
                    editorPickItem.isChecked = false;
                    mAdapter.add(0, editorPickItem);
                }
            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * Collects the checked topics and their ids, and lowers itemCheckedCount once per removed
     * item. It then drops the items from the adapter and parent topic and refreshes the title.
     * Finally it reports the count to the listener and asks the server to unbookmark the ids.
     */
    public void removeSelectedItem() {
        final List<Integer> selectedIds = new ArrayList();
        List<TopicListItem> removedItems = new ArrayList<>();

        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof TopicListItem) {
                TopicListItem item = (TopicListItem) mAdapter.get(i);
                if (item.isChecked) {
                    removedItems.add(item);
                    selectedIds.add((int) item.model.id);
                    itemCheckedCount -= 1;
                }
            }
        }

        // removeAll receives a separate copy, and removedItems is still used for the parent-topic
        // cleanup below.
        mAdapter.removeAll(new ArrayList(removedItems));
        for (TopicListItem item : removedItems) {
            mFakeParentTopic.subTopicModel.remove(item.model);
        }
        mWaterfullView.notifyDataSetChanged();

        ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);

        if (mListener != null) {
            mListener.onTopicItemUpdated(selectedIds.size(), true);
        }

        // The list is already updated locally before this request; only the offline store waits
        // for success, where each id is marked not bookmarked.
        SnapApi.getInstance().updateBookmarks(getActivity(), null, selectedIds, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic, new ApiCallback<BookmarksUpdateApiModel>() {
            @Override
            public void onSuccess(int httpClientCode, int ocdpReturnCode, byte[] rawResponse, BookmarksUpdateApiModel data) {
                if (getActivity() == null)
                    return;

                for (Integer topicId : selectedIds) {
                    OfflineSchema.getInstance(getActivity().getApplicationContext()).setBookmarked(topicId, false);
                }
            }

            @Override
            public void onFailure(int httpClientCode, int ocdpReturnCode, Exception exception, BookmarksUpdateApiModel data) {
                if (getActivity() == null)
                    return;

            }
        });
    }

    /**
     * Unlike doDownload, which appends, this rebuilds the list and the parent topic's topics from
     * the given data.
     */
    public void updateEditorPickList(TopicListApiModel data) {
        mTopicsData = data;
        mAdapter.clear();
        mFakeParentTopic.subTopicModel.clear();
        List<TopicListItem> newlist = new ArrayList<TopicListItem>();
        if (data.editorPicks.size() > 0) {
            TopicModel editorPickModel = new TopicModel();
            SharedPreferences coverPref = getActivity().getSharedPreferences("editor_cover", 0);
            // Here the title falls back to the literal "Editor's Pick", and the cover always comes
            // from the first pick.
            String editorPickTitle = coverPref.getString("title", "Editor's Pick");
            editorPickTitle += " (" + data.editorPicks.size() + ")";
            editorPickModel.name = editorPickTitle;
            editorPickModel.coverUrl = data.editorPicks.get(0).coverUrl;
            // An existing editor-pick cell is reused with the new model, so updateToEditMode keeps
            // working on the same object.
            if (editorPickItem != null) {
                editorPickItem.model = editorPickModel;
            } else {
                editorPickItem = new TopicListItem(getActivity(), editorPickModel, editorPickClickListener, null, false);
            }
            newlist.add(editorPickItem);
        } else {
            // With no picks, clearing the field stops updateToEditMode from reinserting a stale
            // cell.
            editorPickItem = null;
        }
        for (TopicModel topicModel : data.topics) {
            topicModel.isBookmarked = true;
            TopicListItem pageContent = new TopicListItem(getActivity(), topicModel, topicOnClickListener, itemCheckListener, false);
            newlist.add(pageContent);
            // Topics are appended to the parent topic's list, which was emptied above.
            mFakeParentTopic.subTopicModel.add(topicModel);
        }
        mAdapter.addAll(newlist);
        mWaterfullView.notifyDataSetChanged();
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the list's first child view, the position where the header item is placed.
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Receives the number of removed topics and a refresh flag; both calls in this class pass
     * true.
     */
    public interface OnFragmentInteractionListener {
        void onTopicItemUpdated(int count, boolean refreshFragment);
    }

}
