/*
 * A RecyclerView row that shows one sub topic's name and cover image, built through the
 * BaseListItem hooks: getViewId supplies the layout, onCreateViewHolder wraps the inflated row in
 * a ViewHolder, and onPopulateViewHolder binds the model to it. The item remembers the last holder
 * it populated. A tap on the image of an unselected row passes this item to selectTopicListener.
 * The selected row shows a white mask and its image gets no click listener.
 */
package com.norvitix.snap.activity.topic.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;
import unnamed.ViewAnimator;
import unnamed.StringUtils;

public class SubTopicListItem extends BaseListItem<SubTopicListItem.ViewHolder> {

    public TopicModel model;

    private ViewHolder currentViewHolder;

    private TopicModel parentTopic;

    private ListItemClickListener<SubTopicListItem> selectTopicListener;

    public boolean isSelected;

    private View.OnClickListener onClickListener;

    public SubTopicListItem(TopicModel topic, TopicModel parentTopic, boolean isSelected,
            ListItemClickListener<SubTopicListItem> selectTopicListener) {
        super();
        model = topic;
        this.parentTopic = parentTopic;
        this.isSelected = isSelected;
        this.selectTopicListener = selectTopicListener;

        // The listener is created once per item and reused on every bind. It checks the callback
        // for null on each tap, so an item built with a null listener does nothing when tapped.
        onClickListener = new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                if (SubTopicListItem.this.selectTopicListener != null) {
                    SubTopicListItem.this.selectTopicListener.onClickListener(SubTopicListItem.this);
                }
            }
        };

    }


    @Override
    protected int getViewId() {
        return R.layout.sub_topic_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rowView) {
        return new ViewHolder(rowView);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;

        // The requested image height is 158dp converted to pixels with the image view's own
        // resources, so the size follows the device's screen density.
        final int imageHeightPx = ViewAnimator.dpToPx(holder.imageViewTopic.getResources(), 158.0F);

        holder.textViewTopic.setText(model.name);

        // A null or empty cover URL shows the failed drawable at once instead of starting a load.
        // Otherwise the default drawable shows while loading and the failed drawable shows if the
        // load fails.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            holder.imageViewTopic.setImageUrl(model.coverUrl, R.drawable.a_common_photolist_default,
                    R.drawable.a_common_photolist_failed, imageHeightPx);
        } else {
            holder.imageViewTopic.setImageResource(R.drawable.a_common_photolist_failed);
        }
        // The selected sub topic gets a white mask and is not clickable
        if (!isSelected) {
            holder.imageMask.setBackgroundResource(R.drawable.a_home_topic_scrum);
            // Both branches set the click listener explicitly, so a reused holder never keeps the
            // listener or mask from the row it showed before.
            holder.imageViewTopic.setOnClickListener(onClickListener);
        } else {
            holder.imageMask.setBackgroundResource(R.drawable.a_home_topic_scrum_white);
            holder.imageViewTopic.setOnClickListener(null);
        }


    }

    /**
     * Looks up the title, image and mask views once, when the row view is created, so binding does
     * no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTopic;
        OpenSnapImageView imageViewTopic;
        public final View imageMask;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTopic = (TextView) itemView.findViewById(R.id.text_view_topic_title);
            imageViewTopic = (OpenSnapImageView) itemView.findViewById(R.id.image_view);
            imageMask = itemView.findViewById(R.id.view_mask);
        }

    }

}
