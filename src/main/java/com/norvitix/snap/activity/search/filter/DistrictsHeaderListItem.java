/*
 * Draws a region header row, showing its name, whether it is checked, and an arrow for whether it
 * is expanded, and passes taps on the row to the listener it was given. Each bind stores the
 * holder in currentViewHolder; the fragment reads it to find the header's position when inserting
 * sub-district rows.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.DistrictsModel;

import unnamed.BaseListItem;
import unnamed.ListItemMarker;

public class DistrictsHeaderListItem extends BaseListItem<DistrictsHeaderListItem.ViewHolder>
        implements ListItemMarker {

    public Context mContext;
    public final DistrictsModel model;
    /**
     * May be null; taps are then ignored.
     */
    ListItemClickListener<DistrictsHeaderListItem> itemOnClickListener;

    /**
     * Null until the first bind; after that, the holder from the most recent bind.
     */
    public ViewHolder currentViewHolder;
    View.OnClickListener itemClick;

    public DistrictsHeaderListItem(Context context, DistrictsModel data,
                                   ListItemClickListener<DistrictsHeaderListItem> listener) {
        super ();
        mContext = context;
        this.model = data;
        this.itemOnClickListener = listener;

        // One listener is made per item and attached again on every bind.
        this.itemClick = new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener (DistrictsHeaderListItem.this);
                }
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;
        /**
         * The layout's original image, captured before any setImageResource call, so it can be
         * restored for headers without sub districts.
         */
        final Drawable checkedDrawable;

        public ViewHolder(View view) {
            super (view);
            this.mainView = view.findViewById (R.id.landmark_listviewHolder);
            this.nameLabel = (TextView) view.findViewById (R.id.landmark_listviewLabel);
            this.checkedImage = (ImageView) view.findViewById (R.id.landmark_checked);
            this.checkedDrawable = checkedImage.getDrawable ();
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_districts_header_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder (view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        this.currentViewHolder = viewHolder;

        viewHolder.nameLabel.setText (model.name);

        // The checked flag picks both the image visibility and the text style.
        if (model.isChecked) {
            viewHolder.checkedImage.setVisibility (View.VISIBLE);
            viewHolder.nameLabel.setTextAppearance (mContext, R.style.or16N);
        } else {
            viewHolder.checkedImage.setVisibility (View.INVISIBLE);
            viewHolder.nameLabel.setTextAppearance (mContext, R.style.dgy16N);
        }

        // A header with sub districts always shows its image as an arrow, even when unchecked:
        // pointing down when expanded and up otherwise.
        boolean hasSubDistricts = model.subDistricts != null && model.subDistricts.size () > 0;
        if (hasSubDistricts) {
            viewHolder.checkedImage.setImageResource (R.drawable.a_common_form_ar_up);
            viewHolder.checkedImage.setVisibility (View.VISIBLE);
        }

        if (model.isExpanded) {
            viewHolder.checkedImage.setImageResource (R.drawable.a_common_form_ar_d);
            viewHolder.nameLabel.setTypeface (viewHolder.nameLabel.getTypeface (), Typeface.BOLD);
        } else {
            viewHolder.checkedImage.setImageResource (R.drawable.a_common_form_ar_up);
            viewHolder.nameLabel.setTypeface (viewHolder.nameLabel.getTypeface (), Typeface.NORMAL);
        }
        // Headers without sub districts get the original drawable back. For them the image acts as
        // a check mark, visible only when the model is checked.
        if (!hasSubDistricts) {
            viewHolder.checkedImage.setImageDrawable (viewHolder.checkedDrawable);
        }

        // The click listener is set on the inner holder view, not on the whole item view.
        viewHolder.mainView.setOnClickListener (itemClick);
    }
}
