/*
 * Lets lists read and set the height of one header owned by the screen.
 */
package com.norvitix.snap.activity.widget;

/**
 * Screen with a collapsible header above its lists; see HeaderImageEffectItem.
 */
public interface HeaderImageEffectHost {
    /** Full (expanded) header height. */
    int getHeaderHeight();

    int getMinimumHeaderHeight();

    /** Height shown now, or a negative value when none is set yet. */
    int getCurrentHeaderHeight();

    void setHeaderHeight(int height);
}
