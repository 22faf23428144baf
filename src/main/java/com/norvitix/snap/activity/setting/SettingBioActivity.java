/*
 * Hosts the screen for editing either the user's bio or a feedback comment. It reads the optional
 * "user_bio" and "is_feedback_comment" extras and titles the toolbar to match. It then passes both
 * values, plus the session user id, to a single SettingBioFragment. The fragment is added under a
 * tag on first creation and looked up by that tag after recreation. Back presses are handed to the
 * fragment, which decides the result and finishes the activity.
 */
package com.norvitix.snap.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

import unnamed.UserSession;

public class SettingBioActivity extends OpenSnapSuperActivity {

	private static final String TAG_SETTING_BIO_FRAGMENT = "SETTING_BIO";
	private SettingBioFragment mSettingBioFragment;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("SettingBio");
        setContentView(R.layout.activity_setting_bio);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without extras the bio stays null and the mode defaults to bio editing, so the bio title
        // is shown.
        String userBio = null;
        boolean isFeedbackComment = false;
        if (getIntent().getExtras() != null) {
        	userBio = getIntent().getExtras().getString("user_bio");
        	isFeedbackComment = getIntent().getExtras().getBoolean("is_feedback_comment");
        }
        if (isFeedbackComment) {
        	getSupportActionBar().setTitle(getString(R.string.comment));
        } else {
        	getSupportActionBar().setTitle(getString(R.string.setting_main_bio));
        }

        // A non-null state means the fragment manager restores the earlier fragment, so adding
        // another would stack a duplicate in the container.
        if (savedInstanceState == null) {
        	mSettingBioFragment = SettingBioFragment.newInstance(userBio, UserSession.getUserId(), isFeedbackComment);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mSettingBioFragment, TAG_SETTING_BIO_FRAGMENT)
                    .commit();
        } else {
        	// The field is not kept across recreation, and onBackPressed needs it, so it is
        	// recovered by the tag used when adding.
        	mSettingBioFragment = (SettingBioFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTING_BIO_FRAGMENT);
        }
    }
    
	@Override
	public void onBackPressed() {
		// backToSetting finishes the activity itself, so the default back handling is not called
		// here.
		mSettingBioFragment.backToSetting();
		// Closes the soft keyboard of whichever view holds focus while the activity closes.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

}
