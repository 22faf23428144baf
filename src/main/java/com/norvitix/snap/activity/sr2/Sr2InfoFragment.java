/*
 * Builds the scrolling info list for one point of interest: a header row, then rows for address,
 * directions, phones, booking, category, price, rating, notice board and offers, then an "other"
 * section with dishes, description, hours, seats, payment and conditions, and finally a footer.
 * The POI arrives only through setPoiModel and is read once, when onViewCreated calls
 * populateListView, so it has to be set before the view is created. The header row and scroll
 * listener tie the list to the header effect of the fragment tagged "Sr2Fragment". Address and
 * notice-board taps go to the host activity through InteractionListener, while phone and offer
 * taps start a dialer or an offer screen directly.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.sr2.listItems.Sr2FooterListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoBookNowListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoCommonListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoNoticeBoardListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOfferListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOtherListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOtherTitleListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.Tracker;

/**
 * Implements HeaderImageEffectClient so the header effect can ask this list for its placeholder
 * row through getHeaderPlaceHolder.
 */
public class Sr2InfoFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient {
    /**
     * Host activity, set in onAttach and cleared in onDetach; the map and notice-board tap
     * handlers call into it.
     */
    private InteractionListener mListener;
    private LanguageManager mLanguageManager;
    /**
     * Stays null when no fragment with tag "Sr2Fragment" exists at onCreate time, and is passed on
     * as is to the scroll listener.
     */
    private HeaderImageEffectHost mHeaderEffectHost;

    private WaterfullView mRecyclerViewInfo;
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private int mPoiId;
    private String mRegionId;
    public HeaderImageEffectItem headerItem;
    /**
     * Read only in onViewCreated, where it is wrapped into the list's scroll listener, so a value
     * assigned after the view exists has no effect.
     */
    public RecyclerView.OnScrollListener onScrollListener;

    private OpenSnapRecyclerViewAdapter mAdapter;

    /**
     * Set only by setPoiModel and read once by populateListView.
     */
    private PoiModel mPoi;

    private ListItemClickListener<Sr2InfoCommonListItem> mLocationItemClickListener;

    public Sr2InfoFragment() {
        // Required empty public constructor
    }

    /**
     * The keys "poiId" and "regionId" written here are the ones onCreate reads back.
     */
    public static Sr2InfoFragment newInstance(int poiId, String regionId) {
        Sr2InfoFragment fragment = new Sr2InfoFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putString("regionId", regionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPoiId = getArguments().getInt("poiId");
            mRegionId = getArguments().getString("regionId");
        }

        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
        // The cast throws if the fragment under that tag is of another type.
        Sr2Fragment fragment = (Sr2Fragment) getActivity().getSupportFragmentManager().findFragmentByTag("Sr2Fragment");
        if (fragment != null) {
            mHeaderEffectHost = fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr2_info, container, false);
    }

    // This event is triggered soon after onCreateView() when the fragment is ready to receive user interactions.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerViewInfo = (WaterfullView) view.findViewById(R.id.waterfull_view_sr2_info);

        mAdapter = new OpenSnapRecyclerViewAdapter();

