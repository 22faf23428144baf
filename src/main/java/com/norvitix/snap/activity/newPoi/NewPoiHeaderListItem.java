/*
 * A list row for one month header. It holds the NewRestaurantTipsModel of a group and shows that
 * group's yearMonth in the restaurant_header_listitem layout. NewPoiFragment inserts one before
 * each group's restaurants, except where a page continues the previous page's month.
 */
package com.norvitix.snap.activity.newPoi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.NewRestaurantTipsModel;

import unnamed.BaseListItem;
import unnamed.ListItemMarker;

public class NewPoiHeaderListItem extends BaseListItem<NewPoiHeaderListItem.ViewHolder> implements ListItemMarker {

    public NewRestaurantTipsModel mNewRestaurantTipsModel;


    public NewPoiHeaderListItem(NewRestaurantTipsModel model) {
        this.mNewRestaurantTipsModel = model;
    }

    @Override
    protected int getViewId() {
        return R.layout.restaurant_header_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The yearMonth string is shown exactly as the API returned it.
        holder.nameLabel.setText(mNewRestaurantTipsModel.yearMonth);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameLabel;

        public ViewHolder(View rootView) {
            super(rootView);
            // The label is looked up once per inflated view, so each rebind only sets its text.
            nameLabel = (TextView) rootView.findViewById(R.id.restarant_header_listitemLabel);
        }

    }
}
