/*
 * Shows the profile header (cover, avatar, username, bio, tab row, block button) for one user and
 * decides whether it is the signed-in user's own profile by comparing mSSOUserId with
 * UserSession.getSsoUserId(). onViewCreated binds views, shows cached session images for the own
 * profile, wires click handlers that forward to ProfileUserInfoFragmentListener, then calls
 * requestUserInfo, whose callback fills in server data and toggles own/other controls. Avatar or
 * cover uploads go through updateAvatarCoverPhoto, which shows the local file at once and reports
 * the server result to an activity that implements AvatarCoverUpdatedListener. Block state lives
 * in mHasBlacklisted and changes only after the blacklist API reports success.
 */
package com.norvitix.snap.activity.profile.header;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.profile.ProfileBioDetailFragment;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UpdateAvatarCoverApiModel;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

import java.io.File;

import unnamed.ApiCallback;
import unnamed.AuthSession;
import unnamed.Country2;
import unnamed.DeviceIdProvider;
import unnamed.DialogHelper;
import unnamed.SnapApiClient;
import unnamed.SnapLegacyApiManager;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.ViewAnimator;

/**
 * Holds the header state for one profile; every view field is null until onViewCreated runs, so
 * the public update methods expect the view to exist.
 */
public class ProfileUserInfoFragment extends OpenSnapSuperFragment {

    /**
     * Set only by newInstance; a fragment built through the empty constructor has no listener,
     * which is why every handler checks it for null before forwarding.
     */
    private ProfileUserInfoFragmentListener mListener;

    private OpenSnapImageView mCoverPhoto;
    private AvatarView mAvatarImageView;
    private TextView mUsernameLabel;
    private TextView mBioLabel;
    private Drawable mDrawablePhotoSubTabArrow;
    private Button mButtonAlbum;
    private Button mButtonBookmark;
    private Button mButtonFollow;
    private View mViewArrowAlbum;
    private View mViewArrowBookmark;
    private View mViewArrowFollow;
    private RelativeLayout mLayoutBookmark;
    private RelativeLayout mLayoutAlbum;
    private RelativeLayout mLayoutFollow;
    private RelativeLayout mLayoutUpdateCover;
    private RelativeLayout mLayoutUpdateAvatar;
    private LinearLayout mLayoutTab;
    private ImageButton mButtonBlockUser;

    /**
     * Profile owner id from the arguments; each own-versus-other decision in this class compares
     * it with the session's id.
     */
    private String mSSOUserId;
    private String username;

    /**
     * Null until the first successful fetch; onResume and the bio click both depend on it being
     * set.
     */
    private UserInfoPojo.UserInfo mUserInfo;

    private AvatarCoverUpdatedListener mAvatarCoverListener;

    /**
     * Starts false, so the first tap on the block button shows the block dialog unless another
     * class sets this public flag beforehand.
     */
    public Boolean mHasBlacklisted = false;

    public ProfileUserInfoFragment() {
        //Empty Constructor Required
    }

    /**
     * The id and username go into the arguments bundle so onCreate can read them back after
     * re-creation; the listener is only a field and is not saved with them.
     */
    public static ProfileUserInfoFragment newInstance(String ssoUserId, String username, ProfileUserInfoFragmentListener listener) {
        ProfileUserInfoFragment fragment = new ProfileUserInfoFragment();
        fragment.mListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("sso_user_id", ssoUserId);
        bundle.putString("username", username);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and the own-profile comparison against the
        // session id is then false.
        if (getArguments() != null) {
            mSSOUserId = getArguments().getString("sso_user_id");
            username = getArguments().getString("username");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This header contributes no options-menu items.
        setHasOptionsMenu(false);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_userinfo, container, false);
    }

