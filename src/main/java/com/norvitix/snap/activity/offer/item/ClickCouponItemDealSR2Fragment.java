/*
 * Shows the detail page of one coupon offer, inside a host activity that must be an
 * OfferDetailActivity. onCreate reads the coupon model and two source flags from the fragment
 * arguments. onViewCreated binds the views and starts doDownload, which fetches a fresh copy of
 * the coupon; on success initData fills the page and swaps that copy into the shared model field.
 * From then on navigation, sharing, tracking and the bookmark toggle all read the field. Scrolling
 * fades the host toolbar in, and a local broadcast repaints the bookmark button; onDestroyView
 * cancels the request and removes the receiver.
 */
package com.norvitix.snap.activity.offer.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.offer.OfferCouponListItem;
import com.norvitix.snap.activity.search.result.ChainPoiActivity;
import com.norvitix.snap.activity.search.result.ChainPoiFragment;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.OpenSnapScrollView;
import com.norvitix.snap.activity.widget.OpenSnapScrollView.OnScrollChangedListener;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel;
import com.norvitix.snap.lib.network.models.DealsCouponItemModel.Pois;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.BookmarkManager;
import unnamed.ShareIntentFactory;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.Tracker;

public class ClickCouponItemDealSR2Fragment extends OpenSnapSuperFragment implements OnClickListener {
	public static final String TAG = "ClickCouponItemDealSR2Fragment";

	private OpenSnapImageView click_coupon_imageview;
	private TextView click_coupon_TilteLabel;
	private TextView click_coupon_DateLabel;
	private TextView click_coupon_PoiNameLabel;
	private TextView click_coupon_DistrictLabel;
	private LinearLayout click_coupon_DistrictView;
	private TextView click_coupon_decLabel;
	/**
	 * Assigned nowhere here; the branch rows built in initData are added straight to
	 * offer_branchList instead.
	 */
	private ArrayList<OfferCouponListItem> mOfferCouponListItem;
	private WebView web_view_coupon;
	/**
	 * Starts as the argument copy and is replaced by the downloaded copy in initData; doDownload
	 * and onResume read it before that, so it must not be null.
	 */
	protected DealsCouponItemModel mDealsCouponItemModel;
	private LinearLayout offer_branchList;
	private RelativeLayout layoutBranchHeader;
	private LinearLayout mLinear;
	private Drawable mActionBarBackgroundDrawable;
	private TextView viewallLabel;
	private TextView mTextViewPoiButton;
	private ImageView mImageViewSr2Icon;
	private TextView termsconditionsHeaderLabel;
	private OpenSnapImageView promotionView;
	private ViewGroup loadingView;
	private Button retryBtn;
	private ProgressBarCircularIndeterminate loadingProgressbar;
	private RelativeLayout layoutBookmarkButton;
	private View viewBookmarkIcon;
	private TextView textViewBookmark;
	/**
	 * Gates onCreateOptionsMenu: false until a download succeeds, so the share menu only appears
	 * once there is real data to share.
	 */
	private boolean showMenu;
	/**
	 * When true, openSr2 returns to the previous screen instead of opening a new one, so the user
	 * doesn't stack a second copy of the place page.
	 */
	private boolean mIsFromSr2;
	private boolean mIsFromBookmark;
	private OpenSnapScrollView scrollView;
	/**
	 * Only added to in the scroll listener; the toolbar fade itself uses the raw scroll position
	 * passed to updateActionBar.
	 */
	private int mCurrentHeaderHeight = 0;

	private int actionBarHeight;

