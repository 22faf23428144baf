/*
 * Renders one search tip row and reports taps to a listener shared by all rows, passing the row
 * itself so the listener can read its model. When the tip's name contains the searched keyword,
 * ignoring case, the first match is styled with the or16N text appearance; otherwise the plain
 * name is shown.
 */
package com.norvitix.snap.activity.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class SearchKeywordListitem extends BaseListItem<SearchKeywordListitem.ViewHolder> {
    ListItemClickListener<SearchKeywordListitem> itemOnClickListener;
    View.OnClickListener itemClick;
    public Context mContext;

    ViewHolder currentViewHolder;

    public final SearchTipItemModel model;

    private String keyword;

    public SearchKeywordListitem(Context context, SearchTipItemModel model,ListItemClickListener<SearchKeywordListitem> itemOnClickListener, String keyword) {
        this.mContext = context;
        this.model = model;
        this.itemOnClickListener = itemOnClickListener;
        // Created once per row and reattached on every bind, so a tap always reports the item
        // currently bound to the recycled holder.
        itemClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    if(SearchKeywordListitem.this.itemOnClickListener != null) {
                        SearchKeywordListitem.this.itemOnClickListener.onClickListener(SearchKeywordListitem.this);
                    }
            }
        };
        this.keyword = keyword;
    }

    @Override
    protected int getViewId() {
        return R.layout.search_keyword_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        if(!StringUtils.isEmpty(model.name)) {
            // Case-insensitive search for the first match: the name "Pizza Hut" with the keyword
            // "hut" gives a start of 6, so characters 6 to 9 are styled.
            int start = model.name.toLowerCase().indexOf(keyword.toLowerCase());
            if(start != -1) {
                Spannable spannable = new SpannableString(model.name);
                TextAppearanceSpan  span = new TextAppearanceSpan(mContext, R.style.or16N);
                spannable.setSpan(span,start , start + keyword.length(), 18);
                viewHolder.nameLabel.setText(spannable);
            } else {
                // No match leaves the whole name unstyled.
                viewHolder.nameLabel.setText(model.name + "");
            }
        } else {
            viewHolder.nameLabel.setText(model.name + "");
        }
        viewHolder.mainView.setOnClickListener(itemClick);
    }

    /**
     * Inner, non-static holder, so each instance refers to the list item that created it.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final View mainView;


        public ViewHolder(View view) {
            super(view);
            mainView = view.findViewById(R.id.search_keyword_listviewHolder);
            nameLabel = (TextView) view.findViewById(R.id.search_keyword_listviewLabel);
        }
    }
}
