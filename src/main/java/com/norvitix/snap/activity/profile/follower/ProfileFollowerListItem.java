/*
 * A list row that binds a UserModel's avatar, username, photo count and follow state into
 * profile_follower_listitem. Follow-button taps go to the listener given at construction, with the
 * row itself as the argument. The item keeps the last view holder it populated in
 * currentViewHolder.
 */
package com.norvitix.snap.activity.profile.follower;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.BaseListItem;

public class ProfileFollowerListItem extends BaseListItem<ProfileFollowerListItem.ViewHolder> {

    /**
     * Read again on each populate, so a change to isFollowed shows the next time the row is bound.
     */
    public UserModel user;
    private ListItemClickListener<ProfileFollowerListItem> mFollowButtonClickListener;
    public ViewHolder currentViewHolder;

    public ProfileFollowerListItem(UserModel user, ListItemClickListener<ProfileFollowerListItem> followButtonClickListener) {
        this.user = user;
        mFollowButtonClickListener = followButtonClickListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.profile_follower_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        // The holder is given no item-click listener.
        return new ViewHolder(itemView, null);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        // The avatar, username and count views are null-checked, but the follow button is not, so
        // the layout must contain button_profile_user_follow or populating throws
        // NullPointerException.
        if (viewHolder.avatarImageView != null) {
            viewHolder.avatarImageView.setUserModel(user);
        }

        Button followBtn = currentViewHolder.followBtn;

        if (viewHolder.usernameLabel != null) {
            viewHolder.usernameLabel.setText(user.Username);
        }

        if (viewHolder.photoCountLabel != null) {
            // Concatenating with "" turns the count into text, for example 42 becomes "42".
            // Passing the int itself would make setText treat it as a string resource id.
            viewHolder.photoCountLabel.setText("" + user.PhotoCount);
        }

        // The button's selected state mirrors user.isFollowed.
        currentViewHolder.followBtn.setSelected(user.isFollowed);
        currentViewHolder.followBtn.setOnClickListener(followClick);
    }

    /**
     * One listener instance per item, reused on every bind. It passes the item itself, so the
     * callback can read user.
     */
    private final View.OnClickListener followClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mFollowButtonClickListener != null) {
                mFollowButtonClickListener.onClickListener(ProfileFollowerListItem.this);
            }
        }
    };

    /**
     * An inner class that looks up the avatar, follow button, username and photo count views by id
     * once, when the holder is created.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final AvatarView avatarImageView;
        public final Button followBtn;
        public final TextView usernameLabel;
        public final TextView photoCountLabel;

        public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            this.avatarImageView = (AvatarView) itemView.findViewById(R.id.image_view_avatar);
            this.followBtn = (Button) itemView.findViewById(R.id.button_profile_user_follow);
            this.usernameLabel = (TextView) itemView.findViewById(R.id.profile_follow_item_username);
            this.photoCountLabel = (TextView) itemView.findViewById(R.id.text_view_photo_count);
        }

    }

}
