/*
 * Both animated methods find a group's on-screen child rows through visibleChildren and start a
 * DURATION-long AlphaAnimation on each. Expanding happens first and the fade-in runs after the
 * next layout. Collapsing fades the rows out first and collapses after the same delay. The nested
 * adapter routes the child calls to abstract methods that subclasses implement.
 */
package com.norvitix.snap.activity.widget.expandableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with an animation: the children of a group
 * fade in when it opens and fade out before it closes.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * The value is in milliseconds. The fades and the collapse delay share it, so the group
     * collapses just as the fade-out ends.
     */
    private static final int DURATION = 200;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(final int groupPosition) {
        // The result of expandGroup is returned unchanged.
        boolean expanded = expandGroup(groupPosition);
        // The new child rows exist only after the next layout pass, so the fade runs in a posted
        // Runnable rather than now.
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : visibleChildren(groupPosition)) {
                    AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                    fade.setDuration(DURATION);
                    child.startAnimation(fade);
                }
            }
        });
        return expanded;
    }

    public boolean collapseGroupWithAnimation(final int groupPosition) {
        for (View child : visibleChildren(groupPosition)) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(DURATION);
            child.startAnimation(fade);
        }
        // The collapse waits DURATION ms so the rows stay in the list while they fade.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
            }
        }, DURATION);
        // This is read before the delayed collapse runs, so it reports the state at call time:
        // true when the group was open.
        return isGroupExpanded(groupPosition);
    }

    /** The rows on screen that are children of the group. */
    private List<View> visibleChildren(int groupPosition) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // The child at index i shows flat position firstVisible + i. Its packed position tells
            // whether that row is a child row and which group it belongs to.
            long position = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(position) == groupPosition) {
                views.add(getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Adapter for this list: subclasses give the children through getRealChildView and
     * getRealChildrenCount.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // getChildView and getChildrenCount are final and only forward, so subclasses must
            // supply their rows and counts through the two abstract methods.
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
