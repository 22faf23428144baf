/*
 * Shows the sub topics of one topic, read from the local offline store, as a list whose items open
 * a detail screen and can be filtered to bookmarked ones. onCreate reads the topic id from the
 * arguments and resolves its subtype. onViewCreated shows a loading row, loads the topic and its
 * sub topics on a background task, then fills the adapter, tells the hosting activity whether to
 * show its filter spinner and may show a one-time coachmark. The activity later calls
 * onSpinnerChanged to switch between all and bookmarked items, and a local broadcast keeps
 * bookmark flags in step with changes made elsewhere.
 */
package com.norvitix.snap.activity.topic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import unnamed.DeviceIdProvider;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.OfflineSchema;
import unnamed.Tracker;
import unnamed.ViewAnimator;

public class TopicListFragment extends OpenSnapSuperFragment {

    private WaterfullView topicListView;

    /**
     * Full list built after loading; the spinner filter takes its subset from here, so filtering
     * never shrinks this list.
     */
    private ArrayList<TopicListItem> topicList = new ArrayList<>();
    /**
     * Loaded in the background task; the whole topic is also passed to the detail screen on click.
     */
    private TopicModel selectedTopic;
    /**
     * Stays 0 when the fragment has no arguments, because onCreate then never sets it.
     */
    private long selectedTopicId;
    /**
     * Read from the topic record in the background; decides whether the spinner choice is saved
     * and whether a saved bookmark choice is restored.
     */
    private boolean isShowBookmarkFilter;
    /**
     * Only level1 and level2 pick tracking labels; null until it is read from the store.
     */
    private TopicModel.SubType mSubType;

    private ItemListAdapter adapter = new ItemListAdapter();

    ListItemClickListener<TopicListItem> topicOnClickListener;
    private InteractionListener mListener;
    /**
     * Matches the broadcast id against each row's topic, or for a level2 row against its first sub
     * topic, sets the bookmark flag in place and redraws only that row. A missing "id" extra gives
     * -1 and a missing "bookmarked" extra gives false.
     */
    private BroadcastReceiver topicBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int topicId = intent.getIntExtra("id", -1);
            boolean isTopicBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem listItem = adapter.get(i);

