/*
 * Plain two-text row that shows a title and a description given at construction; nothing is
 * clickable, and each bind just copies both strings into the holder.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2InfoOtherListItem extends BaseListItem<Sr2InfoOtherListItem.ViewHolder> {
    private String mTitle;
    private String mDescription;
    public Sr2InfoOtherListItem(String title, String description) {
        mTitle = title;
        mDescription = description;
    }
    @Override
    protected int getViewId() {
        return R.layout.sr2_other_information_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Both strings are set on every bind, so a recycled row never keeps old text; a null
        // string shows as an empty view.
        holder.textViewTitle.setText(mTitle);
        holder.textViewDesc.setText(mDescription);
    }

    public static class ViewHolder extends ViewHolderBase {
        TextView textViewDesc;
        TextView textViewTitle;
        /**
         * Both views are found once here, so binding only sets text and does no lookups.
         */
        public ViewHolder(View view) {
            super(view);
            textViewDesc = (TextView)view.findViewById(R.id.text_view_content);
            textViewTitle = (TextView)view.findViewById(R.id.text_view_title);
        }
    }
}
