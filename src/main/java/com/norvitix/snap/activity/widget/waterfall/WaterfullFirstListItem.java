/*
 * Defines a list item with layout id 0, a view holder factory that returns null and an empty
 * populate step; its ViewHolder only wraps the view it is given.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.BaseListItem;

public class WaterfullFirstListItem extends BaseListItem<WaterfullFirstListItem.ViewHolder> {


    @Override
    protected int getViewId() {
        return 0;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return null;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
