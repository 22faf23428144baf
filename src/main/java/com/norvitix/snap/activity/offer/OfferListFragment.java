/*
 * Shows offer coupons for the user's living-city region as a paged list, plus a second paged list
 * of the user's bookmarked coupons; the host's spinner switches between them through
 * onSpinnerItemSelected. doDownload turns the current filter fields and an optional recent
 * location into query pairs and calls getDealsCoupons. The reply's coupons become OfferListItem
 * rows, which go into mDownloadedItems and, while index 0 is shown, into mAdapter; mStartAt then
 * advances. Each list's load-more footer asks for the next page. setPoiFilter resets paging and
 * reloads. A local broadcast keeps bookmark flags on loaded rows in step.
 */
package com.norvitix.snap.activity.offer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.OfferPromotionModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.DealsCouponApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.Country2;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.CountryHelper;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ListItem;
import unnamed.LocationHelper;
import unnamed.LocationTracker;
import unnamed.SnapApi;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;
import unnamed.ViewAnimator;

public class OfferListFragment extends OpenSnapSuperFragment implements LocationTracker.LocationCallback {

	public final static String TAG = "OfferListFragment";
	/**
	 * Set only by onReceivedLocation; once non-null, every later doDownload adds a Geo pair built
	 * from it.
	 */
	private SnapLocation nearbyLocation;
	/**
	 * Non-null only while attached to an activity that implements InteractionListener; every use
	 * checks for null.
	 */
	private InteractionListener mListener;
	/**
	 * mAdapter holds the normal offers and mBookmarkAdapter the bookmarked ones; each has its own
	 * load-more footer and its own WaterfullView.
	 */
	private OpenSnapRecyclerViewAdapter mAdapter;
	private OpenSnapRecyclerViewAdapter mBookmarkAdapter;
	private WaterfullView mWaterfullView;
	private WaterfullView mWaterfullBookMarkView;
	
	private LinearLayout mLayoutFilter;
	private TextView mTextViewFilterDesc;
	private Country2 mCountryEnum;
	/**
	 * Footer rows whose onLoading and onRetryPressed callbacks request the next page of their own
	 * list.
	 */
	private OpenSnapLoadMoreListItem mLoadMoreItem;
	private OpenSnapLoadMoreListItem mBookmarkLoadMoreItem;

	private ListItemClickListener<OfferListItem> mItemOnClickListener;
	// from filter
	private DistrictsModel filterSelectedDistrict;
	/**
	 * The filter fields below hold the same references as the Filter given to setPoiFilter, and
	 * doDownload reads them on every request.
	 */
	private ArrayList<SubCuisinesModel> filterSelectedSubCuisines;
	private ArrayList<LandmarkModel> filterSelectedLandmarks;
	private ArrayList<OfferPromotionModel> filterSelectedPromotionModel;
	private Filter.SortBy filterSoryBy;
	/**
	 * Region of the living city, worked out once in onViewCreated and sent with every offers
	 * request.
	 */
	private int mRegionId;

	/**
	 * The last applied filter, handed back to GlobalFilterActivity so it opens with the current
	 * choices.
	 */
	private Filter poiFilter;
    /**
     * 0 means the normal list and 1 the bookmark list. Offer downloads always add to
     * mDownloadedItems but only reach mAdapter at index 0.
     */
    private int mCurrentSpinnerIndex;


	/**
	 * Expects the extras coupon_id and bookmarked. Scans only mAdapter, sets the flag on each
	 * matching offer, and updates the bookmark button only when the row is bound to a view holder.
	 */
	private BroadcastReceiver offerBookmarkedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String couponId = intent.getStringExtra("coupon_id");
			boolean isBookmarked = intent.
					getBooleanExtra("bookmarked", false);

