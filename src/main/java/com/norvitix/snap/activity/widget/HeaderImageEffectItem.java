/*
 * Drives a collapsing-header effect over a staggered-grid RecyclerView. The item inflates a
 * full-width first row tagged with TAG that serves as the header placeholder, and OnScrollListener
 * feeds each vertical scroll into getScrollEffectHelper, which resizes the host's header between
 * its minimum and maximum height. When the helper returns a nonzero delta, the listener scrolls
 * the list by its negation, and scrollToFill makes a similar correction from the item side. Both
 * first set an internalScroll flag, so the onScrolled callback their scroll causes skips the
 * effect once and clears the flags instead of feeding the correction back into the header.
 */
package com.norvitix.snap.activity.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class HeaderImageEffectItem extends BaseListItem<HeaderImageEffectItem.ViewHolder> {
    /**
     * Set as the item view's tag and compared with the tag of client.getHeaderPlaceHolder(), which
     * tells the code whether that placeholder is this item's row rather than some other view.
     */
    public static final String          TAG                = "Padding";
    /**
     * Zero keeps the height from the layout; any other value overrides the header container's
     * height each time a holder is created.
     */
    private             int             height             = 0;
    private             RecyclerView    parent;
    /**
     * Holds the holder bound most recently.
     */
    public              ViewHolder      currentViewHolder;
    /**
     * Raised by scrollToFill just before its own scrollBy; a listener built with this item reads
     * it on the next onScrolled and clears it.
     */
    public              boolean         internalScroll     = false;

    public HeaderImageEffectItem() {
    }

    public HeaderImageEffectItem(RecyclerView parent) {
        this.parent = parent;
    }

    public HeaderImageEffectItem(RecyclerView parent, int height) {
        this(parent);
        this.height = height;
    }

    public HeaderImageEffectItem(int height) {
        this.height = height;
    }

    @Override
    protected int getViewId() {
        return R.layout.waterfull_list_firstitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        view.setTag(TAG);
        ViewHolder holder = new ViewHolder(view, null);
        // The layout params are changed in place, so requestLayout is needed for the new height to
        // be measured.
        if (height != 0) {
            holder.layoutHeader.getLayoutParams().height = height;
            holder.layoutHeader.requestLayout();
        }
        return holder;
    }

    public class ViewHolder extends WaterfullViewHolder {
        LinearLayout layoutHeader;
        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            layoutHeader = (LinearLayout) itemView.findViewById(R.id.layout_header);
        }
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The row also spans every column of the staggered grid, so the placeholder lies across
        // the full width above the grid.
        currentViewHolder = holder;
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
    }

    // Scrolls the list so that the placeholder's bottom lines up with the current header height
    public void scrollToFill(HeaderImageEffectHost host, HeaderImageEffectClient client) {
        // A negative current height is treated as not yet set and falls back to getHeaderHeight,
        // the same value the helper uses as the maximum.
        int currentHeight = host.getCurrentHeaderHeight();
        if (currentHeight < 0) {
            currentHeight = host.getHeaderHeight();
        }
        View placeHolder = client.getHeaderPlaceHolder();
        if (placeHolder != null && placeHolder.getTag() != null && placeHolder.getTag().equals(TAG)) {
            // Example: a placeholder bottom of 500 and a header height of 300 give delta 200, and
            // scrollBy(0, 200) moves the content up by 200 pixels.
            int delta = placeHolder.getBottom() - currentHeight;
            internalScroll = true;
            // parent is set only by the constructors that take a RecyclerView, so this method
            // needs an item built with one of them.
            parent.scrollBy(0,delta);
            if (currentHeight < placeHolder.getBottom()) {
                host.setHeaderHeight(placeHolder.getBottom());
            }
        }
    }

    // Resizes the host's header for a scroll of distanceY and returns the extra scroll to compensate
    public static int getScrollEffectHelper(HeaderImageEffectHost host, HeaderImageEffectClient client, float distanceY) {
        // distanceY is the dy from onScrolled: a positive value shrinks the header and a negative
        // one grows it, and scaleValue is the proposed height before clamping.
        int currentHeight = host.getCurrentHeaderHeight();
        if (currentHeight < 0) {
            currentHeight = host.getHeaderHeight();
        }
        int maximumHeight = host.getHeaderHeight();
        int minimumHeight = host.getMinimumHeaderHeight();
        // Example with maximum 600 and minimum 200: a current height of 400 and distanceY 30 give
        // 370, while distanceY -250 gives 650, which is clamped to 600 below.
        float scaleValue = currentHeight - distanceY;
        int delta = 0;
        View placeHolder = client.getHeaderPlaceHolder();
        if (distanceY < 0) {

            if (scaleValue > maximumHeight) {
                scaleValue = maximumHeight;
            }
            // headerheight should grow
            if (placeHolder != null && placeHolder.getTag() != null && placeHolder.getTag().equals(TAG)) {
                // A placeholder whose bottom is at or above the minimum header height leaves the
                // header and the list unchanged.
                if (placeHolder.getBottom() <= host.getMinimumHeaderHeight()) {
                    return 0;
                }
                Log.d("door","top:"+placeHolder.getTop()+"bottom:"+placeHolder.getBottom());
                // Example: scaleValue 320 and a placeholder bottom of 340 give delta -20, which
                // the listener turns into scrollBy(0, 20).
                delta = (int) (scaleValue - placeHolder.getBottom());

            } else {
                // When the placeholder is not this row, the header is set to currentHeight +
                // distanceY, floored at the minimum, and only while it is above the minimum; for
                // example, 400 with distanceY -20 gives 380.
                if (placeHolder != null && currentHeight > minimumHeight) {
                    float newScaleValue = (float) currentHeight + (float) distanceY;
                    host.setHeaderHeight((int) (newScaleValue < minimumHeight ? minimumHeight : newScaleValue));

                }
                return 0;
            }
        } else {
            // When the placeholder is this row, the empty branch below falls through to the shared
            // code, which sets the header to scaleValue and returns 0 because delta stays 0 on
            // every shrink.
            if (scaleValue < minimumHeight) {
                scaleValue = minimumHeight;
            }
            // headerheight should shrink
            if (placeHolder != null && placeHolder.getTag() != null && placeHolder.getTag().equals(TAG)) {

            } else {
                // Any other non-null placeholder resizes the header with no list correction; a
                // null placeholder changes nothing.
                if (placeHolder != null) {
                    host.setHeaderHeight((int) scaleValue);
                }

                return 0;
            }
        }
        Log.v("door effect", "distanceY:" + distanceY + ", currentHeight:" + scaleValue);
        // This is reached only when the placeholder is this row, either growing or shrinking.
        host.setHeaderHeight((int) scaleValue);

        Log.v("door effect", "delta :" + delta);
        return delta;
    }

    public static RecyclerView.OnScrollListener createListener(RecyclerView parent, final HeaderImageEffectHost host, final HeaderImageEffectClient client, HeaderImageEffectItem headerImageEffectItem, RecyclerView.OnScrollListener scrollListener) {
        return new OnScrollListener(parent, host, client, headerImageEffectItem, scrollListener);
    }
    /**
     * Without an item, only the listener's own flag guards against reacting to its own scrolls,
     * and scrollToFill corrections are not recognised.
     */
    public static RecyclerView.OnScrollListener createListener(RecyclerView parent, final HeaderImageEffectHost host, final HeaderImageEffectClient client) {
        return new OnScrollListener(parent, host, client, null, null);
    }

    public static class OnScrollListener extends RecyclerView.OnScrollListener {
        private HeaderImageEffectClient mHeaderEffectClient;
        private HeaderImageEffectHost mHeaderEffectHost;
        private HeaderImageEffectItem mHeaderEffectItem;
        private RecyclerView mParent;
        public boolean internalScroll = false;
        /**
         * An optional listener that receives every callback before the header effect runs.
         */
        RecyclerView.OnScrollListener onScrollListener;

        public OnScrollListener(RecyclerView parent, final HeaderImageEffectHost host, final HeaderImageEffectClient client, HeaderImageEffectItem headerImageEffectItem, RecyclerView.OnScrollListener scrollListener) {
            mHeaderEffectHost = host;
            mHeaderEffectClient = client;
            mHeaderEffectItem = headerImageEffectItem;
            mParent = parent;
            onScrollListener = scrollListener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int delta;
            if (onScrollListener != null) {
                onScrollListener.onScrolled(recyclerView, dx, dy);
            }
            // dx is ignored; the effect runs only when neither this listener nor the item has
            // flagged the scroll as its own.
            if (! internalScroll && (mHeaderEffectItem == null || ! mHeaderEffectItem.internalScroll) ) {
                delta = HeaderImageEffectItem.getScrollEffectHelper(mHeaderEffectHost, mHeaderEffectClient, dy);
                if (delta != 0) {
                    internalScroll = true;
                    // The delta is negated, so the list moves opposite to the header change
                    // computed by the helper.
                    mParent.scrollBy(0, -delta);
                }
            } else {
                // A callback caused by a correction lands here and clears both flags, so the
                // effect resumes with the following scroll.
                internalScroll = false;
                if (mHeaderEffectItem != null) mHeaderEffectItem.internalScroll = false;
            }
        }


    };
}