	// The bookmark manager's broadcast: a refused request has already set the model back.
	private final BroadcastReceiver mBookmarkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			populateBookmarkButton(mDealsCouponItemModel);
		}
	};

	/**
	 * Reacts only to restaurant_filter_layout by showing a short toast; any other view id is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.restaurant_filter_layout:
			Toast.makeText(getActivity(), getString(R.string.filter), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	/**
	 * The keys written here must match the ones onCreate reads. The item must be non-null, because
	 * doDownload reads its couponId and regionId as soon as the view is created.
	 */
	public static ClickCouponItemDealSR2Fragment newInstance(DealsCouponItemModel item, boolean isFromSr2, boolean isFromBookmark) {
		ClickCouponItemDealSR2Fragment fragment = new ClickCouponItemDealSR2Fragment();
		Bundle args = new Bundle();
		args.putSerializable("couponItemDeal", item);
		args.putBoolean("is_from_sr2", isFromSr2);
		args.putBoolean("isFromBookmark", isFromBookmark);
		fragment.setArguments(args);
		return fragment;
	}

	public ClickCouponItemDealSR2Fragment() {
	}

	/**
	 * A missing isFromBookmark flag falls back to false; the menu is hidden until doDownload
	 * succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mDealsCouponItemModel = (DealsCouponItemModel) getArguments().getSerializable("couponItemDeal");
			mIsFromSr2 = getArguments().getBoolean("is_from_sr2");
			mIsFromBookmark = getArguments().getBoolean("isFromBookmark", false);
		}
		showMenu = false;
		setHasOptionsMenu(true);
	}

	/**
	 * The class passed here is the same tag doDownload gives its request, so a reply that arrives
	 * after the views are gone is dropped. The unregister pairs with the registration in
	 * onViewCreated.
	 */
	@Override
	public void onDestroyView() {
		SnapApi.getInstance().cancelRequests(ClickCouponItemDealSR2Fragment.class);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBookmarkReceiver);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_click_coupon_deals_sr2, container, false);

	}

	/**
	 * Not a lifecycle override; it only takes effect if the host calls it.
	 */
	public void onFragmentResume() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_offer));
	}

	/**
	 * Order matters here: views are bound and the receiver is registered before doDownload,
	 * because the callbacks and the broadcast both touch these fields.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.click_coupon_LinearLayout).setBackgroundColor(getResources().getColor(R.color.wt));

		// Unchecked cast: any other host activity throws ClassCastException here.
		Toolbar toolBar = ((OfferDetailActivity) getActivity()).getToolBar();

		mActionBarBackgroundDrawable = toolBar.getBackground();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// mutate() gives this toolbar its own drawable state, so changing its alpha doesn't
			// also fade other views that share the same background resource.
			mActionBarBackgroundDrawable.mutate().setAlpha(0);
		} else {
			mActionBarBackgroundDrawable.setAlpha(0);
		}
		actionBarHeight = toolBar.getHeight();

		click_coupon_imageview = (OpenSnapImageView) view.findViewById(R.id.click_coupon_imageview);
		click_coupon_TilteLabel = (TextView) view.findViewById(R.id.click_coupon_titleLabel);
		click_coupon_DateLabel = (TextView) view.findViewById(R.id.click_coupon_DateLabel);
		click_coupon_PoiNameLabel = (TextView) view.findViewById(R.id.click_coupon_PoiNameLabel);
		click_coupon_DistrictLabel = (TextView) view.findViewById(R.id.click_coupon_DistrictLabel);
		click_coupon_decLabel = (TextView) view.findViewById(R.id.click_coupon_decLabel);
		click_coupon_DistrictView = (LinearLayout) view.findViewById(R.id.click_coupon_DistrictView);
		web_view_coupon = (WebView) view.findViewById(R.id.web_view_coupon);
		offer_branchList = (LinearLayout) view.findViewById(R.id.offer_branchList);
		layoutBranchHeader = (RelativeLayout) view.findViewById(R.id.layout_branch_header);
		viewallLabel = (TextView) view.findViewById(R.id.offer_viewall);
		mLinear = (LinearLayout) view.findViewById(R.id.deals_coupon_sr2_filterBtn);
		mLinear.setBackgroundColor(getResources().getColor(R.color.filter_btn_bg));
		promotionView = (OpenSnapImageView) view.findViewById(R.id.click_coupon_promotion_imageview);
		mTextViewPoiButton = (TextView) view.findViewById(R.id.deals_coupon_filterLabel);
		mImageViewSr2Icon = (ImageView) view.findViewById(R.id.image_view_sr2_icon);

		termsconditionsHeaderLabel = (TextView) view.findViewById(R.id.deals_coupon_tc_header);

		loadingView = (ViewGroup) view.findViewById(R.id.loadingView);
		retryBtn = (Button) view.findViewById(R.id.button_retry);
		loadingProgressbar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.ProgressBarCircularIndeterminate);

		mLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openSr2();
			}

		});

		retryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doDownload();
			}

		});

		layoutBookmarkButton = (RelativeLayout) view.findViewById(R.id.layout_bookmark_button);
		viewBookmarkIcon = view.findViewById(R.id.view_bookmark_icon);
		textViewBookmark = (TextView) view.findViewById(R.id.text_view_bookmark);

		scrollView = (OpenSnapScrollView) view.findViewById(R.id.click_coupon_ScrollView);

		// Always true after the unchecked cast above, which would already have failed for any
		// other host.
		if (getActivity() instanceof OfferDetailActivity) {
			((OfferDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
		}

		// Listens for "broadcast_bookmark_offer", the same action string the bookmark manager is
		// expected to send after a toggle.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBookmarkReceiver, new IntentFilter("broadcast_bookmark_offer"));
		doDownload();

	}

	/**
	 * Logs two tracking events, then routes the user. The first POI id goes into the label, or an
	 * empty string when there are no POIs. A coupon reached from SR2 just goes back. A coupon with
	 * exactly one POI opens that place's SR2 page. Null, empty or multi-POI lists open the chain
	 * list; for example, three POIs lead to gotoPoiList.
	 */
	private void openSr2() {
		Tracker.getInstance().trackEventWithLabel(getActivity(), "Offer.detail.page", "SR2", "CpnID:" + mDealsCouponItemModel.couponId);
		// The city id is derived from the coupon's region, so the label reports the coupon's city
		// rather than a city picked per POI.
		int cityId = CityManager.getInstance(getActivity()).getCityIdByRegionId(mDealsCouponItemModel.regionId);
		String firstPoiId = (mDealsCouponItemModel.pois != null && mDealsCouponItemModel.pois.size() > 0) ? mDealsCouponItemModel.pois.get(0).poiId + "" : "";
		if (mIsFromBookmark) {
			Tracker.getInstance().trackEventWithLabel(getActivity(), "SR2.Source", "Offers", String.format("POIID: %s; CityID:%s; CpnID: %s; sr: Bkm", firstPoiId, cityId +"", mDealsCouponItemModel.couponId+""));
		} else {
			Tracker.getInstance().trackEventWithLabel(getActivity(), "SR2.Source", "Offers", String.format("POIID: %s; CityID:%s; CpnID: %s; sr: Home", firstPoiId, cityId +"", mDealsCouponItemModel.couponId+""));
		}
		if (mIsFromSr2) {
			getActivity().onBackPressed();
		} else {
			if (mDealsCouponItemModel.pois != null && mDealsCouponItemModel.pois.size() == 1) {
				gotoSR2(mDealsCouponItemModel.pois.get(0));
			} else {
				gotoPoiList(mDealsCouponItemModel);
			}
		}
	}

	/**
	 * The screen name ends with the coupon id, e.g. id "123" from a bookmark gives
	 * ".Bookmark.Offer.Detail.123".
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mIsFromBookmark) {
			Tracker.getInstance().trackScreen(getActivity(), ".Bookmark.Offer.Detail." + mDealsCouponItemModel.couponId);
		} else {
			Tracker.getInstance().trackScreen(getActivity(), ".Offer.Detail." + mDealsCouponItemModel.couponId);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared on every call so that repeated invalidateOptionsMenu calls don't
		// stack duplicate items.
		menu.clear();
		if (showMenu) {
			inflater.inflate(com.norvitix.snap.cn.R.menu.menu_offer_detail, menu);
			if (getActivity() instanceof OfferDetailActivity) {
				((OfferDetailActivity) getActivity()).mMenu = menu;
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == com.norvitix.snap.cn.R.id.action_share) {

			Tracker.getInstance().trackEventWithLabel(getActivity(), "Offer.detail.page", "Share", "Share: Others");
			// The factory builds the share payload from the coupon model, and setClass then
			// redirects it to the app's own share dialog instead of the system chooser.
			Intent intent = ShareIntentFactory.createShareIntent(mDealsCouponItemModel, getActivity(), null);
			intent.setClass(getActivity(), OpenSnapShareDialog.class);
			intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
			getActivity().startActivity(intent);
			// Zero animation ids turn off the transition animation, so the dialog appears without
			// a slide.
			getActivity().overridePendingTransition(0, 0);
			return true;
		} else if (id == android.R.id.home) {
			// Finishes the host activity, then still falls through to the superclass result
			// instead of returning true.
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The region is sent as a String, taken from the POI's district when it has one and otherwise
	 * from the coupon. For example, a POI without a district gets the coupon's regionId, such as
	 * "5".
	 */
	private void gotoSR2(Pois poi) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), Sr2Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", poi.name);
		bundle.putInt("poiId", poi.poiId);
		bundle.putString("regionId", (poi.district != null ? poi.district.regionId : mDealsCouponItemModel.regionId) + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void gotoPoiList(DealsCouponItemModel item) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChainPoiActivity.class);
		Bundle bundle = new Bundle();
		// couponId is a String here; a non-numeric value makes parseInt throw
		// NumberFormatException.
		bundle.putInt("itemId", Integer.parseInt(item.couponId));
		bundle.putInt("regionId", item.regionId);
		bundle.putString("chainName", item.multiplePoiDisplayName);
		// The ordinal tells the chain list which kind of item itemId refers to, so the Type enum
		// order must match on both sides.
		bundle.putInt("type", ChainPoiFragment.Type.Coupon.ordinal());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Called only from a successful download. It replaces the model, so later clicks, shares and
	 * bookmarks act on the server copy rather than the argument copy.
	 */
	public void initData(DealsCouponItemModel item) {
		this.mDealsCouponItemModel = item;
		populateBookmarkButton(mDealsCouponItemModel);
		if (item.doorPhotos != null && item.doorPhotos.size() > 0) {
			click_coupon_imageview.setImageUrlPlaceholder(item.doorPhotos.get(0).url, R.drawable.p_sr2_cover_empty, R.drawable.p_sr2_cover_empty);
		} else {
			click_coupon_imageview.setImageResource(R.drawable.p_sr2_cover_empty);
		}

		click_coupon_TilteLabel.setText(item.title);
		// The subtitle goes into the host's own title label, which updateActionBar later fades in
		// together with the toolbar.
		if (!StringUtils.isEmpty(item.subTitle) && getActivity() instanceof OfferDetailActivity) {
			((OfferDetailActivity) getActivity()).actionBarTitleLabel.setText(item.subTitle);
		}
		click_coupon_PoiNameLabel.setText(item.multiplePoiDisplayName);

		click_coupon_PoiNameLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openSr2();
			}

		});

		if (!StringUtils.isEmpty(item.multiplePoiDistrictName)) {
			click_coupon_DistrictLabel.setText(item.multiplePoiDistrictName);
			click_coupon_DistrictView.setVisibility(View.VISIBLE);
		} else {
			click_coupon_DistrictView.setVisibility(View.GONE);
		}

		final int cityId = CityManager.getInstance(getActivity()).getCityIdByRegionId(item.regionId);
		String countryName = CityManager.getInstance(getActivity())
				.getCountryByCityId(cityId)
				.getCountryName(LanguageManager.getInstance(getActivity()).getLanguageCode());
		// Joins the start and end dates with a full-width dash and adds the country in brackets,
		// e.g. start, dash, end, then " (Country)".
		click_coupon_DateLabel.setText(item.publishDate + "－" + item.pubishEndDate + " (" + countryName + ")");

		if (!StringUtils.isEmpty(item.desc)) {
			click_coupon_decLabel.setText(item.desc);
			click_coupon_decLabel.setVisibility(View.VISIBLE);
		} else {
			click_coupon_decLabel.setVisibility(View.GONE);
		}

		// Branch rows are built only when there are at least two POIs. A single POI is shown on
		// the filter button by doDownload, and zero or null hides the branch header.
		if (item.pois != null) {
			if (item.pois.size() > 1) {
				for (int i = 0; i < item.pois.size(); i++) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.offer_chain_poi_listitem, null);
					TextView chainName = (TextView) view.findViewById(R.id.chain_listitem_name);
					TextView chainAddress = (TextView) view.findViewById(R.id.chain_listitem_address);
					chainName.setText(item.pois.get(i).name);
					chainAddress.setText(item.pois.get(i).district != null ? item.pois.get(i).district.name : "");
					// The row index is stored as the tag so one listener shape can find its POI;
					// the click reads the current model, not the loop variable.
					view.setTag(i);

					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int positon = (Integer) v.getTag();
							gotoSR2(mDealsCouponItemModel.pois.get(positon));
						}

					});

					// Rows are appended without clearing first, so each successful initData adds a
					// full set.
					offer_branchList.addView(view);

				}
				layoutBranchHeader.setVisibility(View.VISIBLE);
				if (item.pois.size() > 1) {
					viewallLabel.setVisibility(View.VISIBLE);
					viewallLabel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoPoiList(mDealsCouponItemModel);
						}
					});
				} else {
					viewallLabel.setVisibility(View.GONE);
				}
			} else {
				layoutBranchHeader.setVisibility(View.GONE);
				viewallLabel.setVisibility(View.GONE);
			}
		} else {
			layoutBranchHeader.setVisibility(View.GONE);
			viewallLabel.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(item.tc)) {
			// The terms are raw HTML rendered with JavaScript off. The asset base URL lets
			// relative links in that HTML resolve against the app's bundled assets.
			web_view_coupon.getSettings().setJavaScriptEnabled(false);
			web_view_coupon.loadDataWithBaseURL("file:///android_asset/", item.tc, "text/html", "UTF-8", "");
			web_view_coupon.setVisibility(View.VISIBLE);
			termsconditionsHeaderLabel.setVisibility(View.VISIBLE);
		} else {
			termsconditionsHeaderLabel.setVisibility(View.GONE);
			web_view_coupon.setVisibility(View.GONE);
		}

		scrollView.setOnScrollChangedListener(new OnScrollChangedListener() {

			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
				// t is the absolute vertical scroll offset, not a delta, and it is passed on as is
				// to drive the fade.
				mCurrentHeaderHeight += t;
				updateActionBar(t);
			}
		});

		layoutBookmarkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bookmarkOffer();
			}

		});

		// With no logo, the promotion view is left untouched.
		if (item.promotion != null && !StringUtils.isEmpty(item.promotion.logo)) {
			promotionView.setImageUrl(item.promotion.logo);
		}
	}

	/**
	 * Repaints the bookmark icon and label from the model's flag; a null model changes nothing.
	 */
	private void populateBookmarkButton(DealsCouponItemModel item) {
		if (item != null) {
			if (item.isBookmarked) {
				viewBookmarkIcon.setBackgroundResource(R.drawable.a_common_icon_bookmark_gy_on);
				textViewBookmark.setText(R.string.bookmarked);
			} else {

				viewBookmarkIcon.setBackgroundResource(R.drawable.a_common_icon_bookmark_gy_off);
				textViewBookmark.setText(R.string.bookmark);

			}
		}
	}

	/**
	 * The flag is flipped and repainted before the manager call, so the button responds at once.
	 * The receiver repaints it again when the manager broadcasts. Tracking fires even when the
	 * model is null.
	 */
	private void bookmarkOffer() {
		Tracker.getInstance().trackEventWithLabel(getActivity(), "Bookmark.source", "Offer", "sr: OfferDetail");
		if (mDealsCouponItemModel != null) {
			mDealsCouponItemModel.isBookmarked = !mDealsCouponItemModel.isBookmarked;
			populateBookmarkButton(mDealsCouponItemModel);

			BookmarkManager.getInstance().toggleBookmark(getActivity(), mDealsCouponItemModel);
		}
	}

	/**
	 * Maps scroll position to toolbar opacity. The position is clamped to between 0 and the header
	 * height, and dividing by that height gives a ratio from 0 to 1, so the height must be
	 * positive. With a 200px header, a scroll of 50 gives a ratio of 0.25 and alpha 63. Scrolls of
	 * 300 or -10 clamp to ratios of 1 (alpha 255) and 0.
	 */
	private void updateActionBar(int scrollHeight) {
		final int headerHeight = getResources().getDimensionPixelSize(R.dimen.sticky_tab_bar_padding);
		final float ratio = (float) Math.min(Math.max(scrollHeight, 0), headerHeight) / headerHeight;
		final int newAlpha = (int) (ratio * 255);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mActionBarBackgroundDrawable.mutate().setAlpha(newAlpha);
		} else {
			mActionBarBackgroundDrawable.setAlpha(newAlpha);
		}

		if (getActivity() instanceof OfferDetailActivity) {

			if (((OfferDetailActivity) getActivity()).actionBarTitleLabel != null) {
				((OfferDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(ratio);
			}

			if (((OfferDetailActivity) getActivity()).mMenu != null) {
				// Above 80% opacity the share and back icons switch to the other drawable set.
				// Item 0 must be the share item, and mMenu stays null until the menu is first
				// inflated.
				if (ratio > 0.8) {
					((OfferDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.a_common_header_share_off);
					((OfferDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_bk);
				} else {
					((OfferDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.a_common_header_share_wb);
					((OfferDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
				}
			}
		}
	}

	/**
	 * Shows the spinner and hides retry before the request, so each retry starts from the loading
	 * state. The request is tagged with this class for cancellation in onDestroyView.
	 */
	private void doDownload() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (loadingProgressbar != null) {
			loadingProgressbar.setVisibility(View.VISIBLE);
		}
		if (retryBtn != null) {
			retryBtn.setVisibility(View.GONE);
		}

		SnapApi.getInstance().getOfferCoupon(getActivity(), mDealsCouponItemModel.couponId, mDealsCouponItemModel.regionId, ClickCouponItemDealSR2Fragment.class,
				new ApiCallback<DealsCouponItemModel>() {

					@Override
					public void onSuccess(int statusCode,
							int eventid, byte[] responseBody, DealsCouponItemModel object) {
						// A success with a null body changes no views, so the spinner stays on
						// screen.
						if (object != null) {
							if (scrollView != null) {
								scrollView.setVisibility(View.VISIBLE);
							}
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							if (mLinear != null) {
								mLinear.setVisibility(View.VISIBLE);
							}
							// With exactly one POI, the filter button shows its name, plus the
							// district in brackets when present, e.g. "Name (District)", and the
							// SR2 arrow icon is revealed.
							if (object.pois != null && object.pois.size() == 1) {
								String name = object.pois.get(0).name;
								String text = object.pois.get(0).district != null ? name + " (" + object.pois.get(0).district.name + ")" : name;
								mTextViewPoiButton.setText(text);
								mImageViewSr2Icon.setVisibility(View.VISIBLE);
							}
							// Set before invalidating, so the rebuilt menu includes the share
							// item; initData runs last and needs the views already visible.
							showMenu = true;
							getActivity().invalidateOptionsMenu();
							initData(object);
						}
					}

					@Override
					public void onFailure(int statusCode,
							int eventId, Exception error, DealsCouponItemModel object) {
						if (scrollView != null) {
							scrollView.setVisibility(View.GONE);
						}
						if (loadingView != null) {
							loadingView.setVisibility(View.VISIBLE);
						}
						if (retryBtn != null) {
							retryBtn.setVisibility(View.VISIBLE);
							retryBtn.setEnabled(true);
						}
						if (loadingProgressbar != null) {
							loadingProgressbar.setVisibility(View.GONE);
						}
					}
				});

	}

}
