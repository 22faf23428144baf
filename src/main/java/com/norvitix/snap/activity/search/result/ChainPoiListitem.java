/*
 * One row of the chain list, showing a point of interest's name and address and forwarding taps to
 * a shared listener. The view holder finds both labels once. onPopulateViewHolder fills them from
 * model and attaches a click listener created in the constructor, which hands this item to
 * itemOnClickListener.
 */
package com.norvitix.snap.activity.search.result;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;

public class ChainPoiListitem extends BaseListItem<ChainPoiListitem.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView poiNameLabel;
        TextView poiAddressLabel;

        public ViewHolder(View view) {
            super(view);
            poiNameLabel = (TextView) view.findViewById(R.id.chain_listitem_name);
            poiAddressLabel = (TextView) view.findViewById(R.id.chain_listitem_address);
        }
    }

    public PoiModel model;
    private View.OnClickListener itemClick;
    public ListItemClickListener<ChainPoiListitem> itemOnClickListener;

    public ChainPoiListitem(PoiModel model, ListItemClickListener<ChainPoiListitem> itemOnclickListener) {
        this.model = model;
        this.itemOnClickListener = itemOnclickListener;

        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so reassigning the public listener after
                // construction takes effect. A null listener makes taps do nothing.
                if (ChainPoiListitem.this.itemOnClickListener != null) {
                    ChainPoiListitem.this.itemOnClickListener.onClickListener(ChainPoiListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.chain_poi_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        viewHolder.poiNameLabel.setText(model.Name);
        viewHolder.poiAddressLabel.setText(model.Address);
        // The listener is set on every bind because a recycled holder may still carry the previous
        // item's listener.
        viewHolder.itemView.setOnClickListener(itemClick);
    }
}
