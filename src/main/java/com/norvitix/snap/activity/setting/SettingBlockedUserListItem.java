/*
 * One row of the block list, showing a user's avatar, username and a checkbox. The base list item
 * takes the layout from getViewId, creates a holder, and fills it in onPopulateViewHolder. The
 * checked state lives on the item, not the holder, so a recycled view gets the right state at each
 * bind. SettingBlockedUserFragment reads isChecked to choose which users to unblock.
 */
package com.norvitix.snap.activity.setting;

import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.BaseListItem;

public class SettingBlockedUserListItem extends BaseListItem<SettingBlockedUserListItem.ViewHolder> {

	/**
	 * Selection state that unblockUsers reads and resets; it is kept across binds because views
	 * are recycled.
	 */
	public boolean isChecked = false;
	public UserModel user;
	/**
	 * Holder most recently bound to this item; null until the first bind.
	 */
	public SettingBlockedUserListItem.ViewHolder currentViewHolder;

	private ListItemClickListener<SettingBlockedUserListItem> settingBlockedUserListItemListItemClickListener;

	public SettingBlockedUserListItem(UserModel user) {
		this.user = user;
	}


	@Override
	protected int getViewId() {
		return R.layout.setting_blacklist_listitem;
	}

	@Override
	protected SettingBlockedUserListItem.ViewHolder onCreateViewHolder(View itemView) {
		// Holders are built with no click listener; only the checkbox reacts to touch.
		return new SettingBlockedUserListItem.ViewHolder(itemView, null);
	}

	@Override
	protected void onPopulateViewHolder(final SettingBlockedUserListItem.ViewHolder holder) {
		currentViewHolder = holder;
		// Avatar and username are filled only when the layout provides those views.
		if (holder.avatarImageView != null) {
			holder.avatarImageView.setUserModel(user);
		}
		if (holder.usernameLabel != null) {
			holder.usernameLabel.setText(user.Username);
		}
		// isChecked sets the checkbox on every bind; changes to the checkbox are written back to it.
		holder.checkBox.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {
				isChecked = check;
			}
		});
		holder.checkBox.setChecked(isChecked);
	}

	/**
	 * Non-static inner class; the three views are looked up once per holder and reused across
	 * binds.
	 */
	public class ViewHolder extends WaterfullViewHolder {

		public final AvatarView avatarImageView;
		public final CheckBox checkBox;
		public final TextView usernameLabel;

		public ViewHolder(View itemView, OnItemClickListener clickListener) {
			super(itemView, clickListener);
			avatarImageView = (AvatarView) itemView.findViewById(R.id.image_view_avatar);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_user_setting_blacklist_item);
			usernameLabel = (TextView) itemView.findViewById(R.id.textview_user_setting_blacklist_item);

		}
	}

}
