/*
 * Common base for the app's pagers; subclasses supply getItem and getCount, and the constructor
 * only passes the fragment manager on.
 */
package com.norvitix.snap.activity.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over fragments that stay in memory once created.
 */
public abstract class OpenSnapFragmentPagerAdapter extends FragmentPagerAdapter {
    public OpenSnapFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
