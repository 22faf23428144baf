/*
 * Hosts NewPoiFragment and runs the toolbar around it. A two-entry spinner replaces the title: the
 * first entry is the name passed in the intent, and the second is the bookmarked-only view.
 * Spinner picks, filter results and back-stack changes go to the fragment found in R.id.container
 * or by its tag. The fragment calls back through InteractionListener to show or hide the spinner.
 * A guest who picks the bookmarked entry gets a login dialog instead.
 */
package com.norvitix.snap.activity.newPoi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;
import java.util.Arrays;

import android.support.v4.app.FragmentManager;
import unnamed.AuthSession;
import unnamed.DialogHelper;

public class NewPoiActivity extends OpenSnapFilterActivty implements NewPoiFragment.InteractionListener, AdapterView.OnItemSelectedListener {
    private NewPoiFragment mNewPoiFragment;

    private View spinnerContainer;
    private Spinner spinnerNav;
    // Counts selection events so that the initial callback from setting the adapter is ignored
    private int eventCheck = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_poi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The spinner layout is placed in the toolbar with MATCH_PARENT params, in the space left
        // by the title hidden below.
        spinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, toolbar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(spinnerContainer, lp);
        spinnerNav = (Spinner) spinnerContainer.findViewById(R.id.actionbar_spinner);
        // The launching intent must carry extras with a "name" string. That string becomes spinner
        // entry 0; entry 1 is the bookmarked view, which onItemSelected guards against guests.
        String[] spinnerNavitem = {getIntent().getExtras().getString("name"), getString(R.string.nearby_bookmarked)};
        spinnerContainer.setVisibility(View.VISIBLE);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, spinnerNavitem);
        ToolbarSpinnerAdapter toobarSpinnerAdapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(spinnerNavitem)), this);
        spinnerNav.setAdapter(toobarSpinnerAdapter);
        spinnerNav.setOnItemSelectedListener(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // When NewPoiFragment is again the fragment in the container, this hides the "Filter"
        // title set by onFilterOpened, lets the fragment restore its own title, and shows the
        // spinner again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    Fragment f = fm.findFragmentById(R.id.container);
                    if (f instanceof NewPoiFragment) {
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        ((NewPoiFragment) f).onFragmentResume();
                        spinnerNav.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // On recreation the framework restores the earlier fragment, so this new instance is added
        // only on a fresh start. The other callbacks therefore look the fragment up by id or tag.
        mNewPoiFragment = NewPoiFragment.newInstance("", "");
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, mNewPoiFragment, NewPoiFragment.TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setFilter(Filter f, int requestCode) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewPoiFragment.TAG);
        // Only code 60001, the code NewPoiFragment uses to open the filter screen, reaches the
        // fragment. The fragment then reloads from the first page.
        if (fragment != null && requestCode == 60001) {
            if (fragment instanceof NewPoiFragment) {
                ((NewPoiFragment) fragment).setPoiFilter(f);
            }
        }
    }

    @Override
    public void setShowSpinner(boolean show) {
        // The plain title shows exactly when the spinner is hidden, so the toolbar never shows
        // both.
        getSupportActionBar().setDisplayShowTitleEnabled(!show);
        if (show) {
            spinnerContainer.setVisibility(View.VISIBLE);
        } else {
            spinnerContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getSupportFragmentManager();
        eventCheck++;
        if (fm != null && eventCheck > 1) {
            // A guest who picks entry 1 gets the login dialog, and the spinner moves back to entry
            // 0. The fragment never receives position 1, so it keeps its current view.
            if (position == 1 && AuthSession.isGuest()) {
                DialogHelper.showLoginDialog(this);
                spinnerNav.setSelection(0);
                return;
            }
            Fragment f = fm.findFragmentById(R.id.container);
            if (f instanceof NewPoiFragment) {
                ((NewPoiFragment) f).onSpinnerItemSelected(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFilterOpened() {
        // This hides only the inner spinner, not spinnerContainer, and shows a fixed "Filter"
        // title. The back-stack listener undoes both when the fragment is back in front.
        spinnerNav.setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Filter");
    }

}
