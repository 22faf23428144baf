/*
 * Binds one top-level cuisine row. It shows the CuisinesModel name, plus an arrow drawable and
 * bold or normal text that follow model.isExpanded, and it passes taps to a ListItemClickListener.
 * The fragment flips isExpanded and adds or removes the child rows itself. This item only reflects
 * the flag the next time it is bound, and it keeps the last bound holder so the fragment can read
 * the row's adapter position.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.CuisinesModel;

import unnamed.BaseListItem;
import unnamed.ListItemMarker;

public class CuisinesHeaderListItem extends BaseListItem<CuisinesHeaderListItem.ViewHolder> implements ListItemMarker {
    /**
     * Set on every bind. The fragment calls getPosition on it to find where child rows go, so it
     * is null until the row has been bound once.
     */
    public ViewHolder currentViewHolder;
    public final CuisinesModel model;
    public Context                                     mContext;
    View.OnClickListener itemClick;
    ListItemClickListener<CuisinesHeaderListItem> itemOnClickListener;

    public CuisinesHeaderListItem(Context context, CuisinesModel cuisineModel, ListItemClickListener<CuisinesHeaderListItem> onClickListener) {
        mContext = context;
        model = cuisineModel;
        itemOnClickListener = onClickListener;
        // One listener per item, reused across binds, so the callback always gets this item
        // whichever recycled view was tapped.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(CuisinesHeaderListItem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_districts_header_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {
        currentViewHolder = vh;
        vh.nameLabel.setText(model.name);
        if(model.isExpanded) {
            vh.checkedImage.setImageResource(R.drawable.a_common_form_ar_d);
            vh.nameLabel.setTypeface(vh.nameLabel.getTypeface(),Typeface.BOLD);
        }else {
            vh.checkedImage.setImageResource(R.drawable.a_common_form_ar_up);
            // Typeface.create derives a non-bold face from the current one. Passing NORMAL to
            // setTypeface alone would keep a bold face left over from an earlier expanded bind,
            // because holders are recycled.
            vh.nameLabel.setTypeface(Typeface.create(vh.nameLabel.getTypeface(),Typeface.NORMAL));
        }
        vh.mainView.setOnClickListener(itemClick);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;

        /**
         * Looks up the three views once per inflated layout. findViewById returns null for an id
         * that is not in the layout from getViewId, and binding would then fail.
         */
        public ViewHolder(View v) {
            super(v);
            mainView = v.findViewById(R.id.landmark_listviewHolder);
            nameLabel = (TextView) v.findViewById(R.id.landmark_listviewLabel);
            checkedImage = (ImageView) v.findViewById(R.id.landmark_checked);
        }


    }
}
