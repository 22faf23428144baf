/*
 * A list row showing a title beside an on/off switch. The base class takes its layout from
 * getViewId, builds the holder through onCreateViewHolder, then calls onPopulateViewHolder, which
 * also records the bound holder so that getOnOff and setOn can reach the switch later.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.Switch;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class BlockUserListItem extends BaseListItem<BlockUserListItem.ViewHolder> {
    public String title;
    /**
     * The holder most recently bound to this item; it stays null until onPopulateViewHolder has
     * run.
     */
    public ViewHolder currentViewHolder;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewTitle;
        public final Switch switchOnOff;

        public ViewHolder(View view) {
            super(view);
            textViewTitle = (TextView) view.findViewById(R.id.report_spam_list_item_3_textview);
            switchOnOff = (Switch) view.findViewById(R.id.report_spam_list_item_3_switch);
        }
    }

    public BlockUserListItem(String title) {
        super();
        this.title = title;
    }

    @Override
    protected int getViewId() {
        return R.layout.report_spam_list_item3;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.currentViewHolder = viewHolder;
        viewHolder.textViewTitle.setText(this.title);

    }

    /**
     * Reads the switch in the currently bound view, so the state lives in the view and not in this
     * item; calling this or setOn before the first bind throws NullPointerException.
     */
    public boolean getOnOff() {
        return this.currentViewHolder.switchOnOff.isCheck();
    }

    public void setOn() {
        this.currentViewHolder.switchOnOff.setChecked(true);
    }

}
