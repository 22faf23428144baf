/*
 * Holds one photo cell of the profile home-cooking grid and binds its PhotoModel into the shared
 * photo list layout, hiding most labels and showing the dish name in the username slot. Touches on
 * the image go through a gesture detector. A confirmed single tap hands this item to the click
 * listener the fragment supplied, while a double tap or a click on the like icon toggles the like.
 * For like state, PhotoLikeManager's cached value wins over the model's flag, both when binding
 * and when toggling. currentViewHolder is set on each bind and used by changeLikeStatus and the
 * fragment, so both need the item to have been bound first.
 */
package com.norvitix.snap.activity.profile.homeCooking;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.AuthSession;
import unnamed.BaseListItem;
import unnamed.DialogHelper;
import unnamed.ImageUrlBuilder;
import unnamed.PhotoLikeManager;
import unnamed.StringUtils;
import unnamed.ViewAnimator;

public class ProfileHomeCookingListItem extends BaseListItem<ProfileHomeCookingListItem.ViewHolder> {

    /**
     * Built once from model.PhotoUrl in the constructor and reused on every bind.
     */
    private final String photoUrl;
    private View.OnTouchListener photoTouchListener;
    private GestureDetector photoGestureDetector;
    private Context context;
    public final PhotoModel model;
    ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener;
    /**
     * The holder from the latest bind; the fragment reads its image view for the enlarge screen,
     * and changeLikeStatus updates its icons.
     */
    ViewHolder currentViewHolder;

    private View.OnClickListener likeClickListener;

