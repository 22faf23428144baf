/*
 * Shows three auto-post checkboxes backed by two stores: the UserSharingModel passed through
 * newInstance and the default SharedPreferences. The boxes are seeded from the model when one was
 * passed, otherwise from preferences. A SettingSocialShareFragment built from the same model is
 * placed in a child container. Each toggle updates the model, writes the preference at once and
 * sends "1" or "0" to the server; on failure only the preference is set back to the opposite
 * value. The action bar title is swapped in onAttach and restored in onDetach, where the edited
 * model also goes to the host listener.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel.UserSharingModel;

import unnamed.ApiCallback;
import unnamed.SnapLegacyApiManager;

public class SettingShareFragment extends OpenSnapSuperFragment {
    /**
     * Preference keys read by initWithLocalValue and written by the listeners.
     * AUTO_SHARE_LOCAL_DEFAULT is the value used when a key has never been written.
     */
    public static final String SETTINGS_KEY_AUTO_POST = "settings_auto_post";
    public static final boolean AUTO_SHARE_LOCAL_DEFAULT = false;
    public static final String SETTINGS_KEY_AUTO_LIKE = "settings_auto_like";
    public static final String SETTINGS_KEY_AUTO_FOLLOW = "settings_auto_follow";

    private UserSharingModel mSharingModel;

    private String mPrevTitle;

    /**
     * Child fragment built from mSharingModel in onViewCreated and placed in the social container.
     */
    private SettingSocialShareFragment fragment;
    /**
     * Obtained in onCreateView; every later use checks it for null.
     */
    private SharedPreferences mSharedPreferences;

    private CheckBox postPhotoCheckBox;
    private CheckBox likePhotoCheckBox;
    private CheckBox followSomeoneCheckBox;

    /**
     * Host activity when it implements OnFragmentInteractionListener, otherwise null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The model goes under "sharing". A null model makes onViewCreated fall back to the stored
     * preferences.
     */
    public static SettingShareFragment newInstance(UserSharingModel userSharingModel) {
        SettingShareFragment fragment = new SettingShareFragment();
        Bundle args = new Bundle();
        args.putParcelable("sharing", userSharingModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_share, container, false);

        // Loaded before the view is returned, so it is ready for initWithLocalValue and the
        // listeners once onViewCreated runs.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        postPhotoCheckBox = (CheckBox) root.findViewById(R.id.sharing_settings_page_choices_post_photo_btn);
        likePhotoCheckBox = (CheckBox) root.findViewById(R.id.sharing_settings_page_choices_like_photo_btn);
        followSomeoneCheckBox = (CheckBox) root.findViewById(R.id.sharing_settings_page_choices_follow_someone_btn);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before the boxes are seeded. Any setChecked below that changes a
        // box from its layout state therefore runs that box's listener, which writes the
        // preference and sends a server request carrying the seeded value.
        initEvents();

        if (getArguments() != null) {
            mSharingModel = (UserSharingModel) getArguments().getParcelable("sharing");

            // The child fragment is created even when the model is null, and is added only while
            // an activity is attached.
            fragment = SettingSocialShareFragment.newInstance(mSharingModel);
            if (getActivity() != null) {
               getChildFragmentManager().beginTransaction().replace(R.id.sharing_settings_page_sharing_social_container, fragment).commit();
            }

            // Example: a model with isPostWhenPostPhoto true checks the first box, and through its
            // listener also stores true under SETTINGS_KEY_AUTO_POST.
            if (mSharingModel != null) {

                postPhotoCheckBox.setChecked(mSharingModel.isPostWhenPostPhoto);
                likePhotoCheckBox.setChecked(mSharingModel.isPostWhenLikePhoto);
                followSomeoneCheckBox.setChecked(mSharingModel.isPostWhenFollowOtherUser);
            } else {
                initWithLocalValue();
            }
        } else {
            initWithLocalValue();
        }
    }

    /**
     * Fallback seeding from preferences when there is no model or no arguments; each missing key
     * reads as false. Returns without touching the boxes if preferences were never loaded.
     */
    private void initWithLocalValue() {
        if (mSharedPreferences == null) {
            return;
        }
        postPhotoCheckBox.setChecked(mSharedPreferences.getBoolean(SETTINGS_KEY_AUTO_POST, AUTO_SHARE_LOCAL_DEFAULT));
        likePhotoCheckBox.setChecked(mSharedPreferences.getBoolean(SETTINGS_KEY_AUTO_LIKE, AUTO_SHARE_LOCAL_DEFAULT));
        followSomeoneCheckBox.setChecked(mSharedPreferences.getBoolean(SETTINGS_KEY_AUTO_FOLLOW, AUTO_SHARE_LOCAL_DEFAULT));
    }

    private void initEvents() {
        postPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null) {
                    mSharingModel.isPostWhenPostPhoto = isChecked;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_POST, isChecked).commit();
                }
                // Sends the literal "51". The preference was already written above, so success
                // needs no further step.
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "51", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {
                        // Sets the preference back to the previous state; for example, a box
                        // turned on whose request fails stores false again. The checkbox and the
                        // model keep the new value.
                        if (mSharedPreferences != null) {
                            mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_POST, !isChecked).commit();
                        }
                    }
                });
            }
        });

        // Same flow for isPostWhenLikePhoto under SETTINGS_KEY_AUTO_LIKE, sending "55".
        likePhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null) {
                    mSharingModel.isPostWhenLikePhoto = isChecked;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_LIKE, isChecked).commit();
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "55", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {
                        if (mSharedPreferences != null) {
                            mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_LIKE, !isChecked).commit();
                        }
                    }
                });
            }
        });

        // Same flow for isPostWhenFollowOtherUser under SETTINGS_KEY_AUTO_FOLLOW, sending "70".
        followSomeoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSharingModel != null) {
                    mSharingModel.isPostWhenFollowOtherUser = isChecked;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_FOLLOW, isChecked).commit();
                }
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "70", ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {

                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {
                        if (mSharedPreferences != null) {
                            mSharedPreferences.edit().putBoolean(SETTINGS_KEY_AUTO_FOLLOW, !isChecked).commit();
                        }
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
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_main_share);

        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Reports only when a model was passed. When the screen ran on preferences alone, the host
        // gets nothing and the changes exist only in SharedPreferences and in the requests sent.
        if (mListener != null && mSharingModel != null) {
            mListener.onSharingSettingUpdated(mSharingModel);
        }
        mListener = null;
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    /**
     * Implemented by the host activity to receive the edited sharing model when this fragment
     * detaches.
     */
    public interface OnFragmentInteractionListener {
        void onSharingSettingUpdated(UserSharingModel userSharingModel);
    }

}
