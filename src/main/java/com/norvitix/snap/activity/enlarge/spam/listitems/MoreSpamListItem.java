/*
 * A list row with a title and a description that opens a detail page when tapped. On bind it fills
 * both text views, showing the description either as real text or only as a placeholder hint. It
 * then wires a row click that pushes a MoreReasonFragment into the host activity's container,
 * passing whatever text the description view holds.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.spam.MoreReasonFragment;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class MoreSpamListItem extends BaseListItem<MoreSpamListItem.ViewHolder> {
    public String title;
    public String desc;
    /**
     * When true, desc is shown as the view's text; when false, it is shown only as a hint.
     */
    public boolean hasContent;
    public ViewHolder currentViewHolder;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewTitle;
        public final TextView textViewDesc;

        public ViewHolder(View view) {
            super(view);
            textViewTitle = (TextView) view.findViewById(R.id.report_spam_list_item_2_textview);
            textViewDesc = (TextView) view.findViewById(R.id.report_spam_list_item_2_textview_reasons);
        }
    }

    public MoreSpamListItem(String title, String desc, boolean hasContent) {
        super();
        this.title = title;
        this.desc = desc;
        this.hasContent = hasContent;
    }

    @Override
    protected int getViewId() {
        return R.layout.report_spam_list_item2;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.currentViewHolder = viewHolder;
        this.currentViewHolder.textViewTitle.setText(this.title);
        
        // Without content, desc appears only as greyed hint text, so the click below passes the
        // view's actual text and not the hint.
        if(!hasContent) {
            this.currentViewHolder.textViewDesc.setHint(this.desc);
        } else {
            this.currentViewHolder.textViewDesc.setText(this.desc);
        }

        this.currentViewHolder.textViewDesc.setClickable(true);

        this.currentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentViewHolder when the click happens, so it uses the most recently
                // bound holder. The host context must be a FragmentActivity, or the cast fails.
                FragmentManager fragmentManager = ((FragmentActivity)MoreSpamListItem.this.currentViewHolder.itemView.getContext()).getSupportFragmentManager();
                // The new fragment is added on top of R.id.container and put on the back stack, so
                // pressing Back removes it and shows this list again.
                fragmentManager.beginTransaction().add(R.id.container, MoreReasonFragment.newInstance(MoreSpamListItem.this.currentViewHolder.textViewDesc.getText().toString())).addToBackStack(null).commit();
            }
        });
    }
}
