/*
 * Renders one upload task as a row in the shared activity list layout, showing a thumbnail, a
 * two-line styled text of status and relative time, and a retry button. The status text, progress
 * indicator and button visibility are chosen from whether the upload service is running, the
 * task's status and its queue status. Retry and long-press actions are passed on to listeners
 * supplied by the owning fragment. One SpannableStringBuilder and two spans are reused across
 * binds, and the builder is cleared at the start of each bind.
 */
package com.norvitix.snap.activity.activities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.cn.R;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BaseListItem;
import com.squareup.picasso.Picasso;
import unnamed.PhotoUploadTask;
import unnamed.StoragePaths;

public class ActivitiesPhotoStatusListItem extends BaseListItem<ActivitiesActivityListItem.ViewHolder> {

    /**
     * Public because the fragment swaps in a fresh task during sync. Each bind reads it again, so
     * a rebind reflects the latest state.
     */
    public PhotoUploadTask photoTask;
    private Context mContext;
    private Date mDate;
    /**
     * Parses createdTime. Locale.US keeps the digit and field parsing independent of the device
     * locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private final PhotoStatusListItemListener mListener;
    private final ListItemClickListener<ActivitiesPhotoStatusListItem> mLongItemClickListener;

    private final SpannableStringBuilder mSpannableStringBuilder;
    private final TextAppearanceSpan mTextAppearanceSpanBlack;
    private final TextAppearanceSpan mTextAppearanceSpanGray;


    public ActivitiesPhotoStatusListItem(Context mContext, PhotoUploadTask photoTask, PhotoStatusListItemListener listener, ListItemClickListener<ActivitiesPhotoStatusListItem> longItemClickListener) {
        this.photoTask = photoTask;
        this.mContext = mContext;
        this.mDate = new Date();
        this.mListener = listener;
        this.mLongItemClickListener = longItemClickListener;
        mSpannableStringBuilder = new SpannableStringBuilder();
        mTextAppearanceSpanBlack = new TextAppearanceSpan(mContext, R.style.BlackBold14SP);
        mTextAppearanceSpanGray = new TextAppearanceSpan(mContext, R.style.Gray14Sp);
    }

    @Override
    protected int getViewId() {
        return R.layout.activities_activity_listitem;
    }

    @Override
    protected ActivitiesActivityListItem.ViewHolder onCreateViewHolder(View convertView) {
        ActivitiesActivityListItem.ViewHolder holder = new ActivitiesActivityListItem.ViewHolder(convertView);

        // Turns the layout's approve button into a retry button.
        holder.buttonApprove.setBackgroundResource(R.drawable.selector_button_retry);
        holder.buttonApprove.setText(R.string.home_upload_retry);
        holder.buttonApprove.setEnabled(true);
        return new ActivitiesActivityListItem.ViewHolder(convertView);
    }

    @Override
    protected void onPopulateViewHolder(final ActivitiesActivityListItem.ViewHolder holder) {
        holder.imageViewActivity.setVisibility(View.INVISIBLE);
        holder.buttonApprove.setVisibility(View.VISIBLE);
        mSpannableStringBuilder.clear();

        //Date
        String createdDateStr = photoTask.createdTime;
        // If parsing fails, mDate keeps its previous value (the construction time on the first
        // bind), and the time label is then measured from that value.
        try {
            mDate = format.parse(createdDateStr);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        //Convert the created time to a relative time text
        String createdTimeString = "" + mDate.getTime();
        String date = resetTimeFormat(createdTimeString);
        final String uri = StoragePaths.modifyThumbDir + photoTask.fileName;
        Picasso.with(mContext).load(new File(uri)).into(holder.imageViewUserPhoto.getAvatarImageView());

        // Shows the uploading text with progress only when all three conditions hold. Otherwise
        // the row shows one of two failure messages and hides progress, and the retry button stays
        // visible from earlier in this method in both failure cases.
        if (AzureStorageHelperService.isRunning && !photoTask.status.equalsIgnoreCase("failed_unresumable") && photoTask.queueStatus.equalsIgnoreCase("start")) {
            mSpannableStringBuilder.append(mContext.getResources().getString(R.string.upload_photo));
            holder.buttonApprove.setVisibility(View.GONE);
            holder.progressUploadPhoto.setVisibility(View.VISIBLE);
        } else {
            if (photoTask.status.equalsIgnoreCase("failed_unresumable")) {
                mSpannableStringBuilder.append(mContext.getResources().getString(R.string.upload_failed_unresumable));
            } else {
                mSpannableStringBuilder.append(mContext.getResources().getString(R.string.upload_failed));
                holder.buttonApprove.setVisibility(View.VISIBLE);
            }
            holder.progressUploadPhoto.setVisibility(View.GONE);
        }

        // The black bold span is set before the newline and date are appended, so it covers only
        // the status text.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack, 0, mSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.append("\n").append(date);
        // The gray span covers just the date, measured back from the end by date.length().
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanGray, mSpannableStringBuilder.length() - date.length(), mSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textViewTitle.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);


        holder.buttonApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the row to its progress state at once, before the fragment updates the
                // queue status and starts the service.
                holder.progressUploadPhoto.setVisibility(View.VISIBLE);
                holder.buttonApprove.setVisibility(View.GONE);
                mListener.onRetry(ActivitiesPhotoStatusListItem.this);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongItemClickListener != null){
                    mLongItemClickListener.onClickListener(ActivitiesPhotoStatusListItem.this);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
    }

    /**
     * Turns epoch milliseconds in text form into a relative label. Example: 90 minutes ago is
     * 5,400,000 ms, which gives days 0 and hours 1 and so the hours text with 1. Three days gives
     * the days text. A zero difference at every unit returns an empty string.
     */
    private String resetTimeFormat(String text) {

        Date now = new Date();
        Date date = null;
        String timeString = "";
        try {
            date = new Date(Long.parseLong(text));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 1. Get the delta time
        long millSeconds = now.getTime() - (date != null ? date.getTime() : 0);
        // Each unit is taken modulo the next larger one, and the branches below pick only the
        // largest nonzero unit.
        long seconds = millSeconds / 1000 % 60;
        long minutes = millSeconds / (60 * 1000) % 60;
        long hours = millSeconds / (60 * 60 * 1000) % 60;
        long days = millSeconds / (24 * 60 * 60 * 1000);

        // 2. String Format
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds != 0) {
                        timeString = mContext.getResources().getString(R.string.photo_status_page_now);
                    }
                } else {
                    timeString = minutes + " " + mContext.getResources().getString(R.string.photo_status_page_minutes);
                }
            } else {
                timeString = hours + " " + mContext.getResources().getString(R.string.photo_status_page_hours);
            }
        } else {
            // Up to 7 whole days uses a day count, and anything older falls back to an absolute
            // yyyy/MM/dd date.
            if (days <= 7) {
                timeString = days + " " + mContext.getResources().getString(R.string.photo_status_page_days);
            } else {
                timeString = "" + new SimpleDateFormat("yyyy/MM/dd").format(date.getTime());
            }
        }
        return timeString;
    }

    /**
     * Implemented by the fragment, which marks the task as started and launches the upload
     * service.
     */
    public interface PhotoStatusListItemListener{
        void onRetry(ActivitiesPhotoStatusListItem viewListener);
    }
}
