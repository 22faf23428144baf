/*
 * Builds one avatar entry of a list: it binds a user model, an optional like count and a click
 * action onto an AvatarView inside a RecyclerView view holder. The base class supplies the layout,
 * creates the holder and then calls the populate step, which also stores the holder so the profile
 * click can get a Context from it.
 */
package com.norvitix.snap.activity.enlarge;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.BaseListItem;

public class AvatarListitem extends BaseListItem<AvatarListitem.ViewHolder> {
    public UserModel user;
    private String likeCount = "";
    private View.OnClickListener userClick;
    public ViewHolder currentViewHolder;

    /**
     * Count entry: the user model is empty and clicks go to the caller's listener.
     */
    public AvatarListitem(String likeCount, View.OnClickListener l) {
        user = new UserModel();
        this.likeCount = likeCount;
        userClick = l;
    }

    /**
     * User entry: a click opens ProfileActivity with the user's SSO and snap ids, taking the
     * Context from the holder stored by the last populate call.
     */
    public AvatarListitem(UserModel user) {
        this.user = user;

        userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = currentViewHolder.itemView.getContext();
                final Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("sso_user_id", AvatarListitem.this.user.SSOUserId);
                intent.putExtra("snap_user_id", AvatarListitem.this.user.SnapUserId);
                context.startActivity(intent);
            }
        };
    }


    @Override
    protected int getViewId() {
        return R.layout.enlarged_like_avatar_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        this.currentViewHolder = viewHolder;
        viewHolder.imageViewAvatar.setUserModel(user);

        // A non-empty count gets a plus sign, so "12" shows "+12"; an empty one clears the label,
        // so a reused view keeps no earlier count.
        if (!likeCount.isEmpty()) {
            viewHolder.imageViewAvatar.setLikeCount("+" + likeCount);
        } else {
            viewHolder.imageViewAvatar.setLikeCount("");
        }

        viewHolder.imageViewAvatar.setOnClickListener(userClick);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final AvatarView imageViewAvatar;

        public ViewHolder(View v) {
            super(v);
            imageViewAvatar = (AvatarView) v.findViewById(R.id.image_view_avatar);
        }
    }
}
