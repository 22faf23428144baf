/*
 * Shows one condition (feature) row in the filter list by putting the ConditionModel's name into
 * the label of filter_feature_listitem. The list framework calls getViewId, onCreateViewHolder and
 * onPopulateViewHolder in turn. The holder caches the label, so binding is a single setText. A
 * click listener built in the constructor passes this item to the supplied ListItemClickListener
 * when it is invoked.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.ConditionModel;

import unnamed.BaseListItem;
import unnamed.ListItemMarker;

public class FeatureListitem extends BaseListItem<FeatureListitem.ViewHolder> implements ListItemMarker {
    public Context mContext;
    public final ConditionModel model;
    public ViewHolder currentViewHolder;
    ListItemClickListener<FeatureListitem> itemOnClickListener;
    View.OnClickListener itemClick;

    public FeatureListitem(Context context, ConditionModel conditionModel, ListItemClickListener<FeatureListitem> itemOnClickListener) {
        super();

        mContext = context;
        model = conditionModel;
        this.itemOnClickListener = itemOnClickListener;
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FeatureListitem.this.itemOnClickListener != null) {
                    FeatureListitem.this.itemOnClickListener.onClickListener(FeatureListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_feature_listitem;
    }

    @Override
    protected FeatureListitem.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Keeps the latest bound holder public so callers can reach the label after binding. The
        // name is read from model on every bind, so a change to the model shows on the next
        // rebind.
        this.currentViewHolder = holder;
        holder.nameLabel.setText(this.model.name);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameLabel;

        public ViewHolder(final View cell) {
            super(cell);
            nameLabel = (TextView) cell.findViewById(R.id.featureItemLabel);
        }
    }
}
