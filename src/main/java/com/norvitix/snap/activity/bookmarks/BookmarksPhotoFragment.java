/*
 * Shows one user's bookmarked photos in a staggered grid, loads them page by page from the server,
 * and keeps the loaded items in step with like and bookmark broadcasts. doDownload requests mRows
 * photos starting at mStartAt, wraps each PhotoModel in a SnapPhotoListItem and appends it to the
 * adapter. The two receivers patch matching items in place, or reset paging when an unknown photo
 * is bookmarked. Edit mode lets the user check items, and removeSelectedItem drops them locally
 * before asking the server to unbookmark them. onCreateView registers the receivers and
 * onDestroyView unregisters them and cancels requests tagged with this class, so both run once per
 * view lifetime.
 */
package com.norvitix.snap.activity.bookmarks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.DeviceIdProvider;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ServerConfig;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.UserSession;

public class BookmarksPhotoFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    private OnFragmentInteractionListener mListener;
    private ProfileFragment mHeaderEffectHost;
    /**
     * Owner of the bookmarks, read from the "snap_user_id" argument; when it is null, doDownload
     * shows an empty view and sends no request.
     */
    private String mSnapUserId;
    /**
     * Offset of the next page to request. It grows by each page's size and shrinks by one for each
     * photo removed here, so it tracks how many loaded photos are still listed.
     */
    private int mStartAt = 0;
    /**
     * Page size; a page shorter than this is treated as the last one.
     */
    private int mRows = StoragePaths.pageSizeLarge;
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();

    public HeaderImageEffectItem headerItem;
    public boolean isEditMode;
    /**
     * Number of checked items shown in the action bar title; updateToEditMode resets it to zero.
     */
    private int itemCheckedCount;
    private ListItemClickListener<SnapPhotoListItem> mItemCheckListener;

    /**
     * Stays zero unless a ProfileFragment hosts the header effect; it is passed to the empty view
     * as its offset.
     */
    private int mHeaderHeight;

    /**
     * The id is stored under the same "snap_user_id" key that onCreateView reads back.
     */
    public static BookmarksPhotoFragment newInstance(String snapUserId) {
        BookmarksPhotoFragment fragment = new BookmarksPhotoFragment();
        Bundle args = new Bundle();
        args.putString("snap_user_id", snapUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            mSnapUserId = getArguments().getString("snap_user_id");
        }
        // Paging restarts from the first page each time the view is created.
        mStartAt = 0;


        // The header effect is set up only when the fragment in R.id.container is a
        // ProfileFragment. The header item is then added first and the loading footer attached.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) fragment;
            mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.profile_page_sticky_tab_bar_padding);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }

        // Both receivers are unregistered in onDestroyView, which matches this registration one
        // for one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkedReceiver, new IntentFilter("broadcast_bookmark_photo"));
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHeaderEffectHost != null) {
            // The scroll listener needs the header host and header item, so it is attached only
            // when onCreateView found a ProfileFragment.
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        }
        // Columns depend on the device: 4 on a large tablet, 3 on another tablet and 2 on a phone.
        if (DeviceIdProvider.isTablet(getActivity())) {
            if (DeviceIdProvider.isLargeTablet(getActivity())) {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            } else {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            }
        } else {
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        // Checks count only in edit mode. A checked item adds one and an unchecked item subtracts
        // one, then the title shows the new total and the activity's edit flag is set.
        mItemCheckListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                if (!isEditMode) return;
                if (item.isChecked) {
                    itemCheckedCount++;
                } else {
                    itemCheckedCount--;
                }
                ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
                ((BookmarksActivity) getActivity()).isEditModeEnabled = true;
            }
        };
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement the interface leave mListener null, and every call on it is
        // null-guarded.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests doDownload tagged with this class. The getActivity() checks in the
        // callbacks cover any response that still arrives.
        SnapApi.getInstance().cancelRequests(BookmarksPhotoFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    protected void doDownload() {
        // With no user id there is nothing to request: the footer is removed and the generic
        // no-result view is shown.
        if (mSnapUserId == null) {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            mWaterfullView.notifyDataSetChanged();
            return;
        }
        SnapApi.getInstance().getBookmarkedPhotos(getActivity(), mSnapUserId, mStartAt, mRows, BookmarksPhotoFragment.class,
                new ApiCallback<SearchPhotoApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int restCode, byte[] rawData, SearchPhotoApiModel responseObject) {

                        // The fragment may be detached when the response arrives; without this
                        // check, getActivity() and resources below would fail.
                        if (getActivity() == null) {
                            return;
                        }
                        if (responseObject != null && responseObject.photoModels != null && responseObject.photoModels.size() > 0) {
                            ArrayList<PhotoModel> photoModels = responseObject.photoModels;
                            ArrayList<SnapPhotoListItem> newPhotoListItems = new ArrayList<>();
                            for (PhotoModel photoModel : photoModels) {
                                SnapPhotoListItem addedItem = new SnapPhotoListItem(photoModel, getActivity(), photoModels, BookmarksPhotoFragment.this, mItemCheckListener);
                                addedItem.isEditMode = isEditMode;
                                addedItem.isBookmarks = true;
                                // isSelf is true when the owner id equals the logged-in user id,
                                // ignoring case.
                                addedItem.isSelf = mSnapUserId.equalsIgnoreCase(UserSession.getUserId());
                                newPhotoListItems.add(addedItem);
                            }

                            mAdapter.addAll(newPhotoListItems);
                            // If mRows were 20, a full page of 20 keeps the footer and moves the
                            // next request to offset 20. A page of 7 removes the footer, which
                            // ends paging.
                            mStartAt += newPhotoListItems.size();
                            if (photoModels.size() >= mRows) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                            mPhotos.addAll(photoModels);
                            mWaterfullView.notifyDataSetChanged();
                        } else {
                            mAdapter.setLoading(null);
                            // A later page that comes back empty keeps the photos already loaded.
                            if (mStartAt > 0) {
                                mWaterfullView.notifyDataSetChanged();
                                return;
                            }
                            // A user's own empty bookmarks get their own message. For another user
                            // the generic message is used and the header item is put back at
                            // position 0.
                            if (mSnapUserId.equalsIgnoreCase(UserSession.getUserId())) {
                                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_bm_photo);
                            } else {
                                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                                mAdapter.add(0, headerItem);
                            }
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int restCode, Exception errorException, SearchPhotoApiModel body) {

                        if (getActivity() == null) {
                            return;
                        }
                        // mStartAt is unchanged on failure, so a retry from the footer requests
                        // the same page again.
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                }
        );
    }


    /**
     * For each loaded item whose photo id matches the broadcast "id", sets its liked flag and
     * moves its like count up or down by one, then redraws that position.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean like = intent.getBooleanExtra("liked", false);
            if (StringUtils.isEmpty(id)) return;
            if (mAdapter == null || mAdapter.getDataCount() <= 0) return;
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ListItem listItem = mAdapter.get(i);
                if ((listItem instanceof SnapPhotoListItem && ((SnapPhotoListItem) listItem).model != null && ((SnapPhotoListItem) listItem).model.SnapPhotoId.equals(id))) {
                    ((SnapPhotoListItem) listItem).model.IsLikedPhoto = like;
                    if (like) {
                        ((SnapPhotoListItem) listItem).model.LikeCount++;
                    } else {
                        ((SnapPhotoListItem) listItem).model.LikeCount--;
                    }
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    };


    /**
     * delta is the number of photos affected; removed is true when bookmarks were dropped and
     * false when a new bookmark forces a reload.
     */
    public interface OnFragmentInteractionListener {
        void onDishItemUpdated(int delta, boolean removed);
    }


    /**
     * Toggles edit mode and clears every check along with the counter, so a new selection always
     * starts from zero.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof SnapPhotoListItem) {
                    ((SnapPhotoListItem) mAdapter.get(i)).isEditMode = isEditMode;
                    ((SnapPhotoListItem) mAdapter.get(i)).isChecked = false;
                }
            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * A matching item that was unbookmarked is removed. A matching item that was bookmarked is
     * marked and redrawn. A photo not in the list starts a reload.
     */
    private BroadcastReceiver photoBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String id = intent.getStringExtra("id");
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            if (StringUtils.isEmpty(id)) return;
            if (mAdapter == null || mAdapter.getDataCount() <= 0) return;
            // Stays true only if no loaded item has the broadcast id.
            boolean needToReload = true;
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ListItem listItem = mAdapter.get(i);
                if ((listItem instanceof SnapPhotoListItem && ((SnapPhotoListItem) listItem).model != null && ((SnapPhotoListItem) listItem).model.SnapPhotoId.equals(id))) {
                    needToReload = false;
                    if (!isBookmarked) {
                        mAdapter.remove(i);
                        // The server list lost this photo too, so the offset drops by one to avoid
                        // skipping a photo on the next page.
                        mStartAt--;
                        mAdapter.notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onDishItemUpdated(1, true);
                        }
                    } else {
                        ((SnapPhotoListItem) listItem).model.isBookmarked = true;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
            // Photo not in the list yet: reload from the first page
            if (needToReload) {
                if (mListener != null) {
                    mListener.onDishItemUpdated(1, false);
                }
                // Paging restarts from offset zero with only the header item, if any, and the
                // loading footer, so the list is rebuilt from the first page.
                mStartAt = 0;
                mAdapter.clear();
                if (mHeaderEffectHost != null) {
                    mAdapter.add(headerItem);
                }
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
            }
        }
    };


    /**
     * Collects every checked photo, removes it from the list and the offset, updates the title and
     * listener, and then asks the server to unbookmark the collected ids.
     */
    public void removeSelectedItem() {
        List<Integer> unBookmarkIds = new ArrayList<>();
        List<SnapPhotoListItem> willUpdateItems = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof SnapPhotoListItem && ((SnapPhotoListItem) mAdapter.get(i)).isChecked) {
                SnapPhotoListItem item = (SnapPhotoListItem) mAdapter.get(i);
                willUpdateItems.add(item);
                // The server call takes numeric ids, so each SnapPhotoId string is converted with
                // Integer.valueOf.
                unBookmarkIds.add(Integer.valueOf(item.model.SnapPhotoId));
                itemCheckedCount--;
            }
        }
        // Removal is done on a separate copy of the collected items.
        mAdapter.removeAll(new ArrayList<>(willUpdateItems));
        // Example: with mStartAt at 40 and 3 photos removed, the next page is requested from
        // offset 37.
        mStartAt -= willUpdateItems.size();
        mWaterfullView.notifyDataSetChanged();

        ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
        if (mListener != null) {
            mListener.onDishItemUpdated(unBookmarkIds.size(), true);
        }
        // The list is changed before this request, and neither callback changes it, whatever the
        // outcome.
        SnapApi.getInstance().updateBookmarks(getActivity(), null, unBookmarkIds, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPhoto, new ApiCallback<BookmarksUpdateApiModel>() {
            @Override
            public void onSuccess(int statusCode, int restCode, byte[] rawData, BookmarksUpdateApiModel responseObject) {
                if (getActivity() == null) {
                    return;
                }

            }

            @Override
            public void onFailure(int statusCode, int restCode, Exception errorException, BookmarksUpdateApiModel body) {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }


    @Override
    public View getHeaderPlaceHolder() {
        // Returns the grid's first attached child view as the header placeholder.
        return mWaterfullView.getChildAt(0);
    }
}
