/*
 * Shows one topic's list: reads topic_id and topic_name from the launching extras, places a
 * two-item spinner in the toolbar and adds TopicListFragment to the container on first creation.
 * Spinner selections go to the fragment through onSpinnerChanged, but a counter drops the first
 * selection callback, which Spinner fires when it is first laid out. The fragment calls
 * setShowSpinner through InteractionListener to switch between the spinner and the plain title,
 * and it can jump to the bookmarked entry.
 */
package com.norvitix.snap.activity.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;
import java.util.Arrays;

import android.support.v4.app.FragmentManager;

public class TopicActivity extends OpenSnapSuperActivity implements TopicListFragment.InteractionListener {

    private Spinner spinnerNav;
    private View spinnerContainer;
    /**
     * Counts spinner selection callbacks; a selection is forwarded only once the count is above 1.
     */
    private int eventCheck = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Topic");
        setContentView(R.layout.activity_topic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.topic_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // The launching intent must carry extras; a missing topic_id reads as 0.
        Bundle bundle = this.getIntent().getExtras();
        final int topicId = bundle.getInt("topic_id");
        final String topicName = bundle.getString("topic_name");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Inflated against the toolbar without attaching, then added explicitly so it can fill the
        // toolbar.
        spinnerContainer = LayoutInflater.from(TopicActivity.this).inflate(
                R.layout.toolbar_spinner,
                toolbar,
                false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(spinnerContainer, lp);
        spinnerNav = (Spinner) spinnerContainer.findViewById(R.id.actionbar_spinner);



        // Item order fixes the positions: 0 is the topic and 1 is the bookmarked entry, which
        // setShowSpinner selects by index.
        String[] listItem = new String[]{topicName, getString(R.string.nearby_bookmarked)};


        spinnerContainer.setVisibility(View.VISIBLE);
        ToolbarSpinnerAdapter toolbarSpinnerAdapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(listItem)),this);
        spinnerNav.setAdapter(toolbarSpinnerAdapter);
        spinnerNav.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                eventCheck++;
                // The first callback comes from the initial layout and is skipped; later user
                // picks pass their position to the fragment.
                if (eventCheck > 1){
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (fragmentManager!=null) {
                        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                        if (fragment instanceof TopicListFragment) {
                            ((TopicListFragment)fragment).onSpinnerChanged(position);

                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The title is set even though it is hidden, so it appears when setShowSpinner(false)
        // turns title display back on.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(topicName);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, TopicListFragment.newInstance(topicId))
                    .commit();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the activity through finish, which plays the base class close
            // animation.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setShowSpinner(boolean isShow, boolean isOpenNearbySpot) {
        getSupportActionBar().setDisplayShowTitleEnabled(!isShow);
        if (isShow) {
            spinnerContainer.setVisibility(View.VISIBLE);
            if (isOpenNearbySpot) {
                // Pre-incremented so the callback from setSelection(1) is forwarded. If the
                // initial layout callback has not fired yet, the count goes 0 to 1, then the
                // callback makes it 2 and position 1 reaches the fragment. If it has already
                // fired, the count goes 1 to 2 to 3, with the same result.
                eventCheck++;
                spinnerNav.setSelection(1);
            }
        } else {
            spinnerContainer.setVisibility(View.GONE);
        }
    }
}
