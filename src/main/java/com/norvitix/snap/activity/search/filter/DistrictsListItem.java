/*
 * Renders one district row in a filter list: the district name, with the first case-insensitive
 * match of a search keyword styled with the or16N appearance, and a check mark plus label style
 * that follow the model's isChecked flag. The list framework inflates filter_districts_listitem
 * via getViewId, wraps it in ViewHolder through onCreateViewHolder, then calls
 * onPopulateViewHolder to bind. A tap on the row passes this item to the supplied click listener,
 * which can then read model and headerItem from it.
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
import com.norvitix.snap.lib.network.models.DistrictsModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class DistrictsListItem extends BaseListItem<DistrictsListItem.ViewHolder> {
    public Context mContext;
    public final DistrictsModel model;
    /**
     * The last holder this item was bound to, replaced on each onPopulateViewHolder call; null
     * until the first bind.
     */
    ViewHolder currentViewHolder;
    ListItemClickListener<DistrictsListItem> itemOnClickListener;
    public DistrictsHeaderListItem headerItem;
    View.OnClickListener itemClick;
    private String keyword;

    public DistrictsListItem(Context context, DistrictsModel districtsModel, ListItemClickListener<DistrictsListItem> itemOnClickListener, DistrictsHeaderListItem headerListItem, String keyword) {
        super();

        mContext = context;
        model = districtsModel;
        this.itemOnClickListener = itemOnClickListener;
        headerItem = headerListItem;
        // Built once per item, so every bind attaches the same listener; with a null listener a
        // tap does nothing.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DistrictsListItem.this.itemOnClickListener != null) {
                    DistrictsListItem.this.itemOnClickListener.onClickListener(DistrictsListItem.this);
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
    protected DistrictsListItem.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        this.currentViewHolder = holder;

        holder.mainView.setOnClickListener(itemClick);

        if (!StringUtils.isEmpty(this.keyword)) {
            // Indices found in the lowercased copy are reused on the original name, and only the
            // first occurrence is styled. For example, with name "Central" and keyword "TR", i is
            // 2, and the span covers characters 2 and 3, because end index 4 is exclusive.
            String name = this.model.name.toLowerCase();
            int i = name.indexOf(this.keyword.toLowerCase());

            // 搜尋到
            if (i != -1) {
                SpannableString string = new SpannableString(this.model.name);
                string.setSpan(new TextAppearanceSpan(mContext, R.style.or16N), i, i + this.keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameLabel.setText(string);
            } else {
                holder.nameLabel.setText("" + this.model.name);
            }
        } else {
            holder.nameLabel.setText("" + this.model.name);
        }

        // The checked state sets the label's base appearance after the text is set; a keyword span
        // still applies its own style over this base.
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
     * A non-static inner holder, so each instance keeps a reference to the item that created it.
     * The three views are looked up once here from the row layout.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;

        public ViewHolder(final View cell) {
            super(cell);
            mainView = cell.findViewById(R.id.landmark_listviewHolder);
            nameLabel = (TextView) cell.findViewById(R.id.landmark_listviewLabel);
            checkedImage = (ImageView) cell.findViewById(R.id.landmark_checked);
        }
    }
}