			// Record the status to the item.
			if (mAdapter != null && mAdapter.getDataCount() > 0) {
				for (int i = 0; i < mAdapter.getDataCount(); i++) {
					ListItem listItem = mAdapter.get(i);
					if (listItem instanceof OfferListItem && ((OfferListItem) listItem).offer != null) {
						if (((OfferListItem) listItem).offer.couponId.equals(couponId)) {
							((OfferListItem) listItem).offer.isBookmarked = isBookmarked;

							// A null currentViewHolder means the row is not bound, so only the
							// model flag changes.
							if (isBookmarked && ((OfferListItem) listItem).currentViewHolder != null) {
								((OfferListItem) listItem).currentViewHolder.buttonBookmark.showFollowed();
							} else if (((OfferListItem)listItem).currentViewHolder != null){
								((OfferListItem)listItem).currentViewHolder.buttonBookmark.showFollow();
							}
						}
					}
				}
			}
		}
	};

	public OfferListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(offerBookmarkedReceiver,
				new IntentFilter("broadcast_bookmark_offer"));

		return inflater.inflate(R.layout.fragment_offer_list, container, false);
	}

	@Override
	public void onDestroyView() {
		// Both download calls tag their requests with OfferListFragment.class, and this cancels
		// them by that tag.
		SnapApi.getInstance().cancelRequests(OfferListFragment.class);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(offerBookmarkedReceiver);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		CityManager cityManager = CityManager.getInstance(getActivity().getApplicationContext());
		mRegionId = cityManager.getRegionIdByCityId(cityManager.getLivingCityId());

		initEvents();
		mCountryEnum = CountryHelper.getCountry(CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId());

		// The spinner stays hidden until a download leaves mAdapter with data.
		if (mListener != null) {
			mListener.setShowSpinner(false);
		}

		mAdapter = new OpenSnapRecyclerViewAdapter();
		mBookmarkAdapter = new OpenSnapRecyclerViewAdapter();
		// onLoading downloads only once at least one item has arrived, so it does not issue a
		// request alongside the first page. Retry always downloads at the current offset.
		mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                // download more here...
                if(mDownloadedItems.size() > 0)
                doDownload();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                doDownload();
            }
        };

		mBookmarkLoadMoreItem = new OpenSnapLoadMoreListItem() {
			@Override
			protected void onLoading(OpenSnapLoadMoreListItem item) {
				// download more here...
				if (mBookmarkDownloadedItems.size() > 0)
					doDownloadBookmark();
			}

			@Override
			protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
				doDownloadBookmark();
			}
		};

        // Footers are attached at the start so each list shows a loading row before its first
        // reply.
        mAdapter.setLoading(mLoadMoreItem);
		mBookmarkAdapter.setLoading(mBookmarkLoadMoreItem);
		mWaterfullView.setAdapter(mAdapter);
		mWaterfullBookMarkView.setAdapter(mBookmarkAdapter);

	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// An activity that does not implement the interface leaves mListener null, and spinner
		// updates are then skipped.
		if (context instanceof InteractionListener) {
			mListener = (InteractionListener) context;
		}
	}

    @Override
    public void onResume() {
        super.onResume();

        // The screen name follows the visibility of the filter text, which setPoiFilter sets. For
        // example, living city 5 with no filter text gives ".Offer.List.5".
        if (mTextViewFilterDesc.getVisibility() == View.VISIBLE) {
            Tracker.getInstance().trackScreen(getActivity(), ".Offer.Filter." + CityManager.getInstance(getActivity()).getLivingCityId());
        } else {
            Tracker.getInstance().trackScreen(getActivity(), ".Offer.List." + CityManager.getInstance(getActivity()).getLivingCityId());
        }
    }

    @Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	private void initViews(View view) {
		mWaterfullView = (WaterfullView)view.findViewById(R.id.waterfull_view_offer);
		mWaterfullBookMarkView = (WaterfullView)view.findViewById(R.id.waterfull_view_offer_bookmark);
		mLayoutFilter = (LinearLayout) view.findViewById(R.id.layout_filter);
		mTextViewFilterDesc = (TextView) view.findViewById(R.id.text_view_filter_desc);
	}
	
	private void initEvents() {
		// Starts GlobalFilterActivity from the host activity, so the result goes to the activity,
		// not to this fragment. setPoiFilter is the public way to apply a filter here.
		mLayoutFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GlobalFilterActivity.class);

				FilterCondition condition = new FilterCondition(FilterCondition.FilterType.Offer);
				Bundle bundle = new Bundle();
				bundle.putParcelable("filterCondition", condition);
				bundle.putParcelable("filter", poiFilter);
				intent.putExtras(bundle);

				getActivity().startActivityForResult(intent, 60001);
				getActivity().overridePendingTransition(R.anim.animation_activity_slide_in_from_bottom, R.anim.animation_activity_none);
			}
		});

		// Logs the coupon id, then passes the whole offer model to OfferDetailActivity as a
		// Serializable extra.
		mItemOnClickListener = new ListItemClickListener<OfferListItem>() {
			@Override
			public void onClickListener(OfferListItem listItem) {
				Tracker.getInstance().trackEventWithLabel(getActivity(), "Offer.Listing",
						"Coupon.Details", "CpnID:" + listItem.offer.couponId);

				Bundle bundle = new Bundle();
				bundle.putSerializable("mDealsCouponItemModel", listItem.offer);

				Intent i = new Intent();
				i.setClass(getActivity(), OfferDetailActivity.class);
				i.putExtras(bundle);
				startActivity(i);
			}
		};

		mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			// isHidden belongs to this listener, so the filter bar slides only when the scroll
			// direction changes. dy of 0 counts as scrolling down and hides the bar.
			boolean isHidden;
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(dy<0){
					//scroll up
					if(isHidden){
						isHidden = false;
						ViewAnimator.slide(mLayoutFilter, 200, ViewAnimator.dpToPx(getResources(), 12), true);
					}
				}else{
					//scroll down
					if(!isHidden){
						isHidden = true;
						ViewAnimator.slide(mLayoutFilter, 200, ViewAnimator.dpToPx(getResources(), 12), false);
					}
				}
			}
		});

		// A last location older than one minute is not used for sorting
		SnapLocation location = LocationHelper.getInstance(getActivity()).getLastLocation();
		// A fix exactly 60000 ms old still counts as fresh. For example, a fix 90000 ms old gives
		// a plain download, while one 30000 ms old goes through onReceivedLocation and adds Geo
		// and Distance sorting.
		if (location != null) {
			if (System.currentTimeMillis() - location.getTime() > 60000) {
				doDownload();
			} else {
				onReceivedLocation(LocationHelper.getInstance(getActivity()), location);
			}
		} else {
			doDownload();
		}

    }

	/**
	 * Pages through the user's bookmarks with mBookmarkStartAt and mRows. A full page keeps the
	 * footer, and a short, empty or null reply removes it.
	 */
	protected void doDownloadBookmark() {
		SnapApi.getInstance().getDealsBookmarked(getActivity(), mCountryEnum, null, mBookmarkStartAt, mRows, UserSession.getUserId(), "sso_user_id", OfferListFragment.class, new ApiCallback<DealsCouponApiModel>() {

			@Override
			public void onSuccess(int statusCode, int headers, byte[] response, DealsCouponApiModel model) {
				// The reply can arrive after the fragment leaves its activity, and getActivity()
				// is then null.
				if (getActivity() == null) {
					return;
				}

				if (model != null && model.coupons != null && model.coupons.size() > 0) {

					ArrayList<ListItem> bookmarkDownloadItems = new ArrayList<ListItem>();
					for (DealsCouponItemModel itemModel : model.coupons) {
						bookmarkDownloadItems.add(new OfferListItem(getActivity(), itemModel, mItemOnClickListener));
					}

					mBookmarkDownloadedItems.addAll((Collection) bookmarkDownloadItems);
					mBookmarkAdapter.addAll(bookmarkDownloadItems);

					// The offset grows by the count received; with 20 rows it goes 0, 20, 40 and
					// so on.
					mBookmarkStartAt += bookmarkDownloadItems.size();

					// If download result full, attempts to load more
					if (bookmarkDownloadItems.size() >= mRows) {
						mBookmarkAdapter.setLoading(mBookmarkLoadMoreItem);
					} else {
						mBookmarkAdapter.setLoading(null);
					}
					mWaterfullBookMarkView.notifyDataSetChanged();
				} else {
					mBookmarkAdapter.setLoading(null);
					// empty set
					mWaterfullBookMarkView.setShowEmptyView(NoResultListitem.Type.BM_OFFER, 0, false, -1, R.string.no_result_bm_offers);
					mWaterfullBookMarkView.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, int headers, Exception exception, DealsCouponApiModel model) {
				// Retry calls doDownloadBookmark with mBookmarkStartAt unchanged, so the same page
				// is requested again.
				mBookmarkLoadMoreItem.showRetryButton(true);
				mWaterfullBookMarkView.notifyDataSetChanged();
			}

		});
	}

	protected void doDownload() {
		// Stops if the fragment can no longer use its activity, since the request needs
		// getActivity().
		if (!isFragmentAvailable()) {
			return;
		}

		// Builds a tracking label of the chosen filters. District 3 and cuisines 7 and 9 give
		// "DistID: 3;CsnID:7,9;".
		String removeZero = "";

		ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();

		if (filterSelectedDistrict != null) {
			Pair<String, String> district = new Pair<String, String>("DistrictId", filterSelectedDistrict.orDistrictId + "");
			removeZero += "DistID: "+filterSelectedDistrict.orDistrictId+";";
			param.add(district);
		}

		if (filterSelectedSubCuisines != null && filterSelectedSubCuisines.size() > 0
				) {
			removeZero += "CsnID:";
			for (int i = 0; i < filterSelectedSubCuisines.size(); i++) {
				SubCuisinesModel subCuisine = filterSelectedSubCuisines.get(i);
				Pair<String, String> cat = new Pair<String, String>("CategoryId", subCuisine.cuisineId + "");
				param.add(cat);
				removeZero += subCuisine.cuisineId;
				// The last id in a group ends with ";" and the others with ",", so two ids give
				// "7,9;".
				if (i == filterSelectedSubCuisines.size()-1) {
					removeZero += ";";
				} else {
					removeZero += ",";
				}
				param.add(cat);
			}
		}

		if (filterSelectedLandmarks != null && filterSelectedLandmarks.size() > 0
				) {
			removeZero += "LndID:";
			for (int i = 0; i < filterSelectedLandmarks.size(); i++) {
				LandmarkModel landmark = filterSelectedLandmarks.get(i);
                Pair<String, String> cat = new Pair<String, String>("LandmarkId", landmark.orLandmarkId + "");
                removeZero += landmark.id;
				if (i == filterSelectedLandmarks.size()-1) {
					removeZero += ";";
				} else {
					removeZero += ",";
				}
				param.add(cat);
			}
		}

		if (filterSelectedPromotionModel != null && filterSelectedPromotionModel.size() > 0) {
			removeZero += "Promotion:";
			for (int i = 0; i < filterSelectedPromotionModel.size(); i++) {
				OfferPromotionModel offerPromotionModel = filterSelectedPromotionModel.get(i);
				Pair<String, String> temp = new Pair<String, String>("PromotionId",  "" + offerPromotionModel.promotionId);
				removeZero += offerPromotionModel.promotionId;
				if (i == filterSelectedPromotionModel.size()-1) {
					removeZero += ";";
				} else {
					removeZero += ",";
				}
				param.add(temp);
			}
		}

		if (nearbyLocation != null) {
			// Geo is the coordinate system code, then latitude and longitude, joined by commas.
			// SortBy Distance is added here only when no explicit sort is set.
			String geo = LocationTracker.CoordinateSystem.WGS84.getCode() + "";
			geo += ","+nearbyLocation.getLatitude()+","+nearbyLocation.getLongitude();
			Pair<String, String> temp = new Pair<String, String>("Geo", geo + "");
			param.add(temp);
			if (filterSoryBy == null) {
				Pair<String, String> sortBy = new Pair<String, String>("SortBy", "Distance");
				param.add(sortBy);
			}
		}


		// Maps the sort enum to API values: Distance to "Distance", TopRated to "ORScore",
		// PublishTime to "PublishTime". Any other value adds no SortBy pair.
		if (filterSoryBy != null) {
			if (filterSoryBy == Filter.SortBy.Distance) {
				Pair<String, String> sortBy = new Pair<String, String>("SortBy", "Distance");
				param.add(sortBy);
			} else if (filterSoryBy == Filter.SortBy.TopRated) {
				Pair<String, String> sortBy = new Pair<String, String>("SortBy", "ORScore");
				param.add(sortBy);
			} else if (filterSoryBy == Filter.SortBy.PublishTime) {
				Pair<String, String> sortBy = new Pair<String, String>("SortBy", "PublishTime");
				param.add(sortBy);
			}
		}

        String tagCity = "CityID:"+ CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId()+";";
        String tagLabel = removeZero + tagCity;
        // If no filter added text, tagLabel equals tagCity and no filter event is sent.
        if (!tagLabel.equals(tagCity)) {
            Tracker.getInstance().trackEventWithLabel(getActivity(), "Filter.Source", "Filter.Offer", tagLabel);
        }


		// Paging pairs go last. mStartAt is the count of offers received since the last reset in
		// setPoiFilter.
		param.add(new Pair<String, String>("StartAt", String.valueOf(mStartAt)));
		param.add(new Pair<String, String>("Rows", String.valueOf(mRows)));
		SnapApi.getInstance().getDealsCoupons(getActivity(), mRegionId, param, OfferListFragment.class,
				new ApiCallback<DealsCouponApiModel>() {

					@Override
					public void onSuccess(int statusCode, int headers, byte[] response, DealsCouponApiModel model) {
						if(getActivity() == null) {
							return;
						}

						// A null model is handled like a failure. A model with null coupons gives
						// zero rows but still counts as a success.
						if (model != null) {

							ArrayList<ListItem> downloadItems = new ArrayList<ListItem>();
							if (model.coupons != null) {
								for (DealsCouponItemModel itemModel : model.coupons) {
									downloadItems.add(new OfferListItem(getActivity(), itemModel, mItemOnClickListener));
								}
							}
							// Cached whatever the spinner shows, so onSpinnerItemSelected can
							// rebuild mAdapter without a request.
							mDownloadedItems.addAll((Collection) downloadItems);

							mStartAt += downloadItems.size();

							if (mCurrentSpinnerIndex == 0) {
								// Add this item to the adapter if the user still stay on the normal list view
								mAdapter.addAll(downloadItems);

								// If download result full, attempts to load more
								if (downloadItems.size() >= StoragePaths.pageSizeLarge) {
									mAdapter.setLoading(mLoadMoreItem);
								} else {
									mAdapter.setLoading(null);
								}

								mWaterfullView.notifyDataSetChanged();
								ViewAnimator.slide(mLayoutFilter, 250, ViewAnimator.dpToPx(getResources(), 12), true);
							}
						} else {
							mLoadMoreItem.showRetryButton(true);
							mWaterfullView.notifyDataSetChanged();

							ViewAnimator.slide(mLayoutFilter, 250, ViewAnimator.dpToPx(getResources(), 12), false);
						}


						// The empty view appears only when no offer has been received since the
						// last reset, such as an empty first page.
						if(mDownloadedItems.size() < 1){
							// empty set
							mWaterfullView.setShowEmptyView(NoResultListitem.Type.OFFERS, 0, false, -1, R.string.no_offer);
							mWaterfullView.notifyDataSetChanged();
						}

						// Success shows the spinner once mAdapter has data, and failure hides it
						// only while mAdapter is empty, so loaded offers keep it visible.
						if (mListener != null && mAdapter.getDataCount() > 0) {
							mListener.setShowSpinner(true);
						}
					}

					@Override
					public void onFailure(int statusCode, int headers, Exception exception, DealsCouponApiModel model) {
						if(getActivity() == null) {
							return;
						}

						mLoadMoreItem.showRetryButton(true);
						mWaterfullView.notifyDataSetChanged();

						ViewAnimator.slide(mLayoutFilter, 250, ViewAnimator.dpToPx(getResources(), 12), false);

						if (mListener != null && mAdapter.getDataCount() == 0) {
							mListener.setShowSpinner(false);
						}
					}
				});
	}


	/**
	 * Offset of the next offers page, reset to 0 by setPoiFilter.
	 */
	private int mStartAt =0;
	/**
	 * Page size for both the offers and bookmark requests.
	 */
	private int mRows = StoragePaths.pageSizeLarge;
	/**
	 * Offset of the next bookmark page, reset every time index 1 is chosen.
	 */
	private int mBookmarkStartAt = 0;
	/**
	 * Every offer row received since the last filter reset; it guards mLoadMoreItem.onLoading and
	 * refills mAdapter when returning to index 0.
	 */
	private ArrayList<OfferListItem> mDownloadedItems = new ArrayList<OfferListItem>();
	private ArrayList<OfferListItem> mBookmarkDownloadedItems = new ArrayList<OfferListItem>();

	/**
	 * Lets the host show its list spinner: true once offers are shown, false while none are.
	 */
	public interface InteractionListener {
		public void setShowSpinner(boolean bShow);
	}


	/**
	 * poiFilter must be non-null, and the view must exist, since the bar, text view and adapter
	 * are used. Clears cached offers and the offset, keeps nearbyLocation, and downloads from
	 * offset 0 with the new fields.
	 */
	public void setPoiFilter(Filter poiFilter) {
		this.poiFilter = poiFilter;

		ViewAnimator.slide(mLayoutFilter, 250, ViewAnimator.dpToPx(getResources(), 12), false);

		filterSelectedDistrict = poiFilter.selectedDistrict;
		filterSelectedLandmarks = poiFilter.selectedLandmarks;
		filterSelectedSubCuisines = poiFilter.selectedSubCuisines;
		filterSelectedPromotionModel = poiFilter.selectedPromotionModel;
		filterSoryBy = poiFilter.sortBy;
		String filterDesc = Filter.getFilterDisplayText(getActivity(), poiFilter);
		if (!StringUtils.isEmpty(filterDesc)) {
			mTextViewFilterDesc.setText(filterDesc);
			mTextViewFilterDesc.setVisibility(View.VISIBLE);
		} else {
			mTextViewFilterDesc.setVisibility(View.GONE);
		}

		mDownloadedItems.clear();
		mAdapter.clear();
		mAdapter.setLoading(mLoadMoreItem);
		mWaterfullView.notifyDataSetChanged();
		mStartAt = 0;


		doDownload();
	}


	/**
	 * Index 1 reloads bookmarks from offset 0 on each selection. Any other index rebuilds the
	 * normal list from mDownloadedItems with no request.
	 */
	public void onSpinnerItemSelected(int position) {
        if (mCurrentSpinnerIndex != position) {
            mCurrentSpinnerIndex = position;
        }

        switch (mCurrentSpinnerIndex) {
            case 1: // Bookmark list view
				mBookmarkStartAt = 0;
				mBookmarkDownloadedItems.clear();
				mBookmarkAdapter.clear();
				mBookmarkAdapter.setLoading(mBookmarkLoadMoreItem);
				doDownloadBookmark();

				mWaterfullView.setVisibility(View.GONE);
				mWaterfullBookMarkView.setVisibility(View.VISIBLE);

				ViewAnimator.slide(mLayoutFilter, 250, ViewAnimator.dpToPx(getResources(), 12), false);
                break;
            default: // Normal loading view
                if (mAdapter != null) {
                    mAdapter.clear();
                    mAdapter.addAll(mDownloadedItems);

                    // If download result full, attempts to load more
                    if (mDownloadedItems.size() % StoragePaths.pageSizeLarge == 0) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    mWaterfullView.notifyDataSetChanged();
                }

				mWaterfullView.setVisibility(View.VISIBLE);
				mWaterfullBookMarkView.setVisibility(View.GONE);

				ViewAnimator.slide(mLayoutFilter, 250, ViewAnimator.dpToPx(getResources(), 12), true);
                break;
        }
    }

	/**
	 * Replaces any chosen sort with Distance and stores the location, so this and every later
	 * request carries Geo.
	 */
	@Override
	public void onReceivedLocation(LocationTracker locationTracker, SnapLocation location) {
		filterSoryBy = Filter.SortBy.Distance;
		nearbyLocation = location;
		doDownload();
	}

	@Override
	public void onFailedLocation(LocationTracker locationTracker) {
		doDownload();
	}
}
