/*
 * Footer row of the comment list that offers to load more comments. The status field picks which
 * one of three controls is visible: the load-more button, a spinner or a retry button. Both
 * buttons call the same listener with null and at once switch the row to the spinner, without
 * changing status. Status changes only through setShowStatus, so a later rebind shows whatever
 * status was last set there.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;

public class CommentLoadMoreListitem extends BaseListItem<CommentLoadMoreListitem.ViewHolder> {

    /**
     * Raw listener type; it is always called with null rather than with this item.
     */
    private ListItemClickListener loadmoreListItemClickListener;
    public ViewHolder currentViewHolder;

    public enum Status {
        Normal, Loading, Fail
    }

    public Status status;

    public CommentLoadMoreListitem(ListItemClickListener loadmoreListItemClickListener) {
        super();
        this.loadmoreListItemClickListener = loadmoreListItemClickListener;
        this.status = Status.Normal;
    }

    /**
     * Only stores the value; the views change at the next onPopulateViewHolder.
     */
    public void setShowStatus(Status status) {
        this.status = status;
    }


    @Override
    protected int getViewId() {
        return R.layout.enlarged_comment_loadmore_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;

        // Retry and spinner start hidden; the status branch below then sets all three views.
        holder.retryButton.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.loadmoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadmoreListItemClickListener != null) {
                    loadmoreListItemClickListener.onClickListener(null);
                }
                // This switches the views locally while status stays as it was, so a rebind before
                // setShowStatus is called brings back the view for the old status.
                holder.retryButton.setVisibility(View.INVISIBLE);
                holder.loadmoreBtn.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        });
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadmoreListItemClickListener != null) {
                    loadmoreListItemClickListener.onClickListener(null);
                }
                holder.retryButton.setVisibility(View.INVISIBLE);
                holder.loadmoreBtn.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Normal shows the load-more button, Loading the spinner and Fail the retry button; a null
        // status leaves retry and spinner hidden and the load-more button as the holder last had
        // it.
        if (this.status == Status.Normal) {
            holder.loadmoreBtn.setVisibility(View.VISIBLE);
            holder.retryButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (this.status == Status.Loading) {
            holder.loadmoreBtn.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (this.status == Status.Fail) {
            holder.loadmoreBtn.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final Button loadmoreBtn;
        public final ProgressBarCircularIndeterminate progressBar;
        public final Button retryButton;

        public ViewHolder(View view) {
            super(view);
            loadmoreBtn = (Button) view.findViewById(R.id.comment_loadmore_btn);
            progressBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.ProgressBarCircularIndeterminate);
            retryButton = (Button) view.findViewById(R.id.button_retry);
            // The retry button is enabled explicitly when the holder is created.
            retryButton.setEnabled(true);
        }
    }
}
