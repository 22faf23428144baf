package com.norvitix.snap.activity.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

/**
 * Opened from the drawer's notification bell: hosts ActivitiesFragment (tab 0 the activity feed,
 * tab 1 the upload status) under the app theme's action bar, with up navigation.
 */
public class ActivitiesActivity extends OpenSnapSuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ActivitiesFragment.newInstance(), ActivitiesFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
