/*
 * Shows the points of interest for one chain or coupon under a toolbar. onCreate reads the
 * launching intent's extras, titles the toolbar with the chain name and adds a ChainPoiFragment
 * built from the item id, region id and type ordinal. The fragment does all loading, and the
 * toolbar's up arrow is handled as a back press.
 */
package com.norvitix.snap.activity.search.result;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class ChainPoiActivity extends OpenSnapSuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("ChainPoi");
        setContentView(R.layout.activty_chain);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no extras, no fragment is added and the title is left unchanged, so the screen
        // shows only the toolbar.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            int itemId = bundle.getInt("itemId");
            int regionId = bundle.getInt("regionId");
            final String chainName = bundle.getString("chainName");
            this.getSupportActionBar().setTitle(chainName);

            // The extra holds an ordinal of ChainPoiFragment.Type. A missing key reads as 0, which
            // selects Chain; itemId is passed on as the fragment's chain id.
            ChainPoiFragment.Type type = ChainPoiFragment.Type.values()[bundle.getInt("type")];
            getSupportFragmentManager().beginTransaction().add(R.id.container, ChainPoiFragment.newInstance(itemId, regionId, type), ChainPoiFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