    public ProfileHomeCookingListItem(Context context, PhotoModel model, ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener) {
        this.context = context;
        this.model = model;
        this.photoOnClickListener = photoOnClickListener;
        photoUrl = ImageUrlBuilder.getInstance(context).buildUrl(model.PhotoUrl).url;
        // Sets the pressed state on down and clears it on up or cancel, then feeds every event to
        // the gesture detector. Returning true keeps the whole gesture, so the detector also sees
        // the up events it needs.
        photoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setPressed(true);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        view.setPressed(false);
                        view.invalidate();
                        break;
                    }
                }
                // The detector is assigned later in the constructor, but touches can only arrive
                // after a bind attaches this listener.
                photoGestureDetector.onTouchEvent(event);
                return true;
            }
        };

        photoGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                super.onSingleTapConfirmed(e);
                if (ProfileHomeCookingListItem.this.photoOnClickListener != null)
                    ProfileHomeCookingListItem.this.photoOnClickListener.onClickListener(ProfileHomeCookingListItem.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                super.onDoubleTap(e);

                // A guest gets the login dialog, and the like state stays unchanged.
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(context);
                    return false;
                }
                changeLikeStatus();
                return true;
            }
        });
        // The like icon runs the same toggle as a double tap on the photo.
        likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLikeStatus();
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.snap_photo_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View parent) {
        return new ViewHolder(parent);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;

        // POI and Dish labels
        holder.poiLabel.setVisibility(View.GONE);
        holder.dishLabel.setVisibility(View.GONE);

        // Hide the avatar
        holder.avatarImageView.setVisibility(View.GONE);

        // Caption label
        holder.captionLabel.setVisibility(View.GONE);

        // Dish name shown in the username label
        if (!StringUtils.isEmpty(model.DishName)) {
            holder.usernameLabel.setText(model.DishName);
            holder.usernameLabel.setVisibility(View.VISIBLE);
            holder.layoutProfileInfo.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.VISIBLE);
        } else {
            holder.layoutProfileInfo.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.GONE);
        }

        // The separator line is shown only when the place or dish label is visible.
        if (holder.poiLabel.getVisibility() == View.GONE && holder.dishLabel.getVisibility() == View.GONE) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }

        // A count of zero or below hides the count text.
        if (model.LikeCount > 0) {
            holder.textViewLikeCount.setText(String.valueOf(model.LikeCount));
            holder.textViewLikeCount.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLikeCount.setVisibility(View.GONE);
        }
        // A rating of 0 or below hides the read-only rating bar.
        if (model.Rating > 0) {
            holder.ratingBar.setRating(model.Rating);
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }
        // A cached state overrides the model. For example, a cache saying liked with IsLikedPhoto
        // false still shows the "on" icon.
        Boolean isLiked = PhotoLikeManager.getInstance().getLikeState(model.SnapPhotoId);
        if (isLiked != null) {
            if (isLiked)
                holder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_on);
            else
                holder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_off);
        } else {
            if (model.IsLikedPhoto)
                holder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_on);
            else
                holder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_off);
        }
        holder.imageView.setImageUrl(photoUrl);
        // Listeners are set again on each bind because the holder's views may have shown another
        // item before.
        holder.imageView.setOnTouchListener(photoTouchListener);
        holder.imageViewLike.setOnClickListener(likeClickListener);
    }

    /**
     * Looks up the layout's views once per holder; priceLabel is always null.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final TextView poiLabel;
        public final TextView dishLabel;
        public final TextView usernameLabel;
        public final TextView priceLabel = null;
        public final TextView captionLabel;

        public final AvatarView avatarImageView;
        public final OpenSnapImageView imageView;

        private final ImageView imageViewLike;
        private final TextView textViewLikeCount;

        public final ImageView imageViewLikeAnim;

        public final RelativeLayout layoutProfileInfo;
        private final View viewLine;
        private final SnapRatingBar ratingBar;

        public ViewHolder(View parent) {
            super(parent);
            poiLabel = (TextView) parent.findViewById(R.id.photo_item_poi_label);
            dishLabel = (TextView) parent.findViewById(R.id.photo_item_dish_label);
            usernameLabel = (TextView) parent.findViewById(R.id.photo_item_userName_label);
            captionLabel = (TextView) parent.findViewById(R.id.photo_item_caption_label);
            avatarImageView = (AvatarView) parent.findViewById(R.id.photo_item_avatar_view);
            imageView = (OpenSnapImageView) parent.findViewById(R.id.photo_item_imageview);
            imageViewLike = (ImageView) parent.findViewById(R.id.image_view_photo_like);
            textViewLikeCount = (TextView) parent.findViewById(R.id.text_view_like_count);

            imageViewLikeAnim = (ImageView) parent.findViewById(R.id.image_view_like_anim);
            layoutProfileInfo = (RelativeLayout) parent.findViewById(R.id.layout_profile_info);
            viewLine = parent.findViewById(R.id.view_line_poi_dish);
            ratingBar = (SnapRatingBar) parent.findViewById(R.id.rating_bar);
            // The rating bar only shows the value and doesn't take clicks.
            ratingBar.setClickable(false);
        }
    }

    /**
     * The model is first synced from the cache, then the icon changes at once, before the service
     * call. For example, with the cache empty and IsLikedPhoto false: the animation plays, the
     * icon turns "on", the flag becomes true, and like is called.
     */
    private void changeLikeStatus() {
        Boolean isLiked = PhotoLikeManager.getInstance().getLikeState(model.SnapPhotoId);
        if (isLiked != null)
            model.IsLikedPhoto = isLiked;
        if (model.IsLikedPhoto)
            currentViewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_off);
        else {
            // Animation
            ViewAnimator.animate(currentViewHolder.imageViewLikeAnim, 250, 250, 250);
            currentViewHolder.imageViewLike.setImageResource(R.drawable.a_common_icon_like_count_on);
        }

        // The flag flips before the call, so the branch below sends the new state.
        model.IsLikedPhoto = !model.IsLikedPhoto;

        // service call
        if (model.IsLikedPhoto) {
            PhotoLikeManager.getInstance().like(context, model);
        } else {
            PhotoLikeManager.getInstance().unlike(context, model);
        }
    }
}
