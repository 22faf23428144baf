/*
 * Abstract base fragment that inflates a waterfall list, attaches an OpenSnapRecyclerViewAdapter
 * and installs a load-more footer. Every path that asks for more data ends in the subclass's
 * doDownload: the footer starting to load, its retry button, and the preload listener.
 */
package com.norvitix.snap.activity.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;

public abstract class OpenSnapLoadMoreFragment extends OpenSnapSuperFragment {
    protected WaterfullView mWaterfullView;
    protected OpenSnapRecyclerViewAdapter mAdapter;
    protected OpenSnapRecyclerViewAdapter.PreLoadListener mPrepareLoadMoreListener;
    protected OpenSnapLoadMoreListItem mLoadMoreItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateView can be overridden, but the layout it returns must contain a WaterfullView
        // with the id waterfull_view.
        View layout = inflateView(inflater, container, savedInstanceState);
        mWaterfullView = (WaterfullView) layout.findViewById(R.id.waterfull_view);
        mAdapter = new OpenSnapRecyclerViewAdapter();
        mWaterfullView.setAdapter(mAdapter);
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            public void onLoading(OpenSnapLoadMoreListItem item) {
                OpenSnapLoadMoreFragment.this.onLoading();
            }

            @Override
            public void onRetryPressed(OpenSnapLoadMoreListItem item) {
                OpenSnapLoadMoreFragment.this.onRetry();
            }
        };
        // It is not passed to setPreLoadListener here; the adapter drops a listener after it fires
        // once, so it must be set again before each further preload.
        mPrepareLoadMoreListener = new OpenSnapRecyclerViewAdapter.PreLoadListener() {
            @Override
            public void onPreLoad(OpenSnapRecyclerViewAdapter adapter) {
                OpenSnapLoadMoreFragment.this.onPreLoad();
            }
        };
        // Registers the footer item with the adapter, which makes it part of the list.
        mAdapter.setLoading(mLoadMoreItem);
        return layout;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_snap_recycler_view, container, false);
    }

    protected abstract void doDownload();

    protected void onLoading() {
        doDownload();
    }
    private void onPreLoad() {
        doDownload();
    }

    protected void onRetry() {
        doDownload();
    }

}
