/*
 * Hosts the filter screen. It reads the filter state and display conditions from its launch
 * intent, places a GlobalFilterFragment in the container, and relays selections from the district,
 * landmark and cuisine screens back to that fragment, found by its tag. When the fragment reports
 * a finished Filter, the activity returns it in the result intent with a result code picked by
 * screen type, and closes with a slide-out animation.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

import java.util.ArrayList;

public class GlobalFilterActivity extends OpenSnapSuperActivity implements GlobalFilterFragment.onFragmentInteraction,
        DistrictsFragment.onFragmentInteraction, LandmarkFragament.onFragmentInteraction, CuisinessFragment.onFragmentInteraction {
    private Filter filter;
    private FilterCondition filterCondition;
    /**
     * Defaults to false and is replaced from the extras on every creation.
     */
    private boolean fromNearby = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NewRelic.setInteractionName("GlobalFilter");

        setContentView(com.norvitix.snap.cn.R.layout.activity_global_filter);

        Toolbar toolbar = (Toolbar) findViewById(com.norvitix.snap.cn.R.id.filter_toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must supply extras. fromNearby defaults to false when absent. The intent is
        // kept across recreation, so they are read on every creation.
        Bundle e = this.getIntent().getExtras();
        this.filterCondition = (FilterCondition) e.getParcelable("filterCondition");
        this.filter = (Filter) e.getParcelable("filter");
        this.fromNearby = e.getBoolean("fromNearby", false);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding it again would put a second copy under the same
        // tag.
        if (savedInstanceState == null) {
            FilterStatisticModel filterStatisticModel = e.getParcelable("filterStatistic");
            // The tag "GlobalFilterFragment" must stay identical to the one the three relay
            // methods search for.
            this.getSupportFragmentManager().beginTransaction().add(com.norvitix.snap.cn.R.id.container, GlobalFilterFragment.newInstance(this.filterCondition, filterStatisticModel, this.filter, this.fromNearby), "GlobalFilterFragment").commit();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(com.norvitix.snap.cn.R.menu.menu_global_filter, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The exit animation is applied right after finishing, so closing through
     * onFragmentFilterInteraction also slides the screen out.
     */
    public void finish() {
        super.finish();
        this.overridePendingTransition(com.norvitix.snap.cn.R.anim.animation_activity_none, com.norvitix.snap.cn.R.anim.animation_activity_slide_out_from_bottom);
    }

    /**
     * A null filter closes without setting a result, so the caller gets the default canceled
     * result. SearchPoi, TopicPoi, Offer, NearBy and NewPoi return 60001; SearchDish and TopicDish
     * return 60002.
     */
    public void onFragmentFilterInteraction(Filter paramFilter) {
        if (paramFilter != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The result extra key is "Filter" with a capital F, while the launch extra is
            // "filter", so callers must read the capitalised key.
            bundle.putParcelable("Filter", paramFilter);
            intent.putExtras(bundle);

            if (filterCondition.getFilterType() == FilterCondition.FilterType.SearchPoi ||
                    filterCondition.getFilterType() == FilterCondition.FilterType.TopicPoi ||
                    filterCondition.getFilterType() == FilterCondition.FilterType.Offer ||
                    filterCondition.getFilterType() == FilterCondition.FilterType.NearBy ||
                    filterCondition.getFilterType() == FilterCondition.FilterType.NewPoi) {

                setResult(60001, intent);
            } else if (filterCondition.getFilterType() == FilterCondition.FilterType.SearchDish ||
                    filterCondition.getFilterType() == FilterCondition.FilterType.TopicDish) {
                setResult(60002, intent);
            }

        }

        this.finish();
    }

    public void onFragmentLandmarkInteraction(ArrayList<LandmarkModel> models) {
        // Looks up the main fragment by tag; if it is missing or of another type, the selection is
        // dropped.
        Fragment f = this.getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f != null && f instanceof GlobalFilterFragment) {
            GlobalFilterFragment g = (GlobalFilterFragment) f;
            g.setLandmark(models);
        }

    }

    /**
     * Same relay as for landmarks, passing the chosen sub-cuisines to setCuisines.
     */
    public void onFragmentCuisinesInteraction(ArrayList<SubCuisinesModel> models) {
        Fragment f = this.getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f != null && f instanceof GlobalFilterFragment) {
            GlobalFilterFragment g = (GlobalFilterFragment) f;
            g.setCuisines(models);
        }

    }

    /**
     * Relays the single district chosen on the districts screen to setDistrict.
     */
    public void onFragmentDistrictInteraction(DistrictsModel model) {
        Fragment f = this.getSupportFragmentManager().findFragmentByTag("GlobalFilterFragment");
        if (f != null && f instanceof GlobalFilterFragment) {
            GlobalFilterFragment g = (GlobalFilterFragment) f;
            g.setDistrict(model);
        }

    }
}
