/*
 * Builds one row of the activity feed. The row text names up to three users as tappable links,
 * then shows a "more people" count, the action phrase, a period for English only and the activity
 * time. Below the text it shows the avatar or tagged photo, the activity photo and an approve
 * button, depending on actionId 1 to 4. Name, avatar and photo taps go to the
 * ActivitiesItemInteractionListener given by the fragment, while tag approval calls the API
 * directly. Each populate reuses this item's own SpannableStringBuilder and stores the holder in
 * currentViewHolder so the photo callback can reach its image view.
 */
package com.norvitix.snap.activity.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserActivityModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserBlackListApiModel;

import java.util.HashMap;

import unnamed.ApiCallback;
import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.ImageUrlBuilder;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.SnapLegacyApiManager;
import unnamed.StringUtils;

public class ActivitiesActivityListItem extends BaseListItem<ActivitiesActivityListItem.ViewHolder> {

    /**
     * Looks up the row's views once per inflated layout so that populating a row needs no further
     * view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        OpenSnapImageView imageViewActivity;
        AvatarView imageViewUserPhoto;
        Button buttonApprove;
        RelativeLayout layoutUserPhoto;
        ProgressBarCircularIndeterminate progressUploadPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView)itemView.findViewById(R.id.text_view_activity_title);
            imageViewActivity = (OpenSnapImageView) itemView.findViewById(R.id.image_view_activity_photo);
            imageViewUserPhoto = (AvatarView) itemView.findViewById(R.id.image_view_avatar);
            buttonApprove = (Button)itemView.findViewById(R.id.button_activity_approve);
            progressUploadPhoto = (ProgressBarCircularIndeterminate) itemView.findViewById(R.id.progress_upload_photo);
        }
    }

    /**
     * Callbacks the row uses to hand name, avatar and photo taps to its host.
     */
    public interface ActivitiesItemInteractionListener {
        void onProfileClicked(UserModel user);
        void onPhotoClicked(ActivitiesActivityListItem activitiesActivityListItem);
    }


    /**
     * Action phrase keyed by actionId 1 to 4, filled from string resources in the constructor;
     * other ids have no entry.
     */
    private HashMap<Integer, String> mActivityTypeString = new HashMap<Integer, String>();
    public UserActivityModel activity;
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private LanguageManager mLanguageManager;
    /**
     * Reused rectangle that receives the measured bounds of the title text.
     */
    private Rect mBounds;

    /**
     * One builder per item, cleared at the start of every populate so the text is rebuilt from
     * scratch.
     */
    private SpannableStringBuilder mSpannableStringBuilder;
    private StringBuilder mActivityUserStringBuilder;

    private TextAppearanceSpan mTextAppearanceSpanBlack;
    private TextAppearanceSpan mTextAppearanceSpanGray;

    private ActivitiesItemInteractionListener interactionListener;

    private String mFollowingYouString;
    private String mMoreUserString;
    private String mAndString;

    private View.OnClickListener mActivityPhotoClick;
    /**
     * Holder last bound to this item, overwritten on every populate; the fragment's photo handler
     * reads its image view.
     */
    public ViewHolder currentViewHolder;

