/*
 * Review rating row that shows five sub-scores of one review, each in its own text view. The
 * review is fixed at construction, and every bind writes all five values.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2ReviewRatingListItem extends BaseListItem<Sr2ReviewRatingListItem.ViewHolder> {

    private ReviewApiModel mReview;

    /**
     * The parameter shares the field's name, so the this prefix is needed to assign the field.
     */
    public Sr2ReviewRatingListItem(ReviewApiModel mReview) {
        this.mReview = mReview;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_review_detail_rating_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // scoreEnv goes to the decor view and scorePrice to the value-for-money view; taste,
        // service and hygiene match by name.
        holder.textViewDecor.setText(mReview.scoreEnv);
        holder.textViewTaste.setText(mReview.scoreTaste);
        holder.textViewService.setText(mReview.scoreService);
        holder.textViewValueForMoney.setText(mReview.scorePrice);
        holder.textViewHygiene.setText(mReview.scoreHygiene);

    }

    public static class ViewHolder extends ViewHolderBase {
            TextView textViewDecor;
            TextView textViewTaste;
            TextView textViewService;
            TextView textViewValueForMoney;
            TextView textViewHygiene;

        /**
         * Lookups happen once per holder; the order here differs from the field declarations, but
         * each id maps to the view of the same name.
         */
        public ViewHolder(View view) {
            super(view);
            textViewTaste = (TextView)view.findViewById(R.id.text_view_taste_score);
            textViewService = (TextView)view.findViewById(R.id.text_view_service_score);
            textViewDecor  = (TextView)view.findViewById(R.id.text_view_decor_score);
            textViewValueForMoney = (TextView)view.findViewById(R.id.text_view_value_for_money_score);
            textViewHygiene = (TextView)view.findViewById(R.id.text_view_hygiene_score);
        }
    }
}
