/*
 * Pages a user's bookmarked restaurants from the server into the adapter inherited from
 * OpenSnapRecyclerViewFragment, and adds a scrolling header item when the fragment sits inside a
 * ProfileFragment. doDownload requests the page at offset mStart, appends one
 * RestaurantPhotoListItem per restaurant and advances mStart. Edit mode lets the user check items,
 * and removeSelectedItem drops the checked ones before asking the server to unbookmark them. A
 * local broadcast receiver lives from onCreateView to onDestroyView and keeps the list in step
 * with bookmark changes made elsewhere. mStart is the state these paths share: additions, removals
 * and rebuilds all adjust it so the next page offset matches the server list.
 */
package com.norvitix.snap.activity.bookmarks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.BookmarkCache;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ServerConfig;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.UserSession;

/**
 * Lists the restaurants bookmarked by a user. The host activity is notified
 * through {@link BookmarksRestaurantFragment.OnFragmentInteractionListener}
 * if it implements that interface.
 */
public class BookmarksRestaurantFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    /**
     * Offset of the next page to request. It counts loaded restaurants minus those removed
     * locally, and is reset to 0 whenever the list is rebuilt.
     */
    private int mStart = 0;
    private String mSnapUserId;
    private String mSSOUserId;

    private OnFragmentInteractionListener mListener;
    private ProfileFragment mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;
    private int mHeaderHeight;
    public boolean isEditMode;
    /**
     * Number of checked items shown in the action bar title. The check listener changes it,
     * updateToEditMode resets it and removeSelectedItem lowers it.
     */
    private int itemCheckedCount;
    private ListItemClickListener<RestaurantPhotoListItem> mItemCheckListener;

    public BookmarksRestaurantFragment() {
        // Required empty public constructor
    }

    /**
     * The ids stored here are read back in onCreateView.
     */
    public static BookmarksRestaurantFragment newInstance(final String snapUserId, final String ssoUserId) {
        BookmarksRestaurantFragment fragment = new BookmarksRestaurantFragment();
        Bundle args = new Bundle();
        args.putString("snap_user_id", snapUserId);
        args.putString("sso_user_id", ssoUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments the fragment shows the logged-in user's own bookmarks.
        if (getArguments() != null) {
            mSnapUserId = getArguments().getString("snap_user_id");
            mSSOUserId = getArguments().getString("sso_user_id");
        } else {
            mSnapUserId = UserSession.getUserId();
            mSSOUserId = UserSession.getSsoUserId();
        }

        mStart = 0;
        // The header is set up only when the fragment in R.id.container is a ProfileFragment.
        // Otherwise headerItem stays null and mHeaderHeight stays 0, so empty views get no top
        // offset.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (f instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) f;
            mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.profile_page_sticky_tab_bar_padding);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }

        // Unregistered in onDestroyView, so the receiver only runs while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Cancels pending requests tagged with this class in doDownload before the view goes away.
        SnapApi.getInstance().cancelRequests(BookmarksRestaurantFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView runs before this method, so mHeaderEffectHost is already known here. The
        // scroll listener is only attached when a ProfileFragment host was found.
        if (mHeaderEffectHost != null) {
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        }
        // Reads item.isChecked after the click to move the count up or down. For example, checking
        // two items and unchecking one leaves a title ending in 1. The cast assumes the host is a
        // BookmarksActivity.
        mItemCheckListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                if (item.isChecked) {
                    itemCheckedCount++;
                } else {
                    itemCheckedCount--;
                }
                ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
                ((BookmarksActivity) getActivity()).isEditModeEnabled = true;
            }
        };
        // Remembers the restaurant the photo is for, then asks the host to start the upload only
        // if it implements UploadPhotoHost.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    private PoiModel mPoiForNewPhoto;

    @Override
    protected void doDownload() {
        // With no user id, nothing is requested: loading stops and the generic no-result view is
        // shown.
        if (mSnapUserId == null) {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            mWaterfullView.notifyDataSetChanged();
            return;
        }

        SnapApi.getInstance().getBookmarkedPois(getActivity(), mSnapUserId, mStart, StoragePaths.pageSize, BookmarksRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] resp, SearchRestaurantApiModel data) {
                // The response is dropped once the fragment has no activity.
                if (getActivity() == null) {
                    return;
                }

                if (data != null && data.poiModels != null && data.poiModels.size() > 0) {
                    ArrayList<PoiModel> list = data.poiModels;
                    ArrayList<ListItem> items = new ArrayList<>();
                    boolean isOtherUserBookmark;
                    // True when the list belongs to another user. Each item receives this flag.
                    if (!UserSession.getUserId().equals(mSnapUserId)) {
                        isOtherUserBookmark = true;
                    } else {
                        isOtherUserBookmark = false;
                    }
                    for (PoiModel poi : list) {
                        RestaurantPhotoListItem item = new RestaurantPhotoListItem(poi, mSnapUserId, mSSOUserId, getActivity(), BookmarksRestaurantFragment.this, mPhotoUploadListener, mItemCheckListener, isOtherUserBookmark);
                        // New items take the current edit mode, so pages loaded while editing also
                        // show checkboxes.
                        item.isEditMode = BookmarksRestaurantFragment.this.isEditMode;
                        item.initSubItem();
                        items.add(item);
                    }
                    mAdapter.addAll(items);
                    mStart += data.poiModels.size();

                    // A full page means more may follow. If the page size were 20, a reply of 20
                    // keeps the load-more item, while a reply of 12 removes it.
                    if (data.poiModels.size() >= StoragePaths.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                } else {
                    mAdapter.setLoading(null);
                    // A later page that comes back empty keeps the restaurants already loaded.
                    if (mStart > 0) {
                        mWaterfullView.notifyDataSetChanged();
                        return;
                    }
                    // An empty first page on the user's own list shows the bookmark-specific
                    // message. Another user's list gets the generic message, and the header item
                    // is put back at position 0.
                    if (mSnapUserId.equalsIgnoreCase(UserSession.getUserId())) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight,false, -1, R.string.no_result_bm_poi);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                        mAdapter.add(0, headerItem);
                    }
                }
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception error, SearchRestaurantApiModel data) {
                if (getActivity() == null) {
                    return;
                }
                // mStart is unchanged on failure, so retrying requests the same offset.
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call flips edit mode and unchecks every restaurant item, so the title count restarts
     * from zero.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                    ((RestaurantPhotoListItem) mAdapter.get(i)).isEditMode = isEditMode;
                    ((RestaurantPhotoListItem) mAdapter.get(i)).isChecked = false;
                }
            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * Removal happens locally before the server request is sent.
     */
    public void removeSelectedItem() {
        final List<Integer> selectedIds = new ArrayList<>();
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                RestaurantPhotoListItem item = (RestaurantPhotoListItem) mAdapter.get(i);
                if (item.isChecked) {
                    items.add(item);
                    selectedIds.add(item.restaurant.SnapPoiId);
                    // Each removed item also lowers the title count.
                    itemCheckedCount--;
                }
            }
        }

        mAdapter.removeAll(new ArrayList<ListItem>(items));
        // Keeps the page offset aligned with the shortened server list. For example, with mStart
        // at 20, removing 3 items gives 17, and the next page starts there.
        mStart -= items.size();
        mWaterfullView.notifyDataSetChanged();
        ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
        if (mListener != null) {
            mListener.onRestaurantItemUpdated(selectedIds.size(), true);
        }

        // On success, each removed id is also dropped from BookmarkCache, keyed by its string
        // form.
        SnapApi.getInstance().updateBookmarks(getActivity(), null, selectedIds, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPoi, new ApiCallback<BookmarksUpdateApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] resp, BookmarksUpdateApiModel data) {
                if (getActivity() == null) {
                    return;
                }

                for (int id : selectedIds) {
                    BookmarkCache.getInstance().remove(String.valueOf(id));
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception error, BookmarksUpdateApiModel data) {
                if (getActivity() == null) {
                    return;
                }
            }
        });

    }

    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id comes from snap_id, or from or_id when snap_id is absent. -1 means neither
            // extra was sent. Items match on either SnapPoiId or OrPoiId.
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1) {
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            // Broadcasts are ignored when there is no id or nothing has been loaded yet.
            if (poiId == -1 || mAdapter == null || mAdapter.getDataCount() <= 0) {
                return;
            }

            // Stays true only when no loaded restaurant matches the id.
            boolean isNewAdd = true;
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ListItem listItem = mAdapter.get(i);
                if (listItem instanceof RestaurantPhotoListItem) {
                    if (((RestaurantPhotoListItem) listItem).restaurant != null && (((RestaurantPhotoListItem) listItem).restaurant.SnapPoiId == poiId || ((RestaurantPhotoListItem) listItem).restaurant.OrPoiId == poiId)) {
                        isNewAdd = false;
                        if (!bookmarked) {
                            // An unbookmarked restaurant is removed and mStart drops by one,
                            // keeping the offset aligned. The listener is told of one deletion.
                            mAdapter.remove(i);
                            mStart--;
                            mAdapter.notifyDataSetChanged();
                            if (mListener != null) {
                                mListener.onRestaurantItemUpdated(1, true);
                            }
                        } else {
                            ((RestaurantPhotoListItem) listItem).restaurant.isBookmarked = true;
                            // A restaurant bookmarked again stays in place: its flag is set and
                            // only that row is redrawn.
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            // Restaurant not in the list yet: reload from the start
            if (isNewAdd) {
                // The listener is told of one addition before the list is rebuilt.
                if (mListener !=null) {
                    mListener.onRestaurantItemUpdated(1 ,false);
                }
                // Clears the list and brings back the header item, if any, and the load-more item
                // so paging starts again from offset 0 and picks up the new restaurant.
                mStart = 0;
                mAdapter.clear();
                if (headerItem != null) {
                    mAdapter.add(headerItem);
                }
                mAdapter.setLoading(mLoadMoreItem);
                mWaterfullView.notifyDataSetChanged();
            }
        }
    };


    @Override
    public View getHeaderPlaceHolder() {
        // The header placeholder is the list's first child view.
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Lets the host activity know when bookmarked restaurant items were
     * removed or added.
     */
    public interface OnFragmentInteractionListener {
        /**
         * count is the number of items affected. isDelete is true for removals and false for
         * additions.
         */
        public void onRestaurantItemUpdated(int count, boolean isDelete);
    }

}
