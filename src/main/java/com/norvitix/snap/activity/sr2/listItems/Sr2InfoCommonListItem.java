/*
 * Generic info row with a title and an icon resource that can report taps to a listener, which
 * receives this item itself. Title and icon are applied at bind time, and a fresh click handler is
 * installed on each bind so a recycled row points at the current item.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2InfoCommonListItem extends BaseListItem<Sr2InfoCommonListItem.ViewHolder> {
    private String mTitle;
    private int mIconId;

    private ListItemClickListener<Sr2InfoCommonListItem> mListener;

    /**
     * Built this way the row has no listener, so taps are ignored.
     */
    public Sr2InfoCommonListItem(String title, int iconId) {
        this.mTitle = title;
        this.mIconId = iconId;
    }

    public Sr2InfoCommonListItem(String title, int iconId, ListItemClickListener<Sr2InfoCommonListItem> listener) {
        this.mTitle = title;
        this.mIconId = iconId;
        this.mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_info_common_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        holder.textViewInfo.setText(mTitle);
        holder.imageViewIcon.setImageResource(mIconId);
        // The listener is read at click time, so a null listener makes the tap a no-op rather than
        // a crash; the callback gets this item, not the view or its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickListener(Sr2InfoCommonListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends ViewHolderBase {
        TextView textViewInfo;
        ImageView imageViewIcon;
        public ViewHolder(View view) {
            super(view);
            this.textViewInfo = (TextView)view.findViewById(R.id.text_view_info_common_row);
            this.imageViewIcon = (ImageView)view.findViewById(R.id.image_view_info_common_row);
        }
    }
}
