/*
 * Shows one photo at full size with its author, rating, price, dish name, place, friend tags,
 * likers, free-text tags and comment previews, and lets the user like, bookmark, share, rate,
 * comment or open linked profiles, places and tag searches. The photo arrives through newInstance,
 * and unless download is skipped a fresh copy is fetched with SnapApi.getPhotoDetail, then drawn
 * by populateView. Since populateView appends tag buttons, comment rows and liker avatars,
 * clearView must run before each redraw. Two local broadcasts for the same photo id trigger that
 * clear-and-refetch cycle, and the isRequest flags merge overlapping fetches into at most one
 * follow-up call.
 */
package com.norvitix.snap.activity.enlarge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.FlowLayout;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.DisplayUtils;
import unnamed.ImageUrlBuilder;
import unnamed.ItemListAdapter;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PhotoLikeManager;
import unnamed.ShareIntentFactory;
import unnamed.SnapApi;
import unnamed.StringUtils;
import unnamed.TimeFormatter;
import unnamed.Tracker;
import unnamed.UserSession;
import unnamed.ViewAnimator;

/**
 * Everything the screen edits, such as like and bookmark state, counts and rating, is written into
 * the shared mPhoto. Other screens learn of changes through the like and bookmark managers or
 * through local broadcasts.
 */
public class EnlargeContentFragment extends OpenSnapSuperFragment {

    /**
     * Set in onAttach only if the host activity implements InteractionListener, and cleared in
     * onDetach.
     */
    private InteractionListener mListener;
    private ImageView mImageViewComment;
    private ImageView mImageViewLike;
    private ImageView mImageViewSr2PinIcon;
    private ImageView mImageViewShare;
    private OpenSnapImageView mImageViewPhoto;
    /**
     * Overlay behind the price, rating and dish name. populateView shows it only when at least one
     * of those values is present.
     */
    private View mImageViewPhotoScrum;
    private LinearLayout mCommentPreview;

    private RelativeLayout mLayoutAvatar;
    private RelativeLayout mLayoutSr2BottomBar;
    private LinearLayout mLayout3Button;
    private LinearLayout mLayoutBottomComment;
    private LinearLayout mLayoutLikeAndTags;
    private LinearLayout mLayoutComment;
    private LinearLayout mLayoutLike;
    private LinearLayout mLayoutBookmark;
    private LinearLayout mLayoutShare;
    private FlowLayout mLayoutTags;
    private RelativeLayout mLayoutRatingBar;
    private LinearLayout mLayoutUsers;

    private AvatarView mImageViewAvatar;
    private AnimationSwitch mImageViewBookmark;
    private TextView mTextViewCaption;
    private TextView mTextViewName;
    private TextView mTextViewTime;
    private TextView mTextViewSr2PoiName;
    private TextView mTextViewSr2PoiAddress;
    private TextView mTextViewLike;
    private TextView mTextViewComment;
    private TextView mTextViewBookmark;
    private TextView mTextViewLikedBy;
    private TextView mTextViewDishName;
    private TextView mTextViewPrice;
    private TextView mTextViewBottomComment;
    private TextView mTextViewNoRating;
    private TextView mTextViewDeletedPhoto;
    private TextView mUserTagLabel;
    private TextView mPoiLabel;
    /**
     * Built in initEvents, and given to mPoiLabel only when photoPoiType is 11, so that tapping
     * the label acts like tapping the place bar.
     */
    private View.OnClickListener poiLableOnClickListener;
    private View mViewMargin;
    private SnapRatingBar mRatingBar;

    /**
     * Shows the frame animation from R.drawable.anim_like over the photo for a short time after a
     * like.
     */
    private ImageView mlikeAnimImageView;
    private AnimationDrawable likeAnimation;
    private View mViewRatingBar;

    private OnClickListener tagOnClickListener;
    private OnClickListener likedOnClickListener;

    /**
     * Created once in onCreate, so it outlives any single view. That is why onViewCreated and
     * clearView empty it before it is filled again.
     */
    private ItemListAdapter likeAdapter;
    private WaterfullView likeHorView;

    /**
     * Never assigned in the code shown here.
     */
    private int position;
    public PhotoModel mPhoto;

    /**
     * These three flags hold the most recent choice passed to invalidActionBar, and
     * onCreateOptionsMenu reads them to show or hide the share, delete and report items.
     */
    private boolean showShare = false;
    private boolean showDelete = false;
    private boolean showReport = false;

    private GestureDetector photoGestureDetector;
    private Context mContext;


    /**
     * Set to true when a like or unlike starts, and reset only after a successful detail response.
     * Until that reset, likePhotoEvent ignores further taps and double taps.
     */
    private boolean isLikeProcessing = false;
    private TextView sr2Btn;
    private EnlargePhotoReceivedListener photoReceivedListener;

    /**
     * Set from outside before the view exists. onViewCreated shows it at once, and populateView
     * passes it as the placeholder while the full image URL loads.
     */
    public Drawable mFirstDrawable = null;

    /**
     * Upper limit on friend tags written out in full. Above this count, populateView writes
     * FRIEND_TAG_SHOW − 1 names and then a "more" phrase for the rest.
     */
    private static int FRIEND_TAG_SHOW = 3;
    private CityManager mCityDetectionManager;

    private TextAppearanceSpan mTextAppearanceSpanComment;
    /**
     * When true, onViewCreated draws the photo it was given and never calls requestPhotoDetail for
     * the first paint.
     */
    private boolean skipDownload = false;
    private Handler mAnimationHandler;

