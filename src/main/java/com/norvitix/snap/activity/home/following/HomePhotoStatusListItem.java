/*
 * Shows one pending photo upload as a row in a list. The row holds the current user's avatar and
 * name, the request's dish name and caption, and a thumbnail read from the local thumbnail
 * directory. The thumbnail is drawn blurred until the task's status is "finish". Whether a spinner
 * or a retry button shows is decided from the upload service's running flag and the task's status
 * and queueStatus. A retry tap hands the item to the listener given at construction and switches
 * the row straight back to the spinner.
 */
package com.norvitix.snap.activity.home.following;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoBlurTransformation;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;

import unnamed.BaseListItem;
import unnamed.ItemListAdapter;
import unnamed.PhotoUploadTask;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.UserSession;

public class HomePhotoStatusListItem extends BaseListItem<HomePhotoStatusListItem.ViewHolder> {
    private static final String TAG = "HomePhotoStatusListItem";
    /**
     * The upload task this row renders; onPopulateViewHolder reads its request, status,
     * queueStatus and fileName on every bind.
     */
    public PhotoUploadTask photoTask;

    public interface PhotoStatusListItemListener {
        public void onRetry(HomePhotoStatusListItem item);
    }

    /**
     * Called from the retry button's click handler, so it must be non-null by the time a user can
     * tap retry.
     */
    private PhotoStatusListItemListener mListener;

    public HomePhotoStatusListItem(PhotoUploadTask task, PhotoStatusListItemListener listener) {
        photoTask = task;
        mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.home_photo_status_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View nextView) {
        return new ViewHolder(nextView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // Avatar and name come from the session rather than the task, so every row shows whoever
        // is signed in now.
        holder.avatarImageView.getAvatarImageView().setImageUrl(UserSession.getAvatarUrl());
        holder.usernameLabel.setText(UserSession.getUsername());

        // Everything below needs both the task and its request, and a bind without them only logs
        // an error and leaves the views untouched.
        if(photoTask != null && photoTask.request != null){
            // The dish and caption labels are only ever made visible here; nothing in this method
            // hides them again when the field is empty.
            if(!StringUtils.isEmpty(photoTask.request.dishName)){
                holder.dishLabel.setText(photoTask.request.dishName);
                holder.dishLabel.setVisibility(View.VISIBLE);
            }
            if(!StringUtils.isEmpty(photoTask.request.caption)){
                holder.captionLabel.setText(photoTask.request.caption);
                holder.captionLabel.setVisibility(View.VISIBLE);
            }

            // The spinner shows only when the service is running, the status is not
            // "failed_unresumable", and queueStatus is "start", all compared ignoring case. For
            // example, running plus status "uploading" plus queue "START" gives the spinner.
            // status and queueStatus must be non-null, since equalsIgnoreCase is called on them.
            if(AzureStorageHelperService.isRunning && !photoTask.status.equalsIgnoreCase("failed_unresumable") && (photoTask.queueStatus.equalsIgnoreCase("start"))){
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.buttonRetry.setVisibility(View.GONE);
            }else if(photoTask.queueStatus.equalsIgnoreCase("stop") || photoTask.status.equalsIgnoreCase("failed_unresumable")){
                holder.progressBar.setVisibility(View.GONE);
                holder.buttonRetry.setVisibility(View.VISIBLE);
            }

            holder.buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the row optimistically shows the spinner
                    // without waiting for the task's state to change.
                    mListener.onRetry(HomePhotoStatusListItem.this);
                    holder.buttonRetry.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            });

            // The directory prefix and file name are joined as-is, with no separator added.
            String thumbnailPath = StoragePaths.modifyThumbDir + photoTask.fileName;

            // This check is case-sensitive, unlike the two above, and on a match it overrides
            // whatever they chose by hiding both the spinner and retry.
            if(photoTask.status.equals("finish")){
                holder.progressBar.setVisibility(View.GONE);
                holder.buttonRetry.setVisibility(View.GONE);
                holder.imageView.setImageFile(new File(thumbnailPath));
            } else {
                // Not yet uploaded: show the thumbnail blurred
                float blurRadius = 25f;
                holder.imageView.setImageFile(new File(thumbnailPath), new PicassoBlurTransformation(holder.itemView.getContext(), blurRadius));
            }
        }else{
          Log.e(TAG, "HomePhotoStatusListItem populate view with null photoTask");
        }
    }

    public class ViewHolder extends ItemListAdapter.ViewHolderBase {
        public final TextView poiLabel;
        public final TextView dishLabel;
        public final TextView usernameLabel;
        /**
         * Fixed at null and never looked up from the layout.
         */
        public final TextView priceLabel = null;
        public final TextView captionLabel;
        public final AvatarView avatarImageView;
        public final OpenSnapImageView imageView;
        public final View viewMask;
        public final ProgressBarCircularIndeterminate progressBar;
        public final Button buttonRetry;

        public ViewHolder(View nextView) {
            super(nextView);
            poiLabel = (TextView)nextView.findViewById(R.id.photo_item_poi_label);
            dishLabel = (TextView)nextView.findViewById(R.id.photo_item_dish_label);
            usernameLabel = (TextView)nextView.findViewById(R.id.photo_item_userName_label);
            captionLabel = (TextView)nextView.findViewById(R.id.photo_item_caption_label);
            avatarImageView = (AvatarView)nextView.findViewById(R.id.photo_item_avatar_view);
            imageView = (OpenSnapImageView)nextView.findViewById(R.id.photo_item_imageview);
            viewMask = nextView.findViewById(R.id.view_mask);
            progressBar = (ProgressBarCircularIndeterminate) nextView.findViewById(R.id.progress_upload_photo);
            buttonRetry = (Button) nextView.findViewById(R.id.button_retry_upload);
        }
    }
}
