/*
 * A list row that only displays a description string, filling its single text view each time the
 * base class binds it.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class DescSpamListItem extends BaseListItem<DescSpamListItem.ViewHolder> {

    public String desc;
    public ViewHolder currentViewHolder;

    /**
     * Looks up the description view once for each inflated row, so a rebind only has to change its
     * text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewDesc;

        public ViewHolder(View view) {
            super(view);
            textViewDesc = (TextView) view.findViewById(R.id.report_spam_list_item_4_textview);
        }
    }

    public DescSpamListItem(String desc) {
        super();
        this.desc = desc;
    }

    @Override
    protected int getViewId() {
        return R.layout.report_spam_list_item4;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Keeps a reference to the latest holder and copies desc into it, replacing any text left
     * there by an earlier binding.
     */
    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.currentViewHolder = viewHolder;
        viewHolder.textViewDesc.setText(this.desc);
    }
}
