/*
 * Shows a Weibo checkbox bound to one flag in a private preferences file. The box starts from the
 * stored value, which is false when unset. Each change writes the new value back through apply.
 * newInstance stores the passed UserSharingModel under the sharing argument key.
 */
package com.norvitix.snap.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel.UserSharingModel;

/**
 * The "share to" switch of the sharing settings: whether automatic shares go to Weibo. Kept in the
 * preferences that SnsShareHelper reads.
 */
public class SettingSocialShareFragment extends Fragment {
    /**
     * These constants are public so readers can use the same file name and key as the writer here.
     */
    public static final String PREFS_SHARING_SETTING = "shared_preference_default_sharing_setting";
    public static final String KEY_SHARING_WEIBO = "shared_preference_sharing_setting_weibo";

    public static SettingSocialShareFragment newInstance(UserSharingModel userSharingModel) {
        SettingSocialShareFragment fragment = new SettingSocialShareFragment();
        Bundle args = new Bundle();
        args.putParcelable("sharing", userSharingModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_social_share, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_SHARING_SETTING, Context.MODE_PRIVATE);
        CheckBox weiboCheckBox = (CheckBox) root.findViewById(R.id.check_box_share_weibo);
        weiboCheckBox.setChecked(prefs.getBoolean(KEY_SHARING_WEIBO, false));
        // The listener is attached after setChecked, so seeding the box from preferences does not
        // write the value back.
        weiboCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                prefs.edit().putBoolean(KEY_SHARING_WEIBO, isChecked).apply();
            }
        });
        return root;
    }
}
