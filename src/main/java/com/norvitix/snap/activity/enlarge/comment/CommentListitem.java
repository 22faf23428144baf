/*
 * Binds one PhotoCommentModel to a comment row with an avatar, a label showing the username
 * followed by the body, and a status area. The username part of the label is a clickable span. The
 * span and the avatar both report to the profile listener, and the retry button reports to the
 * retry listener; each listener receives this item. loadStatus picks whether the loading spinner,
 * the retry button or the submit time is visible. The holder and adapter position from the latest
 * bind are kept in public fields.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;

import unnamed.BaseListItem;
import unnamed.TimeFormatter;

public class CommentListitem extends BaseListItem<CommentListitem.ViewHolder> {
    /**
     * Used to format the submit time and to resolve the username colour.
     */
    private Context context;

    public PhotoCommentModel commentModel;
    private View.OnClickListener userClick;
    public ViewHolder currentViewHolder;
    private ListItemClickListener<CommentListitem> retryItemClickListener;
    private ListItemClickListener<CommentListitem> profileItemClickListener;
    private View.OnClickListener retryClick;
    private View.OnClickListener profileClick;
    /**
     * Adapter position captured at each bind; it is not updated if rows move without this item
     * being rebound.
     */
    public int position;

    public CommentListitem(Context context, PhotoCommentModel commentModel, ListItemClickListener<CommentListitem> retryItemClickListener, ListItemClickListener<CommentListitem> profileItemClickListener) {
        super();
        this.context = context;
        this.commentModel = commentModel;
        this.retryItemClickListener = retryItemClickListener;
        this.profileItemClickListener = profileItemClickListener;
        // Both click wrappers are built once per item and reused on every bind; the null checks
        // let a caller omit either listener.
        retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentListitem.this.retryItemClickListener != null) {
                    CommentListitem.this.retryItemClickListener.onClickListener(CommentListitem.this);
                }
            }
        };

        profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentListitem.this.profileItemClickListener != null) {
                    CommentListitem.this.profileItemClickListener.onClickListener(CommentListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.enlarged_comment_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        // Records the position the holder reported at this bind.
        position = currentViewHolder.getPosition();
        holder.imageViewAvatar.setUserModel(this.commentModel.commentUser);
        holder.imageViewAvatar.setOnClickListener(userClick);
        if (commentModel != null) {
            SpannableString span = new SpannableString(commentModel.commentUser.Username + " " + commentModel.body);
            // The span covers exactly the username characters: username "ann" with body "hi" gives
            // "ann hi", and only indexes 0 to 3 ("ann") are clickable.
            span.setSpan(new UsernameClickableSpan(), 0, commentModel.commentUser.Username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentLabel.setText(span);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
            holder.contentLabel.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // All three status views are hidden first so a recycled holder keeps nothing from its
        // previous item; then exactly one branch below shows one of them.
        holder.timeLabel.setVisibility(View.GONE);
        holder.retryBtn.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.GONE);
        // loadStatus 1 shows the spinner, 2 shows the retry button, and any other value shows the
        // formatted SubmitTime.
        if (this.commentModel.loadStatus == 1) {
            holder.loadingView.setVisibility(View.VISIBLE);
        } else if (this.commentModel.loadStatus == 2) {
            holder.retryBtn.setVisibility(View.VISIBLE);
        } else {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.timeLabel.setText(TimeFormatter.formatTime(context, commentModel.SubmitTime));
        }

        // Listeners are set again on every bind because the holder may last have served another
        // item.
        holder.retryBtn.setOnClickListener(retryClick);
        holder.imageViewAvatar.setOnClickListener(profileClick);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final AvatarView imageViewAvatar;
        public final TextView contentLabel;
        public final TextView timeLabel;
        public final ImageView retryBtn;
        public final ProgressBarCircularIndeterminate loadingView;

        public ViewHolder(View view) {
            super(view);
            imageViewAvatar = (AvatarView) view.findViewById(R.id.comment_listitem_avatar);
            contentLabel = (TextView) view.findViewById(R.id.comment_listitem_content);
            timeLabel = (TextView) view.findViewById(R.id.comment_listitem_time);
            retryBtn = (ImageView) view.findViewById(R.id.comment_listitem_retry);
            loadingView = (ProgressBarCircularIndeterminate) view.findViewById(R.id.comment_listitem_loading);
        }
    }

    /**
     * Makes the username part of the label open the profile through the same listener as the
     * avatar.
     */
    class UsernameClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (CommentListitem.this.profileItemClickListener != null) {
                CommentListitem.this.profileItemClickListener.onClickListener(CommentListitem.this);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 重写updateDrawState方法
            // The span is drawn in the R.color.or colour with the underline removed, so the name
            // reads as styled text rather than a default link.
            ds.setColor(CommentListitem.this.context.getResources().getColor(R.color.or));
            ds.setUnderlineText(false);
        }
    }
}
