package com.norvitix.snap.activity.widget;

import android.view.View;

/**
 * List under a HeaderImageEffectHost's header.
 */
public interface HeaderImageEffectClient {
    /** The view standing in for the header at the top of the list, or null. */
    View getHeaderPlaceHolder();
}
