/*
 * Wraps a topic model as one grid row. It names the layout, builds its view holder and fills the
 * holder with the topic's name and cover. Taps on the image go through topicClick, built once in
 * the constructor, to the listener the fragment passed in; that listener reads this row's model to
 * decide between the detail screen and the topic list.
 */
package com.norvitix.snap.activity.home.browse;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;

public class HomeBrowseTopicListitem extends BaseListItem<HomeBrowseTopicListitem.ViewHolder> {

    public final TopicModel model;
    /**
     * Set to the holder most recently bound by onPopulateViewHolder.
     */
    ViewHolder currentViewHolder;
    ListItemClickListener<HomeBrowseTopicListitem> topicOnClickListener;
    
    public HomeBrowseTopicListitem(TopicModel model, ListItemClickListener<HomeBrowseTopicListitem> onClickListener) {
        super();
        this.model = model;
        this.topicOnClickListener = onClickListener;
        // Built once per item, so every rebinding reuses the same listener; a null onClickListener
        // makes taps do nothing.
        this.topicClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(topicOnClickListener != null){
                    topicOnClickListener.onClickListener(HomeBrowseTopicListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.topic_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;

        // An empty name hides the label with GONE, so the layout gives up its space.
        if (!unnamed.StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
            holder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }

        if (!unnamed.StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
            holder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }

        holder.menuImageView.setOnClickListener(topicClick);

        // A missing cover resets the image to the error drawable, so a recycled view does not show
        // the previous topic's cover.
        if (!unnamed.StringUtils.isEmpty(model.coverUrl)) {
            // The width limit is 158dp converted to pixels for the device's density, and the same
            // error drawable serves both image arguments.
            int maxWidth = unnamed.ViewAnimator.dpToPx(holder.menuImageView.getResources(), 158.0F);
            holder.menuImageView.setImageUrl(model.coverUrl, R.drawable.a_home_topic_error_bg, R.drawable.a_home_topic_error_bg,maxWidth);
        } else{
            holder.menuImageView.setImageResource(R.drawable.a_home_topic_error_bg);
        }
    }

    View.OnClickListener topicClick;

    /**
     * Looks up the label and image views once per inflated layout.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final TextView nameLabel;
        public final OpenSnapImageView menuImageView;
        public ViewHolder(View view) {
            super(view);

            nameLabel = (TextView) view.findViewById(R.id.topic_name_label);
            menuImageView = (OpenSnapImageView) view.findViewById(R.id.topic_listitem_imageview);
        }
    }
}
