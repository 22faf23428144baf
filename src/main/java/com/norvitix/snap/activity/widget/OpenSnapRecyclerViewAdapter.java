/*
 * Adds a one-shot preload trigger to ItemListAdapter: binding a row within the last preLoadCount
 * positions calls the listener once and then clears it.
 */
package com.norvitix.snap.activity.widget;

import android.support.v7.widget.RecyclerView;

import unnamed.ItemListAdapter;

public class OpenSnapRecyclerViewAdapter extends ItemListAdapter{
    protected PreLoadListener preLoadListener = null;
    public int preLoadCount = 30;
    public void setPreLoadListener(PreLoadListener listener) {
        preLoadListener = listener;
    }
    public void setPreLoadCount(int count) {
        preLoadCount = count;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Example: with 100 items and preLoadCount 30, the first bind of any position above 70
        // fires; a list with fewer than 30 items fires on its first bind.
        if (position > this.getItemCount() - preLoadCount) {
            if (preLoadListener != null) {
                preLoadListener.onPreLoad(OpenSnapRecyclerViewAdapter.this);
                // Cleared so that later binds do not fire again until a caller sets a listener
                // once more.
                preLoadListener = null;
            }
        }
        super.onBindViewHolder(holder, position);
    }

    public interface PreLoadListener {
        public void onPreLoad(OpenSnapRecyclerViewAdapter adapter);
    }
}
