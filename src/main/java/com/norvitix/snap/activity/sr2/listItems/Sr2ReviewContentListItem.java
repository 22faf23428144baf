/*
 * Review body row that renders a review's full HTML in a WebView. Each bind turns escaped
 * line-break text into HTML breaks and loads the result as an in-memory page.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.webkit.WebView;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2ReviewContentListItem extends BaseListItem<Sr2ReviewContentListItem.ViewHolder> {

    private ReviewApiModel mReview;

    public Sr2ReviewContentListItem(ReviewApiModel review) {
        mReview =review;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_review_content_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // The pattern is the four characters backslash, r, backslash, n, not real control
        // characters. The replacement is written back into the review model, so later binds find
        // nothing left to replace.
        if(mReview.bodyCompleteHTML.contains("\\r\\n")){

            mReview.bodyCompleteHTML = mReview.bodyCompleteHTML.replace("\\r\\n","<br>");
        }
        // With a null base URL the page loads as about:blank, so relative links in the HTML have
        // nothing to resolve against.
        holder.webView.loadDataWithBaseURL(null,mReview.bodyCompleteHTML, "text/html","utf-8", null);

    }

    public static class ViewHolder extends ViewHolderBase {
        WebView webView;

        public ViewHolder(View view) {
            super(view);
            webView = (WebView)view.findViewById(R.id.web_view_review_content);
        }
    }
}
