/*
 * Forwards every scroll position change to one optional listener, after ScrollView has handled it,
 * together with the previous position, so other views can follow the scroll.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a listener.
 */
public class OpenSnapScrollView extends ScrollView {
    private OnScrollChangedListener mListener;

    public OpenSnapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t - oldt is the vertical scroll delta, positive while the content moves up.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }
}
