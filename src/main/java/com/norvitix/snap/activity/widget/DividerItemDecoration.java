/*
 * Adds spacing through item offsets only and draws nothing. Every row gets the same
 * widgets_divider_space pixels on its leading side, read once at construction.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.cn.R;

/**
 * Leaves a gap before each row of a linear list: on the left for a horizontal list (orientation
 * 0), on top for a vertical one. The first row gets it too unless setEnableFirstDivder(false).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int space;
    private boolean enableFirstDivider = true;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        this.space = context.getResources().getDimensionPixelSize(R.dimen.widgets_divider_space);
    }

    public void setEnableFirstDivder(boolean enable) {
        enableFirstDivider = enable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition is the row's position in the adapter, so only the first data
        // item can lose its gap, not merely the first visible child.
        int gap = (parent.getChildAdapterPosition(view) == 0 && !enableFirstDivider) ? 0 : space;
        // Any orientation other than LinearLayoutManager.HORIZONTAL (0) is treated as vertical.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(gap, 0, 0, 0);
        } else {
            outRect.set(0, gap, 0, 0);
        }
    }
}
