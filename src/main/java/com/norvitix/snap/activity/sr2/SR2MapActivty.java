/*
 * Map screen for one place. It takes a PoiModel parcel from the "poi" extra, uses its Name as the
 * toolbar title and places Sr2MapFragment for it in the map container.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PoiModel;

public class SR2MapActivty extends OpenSnapSuperActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Sr2.Map");
        setContentView(R.layout.activity_sr2_map);


        Toolbar toolbar = (Toolbar) findViewById(R.id.sr2_map_toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on first creation; on recreation the fragment manager restores the fragment
        // under the tag "Sr2MapFragment".
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // Without extras or a "poi" parcel, no fragment is added and the screen shows only the
            // toolbar.
            if( args != null) {
                PoiModel poi = (PoiModel) args.getParcelable("poi");
                if(poi != null) {
                    getSupportActionBar().setTitle(poi.Name);
                    Sr2MapFragment fragment = Sr2MapFragment.newInstance(poi);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.sr2_map_container, fragment, "Sr2MapFragment")
                            .commit();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, then the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