    @Override
    public void onAttach(Activity activity){
        // The hosting activity receives upload results only if it implements
        // AvatarCoverUpdatedListener; onDetach clears the reference so a finished upload never
        // calls a detached activity.
        super.onAttach(activity);
        if(activity instanceof AvatarCoverUpdatedListener){
            mAvatarCoverListener = (AvatarCoverUpdatedListener) activity;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mAvatarCoverListener = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes only after a fetch has already succeeded; on the first resume onViewCreated
        // has just started a request, so this check keeps a second one from running alongside it.
        if(mUserInfo!=null){
            requestUserInfo();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCoverPhoto = (OpenSnapImageView) view.findViewById(R.id.profile_CoverPhotoImage);
        mAvatarImageView = (AvatarView) view.findViewById(R.id.profile_avatarView);
        // Runs right after the avatar view is bound so a celebrity flag that arrived before the
        // view existed is applied now.
        notifyCelebrityFlag(mIsCelebrity);
        mUsernameLabel = (TextView) view.findViewById(R.id.profile_username);
        mLayoutTab = (LinearLayout) view.findViewById(R.id.profile_userinfo_tab);
        mButtonBlockUser = (ImageButton) view.findViewById(R.id.image_button_block_user);
        mLayoutUpdateCover = (RelativeLayout) view.findViewById(R.id.layout_uploading_cover);
        mLayoutUpdateAvatar = (RelativeLayout) view.findViewById(R.id.layout_uploading_avatar);
        mBioLabel = (TextView) view.findViewById(R.id.profile_bio);
        mButtonAlbum = (Button) view.findViewById(R.id.button_album);
        mButtonBookmark = (Button) view.findViewById(R.id.button_bookmark);
        mButtonFollow = (Button) view.findViewById(R.id.button_follow);
        mViewArrowAlbum = view.findViewById(R.id.image_view_arrow_album);
        mViewArrowBookmark = view.findViewById(R.id.image_view_arrow_bookmark);
        mViewArrowFollow = view.findViewById(R.id.image_view_arrow_follow);
        mLayoutBookmark = (RelativeLayout) view.findViewById(R.id.layout_bookmark);
        mLayoutAlbum = (RelativeLayout) view.findViewById(R.id.layout_album);
        mLayoutFollow = (RelativeLayout) view.findViewById(R.id.layout_follow);

        // tabs share the width evenly when they don't fit the screen
        int totalWidthNeeded = UserSession.getSsoUserId().equals(mSSOUserId) ? ViewAnimator.dpToPx(getResources(), 120f) * 2 : ViewAnimator.dpToPx(getResources(), 120f) * 3;
        // The own profile counts two tabs because the bookmark tab is hidden for it later. For
        // example, if dpToPx returns 360, the own profile needs 720 and another user's needs 1080;
        // against a screen width of 1000 only the three-tab case switches to width 0 with weight
        // 1.
        if (totalWidthNeeded > DeviceIdProvider.getScreenWidth(getActivity())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayoutBookmark.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
            mLayoutBookmark.setLayoutParams(layoutParams);
            // The same params object, with width 0 and weight 1, is applied to all three tab
            // layouts so they split the row equally.
            mLayoutAlbum.setLayoutParams(layoutParams);
            mLayoutFollow.setLayoutParams(layoutParams);
        }

        mDrawablePhotoSubTabArrow = getActivity().getResources().getDrawable(R.drawable.p_sr2_photo_arr_tab);

        if (mCoverPhoto != null){
            // Own profile shows the session's cached cover at once, sized to the display width in
            // pixels; other users get their cover only when requestUserInfo returns.
            if (UserSession.getSsoUserId().equals(mSSOUserId)){
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                mCoverPhoto.setImageUrl(UserSession.getCoverPhotoUrl(),
                        R.drawable.j_memberprofile_cover_empty,
                        R.drawable.j_memberprofile_cover_empty,
                        width);
            }
        }
        if (mAvatarImageView != null){
            if (UserSession.getSsoUserId().equals(mSSOUserId)){
                getResources().getDimensionPixelSize(R.dimen.avatar_large_size);
                mAvatarImageView.getAvatarImageView().setImageUrl(UserSession.getAvatarUrl());
            }
        }

        if (mBioLabel != null){
            mBioLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only other users' bios open the detail screen, and only once a fetched,
                    // non-empty bio exists; before the first fetch returns the tap does nothing.
                    if (!UserSession.getSsoUserId().equals(mSSOUserId)){
                        if (mUserInfo != null && !StringUtils.isEmpty(mUserInfo.Bio) && !StringUtils.isEmpty(mUserInfo.Bio)){
                            // open bio detail
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container,
                                            ProfileBioDetailFragment.newInstance(mUserInfo.Username, mUserInfo.Bio))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                }
            });
        }

        // The own profile takes its name from the session; another user's profile first shows the
        // username passed in and is overwritten by the server name in requestUserInfo. The parent
        // ProfileFragment's action-bar title is kept in step with the label.
        if (mUsernameLabel != null){
            if (UserSession.getSsoUserId().equals(mSSOUserId)){
                mUsernameLabel.setText(UserSession.getUsername());

                if (getParentFragment() instanceof ProfileFragment){
                    ((ProfileFragment)getParentFragment()).actionBarTitleLabel.setText(UserSession.getUsername());
                }
            }else{
                mUsernameLabel.setText(username);

                if (getParentFragment() instanceof ProfileFragment){
                    ((ProfileFragment)getParentFragment()).actionBarTitleLabel.setText(username);
                }
            }
        }

        if (mButtonAlbum != null){
            mButtonAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow under the tab moves only when a listener exists, so the arrow
                    // never shows a tab the listener did not switch to.
                    if (mListener != null){
                        mListener.onProfileAlbumClicked();
                        setSelectedButton(mButtonAlbum);
                    }
                }
            });
        }

        if (mButtonBookmark != null){
            mButtonBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        mListener.onProfileBookmarkClicked();
                        setSelectedButton(mButtonBookmark);
                    }
                }
            });
        }

        if (mButtonFollow != null){
            mButtonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        mListener.onProfileFollowClicked();
                        setSelectedButton(mButtonFollow);
                    }
                }
            });
        }

        // Only the own profile gets cover and avatar clicks. Without a listener these taps do
        // nothing.
        if (mCoverPhoto != null){
            // Cover taps are wired only for the own profile, so another user's cover has no click
            // handler at all.
            if (UserSession.getSsoUserId().equals(mSSOUserId)){
                mCoverPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null){
                            mListener.onProfileCoverClicked();
                        }
                    }
                });
            }
        }

        if (mAvatarImageView != null){
            if (UserSession.getSsoUserId().equals(mSSOUserId)){
                mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null){
                            mListener.onProfileAvatarClicked();
                        }
                    }
                });
            }else{
                // Another user's avatar gets a handler that does nothing, so tapping it has no
                // effect.
                mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        if (mButtonBlockUser != null) {
            mButtonBlockUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to the login dialog instead of reaching the blacklist API.
                    if (AuthSession.isGuest()) {
                        DialogHelper.showLoginDialog(getActivity());
                    } else {
                        // The dialog shown depends on the last confirmed block state: unblock when
                        // blocked, block otherwise. Cancel passes a null listener, so it only
                        // closes the dialog.
                        if (mHasBlacklisted) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.profile_others_unblock_user_dialog_title)
                                    .setMessage(R.string.profile_others_unblock_user_dialog_desc)
                                    .setPositiveButton(getResources().getString(R.string.block_users_page_unblock_btn_text), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The flag flips only in onSuccess; on failure it
                                            // keeps its old value and the next tap shows the same
                                            // dialog again.
                                            SnapLegacyApiManager.getInstance().updateUserBlackList(getActivity(), mSSOUserId, "remove", new ApiCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(int statusCode, int requestCode, byte[] responseBody, final Boolean obj) {
                                                    mHasBlacklisted = false;
                                                }

                                                @Override
                                                public void onFailure(int statusCode, int requestCode, final Exception e, final Boolean obj) {
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.enlarge_delete_dialog_negative), null)
                                    .create()
                                    .show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.profile_others_block_user_dialog_title)
                                    .setMessage(R.string.profile_others_block_user_dialog_desc)
                                    .setPositiveButton(getResources().getString(R.string.block_users_page_title), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Same request with "add"; after success the next tap
                                            // offers the unblock dialog.
                                            SnapLegacyApiManager.getInstance().updateUserBlackList(getActivity(), mSSOUserId, "add", new ApiCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(int statusCode, int requestCode, byte[] responseBody, final Boolean obj) {
                                                    mHasBlacklisted = true;
                                                }

                                                @Override
                                                public void onFailure(int statusCode, int requestCode, Exception e, Boolean obj) {
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.enlarge_delete_dialog_negative), null)
                                    .create()
                                    .show();
                        }
                    }
                }

            });
        }

        requestUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Clears any target fragment before the state is saved, so the saved state holds no target
        // reference.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Type 1 means avatar and type 2 means cover: the local file is shown at once and the matching
     * upload mask is displayed. Any other type shows no preview or mask but still uploads, and on
     * success falls into the cover branch.
     */
    public void updateAvatarCoverPhoto(String pictureUri, int type){
        final int photoType = type;
        final File file = new File(pictureUri);
        RelativeLayout layoutMask = null;
        if (photoType == 1){
            mAvatarImageView.getAvatarImageView().setImageFile(file);
            layoutMask = mLayoutUpdateAvatar;

        }else if (photoType == 2){
            mCoverPhoto.setImageFile(file);
            layoutMask = mLayoutUpdateCover;

        }
        // The mask is kept in a final local so both callbacks can hide the same one that was shown
        // here.
        if (layoutMask!=null){
            layoutMask.setVisibility(View.VISIBLE);
        }

        // update mask is no longer show after api call back
        final RelativeLayout finalLayoutMask = layoutMask;

        SnapLegacyApiManager.getInstance()
                .updateAvatarCover(photoType, file, new ApiCallback<UpdateAvatarCoverApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int requestCode, byte[] responseString, UpdateAvatarCoverApiModel obj) {
                        // Skips all view work when the fragment is no longer attached to an
                        // activity.
                        if (getActivity() == null){
                            return;
                        }
                        if (finalLayoutMask!=null){
                            finalLayoutMask.setVisibility(View.GONE);
                        }
                        // The session's avatar or cover URL is replaced with the server's value so
                        // later screens and the own-profile setup in onViewCreated show the
                        // uploaded image; the activity is told only when a user model came back.
                        if (obj != null && obj.user != null){
                            if (photoType == 1){
                                mAvatarImageView.setUserModel(obj.user);
                                UserSession.setAvatarUrl(obj.user.AvatarPhoto);
                            }else{
                                mCoverPhoto.setImageUrl(obj.user.CoverPhoto);
                                UserSession.setCoverPhotoUrl(obj.user.CoverPhoto);
                            }
                            if(mAvatarCoverListener!=null){
                                mAvatarCoverListener.onAvatarCoverUpdated(obj.user);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int requestCode, Exception e, UpdateAvatarCoverApiModel obj) {
                        if (getActivity() == null){
                            return;
                        }
                        if (finalLayoutMask!=null){
                            finalLayoutMask.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Hides all three arrows, then shows the one whose button matches by reference; any other
     * button leaves all three hidden.
     */
    private void setSelectedButton(Button button){
        mViewArrowFollow.setVisibility(View.GONE);
        mViewArrowAlbum.setVisibility(View.GONE);
        mViewArrowBookmark.setVisibility(View.GONE);

        if (button == mButtonFollow){
            mViewArrowFollow.setVisibility(View.VISIBLE);
        }else if (button == mButtonAlbum){
            mViewArrowAlbum.setVisibility(View.VISIBLE);
        }else if (button == mButtonBookmark){
            mViewArrowBookmark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole tab row; nothing in this class shows it again.
     */
    public void updateToBlockedMode(){
        if (mLayoutTab != null) {
            mLayoutTab.setVisibility(View.GONE);
        }
    }

    /** Kept for onViewCreated when the flag arrives before the view. */
    private boolean mIsCelebrity;

    /**
     * The flag is combined with OR, so once true it stays true and a later call with false neither
     * clears it nor hides the badge. For example, true before the view exists is stored, and
     * onViewCreated then shows the badge.
     */
    public void notifyCelebrityFlag(boolean isFlagNeeded){
        mIsCelebrity |= isFlagNeeded;
        if(mAvatarImageView!=null){
           if(isFlagNeeded){
               mAvatarImageView.getAvatarFlagView().setVisibility(View.VISIBLE);
               mAvatarImageView.getAvatarFlagView().setImageResource(R.drawable.find_user_page_badge);
            }
        }
    }

    public void requestUserInfo() {
        // Fetches with the HK country constant for this profile's id; both callbacks return early
        // when the fragment has lost its activity.
        SnapApiClient.getInstance().fetchUserInfo(getActivity(), Country2.HK, mSSOUserId, new ApiCallback<UserInfoPojo>() {
            @Override
            public void onSuccess(int statusCode, int requestCode, byte[] responseString, UserInfoPojo obj) {
                if (getActivity() == null){
                    return;
                }
                if (obj != null){
                    mUserInfo = obj.getRoot().getData().UserInfo;
                    // Server images and name are applied only to other users' profiles and only
                    // when non-empty, so an empty field keeps whatever is already shown.
                    if (!UserSession.getSsoUserId().equals(mSSOUserId)){
                        if (!StringUtils.isEmpty(mUserInfo.CoverPhoto)){
                            Drawable emptyIcon = getActivity().getResources().getDrawable(R.drawable.j_memberprofile_cover_empty);
                            mCoverPhoto.setImageUrl(mUserInfo.CoverPhoto, emptyIcon, emptyIcon);
                        }

                        if (!StringUtils.isEmpty(mUserInfo.PhotoIcon)){
                            mAvatarImageView.getAvatarImageView().setImageUrl(obj.getRoot().getData().UserInfo.PhotoIcon);
                        }

                        if (!StringUtils.isEmpty(mUserInfo.Username)){
                            mUsernameLabel.setText(obj.getRoot().getData().UserInfo.Username);

                            if (getParentFragment() instanceof ProfileFragment) {
                                ((ProfileFragment)getParentFragment()).actionBarTitleLabel.setText(obj.getRoot().getData().UserInfo.Username);
                            }
                        }
                    }
                    //set data for bio view
                    if (!StringUtils.isEmpty(mUserInfo.Bio)){
                        // Line breaks become spaces so the bio label shows one line, for example
                        // "a\nb" becomes "a b"; an empty bio clears any text shown before.
                        String bio = mUserInfo.Bio.replaceAll("\\n", " ");
                        mBioLabel.setText(bio);
                    }else{
                        mBioLabel.setText("");
                    }
                    //hide bookmarks & block button if user is login user
                    if (mSSOUserId.equals(UserSession.getSsoUserId())) {
                        mLayoutBookmark.setVisibility(View.GONE);
                        mButtonBlockUser.setVisibility(View.GONE);
                    }
                    // show bookmarks & block button
                    else {
                        mLayoutBookmark.setVisibility(View.VISIBLE);
                        mButtonBlockUser.setVisibility(View.VISIBLE);
                    }
                }
                // Success is reported as true even when the parsed object is null, in which case
                // the listener receives null.
                if (mListener != null){
                    mListener.onProfileInfoDownloaded(true, obj);
                }
            }

            @Override
            public void onFailure(int statusCode, int requestCode, Exception e, UserInfoPojo obj) {
                if (getActivity() == null){
                    return;
                }
                if (mListener != null){
                    mListener.onProfileInfoDownloaded(false, null);
                }
            }
        });
    }

    /**
     * Implemented by the owner passed to newInstance; the first five methods mirror taps and the
     * last reports each fetch result.
     */
    public interface ProfileUserInfoFragmentListener{
        void onProfileAlbumClicked();
        void onProfileBookmarkClicked();
        void onProfileFollowClicked();
        void onProfileCoverClicked();
        void onProfileAvatarClicked();
        void onProfileInfoDownloaded(boolean isSuccess, UserInfoPojo user);
    }

    /**
     * Implemented by the hosting activity and picked up in onAttach; it receives the user model
     * returned by a successful avatar or cover upload.
     */
    public interface AvatarCoverUpdatedListener{
        public void onAvatarCoverUpdated(UserModel user);
    }
}
