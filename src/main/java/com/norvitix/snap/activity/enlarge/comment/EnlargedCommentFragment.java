/*
 * Shows the comment thread for one photo, with a text box for adding comments. The adapter keeps
 * an optional load-more row at index 0, then server comments from oldest to newest, then this
 * device's pending comments at the end. Pages of older comments come from
 * requestBeforeCommentList, newer comments from requestAfterCommentList, and pending comments from
 * BackgroundScheduler. A local broadcast for the same photo rebuilds the pending rows and may
 * fetch newer server comments. Drafts are saved on pause and restored on resume.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.api.CommentApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.BackgroundScheduler;
import unnamed.DialogHelper;
import unnamed.ListItem;
import unnamed.ItemListAdapter;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapLegacyApiManager;
import unnamed.StoragePaths;
import unnamed.StringUtils;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class EnlargedCommentFragment extends OpenSnapSuperFragment {

    public static String TAG = "EnlargedCommentFragment";
    private static final String ARG_PHOTO_ID = "snapPhotoId";
    private ItemListAdapter adapter;
    private WaterfullView mWaterfullView;
    private CommentLoadMoreListitem mCommentLoadMoreListitem;
    private OnFragmentInteractionListener mListener;
    /**
     * Rows built from local pending comments. They always sit at the end of the adapter, so the
     * server-row count is the adapter count minus this list's size.
     */
    private ArrayList<ListItem> cacheCommentList;
    private ArrayList<PhotoCommentModel> commentModelList;

    private EditText commentEditText;
    private ImageButton commentSendBtn;
    private ListItemClickListener<CommentListitem> retryItemClickListener;
    private ListItemClickListener<CommentListitem> profileItemClickListener;
    /**
     * True until the first successful page, which decides whether to scroll to the bottom or keep
     * the reader's place.
     */
    private boolean isFirst;
    private String snapPhotoId;

    /**
     * Rebuilds the pending rows only when the broadcast's photo id matches this fragment's photo.
     * The newer-comments request runs for any photo id whenever the status extra is 3.
     */
    private BroadcastReceiver commentPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing, so a missing status never triggers the
            // newer-comments request.
            int status = intent.getIntExtra("status", -1);
            String broadcastPhotoId = intent.getStringExtra("snapPhotoId");
            if(!StringUtils.isEmpty(broadcastPhotoId) && broadcastPhotoId.equals(snapPhotoId)) {
                cleanLocalCommentList();
                loadLocalCommentList();
                mWaterfullView.notifyDataSetChanged();
            }
            if(status == 3){
                requestAfterCommentList();
            }
        }
    };

    /**
     * The photo id travels in the arguments bundle, so it survives fragment re-creation and is
     * read back in onCreate.
     */
    public static EnlargedCommentFragment newInstance(String snapPhotoId) {
        EnlargedCommentFragment fragment = new EnlargedCommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_ID, snapPhotoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            snapPhotoId = getArguments().getString(ARG_PHOTO_ID);
        }
        adapter = new ItemListAdapter();
        cacheCommentList = new ArrayList<>();
        commentModelList = new ArrayList<>();
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so broadcasts are received only while
        // the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentPhotoReceiver, new IntentFilter("broadcast_comment_photo"));
         return inflater.inflate(R.layout.fragment_enlarged_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWaterfullView = (WaterfullView) view.findViewById(R.id.enlarge_comment_list);
        mWaterfullView.setAdapter(adapter);
        ListItemClickListener loadListItemClickListener = new ListItemClickListener<Object>() {
            @Override
            public void onClickListener(Object object) {
                requestBeforeCommentList();
            }
        };
        profileItemClickListener = new ListItemClickListener<CommentListitem>() {
            @Override
            public void onClickListener(CommentListitem listitem) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("sso_user_id", listitem.commentModel.commentUser.SSOUserId);
                intent.putExtra("snap_user_id", listitem.commentModel.commentUser.SnapUserId);
                startActivity(intent);
            }
        };
        mCommentLoadMoreListitem = new CommentLoadMoreListitem(loadListItemClickListener);

        commentEditText = (EditText) view.findViewById(R.id.commentEditText);
        commentSendBtn = (ImageButton) view.findViewById(R.id.commentSendBtn);
        // Stays disabled until the text watcher sees non-blank text.
        commentSendBtn.setEnabled(false);
        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AuthSession.isGuest()){
                    DialogHelper.showLoginDialog(getActivity());
                }else{
                    // Removes the no-result placeholder before the first comment is sent, so the
                    // new pending row is not shown next to an empty-state row.
                    if(adapter.getDataCount() > 0 && adapter.get(0) instanceof NoResultListitem){
                        adapter.clear();
                        mWaterfullView.notifyDataSetChanged();
                    }
                    postCommentBody();
                    commentEditText.setText("");
                }
            }
        });

        retryItemClickListener = new ListItemClickListener<CommentListitem>() {
            @Override
            public void onClickListener(CommentListitem listitem) {
                if (listitem != null) {
                    // Sets the row back to loadStatus 1 and redraws it before handing the same
                    // body and loadCommentId back to the scheduler for another send.
                    listitem.commentModel.loadStatus = 1;
                    adapter.notifyItemChanged(listitem.position);
                    BackgroundScheduler.getInstance().retryComment(EnlargedCommentFragment.this.getActivity(), snapPhotoId, listitem.commentModel.body, listitem.commentModel.loadCommentId);
                }
            }
        };

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(commentEditText != null) {
                    // Trimming keeps input made only of spaces from enabling send: "   " trims to
                    // length 0.
                    if (commentEditText.getText().toString().trim().length() > 0) {
                        commentSendBtn.setEnabled(true);
                    } else {
                        commentSendBtn.setEnabled(false);
                    }
                }
            }
        });
        // Pending rows go in first, so the server page that arrives later is inserted above them
        // at index 0.
        loadLocalCommentList();
        requestBeforeCommentList();
    }

    /**
     * The uri argument is ignored; the call only notifies the host when it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentCommentAddInteraction();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class. Callbacks that still arrive return early once
        // getActivity() is null.
        SnapLegacyApiManager.getInstance().cancelRequests(EnlargedCommentFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentPhotoReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved draft and puts the cursor at its end. An empty draft leaves the
        // current text unchanged.
        String commentDraft = BackgroundScheduler.getInstance().getDraft(getActivity(), snapPhotoId);
        if(!StringUtils.isEmpty(commentDraft)){
            commentEditText.setText(commentDraft);
            commentEditText.setSelection(commentDraft.length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only non-empty text is saved, so clearing the box does not overwrite a draft saved
        // earlier.
        if(!StringUtils.isEmpty(commentEditText.getText().toString())){
            BackgroundScheduler.getInstance().saveDraft(getActivity(), snapPhotoId, commentEditText.getText().toString());
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentCommentAddInteraction();
    }

    private void cleanLocalCommentList() {
        if(cacheCommentList != null && adapter != null){
            // Removes exactly the row objects added earlier, so server rows are left alone.
            adapter.removeAll(cacheCommentList);
            cacheCommentList.clear();
        }
    }

    private void loadLocalCommentList() {
        if(cacheCommentList == null){
            cacheCommentList = new ArrayList<ListItem>();
        }
        ArrayList<PhotoCommentModel> arrayList = BackgroundScheduler.getInstance().loadLocalComments(getActivity(), snapPhotoId);
        if(arrayList.size() > 0) {
            ArrayList<ListItem> commentWaitingList = new ArrayList<ListItem>();
            for (int i = 0; i < arrayList.size(); i++) {
                // Inserting each row at index 0 reverses the scheduler's order: [p1, p2, p3] is
                // shown as p3, p2, p1.
                commentWaitingList.add(0, new CommentListitem(getActivity(), arrayList.get(i), retryItemClickListener, profileItemClickListener));
            }
            cacheCommentList = commentWaitingList;
            adapter.addAll(cacheCommentList);
        }
    }

    public void requestBeforeCommentList() {
        String commentId;
        // Index 1 is read as the oldest loaded server comment because index 0 holds the load-more
        // row. With no more than one server row, the anchor is empty and the newest page is
        // requested.
        if(adapter != null && adapter.getDataCount() - cacheCommentList.size() > 1){
            commentId = ((CommentListitem)adapter.get(1)).commentModel.PhotoCommentId;
        }else{
            commentId = "";
        }
        SnapLegacyApiManager.getInstance().getPhotoComments(getActivity(), snapPhotoId,
                commentId, "", StoragePaths.pageSizeLarge, EnlargedCommentFragment.class, new ApiCallback<CommentApiModel>() {
            @Override
            public void onSuccess(int operationType, int errorCode, byte[] data, CommentApiModel commentApiModel) {
                // The fragment may be detached when the response arrives, and getActivity() is
                // needed to build rows.
                if (getActivity() == null) {
                    return;
                }
                if (commentApiModel != null && commentApiModel.commentModel != null) {
                    if (commentApiModel.commentModel.size() > 0) {
                        // The load-more row is removed first, so the new page can be inserted at
                        // index 0 and the row re-added above it only when needed.
                        adapter.remove(mCommentLoadMoreListitem);
                        ArrayList<ListItem> commentList = new ArrayList<>();
                        for(int i = 0; i < commentApiModel.commentModel.size(); i++) {
                            commentList.add(new CommentListitem(getActivity(),
                                    commentApiModel.commentModel.get(i), retryItemClickListener, profileItemClickListener));
                        }
                        // The load-more row is already out, so the older page goes on top.
                        adapter.addAll(0, commentList);
                        mCommentLoadMoreListitem.setShowStatus(CommentLoadMoreListitem.Status.Normal);
                        // A full page suggests there may be more older comments, so the load-more
                        // row is shown again. A shorter page means the start of the thread was
                        // reached.
                        if(commentApiModel.commentModel.size() >= StoragePaths.pageSizeLarge){
                            adapter.add(0, mCommentLoadMoreListitem);
                        }
                        mWaterfullView.notifyDataSetChanged();
                        // The first load jumps to the newest comment at the bottom. Later loads
                        // scroll to commentList.size() + 1: with 20 new rows at indices 1–20 below
                        // the load-more row, that is index 21, the first row shown before the page
                        // arrived.
                        if(isFirst){
                            mWaterfullView.scrollToPosition(adapter.getDataCount() - 1);
                            isFirst = false;
                        }else{
                            mWaterfullView.scrollToPosition(commentList.size() + 1);
                        }
                    } else {
                        adapter.remove(mCommentLoadMoreListitem);
                        mWaterfullView.notifyDataSetChanged();
                    }
                    // Shows the empty view only when no server rows, pending rows or load-more row
                    // remain.
                    if(adapter.getDataCount() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.COMMENT, 0, false, -1, R.string.no_result_comment);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int operationType, int errorCode, Exception e, CommentApiModel commentApiModel) {
                if (getActivity() == null) {
                    return;
                }
                // The load-more row is switched to its failure state, and clicking it calls
                // requestBeforeCommentList again.
                mCommentLoadMoreListitem.setShowStatus(CommentLoadMoreListitem.Status.Fail);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    public void requestAfterCommentList() {
        String commentId = "";
        // The id of the last row before the local pending rows is used as the anchor only when
        // that row is a comment. Otherwise the anchor stays empty.
        if(adapter != null && adapter.getDataCount() - cacheCommentList.size() > 0){
            // Index of the last server row. The instanceof check keeps the load-more row from
            // being used as the anchor.
            int pos = adapter.getDataCount() - cacheCommentList.size() - 1;
            if(adapter.get(pos) instanceof CommentListitem){
                commentId = ((CommentListitem)adapter.get(pos)).commentModel.PhotoCommentId;
            }
        }
        // The anchor is passed in the second id slot, with a page size of 1, to ask for comments
        // after the newest loaded server comment.
        SnapLegacyApiManager.getInstance().getPhotoComments(getActivity(), snapPhotoId,
                "", commentId, 1, EnlargedCommentFragment.class, new ApiCallback<CommentApiModel>() {
            @Override
            public void onSuccess(int operationType, int errorCode, byte[] data, CommentApiModel commentApiModel) {
                if (getActivity() == null) {
                    return;
                }
                if (commentApiModel != null && commentApiModel.commentModel != null) {
                    ArrayList<ListItem> commentList = new ArrayList<>();
                    for(int i = 0; i < commentApiModel.commentModel.size(); i++) {
                        // Inserting at index 0 reverses the response order: a response [a, b]
                        // becomes [b, a] before insertion.
                        commentList.add(0, new CommentListitem(getActivity(),
                                commentApiModel.commentModel.get(i), retryItemClickListener, profileItemClickListener));
                    }
                    // insert the new comments before the locally cached pending ones at the end
                    int position = adapter.getDataCount() - cacheCommentList.size();
                    adapter.addAll(position, commentList);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int operationType, int errorCode, Exception e, CommentApiModel commentApiModel) {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    public void postCommentBody(){
        String commentBody = commentEditText.getText().toString();
        // Only hands the text to the scheduler. The pending row appears when the scheduler's
        // broadcast triggers loadLocalCommentList.
        BackgroundScheduler.getInstance().postComment(getActivity(), snapPhotoId, commentBody);
    }
}
