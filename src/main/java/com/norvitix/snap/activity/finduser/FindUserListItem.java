/*
 * A list row for one user: the constructor turns the user's top photos into thumbnail URLs and
 * builds follow, profile and photo click listeners, and onPopulateViewHolder binds the name, up to
 * five photo slots, the photo count, the avatar and the follow button, then attaches those
 * listeners. The listeners read currentViewHolder, which only onPopulateViewHolder sets, so they
 * depend on the row having been bound first. Follow state is read from UserCache ahead of this
 * row's own copy of the user, both when drawing the button and when toggling it. The hosting
 * fragment's type picks the tracking labels and whether a photo tap can open the enlarge screen.
 */
package com.norvitix.snap.activity.finduser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.following.ProfileFollowingFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.ImageUrlBuilder;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.DialogHelper;
import unnamed.UserCache;
import unnamed.AuthSession;
import unnamed.UserSession;

public class FindUserListItem extends BaseListItem<FindUserListItem.ViewHolder> {

    /**
     * Set only by the six-string constructor, which leaves user null, so a row built that way
     * binds nothing in onPopulateViewHolder.
     */
    protected FindUserViewItem item;
    public UserModel user;
    private boolean showFollowButton = true; // By default, show the follow button
    /**
     * Thumbnail URLs in the same order as user.topPhotos, so index i in both lists refers to the
     * same photo; onPopulateViewHolder relies on this pairing when tagging slots.
     */
    private ArrayList<String> photoLinks = new ArrayList<>();
    private View.OnClickListener followClick;
    private View.OnClickListener userClick;
    private View.OnClickListener photoClick;
    /**
     * Holder from the most recent bind; the click listeners use it to reach the view context and
     * the follow button.
     */
    public ViewHolder currentViewHolder;

    public FindUserListItem(String userId, String username, String replies, String photoCount, String pointsEarned, String lastPhotoDate){
        item = new FindUserViewItem(userId, username, replies, photoCount, pointsEarned, lastPhotoDate);
    }

    public FindUserListItem(final Context context, UserModel userModel) {
        // Passes a null fragment, so tracking falls into the "sr: FB" and "FindUser.FB" branches
        // and photo taps open nothing, since null is not an OpenSnapSuperFragment; cityId 0 and a
        // null langCode go to followUser.
        this(context, userModel, null, 0, null, true);
    }

    public FindUserListItem(final Context context, UserModel userModel, Fragment fragment, final int cityId, final String langCode, boolean showFollowButton) {
        this(context, userModel, fragment, cityId, langCode, showFollowButton, null);
    }

