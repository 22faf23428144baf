/*
 * Hosts SettingLivingCityFragment under a toolbar titled with the city selection string, adding
 * the fragment only on first creation so a recreated activity keeps the restored one.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class SettingLivingCityActivity extends OpenSnapSuperActivity {

    private static final String TAG_SETTING_LIVING_CITY_FRAGMENT = "SETTING_LIVING_CITY";

    private SettingLivingCityFragment mSettingLivingCityFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NewRelic.setInteractionName("SettingLivingCity");

        // The bio layout is reused here; it supplies the toolbar and container views looked up
        // below.
        setContentView(R.layout.activity_setting_bio);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting_main_selectCity));

        if (savedInstanceState == null) {
            mSettingLivingCityFragment = SettingLivingCityFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mSettingLivingCityFragment, TAG_SETTING_LIVING_CITY_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result here, so unless the fragment already set one the
        // caller receives RESULT_CANCELED.
        finish();
    }
}
