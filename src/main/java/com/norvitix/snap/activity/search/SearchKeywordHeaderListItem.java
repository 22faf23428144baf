/*
 * Shows a heading above each group of search tips: groups with typeId 10 and 12 use the app's own
 * restaurant and dish strings, and every other group shows the typeName sent in the model.
 */
package com.norvitix.snap.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.SearchTipsModel;

import unnamed.BaseListItem;
import unnamed.ListItemMarker;

public class SearchKeywordHeaderListItem extends BaseListItem<SearchKeywordHeaderListItem.ViewHolder>  implements ListItemMarker {
    /**
     * Group whose typeId and typeName choose the heading; it may be null, in which case binding
     * leaves the label untouched.
     */
    private final SearchTipsModel mModel;

    public SearchKeywordHeaderListItem(SearchTipsModel mModel) {
        this.mModel = mModel;
    }

    @Override
    protected int getViewId() {
        return R.layout.search_keyword_header_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        if (mModel != null) {
            if(mModel.typeId == 10) {
                viewHolder.nameLabel.setText(R.string.restaurant);
            } else if (mModel.typeId == 12) {
                viewHolder.nameLabel.setText(R.string.dish);
            } else {
                viewHolder.nameLabel.setText(mModel.typeName);
            }
        }
    }

    /**
     * Static holder, so it keeps no reference to the list item; it looks up the label once per
     * inflated view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameLabel;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.search_keyword_listviewLabel);
        }
    }
}
