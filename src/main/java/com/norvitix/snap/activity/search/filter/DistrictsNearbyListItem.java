/*
 * Provides a fixed row, inflated from filter_nearby_header_listitem, that has no data model and
 * only reports taps. Binding attaches the prebuilt listener to the row's container view. That
 * listener passes this item to the click listener given at construction; with a null listener,
 * taps are ignored.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.ListItemMarker;

public class DistrictsNearbyListItem extends BaseListItem<DistrictsNearbyListItem.ViewHolder> implements ListItemMarker {
    public Context mContext;
    public ViewHolder currentViewHolder;
    ListItemClickListener<DistrictsNearbyListItem> itemOnClickListener;
    View.OnClickListener itemClick;

    public DistrictsNearbyListItem(Context context, ListItemClickListener<DistrictsNearbyListItem> itemOnClickListener) {
        super();

        mContext = context;
        this.itemOnClickListener = itemOnClickListener;
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DistrictsNearbyListItem.this.itemOnClickListener != null) {
                    DistrictsNearbyListItem.this.itemOnClickListener.onClickListener(DistrictsNearbyListItem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_nearby_header_listitem;
    }

    @Override
    protected DistrictsNearbyListItem.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Records the most recent holder bound to this item. It is public, so other code can reach
        // the row's view through it after binding.
        this.currentViewHolder = holder;

        holder.mainView.setOnClickListener(itemClick);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mainView;

        public ViewHolder(final View cell) {
            super(cell);
            mainView = cell.findViewById(R.id.nearby_listviewHolder);
        }
    }
}
