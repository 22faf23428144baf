/*
 * Base activity that, on creation, applies the saved app language to the resources and the default
 * locale, runs an update check and an initializer, registers for push once per process and passes
 * the saved state to SocialHelper. Each resume sets up crash reporting and starts a tracker
 * session, and each pause ends it, so sessions cover only the time the activity is in front.
 * Activity starts and finish are wrapped so every launch and close through them plays paired slide
 * animations. Subclasses override isSplashScreen to skip push registration.
 */
package com.norvitix.snap.activity.superclass;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;

import com.norvitix.snap.SnapApplication;
import com.norvitix.snap.activity.login.SocialHelper;
import com.norvitix.snap.cn.R;

import java.util.Locale;

import unnamed.ActivityInitializer;
import unnamed.AuthSession;
import unnamed.CrashReportCallback;
import unnamed.CrashReportManager;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.ThirdPartyHelper;
import unnamed.Tracker;
import unnamed.UpdateChecker;
import unnamed.UserSession;

public class OpenSnapSuperActivity extends ActionBarActivity {
    private static final String TAG = "OpenSnapSuperActivity";
    public Menu mMenu = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before subclasses inflate their layouts (they call super.onCreate first), so
        // strings loaded later resolve in the chosen language.
        resetLanguage();

        checkForUpdates();

        ActivityInitializer.initialize(this);
        // The static flag limits registerForPush to the first non-splash activity created in the
        // process. Later activities only log.
        if (!isSplashScreen()) {
            if (!SnapApplication.initialized) {
                SnapApplication.initialized = true;
                ThirdPartyHelper.registerForPush(this);
            } else {
                Log.v(TAG, "Push is previously registered.");
            }
        }
        // Gets the same savedInstanceState as the activity, after the language, update and push
        // steps have run.
        SocialHelper.onCreate(this, savedInstanceState);
    }

    /**
     * Default is false; a subclass returning true skips the whole push registration block in
     * onCreate.
     */
    protected boolean isSplashScreen() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so the crash report manager is set up again each
        // time the activity comes back.
        checkForCrashes();

        // Paired with endSession in onPause, so each resume/pause cycle opens and closes exactly
        // one session.
        Tracker.getInstance().startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Tracker.getInstance().endSession(this);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Returns a fresh Point filled by Display.getSize and keeps only its x value.
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Same lookup as getScreenWidth, but returns the whole new Point, so callers may change it
     * without side effects.
     */
    public Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
        // overridePendingTransition must follow the start call to apply to that transition: the
        // new activity slides in from the right while this one plays the pushed animation.
        overridePendingTransition(R.anim.animation_activity_slide_in_from_right,R.anim.animation_activity_pushed);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.animation_activity_slide_in_from_right,R.anim.animation_activity_pushed);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Mirror of the start animation: the activity underneath plays the pulled animation while
        // this one slides out to the right.
        overridePendingTransition(R.anim.animation_activity_pulled,R.anim.animation_activity_slide_out_from_right);
    }



    /**
     * Sets up crash reporting only when the key string is non-empty. The callback skips the
     * default handler, uploads crashes without asking, and reports the signed-in user's first and
     * last name joined by a space as the contact, for example first "Jo" and last "Tan" give "Jo
     * Tan"; a null part shows as the text "null". When nobody is logged on, the callback's default
     * contact is used.
     */
    private void checkForCrashes() {
        String crashHockeyAppCode = "YOUR_HOCKEYAPP_APP_ID";
        if (!StringUtils.isEmpty(crashHockeyAppCode)) {
            CrashReportManager.init(this, crashHockeyAppCode, new CrashReportCallback() {
                @Override
                public boolean ignoreDefaultHandler() {
                    return true;
                }

                @Override
                public String getContact() {
                    if (UserSession.isLoggedOn()) {
                        return UserSession.getFirstName() + " " + UserSession.getLastName();
                    } else {
                        return super.getContact();
                    }
                }

                @Override
                public String getDescription() {
                    return super.getDescription();
                }

                @Override
                public String getUserID() {
                    return super.getUserID();
                }

                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            });
        }
    }

    /**
     * Maps the stored LanguageCode to a locale: EN to English, TC to Traditional Chinese, SC to
     * Simplified Chinese, TH to "th", ID to "id", and any other value to English. Each branch sets
     * both the Configuration locale, which drives resource lookup, and the JVM default Locale,
     * which drives formatting. It is public so it can run again after a change, but views already
     * inflated keep their old text.
     */
    public void resetLanguage() {
        if(LanguageManager.getInstance(this).getLanguageCode() == LanguageCode.EN) {
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        } else if(LanguageManager.getInstance(this).getLanguageCode() == LanguageCode.TC) {
            Configuration config = new Configuration();
            config.locale = Locale.TRADITIONAL_CHINESE;
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        } else if(LanguageManager.getInstance(this).getLanguageCode() == LanguageCode.SC) {
            Configuration config = new Configuration();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        } else if(LanguageManager.getInstance(this).getLanguageCode() == LanguageCode.TH) {
            Configuration config = new Configuration();
            config.locale = new Locale("th");
            Locale.setDefault(new Locale("th"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        } else if(LanguageManager.getInstance(this).getLanguageCode() == LanguageCode.ID) {
            Configuration config = new Configuration();
            config.locale = new Locale("id");
            Locale.setDefault(new Locale("id"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        } else {
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getResources().updateConfiguration(config, dm);
        }
    }

    /**
     * Uses the same non-empty key guard as checkForCrashes before asking UpdateChecker to check.
     */
    private void checkForUpdates() {
        String crashHockeyAppCode = "YOUR_HOCKEYAPP_APP_ID";
        if (!StringUtils.isEmpty(crashHockeyAppCode)) {
            UpdateChecker.check(this,crashHockeyAppCode);
        }
    }
}
