/*
 * Hosts SettingLanguageFragment under a toolbar and hands the back key to it. On first creation it
 * adds the fragment under a tag; after recreation it looks the restored fragment up by that tag
 * instead of adding a second one.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class SettingLanguageActivity extends OpenSnapSuperActivity {

    private static final String TAG_SETTING_LANGUAGE_FRAGMENT = "SETTING_LANGUAGE";

    private SettingLanguageFragment mSettingLanguageFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NewRelic.setInteractionName("SettingLanguage");

        setContentView(R.layout.activity_setting_language);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mToolbar);
        // Up navigation is handled in the fragment's onOptionsItemSelected, which ends in the same
        // backToSetting call as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting_main_lang));

        if (savedInstanceState == null) {
            mSettingLanguageFragment = SettingLanguageFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mSettingLanguageFragment, TAG_SETTING_LANGUAGE_FRAGMENT)
                    .commit();
        } else {
            // the restored fragment is needed by onBackPressed
            mSettingLanguageFragment = (SettingLanguageFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_SETTING_LANGUAGE_FRAGMENT);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; backToSetting sets the activity result and finishes, so leaving by
        // back always reports whether the language changed.
        mSettingLanguageFragment.backToSetting();
    }
}