                    if ((listItem instanceof TopicListItem) && listItem != null) {
                        TopicModel topic = ((TopicListItem) listItem).model;

                        if (topic != null) {
                            if (topic.id == topicId) {
                                topic.isBookmarked = isTopicBookmarked;

                                adapter.notifyItemChanged(i);
                            } else if (topic.subtype == TopicModel.SubType.level2 && topic.subTopicModel.size() > 0) {

                                if (topic.subTopicModel.get(0).id == topicId) {
                                    topic.subTopicModel.get(0).isBookmarked = isTopicBookmarked;

                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The id is stored under "topic_id", the key onCreate reads back.
     */
    public static TopicListFragment newInstance(int topicId) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("topic_id", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            selectedTopicId = this.getArguments().getInt("topic_id");
            mSubType = getCurrentSubtype(selectedTopicId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view does.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(topicBookmarkedReceiver, new IntentFilter("broadcast_bookmark_topic"));
        return inflater.inflate(R.layout.fragment_topic, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is optional; without InteractionListener every spinner call below is skipped.
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {

        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        topicListView = (WaterfullView) view.findViewById(R.id.topic_list);

        if (mListener != null) {
            // Spinner is hidden during loading and shown again in onPostExecute only when there
            // are items.
            mListener.setShowSpinner(false, false);
        }

        // Loading row shown until the data arrives; its loading and retry callbacks are empty, so
        // the row only marks the wait.
        OpenSnapLoadMoreListItem loadMoreListItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
            }
        };
        adapter.setLoading(loadMoreListItem);

        topicListView.setAdapter(adapter);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Runs off the main thread and fills fields that onPostExecute reads, which
                // AsyncTask runs on the main thread after this returns.
                selectedTopic = populateTopicFromDB(selectedTopicId);

                isShowBookmarkFilter = isShowBookmarkFilter(selectedTopicId);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The fragment may have been detached by the time loading ends; then nothing is
                // drawn.
                if (getActivity() == null){
                    return;
                }

                topicList.clear();
                if (selectedTopic != null) {
                    for (int i = 0; i < selectedTopic.subTopicModel.size(); i++) {
                        topicList.add(new TopicListItem(getActivity(), selectedTopic.subTopicModel.get(i), topicOnClickListener));
                    }
                }

                // Loading row is removed before the real items are added.
                adapter.setLoading(null);
                adapter.clear();
                adapter.addAll(topicList);
                topicListView.notifyDataSetChanged();

                if (mListener != null && adapter.getDataCount() > 0) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("topic_showBookmark", Context.MODE_PRIVATE);
                    int pos = sharedPreferences.getInt("isShowBookmarkFilterPos", 0);
                    // True only when the filter applies, the saved position is 1 (bookmarks) and
                    // at least one row is bookmarked; e.g. a saved 1 with no bookmarked row gives
                    // false.
                    boolean isBookmarked = isShowBookmarkFilter && pos == 1 && hasBookmarkedInList();
                    mListener.setShowSpinner(true, isBookmarked);
                }

                // Keyed by this class name, so the bubble is shown until CoachmarkManager records
                // it as displayed.
                if (getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), TopicListFragment.class.getName())) {
                    ArrayList<CoachmarkBubble> bubbleArray = new ArrayList<>();

                    // Bubble anchor sits 33dp left of the right screen edge; e.g. if 33dp converts
                    // to 99px on a 1080px wide screen, right is 981.
                    int right = DeviceIdProvider.getScreenWidth(getActivity()) - ViewAnimator.dpToPx(getResources(), 33.0F);

                    // Stays 0 when the theme does not resolve an action bar size.
                    int top = 0;

                    TypedValue tv = new TypedValue();
                    if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                    {
                        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
                        // Anchor placed 80dp below the action bar.
                        top = actionBarHeight + ViewAnimator.dpToPx(getResources(), 80.0F);
                    }

                    bubbleArray.add(new CoachmarkBubble(right, top, getResources().getString(R.string.coach_mark_bookmark_topic)));
                    CoachmarkManager.displayCoachmark(getActivity(), bubbleArray,  TopicListFragment.class.getName());
                }
            }
        };

        task.execute();

        // Assigned after execute(), yet onPostExecute is queued on the main thread behind this
        // method, so the items it builds receive this listener.
        topicOnClickListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem clickItem) {
                // Any subtype other than level1, null included, is tracked as the second level.
                if (mSubType == TopicModel.SubType.level1) {
                    Tracker.getInstance().trackEvent(getActivity(), "Topic.second.level.Source", "Topic.first");
                } else {
                    Tracker.getInstance().trackEvent(getActivity(), "Topic.third.level.Source", "Topic.second");
                }

                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);

                if (mSubType != null) {
                    intent.putExtra("level", mSubType.name());
                }

                // The detail screen gets the whole parent topic plus the id of the tapped sub
                // topic.
                intent.putExtra("topic_data", selectedTopic);
                intent.putExtra("selected_id", clickItem.model.id);

