/*
 * Wraps one LandmarkModel as a row of the landmark picker, showing its name, a check mark and a
 * highlight for a search keyword. The base class inflates the layout from getViewId, makes a
 * ViewHolder and calls onPopulateViewHolder; a tap on the row goes to the listener the picker
 * passed in, with this item as the argument.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.LandmarkModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class LandmarkListitem extends BaseListItem<LandmarkListitem.ViewHolder> {
    public Context mContext;
    public final LandmarkModel model;
    ListItemClickListener<LandmarkListitem> itemOnClickListener;
    View.OnClickListener itemClick;
    ViewHolder currentViewHolder;
    private String keyword;

    /**
     * keyword is null for the unfiltered list; the tap handler is built once here and reused on
     * every bind.
     */
    public LandmarkListitem(Context context, LandmarkModel landmarkModel,
                            ListItemClickListener<LandmarkListitem> listener , String keyword) {
        mContext = context;
        model = landmarkModel;
        itemOnClickListener = listener;
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(LandmarkListitem.this);
                }
            }
        };
        this.keyword = keyword;
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_landmark_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        holder.mainView.setOnClickListener(itemClick);

        // The keyword is found in the name case-insensitively and its first occurrence is styled:
        // name Old Town with keyword town gives start 4 and styles characters 4 to 8. The picker
        // filters on tags, so the keyword may not occur in the name, and then the plain name is
        // shown.
        if (!StringUtils.isEmpty(this.keyword)) {
            int startIndex = model.name == null ? -1 : model.name.toLowerCase().indexOf(this.keyword.toLowerCase());

            if (startIndex != -1) {
                Spannable spannableString = new SpannableString(model.name);
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(this.mContext, R.style.or16N);
                spannableString.setSpan(highlightSpan, startIndex, startIndex + this.keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameLabel.setText(spannableString);
            } else {
                holder.nameLabel.setText("" + model.name);
            }
        } else {
            holder.nameLabel.setText("" + model.name);
        }

        // Checked rows show the mark and use or16N; others hide it with INVISIBLE, which keeps its
        // space, and use dgy16N.
        if (model.isChecked) {
            holder.checkedImage.setVisibility(View.VISIBLE);
            holder.nameLabel.setTextAppearance(mContext, R.style.or16N);
        } else {
            holder.checkedImage.setVisibility(View.INVISIBLE);
            holder.nameLabel.setTextAppearance(mContext, R.style.dgy16N);
        }

        holder.mainView.setOnClickListener(itemClick);
    }

    /**
     * Looks up the row's views once per inflated layout.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;

        public ViewHolder(View view) {
            super(view);
            mainView = view.findViewById(R.id.landmark_listviewHolder);
            nameLabel = (TextView) view.findViewById(R.id.landmark_listviewLabel);
            checkedImage = (ImageView) view.findViewById(R.id.landmark_checked);
        }
    }
}
