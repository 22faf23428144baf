/*
 * Shows five notification checkboxes, each bound to one boolean of the UserNotificationModel
 * passed through newInstance. onViewCreated finds the boxes and copies the model's values into
 * them. Only then does it attach one listener per box; each listener writes the new state back
 * into the model and sends it to the server as "1" or "0" under its own literal string. onAttach
 * swaps the action bar title and keeps the old one. onDetach hands the edited model to the host
 * through OnFragmentInteractionListener and then restores the title.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel.UserNotificationModel;

import unnamed.ApiCallback;
import unnamed.SnapLegacyApiManager;

public class SettingPushNotificationFragment extends OpenSnapSuperFragment {

    /**
     * Read from the "notification" argument in onViewCreated and changed in place by every
     * listener; null when none was passed.
     */
    private UserNotificationModel mNotificationModel;
    /**
     * Action bar title saved in onAttach and restored in onDetach.
     */
    private String mPrevTitle;

    /**
     * One box per model flag. The listeners in onViewCreated fix which box goes with which model
     * field and which request string, so go by them rather than by the view id names.
     */
    private CheckBox friendLikedYourPhotoCheckBox;
    private CheckBox friendCommentedYourPhotoCheckBox;
    private CheckBox beingFollowedCheckBox;
    private CheckBox beingTaggedCheckBox;
    private CheckBox friendCommentedSamePhotoCheckBox;

    /**
     * Host activity when it implements OnFragmentInteractionListener, otherwise null.
     */
    private OnFragmentInteractionListener mListener;

    public SettingPushNotificationFragment() { }

    /**
     * Stores the model under "notification", the key onViewCreated reads back; a null model leaves
     * all five boxes at their layout defaults.
     */
    public static SettingPushNotificationFragment newInstance(UserNotificationModel userNotificationModel) {
        SettingPushNotificationFragment fragment = new SettingPushNotificationFragment();
        Bundle args = new Bundle();
        args.putParcelable("notification", userNotificationModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_notification, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All five boxes are looked up first because both the seeding and the listeners below use
        // them. If an id is missing from the layout, findViewById returns null and the later
        // setChecked calls throw.
        friendLikedYourPhotoCheckBox = (CheckBox) view.findViewById(R.id.sharing_settings_page_choices_like_photo_btn);
        friendCommentedYourPhotoCheckBox = (CheckBox) view.findViewById(R.id.sharing_settings_page_choices_follow_someone_btn);
        beingFollowedCheckBox = (CheckBox) view.findViewById(R.id.check_box_following);
        beingTaggedCheckBox = (CheckBox) view.findViewById(R.id.check_box_tagged);
        friendCommentedSamePhotoCheckBox = (CheckBox) view.findViewById(R.id.check_box_comment_same_photo);

        if (getArguments() != null) {
            mNotificationModel = (UserNotificationModel) getArguments().getParcelable("notification");
            // Seeding happens before any listener is attached, so these setChecked calls send no
            // requests.
            if (mNotificationModel != null) {
                friendLikedYourPhotoCheckBox.setChecked(mNotificationModel.isNotifyPhotoBeingLiked);
                friendCommentedYourPhotoCheckBox.setChecked(mNotificationModel.isNotifyPhotoBeingCommented);
                beingFollowedCheckBox.setChecked(mNotificationModel.isNotifyUserBeingFollowed);
                beingTaggedCheckBox.setChecked(mNotificationModel.isNotifyUserBeingTagged);
                friendCommentedSamePhotoCheckBox.setChecked(mNotificationModel.isNotifyPhotoCommentedBySomeone);
            }
        }

        // Each of the five listeners follows the same pattern: update the matching model flag if a
        // model exists, then send its literal ("110" here) with "1" or "0". The callbacks are
        // empty, so the box and model keep the new value whatever the server answers.
        friendLikedYourPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoBeingLiked = isChecked;
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "110", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {

                    }
                });
            }
        });

        // Pairs with isNotifyPhotoBeingCommented and sends "140".
        friendCommentedYourPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoBeingCommented = isChecked;
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "140", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {

                    }
                });
            }
        });

        // Pairs with isNotifyUserBeingFollowed and sends "150".
        beingFollowedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyUserBeingFollowed = isChecked;
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "150", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {

                    }
                });
            }
        });

        // Pairs with isNotifyUserBeingTagged and sends "170".
        beingTaggedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyUserBeingTagged = isChecked;
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "170", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {

                    }
                });
            }
        });

        // Pairs with isNotifyPhotoCommentedBySomeone and sends "180".
        friendCommentedSamePhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mNotificationModel != null) {
                    mNotificationModel.isNotifyPhotoCommentedBySomeone = isChecked;
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "180", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {

                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires an OpenSnapSuperActivity host with a support action bar; the cast expects the
        // current title to be a String or null.
        mPrevTitle = (String)((OpenSnapSuperActivity) getActivity()).getSupportActionBar().getTitle();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.notifications_page_title);

        // A host that does not implement the interface still works, but nothing is reported on
        // detach.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Passes back the model edited by the listeners, so the host sees every toggle made on
        // this screen.
        if (mListener != null && mNotificationModel != null) {
            mListener.onNotificationSettingUpdated(mNotificationModel);
        }
        // Dropped so the fragment keeps no reference to the host after detaching.
        mListener = null;
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    /**
     * Implemented by the host activity to receive the edited notification model when this fragment
     * detaches.
     */
    public interface OnFragmentInteractionListener {
        void onNotificationSettingUpdated(UserNotificationModel userNotificationModel);
    }

}