    /**
     * Refetches the photo when a comment broadcast has status 3 and names this photo's id. Any
     * other status, a missing id or a different id is ignored.
     */
    private BroadcastReceiver commentPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            String snapPhotoId = intent.getStringExtra("snapPhotoId");
            if (mPhoto != null && status == 3 && !StringUtils.isEmpty(snapPhotoId)) {
                if (snapPhotoId.equals(mPhoto.SnapPhotoId)) {
                    clearView();
                    requestPhotoDetail();
                }
            }
        }
    };

    /**
     * Any like broadcast whose "id" matches the shown photo triggers a clear and refetch, so the
     * counts and the liker strip are redrawn from the server.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mPhotoId = intent.getStringExtra("id");
            boolean like = intent.getBooleanExtra("liked", false);

            if (mPhoto != null) {
                if (!StringUtils.isEmpty(mPhotoId)) {
                    if (mPhotoId.equals(mPhoto.SnapPhotoId)) {
                        clearView();
                        requestPhotoDetail();
                    }
                }

            }
        }

    };
    /**
     * isRequested becomes true after a successful populate, and getIsRequested exposes it.
     * isRequestBusy is true while a detail call is in flight. isRequestAvailable records that
     * another refresh was asked for during that call, so exactly one more call runs after it
     * finishes.
     */
    boolean isRequested = false;
    boolean isRequestBusy = false;
    boolean isRequestAvailable = false;

    /**
     * The photo, listener and skip flag are set directly on the instance. The arguments bundle
     * stays empty.
     */
    public static EnlargeContentFragment newInstance(PhotoModel photo, boolean skipDownload,EnlargePhotoReceivedListener photoReceivedListener) {
        EnlargeContentFragment fragment = new EnlargeContentFragment();
        Bundle args = new Bundle();
        fragment.mPhoto = photo;
        fragment.photoReceivedListener = photoReceivedListener;
        fragment.skipDownload = skipDownload;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is discarded, because nothing is passed through the arguments bundle.
        getArguments();
        setHasOptionsMenu(true);
        likeAdapter = new ItemListAdapter();
        // mContext is already set here, because onAttach runs before onCreate.
        mCityDetectionManager = CityManager.getInstance(mContext.getApplicationContext());
        mAnimationHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both receivers are registered each time a view is created and unregistered in
        // onDestroyView, so registration follows the view's lifetime rather than the fragment's.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentPhotoReceiver, new IntentFilter("broadcast_comment_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        View v = inflater.inflate(R.layout.fragment_enlarge_content, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.mLayoutRatingBar = (RelativeLayout) view.findViewById(R.id.layout_rating_bar);
        this.mTextViewNoRating = (TextView) view.findViewById(R.id.rating_bar_norating);
        this.mTextViewDeletedPhoto = (TextView) view.findViewById(R.id.text_enlarge_photo_deleted);
        this.mImageViewPhotoScrum = view.findViewById(R.id.enlarge_photo_image_scrum);
        this.mImageViewPhoto = (OpenSnapImageView) view.findViewById(R.id.enlarge_photo_image);
        this.mLayoutAvatar = (RelativeLayout) view.findViewById(R.id.layout_avatar);
        this.mImageViewAvatar = (AvatarView) view.findViewById(R.id.image_view_avatar);
        this.mTextViewCaption = (TextView) view.findViewById(R.id.text_view_caption);
        this.mTextViewName = (TextView) view.findViewById(R.id.text_view_name);
        this.mTextViewTime = (TextView) view.findViewById(R.id.text_view_time);
        this.mTextViewSr2PoiName = (TextView) view.findViewById(R.id.text_view_sr2_poi_name);
        this.mTextViewSr2PoiAddress = (TextView) view.findViewById(R.id.text_view_sr2_poi_address);
        this.mImageViewSr2PinIcon = (ImageView) view.findViewById(R.id.text_view_sr2_poi_pin);
        this.mLayoutSr2BottomBar = (RelativeLayout) view.findViewById(R.id.layout_sr2_bar);
        this.mLayout3Button = (LinearLayout) view.findViewById(R.id.layout_3button);
        this.mLayoutLike = (LinearLayout) view.findViewById(R.id.layout_like);
        this.mImageViewLike = (ImageView) view.findViewById(R.id.image_view_like);
        this.mTextViewLike = (TextView) view.findViewById(R.id.text_view_like_count);
        this.mLayoutComment = (LinearLayout) view.findViewById(R.id.layout_comment);
        this.mImageViewComment = (ImageView) view.findViewById(R.id.image_view_coment);
        this.mTextViewComment = (TextView) view.findViewById(R.id.text_view_comment_count);
        this.mLayoutBookmark = (LinearLayout) view.findViewById(R.id.layout_bookmark);
        this.mImageViewBookmark = (AnimationSwitch) view.findViewById(R.id.image_view_bookmark);
        this.mLayoutShare = (LinearLayout) view.findViewById(R.id.layout_share);
        this.mImageViewShare = (ImageView) view.findViewById(R.id.image_view_share);
        this.mTextViewBookmark = (TextView) view.findViewById(R.id.text_view_bookmark_status);
        this.mLayoutTags = (FlowLayout) view.findViewById(R.id.layout_tags);
        this.mTextViewLikedBy = (TextView) view.findViewById(R.id.text_view_liked_by);
        this.mTextViewDishName = (TextView) view.findViewById(R.id.text_view_dish_name);
        this.mTextViewPrice = (TextView) view.findViewById(R.id.text_view_price);
        this.mTextViewBottomComment = (TextView) view.findViewById(R.id.text_view_comment);
        this.mLayoutBottomComment = (LinearLayout) view.findViewById(R.id.layout__bottom_comment);
        this.mLayoutLikeAndTags = (LinearLayout) view.findViewById(R.id.layout_likes_and_tags);
        this.mRatingBar = (SnapRatingBar) view.findViewById(R.id.rating_bar_photo);
        this.mViewRatingBar = view.findViewById(R.id.view_rating_click_area);
        this.mCommentPreview = (LinearLayout) view.findViewById(R.id.layout_comment_preview);

        mlikeAnimImageView = (ImageView) view.findViewById(R.id.likeAnimImageView);
        // The drawable is set as the background so that getBackground can return it as an
        // AnimationDrawable, which likePhotoEvent starts.
        mlikeAnimImageView.setBackgroundResource(R.drawable.anim_like);
        likeAnimation = (AnimationDrawable) mlikeAnimImageView.getBackground();


        mUserTagLabel = (TextView) view.findViewById(R.id.userTagLabel);
        mPoiLabel = (TextView) view.findViewById(R.id.poiLabel);
        mViewMargin = view.findViewById(R.id.view_margin);


        mLayoutUsers = (LinearLayout) view.findViewById(R.id.layout_users);
        // Hidden at first. populateView makes it visible only when a place label, friend tags,
        // likers or tags are present.
        mLayoutUsers.setVisibility(View.GONE);

        // Puts the image handed over by the caller on screen before any network response arrives.
        if (mFirstDrawable != null) {
            mImageViewPhoto.setImageDrawable(mFirstDrawable);
        }

        // A single span instance is reused for comment bodies and friend-tag text, so each setSpan
        // with it moves the span rather than adding a new one.
        mTextAppearanceSpanComment = new TextAppearanceSpan(mContext, R.style.dgy14N);

        likeHorView = (WaterfullView) view.findViewById(R.id.likeHorView);
        likeHorView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A recreated view gets the same adapter, so it is emptied to drop avatars from the
        // previous view.
        likeAdapter.clear();
        likeHorView.setAdapter(likeAdapter);

        // Must run before populateView, because populateView gives tag buttons tagOnClickListener
        // and the liker overflow item likedOnClickListener, and initEvents is what builds those
        // two listeners.
        initEvents();
        if (!skipDownload) {
            requestPhotoDetail();
        } else {
            populateView(mPhoto);
        }
    }


    /**
     * Draws a PhotoModel into the views and stores it as mPhoto. A null photo returns with no
     * change. It only adds tag buttons, comment rows and avatars, so callers run clearView first
     * when redrawing.
     */
    private void populateView(PhotoModel photo) {

        if (photo == null) {
            return;
        }
        Log.d("alexk", "id:" + photo.SnapPhotoId + " populate");

        String ssoUserId = "";
        // If Author is null, the exception is caught and ssoUserId stays empty. The photo is then
        // treated as someone else's.
        try {
            ssoUserId = photo.Author.SSOUserId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The owner gets delete and share in the menu. Anyone else gets report and share.
        if (ssoUserId.equals(UserSession.getSsoUserId())) {
            invalidActionBar(true, false, true);
        } else {
            invalidActionBar(false, true, true);
        }

        // The listener gets the photo before any status check, so it is told even when the deleted
        // layout is about to be shown.
        if (photoReceivedListener != null) {
            photoReceivedListener.onPhotoReceived(photo);
        }
        mPhoto = photo;
        // A Status other than "1" gets the full layout. Status "1" goes to the else branch, which
        // hides the controls and shows the deleted-photo text.
        if (!photo.Status.equals("1")) {
            SpannableStringBuilder gray = new SpannableStringBuilder();
            TextAppearanceSpan grayStyle = new TextAppearanceSpan(mContext, R.style.or14M);
            TextAppearanceSpan blackStyle = new TextAppearanceSpan(mContext, R.style.lgy14N);

            if (photo.PhotoUrl != null && !StringUtils.isEmpty(photo.PhotoUrl)) {
                if (mFirstDrawable != null) {
                    mImageViewPhoto.setImageUrl(ImageUrlBuilder.getInstance(mContext).buildUrl(photo.PhotoUrl).url, mFirstDrawable, R.drawable.a_common_photolist_failed);
                } else {
                    mImageViewPhoto.setImageUrl(ImageUrlBuilder.getInstance(mContext).buildUrl(photo.PhotoUrl).url);
                }
            }


            // For example, Price 0, Rating 0 and DishName "Ramen" still show the overlay, because
            // the dish name alone is enough.
            if (photo.Price > 0 || photo.Rating > 0 || !StringUtils.isEmpty(photo.DishName)) {

                // Fades in only when the overlay is not yet visible, so a refetch does not replay
                // the animation.
                if (mImageViewPhotoScrum.getVisibility() != View.VISIBLE) {
                    ViewAnimator.fadeIn(mImageViewPhotoScrum, 150, null);
                }

            } else {
                mImageViewPhotoScrum.setVisibility(View.GONE);
            }

            if (photo.Price > 0) {
                // Formats the price with the country id stored on the photo, not the user's
                // current city.
                String price = mCityDetectionManager.formatPrice(photo.countryId, photo.Price);
                mTextViewPrice.setText(price);
                mTextViewPrice.setVisibility(View.VISIBLE);
            } else {
                mTextViewPrice.setVisibility(View.GONE);
            }


            // A positive rating shows the stars and hides the "no rating" text.
            if (photo.Rating > 0) {
                mRatingBar.setVisibility(View.VISIBLE);
                mRatingBar.setRating(photo.Rating);
                mLayoutRatingBar.setVisibility(View.VISIBLE);
                mTextViewNoRating.setVisibility(View.GONE);
            } else {

                mRatingBar.setVisibility(View.INVISIBLE);
                // With no rating, only the author sees the layout, and only for PhotoTypeId "1",
                // where the "no rating" text invites them to rate. For other viewers the layout
                // visibility is left as it was.
                if (photo.Author != null && photo.Author.SnapUserId.equals(UserSession.getUserId())) {
                    if (photo.PhotoTypeId.equals("1")) {
                        mTextViewNoRating.setVisibility(View.VISIBLE);
                        mLayoutRatingBar.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewNoRating.setVisibility(View.GONE);
                        mLayoutRatingBar.setVisibility(View.GONE);
                    }
                }

            }


            if (!StringUtils.isEmpty(photo.DishName)) {
                mTextViewDishName.setText(photo.DishName);
            } else {
                // The name view is hidden but never shown again here, so a later redraw with a
                // dish name keeps it hidden.
                mTextViewDishName.setVisibility(View.GONE);
            }


            if (photo.Author != null && !StringUtils.isEmpty(photo.Author.AvatarPhoto)) {
                mImageViewAvatar.setUserModel(photo.Author);
            }


            if (!StringUtils.isEmpty(photo.Caption)) {
                mTextViewCaption.setText(photo.Caption);
                mTextViewCaption.setVisibility(View.VISIBLE);
            } else {
                mTextViewCaption.setVisibility(View.GONE);
            }

            if (photo.Author != null && !StringUtils.isEmpty(photo.Author.Username)) {
                mTextViewName.setVisibility(View.VISIBLE);
                mTextViewName.setText(photo.Author.Username);
            } else {
                mTextViewName.setVisibility(View.INVISIBLE);
            }


            if (!StringUtils.isEmpty(photo.submitTimeText)) {
                // A space is added before the time so that it sits apart from the username on the
                // same line.
                mTextViewTime.setText(" " + TimeFormatter.format(mContext, photo.submitTimeText));
                mTextViewTime.setVisibility(View.VISIBLE);
            } else {
                mTextViewTime.setVisibility(View.INVISIBLE);
            }

            // A place slides the bar in by a 12-step offset. Its name gets the district in
            // parentheses only when the district name is not empty.
            if (photo.Poi != null) {
                mViewMargin.setVisibility(View.VISIBLE);
                ViewAnimator.slideIn(mLayoutSr2BottomBar, 200, ViewAnimator.getOffset(getResources(), 12), true);
                if (!StringUtils.isEmpty(photo.Poi.Name)) {
                    mTextViewSr2PoiName.setText(photo.Poi.Name);
                    if (!StringUtils.isEmpty(photo.Poi.district.Name)) {
                        mTextViewSr2PoiAddress.setText(photo.Poi.district.Name);
                        mTextViewSr2PoiName.setText(photo.Poi.Name +" (" + photo.Poi.district.Name + ")");
                    }
                }
            } else {
                mViewMargin.setVisibility(View.GONE);
            }


            // photoPoiType chooses the label: 1 shows fixed text and is not clickable, 11 shows
            // the place name with its district and opens the place screen, and 12 shows the
            // unofficial place name and is not clickable. Other values leave the label as it was.
            if (photo.photoPoiType == 1) {
                mPoiLabel.setText(R.string.profile_homeCooking);
                mPoiLabel.setTextAppearance(mContext, R.style.dgy14M);
                mPoiLabel.setOnClickListener(null);
                mPoiLabel.setVisibility(View.VISIBLE);
                mLayoutUsers.setVisibility(View.VISIBLE);

            } else if (photo.photoPoiType == 11) {
                // Reads Poi.district.Name with no null check on district, unlike the bar above,
                // which checks that name for emptiness.
                if (photo.Poi != null && !StringUtils.isEmpty(photo.Poi.Name)) {
                    mPoiLabel.setTextAppearance(mContext, R.style.or14M);
                    mPoiLabel.setText(photo.Poi.Name + " (" + photo.Poi.district.Name + ")");
                    mPoiLabel.setVisibility(View.VISIBLE);
                    mPoiLabel.setOnClickListener(poiLableOnClickListener);
                    mLayoutUsers.setVisibility(View.VISIBLE);
                }
            } else if (photo.photoPoiType == 12) {
                mPoiLabel.setVisibility(View.VISIBLE);
                mLayoutUsers.setVisibility(View.VISIBLE);

                if (photo.unOfficialPoi != null && !StringUtils.isEmpty(photo.unOfficialPoi.name)) {
                    mPoiLabel.setText(photo.unOfficialPoi.name);
                    mPoiLabel.setTextAppearance(mContext, R.style.dgy14M);
                    mPoiLabel.setOnClickListener(null);
                }
            }

            // For example, with 5 tags and FRIEND_TAG_SHOW 3: i=0 writes a name and ", ", i=1
            // writes a name and ", " (it is not the next-to-last), and at i=2 the loop writes the
            // "more" phrase formatted with 5 − 2 = 3 and stops. With 2 tags both names are joined
            // by " and ".
            if (photo.FriendTags != null && photo.FriendTags.size() > 0) {
                mUserTagLabel.setVisibility(View.VISIBLE);
                mLayoutUsers.setVisibility(View.VISIBLE);
                // When no place label is above the friend tags, a top margin of offset 10 keeps
                // them from touching the views above.
                if (mPoiLabel.getVisibility() != View.VISIBLE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mUserTagLabel.getLayoutParams();
                    layoutParams.setMargins(0, ViewAnimator.getOffset(getResources(),10), 0, 0);
                }
                SpannableStringBuilder userTagBuilder = new SpannableStringBuilder();
                userTagBuilder.clear();
                // Set on the empty builder, the span covers 0..0. It is moved later if the "more"
                // phrase is appended.
                userTagBuilder.setSpan(mTextAppearanceSpanComment, 0, userTagBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                userTagBuilder.append(getString(R.string.enlarge_user_tag_1) + " ");
                for (int i = 0; i < photo.FriendTags.size(); i++) {
                    if (photo.FriendTags.size() > FRIEND_TAG_SHOW && i == FRIEND_TAG_SHOW - 1) {
                        String moreText = String.format(getString(R.string.enlarge_user_tag_2), photo.FriendTags.size() - (FRIEND_TAG_SHOW - 1));
                        userTagBuilder.append(" " + moreText);
                        userTagBuilder.setSpan(mTextAppearanceSpanComment, userTagBuilder.length() - moreText.length(), userTagBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                    PhotoModel.FriendTag friendTag = photo.FriendTags.get(i);

                    userTagBuilder.append(friendTag.friend.Username);

                    // Only friends with an empty snsUserId get a clickable span that opens their
                    // profile. The others appear as plain text.
                    if (friendTag.friend != null && StringUtils.isEmpty(friendTag.friend.snsUserId)) {
                        userTagBuilder.setSpan(new UserTagPreviewClickableSpan(mContext, friendTag), userTagBuilder.length()
                                - friendTag.friend.Username.length(), userTagBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // A LinkMovementMethod is needed for the ClickableSpans in the label to
                    // receive taps.
                    mUserTagLabel.setMovementMethod(LinkMovementMethod.getInstance());

                    if (i == photo.FriendTags.size() - 1) {
                        //last one
                        break;
                    } else if (i == photo.FriendTags.size() - 2) {
                        //last second
                        userTagBuilder.append(" and ");
                    } else {
                        userTagBuilder.append(", ");
                    }
                }
                mUserTagLabel.setText(userTagBuilder);
            }

            // The like manager's local state wins over the server's flag when they differ, and the
            // count moves by one to match. For example, if the server says not liked with
            // LikeCount 4 but the manager says liked, the count becomes 5 and the icon turns on.
            Boolean likeStatus = PhotoLikeManager.getInstance().getLikeState(photo.SnapPhotoId);
            if (likeStatus != null && likeStatus != photo.IsLikedPhoto) {
                if (likeStatus) {
                    try {
                        photo.LikeCount++;
                        mTextViewLike.setText(String.valueOf(photo.LikeCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mImageViewLike.setImageResource(R.drawable.a_enlargedphoto_btn_like_on);
                } else {
                    try {
                        photo.LikeCount--;
                        mTextViewLike.setText(String.valueOf(photo.LikeCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mImageViewLike.setImageResource(R.drawable.a_enlargedphoto_btn_like_off);
                }
            } else {
                if (photo.IsLikedPhoto) {
                    mImageViewLike.setImageResource(R.drawable.a_enlargedphoto_btn_like_on);
                } else {
                    mImageViewLike.setImageResource(R.drawable.a_enlargedphoto_btn_like_off);
                }
            }


            if (photo.CommentCount > 0) {
                mTextViewComment.setText(String.valueOf(photo.CommentCount));
            } else {
                mTextViewComment.setText(R.string.comment);
            }


            // This runs after the adjustment above, so it shows the adjusted count. Zero or a
            // negative count is shown as "0".
            if (photo.LikeCount > 0) {
                mTextViewLike.setText(String.valueOf(photo.LikeCount));
            } else {
                mTextViewLike.setText("0");
            }
            mImageViewBookmark.setSelected(photo.isBookmarked);
            // As with likes, a bookmark state held locally by BookmarkManager decides the label
            // over the server's isBookmarked. The switch itself, however, follows the server
            // value.
            Boolean bookmarkStatus = BookmarkManager.getInstance().getBookmarkState(photo.SnapPhotoId);
            if (bookmarkStatus != null) {
                if (bookmarkStatus) {
                    mTextViewBookmark.setText(mContext.getString(R.string.bookmarked));
                } else {
                    mTextViewBookmark.setText(mContext.getString(R.string.bookmark));
                }
            } else {
                if (photo.isBookmarked) {
                    mTextViewBookmark.setText(mContext.getString(R.string.bookmarked));
                } else {
                    mTextViewBookmark.setText(mContext.getString(R.string.bookmark));
                }
            }

            if (photo.like != null && photo.like.size() > 0) {
                mTextViewLikedBy.setText(R.string.enlarge_liked_by_foodies);
                // The "%d" is replaced by hand, not with String.format, and uses the full
                // LikeCount. The list holds only the likes the server returned.
                String likedByText = mTextViewLikedBy.getText().toString().replace("%d", "" + photo.LikeCount);
                mTextViewLikedBy.setText(likedByText);
                mTextViewLikedBy.setClickable(true);


                ArrayList<AvatarListitem> likeItems = new ArrayList<>();
                for (int i = 0; i < photo.like.size(); i++) {
                    likeItems.add(new AvatarListitem(photo.like.get(i).friend));
                }

                // For example, with LikeCount 12 and 5 likes returned, the strip gets 5 avatars
                // plus an item reading "7" that opens the full liker list.
                if (photo.LikeCount > photo.like.size()) {
                    likeItems.add(new AvatarListitem("" + (photo.LikeCount - photo.like.size()), likedOnClickListener));
                }

                likeAdapter.addAll(likeItems);
                likeHorView.setVisibility(View.VISIBLE);
                likeHorView.notifyDataSetChanged();
                mTextViewLikedBy.setVisibility(View.VISIBLE);
                mLayoutLikeAndTags.setVisibility(View.VISIBLE);
                mLayoutUsers.setVisibility(View.VISIBLE);
            } else {
                mTextViewLikedBy.setVisibility(View.GONE);
                likeHorView.setVisibility(View.GONE);
                
            }

            // A large grey "#" heads the tags. Each tag then gets a button 40 dp high that
            // searches for that tag.
            if (photo.FreeTextTags.size() > 0) {
                TextView headerTextView = new TextView(mContext);
                headerTextView.setTextColor(getResources().getColor(R.color.lgy));
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                headerTextView.setText("#");
                mLayoutTags.addView(headerTextView, new ViewGroup.LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT));

                for (PhotoModel.FreeTextTag tag : photo.FreeTextTags) {
                    mLayoutTags.addView(createTagButton(tag.Name), new ViewGroup.LayoutParams((int)ViewGroup.LayoutParams.WRAP_CONTENT, (int)DisplayUtils.dpToPx(mContext,40)));
                }
                mLayoutLikeAndTags.setVisibility(View.VISIBLE);
                mLayoutUsers.setVisibility(View.VISIBLE);
            }

            // The comment bar shows the total CommentCount, while the preview lists only the
            // comments included in the response.
            if (photo.comments.size() > 0) {
                mTextViewBottomComment.setText(String.format(getString(R.string.comment_bar), photo.CommentCount));
                mLayoutBottomComment.setVisibility(View.VISIBLE);
                mCommentPreview.setVisibility(View.VISIBLE);
                for (int i = 0; i < photo.comments.size(); i++) {
                    TextView comment = new TextView(mContext);
                    comment.setText(getCommentPreviewText(photo.comments.get(i)), TextView.BufferType.SPANNABLE);
                    comment.setMovementMethod(LinkMovementMethod.getInstance());
                    mCommentPreview.addView(comment);
                }
            } else {
                mTextViewBottomComment.setText(R.string.no_comment);
            }

        } else {
            // Deleted layout: the menu keeps no items, the overlay, buttons, author row, likes and
            // comment bar are hidden, and the failure image takes the photo's place.
            invalidActionBar(false, false, false);
            mImageViewPhotoScrum.setVisibility(View.GONE);
            mLayout3Button.setVisibility(View.GONE);
            mLayoutAvatar.setVisibility(View.GONE);
            mLayoutLikeAndTags.setVisibility(View.GONE);
            mLayoutBottomComment.setVisibility(View.GONE);
            mTextViewDeletedPhoto.setVisibility(View.VISIBLE);
            mImageViewPhoto.setImageResource(R.drawable.a_common_photolist_failed);
        }

    }

    /**
     * Builds one preview row: the commenter's name as a clickable span that opens their profile,
     * then two spaces and the body in the comment style. A null comment gives an empty builder.
     */
    private SpannableStringBuilder getCommentPreviewText(PhotoModel.Comment comment) {
        CommentPreviewClickableSpan commentPreviewClickableSpan = new CommentPreviewClickableSpan(mContext, comment);

        SpannableStringBuilder commentBuilder = new SpannableStringBuilder();
        commentBuilder.clear();

        if (comment != null) {

            if (comment.user != null && comment.user.Username != null) {
                commentBuilder.append(comment.user.Username);
                commentBuilder.setSpan(commentPreviewClickableSpan, commentBuilder.length()
                        - comment.user.Username.length(), commentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (comment.body != null) {
                commentBuilder.append("  " + comment.body);
                // The styled range is measured from the end using body.length(), so it leaves out
                // the two leading spaces.
                commentBuilder.setSpan(mTextAppearanceSpanComment, commentBuilder.length()
                        - comment.body.length(), commentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return commentBuilder;
    }

    /**
     * Attaches every click and touch handler. It also builds tagOnClickListener,
     * likedOnClickListener and poiLableOnClickListener, which populateView needs, so it must run
     * before populateView.
     */
    private void initEvents() {
        mViewRatingBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the photo's author can open the rating dialog. Taps from anyone else do
                // nothing.
                if (mPhoto.Author != null && mPhoto.Author.SnapUserId.equals(UserSession.getUserId())) {
                    showRatingDialog();
                }
            }

        });

        mImageViewAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The avatar and the username open the same profile. If there is no author, the
                // intent is started with no user extras.
                Tracker.getInstance().trackEvent(mContext, "Profile.Source", "Enlarge.Photo");
                Intent intent = new Intent(mContext, ProfileActivity.class);
                if (mPhoto != null && mPhoto.Author != null) {
                    intent.putExtra("sso_user_id", mPhoto.Author.SSOUserId);
                    intent.putExtra("snap_user_id", mPhoto.Author.SnapUserId);
                    intent.putExtra("user_name", mPhoto.Author.Username);
                }
                mContext.startActivity(intent);
            }
        });

        mTextViewName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Tracker.getInstance().trackEvent(mContext, "Profile.Source", "Enlarge.Photo");
                Intent intent = new Intent(mContext, ProfileActivity.class);
                if (mPhoto != null && mPhoto.Author != null) {
                    intent.putExtra("sso_user_id", mPhoto.Author.SSOUserId);
                    intent.putExtra("snap_user_id", mPhoto.Author.SnapUserId);
                    intent.putExtra("user_name", mPhoto.Author.Username);
                }
                mContext.startActivity(intent);
            }

        });


        mLayoutSr2BottomBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A photo with only an unofficial place has no place screen to open, so the tap
                // does nothing.
                if (mPhoto.Poi == null && mPhoto.unOfficialPoi != null) {
                    //unofficial
                    return;
                }

                // The place id, region id and name travel in a Bundle to Sr2Activity.
                Tracker.getInstance().trackEventWithLabel(mContext, "SR2.Source", "Enlarge.Photo",
                        String.format("POIID: %s; CityID:%s", mPhoto.Poi.OrPoiId + "", mPhoto.Poi.CityId + ""));
                Intent detailIntent = new Intent();
                detailIntent.setClass(mContext, Sr2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", mPhoto.Poi.Name);
                bundle.putInt("poiId", mPhoto.Poi.OrPoiId);
                bundle.putString("regionId", mPhoto.Poi.OrRegionId);
                detailIntent.putExtras(bundle);
                mContext.startActivity(detailIntent);
            }
        });

        mLayoutLike.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                likePhotoEvent();
            }
        });
        // The bookmark switch and its row both go through requestBookmarkPhoto. Guests get the
        // login dialog, and nothing is toggled.
        mImageViewBookmark.setOnCheckedChangeListener(new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch switchView, boolean isChecked) {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(mContext);
                    return;
                }
                requestBookmarkPhoto();
            }
        });


        mLayoutBookmark.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(mContext);
                    return;
                }
                requestBookmarkPhoto();
            }
        });


        mLayoutShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare();
            }

        });

        // A double tap on the photo runs the same like toggle as the like button, so a double tap
        // on a photo already liked removes the like.
        photoGestureDetector = new GestureDetector(mContext, new SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                super.onDoubleTap(e);
                likePhotoEvent();
                return true;
            }
        });
        // Returns true for every event so the photo view consumes all touches and the detector
        // sees the full gesture.
        mImageViewPhoto.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                photoGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Opens the full liker list. The count is sent as a String, not an int.
        likedOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EnlargeLikedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("snapPhotoId", mPhoto.SnapPhotoId);
                bundle.putString("likeCount", "" + mPhoto.LikeCount);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        };
        mTextViewLikedBy.setOnClickListener(likedOnClickListener);
        // The comment bar and the comment button both open the comment screen for this photo id.
        // Guests get the login dialog.
        mLayoutBottomComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(mContext);
                    return;
                }
                if (mPhoto != null && !StringUtils.isEmpty(mPhoto.SnapPhotoId)) {
                    Tracker.getInstance().trackEvent(mContext, "Enlarge.Photo", "Comment");
                    Intent detailIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("SnapPhotoId", mPhoto.SnapPhotoId);
                    detailIntent.setClass(mContext, EnlargedCommentActivity.class);
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                }
            }
        });
        mLayoutComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(mContext);
                    return;
                }
                if (mPhoto != null && !StringUtils.isEmpty(mPhoto.SnapPhotoId)) {
                    Tracker.getInstance().trackEvent(mContext, "Enlarge.Photo", "Comment");
                    Intent detailIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("SnapPhotoId", mPhoto.SnapPhotoId);
                    detailIntent.setClass(mContext, EnlargedCommentActivity.class);
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                }

            }
        });

        // Ignores views that are not Buttons. A tag button's text becomes a one-item tag list for
        // the search screen, and two tracking events are sent first.
        tagOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view instanceof Button) {
                    ArrayList<String> tagList = new ArrayList<>();
                    tagList.add(((Button) view).getText().toString());
                    Tracker.getInstance().trackEventWithLabel(getActivity(), "Enlarge.Photo", "Tag.Search",
                            "Keywords: " + ((Button) view).getText().toString() + ";");
                    Tracker.getInstance()
                            .trackEventWithLabel(getActivity(), "Search.Criteria", "Tag.search",
                                    String.format("Keywords: %s; CityID:%s;", ((Button) view).getText().toString(),
                                            mCityDetectionManager.getLivingCity().getCityId() + ""));
                    Intent intent = new Intent();
                    intent.setClass((Context) mContext, SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("selectedTag", tagList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        };

        poiLableOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reuses the place bar's handler so that label and bar open the same screen.
                mLayoutSr2BottomBar.performClick();
            }
        };
    }

    /**
     * Builds a tag button with 15 sp text and the tag selector background. tagOnClickListener must
     * already exist, or the button will have no click action.
     */
    private Button createTagButton(String text) {
        Button button = new Button(mContext);
        button.setBackgroundResource(R.drawable.selector_enlarge_button_tag);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(getResources().getColor(R.color.gy));
        button.setOnClickListener(tagOnClickListener);

        return button;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is set here for onCreate and for every listener, because they use it instead of
        // getActivity.
        mContext = activity;
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The flags are reset so that a new view can start a fresh fetch.
        isRequestBusy = false;
        isRequested = false;
        // The cancel tag is the same String built in requestPhotoDetail, the class text plus the
        // photo id, so only this photo's pending detail call is cancelled.
        SnapApi.getInstance().cancelRequests((Object) (String.valueOf(EnlargeContentFragment.class) + mPhoto.SnapPhotoId));
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(commentPhotoReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(likePhotoPickReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!showShare) {
            menu.findItem(R.id.action_share).setVisible(false);
        } else {
            menu.findItem(R.id.action_share).setVisible(true);
        }

        if (!showDelete) {
            menu.findItem(R.id.action_delete).setVisible(false);
        } else {
            menu.findItem(R.id.action_delete).setVisible(true);
        }

        if (!showReport) {
            menu.findItem(R.id.action_report).setVisible(false);
        } else {
            menu.findItem(R.id.action_report).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share is handled here and consumes the event.
        if (id == R.id.action_share) {
            doShare();
            return true;
        }
        // Only share is acted on here; other items go on to the other fragments (report, reason).
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the share intent from the photo and the URI of its image, then opens
     * OpenSnapShareDialog with no transition animation.
     */
    public void doShare() {
        Tracker.getInstance().trackEventWithLabel(getActivity(), "Enlarge.Photo", "Dish.Share", "Share: Others");
        Intent shareIntent = ShareIntentFactory.createShareIntent(mPhoto, getActivity(), getCurrentBitmapUri());
        shareIntent.setClass(getActivity(), OpenSnapShareDialog.class);
        shareIntent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
        getActivity().startActivity(shareIntent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * The dialog starts at the current rating. Each change in the dialog writes straight into
     * mPhoto.Rating, and the Done handler reads that value.
     */
    private void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_rating_dialog, null);
        SnapRatingBar ratingBar = (SnapRatingBar) v.findViewById(R.id.rating_bar_photo);
        ratingBar.setRating(mPhoto.Rating);
        ratingBar.isDrawBg = false;
        ratingBar.setOnRatingBarChangeListener(new SnapRatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(SnapRatingBar ratingBar, int rating) {
                mPhoto.Rating = rating;
            }

        });
        builder.setTitle(mContext.getString(R.string.enlarge_rating_no)).setView(v)
                .setPositiveButton(mContext.getString(R.string.enlarge_rating_dialog_done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Done updates the on-screen stars at once, before the server call. A rating of
                // zero shows the "no rating" text instead.
                mRatingBar.isDrawBg = false;
                mRatingBar.setRating(mPhoto.Rating);
                if (mPhoto.Rating > 0) {
                    mRatingBar.setVisibility(View.VISIBLE);
                    mRatingBar.setRating(mPhoto.Rating);
                    mLayoutRatingBar.setVisibility(View.VISIBLE);
                    mTextViewNoRating.setVisibility(View.GONE);
                } else {
                    mRatingBar.setVisibility(View.INVISIBLE);
                    mTextViewNoRating.setVisibility(View.VISIBLE);
                    mLayoutRatingBar.setVisibility(View.VISIBLE);
                }
                // After the server confirms, a "broadcast_Rate_photo" broadcast carries the id and
                // the new rating to other screens. A failure triggers no broadcast or UI change.
                SnapApi.getInstance().updatePhotoRating(getActivity(), mPhoto.SnapPhotoId, mPhoto.Rating, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawResult, Boolean result) {
                        Intent intent = new Intent("broadcast_Rate_photo");
                        intent.putExtra("photoId", mPhoto.SnapPhotoId);
                        intent.putExtra("rating", mPhoto.Rating);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception error, Boolean result) {
                    }
                });

            }
        }).setNegativeButton(mContext.getString(R.string.enlarge_rating_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the three menu flags and asks the activity to rebuild its menu, which calls
     * onCreateOptionsMenu again.
     */
    private void invalidActionBar(boolean showDelete, boolean showReport, boolean showShare) {
        this.showDelete = showDelete;
        this.showReport = showReport;
        this.showShare = showShare;
        getActivity().invalidateOptionsMenu();
    }


    public boolean getIsRequested() {
        return isRequested;
    }

    /**
     * If a call is in flight, the request is only noted and the method returns. Otherwise it marks
     * itself busy and asks for the detail, tagged with the class text plus the photo id. Either
     * callback clears the busy flag and, if a request was noted meanwhile, runs exactly one more.
     */
    public void requestPhotoDetail() {
        if (isRequestBusy) {
            isRequestAvailable = true;
            return;

        } else {
            isRequestBusy = true;
            isRequested = false;
        }
        // With no photo or id no call is made, and isRequestBusy stays true until onDestroyView
        // resets it.
        if (mPhoto != null && mPhoto.SnapPhotoId != null) {
            SnapApi.getInstance().getPhotoDetail(mContext, mPhoto.SnapPhotoId, String.valueOf(EnlargeContentFragment.class) + mPhoto.SnapPhotoId, new ApiCallback<PhotoDetailApiModel>() {
                @Override
                public void onSuccess(int statusCode, int errorCode, byte[] rawResult, PhotoDetailApiModel result) {
                    isRequestBusy = false;
                    // If the fragment is no longer attached, the response is dropped, along with
                    // any request noted in the meantime.
                    if (getActivity() == null) {
                        return;
                    }
                    // A successful response unblocks like taps, because the redraw brings the
                    // server's like state.
                    isLikeProcessing = false;
                    if (result != null && result.photoModel != null) {

                        if (mContext != null && isAdded()) {
                            isRequested = true;
                            // Clearing before populating keeps tag buttons, comment rows and
                            // avatars from being added twice.
                            clearView();
                            populateView(result.photoModel);
                            if (isRequestAvailable) {
                                isRequestAvailable = false;
                                requestPhotoDetail();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, int errorCode, Exception error, PhotoDetailApiModel result) {
                    isRequestBusy = false;
                    if (getActivity() == null) {
                        return;
                    }
                    if (isRequestAvailable) {
                        isRequestAvailable = false;
                        requestPhotoDetail();
                    }
                }
            });
        }
    }

    /**
     * Flips isBookmarked on the shared photo first, then hands it to BookmarkManager. The label
     * and switch animation are then set from the new value.
     */
    private void requestBookmarkPhoto() {
        Tracker.getInstance().trackEvent(getActivity(), "Bookmark.source", "Photo");
        mPhoto.isBookmarked = !mPhoto.isBookmarked;
        BookmarkManager.getInstance().toggleBookmark(getActivity(), mPhoto);
        if (mPhoto.isBookmarked) {
            mTextViewBookmark.setText(mContext.getString(R.string.bookmarked));
            mImageViewBookmark.showFollowed();
        } else {
            mTextViewBookmark.setText(mContext.getString(R.string.bookmark));
            mImageViewBookmark.showFollow();
        }
    }


    /**
     * A second tap is ignored until a detail response resets isLikeProcessing. Guests get the
     * login dialog instead.
     */
    private void likePhotoEvent() {
        if (isLikeProcessing) {
            return;
        }
        if (AuthSession.isGuest()) {
            DialogHelper.showLoginDialog(mContext);
            return;
        }
        isLikeProcessing = true;
        // A like plays the animation, hides it after 1770 ms with mAnimationHandler, and updates
        // the like manager, the icon and the count, which goes up by one. An unlike does the same
        // in reverse, with no animation.
        if (mPhoto.IsLikedPhoto == false) {
            mlikeAnimImageView.setVisibility(View.VISIBLE);
            likeAnimation.start();
            mAnimationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlikeAnimImageView.setVisibility(View.GONE);
                }
            },1770);
            mPhoto.IsLikedPhoto = true;
            PhotoLikeManager.getInstance().like(getActivity(), mPhoto);
            mImageViewLike.setImageResource(R.drawable.a_enlargedphoto_btn_like_on);
            try {
                mPhoto.LikeCount++;
                mTextViewLike.setText(String.valueOf(mPhoto.LikeCount));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mPhoto.IsLikedPhoto = false;
            PhotoLikeManager.getInstance().unlike(getActivity(), mPhoto);
            mImageViewLike.setImageResource(R.drawable.a_enlargedphoto_btn_like_off);
            try {
                mPhoto.LikeCount--;
                mTextViewLike.setText(String.valueOf(mPhoto.LikeCount));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Empties everything populateView appends: tag buttons, comment preview rows and liker
     * avatars. Other views are overwritten on each redraw, so they are not touched.
     */
    private void clearView() {
        mLayoutTags.removeAllViews();
        mCommentPreview.removeAllViews();
        likeAdapter.clear();
    }

    /**
     * Host activities may implement this, and onAttach stores them as mListener.
     */
    public interface InteractionListener {
        public void onImageUriUpdated(Uri uri, String filePath);
    }

    /**
     * Given through newInstance. It gets each photo populateView draws.
     */
    public interface EnlargePhotoReceivedListener {
        public void onPhotoReceived(PhotoModel model);
    }

    /**
     * Builds the image URL with ImageUrlBuilder and parses it into a Uri. It is not a local file
     * path.
     */
    private Uri getCurrentBitmapUri() {
        return Uri.parse(ImageUrlBuilder.getInstance(getActivity()).buildUrl(mPhoto.PhotoUrl).url);
    }

    /**
     * Clickable name span in a comment preview. It opens the commenter's profile with their SSO
     * and Snap ids when the comment has a user.
     */
    class CommentPreviewClickableSpan extends ClickableSpan {
        Context context;
        PhotoModel.Comment comment;
        int styleId;

        public CommentPreviewClickableSpan(Context context, PhotoModel.Comment comment) {
            this.context = context;
            this.comment = comment;
        }

        @Override
        public void onClick(View view) {
            if (comment != null && comment.user != null) {
                Tracker.getInstance().trackEvent(getActivity(), "Profile.Source", "Enlarge.Photo");
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("sso_user_id", comment.user.SSOUserId);
                profileIntent.putExtra("snap_user_id", comment.user.SnapUserId);
                context.startActivity(profileIntent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.or));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Clickable span for a tagged friend's name. It opens that friend's profile when the tag has a
     * friend.
     */
    class UserTagPreviewClickableSpan extends ClickableSpan {
        Context context;
        PhotoModel.FriendTag friendTag;
        int styleId;

        public UserTagPreviewClickableSpan(Context context, PhotoModel.FriendTag friendTag) {
            this.context = context;
            this.friendTag = friendTag;
        }

        @Override
        public void onClick(View view) {
            if (friendTag != null && friendTag.friend != null) {
                Tracker.getInstance().trackEvent(getActivity(), "Profile.Source", "Enlarge.Photo");
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("sso_user_id", friendTag.friend.SSOUserId);
                profileIntent.putExtra("snap_user_id", friendTag.friend.SnapUserId);
                context.startActivity(profileIntent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.or));
            ds.setUnderlineText(false);
        }
    }
}
