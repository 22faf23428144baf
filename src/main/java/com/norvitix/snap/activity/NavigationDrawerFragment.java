/*
 * Builds and runs the app's side navigation drawer: onCreate fills a fixed list of six entries,
 * onCreateView shows them in a ListView under a header view, and the host activity must call setUp
 * to bind the DrawerLayout and toolbar toggle. A tapped row goes through selectItem, which logs a
 * tracking event, stops guests from opening the profile, records and highlights the position,
 * raises mItemSelected and closes the drawer. When the close finishes, onDrawerClosed reports the
 * position to the host through NavigationDrawerCallbacks, which the host must implement.
 */
package com.norvitix.snap.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.snap.activity.activities.ActivitiesActivity;
import com.norvitix.snap.activity.navigationDrawer.MainNavigationDrawerAdapter;
import com.norvitix.snap.activity.navigationDrawer.MainNavigationHeaderView;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.setting.SettingLivingCityActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.AuthSession;
import unnamed.DialogHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import unnamed.MainNavigationType;
import unnamed.Tracker;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Shared preference recording that the user has opened the drawer manually;
     * until then the drawer is shown on launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";


    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Null until setUp runs; every open, close and lock call below needs it.
     */
    private DrawerLayout     mDrawerLayout;
    private ListView         mDrawerListView;
    private View             mFragmentContainerView;
    /**
     * Index into mMainNavigationItemList (0..5, order set by initDrawerArray); saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private int              mCurrentSelectedPosition = 0;
    /**
     * Last row actually shown as checked; it never holds 2 (UploadPhoto), so it remembers the page
     * shown beneath the upload screen.
     */
    private int              mHightLightPosition      = 0;
    /**
     * Set by selectItem and consumed in onDrawerClosed, so the host is told about a selection only
     * once the drawer has finished closing.
     */
    private boolean          mItemSelected            = false;
    /**
     * True after recreation from saved state; setUp then skips the first-launch auto-open.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    private ArrayList<MainNavigationItem>    mMainNavigationItemList;
    private MainNavigationDrawerAdapter      mMainNavigationDrawerAdapter;
    private MainNavigationHeaderView         mHeaderView;
    private NavigationDrawerFragment.NavigationDrawerCallbacks
            mCallbacks;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setUp so the auto-open decision there has the stored value.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // Built here, before onCreateView hands the list to the adapter; getString needs the
        // fragment attached.
        initDrawerArray();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // selectItem raises mItemSelected, but the next two lines clear it and notify the host
        // directly, so the initial page is shown at once instead of waiting for a drawer close.
        selectItem( mCurrentSelectedPosition);
        mItemSelected = false;
        mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_main_navigation_drawer, container, false);
        // The list that later gets the header view, the adapter and the click listener.
        mDrawerListView = (ListView) v.findViewById(R.id.testListview);
        // The header is added before setAdapter, which older ListView versions require.
        initHeader();
        mMainNavigationDrawerAdapter = new MainNavigationDrawerAdapter(getActivity(), mMainNavigationItemList);
        mDrawerListView.setAdapter(mMainNavigationDrawerAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                position = position - 1;
                // Clicking the header gives -1, clamped to 0 (Home); clicking list row 3 gives
                // position 2, UploadPhoto.
                if (position < 0) position = 0;
                MainNavigationItem item = getNavigationItemByIndex(position);
                // While the upload entry is current, compare against the last highlighted page
                // instead: with Explore highlighted (1) and current 2, tapping Explore yields 1 ==
                // 1 and just closes the drawer.
                if (mCurrentSelectedPosition == 2) {
                    mCurrentSelectedPosition = mHightLightPosition;
                }
                // Re-tapping the current entry only closes the drawer; UploadPhoto is excluded so
                // it can be started again each time.
                if (mCurrentSelectedPosition == position && (item == null || item.NavigationItemType != MainNavigationType.UploadPhoto)) {
                    closeDrawer();
                    return;
                }

                if (position >= 0) {


                    selectItem( position);
                }
            }
        });
        // Seeds the highlight from the restored position so the right row is checked after
        // recreation.
        mHightLightPosition = mCurrentSelectedPosition;
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return v;
    }

    public boolean isDrawerOpen() {
        // False before setUp, since mDrawerLayout is null until then.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The drawer container view; open, close and isDrawerOpen all act on this view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The drawer toggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        ActionBar actionBar = ((OpenSnapMainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                // Delivers the selection recorded by selectItem now that the close animation is
                // done, and clears the flag so it fires only once.
                if (mItemSelected) {
                    mItemSelected = false;
                    if(getActivity() != null && getActivity() instanceof  OpenSnapMainActivity)
                    {
                        ((OpenSnapMainActivity)getActivity()).navigationDrawerFirstOpen = false;
                    }
                    mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
                }
                // For the upload entry the options menu is left as is; for the others
                // invalidateOptionsMenu re-runs onCreateOptionsMenu, which drops the global menu
                // now that the drawer is closed.
                if (getNavigationItemByIndex(mCurrentSelectedPosition).NavigationItemType == MainNavigationType.UploadPhoto) {

                } else {
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // First manual open is persisted so later launches no longer auto-open the drawer.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // Applied on each open.
                mFragmentContainerView.setBackgroundColor(getResources().getColor(R.color.wt));
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void selectItem( int position) {

        // Cases follow the list order from initDrawerArray: 0 Home, 1 Explore, 2 UploadPhoto, 3
        // FindUsers, 4 Profile, 5 Settings; any other index logs nothing and makes
        // getNavigationItemByIndex throw from ArrayList.get.
        switch (position) {
            case 0:
                Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Home");
                break;

            case 1:
                Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Explore");
                break;

            case 2:
                Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Upload.Photo");
                Tracker.getInstance().trackEventWithLabel(getActivity(), "Upload.photo","Upload.Photo","sr: Navi");
                break;

            case 3:
                Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "FindUser");
                break;

            case 4:
                Tracker.getInstance().trackEvent(getActivity(), "Profile.Source", "Navi");
                break;

            case 5:
                Tracker.getInstance().trackEvent(getActivity(), "Others", "Setting");
                break;
        }
        // Guests asking for the profile get a login dialog; position, highlight and drawer stay as
        // they were and the host is not notified, though the tracking event above was already
        // logged.
        if (position == 4 && AuthSession.isGuest()) {
            DialogHelper.showLoginDialog(getActivity());
            return;
        }
        mCurrentSelectedPosition = position;
        // The adapter is null until onCreateView has run.
        if (mMainNavigationDrawerAdapter != null) {
            mMainNavigationDrawerAdapter.setSelectedPosition(mCurrentSelectedPosition);
        }

        MainNavigationItem item = getNavigationItemByIndex(position);
        // The upload entry is never checked and never becomes the highlight, so the list keeps
        // showing the previous page as selected.
        if (mDrawerListView != null && item != null && item.NavigationItemType != MainNavigationType.UploadPhoto) {
            mDrawerListView.setItemChecked(position, true);
            mHightLightPosition = position;
        }
        // Flag only when there is a host to notify; the callback itself is sent from
        // onDrawerClosed.
        if (mCallbacks != null) {
            mItemSelected = true;
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clear message if the host does not implement the callbacks
            // interface.
            mCallbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; selectItem checks it before raising
        // mItemSelected.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/up press and opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The camera action is consumed here with no further handling.
        if (item.getItemId() == R.id.action_camera) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getCurrentSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    public void updateUnreadActivityCount(int count) {
        // Unlike updateAvatarCover there is no null check, so this may be called only after
        // onCreateView has created the header.
        mHeaderView.updateUnreadActivityCount(count);
    }

    public void updateAvatarCover(UserModel userModel) {
        if (mHeaderView != null) {
            mHeaderView.updateAvatarCover(userModel);
        }
    }

    public MainNavigationItem getNavigationItemByIndex(int index) {
        // Returns null only when the list is absent; an index outside 0..5 throws.
        if (mMainNavigationItemList != null) {
            return mMainNavigationItemList.get(index);
        }
        return null;
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    private void initDrawerArray() {
        // Drops any earlier list so each onCreate starts from a fresh set of six entries.
        if (mMainNavigationItemList != null) {
            mMainNavigationItemList.clear();
            mMainNavigationItemList = null;
        }
        mMainNavigationItemList = new ArrayList<>();

        // Insertion order fixes the positions that selectItem's switch and the click handler rely
        // on.
        MainNavigationItem mainNavigationItem = new MainNavigationItem();
        mainNavigationItem.title = getString(R.string.main_navigation_drawer_home);
        mainNavigationItem.iconUnselect = R.drawable.o_side_nav_home_off;
        mainNavigationItem.iconSelect = R.drawable.o_side_nav_home_on;
        mainNavigationItem.NavigationItemType = MainNavigationType.Home;
        mMainNavigationItemList.add(mainNavigationItem);


        mainNavigationItem = new MainNavigationItem();
        mainNavigationItem.title = getString(R.string.main_navigation_drawer_search);
        mainNavigationItem.iconUnselect = R.drawable.o_side_nav_explore_off;
        mainNavigationItem.iconSelect = R.drawable.o_side_nav_explore_on;
        mainNavigationItem.NavigationItemType = MainNavigationType.Explore;
        mMainNavigationItemList.add(mainNavigationItem);

        mainNavigationItem = new MainNavigationItem();
        mainNavigationItem.title = getString(R.string.main_navigation_drawer_uploadphoto);
        mainNavigationItem.iconUnselect = R.drawable.o_side_nav_upload_photo_off;
        mainNavigationItem.iconSelect = R.drawable.o_side_nav_upload_photo_on;
        mainNavigationItem.NavigationItemType = MainNavigationType.UploadPhoto;
        mMainNavigationItemList.add(mainNavigationItem);

        mainNavigationItem = new MainNavigationItem();
        mainNavigationItem.title = getString(R.string.main_navigation_drawer_finduser);
        mainNavigationItem.iconUnselect = R.drawable.o_side_nav_find_user_off;
        mainNavigationItem.iconSelect = R.drawable.o_side_nav_find_user_on;
        mainNavigationItem.NavigationItemType = MainNavigationType.FindUsers;
        mMainNavigationItemList.add(mainNavigationItem);

        mainNavigationItem = new MainNavigationItem();
        mainNavigationItem.title = getString(R.string.main_navigation_drawer_profile);
        mainNavigationItem.iconUnselect = R.drawable.o_side_nav_member_profile_off;
        mainNavigationItem.iconSelect = R.drawable.o_side_nav_member_profile_on;
        mainNavigationItem.NavigationItemType = MainNavigationType.Profile;
        mMainNavigationItemList.add(mainNavigationItem);

        mainNavigationItem = new MainNavigationItem();
        mainNavigationItem.title = getString(R.string.main_navigation_drawer_settings);
        mainNavigationItem.iconUnselect = R.drawable.o_side_nav_settimg_off;
        mainNavigationItem.iconSelect = R.drawable.o_side_nav_settimg_on;
        mainNavigationItem.NavigationItemType = MainNavigationType.Settings;
        mMainNavigationItemList.add(mainNavigationItem);

    }

    private void initHeader() {
        mHeaderView = new MainNavigationHeaderView(getActivity());
        mHeaderView.setContentClickListener(new MainNavigationHeaderView.ContentClickListener() {
            @Override
            public void onNotificationClicked() {
                // Every header action asks guests to log in instead.
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                }
                else {
                    closeDrawer();
                    startActivity(new Intent(getActivity(), ActivitiesActivity.class));
                }
            }

            @Override
            public void onAvatarCoverClicked() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                }
                else {
                    Fragment profileFragment = getFragmentManager().findFragmentByTag(ProfileFragment.TAG);
                    // Tapping the avatar while the profile is already showing does nothing, and
                    // the drawer stays open.
                    if (profileFragment != null && profileFragment.isVisible()) {
                        return;
                    }
                    // Presets position 4 and checks its row before selectItem, which logs the
                    // profile event, raises mItemSelected and closes the drawer.
                    setCurrentPosition(4);
                    mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
                    selectItem(4);
                    closeDrawer();
                }

            }

            @Override
            public void onLivingCityClicked() {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    closeDrawer();
                    Intent livingCityIntent = new Intent(getActivity(), SettingLivingCityActivity.class);
                    // Started through the activity, so result code 1212 reaches the activity's
                    // onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(livingCityIntent, 1212);
                }
            }
        });
        // The header takes list row 0, which is why the click handler subtracts one.
        mDrawerListView.addHeaderView(mHeaderView);
    }


    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public void closeDrawer() {
        // Requires setUp to have run; mDrawerLayout is null before.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void lockDrawerClose(boolean Uploadphoto) {
        // True locks the drawer closed; false lets the user open it again.
        if (Uploadphoto) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setCurrentPosition(int currentPosition) {
        // Only updates the field; the checked row and host are not touched.
        mCurrentSelectedPosition = currentPosition;
    }

    public void setItemSelected(boolean isItemSelected) {
        // Setting true makes the next drawer close report mCurrentSelectedPosition to the host.
        mItemSelected = isItemSelected;
    }

    public ListView getListView() {
        return mDrawerListView;
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";


}