                startActivity(intent);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null subtype tracks nothing here; populateTopicFromDB tracks the screen once it
        // resolves one.
        if (mSubType == TopicModel.SubType.level1) {
            Tracker.getInstance().trackScreen(getActivity(), ".TopicLv1." + selectedTopicId);
        } else if (mSubType == TopicModel.SubType.level2) {
            Tracker.getInstance().trackScreen(getActivity(), ".TopicLv2." + selectedTopicId);
        }
    }
    public interface InteractionListener {
        void setShowSpinner(boolean isShowSpinner, boolean hasBookmarkItem);
    }

    /**
     * Called by the host on spinner selection: position 0 shows all rows, 1 only bookmarked ones,
     * and any other value changes the list not at all, though it is still saved.
     */
    public void onSpinnerChanged(int position) {
        // Saved only when the filter applies, so onPostExecute can restore the choice on the next
        // load.
        if (isShowBookmarkFilter) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("topic_showBookmark", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("isShowBookmarkFilterPos", position);
            editor.apply();
        }

        if (position == 0) {
            // Show all
            adapter.clear();
            adapter.addAll(topicList);
            topicListView.notifyDataSetChanged();
        } else if (position == 1) {
            // Show bookmark only
            ArrayList<TopicListItem> result = new ArrayList<>();

            for (int i = 0; i < topicList.size(); i++) {
                TopicListItem topicListItem = topicList.get(i);

                if (topicListItem != null) {
                    // A row counts as bookmarked when its own topic is, or, for level2, when its
                    // first sub topic is; the receiver and hasBookmarkedInList use the same rule.
                    if (topicListItem.model.isBookmarked) {
                        result.add(topicListItem);
                    } else if (topicListItem.model.subtype == TopicModel.SubType.level2 && topicListItem.model.subTopicModel.size() > 0) {

                        if (topicListItem.model.subTopicModel.get(0).isBookmarked) {
                            result.add(topicListItem);
                        }
                    }
                }
            }

            adapter.clear();

            if (result.size() > 0) {
                adapter.addAll(result);
            } else {
                // No bookmarked rows shows the "no bookmarked topics" placeholder instead of a
                // blank list.
                topicListView.setShowEmptyView(NoResultListitem.Type.TOPIC, 0, false, -1, R.string.no_result_bm_topic);
            }
            topicListView.notifyDataSetChanged();
        }
    }

    /**
     * Same bookmark rule as onSpinnerChanged; returns on the first match and false for an empty
     * list.
     */
    private boolean hasBookmarkedInList() {
        for (int i = 0; i < topicList.size(); i++) {
            TopicListItem topicListItem = topicList.get(i);

            if (topicListItem != null) {
                if (topicListItem.model.isBookmarked) {
                    return true;
                } else if (topicListItem.model.subtype == TopicModel.SubType.level2 && topicListItem.model.subTopicModel.size() > 0) {

                    if (topicListItem.model.subTopicModel.get(0).isBookmarked) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs on the background thread and replaces the topic's sub topic list with the stored one.
     * When mSubType is still null, it resolves it here and tracks the screen, which onResume
     * skipped while the subtype was unknown.
     */
    private TopicModel populateTopicFromDB(long topicId) {
        TopicModel topicModel;

        //Fetch topic data from local db
        topicModel = OfflineSchema.getInstance(getActivity()).getTopicModel(topicId);

        topicModel.subTopicModel = getTopicListFromDB(topicId);

        if (mSubType == null) {
            mSubType = getCurrentSubtype(selectedTopicId);

            if (mSubType == TopicModel.SubType.level1) {
                Tracker.getInstance().trackScreen(getActivity(), ".TopicLv1." + selectedTopicId);
            } else if (mSubType == TopicModel.SubType.level2) {
                Tracker.getInstance().trackScreen(getActivity(), ".TopicLv2." + selectedTopicId);
            }
        }

        return topicModel;
    }

    private ArrayList<TopicModel> getTopicListFromDB(long topicId) {
        return OfflineSchema.getInstance(getActivity()).getSubTopicList(topicId);
    }

    /**
     * Each helper below reads the topic record from the store again rather than reusing
     * selectedTopic.
     */
    private boolean isShowBookmarkFilter(long topicId) {
        return OfflineSchema.getInstance(getActivity()).getTopicModel(topicId).isShowBookmarkFilter;
    }

    private TopicModel.SubType getCurrentSubtype(long topicId) {
        return OfflineSchema.getInstance(getActivity()).getTopicModel(topicId).subtype;
    }


}
