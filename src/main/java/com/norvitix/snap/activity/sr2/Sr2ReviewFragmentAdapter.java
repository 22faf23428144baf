/*
 * Supplies the review detail pager with one content fragment per slot. The page count comes from
 * dataSize rather than from the list length, so slots that are null or beyond the list give a
 * content fragment with a null review.
 */
package com.norvitix.snap.activity.sr2;

import android.support.v4.app.Fragment;

import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Sr2ReviewFragmentAdapter extends FragmentStatePagerAdapter {

    public List<ReviewApiModel> data = new ArrayList<>();
    public int dataSize = 0;

    public Sr2ReviewFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions return null instead of a fragment.
        if (position >= dataSize || position < 0) return null;
        // getItem is called to instantiate the fragment for the given page.
        return Sr2ReviewContentFragment.newInstance(data.size() > position ?data.get(position):null);
    }

    @Override
    public int getCount() {
        return dataSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages
        // showing a null placeholder pick up reviews downloaded later.
        return POSITION_NONE;
    }
}
