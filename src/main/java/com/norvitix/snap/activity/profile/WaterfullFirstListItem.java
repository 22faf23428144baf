/*
 * A list row for a staggered grid that inflates the waterfull_list_firstitem layout and spans
 * every column, so it sits as a full-width row. Its view holder has no click listener.
 */
package com.norvitix.snap.activity.profile;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class WaterfullFirstListItem extends BaseListItem<WaterfullFirstListItem.ViewHolder> {

    @Override
    protected int getViewId() {
        return R.layout.waterfull_list_firstitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        // The tag is set on the row's root view each time a holder is created.
        view.setTag("Padding");
        return new WaterfullFirstListItem.ViewHolder(view, null);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        // The cast assumes a StaggeredGridLayoutManager lays out this row; any other layout
        // manager supplies different LayoutParams and the cast fails.
        params.setFullSpan(true);
    }

    public class ViewHolder extends WaterfullViewHolder {

        public ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }
}
