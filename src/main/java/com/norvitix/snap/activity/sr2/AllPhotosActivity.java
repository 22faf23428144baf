/*
 * Hosts AllPhotosFragment under a toolbar with an Up button. It passes the launch intent's "poiId"
 * and "sso_user_id" extras to the fragment and shows the "name" extra as the title.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class AllPhotosActivity extends OpenSnapSuperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Sr2.AllPhotos");
        setContentView(R.layout.activity_all_photos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title and fragment are set only on first creation; on recreation the restored
        // fragment keeps its own arguments.
        if (savedInstanceState == null) {
            // A missing poiId extra becomes 0.
            int snapPoiId = getIntent().getIntExtra("poiId", 0);
            String title = getIntent().getStringExtra("name");
            String ssoUserId = getIntent().getStringExtra("sso_user_id");

            getSupportActionBar().setTitle(title);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AllPhotosFragment.newInstance(snapPoiId, ssoUserId))
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no overflow items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed without any action.
            return true;
        } else if (id == android.R.id.home) {
            // Up behaves like Back, then still falls through to the superclass handler.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
