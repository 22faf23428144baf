/*
 * A selectable reason row backed by a FeedbackTypeModel. Binding shows the model's name and checks
 * the box only when the model's id equals the shared ReportSpamFragment.selectedId, so a single
 * static value decides which row looks selected across the whole list. Checking or unchecking the
 * box calls back the listener given at construction with this item, which leaves changes to the
 * selection to that listener.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.FeedbackTypeModel;

import unnamed.BaseListItem;

public class SimpleSpamListItem extends BaseListItem<SimpleSpamListItem.ViewHolder> {
    public FeedbackTypeModel feedbackTypeModel;
    public boolean isChecked = false;
    public ViewHolder currentViewHolder ;

    /**
     * May be null, in which case the check callback does nothing.
     */
    private ListItemClickListener<SimpleSpamListItem> simpleSpamListItemListItemClickListener;

    public SimpleSpamListItem(FeedbackTypeModel feedbackTypeModel, ListItemClickListener<SimpleSpamListItem> simpleSpamListItemListItemClickListener) {
        super();
        this.feedbackTypeModel = feedbackTypeModel;
        this.simpleSpamListItemListItemClickListener = simpleSpamListItemListItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView textViewRule;
        public final CheckBox checkBox;
        public ViewHolder(View view) {
            super(view);
            textViewRule = (TextView) view.findViewById(R.id.report_spam_list_item_1_textview);
            checkBox = (CheckBox) view.findViewById(R.id.report_spam_list_item_1_checkbox);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.report_spam_list_item1;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.currentViewHolder = viewHolder;
        viewHolder.textViewRule.setText(feedbackTypeModel.name);
        // Stores the model id on the box so it can be read back from the view itself.
        viewHolder.checkBox.setTag(feedbackTypeModel.id);
        // selectedId must be non-null here. For example, if it equals the id of the second model,
        // only the second row is checked and every other row is set unchecked, which also clears
        // stale state in a recycled view.
        if(ReportSpamFragment.selectedId.equals(feedbackTypeModel.id)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.checkBox.setOncheckListener(new CheckBox.OnCheckListener() {

            @Override
            public void onCheck(boolean status) {
                if(simpleSpamListItemListItemClickListener != null) {
                    simpleSpamListItemListItemClickListener.onClickListener(SimpleSpamListItem.this);
                }
            }
        });
    }
}
