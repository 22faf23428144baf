/*
 * Shows the login and register pages in a ViewPager under a sliding tab strip, opening on the page
 * passed as the "index" argument. The nested adapter hands out the two child fragments and, in
 * instantiateItem, keeps the fields pointing at the instances the pager really displays. When the
 * page changes, the listener tells each child whether its social section is the active one, stores
 * the page in RegisterLoginActivity.selectedPage and reports a screen view to Tracker. onResume
 * reports the current page the same way, which covers the first page shown.
 */
package com.norvitix.snap.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.cn.R;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import unnamed.Tracker;

public class RegisterLoginFragment extends OpenSnapSuperFragment {

	private int mIndex;
	private View mRootView;
	private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTab;
    private RegisterLoginPagerAdapter mViewPagerAdapter;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;


    /**
     * The page is stored under "index", where 0 is login and 1 is register; onCreateView reads it
     * back into mIndex.
     */
    public static RegisterLoginFragment newInstance(int page) {
    	RegisterLoginFragment fragment = new RegisterLoginFragment();
    	Bundle args = new Bundle();
    	args.putInt("index", page);
    	fragment.setArguments(args);
    	return fragment;
    }

    /**
     * Both child fragments are created up front. The adapter stores the instances the pager actually
     * shows (including restored ones), so the page listener notifies those fragments.
     */
    public RegisterLoginFragment() {
    	loginFragment = LoginFragment.newInstance();
    	registerFragment = RegisterFragment.newInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no arguments mIndex stays 0, so the login page opens.
        if (getArguments() != null) {
			mIndex = getArguments().getInt("index");
		}
        return initViews(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        setGA();
    }

    /**
     * Reads mViewPager, so it needs the view from onCreateView. Positions 0 and 1 are the only
     * pages, because getCount returns 2.
     */
    private void setGA() {
        if(mViewPager.getCurrentItem()==0) {
            Tracker.getInstance().trackScreen(getActivity(), ".Login");
        } else if (mViewPager.getCurrentItem()==1) {
            Tracker.getInstance().trackScreen(getActivity(), ".Registration");
        }
    }

    private View initViews(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.fragment_register_login, container, false);

        mSlidingTab = (SlidingTabLayout) mRootView.findViewById(R.id.sliding_tabs);

        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
    	// The child fragment manager makes the two pages children of this fragment, so they are
    	// saved and restored along with it.
    	mViewPagerAdapter = new RegisterLoginPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mSlidingTab.setCustomTabView(R.layout.sliding_tab_main_item, R.id.sliding_tab_item_title);
        mSlidingTab.setNeedFixWidth(true);
        mSlidingTab.setDividerColors(getResources().getColor(R.color.pageBackground));
        mSlidingTab.setViewPager(mViewPager);
        // The listener is attached after this call, so showing the first page does not notify the
        // children or track a screen here.
        mViewPager.setCurrentItem(mIndex);

        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int selectedPage) {
                // Stores the page in a static field on the activity so the activity can read which
                // tab is selected.
                RegisterLoginActivity.selectedPage = selectedPage;
				// Example: selecting page 1 calls loginFragment.notifySocialFragment(false), then
				// registerFragment.notifySocialFragment(true), so only one child's social section
				// is active at a time.
				if (selectedPage == 0){
                    if (loginFragment != null){
                        loginFragment.notifySocialFragment(true);
                    }
                    if (registerFragment != null){
                        registerFragment.notifySocialFragment(false);
                    }
                }
				else {
                    if (loginFragment != null){
                        loginFragment.notifySocialFragment(false);
                    }
                    if (registerFragment != null){
                        registerFragment.notifySocialFragment(true);
                    }
                }
                setGA();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        return mRootView;
    }

    /**
	 * Pager adapter holding the login and register pages. {@link #getPageTitle(int)} supplies
	 * the titles shown in the {@link SlidingTabLayout}.
	 */
	public class RegisterLoginPagerAdapter extends FragmentStatePagerAdapter {


		public RegisterLoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int vPage) {
            // The pager calls this only when it has no restored fragment for the position, and it
            // returns the instances built in the constructor.
            return vPage == 0 ? loginFragment: registerFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Super gives back either a restored fragment or the result of getItem. The cast
			// assumes position 0 holds a LoginFragment and every other position holds a
			// RegisterFragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				loginFragment = (LoginFragment) fragment;
			} else {
				registerFragment = (RegisterFragment) fragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getResources().getString(R.string.login_tab_title);
				case 1:
					return getResources().getString(R.string.register_tab_title);
			}
			// Positions outside 0 and 1 get an empty title.
			return "";
		}

		@Override
		public int getCount() {
			return 2;
		}

        @Override
        public int getItemPosition(Object object) {
            // -2: position none, so pages are always recreated
            return -2;
        }
	}

}
