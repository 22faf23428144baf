/*
 * Shows one user's restaurant photo album as a paged list in a waterfall view, led by a header
 * item that works with the enclosing profile fragment's header effect. onCreateView reads the two
 * user ids from the arguments, builds the header and loading row, and registers two
 * local-broadcast receivers that patch bookmark state and photo ratings in place. doDownload
 * fetches pages from SnapApi starting at mStartAt and appends one RestaurantPhotoListItem per
 * restaurant. A third receiver, held from attach to detach, resets paging and clears the list when
 * a broadcast names a photo already shown. mStartAt and listItems are shared by the download
 * callback and that reset path.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.search.result.HorizontalPhotoListItem;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PhotoSourceDialog;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.UserSession;

public class ProfileRestaurantFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    /**
     * Argument keys under which newInstance stores the two ids that onCreateView reads back.
     */
    private static final String ARG_SSO_USER_ID = "sso_user_id";
    private static final String ARG_SNAP_USER_ID = "snap_user_id";

    private String mSsoUserId;
    private String mSnapUserId;
    public HeaderImageEffectItem headerItem;
    private int mCityId;
    private PhotoSourceDialog mPhotoPickerHelper;
    private File mTempPhotoFile;
    private PoiModel mPoiForNewPhoto;

    /**
     * Offset of the next page to request. It grows by the number of restaurants each non-empty
     * page returns and goes back to 0 on reload; each request asks for mRows items.
     */
    private int mStartAt = 0;
    private int mRows = StoragePaths.pageSize;
    /**
     * Every row appended so far across pages; its size decides whether an empty response means "no
     * results at all" or just the end of the list.
     */
    ArrayList<RestaurantPhotoListItem> listItems = new ArrayList<>();
    private HeaderImageEffectHost mHeaderEffectHost;
    private boolean mIsPrivateProfile;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    private ProfileRestaurantReloadReceiver profileRestaurantReloadReceiver;

    public ProfileRestaurantFragment() {
        // Required empty public constructor
    }

    /**
     * The ids travel in the arguments bundle, while the photo picker helper is kept directly on
     * the instance field.
     */
    public static ProfileRestaurantFragment newInstance(String ssoId, String snapId, PhotoSourceDialog photoSource) {
        ProfileRestaurantFragment fragment = new ProfileRestaurantFragment();
        fragment.setPhotoPickerHelper(photoSource);
        Bundle args = new Bundle();
        args.putString(ARG_SSO_USER_ID, ssoId);
        args.putString(ARG_SNAP_USER_ID, snapId);
        fragment.setArguments(args);
        return fragment;
    }

    private void setPhotoPickerHelper(PhotoSourceDialog photoSource) {
        mPhotoPickerHelper = photoSource;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When mRootView already exists and still has a parent, it is detached and reused,
        // skipping all setup in the else branch so the list keeps its items and paging; the
        // listener and receiver registration below run in both cases.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) (mRootView.getParent())).removeView(mRootView);
        } else {
            if (getArguments() != null) {
                mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
                mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            }

            // The header effect host is the ProfileFragment found by its tag; if none is found,
            // mHeaderEffectHost is left unset.
            ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (null != profileFragment) {
                mHeaderEffectHost = profileFragment;
            }

            mStartAt = 0;
            CityManager manager = CityManager.getInstance(getActivity());
            mCityId = manager.getLivingCityId();
            mRootView = super.onCreateView(inflater, container, savedInstanceState);

            // The header is added first, so it sits at adapter position 0, padded by the sticky
            // tab bar dimension.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_page_sticky_tab_bar_padding));
            mAdapter.add(headerItem);

            // Loading more
            mAdapter.setLoading(mLoadMoreItem);
        }
        // Tapping upload on a restaurant row records that restaurant and, only if the hosting
        // activity implements UploadPhotoHost, asks it to start the upload flow with a dialog
        // title.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if(getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };

        // The profile counts as private when the signed-in sso id equals the shown one; each row
        // later receives the negation of this flag.
        mIsPrivateProfile = UserSession.getSsoUserId().equals(mSsoUserId);
        // Both receivers registered here are unregistered in onDestroyView, so they live only as
        // long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        return mRootView;
    }

    /**
     * Finds the photo whose id matches the broadcast's photoId inside each restaurant row's nested
     * photo adapter, sets its rating (5 if the extra is missing) and refreshes only that nested
     * position. The break leaves just the inner loop, so the outer loop still checks the remaining
     * restaurant rows.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            int rating = intent.getIntExtra("rating", 5);
            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItemCount(); ++i) {
                    ListItem li = mAdapter.get(i);
                    if (li instanceof RestaurantPhotoListItem) {
                        RestaurantPhotoListItem restItem = (RestaurantPhotoListItem) li;
                        if (restItem.photoAdapter != null) {
                            for (int j = 0; j < restItem.photoAdapter.getItemCount(); ++j) {
                                ListItem subItem = restItem.photoAdapter.get(j);
                                if (subItem instanceof HorizontalPhotoListItem) {
                                    HorizontalPhotoListItem hItem = (HorizontalPhotoListItem) subItem;
                                    if (hItem.photo.SnapPhotoId.equals(photoId)) {
                                        hItem.photo.Rating = rating;
                                        restItem.photoAdapter.notifyItemChanged(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The POI id is read from "snap_id", falling back to "or_id"; -1 from both means nothing
     * changes. A row matches if either its SnapPoiId or its OrPoiId equals that id, so an intent
     * carrying only or_id=42 updates a row whose OrPoiId is 42. The scan covers getDataCount
     * entries.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1) {
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (poiId != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); ++i) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof RestaurantPhotoListItem &&
                            ((RestaurantPhotoListItem)item).restaurant != null &&
                            (((RestaurantPhotoListItem)item).restaurant.SnapPoiId == poiId ||
                             ((RestaurantPhotoListItem)item).restaurant.OrPoiId == poiId)) {
                        ((RestaurantPhotoListItem)item).restaurant.isBookmarked = isBookmarked;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels in-flight album requests tagged with this class, the same tag doDownload passes,
        // before the view is torn down.
        SnapApi.getInstance().cancelRequests(ProfileRestaurantFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        super.onDestroyView();
    }


    @Override
    protected void doDownload() {

        // Requests mRows restaurants from offset mStartAt for this user in the living city, tagged
        // with this class so onDestroyView can cancel them.
        SnapApi.getInstance().getUserRestaurantAlbum(getActivity(), mSsoUserId, mCityId, mStartAt, mRows, ProfileRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody, SearchRestaurantApiModel responseObj) {
                // sanity check, avoid case when user left the screen while
                // the api is being executed
                if (getActivity() == null) {
                    return;
                }

                // Three outcomes follow: a non-empty page is appended; an empty response with
                // nothing loaded yet shows the empty view; an empty response after earlier pages
                // just removes the loading row.
                if (responseObj != null && responseObj.poiModels != null && responseObj.poiModels.size() > 0) {

                    ArrayList<PoiModel> list = responseObj.poiModels;
                    // This local list shadows the field and holds only the current page; the field
                    // is extended from it below and is the one checked in the else-if branch.
                    ArrayList<RestaurantPhotoListItem> listItems = new ArrayList<RestaurantPhotoListItem>();
                    for(PoiModel m : list) {
                        RestaurantPhotoListItem item = new RestaurantPhotoListItem(m, mSnapUserId, mSsoUserId, getActivity(), ProfileRestaurantFragment.this, mPhotoUploadListener, null, !mIsPrivateProfile, true);
                        item.isProfileAlbum = true;
                        item.initSubItem();
                        listItems.add(item);
                    }

                    ProfileRestaurantFragment.this.listItems.addAll(listItems);
                    mAdapter.addAll(listItems);

                    // Example with a page size of 20: from mStartAt 0, a page of 20 moves it to 20
                    // and keeps the loading row for another page, while a page of 7 moves it to 7
                    // and removes the loading row.
                    mStartAt = mStartAt + responseObj.poiModels.size();
                    if (list.size() >= StoragePaths.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                } else if (listItems.size() < 1) {
                    // display empty list

                    mAdapter.setLoading(null);
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());

                    //sso 同邪 snapapp 登入者為同一人 則顯示 空訊息，否則顯示 結果全無
                    if (mSsoUserId.equalsIgnoreCase(UserSession.getSsoUserId())){
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_poi);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_POI, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                    }
                    mAdapter.add(0, headerItem);
                } else {
                    mAdapter.setLoading(null);
                }
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, Exception error, SearchRestaurantApiModel responseObj) {
                // sanity check, avoid case when user left the screen while
                // the api is being executed
                if (getActivity() == null) {
                    return;
                }

                // On failure the loading row stays with a retry button, and mStartAt is not
                // advanced, so a retry asks for the same page again.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The scroll listener links the list, the host, this client and the header item, so
        // scrolling the list drives the profile header effect.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));

        mWaterfullView.setPadding(0, 0, 0, 0);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike the two receivers registered with the view, this one lives from attach to
        // detach.
        profileRestaurantReloadReceiver = new ProfileRestaurantReloadReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileRestaurantReloadReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (profileRestaurantReloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileRestaurantReloadReceiver);
        }
    }

    /**
     * Scans each restaurant row's photos for the broadcast's "snapphotoid". On a match it resets
     * paging to 0, empties both listItems and the adapter, puts back the header and loading row,
     * and asks the parent ProfileFragment to refresh its count. The break ends only the photo
     * loop; the outer loop continues over the cleared adapter.
     */
    public class ProfileRestaurantReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.norvitix.snap.profile.reload".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                String snapphotoid = extras.getString("snapphotoid");
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); ++i) {
                        if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                            List<PhotoModel> photos = ((RestaurantPhotoListItem) mAdapter.get(i)).restaurant.photos;
                            for (PhotoModel p : photos) {
                                if (p.SnapPhotoId.equals(snapphotoid)) {
                                    mStartAt = 0;
                                    listItems.clear();
                                    mAdapter.clear();
                                    mAdapter.add(headerItem);
                                    mAdapter.setLoading(mLoadMoreItem);
                                    mWaterfullView.notifyDataSetChanged();
                                    ((ProfileFragment) getParentFragment()).requestUpdatedCount();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getHeaderPlaceHolder() {
        // The placeholder is whatever view is child 0 of the waterfall view at call time, which is
        // the header's view while the list is scrolled to the top.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
