/*
 * Shows the home screen as two swipeable tabs, Browse and Newsfeed, hosted in a ViewPager under
 * this fragment's child fragment manager, with a SlidingTabLayout as the tab strip. A boolean
 * argument given to the factory decides whether the view opens on the Newsfeed tab. The first time
 * the view is built inside OpenSnapMainActivity, it shows a location coach mark placed from the
 * action bar height and screen width. Tab changes and resumes are reported to Tracker as events
 * and screens, and each resume refreshes the shared LocationHelper.
 */
package com.norvitix.snap.activity.home;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.home.browse.HomeBrowseFragment;
import com.norvitix.snap.activity.home.following.HomeFollowingFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.DeviceIdProvider;
import unnamed.LocationHelper;
import unnamed.PhotoSourceDialog;
import unnamed.Tracker;
import unnamed.ViewAnimator;

public class HomeFragment extends OpenSnapSuperFragment {
    public static final String TAG = "HomeFragment";

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_SHOW_NEWS_FEED = "show_news_feed";

    private OnFragmentInteractionListener mListener;

    private boolean mShowNewsFeed;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    /**
     * Both child pages are created once per HomeFragment; the adapter replaces them with any
     * pages restored by the child fragment manager.
     * followFragment is therefore the live Newsfeed page used for its coach mark and upload list.
     */
    private HomeBrowseFragment browseFragment = HomeBrowseFragment.newInstance();
    private HomeFollowingFragment followFragment = HomeFollowingFragment.newInstance();

    /**
     * Pages are fixed: position 0 is Browse and position 1 is Newsfeed, matching the title order
     * below.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The initializer block runs after super(fm), and it calls getString, which needs the
         * fragment attached; the adapter is only built in onViewCreated, where that holds.
         */
        ArrayList<String> titleArr = new ArrayList<String>();
        {
            titleArr.add(getString(R.string.home_browse));
            titleArr.add(getString(R.string.home_newsfeed));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArr.get(position);
        }

        @Override
        public int getCount() {
            // Must stay equal to titleArr's size, since getPageTitle indexes it directly.
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return browseFragment;
                default:
                    // Any position other than 0 maps to the Newsfeed page, which with a count of 2
                    // means position 1.
                    return followFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment already held by the fragment manager instead
            // of calling getItem, so the fields are overwritten with whatever it returns.
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                browseFragment = (HomeBrowseFragment) item;
            else
                followFragment = (HomeFollowingFragment) item;
            return item;
        }
    }

    /**
     * The flag goes into the arguments Bundle rather than a field so it is still there when the
     * system recreates the fragment.
     */
    public static HomeFragment newInstance(boolean showNewsFeed) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_NEWS_FEED, showNewsFeed);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the no-argument constructor there are no arguments, and mShowNewsFeed stays false,
        // so Browse is shown first.
        if (getArguments() != null) {
            mShowNewsFeed = getArguments().getBoolean(ARG_SHOW_NEWS_FEED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the activity to rebuild its options menu for the home screen.
        getActivity().invalidateOptionsMenu();
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Child fragment manager, so the page fragments belong to this fragment rather than to the
        // activity.
        mViewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_main_item, R.id.sliding_tab_item_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.pageBackground));
        mSlidingTabLayout.setViewPager(mViewPager);

        if (mShowNewsFeed) {
            // This runs before the page change listener is attached below, so the jump to Newsfeed
            // fires neither its tracking nor the Newsfeed coach mark.
            mViewPager.setCurrentItem(1);
        }

        if (getActivity() instanceof OpenSnapMainActivity) {
            // show the location coach mark once, just below the action bar
            if(getActivity()!=null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), HomeFragment.class.getName()))
            {
                int actionbar_height =0;
                TypedValue tv = new TypedValue();
                // On success, tv.data holds the action bar height as a complex dimension, which is
                // converted to pixels for the current display.
                if(getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionbar_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                // Falls back to 56dp when the attribute is missing or resolves to zero.
                if(actionbar_height<=0)
                    actionbar_height = ViewAnimator.dpToPx(getResources(),56.0F);//default 56dp

                int x = DeviceIdProvider.getScreenWidth(getActivity());
                ArrayList<CoachmarkBubble> bubbles = new ArrayList<CoachmarkBubble>();
                // Example: on a 1080px wide screen with a 168px action bar the bubble sits at x =
                // 1080/4 + 10 = 280 and y = 168 - 10 = 158.
                bubbles.add(new CoachmarkBubble(x/4+10,actionbar_height-10,getString(R.string.coach_mark_select_location)));
                // Stored under the same class-name key checked above, so later views skip the
                // coach mark.
                CoachmarkManager.displayCoachmark(getActivity(),bubbles,HomeFragment.class.getName());
            }
        }
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int viewPosition) {
                if (viewPosition == 0) {
                    Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Browse");
                    Tracker.getInstance().trackScreen(getActivity(), ".Home.Browse");
                } else if (viewPosition == 1) {
                    // The Newsfeed page gets its own coach mark each time that tab is selected.
                    if (followFragment!=null)
                        followFragment.showCoachMark();
                    Tracker.getInstance().trackEvent(getActivity(), "Home.Page", "Newsfeed.tabs");
                    Tracker.getInstance().trackScreen(getActivity(), ".Home.Newsfeed");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // No screen is recorded while the photo source dialog is flagged as showing, or before a
        // view exists.
        if (!PhotoSourceDialog.isShowing && mViewPager != null) {
            if (mViewPager.getCurrentItem() == 0)
                Tracker.getInstance().trackScreen(getActivity(), ".Home.Browse");
            if (mViewPager.getCurrentItem() == 1)
                Tracker.getInstance().trackScreen(getActivity(), ".Home.Newsfeed");
        }
        // Location is refreshed on every resume, whether or not a screen was tracked.
        LocationHelper.getInstance(getActivity()).refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Reports 0, the Browse position, when the view has not been created.
     */
    public int getCurrentPage() {
        if (mViewPager!=null)
            return mViewPager.getCurrentItem();
        else
            return 0;
    }

    /**
     * Forwards to the Newsfeed page so it can rebuild its list of uploads in progress.
     */
    public void uploadFollowingList() {
        if (followFragment != null)
            followFragment.updateUploadingList();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
