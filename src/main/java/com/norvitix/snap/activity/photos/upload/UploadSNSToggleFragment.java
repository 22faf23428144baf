/*
 * Builds the compose screen's two share toggles and exposes them through getters, so the posting
 * code reads their checked state itself. The Weibo toggle starts from the settings_auto_post flag
 * in the default shared preferences, which is false when unset. The QQ toggle keeps whatever state
 * its layout gives it.
 */
package com.norvitix.snap.activity.photos.upload;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;

/**
 * The compose screen's "also post to" switches for Weibo and QQ. Weibo starts on when the
 * auto-post sharing setting (SettingShareFragment) is on.
 */
public class UploadSNSToggleFragment extends OpenSnapSuperFragment {
    /**
     * Both fields stay null until onCreateView runs, so the getters return null before the view
     * exists.
     */
    private ToggleButton toggleButtonWeibo;
    private ToggleButton toggleButtonQQ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_upload_sns_toggle, container, false);
        toggleButtonWeibo = (ToggleButton) root.findViewById(R.id.toggle_button_weibo);
        toggleButtonQQ = (ToggleButton) root.findViewById(R.id.toggle_button_qq);
        toggleButtonWeibo.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("settings_auto_post", false));
        return root;
    }

    public ToggleButton getToggleButtonWeibo() {
        return toggleButtonWeibo;
    }

    public ToggleButton getToggleButtonQQ() {
        return toggleButtonQQ;
    }
}
