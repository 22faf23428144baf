/*
 * Sets up a RecyclerView whose layout manager type, orientation and span count come from XML
 * attributes. It holds back adapter refreshes while the list scrolls and sends a single
 * notifyDataSetChanged once scrolling goes idle. When a SwipeRefreshLayout is attached, refresh is
 * enabled only while the first item is fully visible. Every scroll listener passes through the
 * setOnScrollListener override, which keeps that logic in place when callers install their own
 * listener. setShowEmptyView swaps the adapter's rows for one shared NoResultListitem and needs an
 * ItemListAdapter to be set first.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.ItemListAdapter;
import com.norvitix.snap.cn.R;

public class WaterfullView extends RecyclerView {


    /**
     * One empty-state item per view, reused by every setShowEmptyView call, so values from an
     * earlier call stay unless a later call overwrites them.
     */
    protected NoResultListitem noResultListitem;

    /**
     * True from any non-idle scroll state until the list settles; while it is true,
     * notifyDataSetChanged only records a pending change in isChanged.
     */
    protected boolean isScrolling = false;
    protected boolean isChanged = false;


    protected SwipeRefreshLayout mRefreshLayout;

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipe) {
        mRefreshLayout = swipe;
    }

    /**
     * Example: three calls during a fling set isChanged once, and the adapter is notified a single
     * time when the scroll state returns to idle; an adapter must be set when this is called while
     * idle.
     */
    public void notifyDataSetChanged() {
        if (isScrolling) {
            isChanged = true;
        } else {
            getAdapter().notifyDataSetChanged();
        }
    }

    public WaterfullView(Context context) {
        super(context);
        init(context, null);
    }

    public WaterfullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WaterfullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Shared by every instance; findFirstCompletelyVisibleItemPositions needs room for at least
     * spanCount entries, which 32 slots give for up to 32 spans.
     */
    static int[] tempArray = new int[32];

    private void init(Context context, AttributeSet attrs) {
        int spanCount = 1;
        // Defaults when no attributes are given: one span, layout 2 (a staggered grid) and
        // orientation 1 (vertical).
        int layout = 2;
        int orientation = 1;
        if (attrs != null) {
            // Indices 0, 1 and 2 are positions within R.styleable.WaterfullView, read here as
            // spanCount, layout and orientation.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaterfullView, 0, 0);
            try {
                spanCount = a.getInteger(0, 1);
                layout = a.getInteger(1, 2);
                orientation = a.getInteger(2, 1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycled in finally so the TypedArray is returned even when a read throws.
                a.recycle();
            }
        }
        setHasFixedSize(false);
        // layout 0 gives a list, 1 a grid and any other value a staggered grid; orientation 0 is
        // horizontal and any other value vertical. Example: layout 1, orientation 1 and spanCount
        // 3 give a vertical three-column grid.
        if (layout == 0) {
            if (orientation == 0) {
                // Linear and grid managers are built with reverseLayout false, like the staggered
                // managers, which are not reversed.
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            } else {
                setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        } else if (layout == 1) {
            if (orientation == 0) {
                setLayoutManager(new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.HORIZONTAL, false));
            } else {
                setLayoutManager(new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.VERTICAL, false));
            }
        } else {
            if (orientation == 0) {
                setLayoutManager(new StaggeredGridLayoutManager(spanCount, LinearLayoutManager.HORIZONTAL));
            } else {
                setLayoutManager(new StaggeredGridLayoutManager(spanCount, LinearLayoutManager.VERTICAL));
            }
        }
        // Goes through the override below, so this listener gets wrapped and the idle tracking and
        // refresh gating run in both the wrapper and here on each event.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    if (isChanged) {
                        isChanged = false;
                        getAdapter().notifyDataSetChanged();
                    }
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                android.support.v7.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (mRefreshLayout != null && layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                    // Index 0 is the first span's first fully visible item; refresh is enabled
                    // only when that is position 0, meaning the list shows its top.
                    mRefreshLayout.setEnabled(manager.findFirstCompletelyVisibleItemPositions(tempArray)[0] == 0);

                } else if (mRefreshLayout != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    mRefreshLayout.setEnabled(manager.findFirstCompletelyVisibleItemPosition() == 0);
                } else {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        // Built with this view so the empty row can take its height from this list.
        noResultListitem = new NoResultListitem(getContext(), this);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    if (isChanged) {
                        isChanged = false;
                        getAdapter().notifyDataSetChanged();
                    }
                } else {
                    isScrolling = true;
                }
                // The caller's listener runs after isScrolling and any pending notify have been
                // handled for the new state.
                listener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                android.support.v7.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (mRefreshLayout != null && layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                    mRefreshLayout.setEnabled(manager.findFirstCompletelyVisibleItemPositions(tempArray)[0] == 0);

                } else if (mRefreshLayout != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    mRefreshLayout.setEnabled(manager.findFirstCompletelyVisibleItemPosition() == 0);
                } else {
                    super.onScrolled(recyclerView, dx, dy);
                }
                listener.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Does nothing without an adapter, and the adapter must be an ItemListAdapter. Clears every
     * row and adds the shared empty item. titleId, subtitleId and poiModel keep whatever an
     * earlier call set, so with their defaults both labels stay hidden.
     */
    public void setShowEmptyView(NoResultListitem.Type type, int headerHeight, boolean isShowAddPhoto) {
        if (getAdapter() != null) {
            noResultListitem.setType(type);
            ItemListAdapter adapter = (ItemListAdapter) getAdapter();
            adapter.clear();
            // Only positive heights are stored, so passing 0 keeps any header height from an
            // earlier call instead of resetting it.
            if (headerHeight > 0) {
                noResultListitem.setHeaderHeight(headerHeight);
            }
            noResultListitem.isShowAddPhoto = isShowAddPhoto;
            adapter.add(noResultListitem);
        }
    }
    public void setShowEmptyView(NoResultListitem.Type type, int headerHeight, boolean isShowAddPhoto,int titleId,int subtitleId){
        // Delegates with a null poiModel, which clears any model an earlier call stored on the
        // shared item.
        setShowEmptyView(type,headerHeight,isShowAddPhoto,titleId,subtitleId,null);
    }
    public void setShowEmptyView(NoResultListitem.Type type, int headerHeight, boolean isShowAddPhoto,int titleId,int subtitleId,PoiModel poiModel) {
        if (getAdapter() != null) {
            noResultListitem.setType(type);
            ItemListAdapter adapter = (ItemListAdapter) getAdapter();
            adapter.clear();
            if (headerHeight > 0) {
                noResultListitem.setHeaderHeight(headerHeight);
            }
            noResultListitem.isShowAddPhoto = isShowAddPhoto;
            noResultListitem.poiModel = poiModel;
            noResultListitem.titleId = titleId;
            noResultListitem.subtitleId = subtitleId;
            adapter.add(noResultListitem);
        }
    }

}
