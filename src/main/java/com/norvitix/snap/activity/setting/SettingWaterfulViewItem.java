/*
 * A settings list row that binds a title, an optional subtitle and a tap action to its view
 * holder. The fields are read each time the row is populated, so the setters take effect on the
 * next bind.
 */
package com.norvitix.snap.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

/**
 * One row of the settings menu: a title, an optional value under it, and the action run on a tap.
 */
public class SettingWaterfulViewItem extends BaseListItem<SettingWaterfulViewItem.ViewHolder> {

    private String title;
    private String subTitle;
    private IteViewClickedListener listener;

    public SettingWaterfulViewItem(String title, IteViewClickedListener listener) {
        // A row built this way has a null subtitle, so its subtitle label is hidden.
        this(title, null, listener);
    }

    public SettingWaterfulViewItem(String title, String subTitle, IteViewClickedListener listener) {
        this.title = title;
        this.subTitle = subTitle;
        this.listener = listener;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setListener(IteViewClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.setting_waterful_view_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.titleLabel.setText(title);
        holder.subTitleLabel.setText(subTitle);
        // A null or empty subtitle hides the label with GONE, so it takes no space.
        holder.subTitleLabel.setVisibility(subTitle == null || subTitle.isEmpty() ? View.GONE : View.VISIBLE);
        // The click handler reads the listener field only when tapped, so setListener still works
        // after binding. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        TextView subTitleLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder rather than on each bind.
            titleLabel = (TextView) itemView.findViewById(R.id.text_view_title);
            subTitleLabel = (TextView) itemView.findViewById(R.id.text_view_setting_subtitle);
        }
    }

    public interface IteViewClickedListener {
        void onClick();
    }
}
