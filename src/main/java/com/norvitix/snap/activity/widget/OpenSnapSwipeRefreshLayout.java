/*
 * Adds no behaviour of its own; it gives layouts and casts one app-wide type and offers only the
 * inflation constructor.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout.
 */
public class OpenSnapSwipeRefreshLayout extends SwipeRefreshLayout {
    public OpenSnapSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
