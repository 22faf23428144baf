/*
 * Inflates a layout holding the photo, a badge and a like-count label into this FrameLayout.
 * setUserModel loads the avatar URL and switches the badge on the user's IsCelebrity flag.
 * setLikeCount shows or hides the label depending on the text.
 */
package com.norvitix.snap.activity.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;

/**
 * A user's avatar picture with a badge for celebrities and an optional like-count label over it.
 */
public class AvatarView extends FrameLayout {
    private OpenSnapImageView mAvatarImageView;
    private ImageView mAvatarFlagView;
    private TextView mLikeCountLabel;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's views its children, so the findViewById calls
        // below find them; the layout must contain all three ids.
        LayoutInflater.from(context).inflate(R.layout.widgets_avatar_view, this, true);
        mAvatarImageView = (OpenSnapImageView) findViewById(R.id.widgets_avatar_image);
        mAvatarFlagView = (ImageView) findViewById(R.id.widgets_avatar_flag);
        mLikeCountLabel = (TextView) findViewById(R.id.widgets_avatar_like_count);
    }

    /**
     * These getters expose the inner views so callers can adjust them directly.
     */
    public OpenSnapImageView getAvatarImageView() {
        return mAvatarImageView;
    }

    public ImageView getAvatarFlagView() {
        return mAvatarFlagView;
    }

    /** Shows the user's avatar photo, and the badge when the user is a celebrity. */
    public void setUserModel(UserModel user) {
        // Passes the default avatar drawable as the placeholder for the URL.
        mAvatarImageView.setImageUrlPlaceholder(user.AvatarPhoto, R.drawable.widgets_avatar_default);
        if (user.IsCelebrity) {
            mAvatarFlagView.setImageResource(R.drawable.find_user_page_badge);
            mAvatarFlagView.setVisibility(VISIBLE);
        } else {
            // Hiding the badge for non-celebrities clears a badge left from an earlier user when
            // the view is reused.
            mAvatarFlagView.setVisibility(GONE);
        }
    }

    /** An empty text hides the label. */
    public void setLikeCount(String text) {
        mLikeCountLabel.setText(text);
        // A null text also hides the label.
        mLikeCountLabel.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }
}
