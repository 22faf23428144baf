/*
 * Static heading row: it supplies only its layout and a holder, and binding changes nothing, so
 * every instance looks exactly like its inflated layout.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;

import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2InfoOtherTitleListItem extends BaseListItem<Sr2InfoOtherTitleListItem.ViewHolder> {

    @Override
    protected int getViewId() {
        return R.layout.sr2_info_other_title_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    /**
     * Nothing to bind, since the row holds no data.
     */
    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

    }

    public static class ViewHolder extends ViewHolderBase {

        public ViewHolder(View view) {
            super(view);


        }
    }
}
