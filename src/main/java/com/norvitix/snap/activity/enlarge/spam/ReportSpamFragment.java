/*
 * A screen for reporting a photo as spam. It reads the photo from its arguments and, in
 * doDownload, fetches the feedback types, keeps the list whose language code matches the current
 * one (or else the first list), and fills the adapter with one selectable row per type, then a
 * free-text reason row, a description row and a block-user switch. Tapping a type stores its id in
 * the static selectedId; the submit action either sends feedback with that id or, when no type is
 * chosen but the switch is on, only adds the author to the block list. The action bar title is
 * swapped on attach and restored on detach.
 */
package com.norvitix.snap.activity.enlarge.spam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.enlarge.spam.listitems.BlockUserListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.DescSpamListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.MoreSpamListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.SimpleSpamListItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.FeedbackTypeListModel;
import com.norvitix.snap.lib.network.models.FeedbackTypeModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.FeedbackTypeApiModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.LanguageManager;
import unnamed.SnapApi;
import unnamed.SnapLegacyApiManager;

public class ReportSpamFragment extends OpenSnapRecyclerViewFragment {
    private Context mContext;
    public static String TAG = ReportSpamFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstance, which stores the photo, and onCreate, which reads it back.
     */
    public static String REPORT_PHOTO_KEY = "photo";

    public static final int LEAVE_REASON = 0;

    /**
     * Title the action bar showed before this fragment attached, put back in onDetach.
     */
    private String mPrevTitle;
    private LanguageManager mLanguageManager;

    private PhotoModel photo;
    /**
     * Free-text reason row; doDownload creates it only when null, so a reason already set survives
     * a reload.
     */
    private MoreSpamListItem moreSpamListItem = null;
    private BlockUserListItem blockUserListItem = null;
    private FeedbackTypeListModel feedbackTypeListModel = null;
    private List<SimpleSpamListItem> simpleSpamListItems = null;
    /**
     * Static, so it is shared by every instance; "-1" means no feedback type is selected.
     */
    public static String selectedId = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mContext = getActivity();
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        if (getArguments() != null) {
            // Without arguments photo stays null, and sendFeedback then sends nothing.
            photo = getArguments().getParcelable(REPORT_PHOTO_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mWaterfullView != null) {
            mWaterfullView.setBackgroundColor(getResources().getColor(R.color.pageBackground));
            // Top padding of 8 pixels, since setPadding takes pixels rather than dp.
            mWaterfullView.setPadding(0, 8, 0,0);
        }
        return view;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The old title is saved before it is replaced so onDetach can restore it; both casts
        // require the host to be an EnlargeActivity.
        mPrevTitle = (String) ((EnlargeActivity) context).getSupportActionBar().getTitle();
        ((EnlargeActivity) getActivity()).getSupportActionBar().setTitle(context.getString(R.string.enlarge_report_spam_title));
    }

