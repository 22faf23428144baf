/*
 * Loads the signed-in user's activity feed page by page into the inherited recycler list, wrapping
 * each entry in an ActivitiesActivityListItem. doDownload asks the API for a page, passing
 * beforeID (the id of the last entry loaded) and currentPage. On a non-empty reply it appends the
 * rows, moves both cursors forward and decides whether the load-more footer stays. Pull to refresh
 * resets the cursors and sets needReload, so the next successful reply clears the adapter before
 * adding rows. Requests are tagged with this class so onDestroyView can cancel them.
 */
package com.norvitix.snap.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserActivityModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ActivitiesApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ImageUrlBuilder;
import unnamed.LanguageManager;
import unnamed.ListItemDecoration;
import unnamed.SnapLegacyApiManager;

public class ActivitiesActivityFragment extends OpenSnapRecyclerViewFragment {

    /**
     * Starts at 1, goes up by one only after a non-empty page, and goes back to 1 on refresh.
     */
    public int currentPage = 1;
    public int perPageCount = 50;
    /**
     * Cursor sent with each request, set to the snapUserActivityId of the last entry of the latest
     * non-empty page; refresh sets it back to empty to start from the top.
     */
    private String beforeID = "";
    /**
     * Set by refresh so the old rows stay on screen until the new page arrives; cleared on every
     * successful reply.
     */
    private boolean needReload = false;
    /**
     * Grows with every loaded page; its size decides whether the empty-result view is shown.
     */
    ArrayList<ActivitiesActivityListItem> items = new ArrayList<ActivitiesActivityListItem>();
    private ActivitiesActivityListItem.ActivitiesItemInteractionListener mListItemListener;

    public static ActivitiesActivityFragment newInstance() {
        ActivitiesActivityFragment fragment = new ActivitiesActivityFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mWaterfullView.addItemDecoration(new ListItemDecoration());

        enableSwipeRefreshLayout(true);

        // Each list item built in onSuccess is given this listener, so taps on names, avatars and
        // photos come back to the fragment.
        mListItemListener = new ActivitiesActivityListItem.ActivitiesItemInteractionListener() {
            @Override
            public void onProfileClicked(UserModel user) {
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("sso_user_id", user.SSOUserId);
                profileIntent.putExtra("snap_user_id", user.SnapUserId);
                getActivity().startActivity(profileIntent);
            }

            @Override
            public void onPhotoClicked(ActivitiesActivityListItem activitiesActivityListItem) {
                // Uses the first photo of the activity for the URL and starts the enlarged view
                // from the row's current image view, passing the full photo list with start index
                // 0.
                final String photoUrl = ImageUrlBuilder.getInstance(getActivity()).buildUrl(activitiesActivityListItem.activity.photos.get(0).PhotoUrl).url;
                startEnlargeActivity(activitiesActivityListItem.currentViewHolder.imageViewActivity, photoUrl, 0, activitiesActivityListItem.activity.photos, "", "", "");
            }
        };

        return view;
    }

    @Override
    protected void onSwipeRefresh() {
        beforeID = "";
        currentPage = 1;
        needReload = true;
        // The adapter is not cleared here; clearing waits until the reply arrives (see
        // needReload).
        doDownload();
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this class, so no callback runs against a view that is
        // gone.
        SnapLegacyApiManager.getInstance().cancelRequests(ActivitiesActivityFragment.class);
        super.onDestroyView();
    }

    @Override
    protected void doDownload() {

        // Both listeners are switched off while a request is running so scrolling cannot start a
        // second download; only a non-empty success turns the preload listener back on.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        FragmentActivity activity = getActivity();
        // A detached fragment has no Activity to build the request with, so nothing is loaded.
        if (activity == null) {
            return;
        }
        SnapLegacyApiManager.getInstance().getActivities(activity, beforeID, "", perPageCount, currentPage, 1, LanguageManager.getInstance(activity).getLanguageCode().getLangCode(),
                ActivitiesActivityFragment.class, new ApiCallback<ActivitiesApiModel>() {

                    @Override
                    public void onSuccess(int statusCode, int subCode, byte[] rawResponse, ActivitiesApiModel response) {
                        // The reply can arrive after the fragment has been detached, so it is
                        // dropped if there is no Activity.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        if (response.items.size() > 0) {
                            currentPage++;
                            List<ActivitiesActivityListItem> items = new ArrayList<ActivitiesActivityListItem>();
                            for (UserActivityModel userActivity : response.items) {
                                items.add(new ActivitiesActivityListItem(userActivity, activity, mWaterfullView.getLayoutManager(), mListItemListener));
                                // After the loop this holds the id of the page's last entry, which
                                // becomes the cursor for the next page.
                                beforeID = userActivity.snapUserActivityId;
                            }

                            ActivitiesActivityFragment.this.items.addAll(items);

                            // Clearing here rather than in onSwipeRefresh means a refresh that
                            // fails leaves the old rows in place.
                            if (needReload) {
                                needReload = false;
                                mAdapter.clear();
                            }
                            mAdapter.addAll(items);

                            // A short page means there is no more data. With perPageCount 50, a
                            // reply of 37 rows removes the footer, while 50 rows keeps it so
                            // another page can be requested.
                            if (response.items.size() < perPageCount) {
                                mAdapter.setLoading(null);
                            } else {
                                mAdapter.setLoading(mLoadMoreItem);
                            }

                            mRefreshLayout.setRefreshing(false);

                            mAdapter.setPreLoadListener(mPrepareLoadMoreListener);
                            mWaterfullView.notifyDataSetChanged();
                        } else {
                            mRefreshLayout.setRefreshing(false);
                            needReload = false;
                            mAdapter.setLoading(null);
                            if (ActivitiesActivityFragment.this.items.size() < 1) {
                                mWaterfullView.setShowEmptyView(NoResultListitem.Type.ACTIVITY, 0, false, R.string.no_result_activity_title, R.string.no_result_activity_subtitle);
                            }
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int subCode, Exception e, ActivitiesApiModel errorResponse) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // On failure the footer shows a retry button and the spinner stops; the
                        // preload listener stays off.
                        mLoadMoreItem.showRetryButton();
                        mRefreshLayout.setRefreshing(false);

                        mWaterfullView.notifyDataSetChanged();
                    }
                });
    }
}
