/*
 * Shows a user's profile as a collapsing header pager with the user-info fragment, above one
 * content pager whose adapter is swapped between album, bookmark and follow tab sets when the
 * header reports a click. onCreate builds the tab fragments once from the arguments. onViewCreated
 * wires the toolbar, sliding tabs and adapters, then starts the user-info request. Its reply fills
 * mUserModel and mUserInfo, shows or hides the blocked layer, writes tab counts and clears the
 * loading flags that onCreateOptionsMenu reads to choose follow, settings or retry items. As
 * HeaderImageEffectHost it takes header heights from the children to fade the toolbar and shift
 * the session bar, and photo picks pass through onActivityResult to an edit screen and back to the
 * header.
 */
package com.norvitix.snap.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.bookmarks.BookmarksOfferFragment;
import com.norvitix.snap.activity.bookmarks.BookmarksPhotoFragment;
import com.norvitix.snap.activity.bookmarks.BookmarksRestaurantFragment;
import com.norvitix.snap.activity.bookmarks.BookmarksTopicFragment;
import com.norvitix.snap.activity.profile.editPhoto.ProfileEditPhotoActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.following.ProfileFollowingFragment;
import com.norvitix.snap.activity.profile.header.ProfileUserInfoFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingFragment;
import com.norvitix.snap.activity.profile.restaurant.ProfileFollowRestaurantFragment;
import com.norvitix.snap.activity.profile.restaurant.ProfileRestaurantFragment;
import com.norvitix.snap.activity.profile.selfie.ProfileSelfieFragment;
import com.norvitix.snap.activity.setting.SettingsActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import android.support.v4.app.FragmentManager;
import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.CountryHelper;
import unnamed.DialogHelper;
import unnamed.LanguageManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.PhotoSourceDialog;
import unnamed.RestaurantApi;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserCache;
import unnamed.UserSession;

