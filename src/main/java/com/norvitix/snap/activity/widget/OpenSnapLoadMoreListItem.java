/*
 * Abstract load-more footer for the list. While isRetryEnabled is false, it shows a progress
 * spinner and, through LoadingListener, asks the subclass to load via onLoading. After
 * showRetryButton(true), it shows an enabled retry button instead and stops those onLoading calls.
 * Pressing retry hides the button again and calls onRetryPressed, so the subclass decides whether
 * loading resumes or fails again.
 */
package com.norvitix.snap.activity.widget;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.cn.R;

import unnamed.LoadingItem;

public abstract class OpenSnapLoadMoreListItem extends LoadingItem {
    View.OnClickListener mRetryListener = null;
    /**
     * Chooses between the spinner and the button in onPopulateViewHolder, and gates onLoading in
     * LoadingListener.
     */
    public boolean isRetryEnabled = false;
    public OpenSnapLoadMoreListItem() {
        super(R.layout.loading_listitem, new LoadingListener());
        mRetryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the callback, so a rebind shows the spinner again and
                // the onLoading calls resume.
                showRetryButton(false);
                onRetryPressed(OpenSnapLoadMoreListItem.this);
            }
        };
    }

    protected void onFinishLoading(OpenSnapLoadMoreListItem item) {

    }

    /**
     * notifyDataSetChanged rebinds every row, so the footer redraws with the new state; while the
     * item has no adapter, only the flag changes.
     */
    public void showRetryButton(boolean show) {
        isRetryEnabled = show;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Behaves the same as showRetryButton(true).
     */
    public void showRetryButton() {
        isRetryEnabled = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        // The item layout must contain both the progress bar id and the retry button id, because
        // they are looked up here once per holder.
        return new OpenSnapLoadMoreListItem.Holder(view,
                (ProgressBarCircularIndeterminate)view.findViewById(R.id.ProgressBarCircularIndeterminate),
                (Button)view.findViewById(R.id.button_retry));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        // Base population runs before the state settings below, so those visibility settings are
        // the last applied; the full-span line above stretches the footer across every grid
        // column.
        super.onPopulateViewHolder(holder);
        ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setOnClickListener( mRetryListener);
        // Hidden views use INVISIBLE rather than GONE, so the footer keeps its size when it
        // switches between spinner and button.
        if (isRetryEnabled) {
            ((OpenSnapLoadMoreListItem.Holder) holder).progressBar.setVisibility(View.INVISIBLE);
            ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setVisibility(View.VISIBLE);
            ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setEnabled(true);
            ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setClickable(true);
        } else {
            ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setVisibility(View.INVISIBLE);
            ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setEnabled(false);
            ((OpenSnapLoadMoreListItem.Holder) holder).retryButton.setClickable(false);
            ((OpenSnapLoadMoreListItem.Holder) holder).progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void onLoading(OpenSnapLoadMoreListItem item);
    protected abstract void onRetryPressed(OpenSnapLoadMoreListItem item);

    static class Holder extends LoadingItem.ViewHolder {
        public Button retryButton = null;
        public ProgressBarCircularIndeterminate progressBar;

        public Holder(View view, ProgressBarCircularIndeterminate progressBar, Button retryButton) {
            super(view);
            this.retryButton = retryButton;
            this.progressBar = progressBar;
        }
    }

    static class LoadingListener extends Listener {

        private LoadingListener() {
        }

        @Override
        protected boolean onLoading(LoadingItem loadingItem) {
            // The cast holds because this listener's private constructor is called only from this
            // class's constructor, which hands it to its own base.
            OpenSnapLoadMoreListItem item = (OpenSnapLoadMoreListItem) loadingItem;
            try {
                // Exceptions from the subclass's onLoading are printed and swallowed, so they do
                // not propagate out of the loading item.
                if (!item.isRetryEnabled) item.onLoading(item);
            }catch ( Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected boolean onLoadingInBackground(LoadingItem loadingItem) {
            return false;
        }

        @Override
        protected void onFinishLoading(LoadingItem loadingItem) {
            OpenSnapLoadMoreListItem item = (OpenSnapLoadMoreListItem) loadingItem;

            // Forwards to the overridable hook, which does nothing by default.
            item.onFinishLoading(item);

        }
    }

}
