/*
 * Shows two tabs in a ViewPager labelled by a SlidingTabLayout: position 0 is the activity feed
 * and position 1 is ActivitiesPhotoStatusFragment. While attached, it puts its own title in the
 * host's action bar and restores the previous title on detach. The feed screen is tracked on
 * resume and on every page change while the first tab is current.
 */
package com.norvitix.snap.activity.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.Tracker;

public class ActivitiesFragment extends OpenSnapSuperFragment {

    public static final String TAG = "ActivitiesFragment";
    private SlidingTabLayout mSlidingTab;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Action bar title found at attach time, put back on detach; stays null if there was no action
     * bar.
     */
    private String mPrevTitle;

    public static ActivitiesFragment newInstance() {
        ActivitiesFragment f = new ActivitiesFragment();
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host to rebuild its options menu when this view is created.
        getActivity().invalidateOptionsMenu();
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Google analytics
        Tracker.getInstance().trackEvent(getActivity(), "Others", "Activity");

        mSlidingTab = (SlidingTabLayout)view.findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager)view.findViewById(R.id.view_pager);

        // Pages are nested fragments, so they are managed by the child fragment manager.
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mViewPagerAdapter);

        mSlidingTab.setCustomTabView(R.layout.sliding_tab_main_item, R.id.sliding_tab_item_title);
        mSlidingTab.setNeedFixWidth(true);
        mSlidingTab.setDividerColors(getResources().getColor(R.color.pageBackground));
        mSlidingTab.setViewPager(mViewPager);
        // The listener is set on the tab strip, which passes page changes from the pager it is
        // attached to.
        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setGA();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        setGA();
    }

    private void setGA() {
        // Only the feed tab reports a screen view.
        if (mViewPager.getCurrentItem() == 0) {
            // Google analytics
            Tracker.getInstance().trackScreen(getActivity(), ".ActivitiesFeed");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The title is restored only if one was saved at attach time and the action bar still
        // exists.
        if (((OpenSnapSuperActivity)getActivity()).getSupportActionBar() != null && mPrevTitle != null) {
            ((OpenSnapSuperActivity)getActivity()).getSupportActionBar().setTitle(mPrevTitle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (((OpenSnapSuperActivity)activity).getSupportActionBar() != null) {
            // The cast assumes the current title is a String.
            mPrevTitle = (String)((OpenSnapSuperActivity)activity).getSupportActionBar().getTitle();
            ((OpenSnapSuperActivity)activity).getSupportActionBar().setTitle(getResources().getString(R.string.activities_title));
        }
    }

    /**
     * getItem builds a new page fragment for each call, choosing by position.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return (position == 0) ? ActivitiesActivityFragment.newInstance() : ActivitiesPhotoStatusFragment.newInstance();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
                case 0:
                    return getResources().getString(R.string.activities_tab_activity);
                case 1:
                    return getResources().getString(R.string.activities_tab_photo);

            }
           // Positions other than 0 and 1 get an empty title.
           return "";
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its pages whenever the adapter
            // reports a data change.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }
}
