/*
 * Turns a click anywhere on a row's item view into an onItemClick callback that carries the row's
 * position. The listener comes from the constructor or the setter and can be swapped at any time,
 * and clicks are ignored while it is null.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WaterfullViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public WaterfullViewHolder(View itemView) {
        super(itemView);

        if (itemView != null) {
            itemView.setOnClickListener(this);
        }
    }

    public WaterfullViewHolder(View itemView, OnItemClickListener listener) {
        this(itemView);
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The position is read when the click happens rather than stored at bind time.
            mOnItemClickListener.onItemClick(v, getPosition());
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public static interface OnItemClickListener {

        public void onItemClick(View view, int position);
    }

}
