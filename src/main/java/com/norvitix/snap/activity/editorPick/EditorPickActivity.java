/*
 * A screen that lists editor-picked topics in a fragment under a toolbar whose title can be
 * swapped for a two-entry spinner. The spinner offers the list name and a bookmarked view;
 * choosing an entry forwards its index to the fragment, except that guests choosing the bookmarked
 * entry get a login prompt. The fragment decides when the spinner shows by calling setShowSpinner
 * through the InteractionListener interface. It is built from intent extras on first creation and
 * looked up from the container after recreation.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AuthSession;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.StringUtils;
import unnamed.Tracker;

public class EditorPickActivity extends OpenSnapSuperActivity implements
		EditorPickListFragment.InteractionListener {
	private Spinner spinnerToolbar;
	private EditorPickListFragment mFragmentEditorPick;
	private View spinnerContainer;
	/**
	 * Counts spinner selection events so the listener can skip the first one.
	 */
	private int eventCheck = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NewRelic.setInteractionName("EditorPick");
		setContentView(R.layout.activity_editor_pick);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Inflated against the toolbar only for its layout params (attach is false), then added by
		// hand and kept hidden until setShowSpinner(true).
		spinnerContainer = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, toolbar,
				false);
		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT);
		toolbar.addView(spinnerContainer, lp);
		spinnerContainer.setVisibility(View.GONE);
		spinnerToolbar = (Spinner) spinnerContainer
				.findViewById(R.id.actionbar_spinner);
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();
		String name = b.getString("name");
		// Spinner entries by index: 0 is the list name from the intent, and 1 is the bookmarked
		// label.
		String[] item = {name, getString(R.string.nearby_bookmarked)};

		// When absent, fromBookmark defaults to true and isSelf to false.
		boolean fromBookmark = b.getBoolean("fromBookmark", true);
		boolean isSelf = b.getBoolean("isSelf",
				false);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, item);
		ToolbarSpinnerAdapter spinnerAdapter = new ToolbarSpinnerAdapter(
				new ArrayList<String>(Arrays.asList(item)), this);
		// Apply the adapter to the spinner
		spinnerToolbar.setAdapter(spinnerAdapter);
		spinnerToolbar
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// the first selection event comes from the initial layout and is ignored
						eventCheck++;
						if (mFragmentEditorPick != null && eventCheck > 1) {
							// When a guest picks index 1, the selection is pushed back to 0. That
							// change fires this listener again with position 0, so the fragment is
							// sent the first entry.
							if (arg2 == 1 && AuthSession.isGuest()) {
								DialogHelper.showLoginDialog(EditorPickActivity.this);
								spinnerToolbar.setSelection(0);
							} else {
								mFragmentEditorPick.onSpinnerItemSelected(arg2);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		String title = "";
		// An empty intent name falls back to the title stored in the "editor_cover" preferences,
		// or an empty string if none is stored.
		if(StringUtils.isEmpty(name)){
			title = this.getSharedPreferences("editor_cover", Context.MODE_PRIVATE).getString("title", "");
		}else {
			title = name;
		}
		// The title is set but hidden; it appears only once setShowSpinner(false) turns title
		// display back on.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle(title);

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it and mFragmentEditorPick is looked up from the container.
		if (savedInstanceState == null) {

			mFragmentEditorPick = EditorPickListFragment
					.newInstance(
							(TopicListApiModel) getIntent()
									.getParcelableExtra(
											"bookmarked_editor_pick"),
							fromBookmark, isSelf);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, mFragmentEditorPick).commit();
		} else {
			mFragmentEditorPick = (EditorPickListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker.getInstance()
				.trackScreen(this, ".EditorPick.List." + CityManager.getInstance(this).getLivingCityId());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onEditorPicksUpdated(TopicListApiModel model, int offset,
			boolean reset) {

	}

	@Override
	public void setShowSpinner(boolean show) {
		// The title and the spinner are shown alternately, never both at once.
		getSupportActionBar().setDisplayShowTitleEnabled(!show);
		if (show)
			spinnerContainer.setVisibility(View.VISIBLE);
		else
			spinnerContainer.setVisibility(View.GONE);
	}

}