    @Override
    public void onDestroyView() {
        // Cancels requests filed under this class, the same tag passed to getFeedbackTypes and
        // getUserInfo.
        SnapLegacyApiManager.getInstance().cancelRequests(ReportSpamFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((EnlargeActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
        // Resets the shared selection so the next report starts with no type chosen.
        selectedId = "-1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type rows built in doDownload take whatever listener this field holds at that
        // moment.
        simpleSpamListItemListItemClickListener = new ListItemClickListener<SimpleSpamListItem>() {
            @Override
            public void onClickListener(SimpleSpamListItem item) {
                selectedId = item.feedbackTypeModel.id;
                // Redraws the list so the rows reflect the new selectedId.
                mWaterfullView.notifyDataSetChanged();
            }
        };
    }

    /**
     * Does nothing until doDownload has created the reason row. hasContent is set even for an
     * empty string, but moreReasonAvailable still rejects an empty desc, so setReason("") leads to
     * "" being sent.
     */
    public void setReason(String desc) {
        if (moreSpamListItem != null) {
            moreSpamListItem.desc = desc;
            moreSpamListItem.hasContent = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    public static ReportSpamFragment newInstance(PhotoModel photo) {
        ReportSpamFragment fragment = new ReportSpamFragment();
        Bundle args = new Bundle();
        args.putParcelable(REPORT_PHOTO_KEY, photo);
        fragment.setArguments(args);
        return fragment;
    }

    private ListItemClickListener<SimpleSpamListItem> simpleSpamListItemListItemClickListener;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating so only the submit action from this menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_report_spam, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_submit_report) {
            // A type is chosen, so feedback goes out with the switch state; the typed reason is
            // included only when moreReasonAvailable agrees, otherwise an empty string is sent.
            if (!selectedId.equals("-1")) {
                if (moreReasonAvailable()) {
                    sendFeedback(selectedId, blockUserListItem.getOnOff(), moreSpamListItem.desc);
                } else {
                    sendFeedback(selectedId, blockUserListItem.getOnOff(), "");
                }
            } else {
                // No type chosen: a request is made only when the switch is on; otherwise the tap
                // does nothing beyond the super call.
                if (blockUserListItem != null && blockUserListItem.getOnOff()){
                    // Inside this branch getOnOff() is true, so the ternary always yields "add".
                    SnapLegacyApiManager.getInstance().updateUserBlackList(getActivity(), photo.Author.SSOUserId, blockUserListItem.getOnOff()?"add":"remove", new ApiCallback<Boolean>() {
                        @Override
                        public void onSuccess(int taskId, int statusCode, byte[] rawData, Boolean response) {
                            // The response may arrive after the fragment has left its activity,
                            // when getString and the dialog would have no host.
                            if (getActivity() == null) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setCancelable(true);
                            builder.setNeutralButton(getString(R.string.OK), null);
                            // Only status 200 counts as success and closes the screen; any other
                            // code reaching onSuccess shows the failure message and stays.
                            if (statusCode == 200) {
                                builder.setMessage(getString(R.string.report_spam_success));
                                builder.create().show();
                                getFragmentManager().popBackStack();
                            } else {
                                builder.setMessage(getString(R.string.report_spam_fail));
                                builder.create().show();
                            }
                        }

                        @Override
                        public void onFailure(int taskId, int statusCode, Exception exception, Boolean response) {
                            if (getActivity() == null) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            // The failure dialog has only a title and no button, and the screen
                            // stays open.
                            builder.setTitle(getString(R.string.report_spam_fail));
                            builder.create().show();
                        }
                    });
                }
            }
        }
        // The super result is returned for every item, including the submit action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when the reason row exists, hasContent is set and desc is non-empty.
     */
    private boolean moreReasonAvailable() {
        if (moreSpamListItem != null) {
            if (moreSpamListItem.hasContent && !moreSpamListItem.desc.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    protected void sendFeedback(String typeId, boolean isBlocked, String additionReason) {
        if (photo != null) {
            // Appending "" turns SnapPhotoId into the string id the request takes.
            SnapLegacyApiManager.getInstance().sendFeedback(mContext, photo.SnapPhotoId + "", typeId, isBlocked, additionReason, new ApiCallback() {
                @Override
                public void onSuccess(int taskId, int statusCode, byte[] rawData, Object response) {
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setNeutralButton(getString(R.string.OK), null);
                    if (statusCode == 200) {
                        builder.setMessage(getString(R.string.report_spam_success));
                        builder.create().show();
                        getFragmentManager().popBackStack();
                    } else {
                        builder.setMessage(getString(R.string.report_spam_fail));
                        builder.create().show();
                    }
                }

                @Override
                public void onFailure(int taskId, int statusCode, Exception exception, Object errorMessageModel) {
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.report_spam_fail));
                    builder.create().show();
                }
            });
        }
    }

    @Override
    protected void doDownload() {
        // Load-more and preloading are switched off, so the types are fetched in one request and
        // the list has no further pages.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        SnapLegacyApiManager.getInstance().getFeedbackTypes(mContext, ReportSpamFragment.class, new ApiCallback<FeedbackTypeApiModel>() {
            @Override
            public void onSuccess(int taskId, int statusCode, byte[] rawData, FeedbackTypeApiModel response) {
                if (getActivity() == null) {
                    return;
                }
                // isAdded() is checked along with getActivity(), because getString below needs an
                // attached fragment.
                if (response != null
                        && response.types != null
                        && mContext != null
                        && isAdded()) {

                    for (int i = 0; i < response.types.size(); i++) {
                        FeedbackTypeListModel candidate = response.types.get(i);
                        // The current language code is looked up on each pass; the first list
                        // whose langCode matches wins.
                        String currentLanguage = LanguageManager.getInstance(getActivity()).getLanguageCode().getLangCode();
                        if (candidate.langCode.equals(currentLanguage)) {
                            feedbackTypeListModel = candidate;
                            break;
                        }
                    }
                    // Fallback when no list matches: for example, with lists for "en" and "fr" and
                    // a current code of "de", the "en" list, being first, is used.
                    if (feedbackTypeListModel == null) {
                        feedbackTypeListModel = response.types.get(0);
                    }

                    // Row order is fixed: all type rows, then the reason, the description and the
                    // block switch last.
                    simpleSpamListItems = new ArrayList<>();
                    for (int i = 0; i < feedbackTypeListModel.feedbackTypes.size(); i++) {
                        FeedbackTypeModel feedbackType = feedbackTypeListModel.feedbackTypes.get(i);
                        simpleSpamListItems.add(new SimpleSpamListItem(feedbackType, simpleSpamListItemListItemClickListener));
                    }

                    mAdapter.addAll(simpleSpamListItems);
                    if (moreSpamListItem == null) {
                        moreSpamListItem = new MoreSpamListItem(getString(R.string.report_spam_more_reason_title), "", false);
                    }
                    mAdapter.add(moreSpamListItem);
                    DescSpamListItem descSpamListItem = new DescSpamListItem(getString(R.string.report_spam_desc));
                    mAdapter.add(descSpamListItem);
                    // The block row is rebuilt on every successful download, so its switch starts
                    // in its default state until updateBlockItemStatus runs.
                    blockUserListItem = new BlockUserListItem(getString(R.string.report_spam_block_user));
                    mAdapter.add(blockUserListItem);
                    mAdapter.setLoading(null);
                    mRefreshLayout.setRefreshing(false);

                    mWaterfullView.notifyDataSetChanged();
                    // Called only after blockUserListItem exists, because the user-info callback
                    // writes to it.
                    updateBlockItemStatus();
                }
            }

            @Override
            public void onFailure(int taskId, int statusCode, Exception exception, FeedbackTypeApiModel errorMessageModel) {
                if (getActivity() == null) {
                    return;
                }
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    private void updateBlockItemStatus(){
        // Without an SSO id no lookup is made and the switch keeps its default.
        if (photo.Author.SSOUserId == null) {
            return;
        }

        SnapApi.getInstance().getUserInfo(getActivity(), photo.Author.SSOUserId, ReportSpamFragment.class, new ApiCallback<UserInfoApiModel>() {
            @Override
            public void onSuccess(int taskId, int statusCode, byte[] rawData, UserInfoApiModel response) {
                if (getActivity() == null) {
                    return;
                }
                // The switch is only ever turned on here, when the author is already blacklisted;
                // it is never turned off.
                if (response != null && response.user.hasBlacklisted) {
                    blockUserListItem.setOn();
                }
            }

            @Override
            public void onFailure(int taskId, int statusCode, Exception exception, UserInfoApiModel errorMessageModel) {
            }
        });
    }
}
