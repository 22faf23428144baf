/*
 * Review summary row showing the reviewer's avatar, a smile rating icon, the title with an
 * optional editor's-choice icon, the plain-text body and a styled name-and-time line. The
 * constructor builds the text styles, a reusable span builder and two click listeners once; each
 * bind fills the views from the review and reattaches those same listeners. A row tap reports this
 * item to the caller's listener, while an avatar tap opens the profile screen for the review's
 * first user.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter.ViewHolderBase;

public class Sr2ReviewListItem extends BaseListItem<Sr2ReviewListItem.ViewHolder> {

    private TextAppearanceSpan  mTextAppearanceSpanOrange;

    private ReviewApiModel mReview;

    /**
     * Kept so that bind can load the editor's-choice drawable and read the screen density.
     */
    private Context mContext;

    private ListItemClickListener<Sr2ReviewListItem> mListener;
    private TextAppearanceSpan  mTextAppearanceSpanBlack;
    private TextAppearanceSpan  mTextAppearanceSpanGray;
    /**
     * Shared across binds and cleared at the start of each one, so the name-and-time line never
     * carries text from a previous review.
     */
    private SpannableStringBuilder mSpannableStringBuilder;

    private View.OnClickListener mReviewClickListener;
    private View.OnClickListener mAvatarClickListener;

    public Sr2ReviewListItem(ReviewApiModel review, final Context context, ListItemClickListener<Sr2ReviewListItem> listener) {
        mReview = review;
        mContext = context;
        mListener = listener;

        // Styles are created once per item and reused on every bind: the Black span styles the
        // username and the Gray span the submit time.
        mTextAppearanceSpanBlack = new TextAppearanceSpan(context, R.style.dgy14N);
        mTextAppearanceSpanGray = new TextAppearanceSpan(context, R.style.lgy14N);
        mSpannableStringBuilder = new SpannableStringBuilder();

        mReviewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is called unchecked, so it must be non-null.
                mListener.onClickListener(Sr2ReviewListItem.this);
            }
        };

        mAvatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check makes a review with no users ignore avatar taps; otherwise the
                // profile screen receives both ids of the first user as extras.
                if (mReview.users.size() > 0) {
                    UserModel user = mReview.users.get(0);
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("sso_user_id", user.SSOUserId);
                    intent.putExtra("snap_user_id", user.SnapUserId);
                    context.startActivity(intent);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_review_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewItem) {
        return new ViewHolder(viewItem);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.textViewContent.setText(mReview.bodyNoHTML);
        // Binding needs at least one user, since users.get(0) is read unguarded here and further
        // down.
        holder.textViewTime.setText(mReview.users.get(0).Username + " " + mReview.submitTime);
        holder.avatarImageView.setUserModel(mReview.users.get(0));

        // A scoreSmile of -1 shows the cry icon, 1 shows the smile icon, and any other value, such
        // as 0 or 2, shows the ok icon.
        switch (mReview.scoreSmile) {
            case -1:
                holder.imageViewReviewStatus.setImageResource(R.drawable.p_sr2_review_cry);
                break;
            case 1:
                holder.imageViewReviewStatus.setImageResource(R.drawable.p_sr2_review_smile);
                break;
            default:
                holder.imageViewReviewStatus.setImageResource(R.drawable.p_sr2_review_ok);
                break;

        }

        // Clearing first stops the appended pieces from piling up across binds of a recycled view.
        holder.textViewTitle.setText("");
        // editorChoice must be non-null, and only the exact string "1" adds the icon.
        if (mReview.editorChoice.equals("1")) {
            Drawable d = mContext.getResources().getDrawable(R.drawable.p_sr2_review_icon_editor_choice) ;
            // The icon is 16dp tall, converted to pixels, and keeps its aspect ratio: at density
            // 2.0 the height is 32px, and a 40x20 intrinsic image gets a width of 32 * 2 = 64px.
            float height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
            float width = height * ((float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight());

            // The placeholder character is drawn as the editor's choice icon
            SpannableString ss = new SpannableString("-") ;
            d.setBounds(0,0, (int)width, (int)height);
            // The span covers the single placeholder character, index 0 to 1; the space appended
            // after it separates the icon from the title.
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            holder.textViewTitle.append(ss);
            holder.textViewTitle.append(" ") ;
        }
        holder.textViewTitle.append(mReview.title);

        mSpannableStringBuilder.clear();
        mSpannableStringBuilder.append(mReview.users.get(0).Username);
        // The start index is the builder length minus the name length: with an empty builder and a
        // name of length 3, the span covers 0 to 3.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack, mSpannableStringBuilder.length() - mReview.users.get(0).Username.length(), mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.append(" ");

        mSpannableStringBuilder.append(mReview.submitTime);
        // The same rule applies to the time: after a name of 3, a space of 1 and a 10-character
        // time, the length is 14 and the span covers 4 to 14.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanGray, mSpannableStringBuilder.length() - mReview.submitTime.length(), mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This replaces the plain name-and-time text set earlier in the bind with the styled
        // version.
        holder.textViewTime.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);

        // The listener objects built in the constructor are reattached on each bind, so no new
        // listeners are created per bind.
        holder.itemView.setOnClickListener(mReviewClickListener);
        holder.avatarImageView.setOnClickListener(mAvatarClickListener);
    }

    public static class ViewHolder extends ViewHolderBase {
        AvatarView avatarImageView;
        ImageView imageViewReviewStatus;
        TextView textViewTitle;
        TextView textViewContent;
        TextView textViewTime;

        public ViewHolder(View view) {
            super(view);
            avatarImageView = (AvatarView)view.findViewById(R.id.image_view_avatar);

            textViewTitle = (TextView)view.findViewById(R.id.text_view_review_title);
            textViewContent = (TextView)view.findViewById(R.id.text_view_review_content);
            textViewTime = (TextView)view.findViewById(R.id.text_view_review_name_time);

            imageViewReviewStatus = (ImageView)view.findViewById(R.id.image_view_review_status);

        }
    }
}