public class ProfileFragment extends OpenSnapSuperFragment implements HeaderImageEffectHost,
        ProfileUserInfoFragment.ProfileUserInfoFragmentListener {

    /**
     * Values of mCurrentPage, naming which of the three adapters sits on the content pager: ALBUM
     * is 0, BOOKMARK 1 and FOLLOW 2. The bookmark and follow adapters also use them to build their
     * item ids.
     */
    private static final int ALBUM = 0;
    private static final String ARG_SSO_USER_ID = "sso_user_id";
    private static final String ARG_SNAP_USER_ID = "snap_user_id";
    private static final String ARG_USERNAME = "user_name";
    private static final int BOOKMARK = 1;
    /**
     * Request codes are single bits (avatar camera 2, avatar library 4, cover camera 8, cover
     * library 16), so onActivityResult can tell avatar from cover and camera from library by
     * comparing against them; the edit screen uses 10005, which none of these equal.
     */
    private static final int REQUEST_CODE_PROFILE_COVER_CAM_EDIT = 0x1 << 3;
    private static final int REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT = 0x1 << 1;
    private static final int REQUEST_CODE_PROFILE_COVER_LIB_EDIT = 0x1 << 4;
    private static final int FOLLOW = 2;
    private static final int REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT = 0x1 << 2;
    private static final int REQUEST_CODE_PROFILE_EDIT = 10000 + 5;
    public static String TAG = "ProfileFragment";
    public TextView actionBarTitleLabel;
    public ViewPager mHeaderViewPager;
    public ViewPager mContentViewPager;
    /**
     * Full header height, read once from the session bar by getHeaderHeight while it is still 0
     * and reused for every later scroll.
     */
    int mDoorHeight;
    private SlidingTabLayout mSlidingTabLayout;
    private TextView mTextViewBlocked;
    private int actionBarHeight;
    private UserInfoApiModel mUserInfo;
    private int mCityId;
    private String mLanguageCode;
    private String mSsoUserId;
    private String mSnapUserId;
    private String mUsername;
    private ProfileUserInfoFragment mProfileUserInfoFragment;
    private ProfileAlbumPagerAdapter mProfileAlbumPagerAdapter;
    private ProfileFollowPagerAdapter mProfileFollowPagerAdapter;
    private ProfileBookmarksPagerAdapter mProfileBookmarkPagerAdapter;
    private BookmarksTopicFragment mProfileBookmarkTopic;
    private BookmarksOfferFragment mProfileBookmarkOffer;
    private BookmarksRestaurantFragment mProfileBookmarkRestaurant;
    private BookmarksPhotoFragment mProfileBookmarkPhoto;
    private ProfileRestaurantFragment mProfileRestaurantFragment;
    private ProfileHomeCookingFragment mProfileHomeCookingFragment;
    private ProfileSelfieFragment mProfileSelfieFragment;
    private ProfileFollowerFragment mProfileFollowerFragment;
    private ProfileFollowingFragment mProfileFollowingFragment;
    private ProfileFollowRestaurantFragment mProfileFollowRestaurantFragment;
    private RelativeLayout sessionHolder;
    private UserModel mUserModel;
    private MenuItem mMenuFollow;
    /**
     * Last height passed to setHeaderHeight; -1 until the first call, which getCurrentHeaderHeight
     * hands back as is.
     */
    private int mCurrentHeaderHeight = -1;
    /**
     * One of ALBUM, BOOKMARK or FOLLOW; the tab-click handlers skip the switch when it already
     * matches, and updateTabCount and onPageSelected branch on it.
     */
    private int mCurrentPage = 0;
    private Drawable mActionBarBackgroundDrawable;
    /**
     * How far the header has collapsed, 0 when fully open and 1 when down to its minimum; above
     * 0.9 the dark back arrow and grey unfollow icon are used.
     */
    private float headerRatio;
    /**
     * Layout params of the container this fragment is inflated into; the BELOW rule is removed on
     * create and put back on detach.
     */
    private RelativeLayout.LayoutParams mParentParams;
    /**
     * isFollowLoading is cleared only by the reply to initProfileInfo; isInfoLoading by the header
     * fragment's onProfileInfoDownloaded, or in onCreate when the profile is the signed-in user's
     * own. The menu shows follow or settings only when both are false and isLoadingFailed is
     * false.
     */
    private boolean isFollowLoading = true;
    private boolean isInfoLoading = true;
    private boolean isLoadingFailed = false;
    /**
     * Camera target file handed over by PhotoSourceDialog; onActivityResult passes its path on for
     * the two camera request codes.
     */
    private File tempPhotoFile;
    private RelativeLayout mProfileBlock;
    /**
     * Last id and state seen by onFollowButtonClicked, so the same follow event arriving twice
     * changes the following count only once.
     */
    private String mLastFollowUserId = "";
    private boolean mLastFollowState;

    /**
     * Stores the three ids in the arguments bundle so onCreate can read them back, also when the
     * system recreates the fragment.
     */
    public static ProfileFragment newInstance(String ssoUserId, String snapUserId, String userName) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSO_USER_ID, ssoUserId);
        args.putString(ARG_SNAP_USER_ID, snapUserId);
        args.putString(ARG_USERNAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
            mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            mUsername = getArguments().getString(ARG_USERNAME);
        }

        // On the signed-in user's own profile the header's info load is not waited for, so only
        // the follow request gates the menu.
        if (UserSession.getSsoUserId() != null && UserSession.getSsoUserId().equals(mSsoUserId)) {
            isInfoLoading = false;
        }

        // City and language are read once here and passed to UserCache.followUser when the follow
        // item is tapped.
        mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
        mLanguageCode = LanguageManager.getInstance(getActivity().getApplicationContext()).getCurrentLanguage().getLangCode();

        // All child fragments are created once here and reused by the adapters, which replace them
        // with any pages restored by the child fragment manager. Their ids come from the
        // arguments read just above, so this order must stay.
        mProfileRestaurantFragment = ProfileRestaurantFragment.newInstance(mSsoUserId, mSnapUserId, null);
        mProfileHomeCookingFragment = ProfileHomeCookingFragment.newInstance(mSsoUserId, mSnapUserId);
        mProfileSelfieFragment = ProfileSelfieFragment.newInstance(mSsoUserId, mSnapUserId);

        mProfileFollowerFragment = ProfileFollowerFragment.newInstance(mSsoUserId);
        mProfileFollowingFragment = ProfileFollowingFragment.newInstance(mSsoUserId);
        mProfileFollowRestaurantFragment = ProfileFollowRestaurantFragment.newInstance(mSsoUserId, mSnapUserId);

        mProfileBookmarkTopic = BookmarksTopicFragment.newInstance(mSnapUserId);
        mProfileBookmarkOffer = BookmarksOfferFragment.newInstance(mSnapUserId,mSsoUserId);
        mProfileBookmarkRestaurant = BookmarksRestaurantFragment.newInstance(mSnapUserId, mSsoUserId);
        mProfileBookmarkPhoto = BookmarksPhotoFragment.newInstance(mSnapUserId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Drops the BELOW rule on the shared container so the profile can extend up under the
        // toolbar, whose background starts fully transparent; onDetach puts the rule back.
        mParentParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        mParentParams.addRule(RelativeLayout.BELOW, 0);
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A custom action bar view replaces the home and title display; its title label starts
        // invisible and setHeaderHeight raises its alpha as the header collapses.
        View abView = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_basic, null);
        actionBarTitleLabel = (TextView) abView.findViewById(R.id.actionbar_title_label);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(abView);
        }

        actionBarTitleLabel.setAlpha(0);

        mContentViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mHeaderViewPager = (ViewPager) view.findViewById(R.id.headerPager);

        mProfileBlock = (RelativeLayout) view.findViewById(R.id.profile_block);
        mTextViewBlocked = (TextView) view.findViewById(R.id.text_view_blocked_message);

        // The header pager has a single page, so the offscreen limit of getCount() keeps the
        // user-info fragment alive while the pager scrolls.
        ProfilePagerHeaderAdapter headerAdapter = new ProfilePagerHeaderAdapter(getChildFragmentManager());
        mHeaderViewPager.setAdapter(headerAdapter);
        mHeaderViewPager.setOffscreenPageLimit(headerAdapter.getCount());

        // actionBarHeight stays 0 when the theme has no actionBarSize attribute; it is one half of
        // getMinimumHeaderHeight.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        sessionHolder = (RelativeLayout) getActivity().findViewById(R.id.profile_session_bar);
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_awesome_toolbar);

        // The toolbar background is faded by changing its drawable's alpha; on Lollipop and later
        // mutate() gives this drawable its own state so the alpha change does not reach other
        // users of the same drawable.
        mActionBarBackgroundDrawable = toolbar.getBackground();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        } else {
            mActionBarBackgroundDrawable.setAlpha(0);
        }

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Each tab shows a title and a number; the adapters' getPageTitle and setPageTitle look up
        // those two views by tab index.
        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_number_and_text_item, R.id.sliding_tab_item_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        // Each listener event carries a page index, and the tracked label depends on both that
        // index and which adapter mCurrentPage names, as each tab set has its own page order.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean startScroll = false;
            int currentState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // startScroll is set at most once and only while the state field reads dragging;
                // onPageScrollStateChanged below leaves that field unchanged.
                if (!startScroll && currentState == ViewPager.SCROLL_STATE_DRAGGING) {
                    startScroll = true;
                    adjustChildScroll(i);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Lines up the newly selected child with the current header position before the
                // page change is tracked.
                adjustChildScroll(i);

                boolean isSelf = UserSession.getSsoUserId() != null && UserSession.getSsoUserId().equals(mSsoUserId);

                // Example: page 1 with mCurrentPage BOOKMARK tracks Bookmark.Offer, while page 1
                // with ALBUM tracks Album.HomeCooking labelled Self or Others. Page 3 exists only
                // on the bookmark adapter.
                switch (i) {
                    case 0:
                        if (mCurrentPage == ALBUM) {
                            Tracker.getInstance().trackEventWithLabel(getActivity(),
                                    "Profile.self.and.others",
                                    "Album.Restaurant",
                                    "sr: " + (isSelf ? "Self" : "Others"));
                        } else if (mCurrentPage == BOOKMARK) {
                            Tracker.getInstance().trackEvent(getActivity(),
                                    "Profile.self.and.others",
                                    "Bookmark.Topic");
                        } else if (mCurrentPage == FOLLOW) {
                            Tracker.getInstance().trackEventWithLabel(getActivity(),
                                    "Profile.self.and.others",
                                    "Follow.Restaurant",
                                    "sr: " + (isSelf ? "Self" : "Others"));
                        }
                        break;
                    case 1:
                        if (mCurrentPage == ALBUM) {
                            Tracker.getInstance().trackEventWithLabel(getActivity(),
                                    "Profile.self.and.others",
                                    "Album.HomeCooking",
                                    "sr: " + (isSelf ? "Self" : "Others"));
                        } else if (mCurrentPage == BOOKMARK) {
                            Tracker.getInstance().trackEvent(getActivity(),
                                    "Profile.self.and.others",
                                    "Bookmark.Offer");
                        } else if (mCurrentPage == FOLLOW) {
                            Tracker.getInstance().trackEventWithLabel(getActivity(),
                                    "Profile.self.and.others",
                                    "Follow.Followers",
                                    "sr: " + (isSelf ? "Self" : "Others"));
                        }
                        break;
                    case 2:
                        if (mCurrentPage == ALBUM) {
                            Tracker.getInstance().trackEventWithLabel(getActivity(),
                                    "Profile.self.and.others",
                                    "Album.Selfie",
                                    "sr: " + (isSelf ? "Self" : "Others"));
                        } else if (mCurrentPage == BOOKMARK) {
                            Tracker.getInstance().trackEvent(getActivity(),
                                    "Profile.self.and.others",
                                    "Bookmark.Restaurant");
                        } else if (mCurrentPage == FOLLOW) {
                            Tracker.getInstance().trackEventWithLabel(getActivity(),
                                    "Profile.self.and.others",
                                    "Follow.Following",
                                    "sr: " + (isSelf ? "Self" : "Others"));
                        }
                        break;
                    case 3:
                        if (mCurrentPage == BOOKMARK) {
                            Tracker.getInstance().trackEvent(getActivity(),
                                    "Profile.self.and.others",
                                    "Bookmark.Dish");
                        }
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // All three adapters share the child fragment manager and take turns on mContentViewPager;
        // the album set is installed first, matching mCurrentPage 0.
        mProfileAlbumPagerAdapter = new ProfileAlbumPagerAdapter(getChildFragmentManager());
        mProfileFollowPagerAdapter = new ProfileFollowPagerAdapter(getChildFragmentManager());
        mProfileBookmarkPagerAdapter = new ProfileBookmarksPagerAdapter(getChildFragmentManager());

        // Resets each tab to its title and the no-count placeholder before any counts arrive;
        // updateTabCount later writes the real numbers through setPageTitle.
        mProfileBookmarkPagerAdapter.strips.set(0, new Pair<>(getString(R.string.bookmarks_topic), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.strips.set(1, new Pair<>(getString(R.string.bookmarks_offers), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.strips.set(2, new Pair<>(getString(R.string.bookmarks_restaurant), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.strips.set(3, new Pair<>(getString(R.string.bookmarks_photo), getString(R.string.common_no_count)));
        mProfileBookmarkPagerAdapter.notifyDataSetChanged();

        mProfileAlbumPagerAdapter.strips.set(0, new Pair<>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.strips.set(1, new Pair<>(getString(R.string.profile_homeCooking), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.strips.set(2, new Pair<>(getString(R.string.profile_selfie), getString(R.string.common_no_count)));
        mProfileAlbumPagerAdapter.notifyDataSetChanged();

        mProfileFollowPagerAdapter.strips.set(0, new Pair<>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
        mProfileFollowPagerAdapter.strips.set(1, new Pair<>(getString(R.string.profile_follower), getString(R.string.common_no_count)));
        mProfileFollowPagerAdapter.strips.set(2, new Pair<>(getString(R.string.profile_following), getString(R.string.common_no_count)));
        mProfileFollowPagerAdapter.notifyDataSetChanged();

        // Three offscreen pages keep all three album tabs loaded, so swiping does not rebuild
        // them.
        mContentViewPager.setOffscreenPageLimit(3);
        mContentViewPager.setAdapter(mProfileAlbumPagerAdapter);

        mSlidingTabLayout.setViewPager(mContentViewPager);
        mCurrentPage = 0;

        // Started last, once the views and adapters it writes into exist.
        initProfileInfo();
    }

    /**
     * Loads the profile's user info and statistics; on a reply it updates the header flags,
     * blocked state, follow icon and tab counts, and clears the loading flags so the menu is
     * rebuilt. Without an sso user id nothing is requested and the flags stay set.
     */
    private void initProfileInfo() {
        if (mSsoUserId == null) {
            return;
        }
        SnapApi.getInstance().getUserInfo(getActivity(), mSsoUserId, ProfileFragment.class, new ApiCallback<UserInfoApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] body, UserInfoApiModel result) {

                // The reply can come after the fragment has left its activity; returning here
                // avoids touching views and resources that are gone.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {

                    // The reply's user gets the two ids from this fragment's arguments, as the
                    // follow action in onOptionsItemSelected sends this model to UserCache.
                    mUserModel = result.user;
                    mUserModel.SSOUserId = mSsoUserId;
                    mUserModel.SnapUserId = mSnapUserId;

                    // mProfileUserInfoFragment is made by the header pager on its first layout,
                    // which can come after this reply; getItem passes the flags on then.
                    if (mProfileUserInfoFragment != null) {
                        mProfileUserInfoFragment.mHasBlacklisted = mUserModel.hasBlacklisted;
                        mProfileUserInfoFragment.notifyCelebrityFlag(mUserModel.IsCelebrity);
                    }

                    // A blocked profile gets the message with its %s% placeholder replaced by the
                    // username, the block layer shown and the content pager's adapter removed, so
                    // no tabs are left to swipe.
                    if (mUserModel.isBlacklisted) {
                        String message = getString(R.string.profile_blocked_message_temporary).replace("%s%", mUserModel.Username);
                        mTextViewBlocked.setText(message);
                        mProfileBlock.setVisibility(View.VISIBLE);
                        mContentViewPager.removeAllViews();
                        mContentViewPager.setAdapter(null);
                        if (mProfileUserInfoFragment!=null) {
                            mProfileUserInfoFragment.updateToBlockedMode();
                        }
                    } else {
                        mProfileBlock.setVisibility(View.GONE);
                    }

                    // The follow icon is only set here if the menu has already been built;
                    // otherwise onCreateOptionsMenu picks it from mUserModel.
                    if (result.user.isFollowed && mMenuFollow != null) {
                        mMenuFollow.setIcon(getResources().getDrawable(R.drawable.selector_button_unfollow_wt));
                    } else if (mMenuFollow != null) {
                        mMenuFollow.setIcon(getResources().getDrawable(R.drawable.selector_button_follow));
                    }
                    // mUserInfo must be set before updateTabCount, which reads its statistics for
                    // whichever tab set is current.
                    mUserInfo = result;
                    updateTabCount();

                    isFollowLoading = false;
                    isLoadingFailed = false;
                    // Clearing the flags alone changes nothing on screen; invalidating makes
                    // onCreateOptionsMenu run again with them.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, UserInfoApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // isLoadingFailed makes the next menu build show the retry button instead of the
                // progress view.
                isFollowLoading = false;
                isLoadingFailed = true;
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Builds the menu from the loading flags. When both loads are done and nothing failed, another
     * user's profile gets the follow item and one's own profile gets settings. Otherwise the retry
     * slot shows progress, or a retry button once a load failed, and follow and settings are
     * removed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_profile, menu);

        if (!isFollowLoading && !isInfoLoading && !isLoadingFailed) {

            // The own-profile test here compares the snap user id with UserSession.getUserId,
            // while other places in this class compare sso ids.
            if (!mSnapUserId.equals(UserSession.getUserId())) {
                mMenuFollow = menu.findItem(R.id.action_follow);

                if (mUserModel != null) {
                    if (mUserModel.isFollowed) {
                        mMenuFollow.setIcon(getResources().getDrawable(R.drawable.selector_button_unfollow_gy));
                    } else {
                        mMenuFollow.setIcon(getResources().getDrawable(R.drawable.selector_button_follow));
                    }
                }
                menu.removeItem(R.id.action_retry);
                menu.removeItem(R.id.action_settings);
            } else {
                menu.removeItem(R.id.action_follow);
                menu.removeItem(R.id.action_retry);
            }
        } else {
            final MenuItem menuRetry = menu.findItem(R.id.action_retry);

            // Progress stays on while anything is still loading, even after a failure, so retry
            // appears only once both loads have ended and one failed.
            if (!isLoadingFailed || isFollowLoading || isInfoLoading) {
                menuRetry.setActionView(R.layout.layout_action_progress);
            } else {
                menuRetry.setActionView(R.layout.layout_action_retry);
                (((FrameLayout) menu.findItem(R.id.action_retry).getActionView())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuRetry.setActionView(R.layout.layout_action_progress);
                        initProfileInfo();
                        mProfileUserInfoFragment.requestUserInfo();
                    }
                });
            }

            menu.removeItem(R.id.action_follow);
            menu.removeItem(R.id.action_settings);
        }
    }

    /**
     * Retry resets both loading flags and reloads; for one's own profile the header's load is
     * again not waited for, as in onCreate. The follow item flips mUserModel.isFollowed locally
     * first, updates the icon, then hands the model to UserCache.followUser.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_retry) {
            if (isLoadingFailed) {
                isInfoLoading = true;
                isFollowLoading = true;
                initProfileInfo();
                if (UserSession.getSsoUserId() != null && UserSession.getSsoUserId().equals(mSsoUserId)) {
                    isInfoLoading = false;
                    mProfileUserInfoFragment.requestUserInfo();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        } else if (item.getItemId() == R.id.action_follow) {

            // Guests get the login dialog and nothing is toggled.
            if(AuthSession.isGuest()) {
                DialogHelper.showLoginDialog(getActivity());
                return false;
            }

            if (mUserModel != null) {
                mUserModel.isFollowed = !mUserModel.isFollowed;
                if (mUserModel.isFollowed && mMenuFollow != null) {
                    // With the header almost collapsed (ratio above 0.9) the grey unfollow icon is
                    // used, otherwise the white one, matching setHeaderHeight.
                    if (headerRatio > 0.9) {
                        mMenuFollow.setIcon(R.drawable.selector_button_unfollow_gy);
                    } else {
                        mMenuFollow.setIcon(R.drawable.selector_button_unfollow_wt);
                    }
                } else if (mMenuFollow != null) {
                    mMenuFollow.setIcon(getResources().getDrawable(R.drawable.selector_button_follow));
                }
                UserCache.getInstance().followUser(getActivity(), mUserModel, mCityId, mLanguageCode);
            }
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the shown child's header item to scroll against this host so the child lines up with
     * the shared header, then tracks the screen. The branch is chosen by the adapter currently on
     * the content pager, since page indices mean different tabs in each set.
     */
    private void adjustChildScroll(int i) {
        if (mContentViewPager.getAdapter() instanceof ProfileAlbumPagerAdapter) {
            if (i == 0 && mProfileRestaurantFragment != null) {
                mProfileRestaurantFragment.headerItem.scrollToFill(this, mProfileRestaurantFragment);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant");
            } else if (i == 1 && mProfileHomeCookingFragment != null) {
                mProfileHomeCookingFragment.headerItem.scrollToFill(this, mProfileHomeCookingFragment);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.HomeCook");
            } else if (mProfileSelfieFragment != null) {
                mProfileSelfieFragment.headerItem.scrollToFill(this, mProfileSelfieFragment);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Selfie");
            }
        } else if (mContentViewPager.getAdapter() instanceof ProfileBookmarksPagerAdapter) {
            if (i == 0 && mProfileBookmarkTopic != null) {
                mProfileBookmarkTopic.headerItem.scrollToFill(this, mProfileBookmarkTopic);
                Tracker.getInstance().trackEventWithLabel(getActivity(),
                        "Bookmark",
                        "Topic",
                        "sr: Others");
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Topic");
            } else if (i == 1 && mProfileBookmarkOffer != null) {
                mProfileBookmarkOffer.headerItem.scrollToFill(this, mProfileBookmarkOffer);
                // The offer event label also carries the living city id, read again here rather
                // than from mCityId.
                int cityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
                Tracker.getInstance().trackEventWithLabel(getActivity(),
                        "Bookmark",
                        "Offer",
                        "sr: Others; CityID:" + cityId);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Offers");
            } else if (i == 2 && mProfileBookmarkRestaurant != null) {
                mProfileBookmarkRestaurant.headerItem.scrollToFill(this, mProfileBookmarkRestaurant);
                Tracker.getInstance().trackEventWithLabel(getActivity(),
                        "Bookmark",
                        "Restaurants",
                        "sr: Others");
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Restaurant");
            } else if (mProfileBookmarkPhoto != null) {
                mProfileBookmarkPhoto.headerItem.scrollToFill(this, mProfileBookmarkPhoto);
                Tracker.getInstance().trackEventWithLabel(getActivity(),
                        "Bookmark",
                        "Dish",
                        "sr: Others");
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Photos");
            }
        } else if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
            if (i == 0 && mProfileFollowRestaurantFragment != null) {
                mProfileFollowRestaurantFragment.headerItem.scrollToFill(this, mProfileFollowRestaurantFragment);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant");
            } else if (i == 1 && mProfileFollowerFragment != null) {
                mProfileFollowerFragment.headerItem.scrollToFill(this, mProfileFollowerFragment);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Follower");
            } else if (i == 2 && mProfileFollowingFragment != null) {
                mProfileFollowingFragment.headerItem.scrollToFill(this, mProfileFollowingFragment);
                Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Following");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Restores the rule removed in onCreateView so the container sits below the toolbar again
        // once this fragment is gone.
        mParentParams.addRule(RelativeLayout.BELOW, R.id.my_awesome_toolbar);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancels the user-info requests tagged with this class, from both initProfileInfo and
        // requestUpdatedCount, so no reply arrives for views that no longer exist.
        SnapApi.getInstance().cancelRequests(ProfileFragment.class);
        super.onDestroyView();
    }

    /**
     * Tracks the screen for the tab showing on return; only the follow set also realigns its child
     * with the header.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mContentViewPager != null) {
            if (mContentViewPager.getAdapter() instanceof ProfileAlbumPagerAdapter) {
                if (mContentViewPager.getCurrentItem() == 0 && mProfileRestaurantFragment != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant");
                } else if (mContentViewPager.getCurrentItem() == 1 && mProfileHomeCookingFragment != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.HomeCook");
                } else if (mContentViewPager.getCurrentItem() == 2 && mProfileSelfieFragment != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Selfie");
                }
            } else if (mContentViewPager.getAdapter() instanceof ProfileBookmarksPagerAdapter) {
                if (mContentViewPager.getCurrentItem() == 0 && mProfileBookmarkTopic != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Topic");
                } else if (mContentViewPager.getCurrentItem() == 1 && mProfileBookmarkOffer != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Offers");
                } else if (mContentViewPager.getCurrentItem() == 2 && mProfileBookmarkRestaurant != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Restaurant");
                } else if (mContentViewPager.getCurrentItem() == 3 && mProfileBookmarkPhoto != null) {
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Photos");
                }
            } else if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
                if (mContentViewPager.getCurrentItem() == 0 && mProfileFollowRestaurantFragment != null) {
                    mProfileFollowRestaurantFragment.headerItem.scrollToFill(this, mProfileFollowRestaurantFragment);
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant");
                } else if (mContentViewPager.getCurrentItem() == 1 && mProfileFollowerFragment != null) {
                    mProfileFollowerFragment.headerItem.scrollToFill(this, mProfileFollowerFragment);
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Follower");
                } else if (mContentViewPager.getCurrentItem() == 2 && mProfileFollowingFragment != null) {
                    mProfileFollowingFragment.headerItem.scrollToFill(this, mProfileFollowingFragment);
                    Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Following");
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the session bar's height lazily because it is 0 until layout; while it reads 0 the
     * call keeps trying on each use.
     */
    @Override
    public int getHeaderHeight() {
        if (mDoorHeight == 0) {
            mDoorHeight = sessionHolder.getHeight();
        }
        return mDoorHeight;
    }

    /**
     * Maps a header height to a collapse ratio and applies it: toolbar background alpha, title
     * alpha, the session bar's top margin, the back arrow and the unfollow icon colour. Example:
     * full height 600, minimum 200, height 400 gives 1 - 200/400 = 0.5, alpha 127 and a margin of
     * 400 - 600 = -200.
     */
    @Override
    public void setHeaderHeight(int height) {

        mCurrentHeaderHeight = height;

        // Uses mDoorHeight as it stands, so the ratio depends on getHeaderHeight having filled it
        // in an earlier call.
        headerRatio = (float) (height - getMinimumHeaderHeight()) / (float) (mDoorHeight - getMinimumHeaderHeight());
        headerRatio = 1f - headerRatio;
        // Example: height equal to the full header gives ratio 0 and a transparent toolbar; height
        // equal to the minimum gives ratio 1 and alpha 255.
        int alpha = (int) (headerRatio * 255f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(alpha);
        }

        actionBarTitleLabel.setAlpha(headerRatio);

        int top = getHeaderHeight() - height;

        int shiftY = 0 - top;

        // The session bar keeps its full height and is moved up by a negative top margin equal to
        // how far the header has collapsed.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHeaderHeight());
        params.setMargins(0, shiftY, 0, 0);

        sessionHolder.setLayoutParams(params);

        // The action bar icons are only changed when hosted by ProfileActivity.
        if (getActivity() instanceof ProfileActivity) {
            if (headerRatio > 0.9) {
                ((ProfileActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_bk);
                if (mMenuFollow != null && mUserModel != null && mUserModel.isFollowed) {
                    mMenuFollow.setIcon(R.drawable.selector_button_unfollow_gy);
                }
            } else {
                ((ProfileActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am);
                if (mMenuFollow != null && mUserModel != null && mUserModel.isFollowed) {
                    mMenuFollow.setIcon(R.drawable.selector_button_unfollow_wt);
                }
            }
        }
    }

    /**
     * The header never collapses past the action bar plus the tab strip, so the tabs stay visible;
     * for example 112 px plus 96 px gives 208 px.
     */
    @Override
    public int getMinimumHeaderHeight() {
        return actionBarHeight + mSlidingTabLayout.getHeight();
    }

    @Override
    public int getCurrentHeaderHeight() {
        return mCurrentHeaderHeight;
    }

    /**
     * Runs in two rounds: a camera or library result opens ProfileEditPhotoActivity with the photo
     * type and file path; its own RESULT_OK, under REQUEST_CODE_PROFILE_EDIT, passes the edited
     * path and type to the header fragment. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PROFILE_EDIT) {
                String filePath = data.getStringExtra("file_path");
                // Falls back to type 0 when the edit screen returns no photo_type.
                int photoType = data.getIntExtra("photo_type", 0x0);
                mProfileUserInfoFragment.updateAvatarCoverPhoto(filePath, photoType);
            } else {
                Intent profileEdit = new Intent(getActivity(), ProfileEditPhotoActivity.class);
                // photo type: 1 for the avatar, 2 for the cover
                if (requestCode == REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT || requestCode == REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT) {
                    profileEdit.putExtra("photo_type", 1);
                } else {
                    profileEdit.putExtra("photo_type", 2);
                }

                // Library picks give a content URI in the result's data, sent on as a string;
                // camera shots land in tempPhotoFile, whose absolute path is sent instead.
                if (requestCode == REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT || requestCode == REQUEST_CODE_PROFILE_COVER_LIB_EDIT) {
                    profileEdit.putExtra("file_path", data.getData().toString());
                } else {
                    if (tempPhotoFile != null) {
                        profileEdit.putExtra("file_path", tempPhotoFile.getAbsolutePath());
                    }
                }
                startActivityForResult(profileEdit, REQUEST_CODE_PROFILE_EDIT);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Drops this fragment's own target before its state is saved, so the saved state carries
        // no target reference.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets the user choose camera or album for a new avatar; the chosen intent is started with the
     * matching avatar request code, and a camera pick first stores its target file for
     * onActivityResult.
     */
    @Override
    public void onProfileAvatarClicked() {
        PhotoSourceDialog.show(getActivity(),
                getActivity().getString(R.string.profile_upload_avatar), new PhotoSourceDialog.OnPhotoSourceListener() {
                    @Override
                    public void onCameraIntentCreated(Intent intent, File tempPhotoFile) {
                        ProfileFragment.this.tempPhotoFile = tempPhotoFile;
                        startActivityForResult(intent, REQUEST_CODE_PROFILE_AVATAR_CAM_EDIT);
                    }

                    @Override
                    public void onAlbumIntentCreated(Intent intent) {
                        startActivityForResult(intent, REQUEST_CODE_PROFILE_AVATAR_LIB_EDIT);
                    }
                });
    }

    /**
     * Same flow as the avatar, with the cover request codes so onActivityResult marks the edit as
     * photo type 2.
     */
    @Override
    public void onProfileCoverClicked() {
        PhotoSourceDialog.show(getActivity(),
                getActivity().getString(R.string.profile_upload_cover), new PhotoSourceDialog.OnPhotoSourceListener() {
                    @Override
                    public void onCameraIntentCreated(Intent intent, File tempPhotoFile) {
                        ProfileFragment.this.tempPhotoFile = tempPhotoFile;
                        startActivityForResult(intent, REQUEST_CODE_PROFILE_COVER_CAM_EDIT);
                    }

                    @Override
                    public void onAlbumIntentCreated(Intent intent) {
                        startActivityForResult(intent, REQUEST_CODE_PROFILE_COVER_LIB_EDIT);
                    }
                });
    }

    /**
     * Switches the content pager to the album tabs unless the profile is blocked, the follow info
     * is still loading, or albums already show. The counts are written after setAdapter, then the
     * tab strip is rebuilt for the new adapter.
     */
    @Override
    public void onProfileAlbumClicked() {
        Log.v("followTabSelected", "albumTabSelected");

        if (mUserModel != null && mUserModel.isBlacklisted) {
            return;
        }

        if (mProfileAlbumPagerAdapter != null && !isFollowLoading && mCurrentPage != ALBUM) {

            boolean isSelf = UserSession.getSsoUserId() != null && UserSession.getSsoUserId().equals(mSsoUserId);
            Tracker.getInstance().trackEventWithLabel(getActivity(),
                    "Profile.self.and.others",
                    "Album.Restaurant",
                    "sr: " + (isSelf ? "Self" : "Others"));

            Tracker.getInstance().trackScreen(getActivity(), ".Profile.Album.Restaurant");

            mContentViewPager.setAdapter(mProfileAlbumPagerAdapter);
            updateAlbumCount();
            mContentViewPager.setOffscreenPageLimit(3);
            mSlidingTabLayout.setViewPager(mContentViewPager);
            mCurrentPage = ALBUM;
        }
    }

    @Override
    public void onProfileBookmarkClicked() {
        Log.v("followTabSelected", "bookmarkTabSelected");

        if (mUserModel != null && mUserModel.isBlacklisted) {
            return;
        }

        // Unlike the other two sets, the bookmark set keeps four pages offscreen and fetches the
        // offer count separately, which later overwrites tab 1's number when its reply arrives.
        if (mProfileBookmarkPagerAdapter != null && !isFollowLoading && mCurrentPage != BOOKMARK) {
            Tracker.getInstance().trackEvent(getActivity(),
                    "Profile.self.and.others",
                    "Bookmark.Topic");

            Tracker.getInstance().trackScreen(getActivity(), ".Profile.Bookmark.Topic");

            mContentViewPager.setAdapter(mProfileBookmarkPagerAdapter);
            mContentViewPager.setOffscreenPageLimit(4);
            mSlidingTabLayout.setViewPager(mContentViewPager);

            getBookmarkedOfferCount();
            updateBookmarkCount();

            mCurrentPage = BOOKMARK;
        }
    }

    /**
     * Switches to the follow tabs under the same conditions as the album handler.
     */
    @Override
    public void onProfileFollowClicked() {
        Log.v("followTabSelected", "followTabSelected");

        if (mUserModel != null && mUserModel.isBlacklisted) {
            return;
        }

        if (mProfileFollowPagerAdapter != null && !isFollowLoading && mCurrentPage != FOLLOW) {

            boolean isSelf = UserSession.getSsoUserId() != null && UserSession.getSsoUserId().equals(mSsoUserId);
            Tracker.getInstance().trackEventWithLabel(getActivity(),
                    "Profile.self.and.others",
                    "Follow.Restaurant",
                    "sr: " + (isSelf ? "Self" : "Others"));

            Tracker.getInstance().trackScreen(getActivity(), ".Profile.Follow.Restaurant");

            mContentViewPager.setAdapter(mProfileFollowPagerAdapter);
            updateFollowCount();
            mContentViewPager.setOffscreenPageLimit(3);
            mSlidingTabLayout.setViewPager(mContentViewPager);
            mCurrentPage = FOLLOW;
        }
    }

    /**
     * Keeps the following count on one's own profile in step with follow taps made in child lists.
     * The same user and state seen twice in a row is ignored, and other users' profiles are not
     * updated. Example: label 5 and a follow gives 6; label 0 and an unfollow stays 0.
     */
    public void onFollowButtonClicked(String snapUserId, boolean isFollowed) {
        if (mLastFollowUserId.equals(snapUserId) && mLastFollowState == isFollowed) {
            return;
        }
        mLastFollowState = isFollowed;
        mLastFollowUserId = snapUserId;
        if (UserSession.getSsoUserId() == null || !UserSession.getSsoUserId().equals(mSsoUserId)) {
            return;
        }
        // Reads the count back from the tab label, with -1 as the default; with -1 neither branch
        // changes it.
        int followingCount = StringUtils.parseIntOrDefault(mProfileFollowPagerAdapter.strips.get(2).second, -1);

        if (isFollowed && followingCount >= 0) {
            followingCount++;
        } else if (!isFollowed && followingCount > 0) {
            followingCount--;
        }
        // Writing the value into mUserInfo keeps it when updateTabCount later redraws from the
        // statistics; the tab itself is only redrawn while the follow set is showing.
        if (mUserInfo != null) {
            mUserInfo.statistic.followingCount = followingCount;
        }
        if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
            mProfileFollowPagerAdapter.setPageTitle(2, null, String.valueOf(followingCount));
        }
    }

    /**
     * Same bookkeeping as onFollowButtonClicked for followed restaurants, on tab 0, but with no
     * duplicate check.
     */
    public void onPoiFollowButtonClicked(boolean isFollowed) {
        if (UserSession.getSsoUserId() == null || !UserSession.getSsoUserId().equals(mSsoUserId)) {
            return;
        }
        int followingRestaurantCount = StringUtils.parseIntOrDefault(mProfileFollowPagerAdapter.strips.get(0).second, -1);

        if (isFollowed && followingRestaurantCount >= 0) {
            followingRestaurantCount++;
        } else if (!isFollowed && followingRestaurantCount > 0) {
            followingRestaurantCount--;
        }
        if (mUserInfo != null) {
            mUserInfo.statistic.followRestaurantCount = followingRestaurantCount;
        }
        if (mContentViewPager.getAdapter() instanceof ProfileFollowPagerAdapter) {
            mProfileFollowPagerAdapter.setPageTitle(0, null, String.valueOf(followingRestaurantCount));
        }
    }

    /**
     * Called by the header fragment when its user info load ends; success is decided by whether
     * result is null, and either way the info load counts as finished and the menu is rebuilt.
     */
    @Override
    public void onProfileInfoDownloaded(boolean isSuccess, UserInfoPojo result) {

        if (result != null) {
            isLoadingFailed = false;
            isInfoLoading = false;
        } else {
            isLoadingFailed = true;
            isInfoLoading = false;
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Reloads only the statistics and redraws the tab counts; unlike initProfileInfo it leaves
     * mUserModel, the menu and the loading flags alone, and a failure changes nothing.
     */
    public void requestUpdatedCount() {
        if (mSsoUserId == null) {
            return;
        }
        SnapApi.getInstance().getUserInfo(getActivity(), mSsoUserId, ProfileFragment.class, new ApiCallback<UserInfoApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] body, UserInfoApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mUserInfo = result;
                    updateTabCount();
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, UserInfoApiModel result) {

            }
        });
    }

    /**
     * Only the tab set that is showing is redrawn, since setPageTitle writes into the strip's
     * views, which belong to the current adapter; the other sets get their counts when they are
     * switched to.
     */
    public void updateTabCount() {
        if (mCurrentPage == ALBUM) {
            updateAlbumCount();
        } else if (mCurrentPage == BOOKMARK) {
            updateBookmarkCount();
        } else if (mCurrentPage == FOLLOW) {
            updateFollowCount();
        }
    }

    private void updateAlbumCount() {
        if (mUserInfo != null) {
            mProfileAlbumPagerAdapter.setPageTitle(0, null, String.valueOf(mUserInfo.statistic.albumRestaurantCount));
            mProfileAlbumPagerAdapter.setPageTitle(1, null, String.valueOf(mUserInfo.statistic.albumHomeCookingCount));
            mProfileAlbumPagerAdapter.setPageTitle(2, null, String.valueOf(mUserInfo.statistic.albumSelfieCount));
        }
    }

    private void updateBookmarkCount() {
        if (mUserInfo != null) {
            mProfileBookmarkPagerAdapter.setPageTitle(0, null, String.valueOf(mUserInfo.statistic.bookmarkTopicCount));
            mProfileBookmarkPagerAdapter.setPageTitle(1, null, String.valueOf(mUserInfo.statistic.bookmarkOfferCount));
            mProfileBookmarkPagerAdapter.setPageTitle(2, null, String.valueOf(mUserInfo.statistic.bookmarkRestaurantCount));
            mProfileBookmarkPagerAdapter.setPageTitle(3, null, String.valueOf(mUserInfo.statistic.bookmarkPhotoCount));
            // The bookmark set alone also notifies its adapter after the four counts are written.
            mProfileBookmarkPagerAdapter.notifyDataSetChanged();
        }
    }

    private void updateFollowCount() {
        if (mUserInfo != null) {
            mProfileFollowPagerAdapter.setPageTitle(0, null, String.valueOf(mUserInfo.statistic.followRestaurantCount));
            mProfileFollowPagerAdapter.setPageTitle(1, null, String.valueOf(mUserInfo.statistic.followerCount));
            mProfileFollowPagerAdapter.setPageTitle(2, null, String.valueOf(mUserInfo.statistic.followingCount));
        }
    }

    /**
     * Fetches the offer bookmark count for the region of the living city and writes it into tab 1;
     * a failure leaves the number from the statistics.
     */
    private void getBookmarkedOfferCount() {
        int regionId = CityManager.getInstance(getActivity()).getRegionIdByCityId(CityManager.getInstance(getActivity()).getLivingCityId());
        RestaurantApi.getInstance().getBookmarkedOfferCount(
                getActivity(),
                CountryHelper.getCountry(regionId), regionId + "", mSsoUserId, new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(int requestId, int statusCode, byte[] body, Integer result) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (result != null) {
                            mProfileBookmarkPagerAdapter.setPageTitle(1, null, String.valueOf(result));
                        }
                    }

                    @Override
                    public void onFailure(int requestId, int statusCode, Exception error, Integer result) {

                    }
                });
    }

    /**
     * Album tab set: three pages backed by the fragments made in onCreate. It keeps
     * FragmentPagerAdapter's default ids, positions 0 to 2, which stay apart from the bookmark ids
     * 10 to 13 and follow ids 20 to 22.
     */
    class ProfileAlbumPagerAdapter extends FragmentPagerAdapter {

        /**
         * One pair per tab, the title and the count label; getCount returns its size, so changing
         * this list changes how many tabs exist.
         */
        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {

            private static final long serialVersionUID = -3055183629800239762L;

            {
                add(new Pair<String, String>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.profile_homeCooking), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.profile_selfie), getString(R.string.common_no_count)));
            }
        };

        public ProfileAlbumPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Writes a title and a count into the tab views at index and stores the count in strips,
         * so a later redraw through getPageTitle keeps it. An empty or missing value leaves that
         * view and the stored pair unchanged.
         */
        public void setPageTitle(int index, String title, String number) {

            View view = mSlidingTabLayout.findViewById(index, R.id.sliding_tab_item_title);
            if (view instanceof TextView && !StringUtils.isEmpty(title)) {
                ((TextView) view).setText(title);
            }
            view = mSlidingTabLayout.findViewById(index, R.id.sliding_tab_item_number);
            if (view instanceof TextView && !StringUtils.isEmpty(number)) {
                ((TextView) view).setText(number);
                switch (index) {
                    case 0:
                        strips.set(index, new Pair<>(getString(R.string.profile_restaurant), number));
                        break;
                    case 1:
                        strips.set(index, new Pair<>(getString(R.string.profile_homeCooking), number));
                        break;
                    case 2:
                        strips.set(index, new Pair<>(getString(R.string.profile_selfie), number));
                        break;
                }
            }
        }

        /**
         * Besides returning the title, writes the stored count into the tab's number view, so
         * rebuilding the tab strip restores the numbers.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            View view = mSlidingTabLayout.findViewById(position, R.id.sliding_tab_item_number);

            if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(strips.get(position).second));
            }

            return strips.get(position).first;
        }

        @Override
        public int getCount() {
            return strips.size();
        }

        /**
         * Indices past 2 get no fragment; getCount keeps the pager within 0 to 2.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mProfileRestaurantFragment;
            } else if (position == 1) {
                return mProfileHomeCookingFragment;
            } else if (position == 2) {
                return mProfileSelfieFragment;
            }
            return null;
        }

        /**
         * The restored fragment replaces the field so calls such as adjustChildScroll reach the
         * fragment actually on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the adapter returns restored fragments, so keep the fields on them.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mProfileRestaurantFragment = (ProfileRestaurantFragment) item;
            } else if (position == 1) {
                mProfileHomeCookingFragment = (ProfileHomeCookingFragment) item;
            } else if (position == 2) {
                mProfileSelfieFragment = (ProfileSelfieFragment) item;
            }
            return item;
        }
    }

    /**
     * Bookmark tab set with four pages: topic, offers, restaurant and photo.
     */
    class ProfileBookmarksPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {

            private static final long serialVersionUID = -5966965580634577907L;

            {
                add(new Pair<String, String>(getString(R.string.bookmarks_topic), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.bookmarks_offers), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.bookmarks_restaurant), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.bookmarks_photo), getString(R.string.common_no_count)));
            }
        };

        public ProfileBookmarksPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The three adapters take turns on one ViewPager, whose fragments are tagged by item id:
         * ids of their own keep this adapter from getting another adapter's fragments back.
         */
        @Override
        public long getItemId(int position) {
            // Example: position 2 gives 1 * 10 + 2 = 12.
            return BOOKMARK * 10 + position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            View view = mSlidingTabLayout.findViewById(position, R.id.sliding_tab_item_number);

            if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(strips.get(position).second));
            }

            return strips.get(position).first;
        }

        /**
         * Same contract as the album set's setPageTitle, over four tabs. A non-empty title also
         * resets the stored pair for index 0 to its title and the no-count placeholder.
         */
        public void setPageTitle(int index, String title, String number) {
            View view = mSlidingTabLayout.findViewById(index, R.id.sliding_tab_item_title);
            if (view instanceof TextView && !StringUtils.isEmpty(title)) {
                ((TextView) view).setText(title);
                strips.set(0, new Pair<>(getString(R.string.bookmarks_topic), getString(R.string.common_no_count)));
            }
            view = mSlidingTabLayout.findViewById(index, R.id.sliding_tab_item_number);
            if (view instanceof TextView && !StringUtils.isEmpty(number)) {
                ((TextView) view).setText(number);

                switch (index) {
                    case 0:
                        strips.set(index, new Pair<>(getString(R.string.bookmarks_topic), number));
                        break;
                    case 1:
                        strips.set(index, new Pair<>(getString(R.string.bookmarks_offers), number));
                        break;
                    case 2:
                        strips.set(index, new Pair<>(getString(R.string.bookmarks_restaurant), number));
                        break;
                    case 3:
                        strips.set(index, new Pair<>(getString(R.string.bookmarks_photo), number));
                        break;
                }
            }
        }

        @Override
        public int getCount() {
            return strips.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mProfileBookmarkTopic;
            } else if (position == 1) {
                return mProfileBookmarkOffer;
            } else if (position == 2) {
                return mProfileBookmarkRestaurant;
            } else if (position == 3) {
                return mProfileBookmarkPhoto;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the adapter returns restored fragments, so keep the fields on them.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mProfileBookmarkTopic = (BookmarksTopicFragment) item;
            } else if (position == 1) {
                mProfileBookmarkOffer = (BookmarksOfferFragment) item;
            } else if (position == 2) {
                mProfileBookmarkRestaurant = (BookmarksRestaurantFragment) item;
            } else if (position == 3) {
                mProfileBookmarkPhoto = (BookmarksPhotoFragment) item;
            }
            return item;
        }
    }

    /**
     * Follow tab set with three pages: followed restaurants, followers and following.
     */
    class ProfileFollowPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Pair<String, String>> strips = new ArrayList<Pair<String, String>>() {

            private static final long serialVersionUID = 1263946876303941020L;

            {
                add(new Pair<String, String>(getString(R.string.profile_restaurant), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.profile_follower), getString(R.string.common_no_count)));
                add(new Pair<String, String>(getString(R.string.profile_following), getString(R.string.common_no_count)));
            }
        };

        public ProfileFollowPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /** Ids of its own, as in ProfileBookmarksPagerAdapter. */
        @Override
        public long getItemId(int position) {
            // Example: position 1 gives 2 * 10 + 1 = 21.
            return FOLLOW * 10 + position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            View view = mSlidingTabLayout.findViewById(position, R.id.sliding_tab_item_number);

            if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(strips.get(position).second));
            }

            return strips.get(position).first;
        }

        /**
         * Same contract as the album set's setPageTitle; onFollowButtonClicked and
         * onPoiFollowButtonClicked also read the counts stored here back as numbers.
         */
        public void setPageTitle(int index, String title, String number) {
            View view = mSlidingTabLayout.findViewById(index, R.id.sliding_tab_item_title);
            if (view instanceof TextView && !StringUtils.isEmpty(title)) {
                ((TextView) view).setText(title);
            }

            view = mSlidingTabLayout.findViewById(index, R.id.sliding_tab_item_number);
            if (view instanceof TextView && !StringUtils.isEmpty(number)) {
                ((TextView) view).setText(number);
                switch (index) {
                    case 0:
                        strips.set(index, new Pair<>(getString(R.string.profile_restaurant), number));
                        break;
                    case 1:
                        strips.set(index, new Pair<>(getString(R.string.profile_follower), number));
                        break;
                    case 2:
                        strips.set(index, new Pair<>(getString(R.string.profile_following), number));
                        break;
                }
            }

        }

        @Override
        public int getCount() {
            return strips.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 1 and 2, so position 0, give the followed-restaurant list.
            if (position == 1) {
                return mProfileFollowerFragment;
            } else if (position == 2) {
                return mProfileFollowingFragment;
            } else {
                return mProfileFollowRestaurantFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the adapter returns restored fragments, so keep the fields on them.
            Object item = super.instantiateItem(container, position);
            // Any position other than 1 or 2 is taken to be the followed-restaurant fragment,
            // matching getItem.
            if (position == 1) {
                mProfileFollowerFragment = (ProfileFollowerFragment) item;
            } else if (position == 2) {
                mProfileFollowingFragment = (ProfileFollowingFragment) item;
            } else {
                mProfileFollowRestaurantFragment = (ProfileFollowRestaurantFragment) item;
            }
            return item;
        }
    }

    /**
     * Single-page adapter for the header pager, holding the user-info fragment that reports clicks
     * and loads back to this class.
     */
    class ProfilePagerHeaderAdapter extends FragmentPagerAdapter {

        public ProfilePagerHeaderAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // The header fragment is made on first request; if the user-info reply has already
                // arrived, its blacklist and celebrity flags are applied here, as the reply only
                // applies them when this fragment already exists.
                if (mProfileUserInfoFragment == null) {
                    mProfileUserInfoFragment = ProfileUserInfoFragment.newInstance(mSsoUserId, mUsername, ProfileFragment.this);
                    if (mUserModel != null) {
                        mProfileUserInfoFragment.mHasBlacklisted = mUserModel.hasBlacklisted;
                        mProfileUserInfoFragment.notifyCelebrityFlag(mUserModel.IsCelebrity);
                    }
                }
                // Sets this fragment as the target on every call, including when the existing
                // fragment is returned.
                mProfileUserInfoFragment.setTargetFragment(ProfileFragment.this, 0);
                return mProfileUserInfoFragment;
            } else {
                return null;
            }
        }
    }
}