    public ActivitiesActivityListItem(UserActivityModel activity, Context context, RecyclerView.LayoutManager layoutManager, ActivitiesItemInteractionListener interactionListener) {
        this.activity = activity;
        mContext = context;
        mLayoutManager = layoutManager;
        mLanguageManager = LanguageManager.getInstance(context.getApplicationContext());

        mBounds = new Rect();
        mSpannableStringBuilder = new SpannableStringBuilder();
        mActivityUserStringBuilder = new StringBuilder();

        mTextAppearanceSpanBlack = new TextAppearanceSpan(context, R.style.dgy16N);
        mTextAppearanceSpanGray = new TextAppearanceSpan(context, R.style.lgy14N);

        this.interactionListener = interactionListener;

        mActivityTypeString.put(1, context.getResources().getString(R.string.activity_page_started_following));
        mActivityTypeString.put(2, context.getResources().getString(R.string.activity_page_tagged_you));
        mActivityTypeString.put(3, context.getResources().getString(R.string.activity_page_liked_your_photo));
        mActivityTypeString.put(4, context.getResources().getString(R.string.activity_page_commented_on_your_photo));

        mFollowingYouString = context.getResources().getString(R.string.activity_page_started_following_you);
        mMoreUserString = context.getResources().getString(R.string.activity_page_more_people);
        mAndString = context.getResources().getString(R.string.activity_page_and);
        // Resources write spaces as the %space% placeholder, which is turned into a real space
        // here and for the other strings at populate time.
        mAndString = mAndString.replace("%space%", " ");

        // One listener shared by the tagged-photo avatar and the activity image, both reporting
        // this item as the clicked photo.
        mActivityPhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesActivityListItem.this.interactionListener.onPhotoClicked(ActivitiesActivityListItem.this);
            }
        };
    }


    @Override
    protected int getViewId() {
        return R.layout.activities_activity_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;

        // Plain text set first only so its width can be measured further down, before the spanned
        // text replaces it.
        holder.textViewTitle.setText(activity.actionId + " " + activity.activityTimeText);

        mSpannableStringBuilder.clear();
        String actionTypeText = mActivityTypeString.get(activity.actionId).replace("%space%", " ");
        String moreUserText = "";
        // Only three names are written out. With 5 users, %count% becomes 2.
        if (activity.users.size() > 3) {
            moreUserText = mMoreUserString.replace("%count%", String.valueOf(activity.users.size() - 3));
            moreUserText = moreUserText.replace("%space%", " ");
        }

        for (int i = 0; i < activity.users.size(); i++) {
            if (i < 3) {

                String userName = activity.users.get(i).Username;

                mSpannableStringBuilder.append(userName);

                // The loop index is copied to a final local so each span opens its own user's
                // profile.
                final int index = i;
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        interactionListener.onProfileClicked(activity.users.get(index));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };

                // The span covers just the name appended above, from length minus the name's
                // length up to length. For "Ann" after "Bob, " that is 5 to 8.
                mSpannableStringBuilder.setSpan(clickSpan, mSpannableStringBuilder.length() - userName.length(), mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannableStringBuilder.setSpan(new TextAppearanceSpan(mContext, R.style.or16N), mSpannableStringBuilder.length() - userName.length(), mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Puts a comma after every written name except the last one. Two users give "A,
                // B"; five users give "A, B, C" with no trailing comma because i stops at 2.
                if (i < 2 && i < activity.users.size() - 1) {
                    //not end, so append comma

                    mSpannableStringBuilder.append(", ");
                }
            }
        }

        // Build sentence length
        int additionStrLenth = mSpannableStringBuilder.length();

        // Every action except following appends just the phrase; following (id 1) also appends the
        // "started following you" string.
        if (activity.actionId != 1) {
            // tagged, liked or commented
            mSpannableStringBuilder.append(mActivityUserStringBuilder.toString()).append(moreUserText).append(actionTypeText);
        } else {
            // follow you

            actionTypeText = actionTypeText + mFollowingYouString.replace("%space%", " ");
            mSpannableStringBuilder.append(mActivityUserStringBuilder.toString()).append(moreUserText).append(actionTypeText);
        }
        // With a count, the shared black span covers the count text and a new dgy16N span covers
        // the phrase. For example, names "A, B, C" (length 7) and a 10-character count span 7 to
        // 17 and then 17 onward. Without a count, the black span covers the phrase itself.
        if (!StringUtils.isEmpty(moreUserText)) {
            mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack, additionStrLenth, additionStrLenth + moreUserText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannableStringBuilder.setSpan(new TextAppearanceSpan(mContext, R.style.dgy16N), additionStrLenth + moreUserText.length(), additionStrLenth + moreUserText.length() + actionTypeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack, additionStrLenth, additionStrLenth + actionTypeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A styled period is added only when the app language is English.
        if (mLanguageManager.getLanguageCode() == LanguageCode.EN) {
            mSpannableStringBuilder.append(".");
            mSpannableStringBuilder.setSpan(new TextAppearanceSpan(mContext, R.style.dgy16N), mSpannableStringBuilder.length() - 1, mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String textTitle = holder.textViewTitle.getText().toString();
        Paint paint = holder.textViewTitle.getPaint();
        // Converts 14sp to pixels and sets it on the TextView's own paint, then measures the
        // interim title text with it.
        int getTextPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, mContext.getResources().getDisplayMetrics());
        paint.setTextSize(getTextPixel);
        paint.getTextBounds(textTitle, 0, textTitle.length(), mBounds);
        int textWidth = mBounds.width();
        int photoWidth = 0;
        if(activity.actionId != 1) {
            photoWidth = (int) DisplayUtils.dpToPx(mContext, 56);
        }
        // The limit is 1080 px minus a 56dp avatar, and minus a second 56dp for the photo unless
        // the action is follow. At density 3, 56dp is 168 px, so the limit for a non-follow row is
        // 744 px. When the text is narrower, a space goes before the time; otherwise the time
        // follows with no space.
        if (textWidth < 1080 - ((int)DisplayUtils.dpToPx(mContext,56) + photoWidth)) {
            mSpannableStringBuilder.append(" ");
        }
        mSpannableStringBuilder.append(activity.activityTimeText);
        // The gray span covers exactly the appended time text.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanGray, mSpannableStringBuilder.length() - activity.activityTimeText.length(), mSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textViewTitle.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);
        // ClickableSpan taps only reach onClick when the TextView has LinkMovementMethod.
        holder.textViewTitle.setMovementMethod(LinkMovementMethod.getInstance());

        // Follow, like and comment rows show the first user's avatar and open that profile. A tag
        // row instead loads the first photo into the avatar view, hides its flag and treats taps
        // as photo taps.
        if (activity.actionId == 1 || activity.actionId == 3 || activity.actionId == 4) {
           final UserModel user = activity.users.get(0);

            holder.imageViewUserPhoto.setTag(this.activity);
            holder.imageViewUserPhoto.setUserModel(user);
            holder.imageViewUserPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionListener.onProfileClicked(user);
                }
            });
        } else if (activity.actionId == 2) {
            if (activity.photos.size() > 0) {
                String photoUrl = ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(activity.photos.get(0).PhotoUrl).url;
                holder.imageViewUserPhoto.setTag(this.activity);
                holder.imageViewUserPhoto.getAvatarImageView().setImageUrl(photoUrl);
                holder.imageViewUserPhoto.getAvatarFlagView().setVisibility(View.GONE);
                holder.imageViewUserPhoto.setOnClickListener(mActivityPhotoClick);
            }
        }


        // The activity image gets the first photo only when there is one; otherwise it keeps
        // whatever the recycled holder last showed.
        if (activity.photos.size() > 0) {
            String photoUrl = ImageUrlBuilder.getInstance(holder.itemView.getContext()).buildUrl(activity.photos.get(0).PhotoUrl).url;
                holder.imageViewActivity.setTag(this.activity);
                holder.imageViewActivity.setImageUrl(photoUrl);
                holder.imageViewActivity.setOnClickListener(mActivityPhotoClick);
        }

        // Approve status 0 : pending 20: approved
        if (activity.taggingApprovalStatus.equals("0")) {
            holder.buttonApprove.setEnabled(true);
        } else if (activity.taggingApprovalStatus.equals("20")) {
            holder.buttonApprove.setEnabled(false);
        }

        // Sets visibility and horizontal alignment per action. addRule(rule, 0) removes a rule,
        // which is needed because a recycled holder may still carry the other alignment.
        switch (activity.actionId) {
            case 1:
                holder.buttonApprove.setVisibility(View.GONE);
                holder.imageViewActivity.setVisibility(View.GONE);
                holder.imageViewUserPhoto.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageViewActivity.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                holder.imageViewActivity.setLayoutParams(params);
                break;
            case 2:
                holder.buttonApprove.setVisibility(View.VISIBLE);
                holder.imageViewActivity.setVisibility(View.VISIBLE);
                holder.imageViewUserPhoto.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.imageViewActivity.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.imageViewActivity.setLayoutParams(params2);
                break;
            case 3:
            case 4:
                holder.buttonApprove.setVisibility(View.GONE);
                holder.imageViewActivity.setVisibility(View.VISIBLE);
                holder.imageViewUserPhoto.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.imageViewActivity.getLayoutParams();
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                holder.imageViewActivity.setLayoutParams(params3);
                break;

        }

        // Approves the tag on the first photo through the API, tagged with this class. Success
        // disables the button; failure changes nothing.
        holder.buttonApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnapLegacyApiManager.getInstance().approveTag(mContext, activity.photos.get(0).SnapPhotoId, ActivitiesActivityListItem.class, new ApiCallback<UserBlackListApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int subCode, byte[] rawResponse, UserBlackListApiModel response) {
                        holder.buttonApprove.setEnabled(false);
                    }

                    @Override
                    public void onFailure(int statusCode, int subCode, Exception e, UserBlackListApiModel errorResponse) {

                    }
                });
            }
        });


    }
}
