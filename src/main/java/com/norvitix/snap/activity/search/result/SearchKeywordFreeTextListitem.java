/*
 * Shows a list row offering a free-text search for the typed keyword. The owner sets the keyword,
 * and the base class inflates the layout named by getViewId, wraps it with onCreateViewHolder and
 * fills it in onPopulateViewHolder. An empty keyword hides the row; otherwise the localized search
 * text is shown with the keyword styled. Taps on the holder's main view go through one stored
 * click handler to the listener passed at construction.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class SearchKeywordFreeTextListitem extends BaseListItem<SearchKeywordFreeTextListitem.ViewHolder> {

    public String keyword;
    public boolean isInList = false;
    public Context mContext;
    ListItemClickListener<SearchKeywordFreeTextListitem> itemOnClickListener;

    View.OnClickListener itemClick;
    ViewHolder currentViewHolder;

    public SearchKeywordFreeTextListitem(Context context, ListItemClickListener<SearchKeywordFreeTextListitem> listItemClickLister) {
        this.mContext = context;
        this.itemOnClickListener = listItemClickLister;
        // Built once per item and reused on every populate; with a null listener, taps do nothing.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(SearchKeywordFreeTextListitem.this);
                }
            }
        };
    }

    public void setKeyword(String _keyword) {
        keyword = _keyword;
    }

    @Override
    protected int getViewId() {
        return R.layout.search_keyword_freetext_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        // A null or empty keyword sets the row to GONE so it takes no space in the list.
        if (!StringUtils.isEmpty(keyword)) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // The keyword fills the resource's format placeholder, and indexOf then finds its
            // first occurrence in the result so only that range is restyled.
            String allString = String.format(mContext.getString(R.string.search_for), keyword);
            int start = allString.indexOf(keyword);
            if (start != -1) {
                // The end is exclusive, so a 4-character keyword found at index 11 styles
                // characters 11 to 14 (range 11 to 15).
                int end = start + keyword.length();
                SpannableString spanStr = new SpannableString(allString);
                spanStr.setSpan(new TextAppearanceSpan(mContext, R.style.or16N), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.nameLabel.setText(spanStr);
            }
        } else
            viewHolder.itemView.setVisibility(View.GONE);

        // Reattached on every populate so a recycled holder always reports taps for this item.
        viewHolder.mainView.setOnClickListener(itemClick);
    }

    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final View mainView;

        public ViewHolder(View mainView) {
            super(mainView);
            this.mainView = mainView.findViewById(R.id.search_keyword_freetext_listviewHolder);
            nameLabel = (TextView) mainView.findViewById(R.id.search_keyword_freetext_listviewLabel);
        }
    }
}
