/*
 * A shared base for the find-user screen. onCreateView inflates a pager, takes its adapter from
 * the subclass's onCreateViewAdapter, and links a sliding tab strip to it, so a subclass can use
 * mViewPager and mSlidingTabLayout once super.onViewCreated returns. When the activity is created
 * it sets the action bar title and refreshes the options menu, and each onResume reports a screen
 * name chosen by the current page.
 */
package com.norvitix.snap.activity.finduser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;

import android.support.v4.app.FragmentPagerAdapter;
import unnamed.Tracker;

public abstract class FindUserFragmentBase extends OpenSnapSuperFragment {
    protected OnFragmentInteractionListener mListener;

    protected ViewPager mViewPager;
    protected SlidingTabLayout mSlidingTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the title through a cast that requires the host activity to be an
        // OpenSnapSuperActivity, then asks the activity to rebuild its options menu.
        super.onActivityCreated(savedInstanceState);

        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.main_navigation_drawer_finduser));
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_finduser, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The subclass hook runs here, during view creation, and before the tab strip is linked to
        // the pager below.
        mViewPager.setAdapter(onCreateViewAdapter());

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_find_user_item, R.id.sliding_tab_item_title);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.pageBackground));

        mSlidingTabLayout.setViewPager(mViewPager);

        return view;
    }

    /**
     * Called once for each view creation; the returned adapter decides the pages and tab titles.
     */
    protected abstract FragmentPagerAdapter onCreateViewAdapter();

    @Override
    public void onResume() {
        super.onResume();
        setGA();
    }

    private void setGA(){
        // Pages 0 and 1 report different screen names, and any other page reports nothing. This
        // reads mViewPager, so it relies on onCreateView having already run.
        if (mViewPager.getCurrentItem() == 0){
            Tracker.getInstance().trackScreen(getActivity(),".Foodies.OR");
        } else if (mViewPager.getCurrentItem() == 1){
            Tracker.getInstance().trackScreen(getActivity(),".Foodies.FB");
        }
    }

    public void onButtonPressed(Uri uri) {
        // mListener is cleared in onDetach, so presses that arrive after detaching are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
