/*
 * Footer row that paints itself in a caller-chosen background color and spans every column of a
 * staggered grid. The color is stored by setColor and applied on each bind, so a later change
 * shows only on the next bind.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class Sr2FooterListItem extends BaseListItem<Sr2FooterListItem.ViewHolder>{
    /**
     * Stays 0, which is fully transparent, until setColor is called.
     */
    private int backgroundColor;
    @Override
    protected int getViewId() {
        return R.layout.sr2_footer_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.itemView.setBackgroundColor(this.backgroundColor);
    }

    public void setColor(int color)
    {
        this.backgroundColor = color;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            // The cast requires the row to be laid out by a StaggeredGridLayoutManager; full span
            // stretches the footer across the whole width instead of one column.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams staggeredGridParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            staggeredGridParams.setFullSpan(true);
        }
    }
}
