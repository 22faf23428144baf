/*
 * Binds one language choice in a list to a row showing its display name and a radio button.
 * isChecked decides the button state on each bind. A tap on an unchecked row reports the item to
 * the listener and then checks the button; a tap on a row already checked does nothing.
 */
package com.norvitix.snap.activity.welcome;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.pojo.language.UILanguage;

import unnamed.BaseListItem;

public class WelcomeLanguageListItem extends BaseListItem<WelcomeLanguageListItem.ViewHolder> {

    public UILanguage language;
    /**
     * Copied into the radio button every time the row is bound, so the listener must update this
     * field for the choice to survive a rebind.
     */
    public boolean isChecked;

    public WelcomeLanguageListItem(UILanguage language, OnCheckedLanguageListener listener) {
        this.language = language;
        this.listener = listener;
    }

    private OnCheckedLanguageListener listener;

    @Override
    protected int getViewId() {
        return R.layout.language_listitem;
    }

    @Override
    protected WelcomeLanguageListItem.ViewHolder onCreateViewHolder(View convertView) {
        WelcomeLanguageListItem.ViewHolder viewHolder = new WelcomeLanguageListItem.ViewHolder(convertView);
        viewHolder.textView = (TextView) convertView.findViewById(R.id.text_view_title);
        viewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.check_box_language);
        return viewHolder;
    }

    @Override
    protected void  onPopulateViewHolder(final ViewHolder holder) {
        holder.textView.setText(language.getDisplayName());
        holder.checkBox.setChecked(isChecked);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here keeps a second tap on the chosen row from reporting it again or
                // unchecking it.
                if (holder.checkBox.isChecked()) return;
                listener.onLanguageCheckedListener(WelcomeLanguageListItem.this);
                // Runs after the listener, and since the button was unchecked it always ends up
                // checked.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RadioButton checkBox;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnCheckedLanguageListener {
        void onLanguageCheckedListener(WelcomeLanguageListItem item);
    }

}
