/*
 * Binds one sub-cuisine row, used both under a section header in the main list and in search
 * results. The row shows the SubCuisinesModel name and highlights the first case-insensitive match
 * of the keyword given at construction. When model.isChecked is true it also shows a check image
 * and an accent text style. Taps pass this item to the listener, which reads headerListItem to
 * find the owning section.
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
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class CuisinesListItem extends BaseListItem<CuisinesListItem.ViewHolder> {
    public Context                                     mContext;
    public final SubCuisinesModel model;
    ListItemClickListener<CuisinesListItem> itemOnClickListener;
    View.OnClickListener itemClick;
    /**
     * The section this row was created under. The fragment compares it with equals to decide which
     * rows to drop when a section collapses, and it reads the header's expanded flag and position.
     */
    public CuisinesHeaderListItem headerListItem;
    ViewHolder currentViewHolder;
    /**
     * Empty string for rows in the main list; the search text for rows in search results.
     */
    private String keyword;

    public CuisinesListItem(Context context, SubCuisinesModel cuisineModel,
                            ListItemClickListener<CuisinesListItem> onClickListener, CuisinesHeaderListItem headerListItem, String keyword) {
        this.mContext = context;
        this.model = cuisineModel;
        this.itemOnClickListener = onClickListener;
        this.headerListItem = headerListItem;
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(CuisinesListItem.this);
                }
            }
        };
        this.keyword = keyword;
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_districts_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder vh) {
        currentViewHolder = vh;
        vh.mainView.setOnClickListener(itemClick);
        // The fragment matches search rows on model.tags, not on the name, so the name may not
        // contain the keyword. In that case indexOf yields -1 and the plain name is shown.
        if(!StringUtils.isEmpty(keyword)) {
            int start = model.name == null ? -1 : model.name.toLowerCase().indexOf(keyword.toLowerCase());
            if(start != -1) {
                Spannable span = new SpannableString(model.name);
                // Example: name "Thai Food" with keyword "fo" gives start 5 and a span from 5 to
                // 7, which covers the characters "Fo".
                span.setSpan(new TextAppearanceSpan(mContext, R.style.or16N), start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                vh.nameLabel.setText(span);
            }else {
                vh.nameLabel.setText(""+model.name);
            }
        }else {
            vh.nameLabel.setText(""+model.name);
        }

        // This runs after the text is set, so setTextAppearance changes the base style of the
        // whole label while the highlight span stays in the text.
        if(model.isChecked) {
            vh.checkedImage.setVisibility(View.VISIBLE);
            vh.nameLabel.setTextAppearance(mContext, R.style.or16N);
        }else {
            vh.checkedImage.setVisibility(View.INVISIBLE);
            vh.nameLabel.setTextAppearance(mContext, R.style.dgy16N);
        }
        vh.mainView.setOnClickListener(itemClick);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the item that created it.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;

        public ViewHolder(View v) {
            super(v);
            mainView = v.findViewById(R.id.landmark_listviewHolder);
            nameLabel = (TextView) v.findViewById(R.id.landmark_listviewLabel);
            checkedImage = (ImageView) v.findViewById(R.id.landmark_checked);
        }


    }
}
