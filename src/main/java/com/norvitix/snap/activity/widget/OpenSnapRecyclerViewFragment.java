/*
 * Extends the load-more fragment's layout with pull-to-refresh. After the parent inflates the
 * layout, it finds the swipe refresh view and routes pulls to onSwipeRefresh, which by default
 * reruns doDownload. Refresh starts disabled.
 */
package com.norvitix.snap.activity.widget;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.cn.R;

/**
 * Load-more list with pull-to-refresh. Refresh is off until enableSwipeRefreshLayout(true); a pull
 * then calls onSwipeRefresh.
 */
public abstract class OpenSnapRecyclerViewFragment extends OpenSnapLoadMoreFragment {
    protected OpenSnapSwipeRefreshLayout mRefreshLayout;
    /** Kept by subclasses that reuse their list view across onCreateView calls. */
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's layout must contain R.id.swipe_refresh_layout as an
        // OpenSnapSwipeRefreshLayout; the listener is attached to it right away.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        mRefreshLayout = (OpenSnapSwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        // This also reaches mWaterfullView, so it relies on the parent's onCreateView having set
        // that list up.
        enableSwipeRefreshLayout(false);
        return layout;
    }

    protected void enableSwipeRefreshLayout(boolean enable) {
        mRefreshLayout.setEnabled(enable);
        // The list keeps refresh enabled only while scrolled to its top.
        mWaterfullView.setSwipeRefreshLayout(enable ? mRefreshLayout : null);
    }

    /**
     * Subclasses may override this to refresh differently; the default reloads through doDownload.
     */
    protected void onSwipeRefresh() {
        doDownload();
    }
}
