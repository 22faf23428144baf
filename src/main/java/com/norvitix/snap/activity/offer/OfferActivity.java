/*
 * Hosts OfferListFragment under a toolbar that shows either a title or a two-entry spinner. The
 * spinner's entries are the intent's "name" extra and a bookmarked entry. The activity and the
 * fragment call each other. onItemSelected passes the spinner position to the fragment, and
 * setFilter hands it a Filter. setShowSpinner, part of InteractionListener, switches the toolbar
 * between title and spinner. A back-stack change that returns to the list fragment also shows the
 * spinner. The spinner starts hidden and the title is turned off, so the toolbar shows neither
 * until one of these paths runs.
 */
package com.norvitix.snap.activity.offer;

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

public class OfferActivity extends OpenSnapFilterActivty implements OfferListFragment.InteractionListener, AdapterView.OnItemSelectedListener {

    private Spinner mSpinnerOffer;
    private OfferListFragment mFragmentOfferList;
    private View mSpinnerContainer;
    /**
     * Counts onItemSelected calls so that the first call is ignored.
     */
    private int eventCheck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // This inflates the container holding the Spinner from toolbar_spinner.xml
        mSpinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, toolbar, false);

        // Add it to the toolbar
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(mSpinnerContainer, layoutParams);
        // Hidden until setShowSpinner(true) or the back-stack listener shows it.
        mSpinnerContainer.setVisibility(View.GONE);
        mSpinnerOffer = (Spinner) mSpinnerContainer.findViewById(R.id.actionbar_spinner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Requires extras with a "name" string, used both as the toolbar title and as the first
        // spinner entry.
        String title = extras.getString("name");
        // Position 0 is the title and position 1 is the bookmarked entry; onItemSelected relies on
        // this order for the guest check.
        String[] dropdownSource = {title, getString(R.string.nearby_bookmarked)};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(OfferActivity.this, android.R.layout.simple_dropdown_item_1line, dropdownSource);
        // The adapter gets its own ArrayList copy of the two entries.
        ToolbarSpinnerAdapter toolbarSpinnerAdapter = new ToolbarSpinnerAdapter(new ArrayList<String>(Arrays.asList(dropdownSource)), this);
        mSpinnerOffer.setAdapter(toolbarSpinnerAdapter);
        mSpinnerOffer.setOnItemSelectedListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(title);
        // When popping returns the container to an OfferListFragment, the title is hidden and the
        // spinner shown; any other fragment leaves the toolbar unchanged.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    Fragment newFragment = fm.findFragmentById(R.id.container);
                    if (newFragment instanceof OfferListFragment) {
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                        mSpinnerContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // On a restore, the fragment manager already holds the list fragment. The tagged one
        // replaces this new instance, so calls from the spinner reach the attached fragment, and
        // only a fresh start commits the add.
        mFragmentOfferList = new OfferListFragment();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragmentOfferList, "OfferListFragment").commit();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("OfferListFragment");
            if (restored instanceof OfferListFragment) {
                mFragmentOfferList = (OfferListFragment) restored;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, but the call still falls through to super and returns its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setFilter(Filter filter, int requestCode) {
        // The fragment is found by tag, not through mFragmentOfferList. Filters arrive only with
        // request code 60001, and other codes are ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OfferListFragment");
        if (fragment != null && requestCode == 60001 &&
                fragment instanceof OfferListFragment) {
            OfferListFragment offerListFragment = (OfferListFragment) fragment;
            offerListFragment.setPoiFilter(filter);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first call leaves eventCheck at 1 and is skipped; the second and later calls (2, 3,
        // and so on) are processed.
        eventCheck++;
        if (mFragmentOfferList != null && eventCheck > 1) {
            // A guest choosing the bookmarked entry gets the login dialog and the spinner is put
            // back on the title entry.
            if (position == 1 && AuthSession.isGuest()) {
                DialogHelper.showLoginDialog(this);
                mSpinnerOffer.setSelection(0);
            } else {
                mFragmentOfferList.onSpinnerItemSelected(position);
            }
        }
    }

    @Override
    public void setShowSpinner(boolean isSpinner) {
        // The title is shown exactly when the spinner is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(!isSpinner);
        if (isSpinner) {
            mSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            mSpinnerContainer.setVisibility(View.GONE);
        }
    }
}
