/*
 * One list row showing a point of interest: its name, and its address when present. A tap passes
 * the row's PoiModel to the ViewClickedListener given at construction.
 */
package com.norvitix.snap.activity.photos.upload;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;
import unnamed.ItemListAdapter.ViewHolderBase;

public class ChooseRestaurantSearchListItem extends BaseListItem<ChooseRestaurantSearchListItem.ViewHolder> {

    /**
     * Looks up the name and address views once, when the holder is created.
     */
    public static class ViewHolder extends ViewHolderBase {
        TextView textViewName;
        TextView textViewAddress;


        public ViewHolder(final View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.text_view_poi_name);
            textViewAddress = (TextView) view.findViewById(R.id.text_view_poi_address);
        }
    }
    private PoiModel mPoi;
    private ViewClickedListener viewClickedListener;
    @Override
    protected int getViewId() {
        return R.layout.choose_restaurant_search_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        return new ViewHolder(view);
    }

    public ChooseRestaurantSearchListItem(PoiModel poi,ViewClickedListener viewClickedListener)
    {
        this.mPoi= poi;
        this.viewClickedListener = viewClickedListener;
    }

    /**
     * The address view is hidden when the address is empty, so rows without one only show the
     * name.
     */
    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        holder.textViewName.setText(mPoi.Name);

        if(!StringUtils.isEmpty(mPoi.Address))
        {
            holder.textViewAddress.setText(mPoi.Address);
            holder.textViewAddress.setVisibility(View.VISIBLE);

        }
        else {
            holder.textViewAddress.setVisibility(View.GONE);
        }

        // The click handler is set again each time the row is populated, so a reused view always
        // reports this item's POI.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                viewClickedListener.onClick(mPoi);
            }
        });
    }

    public interface ViewClickedListener {
        void onClick(PoiModel poi);
    }
}