        // Header row sized from the sr2_page_header dimension; it is added first so it sits at the
        // top of the list.
        headerItem = new HeaderImageEffectItem(mRecyclerViewInfo,
                getResources().getDimensionPixelSize(R.dimen.sr2_page_header));
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);

        mRecyclerViewInfo.setAdapter(mAdapter);
        // Wraps the caller's onScrollListener together with the header effect logic into the one
        // listener the list keeps.
        mRecyclerViewInfo.setOnScrollListener(HeaderImageEffectItem.createListener(mRecyclerViewInfo, mHeaderEffectHost, this, headerItem, onScrollListener));

        // Created before populateListView because each address row captures the current value of
        // this field when it is built; creating it later would leave those rows with null.
        mLocationItemClickListener = new ListItemClickListener<Sr2InfoCommonListItem>() {
            @Override
            public void onClickListener(Sr2InfoCommonListItem item) {
                Tracker.getInstance().trackEvent(Sr2InfoFragment.this.getActivity(), "SR2.Traffic", "Map");
                mListener.openMapFragment(mPoi);
            }
        };

        populateListView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity has to implement InteractionListener; any other activity makes
            // this rethrow with the activity's name in the message.
            mListener = (InteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first laid-out child of the list, which is the header row only while the
        // list is scrolled to its top.
        return mRecyclerViewInfo.getChildAt(0);
    }

    /**
     * Only stores the model and does not rebuild the list, which is filled once in onViewCreated.
     */
    public void setPoiModel(PoiModel poi) {
        mPoi = poi;
    }

    private void populateListView() {
        // With no POI the list keeps only the header and the loading item, and gets no footer.
        if (mPoi == null) {
            return;
        }

        // Address is preferred, with addressLang1 as the fallback, so at most one address row
        // appears; either way a tap opens the map through the host.
        if (!StringUtils.isEmpty(mPoi.Address)) {
            Sr2InfoCommonListItem locationInfoListItem = new Sr2InfoCommonListItem(mPoi.Address, R.drawable.p_sr2_info_icon_address,
                    mLocationItemClickListener);
            mAdapter.add(locationInfoListItem);
        } else if (!StringUtils.isEmpty(mPoi.addressLang1)){
            Sr2InfoCommonListItem locationInfoListItem = new Sr2InfoCommonListItem(mPoi.addressLang1, R.drawable.p_sr2_info_icon_address,
                    mLocationItemClickListener);
            mAdapter.add(locationInfoListItem);
        }
        if (!StringUtils.isEmpty(mPoi.direction)) {
            Sr2InfoCommonListItem directionInfoListItem = new Sr2InfoCommonListItem(mPoi.direction, R.drawable.p_sr2_info_icon_direction);
            mAdapter.add(directionInfoListItem);
        }
        if (!StringUtils.isEmpty(mPoi.phone)) {
            // Turns "/ " separators into line breaks, e.g. "123/ 456" becomes two rows "123" and
            // "456", while "123/456" with no space stays one row; the result is written back into
            // mPoi.phone.
            if (mPoi.phone.contains("/")) {
                mPoi.phone = mPoi.phone.replace("/ ", "\n");
            }
            String[] phoneNoArr = mPoi.phone.split("\n");
            for(int i = 0; i < phoneNoArr.length; i++) {
                final String phoneno = phoneNoArr[i];
                Sr2InfoCommonListItem directionInfoListItem = new Sr2InfoCommonListItem(phoneno, R.drawable.p_sr2_info_icon_phone,
                        new ListItemClickListener<Sr2InfoCommonListItem>() {
                            @Override
                            public void onClickListener(Sr2InfoCommonListItem item) {
                                // An empty entry, such as one from two consecutive line breaks,
                                // still gets a row, but tapping it does nothing.
                                if (!StringUtils.isEmpty(phoneno)) {
                                    // The label reads like "POIID: 12; CityID:3"; ACTION_DIAL
                                    // opens the dialer with the number filled in rather than
                                    // placing the call.
                                    Tracker.getInstance().trackEventWithLabel(Sr2InfoFragment.this.getActivity(), "SR2.Traffic", "Call", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mPoi.CityId));
                                    Intent i = new Intent(Intent.ACTION_DIAL);
                                    i.setData(Uri.parse("tel:" + phoneno));
                                    getActivity().startActivity(i);
                                }
                            }
                        });
                mAdapter.add(directionInfoListItem);
            }

        }
        // Only the first table promotion is shown, together with the POI's tableMapUrl.
        if (mPoi.tableMapPromotionPoi.size() > 0) {
            Sr2InfoBookNowListItem item = new Sr2InfoBookNowListItem(mPoi.tableMapPromotionPoi.get(0), mPoi.tableMapUrl);
            mAdapter.add(item);
        }
        if (!StringUtils.isEmpty(mPoi.categoriesString)) {
            Sr2InfoCommonListItem directionInfoListItem = new Sr2InfoCommonListItem(mPoi.categoriesString, R.drawable.p_sr2_info_icon_type);
            mAdapter.add(directionInfoListItem);
        }
        if (!StringUtils.isEmpty(mPoi.priceDescription)) {
            Sr2InfoCommonListItem directionInfoListItem = new Sr2InfoCommonListItem(mPoi.priceDescription, R.drawable.p_sr2_info_icon_price);
            mAdapter.add(directionInfoListItem);
        }
        if (!StringUtils.isEmpty(mPoi.scoreOverall)) {
            try {
                // A score of "3.47" is formatted as "3.5" and put in place of "%s%" in the rating
                // text; zero or below adds no row, and unparsable text prints a stack trace and
                // adds no row.
                float ratingScore = Float.parseFloat(mPoi.scoreOverall);
                if (ratingScore > 0) {
                    String ratingStr = getResources().getString(R.string.sr2_info_rating_text);
                    ratingStr = ratingStr.replace("%s%", String.format("%.1f", ratingScore));
                    Sr2InfoCommonListItem directionInfoListItem = new Sr2InfoCommonListItem(ratingStr, R.drawable.p_sr2_info_icon_rating);
                    mAdapter.add(directionInfoListItem);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Only the first notice board is shown; a tap hands it to the host activity.
        if (mPoi.noticeBoards.size() > 0) {
            Sr2InfoNoticeBoardListItem item = new Sr2InfoNoticeBoardListItem(mPoi.noticeBoards.get(0), new Sr2InfoNoticeBoardListItem.NoticeBoardClickedListener() {
                @Override
                public void onClick(PoiModel.NoticeBoardModel noticeBoard) {
                    mListener.openNoticeBoardFragment(noticeBoard);
                }
            });
            mAdapter.add(item);
        }
        if (mPoi.coupons.size() > 0) {
            // Each coupon gets its own row.
            for (PoiModel.Coupon offer : mPoi.coupons) {
                Sr2InfoOfferListItem item = new Sr2InfoOfferListItem(offer, new ListItemClickListener<Sr2InfoOfferListItem>() {
                    @Override
                    public void onClickListener(Sr2InfoOfferListItem item) {
                        // The tap builds a coupon model from the offer id and the POI's region and
                        // starts OfferDetailActivity with it under "mDealsCouponItemModel", plus
                        // the "is_from_sr2" flag.
                        DealsCouponItemModel dealsCouponItemModel = new DealsCouponItemModel();
                        dealsCouponItemModel.couponId = String.valueOf(item.offer.id);
                        dealsCouponItemModel.regionId = mPoi.regionId;
                        Bundle dataBundle = new Bundle();
                        dataBundle.putSerializable("mDealsCouponItemModel", dealsCouponItemModel);
                        dataBundle.putBoolean("is_from_sr2", true);
                        Intent intent = new Intent();
                        intent.setClass(Sr2InfoFragment.this.getActivity(), OfferDetailActivity.class);
                        intent.putExtras(dataBundle);
                        startActivity(intent);
                    }
                });
                mAdapter.add(item);
            }
        }

        // The section title is always added, even when none of the rows below it follow.
        Sr2InfoOtherTitleListItem otherTitle = new Sr2InfoOtherTitleListItem();
        mAdapter.add(otherTitle);
        if (!StringUtils.isEmpty(mPoi.tagsString)) {
            Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_signature_dish), mPoi.tagsString);
            mAdapter.add(item);
        }
        if (!StringUtils.isEmpty(mPoi.popularTagsString)) {
            Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_recommended_dish), mPoi.popularTagsString);
            mAdapter.add(item);
        }
        if (!StringUtils.isEmpty(mPoi.info)) {
            Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_description), mPoi.info);
            mAdapter.add(item);
        }
        // Only the first restaurant detail is used, and its seat count is shown only when it is
        // positive.
        if (mPoi.restaurantDetails.size() > 0) {
            PoiModel.RestaurantDetail detail = mPoi.restaurantDetails.get(0);
            if (!StringUtils.isEmpty(detail.hourInfo)) {
                Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_opening_hours), detail.hourInfo);
                mAdapter.add(item);
            }
            if (!StringUtils.isEmpty(detail.otherHourInfo)) {
                Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_other_opening_hours), detail.otherHourInfo);
                mAdapter.add(item);
            }
            if (detail.seatCount > 0) {
                Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_seat_count), String.valueOf(detail.seatCount));
                mAdapter.add(item);
            }
        }
        if (!StringUtils.isEmpty(mPoi.paymentsString)) {
            Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(getString(R.string.sr2_info_payment_method), mPoi.paymentsString);
            mAdapter.add(item);
        }
        if (mPoi.conditions.size() > 0) {
            // Each condition becomes a row labelled with its own name.
            for (PoiModel.Condition condition : mPoi.conditions) {
                Sr2InfoOtherListItem item = new Sr2InfoOtherListItem(condition.name, condition.description);
                mAdapter.add(item);
            }
        }

        // Clears the loading item set in onViewCreated before the footer goes in, then refreshes
        // the list so every added row is drawn.
        mAdapter.setLoading(null);
        mAdapter.add(new Sr2FooterListItem());
        mRecyclerViewInfo.notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface InteractionListener {
        void openMapFragment(PoiModel poi);
        void openNoticeBoardFragment(PoiModel.NoticeBoardModel noticeBoard);
    }

}
