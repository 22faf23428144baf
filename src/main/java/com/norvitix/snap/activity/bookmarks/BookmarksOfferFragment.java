/*
 * Shows the user's bookmarked offers as a paged recycler list. Pages come from the deals bookmark
 * API, and mStartAt keeps a running offset that every load and removal adjusts. A local
 * "broadcast_bookmark_offer" broadcast either updates a loaded row, removes it, or resets the list
 * to reload from offset zero. When the container fragment is a ProfileFragment, a header
 * placeholder sits first and a scroll listener drives the header image effect. Edit mode counts
 * checked rows in the action bar title and deletes checked offers both locally and on the server,
 * reporting changes to the host through OnFragmentInteractionListener.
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

import com.norvitix.snap.activity.offer.OfferListItem;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.DealsCouponApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookmarkManager;
import unnamed.ApiCallback;
import unnamed.Country2;
import unnamed.CountryHelper;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.RestaurantApi;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.UserSession;
import unnamed.CityManager;

public class BookmarksOfferFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Offset of the next page request, counting the offer rows loaded so far. Removals decrement
     * it so the next page does not skip items: with 20 loaded and 1 removed, the next request
     * starts at 19.
     */
    private int mStartAt = 0;
    /**
     * Page size sent with each request; a page of at least this many rows means more may follow.
     */
    private int mRows = StoragePaths.pageSizeLarge;
    /**
     * Parameter name sent alongside mUserId; onViewCreated sets it to "ssouserid" only when
     * arguments exist.
     */
    public String mUserIdParam;
    private String mUserId;

    /**
     * Checked rows in edit mode: the check listener raises or lowers it, updateToEditMode resets
     * it to 0, and removeSelectedItem subtracts the rows it deletes.
     */
    private int itemCheckedCount;
    public boolean isEditMode;

    private OnFragmentInteractionListener mListener;

    /**
     * Country whose bookmarks are requested; setOffersCountry changes it and restarts the list.
     */
    private int mCountryId;

    /**
     * Header placeholder row, created only when the host is a ProfileFragment and null otherwise.
     */
    public HeaderImageEffectItem headerItem;
    private ProfileFragment mHeaderEffectHost;
    /**
     * Header height in pixels, left at 0 without a profile host; it is also passed to the empty
     * view.
     */
    private int mHeaderHeight;
    private ListItemClickListener<OfferListItem> mItemCheckListener;
    private ListItemClickListener<OfferListItem> mItemOnClickListener;

    /**
     * Both ids go into the arguments, but onViewCreated only reads "sso_user_id".
     */
    public static BookmarksOfferFragment newInstance(String snapUserId, String ssoUserId) {

        BookmarksOfferFragment fragment = new BookmarksOfferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("snap_user_id", snapUserId);
        bundle.putString("sso_user_id", ssoUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BookmarksOfferFragment() {
        // Required empty public constructor
    }

    private BroadcastReceiver offerBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String couponId = intent.getStringExtra("coupon_id");
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            // Stays true when no loaded row has this coupon id, for example an offer bookmarked
            // elsewhere, so the list restarts from offset 0 to pick it up.
            boolean needReload = true;
            // With no loaded rows the broadcast is ignored entirely, including the reload branch.
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof OfferListItem
                            && ((OfferListItem) item).offer != null
                            && ((OfferListItem) item).offer.couponId.equals(couponId)) {

                        needReload = false;

                        if (!isBookmarked) {
                            mAdapter.remove(i);
                            // The server-side list also lost this item, so the offset drops by one
                            // to keep the next page aligned.
                            mStartAt--;
                            mAdapter.notifyDataSetChanged();

                            if (mListener != null) {
                                // Reports a single removal to the host.
                                mListener.onOfferItemUpdated(1, true);
                            }
                        } else {
                            ((OfferListItem) item).offer.isBookmarked = true;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }

                if (needReload) {
                    if (mListener != null) {
                        // Tells the host one offer changed without being a removal, before the
                        // list is rebuilt.
                        mListener.onOfferItemUpdated(1, false);
                    }

                    mStartAt = 0;
                    // Clearing drops the header too, so it is added back first to keep it at
                    // position 0 before the loading footer is set.
                    mAdapter.clear();
                    if (headerItem != null) {
                        mAdapter.add(headerItem);
                    }
                    mAdapter.setLoading(mLoadMoreItem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A recreated view starts with an empty list, so paging restarts at 0.
        mStartAt = 0;

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(offerBookmarkedReceiver, new IntentFilter("broadcast_bookmark_offer"));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, the same tag doDownload passes to
        // getDealsBookmarked.
        SnapApi.getInstance().cancelRequests(BookmarksOfferFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(offerBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Only the SSO id is used for requests, paired with the matching parameter name.
            mUserId = getArguments().getString("sso_user_id");
            mUserIdParam = "ssouserid";
        }

        mCountryId = CityManager.getInstance(getActivity().getApplicationContext()).getCurrentCountry().getCountryId();

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        // Header setup and the scroll effect only apply when this list is embedded in the profile
        // screen's container.
        if (fragment instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) fragment;
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding);
            headerItem = new HeaderImageEffectItem(mWaterfullView, mHeaderHeight);
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }

        if (mHeaderEffectHost != null)
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));

        // Opens the offer detail screen with the serialized offer and a flag saying it came from
        // bookmarks.
        mItemOnClickListener = new ListItemClickListener<OfferListItem>() {
            @Override
            public void onClickListener(OfferListItem item) {
                Bundle b = new Bundle();
                b.putSerializable("mDealsCouponItemModel", item.offer);
                b.putBoolean("isFromBookmark", true);

                Intent intent = new Intent();
                intent.setClass(getActivity(), OfferDetailActivity.class);
                intent.putExtras(b);

                startActivity(intent);
            }
        };

        // isChecked already holds the row's new state, so the count follows it. The title shows
        // "selected N", and the cast requires the host to be BookmarksActivity.
        mItemCheckListener = new ListItemClickListener<OfferListItem>() {
            @Override
            public void onClickListener(OfferListItem item) {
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
        // The listener is optional; without it, updates are simply not reported.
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
    protected void doDownload() {
        // A language id is only sent for country ids 1 and 11, looked up by passing mCountryId to
        // getRegionIdByCityId; otherwise it stays null.
        Country2 country2 = CountryHelper.getCountry(mCountryId);
        String languageId = null;
        if (mCountryId == 1) {
            languageId = CityManager.getInstance(getActivity()).getRegionIdByCityId(mCountryId) + "";
        } else if (mCountryId == 11) {
            languageId = CityManager.getInstance(getActivity()).getRegionIdByCityId(mCountryId) + "";
        }

        SnapApi.getInstance().getDealsBookmarked(getActivity(), country2, languageId, mStartAt, mRows, mUserId, mUserIdParam, BookmarksOfferFragment.class, new ApiCallback<DealsCouponApiModel>() {
            @Override
            public void onSuccess(int actionTag, int statusCode, byte[] header, DealsCouponApiModel dealsCouponModel) {
                // The fragment is no longer attached, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }

                if (dealsCouponModel != null && dealsCouponModel.coupons != null && dealsCouponModel.coupons.size() > 0) {
                    List items = new ArrayList<>();
                    for (DealsCouponItemModel item : dealsCouponModel.coupons) {
                        OfferListItem offerItem = new OfferListItem(getActivity(), item, mItemOnClickListener, mItemCheckListener, false);
                        // Rows loaded while editing inherit the current mode so they show
                        // checkboxes too.
                        offerItem.isEditMode = isEditMode;
                        items.add(offerItem);
                    }
                    mAdapter.addAll(items);

                    mStartAt += items.size();

                    // With mRows = 20, a page of 20 keeps the loading footer for another request,
                    // while a page of 7 is treated as the last and the footer is removed.
                    if (items.size() >= mRows) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    mWaterfullView.notifyDataSetChanged();
                } else {
                    // Show empty result message
                    mAdapter.setLoading(null);
                    // A later page that comes back empty keeps the offers already loaded.
                    if (mStartAt > 0) {
                        mWaterfullView.notifyDataSetChanged();
                        return;
                    }
                    // Your own empty bookmarks get a dedicated message; someone else's get a
                    // generic "no result" text, and the header is re-inserted at position 0 in
                    // that case.
                    if (mUserId != null && mUserId.equalsIgnoreCase(UserSession.getUserId())) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_OFFER, mHeaderHeight, false, -1, R.string.no_result_bm_offers);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_OFFER, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                        // Add header view
                        mAdapter.add(0, headerItem);
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int actionTag, int statusCode, Exception error, DealsCouponApiModel dealsCouponModel) {
                // On failure the loading footer offers a retry, and loaded rows are kept.
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // The first visible child of the list serves as the header placeholder for the image
        // effect.
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Toggles edit mode, resets the checked count and unchecks every offer row so each mode starts
     * with nothing selected.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;

        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof OfferListItem) {
                    ((OfferListItem) mAdapter.get(i)).isEditMode = isEditMode;
                    ((OfferListItem) mAdapter.get(i)).isChecked = false;
                }
            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * Removes checked rows from the list and lowers the offset; 3 removed from 30 leaves mStartAt
     * at 27. It then updates the title, reports the count to the host, drops the coupons from
     * BookmarkManager and sends the ids to the server.
     */
    public void removeSelectedItem() {
        List<String> couponIds = new ArrayList<>();
        List<ListItem> removeList = new ArrayList<>();

        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            ListItem item = mAdapter.get(i);
            if (item instanceof OfferListItem && ((OfferListItem) item).isChecked) {
                removeList.add(item);
                couponIds.add(((OfferListItem) item).offer.couponId);
                itemCheckedCount -= 1;
            }
        }

        // The adapter receives its own copy of the collected rows.
        mAdapter.removeAll(new ArrayList<>(removeList));
        mStartAt -= removeList.size();
        mWaterfullView.notifyDataSetChanged();

        ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);

        if (mListener != null) {
            mListener.onOfferItemUpdated(couponIds.size(), true);
        }

        for (String couponId : couponIds) {
            BookmarkManager.getInstance().removeCoupon(String.valueOf(couponId));
        }

        Country2 country2 = CountryHelper.getCountry(mCountryId);
        // The callbacks only check that the activity still exists, so the list is not restored if
        // the server update fails.
        RestaurantApi.getInstance().updateOfferBookmarks(getActivity(), null, couponIds, country2, new ApiCallback<BookmarksUpdateApiModel>() {
            @Override
            public void onSuccess(int actionTag, int statusCode, byte[] responseBody, BookmarksUpdateApiModel model) {
                if (getActivity() == null) {
                    return;
                }
            }

            @Override
            public void onFailure(int actionTag, int statusCode, Exception error, BookmarksUpdateApiModel model) {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    /**
     * Only a different country resets the list: rows are cleared, the offset goes to 0 and the
     * loading footer is shown again.
     */
    public void setOffersCountry(Country country) {
        if (mCountryId != country.getCountryId()) {
            mCountryId = country.getCountryId();
            mAdapter.clear();
            mStartAt = 0;
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * count is how many offers changed; isRemove is true for removals and false when a broadcast
     * forced a full reload.
     */
    public interface OnFragmentInteractionListener {
        public void onOfferItemUpdated(int count, boolean isRemove);
    }
}
