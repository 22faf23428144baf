/*
 * Sets up the welcome screen by placing a WelcomeFragment in the container and remembering the UI
 * language in effect at creation. When the welcome dialog reports that it closed, the activity
 * compares that remembered language with the current one and calls resetLanguage if they differ.
 * It then forwards the close event to the fragment.
 */
package com.norvitix.snap.activity.welcome;

import android.os.Bundle;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

import unnamed.LanguageCode;
import unnamed.LanguageManager;

public class WelcomeActivity extends OpenSnapSuperActivity implements WelcomeDialogFragment.OnFragmentInteractionListener {

    private WelcomeFragment mFragmentWelcome;

    private LanguageCode mLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("Welcome");
        // Snapshot of the language at creation, used later to detect whether the dialog changed
        // it.
        mLanguage =  (LanguageManager.getInstance(getApplicationContext())).getLanguageCode();
        setContentView(R.layout.activity_welcome);
        // After a recreation the fragment manager restores the fragment, so it is looked up
        // instead of added again.
        if (savedInstanceState == null) {
            mFragmentWelcome = new WelcomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mFragmentWelcome)
                    .commit();
        } else {
            mFragmentWelcome = (WelcomeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onDialogFragmentClosed() {

        LanguageCode language = (LanguageManager.getInstance(getApplicationContext())).getLanguageCode();
        // If the fragment lookup found nothing, the close event is dropped entirely, including the
        // language check.
        if(mFragmentWelcome!=null){
            if (language != mLanguage) {
                resetLanguage();
            }

            mFragmentWelcome.onWelcomeDialogClosed();
        }
    }
}
