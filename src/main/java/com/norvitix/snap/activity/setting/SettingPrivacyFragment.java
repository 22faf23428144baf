/*
 * Shows one checkbox for the privacy option held in UserPrivacyModel, and seeds it from the model
 * passed through newInstance. Each toggle writes the new value into that model and sends it to the
 * server through SnapLegacyApiManager as "1" or "0". onAttach swaps the action bar title and keeps
 * the old one. onDetach hands the possibly edited model back to the host activity through
 * OnFragmentInteractionListener, then restores the title.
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
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel.UserPrivacyModel;

import unnamed.ApiCallback;
import unnamed.SnapLegacyApiManager;

public class SettingPrivacyFragment extends OpenSnapSuperFragment {
    public static final String TAG = "SettingPrivacyFragment";

    /**
     * Set only in onViewCreated from the "privacy" argument. When no model was passed it stays
     * null: toggles still reach the server, but nothing is reported in onDetach.
     */
    private UserPrivacyModel mPrivacyModel;
    /**
     * Action bar title captured in onAttach so onDetach can put it back.
     */
    private String mPrevTitle;


    private CheckBox privacyCheckBox;

    /**
     * Host activity when it implements the listener interface, otherwise null; cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public SettingPrivacyFragment() { }

    /**
     * Stores the model under the "privacy" key, the same key onViewCreated reads. A null model is
     * allowed and leaves the checkbox at its layout default.
     */
    public static SettingPrivacyFragment newInstance(UserPrivacyModel userPrivacyModel) {
        SettingPrivacyFragment fragment = new SettingPrivacyFragment();
        Bundle args = new Bundle();
        args.putParcelable("privacy", userPrivacyModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_privacy, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        privacyCheckBox = (CheckBox) view.findViewById(R.id.sharing_settings_page_choices_post_photo_btn);
        // The checkbox is seeded before the listener is attached below, so restoring the saved
        // value does not send a server update.
        if (getArguments() != null) {
            mPrivacyModel = (UserPrivacyModel) getArguments().getParcelable("privacy");
            if (mPrivacyModel != null) {
                privacyCheckBox.setChecked(mPrivacyModel.isNeedApprovalBeforeBeingTagged);
            }
        }

        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPrivacyModel != null) {
                    mPrivacyModel.isNeedApprovalBeforeBeingTagged = isChecked;
                }
                // Sends the literal "501" with "1" for checked and "0" for unchecked. Both
                // callbacks only check that the fragment is still attached, so after a failed
                // request the checkbox and the model keep the new value.
                SnapLegacyApiManager.getInstance().updateUserSetting(getActivity(), "501",  ((isChecked) ? "1" : "0"), new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int statusCode, int version, byte[] data, Boolean fullyLoaded) {
                        if (getActivity() == null) {
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int version, Exception error, Boolean fullyLoaded) {
                        if (getActivity() == null) {
                            return;
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host to be an OpenSnapSuperActivity with a support action bar. The cast to
        // String expects the current title to be a String or null.
        mPrevTitle = (String)((OpenSnapSuperActivity) getActivity()).getSupportActionBar().getTitle();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting_main_privacy);

        if (activity instanceof SettingPrivacyFragment.OnFragmentInteractionListener) {
            mListener = (SettingPrivacyFragment.OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Reports only when both a listener and a model exist; the model carries every toggle made
        // while the fragment was shown.
        if (mListener != null && mPrivacyModel != null) {
            mListener.onPrivacySettingUpdated(mPrivacyModel);
        }
        mListener = null;
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    public interface OnFragmentInteractionListener {
        void onPrivacySettingUpdated(UserPrivacyModel userPrivacyModel);
    }

}
