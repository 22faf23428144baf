/*
 * List row showing a promotion text with a book-now button; tapping either the row or the button
 * opens the stored table-map url in whatever activity handles a view intent. Both values are fixed
 * at construction and applied on each bind.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.StringUtils;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2InfoBookNowListItem extends BaseListItem<Sr2InfoBookNowListItem.ViewHolder> {

    private String promotion;

    private String tableMapUrl;

    public Sr2InfoBookNowListItem(String promotion, String tableMapUrl) {

        this.promotion = promotion;

        this.tableMapUrl = tableMapUrl;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_info_book_now_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {

        holder.textViewPromotion.setText(promotion);

        // One listener serves both the row and the button, so both taps behave the same. When
        // isEmpty reports the url empty the tap does nothing; otherwise the url is parsed into an
        // ACTION_VIEW intent and started from the row's own context.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(tableMapUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tableMapUrl));
                    holder.itemView.getContext().startActivity(intent);
                }

            }
        };
        holder.itemView.setOnClickListener(onClickListener);

        holder.buttonBookNow.setOnClickListener(onClickListener);
    }

    public static class ViewHolder extends ViewHolderBase {
        TextView textViewPromotion;
        Button buttonBookNow;
        public ViewHolder(View view) {
            super(view);
            textViewPromotion = (TextView)view.findViewById(R.id.text_view_book_now_text);
            buttonBookNow = (Button)view.findViewById(R.id.image_view_book_now_button);
        }
    }
}