    public FindUserListItem(final Context context, UserModel userModel, final Fragment fragment, final int cityId, final String langCode, boolean showFollowButton, final ProfileFollowerFragment.OnFragmentInteractionListener mListener) {
        this.showFollowButton = showFollowButton;
        user = userModel;
        // Assumes user and user.topPhotos are non-null; every photo gets a thumbnail URL here,
        // though at most five are shown.
        for (int i = 0; i < user.topPhotos.size(); i++) {
            PhotoModel photoModel = user.topPhotos.get(i);
            photoLinks.add(ImageUrlBuilder.getInstance(context).buildUrl(photoModel.PhotoUrl).url);
        }

        followClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = currentViewHolder.itemView.getContext();
                // The tracking label depends only on whether the row is hosted by the
                // suggested-user search fragment.
                if (fragment instanceof FindUserSuggestedFragment) {
                    Tracker.getInstance().trackEventWithLabel(context, "Find.User", "FollowUser", "sr: OR");
                } else {
                    Tracker.getInstance().trackEventWithLabel(context, "Find.User", "FollowUser", "sr: FB");
                }
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(context);
                } else {
                    // The cached copy may hold a newer follow state than this row's model, so it
                    // is copied in before flipping. Example: model false, cache true gives true,
                    // then the flip makes it false, which is an unfollow.
                    UserModel cachedUser = UserCache.getInstance().getUser(user.SnapUserId);
                    if (cachedUser != null) {
                        user.isFollowed = cachedUser.isFollowed;
                    }
                    user.isFollowed = !user.isFollowed;
                    // The button shows the new state at once, before followUser is called.
                    currentViewHolder.buttonFollow.setSelected(user.isFollowed);
                    // Receives the already flipped user, so the cache and request see the new
                    // state.
                    UserCache.getInstance().followUser(context, user, cityId, langCode);
                    // Reports the SSO id, not the snap id, with the new follow state.
                    if (mListener != null) {
                       mListener.onFollowButtonClicked(user.SSOUserId, user.isFollowed);
                    }
                }
            }
        };

        userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProfileFollowingFragment is tested before ProfileFollowerFragment; any other
                // host, including null, falls through to the find-user labels.
                if(fragment instanceof ProfileFollowingFragment) {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Profile.Following");
                } else if(fragment instanceof ProfileFollowerFragment) {
                    Tracker.getInstance().trackEvent(context, "Profile.Source", "Profile.Follower");
                } else  {
                    if (fragment instanceof FindUserSuggestedFragment) {
                        Tracker.getInstance().trackEvent(context, "Profile.Source", "FindUser.OR");
                    } else {
                        Tracker.getInstance().trackEvent(context, "Profile.Source", "FindUser.FB");
                    }
                }
                // Shadows the captured constructor context; the event above used the captured one,
                // while the intent starts from the bound row's view context.
                Context context = currentViewHolder.itemView.getContext();
                Intent profileActivityIntent = new Intent(context, ProfileActivity.class);
                profileActivityIntent.putExtra("sso_user_id", user.SSOUserId);
                profileActivityIntent.putExtra("snap_user_id", user.SnapUserId);
                context.startActivity(profileActivityIntent);
            }
        };
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPopulateViewHolder tags each photo slot with its PhotoModel; untagged views do
                // nothing.
                if (v.getTag() instanceof PhotoModel) {
                    PhotoModel photoModel = (PhotoModel) v.getTag();
                    int index = 0;
                    for (int i = 0; i < user.topPhotos.size(); i++) {
                        // Compares by identity, matching the exact object placed in the tag; if
                        // nothing matches, the enlarge screen opens at index 0.
                        if (user.topPhotos.get(i) == photoModel) {
                            index = i;
                            break;
                        }
                    }
                    Tracker.getInstance().trackEvent(context, "Find.User", "Enlarge.photo");
                    if (fragment instanceof OpenSnapSuperFragment) {
                        OpenSnapSuperFragment openSnapFragment = (OpenSnapSuperFragment) fragment;
                        // Uses fullUrl rather than the thumbnail url kept in photoLinks.
                        String url = ImageUrlBuilder.getInstance(context).buildUrl(photoModel.PhotoUrl).fullUrl;
                        openSnapFragment.startEnlargeActivity(v, url,
                                index, user.topPhotos, "Find.User", "Enlarge.photo", "", EnlargeActivity.ScrollAction.NONE);
                    }
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.finduser_list_item;
    }

    @Override
    protected FindUserListItem.ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(FindUserListItem.ViewHolder viewHolder) {
        // Stored before the null check, so listeners always see the latest holder even when
        // nothing else is bound.
        currentViewHolder = viewHolder;
        if (user == null) {
            return;
        }
        if (user.Username != null) {
            viewHolder.textVieUsername.setText(user.Username);
        }

        // Only the first five links get a slot; any beyond index 4 are skipped by the branches
        // below.
        if (photoLinks.size() > 0) {
            viewHolder.layoutTopPhotos.setVisibility(View.VISIBLE);
            for (int i = 0; i < photoLinks.size(); i++) {
                if (i == 0 ) {
                    viewHolder.imageView1.setImageUrl(photoLinks.get(i));
                    viewHolder.imageView1.setVisibility(View.VISIBLE);
                    viewHolder.imageView1.setTag(user.topPhotos.get(i));
                    viewHolder.imageView1.setOnClickListener(photoClick);
                } else if (i == 1){
                    viewHolder.imageView2.setImageUrl(photoLinks.get(i));
                    viewHolder.imageView2.setVisibility(View.VISIBLE);
                    viewHolder.imageView2.setTag(user.topPhotos.get(i));
                    viewHolder.imageView2.setOnClickListener(photoClick);
                } else if (i == 2){
                    viewHolder.imageView3.setImageUrl(photoLinks.get(i));
                    viewHolder.imageView3.setVisibility(View.VISIBLE);
                    viewHolder.imageView3.setTag(user.topPhotos.get(i));
                    viewHolder.imageView3.setOnClickListener(photoClick);
                } else if (i == 3){
                    viewHolder.imageView4.setImageUrl(photoLinks.get(i));
                    viewHolder.imageView4.setVisibility(View.VISIBLE);
                    viewHolder.imageView4.setTag(user.topPhotos.get(i));
                    viewHolder.imageView4.setOnClickListener(photoClick);
                } else if (i == 4 ){
                    viewHolder.imageView5.setImageUrl(photoLinks.get(i));
                    viewHolder.imageView5.setVisibility(View.VISIBLE);
                    viewHolder.imageView5.setTag(user.topPhotos.get(i));
                    viewHolder.imageView5.setOnClickListener(photoClick);
                }
            }
            // Hides the slots past the photo count, since the same holder may still show slots
            // from an earlier bind. Example: 2 links hide slots 3 to 5; with 5 or more nothing is
            // hidden.
            if (photoLinks.size() == 1) {
                viewHolder.imageView2.setVisibility(View.GONE);
                viewHolder.imageView3.setVisibility(View.GONE);
                viewHolder.imageView4.setVisibility(View.GONE);
                viewHolder.imageView5.setVisibility(View.GONE);
            } else if(photoLinks.size() == 2){
                viewHolder.imageView3.setVisibility(View.GONE);
                viewHolder.imageView4.setVisibility(View.GONE);
                viewHolder.imageView5.setVisibility(View.GONE);
            } else if (photoLinks.size() == 3) {
                viewHolder.imageView4.setVisibility(View.GONE);
                viewHolder.imageView5.setVisibility(View.GONE);
            } else if (photoLinks.size() == 4) {
                viewHolder.imageView5.setVisibility(View.GONE);
            }
        } else {
            // With no photos the whole strip is hidden, so the individual slot visibilities are
            // left as they were.
            viewHolder.layoutTopPhotos.setVisibility(View.GONE);
        }

        if (user.PhotoCount > 1) {
            // Text is the count followed by a space and a localized suffix, for example 12 gives
            // "12 " plus that string.
            viewHolder.textViewPhotoCount.setText(user.PhotoCount + " " + viewHolder.itemView.getResources().getString(R.string.find_user_photos_count));
        } else {
            viewHolder.textViewPhotoCount.setText(user.PhotoCount + " " + viewHolder.itemView.getResources().getString(R.string.find_user_photos_count));
        }

        viewHolder.imageViewAvatar.setUserModel(user);

        // A cached user overrides this row's follow flag, keeping rows in step with follows made
        // elsewhere.
        UserModel userModel = UserCache.getInstance().getUser(user.SnapUserId);
        if (userModel != null) {
            viewHolder.buttonFollow.setSelected(userModel.isFollowed);
        } else {
            viewHolder.buttonFollow.setSelected(user.isFollowed);
        }

        // No follow button on the signed-in user's own row, or when showFollowButton is false.
        // When there is no session user id, the button is shown unless showFollowButton is false.
        if (!showFollowButton || (!StringUtils.isEmpty(UserSession.getUserId()) && UserSession.getUserId().equals(user.SnapUserId))) {
            viewHolder.buttonFollow.setVisibility(View.GONE);
        } else {
            viewHolder.buttonFollow.setVisibility(View.VISIBLE);
        }

        // Listeners are attached on every bind so a reused holder always points at this row's
        // listeners.
        viewHolder.buttonFollow.setOnClickListener(followClick);
        viewHolder.layoutFindUser.setOnClickListener(userClick);
        viewHolder.textVieUsername.setOnClickListener(userClick);

    }

    /**
     * Looks up the row's child views once from finduser_list_item so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView textVieUsername;
        public final TextView textViewPhotoCount;
        public final Button buttonFollow;
        public final AvatarView imageViewAvatar;
        public final OpenSnapImageView imageView1;
        public final OpenSnapImageView imageView2;
        public final OpenSnapImageView imageView3;
        public final OpenSnapImageView imageView4;
        public final OpenSnapImageView imageView5;
        public final LinearLayout layoutTopPhotos;
        public final RelativeLayout layoutFindUser;

        public ViewHolder(View itemView) {
            super(itemView);
            textVieUsername  = (TextView) itemView.findViewById(R.id.finduser_list_item_username);
            textViewPhotoCount  = (TextView) itemView.findViewById(R.id.text_view_photo_count);
            buttonFollow           = (Button) itemView.findViewById(R.id.button_find_user_follow);
            imageViewAvatar       = (AvatarView) itemView.findViewById(R.id.image_view_avatar);
            imageView1        = (OpenSnapImageView) itemView.findViewById(R.id.finduser_list_item_image1);
            imageView2        = (OpenSnapImageView) itemView.findViewById(R.id.finduser_list_item_image2);
            imageView3        = (OpenSnapImageView) itemView.findViewById(R.id.finduser_list_item_image3);
            imageView4        = (OpenSnapImageView) itemView.findViewById(R.id.finduser_list_item_image4);
            imageView5        = (OpenSnapImageView) itemView.findViewById(R.id.finduser_list_item_image5);
            layoutTopPhotos   = (LinearLayout) itemView.findViewById(R.id.layout_top_photos);
            layoutFindUser    = (RelativeLayout) itemView.findViewById(R.id.layout_find_user);

        }

    }

}
