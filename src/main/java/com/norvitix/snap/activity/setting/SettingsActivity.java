/*
 * Shows the settings screen in its own activity with an up arrow and a title, adding
 * SettingFragment under a known tag. Sharing and privacy updates from sub-screens are passed on to
 * that fragment, which is found again by the tag. A general settings change recreates the
 * activity.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;

/**
 * Hosts SettingFragment outside the main screen (opened from the profile menu). Sub-screens stack
 * in the same container; a new city or language rebuilds the screen.
 */
public class SettingsActivity extends OpenSnapSuperActivity implements SettingFragment.UpdateSettingListener,
        SettingShareFragment.OnFragmentInteractionListener, SettingPrivacyFragment.OnFragmentInteractionListener {

    /**
     * Used both when adding SettingFragment and when finding it again to pass on updates.
     */
    private static final String TAG_SETTING_FRAGMENT = "SettingFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bio);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
        // Runs only on a fresh start. After recreate or a restore, the fragment manager brings
        // back the existing fragment, so it is not replaced with a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SettingFragment.newInstance(), TAG_SETTING_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back, and returning true marks the item as handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSettingUpdated() {
        // Rebuilds the activity so new settings apply. savedInstanceState is then non-null, so
        // onCreate keeps the restored fragment.
        recreate();
    }

    @Override
    public void onSharingSettingUpdated(UserFollowApiModel.UserSharingModel userSharingModel) {
        // When SettingFragment is not found, the update is dropped.
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTING_FRAGMENT);
        if (fragment != null) {
            fragment.updateSharingSetting(userSharingModel);
        }
    }

    @Override
    public void onPrivacySettingUpdated(UserFollowApiModel.UserPrivacyModel userPrivacyModel) {
        // When SettingFragment is not found, the privacy update is dropped.
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTING_FRAGMENT);
        if (fragment != null) {
            fragment.updatePrivacySetting(userPrivacyModel);
        }
    }
}
