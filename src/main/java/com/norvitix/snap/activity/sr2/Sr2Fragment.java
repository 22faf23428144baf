/*
 * Runs the detail screen for one place (POI). It shows a collapsing header with cover photo, name,
 * three score counts, an award badge and a follow button. A three-page ViewPager holds info,
 * photos and reviews, and a bottom bar offers call, photo upload and share. onCreate reads the
 * arguments and builds the three child fragments. onViewCreated binds the views, wires the
 * listeners, makes the toolbar background transparent and starts two requests. The bookmark/follow
 * status and the place detail can arrive in either order, and each callback merges its result into
 * the shared mPoi and mPoiStatus. The pager adapter is attached only when the detail arrives.
 * Header height changes come in through the HeaderImageEffectHost methods, which fade the toolbar
 * and swap its icons.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.OpenSnapFragmentPagerAdapter;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.PoiStatusApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2DetailApiModel;

import java.util.ArrayList;

import unnamed.ViewAnimator;
import unnamed.ApiCallback;
import unnamed.DeviceIdProvider;
import unnamed.LanguageCode;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.SnapApi;
import unnamed.DialogHelper;
import unnamed.LanguageManager;
import android.support.v4.app.FragmentManager;
import unnamed.BookmarkCache;
import unnamed.FollowManager;
import unnamed.ShareIntentFactory;
import unnamed.AuthSession;
import unnamed.CityManager;

public class Sr2Fragment extends OpenSnapSuperFragment implements HeaderImageEffectHost {
    public static final String TAG = "Sr2Fragment";
    /**
     * Compared with the detail response's awardStatus string to choose between the finalist badge,
     * the winner badge, or no badge.
     */
    private static final String POI_AWARD_FINALIST = "10";
    private static final String POI_AWARD_WINNER = "20";
    /**
     * mPoiId and mRegionId come from the arguments and are sent with both requests. mPoi is the
     * first place in the detail response. mPoiStatus is the bookmark/follow/photo-count status.
     */
    private int mPoiId;
    private String mRegionId;
    private PoiModel mPoi;
    private PoiStatusApiModel mPoiStatus;

    private ImageView mIVArrowLatest;
    private ImageView mIVArrowDecor;
    private ImageView mIVArrowTaste;
    private ImageView mIVSortTaste;
    private LinearLayout mLayoutScore;
    private ImageView mImageViewAwardBadge;
    private TextView mTextViewScoreOK;
    private TextView mTextViewScoreSmile;
    private TextView mTextViewScoreCry;
    private TextView mTextViewPoiName1;
    private ImageView mButtonFollowPoiIcon;
    private TextView mButtonFollowPoiText;
    private LinearLayout mButtonFollowPoi;
    private OpenSnapImageView mImageViewCover;
    private LinearLayout mButtonTakePhoto;
    private LinearLayout mButtonCall;
    private LinearLayout mButtonShare;
    private RelativeLayout mLayoutHeader;
    private RelativeLayout mLayoutSessionBar;
    private LinearLayout mLayoutBottomActionBar;
    private LinearLayout mLayoutPhotoSubTab;
    private ProgressBarCircularIndeterminate mProgressBarHeader;
    private RelativeLayout mLayoutPhotoDecor;
    private RelativeLayout mLayoutPhotoLatest;
    private RelativeLayout mLayoutPhotoTaste;
    private Drawable mDrawablePhotoSubTabArrow;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTab;
    private Sr2Fragment.Sr2PagerAdapter mAdapter;
    private Sr2InfoFragment mFragmentSr2Info;
    private Sr2PhotoFragment mFragmentSr2Photo;
    private Sr2ReviewFragment mFragmentSr2Review;
    /**
     * -1 means no height has been recorded yet. setSelectedPage replaces a negative value with the
     * sr2_page_header dimension before adding the photo sub-tab height.
     */
    private int mCurrentHeaderHeight = -1;
    /**
     * Set by setHeaderHeight when the header is nearly collapsed. It is passed to the listener so
     * that bookmark icon updates use the variant that matches the toolbar's current shade.
     */
    private boolean isShouldUseDarkIcon = false;
    private Drawable mActionBarBackgroundDrawable;
    private Sr2Fragment.InteractionListener mListener;
    /**
     * Drawable ids for the bookmark menu item over a dark header (white) and a light header
     * (black). They start as the subscribe icons from onCreate, and setBookmarkMenuItemId replaces
     * them once the bookmark state is known.
     */
    private int mMenuIconBookmarkWhite;
    private int mMenuIconBookmarkBlack;
    /**
     * Starts as the "page" argument and is then kept by setSelectedPage. getMinimumHeaderHeight
     * reads it, so it must point at the page whose header is being sized.
     */
    private int mCurrentPagePosition;
    private int mPhotoSubTabHeight;
    private int actionBarHeight;
    private int mCityId;
    /**
     * Full (expanded) header height. 0 means unknown, and getHeaderHeight then reads the session
     * bar's measured height. setSelectedPage sets it from dimensions.
     */
    private int mDoorHeight;
    /**
     * The container's own layout params object, not a copy. Rules added to it change the
     * container's placement in its RelativeLayout parent.
     */
    private RelativeLayout.LayoutParams mParentParams;
    /**
     * When the fragment opens on a page other than 0, skipGA suppresses the screen report in
     * onResume and skipGAEvent suppresses the taste events. The first onPageSelected call clears
     * both.
     */
    private String gaLabel = "Others";
    private boolean skipGA = false;
    private boolean skipGAEvent = false;
    /**
     * The argument keys written here are the ones onCreate reads back. pageId picks the initial
     * pager page: 0 info, 1 photos, 2 reviews.
     */
    public static Sr2Fragment newInstance(int poiId, int pageId, String regionId, String gaLabel) {
        Sr2Fragment fragment = new Sr2Fragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putString("regionId", regionId);
        args.putInt("page", pageId);
        args.putString("gaLabel", gaLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the block is skipped, so mPoiId and mCityId stay 0 and mRegionId stays
        // null.
        if (this.getArguments() != null) {
            this.mPoiId = this.getArguments().getInt("poiId");
            this.mRegionId = this.getArguments().getString("regionId");
            this.mCurrentPagePosition = this.getArguments().getInt("page");
            this.gaLabel = this.getArguments().getString("gaLabel");
            if (this.mCurrentPagePosition != 0) {
                this.skipGA = true;
                this.skipGAEvent = true;
            } else {
                this.skipGA = false;
                this.skipGAEvent = false;
            }
            // A null or non-numeric region id makes parseInt throw. The exception is caught, so
            // mCityId stays 0 and appears as "CityID:0" in every tracking label.
            try {
                this.mCityId = CityManager.getInstance(getActivity()).getCityIdByRegionId(Integer.parseInt(this.mRegionId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fires on every onCreate. With poiId 123 and city 5 the label is "POIID: 123; CityID:5".
        Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Get.Detail", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
        mMenuIconBookmarkBlack = R.drawable.a_common_btn_subscribe_on;
        mMenuIconBookmarkWhite = R.drawable.a_common_btn_subscribe_off;
        // The child fragments are created once, before any view exists, so the adapter, listeners
        // and callbacks can reference them through these fields.
        mFragmentSr2Info = Sr2InfoFragment.newInstance(this.mPoiId, this.mRegionId);
        mFragmentSr2Photo = Sr2PhotoFragment.newInstance(this.mPoiId, this.mRegionId);
        mFragmentSr2Review = Sr2ReviewFragment.newInstance(this.mPoiId, this.mRegionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the container to sit in a RelativeLayout. addRule(BELOW, 0) removes
        // the container's anchor below another view while this fragment is attached, and onDetach
        // restores it.
        mParentParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        mParentParams.addRule(RelativeLayout.BELOW, 0);
        return inflater.inflate(R.layout.fragment_sr2, container, false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement InteractionListener leaves mListener null. The
        // status callback then skips the bookmark icon update and the bookmark icon id refresh.
        if (activity instanceof Sr2Fragment.InteractionListener) {
            mListener = (Sr2Fragment.InteractionListener) activity;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutHeader = (RelativeLayout) view.findViewById(R.id.layout_header);
        mImageViewCover = (OpenSnapImageView) view.findViewById(R.id.image_view_sr2_cover);
        mLayoutScore = (LinearLayout) view.findViewById(R.id.layout_score);
        mImageViewAwardBadge = (ImageView) view.findViewById(R.id.image_view_award_badge);
        mTextViewScoreOK = (TextView) view.findViewById(R.id.text_view_score_ok);
        mTextViewScoreSmile = (TextView) view.findViewById(R.id.text_view_score_smile);
        mTextViewScoreCry = (TextView) view.findViewById(R.id.text_view_score_cry);
        mTextViewPoiName1 = (TextView) view.findViewById(R.id.text_view_poi_name1);
        mButtonFollowPoi = (LinearLayout) view.findViewById(R.id.button_follow_poi);
        mButtonFollowPoiText = (TextView) view.findViewById(R.id.text_view_sr2_follow);
        mButtonFollowPoiIcon = (ImageView) view.findViewById(R.id.image_view_sr2_follow);
        // Looked up inside the header layout rather than the whole view. It stays visible until a
        // detail response with at least one place hides it.
        mProgressBarHeader = (ProgressBarCircularIndeterminate) mLayoutHeader.findViewById(R.id.progress_bar_header);

        mLayoutPhotoDecor = (RelativeLayout) view.findViewById(R.id.layout_photo_decor);
        mLayoutPhotoLatest = (RelativeLayout) view.findViewById(R.id.layout_photo_latest);
        mLayoutPhotoTaste = (RelativeLayout) view.findViewById(R.id.layout_photo_taste);

        mIVArrowLatest = (ImageView) view.findViewById(R.id.image_view_arrow_latest);
        mIVArrowDecor = (ImageView) view.findViewById(R.id.image_view_arrow_decor);
        mIVArrowTaste = (ImageView) view.findViewById(R.id.image_view_arrow_taste);
        mIVSortTaste = (ImageView) view.findViewById(R.id.image_view_sort_taste);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_temp);
        mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mLayoutBottomActionBar = (LinearLayout) view.findViewById(R.id.layout_bottom_action_bar);
        mLayoutPhotoSubTab = (LinearLayout) view.findViewById(R.id.layout_photo_sub_tab);
        mButtonShare = (LinearLayout) view.findViewById(R.id.button_share_poi);
        mButtonTakePhoto = (LinearLayout) view.findViewById(R.id.button_take_photo);
        mButtonCall = (LinearLayout) view.findViewById(R.id.button_call_poi);
        mLayoutSessionBar = (RelativeLayout) view.findViewById(R.id.sr2_session_bar);
        // Uses the child fragment manager because the pages are nested fragments. The adapter is
        // not given to the ViewPager until the detail response arrives.
        mAdapter = new Sr2Fragment.Sr2PagerAdapter(this.getChildFragmentManager());
        // Each tab is built from a layout that has a title TextView and a number TextView.
        // getPageTitle and setPageTitle later find the number view by its id inside the tab.
        mSlidingTab.setCustomTabView(R.layout.sliding_tab_number_and_text_item, R.id.sliding_tab_item_title);
        mSlidingTab.setNeedFixWidth(true);
        mSlidingTab.setDividerColors(getResources().getColor(R.color.pageBackground));
        // initEvent must run after all views above are bound, because it sets listeners on them.
        initEvent();
        TypedValue tv = new TypedValue();
        // If the attribute does not resolve, actionBarHeight stays 0 and the minimum header height
        // is then just the tab (and sub-tab) height.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // The toolbar belongs to the activity layout. Alpha 0 makes its background fully
        // transparent over the expanded header. On API 21+ the drawable is mutated first so the
        // alpha change does not touch drawables that share its state.
        mActionBarBackgroundDrawable = ((Toolbar) getActivity().findViewById(R.id.sr2_toolbar)).getBackground();
        if (Build.VERSION.SDK_INT >= 21) {
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        } else {
            mActionBarBackgroundDrawable.setAlpha(0);
        }
        mPhotoSubTabHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sr2_photo_sub_tab_height);
        // Preselects the taste sub-tab in the photo sub-tab row.
        if (mFragmentSr2Photo != null) {
            setSelectedLayout(mLayoutPhotoTaste);
        }
        // Requests start only after the views are bound, because both callbacks write to them.
        downloadSr2Info();
        // Show the bookmark coachmark once
        if (getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), Sr2Fragment.class.getName())) {
            // The bubble points at the bookmark menu item: 42dp below the top and 32dp left of the
            // screen's right edge. The class name is the key CoachmarkManager uses to remember
            // that it was shown.
            ArrayList<CoachmarkBubble> list = new ArrayList<>();
            int y = ViewAnimator.dpToPx(getResources(), 42f);
            int x = DeviceIdProvider.getScreenWidth(getActivity()) - ViewAnimator.dpToPx(getResources(), 32f);
            list.add(new CoachmarkBubble(x, y, getString(R.string.coach_mark_bookmark_restaurant)));
            CoachmarkManager.displayCoachmark(getActivity(), list, Sr2Fragment.class.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the screen names reported by onPageSelected. On the photo page, sub-page 0 is
        // Latest, 1 is Taste (up for "asc", down for anything else) and any other value is Decor.
        if (!skipGA && mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0) {
                Tracker.getInstance().trackScreen(getActivity(), ".SR2.info." + mCityId + "." + mPoiId);
            } else if (mViewPager.getCurrentItem() == 1) {
                if (mFragmentSr2Photo != null) {
                    if (mFragmentSr2Photo.getCurrentPage() == 0) {
                        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.Latest." + mCityId + "." + mPoiId);
                    } else if (mFragmentSr2Photo.getCurrentPage() == 1) {
                        if (mFragmentSr2Photo.getRatingDirection().equals("asc")) {
                            Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.TasteUP." + mCityId + "." + mPoiId);
                        } else {
                            Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.TasteDown." + mCityId + "." + mPoiId);
                        }
                    } else {
                        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.Decor." + mCityId + "." + mPoiId);
                    }
                }
            } else if (mViewPager.getCurrentItem() == 2) {
                Tracker.getInstance().trackScreen(getActivity(), ".SR2.Reviews." + mCityId + "." + mPoiId);
            }
        }
    }


    @Override
    public void onDetach() {
        // Puts the container back below my_awesome_toolbar, undoing the rule cleared in
        // onCreateView.
        mParentParams.addRule(RelativeLayout.BELOW,R.id.my_awesome_toolbar);
        mListener = null;
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        // Cancels only requests tagged with this class, which is the status request from
        // downloadSr2Info. The detail request does not pass this tag, so its callback checks
        // getActivity and isAdded itself.
        SnapApi.getInstance().cancelRequests(Sr2Fragment.class);
        super.onDestroyView();
    }


    @Override
    public int getHeaderHeight() {
        // Returns 0 until the session bar has been laid out, and keeps re-reading it until then.
        // Once setSelectedPage has run, the value comes from dimensions instead.
        if (mDoorHeight == 0) {
            mDoorHeight = mLayoutSessionBar.getHeight();
        }
        return mDoorHeight;
    }

    @Override
    public int getMinimumHeaderHeight() {
        // The photo page also shows the sub-tab row, so its collapsed header is taller. With tabs
        // 48px, action bar 56px and sub-tab 40px, the result is 144 on photos and 104 on other
        // pages.
        if (mAdapter.getItem(mCurrentPagePosition) instanceof Sr2PhotoFragment) {
            return mSlidingTab.getHeight() + actionBarHeight + mPhotoSubTabHeight;
        }
        return mSlidingTab.getHeight() + actionBarHeight;
    }

    @Override
    public void setHeaderHeight(int height) {
        mCurrentHeaderHeight = height;
        // delta is 0 at full height (mDoorHeight) and 1 at the minimum. With mDoorHeight 400,
        // minimum 104 and height 252: delta = 1 - 148/296 = 0.5, so alpha = 127.
        float delta = 1f - (float) (height - getMinimumHeaderHeight()) / (float) (mDoorHeight - getMinimumHeaderHeight());
        int alpha = (int) (255 * delta);

        if (Build.VERSION.SDK_INT >= 21) {
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(alpha);
        }

        // A new LayoutParams object replaces the session bar's params, so any layout rules it had
        // are dropped and only the width and height remain.
        mLayoutSessionBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        if (getActivity() instanceof Sr2Activity) {
            if (((Sr2Activity) getActivity()).actionBarTitleLabel != null) {
                ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(alpha);
            }
            if (((Sr2Activity) getActivity()).mMenu != null) {
                // Above 0.9 the toolbar is nearly opaque, so the dark bookmark and back icons are
                // shown. Below that the white ones are shown. The flag is kept for later listener
                // calls.
                if (delta > 0.9) {
                    isShouldUseDarkIcon = true;
                    ((Sr2Activity) getActivity()).mMenu.findItem(R.id.action_bookmark).setIcon(mMenuIconBookmarkBlack);
                    ((Sr2Activity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_bk);
                } else {
                    isShouldUseDarkIcon = false;
                    ((Sr2Activity) getActivity()).mMenu.findItem(R.id.action_bookmark).setIcon(mMenuIconBookmarkWhite);
                    ((Sr2Activity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
                }
            }
        }

    }


    @Override
    public int getCurrentHeaderHeight() {
        return mCurrentHeaderHeight;
    }


    private void initEvent() {
        mButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Call", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The phone field can hold several numbers separated by newlines, and only the
                // first is dialed. "123\n456" dials 123. "\n456" yields an empty first entry, so
                // nothing is dialed.
                String phone = mPoi.phone;
                String[] phoneNumbers = phone.split("\n");
                if (phoneNumbers.length > 1) {
                    phone = phoneNumbers[0];
                }
                if (!StringUtils.isNullOrEmpty(phone)) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    intent.setData(Uri.parse("tel:" + phone));
                    getActivity().startActivity(intent);
                }

            }
        });


        mButtonTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports two events: one in the SR2 traffic category and one in the upload
                // category.
                Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Upload.Photo");
                Tracker.getInstance().trackEvent(getActivity(), "Upload.photo", "Upload.Photo", "sr: Others");
                // Uploading requires a loaded place and an activity that implements
                // UploadPhotoHost. Otherwise a toast reports the error.
                if (getActivity() instanceof UploadPhotoHost && mPoi != null) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoi, getString(R.string.dialog_upload_photo_title));
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.photo_picker_error_poi_null), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Share", "Share: Others");
                if (mPoi != null) {
                    // The share intent's extras come from ShareIntentFactory. The explicit class
                    // then sends it to the in-app share dialog instead of a system chooser, and
                    // overridePendingTransition(0, 0) opens it without an animation.
                    Intent intent = ShareIntentFactory.createShareIntent(mPoi, getActivity(), null);
                    intent.setClass(getActivity(), OpenSnapShareDialog.class);
                    intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        mButtonFollowPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Follow");
                // Guests only see the login dialog, and the follow state is not changed.
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }

                if (mPoi != null) {
                    // The local flag and button are flipped first, and then FollowManager is asked
                    // to toggle the stored state for the same place.
                    mPoi.isFollowed = !mPoi.isFollowed;
                    setFollowButtonState(mPoi.isFollowed);
                    FollowManager.getInstance().toggleFollow(getActivity(), mPoi);
                }
            }
        });


        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // true while a page change comes from a user swipe that is settling
            boolean startScroll = false;
            // Holds the previous scroll state, so onPageScrollStateChanged can detect the
            // transitions from dragging to settling and from settling to idle.
            int currentState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // startScroll tells setSelectedPage whether a swipe is settling. A swipe grows or
                // shrinks the current header by the sub-tab height. Otherwise the header snaps to
                // the new page's minimum height.
                setSelectedPage(position, startScroll);
                if (position == 0) {
                    Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Info", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                    Tracker.getInstance().trackScreen(getActivity(), ".SR2.info." + mCityId + "." + mPoiId);
                } else if (position == 1) {
                    if (mFragmentSr2Photo != null) {
                        if (mFragmentSr2Photo.getCurrentPage() == 0) {
                            Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.Latest", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                            Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.Latest." + mCityId + "." + mPoiId);
                        } else if (mFragmentSr2Photo.getCurrentPage() == 1) {
                            if (mFragmentSr2Photo.getRatingDirection().equals("asc")) {
                                // Only the taste events respect skipGAEvent. The Latest and Decor
                                // events fire regardless.
                                if (!skipGAEvent) {
                                    Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.TasteUp", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                                }
                                Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.TasteUP." + mCityId + "." + mPoiId);
                            } else {
                                if (!skipGAEvent) {
                                    Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.TasteDown", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                                }
                                Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.TasteDown." + mCityId + "." + mPoiId);
                            }
                        } else {
                            Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.Decor", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                            Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.Decor." + mCityId + "." + mPoiId);
                        }
                    }
                } else if (position == 2) {
                    Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Review", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                    Tracker.getInstance().trackScreen(getActivity(), ".SR2.Reviews." + mCityId + "." + mPoiId);
                }
                // Cleared after the first selection, so every later selection and onResume are
                // tracked normally.
                skipGAEvent = false;
                skipGA = false;
                startScroll = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Only a drag followed by settling counts as a swipe. A settle that does not come
                // after a drag leaves startScroll false.
                if (currentState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    startScroll = true;
                } else if (currentState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    startScroll = false;
                }
                currentState = state;

            }
        });

        // The event, screen report and page switch happen only when Latest is not already showing.
        // scrollToFill runs on every tap to realign the list with the header.
        mLayoutPhotoLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentSr2Photo != null) {
                    if (mFragmentSr2Photo.getCurrentPage() != 0) {
                        Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.Latest", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.Latest." + mCityId + "." + mPoiId);
                        mFragmentSr2Photo.onClickLatest();
                    }
                    mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
                }
                setSelectedLayout(mLayoutPhotoLatest);
            }
        });

        // Unlike Latest and Decor, Taste calls onClickTaste and tracks on every tap, even when it
        // is already showing. The direction for tracking is read after that call.
        mLayoutPhotoTaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentSr2Photo != null) {
                    mFragmentSr2Photo.onClickTaste();
                    mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
                    if (mFragmentSr2Photo.getRatingDirection().equals("asc")) {
                        Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.TasteUp", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.TasteUP." + mCityId + "." + mPoiId);
                    } else {
                        Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.TasteDown", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.TasteDown." + mCityId + "." + mPoiId);
                    }
                }
                setSelectedLayout(mLayoutPhotoTaste);
            }
        });

        mLayoutPhotoDecor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentSr2Photo != null) {
                    // Sub-page 2 is Decor. Repeated taps only re-run scrollToFill and the
                    // highlight.
                    if (mFragmentSr2Photo.getCurrentPage() != 2) {
                        Tracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Photo.Decor", String.format("POIID: %s; CityID:%s", "" + mPoiId, "" + mCityId));
                        mFragmentSr2Photo.onClickDecor();
                        Tracker.getInstance().trackScreen(getActivity(), ".SR2.Photos.Decor." + mCityId + "." + mPoiId);
                    }
                    mFragmentSr2Photo.scrollToFill(Sr2Fragment.this, mFragmentSr2Photo, mFragmentSr2Photo.getCurrentPage());
                }

                setSelectedLayout(mLayoutPhotoDecor);
            }
        });

    }


    /**
     * The icon's selected state picks its drawable state, and the text switches between Following
     * and Follow.
     */
    private void setFollowButtonState(boolean state) {
        mButtonFollowPoiIcon.setSelected(state);
        if (state) {
            mButtonFollowPoiText.setText(R.string.profile_Following);
        } else {
            mButtonFollowPoiText.setText(R.string.profile_Follow);
        }
    }


    /**
     * Also rearranges the tab anchoring. On the photo page the sub-tab row takes the bottom of the
     * header and the sliding tabs lose their bottom alignment (addRule with 0 removes it). On
     * other pages the tabs take the bottom again.
     */
    private void setSelectedPage(int position, boolean startScroll) {
        if (this.mAdapter.getItem(position) instanceof Sr2PhotoFragment) {
            mLayoutPhotoSubTab.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutPhotoSubTab.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLayoutPhotoSubTab.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) mSlidingTab.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Without a swipe, mCurrentPagePosition is updated before getMinimumHeaderHeight is
            // called, because that method uses it to decide whether to add the sub-tab height.
            if (startScroll == false) {
                mCurrentPagePosition = position;
                setHeaderHeight(getMinimumHeaderHeight());
                mLayoutSessionBar.getLayoutParams().height = getMinimumHeaderHeight();
            } else {
                // During a swipe onto photos, both the bar and the recorded header grow by the
                // sub-tab height. A 300px bar with a 40px sub-tab becomes 340px.
                mLayoutSessionBar.getLayoutParams().height += mPhotoSubTabHeight;
                if (mCurrentHeaderHeight < 0) {
                    mCurrentHeaderHeight = getResources().getDimensionPixelSize(R.dimen.sr2_page_header);
                }
                mCurrentHeaderHeight += mPhotoSubTabHeight;
            }
        } else {
            mLayoutPhotoSubTab.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlidingTab.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mSlidingTab.setLayoutParams(params);
            // mCurrentPagePosition still holds the previous page here, since it is updated below.
            // So the sub-tab height is removed only when leaving the photo page.
            if (mCurrentPagePosition == 1) {
                mLayoutSessionBar.getLayoutParams().height -= mPhotoSubTabHeight;
                mCurrentHeaderHeight -= mPhotoSubTabHeight;
            }
        }

        mCurrentPagePosition = position;
        // Full header height is the sr2_page_header dimension, plus the sub-tab height on the
        // photo page. For example 360 + 40 = 400 on photos and 360 elsewhere.
        if (mCurrentPagePosition == 1){
            mDoorHeight = getResources().getDimensionPixelSize(R.dimen.sr2_page_header) + mPhotoSubTabHeight;
        }else {
            mDoorHeight = getResources().getDimensionPixelSize(R.dimen.sr2_page_header);
        }
        // Calls scrollToFill on the header item of the page selected by these conditions, passing
        // this host and the page fragment. The photo page uses the header item for its current
        // sub-page.
        if (mCurrentPagePosition == 0 && this.mFragmentSr2Info != null && this.mFragmentSr2Info.headerItem != null) {
            this.mFragmentSr2Info.headerItem.scrollToFill(this, this.mFragmentSr2Info);
        } else if (mCurrentPagePosition == 1 && mFragmentSr2Photo != null && mFragmentSr2Photo.headerItemTaste != null) {
            mFragmentSr2Photo.getCurrentHeaderItem(mFragmentSr2Photo.getCurrentPage()).scrollToFill(this, mFragmentSr2Photo);
        } else if (mFragmentSr2Review != null && mFragmentSr2Review.headerItem != null) {
            this.mFragmentSr2Review.headerItem.scrollToFill(this, mFragmentSr2Review);
        }

    }

    /**
     * All arrows and the sort icon are hidden first, then the ones for the chosen sub-tab are
     * shown. Taste shows both its arrow and the sort icon.
     */
    private void setSelectedLayout(View view) {
        mIVArrowDecor.setVisibility(View.GONE);
        mIVArrowLatest.setVisibility(View.GONE);
        mIVArrowTaste.setVisibility(View.GONE);
        mIVSortTaste.setVisibility(View.GONE);
        if (view == mLayoutPhotoDecor) {
            mIVArrowDecor.setVisibility(View.VISIBLE);
        } else if (view == mLayoutPhotoTaste) {
            mIVArrowTaste.setVisibility(View.VISIBLE);
            mIVSortTaste.setVisibility(View.VISIBLE);
            // Checked before setSelected(true) below, so the sort image changes only when Taste
            // was already selected. The first selection keeps the current image. The direction
            // comes from getRatingSortDirection.
            if (view.isSelected()) {
                if (mFragmentSr2Photo.getRatingSortDirection().equals("asc")) {
                    mIVSortTaste.setImageResource(R.drawable.p_sr2_photo_tab_sort_up);
                } else {
                    mIVSortTaste.setImageResource(R.drawable.p_sr2_photo_tab_sort_dwn);
                }
            }
        } else if (view == mLayoutPhotoLatest) {
            mIVArrowLatest.setVisibility(View.VISIBLE);
        }

        // Exactly one sub-tab stays selected: all three are cleared, then the passed view is
        // marked.
        mLayoutPhotoDecor.setSelected(false);
        mLayoutPhotoTaste.setSelected(false);
        mLayoutPhotoLatest.setSelected(false);

        view.setSelected(true);
    }

    /**
     * Sends two independent requests. Whichever callback runs second copies the bookmark and
     * follow flags into mPoi, so both orders end with the same state.
     */
    private void downloadSr2Info() {
        SnapApi.getInstance().getPoiBookmarkStatus(getActivity(), mPoiId, mRegionId, Sr2Fragment.class, new ApiCallback<PoiStatusApiModel>() {
            @Override
            public void onSuccess(int statusCode, int requestCode, byte[] rawResponseData, PoiStatusApiModel
                    model) {
                // Returns early once the fragment is no longer available, before any view or
                // resource is touched.
                if (!isFragmentAvailable()) return;
                mPoiStatus = model;
                if (mPoiStatus != null && mAdapter != null) {
                    // Writes the photo count straight into the tab views without changing the
                    // strips list. The detail callback copies the count into strips if the status
                    // has already arrived.
                    mAdapter.setPageTitle(1, getResources().getString(R.string.sr2_photos_tab), String.valueOf(mPoiStatus.totalPhotoCount));
                }
                if (mListener != null) {
                    // The icon update and the icon id refresh both run only when an activity
                    // listener is present.
                    mListener.updateBookmarkIcon(model.isBookmarked, isShouldUseDarkIcon);
                    setBookmarkMenuItemId(model.isBookmarked);
                }
                setFollowButtonState(model.isFollowed);
                // The follow button is enabled here, once the server's follow state is known.
                mButtonFollowPoi.setEnabled(true);
                // If the detail arrived first, its place gets the flags now. Otherwise the detail
                // callback copies them from mPoiStatus.
                if (mPoi != null) {
                    mPoi.isBookmarked = model.isBookmarked;
                    mPoi.isFollowed = model.isFollowed;
                }
            }

            @Override
            public void onFailure(int statusCode, int requestCode, Exception e, PoiStatusApiModel apiModel) {
                if (!isFragmentAvailable()) return;
                // On failure the photos tab count becomes "0" in strips, which getPageTitle shows
                // when the tabs are built.
                mAdapter.strips.set(1, new Pair<String, String>(getResources().getString(R.string.sr2_photos_tab), String.valueOf(0)));
            }
        });

        // The detail is requested in the language currently chosen in LanguageManager.
        SnapApiClient.getInstance().loadPoiDetail(getActivity(), this.mPoiId, this.mRegionId, LanguageManager.getInstance(this.getActivity()).getLanguageCode().getLangCode(), new ApiCallback<Sr2DetailApiModel>() {
            @Override
            public void onSuccess(int statusCode, int requestCode, byte[] rawResponseData, Sr2DetailApiModel response) {
                // An empty pois list changes nothing: the progress bar stays, the pager gets no
                // adapter and the bottom bar is not shown.
                if (response.pois.size() > 0) {
                    mPoi = response.pois.get(0);
                    // The photo fragment receives the model before the attachment check, so it
                    // gets it even if this fragment has already left the screen.
                    if (mFragmentSr2Photo != null) {
                        mFragmentSr2Photo.poiModel = mPoi;
                    }
                    if (getActivity() == null || !Sr2Fragment.this.isAdded()) {
                        return;
                    }
                    mProgressBarHeader.setVisibility(View.GONE);
                    if (mPoi.doorPhotos.size() > 0) {
                        // A doorPhotoId of 0 shows the empty-cover drawable. Otherwise the medium
                        // URL is loaded and the empty-cover drawable is passed for both extra
                        // drawable arguments.
                        if (mPoi.doorPhotos.get(0).doorPhotoId == 0) {
                            mImageViewCover.setImageResource(R.drawable.p_sr2_cover_empty);
                        } else {
                            mImageViewCover.setImageUrl(mPoi.doorPhotos.get(0).urlMedium, getResources().getDrawable(R.drawable.p_sr2_cover_empty), getResources().getDrawable(R.drawable.p_sr2_cover_empty));
                        }
                        mImageViewCover.setVisibility(View.VISIBLE);
                    }
                    mTextViewPoiName1.setText(mPoi.Name);
                    mTextViewPoiName1.setVisibility(View.VISIBLE);

                    mTextViewScoreOK.setText(String.valueOf(mPoi.scoreOk));
                    mTextViewScoreSmile.setText(String.valueOf(mPoi.scoreSmile));
                    mTextViewScoreCry.setText(String.valueOf(mPoi.scoreCry));
                    mLayoutScore.setVisibility(View.VISIBLE);
                    LanguageCode languageCode = LanguageManager.getInstance(getActivity().getApplicationContext()).getLanguageCode();
                    if (mPoi.awardStatus != null && mPoi.awardStatus.equals(POI_AWARD_FINALIST)) {
                        // The SC and TC language codes get the badge without a suffix, and all
                        // other languages get the _en variant.
                        if (languageCode == LanguageCode.SC || languageCode == LanguageCode.TC) {
                            mImageViewAwardBadge.setImageResource(R.drawable.p_sr2_finalist_badge);
                        } else {
                            mImageViewAwardBadge.setImageResource(R.drawable.p_sr2_finalist_badge_en);
                        }
                        mImageViewAwardBadge.setVisibility(View.VISIBLE);
                    } else if (mPoi.awardStatus != null && mPoi.awardStatus.equals(POI_AWARD_WINNER)) {
                        if (languageCode == LanguageCode.SC || languageCode == LanguageCode.TC) {
                            mImageViewAwardBadge.setImageResource(R.drawable.p_sr2_award_badge);
                        } else {
                            mImageViewAwardBadge.setImageResource(R.drawable.p_sr2_award_badge_en);
                        }
                        mImageViewAwardBadge.setVisibility(View.VISIBLE);
                    } else {
                        mImageViewAwardBadge.setVisibility(View.GONE);
                    }

                    // The status arrived first, so its flags overwrite whatever the detail
                    // response carried.
                    if (mPoiStatus != null) {
                        mPoi.isBookmarked = mPoiStatus.isBookmarked;
                        mPoi.isFollowed = mPoiStatus.isFollowed;
                    }


                    // The call button is shown only when the place has a non-empty phone field.
                    if (StringUtils.isNullOrEmpty(mPoi.phone)) {
                        mButtonCall.setVisibility(View.GONE);
                    } else {
                        mButtonCall.setVisibility(View.VISIBLE);
                    }


                    mButtonFollowPoi.setVisibility(View.VISIBLE);

                    mFragmentSr2Info.setPoiModel(mPoi);

                    if (mPoiStatus != null) {
                        mAdapter.strips.set(1, new Pair<String, String>(getResources().getString(R.string.sr2_photos_tab), String.valueOf(mPoiStatus.totalPhotoCount)));
                    }

                    // The tab counts must be in strips before the adapter is attached, because
                    // setViewPager builds the tabs through getPageTitle.
                    mAdapter.strips.set(2, new Pair<String, String>(getResources().getString(R.string.sr2_reviews_tab), String.valueOf(mPoi.reviewCount)));
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setAdapter(mAdapter);
                    // A limit of 3 exceeds the two neighbours any page can have, so all three
                    // pages stay created. The header item lookups in setSelectedPage rely on this.
                    mViewPager.setOffscreenPageLimit(3);
                    mSlidingTab.setViewPager(mViewPager);
                    // The bottom action bar fades in over 250 ms once the place is known.
                    ViewAnimator.setVisibleAnimated(mLayoutBottomActionBar, 250, true);
                }
            }

            @Override
            public void onFailure(int statusCode, int requestCode, Exception e, Sr2DetailApiModel response) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // A failed detail load hides the bottom bar. The header keeps its progress bar.
                ViewAnimator.setVisibleAnimated(mLayoutBottomActionBar, 250, false);
            }
        });
    }

    /**
     * Picks the white and dark-grey header icon pair for the given bookmark state. setHeaderHeight
     * later picks one of the two depending on how far the header has collapsed.
     */
    private void setBookmarkMenuItemId(boolean isBookmarked) {
        if (isBookmarked) {
            mMenuIconBookmarkWhite = R.drawable.a_common_header_bookmark_wt_on;
            mMenuIconBookmarkBlack = R.drawable.a_common_header_bookmark_dgy_on;
        } else {
            mMenuIconBookmarkWhite = R.drawable.a_common_header_bookmark_wt_off;
            mMenuIconBookmarkBlack = R.drawable.a_common_header_bookmark_dgy_off;
        }
    }

    /**
     * Does nothing until the detail has loaded. Otherwise it flips the flag, updates the host's
     * icon and the stored ids, and saves the place through BookmarkCache.
     */
    public void bookmarkPoi() {
        if (mPoi != null) {
            Tracker.getInstance().trackEvent(getActivity(),"Bookmark.source","POI.Bookmark","sr: SR2");
            mPoi.isBookmarked = !mPoi.isBookmarked;
            mListener.updateBookmarkIcon(mPoi.isBookmarked, isShouldUseDarkIcon);
            setBookmarkMenuItemId(mPoi.isBookmarked);
            BookmarkCache.getInstance().saveBookmark(getActivity(), mPoi);
        }
    }

    /**
     * Moves the pager to the stored page and lays out its header as a non-swipe selection, which
     * snaps the header to that page's minimum height.
     */
    public void onPhotoListLayoutReady() {
        mViewPager.setCurrentItem(mCurrentPagePosition);
        setSelectedPage(mCurrentPagePosition, false);
    }

    /**
     * The page count comes from strips, so the three entries must match the three fragments
     * returned by getItem.
     */
    class Sr2PagerAdapter extends OpenSnapFragmentPagerAdapter {

        /**
         * Each pair holds a tab title and its count text. The empty info count hides that tab's
         * number view, and "-" stands in for the photo and review counts until responses arrive.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {
            private static final long serialVersionUID = -6826900728090780535L;

            {
                this.add(new Pair<String, String>(getResources().getString(R.string.sr2_info_tab), ""));
                this.add(new Pair<String, String>(getResources().getString(R.string.sr2_photos_tab), "-"));
                this.add(new Pair<String, String>(getResources().getString(R.string.sr2_reviews_tab), "-"));
            }
        };

        public Sr2PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragments created in onCreate. Any position other than 0–2 gets null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mFragmentSr2Info;
                case 1:
                    return mFragmentSr2Photo;
                case 2:
                    return mFragmentSr2Review;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return this.strips.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Besides returning the title, this writes the count into the tab's number view, or
            // hides that view when the count is empty.
            View view = mSlidingTab.findViewById(position, R.id.sliding_tab_item_number);
            if (view instanceof TextView) {
                String subTitle = strips.get(position).second;
                if (!StringUtils.isNullOrEmpty(subTitle)) {
                    ((TextView) view).setText(String.valueOf(subTitle));
                } else {
                    ((TextView) view).setVisibility(View.GONE);
                }
            }
            return strips.get(position).first;
        }

        /**
         * The title goes into the tab's title view and text into its number view. Empty values
         * leave a view unchanged. strips is not touched, so rebuilding the tabs through
         * getPageTitle shows the strips values again.
         */
        public void setPageTitle(int page, String subTitle, String text) {
            View view = mSlidingTab.findViewById(page, R.id.sliding_tab_item_title);
            if (view instanceof TextView) {
                if (!StringUtils.isNullOrEmpty(subTitle)) {
                    ((TextView) view).setText(subTitle);
                }
            }
            view = mSlidingTab.findViewById(page, R.id.sliding_tab_item_number);
            if (view instanceof TextView) {
                if (!StringUtils.isNullOrEmpty(text)) {
                    ((TextView) view).setText(text);
                }
            }
        }
    }

    /**
     * Implemented by the host activity to redraw its bookmark menu icon. It receives the bookmark
     * state and whether the dark variant matches the current toolbar.
     */
    public interface InteractionListener {
        void updateBookmarkIcon(boolean isBookmarked, boolean isShouldUseDarkIcon);
    }
}
