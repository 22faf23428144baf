/*
 * A two-tab find-user screen, with a suggested-users page and a Weibo page, built on the base
 * fragment's pager and tab strip. The adapter supplies each tab's title and sets that tab's icon
 * as a side effect of getPageTitle. It creates a fresh suggested page at position 0 and returns a
 * single kept Weibo fragment at position 1. Selecting the Weibo tab shows guests the login dialog
 * and moves them back to the first tab, while signed-in users trigger notifyFbLogin on that
 * fragment.
 */
package com.norvitix.snap.activity.finduser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvitix.snap.cn.R;

import java.util.ArrayList;

import unnamed.AuthSession;
import unnamed.DialogHelper;
import android.support.v4.app.FragmentPagerAdapter;

public class FindUserFragment extends FindUserFragmentBase {

    public static FindUserFragment newInstance() {
        FindUserFragment fragment = new FindUserFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private FragmentPagerAdapter mAdapter;
    /**
     * Created eagerly and returned by getItem; instantiateItem swaps in the instance the pager
     * actually shows.
     */
    private FindUserWeiboFragment findUserWeiboFragment = FindUserWeiboFragment.newInstance();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                if (i == 1) {
                    if (AuthSession.isGuest()) {
                        DialogHelper.showLoginDialog(getActivity());
                        // Switches back to the suggested page so that a guest is left there.
                        FindUserFragment.this.mViewPager.setCurrentItem(0);
                    } else if (findUserWeiboFragment != null) {
                        findUserWeiboFragment.notifyFbLogin();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    @Override
    protected FragmentPagerAdapter onCreateViewAdapter() {
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // Each pair holds a tab's title and its selector drawable, listed in page order.
            public ArrayList<Pair<String, Integer>> strips = new ArrayList<Pair<String, Integer>>()
            {
                {
                    add(new Pair<String, Integer>(getString(R.string.find_user_page_tab_bar_suggested), R.drawable.selector_sliding_tab_find_user_suggested));
                    add(new Pair<String, Integer>(getString(R.string.find_user_page_tab_bar_weibo), R.drawable.selector_sliding_tab_find_user_weibo));
                }
            };

            @Override
            public CharSequence getPageTitle(int position) {
                // Looks up the icon view of the tab at this position; if it is an ImageView, its
                // background comes from the same pair that supplies the title.
                View duCropView = mSlidingTabLayout.findViewById(position, R.id.image_view_sliding_tab_icon);
                if (duCropView instanceof ImageView) {
                    duCropView.setBackgroundResource(strips.get(position).second);
                }
                return strips.get(position).first;
            }

            @Override
            public int getCount() {
                return strips.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                // FragmentPagerAdapter can reuse a fragment already held by the child
                // FragmentManager instead of calling getItem, so the kept reference is refreshed
                // to the one actually attached.
                if (position == 1 && item instanceof FindUserWeiboFragment) {
                    findUserWeiboFragment = (FindUserWeiboFragment) item;
                }
                return item;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                    // Any position other than 1 yields a new suggested fragment.
                    default:
                        return FindUserSuggestedFragment.newInstance();
                    case 1:
                        return findUserWeiboFragment;
                }
            }
        };
        return mAdapter;
    }
}
