/*
 * Runs the launch screen: it shows the splash and logo fragments, logs an app-start event, starts
 * the asset update service, and then waits for that service's result on the local broadcast
 * "broadcast_splash_screen". The broadcast's integer status picks the next step. On success the
 * app goes to the main screen or the welcome screen. On failure it shows an error dialog that
 * closes the app. It can also show a forced-update dialog, or an update reminder that lets the
 * user continue. The receiver is registered in onCreate and unregistered in onDestroy, so the
 * result is only handled while this activity exists.
 */
package com.norvitix.snap.activity.splashscreen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.welcome.WelcomeActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import unnamed.AppLogger;
import unnamed.AuthSession;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.Tracker;

public class SplashScreenActivity extends OpenSnapSuperActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        // Fragments are added only on first creation; after a configuration change the fragment
        // manager restores them itself, and adding them again would stack duplicates in the
        // containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SplashScreenFragment())
                    .commit();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.logo_container, new SplashScreenLogoFragment())
                    .commit();
        }

        Tracker.getInstance().startup(this);
        Tracker.getInstance().trackEvent(this,
                "Others", "App.Start");

        /// download server info
        AppLogger.log("AppInit", "Starting intent services");
        // The service does the server check in the background; its outcome comes back only through
        // the broadcast receiver registered below, not as a return value.
        startService(new Intent(this, AppAssetsUpdateIntentService.class));

        // LocalBroadcastManager delivers only broadcasts sent inside this app process; this
        // registration is paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mSplashScreenReceiver, new IntentFilter("broadcast_splash_screen"));

        NewRelic.setInteractionName("SplashScreen");
    }

    private BroadcastReceiver mSplashScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The status extra is used as an ordinal into UpdateStatus.values(); a missing extra
            // defaults to ordinal 1, and a number outside the enum's range throws
            // ArrayIndexOutOfBoundsException before any branch runs.
            int status = intent.getIntExtra("status", 1);
            AppAssetsUpdateIntentService.UpdateStatus UpdateStatus = AppAssetsUpdateIntentService.UpdateStatus.values()[status];
            if (UpdateStatus == AppAssetsUpdateIntentService.UpdateStatus.Success) {
                serverInfoSuccess();
            } else if (UpdateStatus == AppAssetsUpdateIntentService.UpdateStatus.Fail) {
                showErrorDialog();
            } else if (UpdateStatus == AppAssetsUpdateIntentService.UpdateStatus.ForceUpdate) {
                String message = intent.getStringExtra("message");
                String url = intent.getStringExtra("url");
                showForceUpdateDialog(message, url);
            } else if (UpdateStatus == AppAssetsUpdateIntentService.UpdateStatus.UpdateReminder) {
                String message = intent.getStringExtra("message");
                String url = intent.getStringExtra("url");
                showUpdateReminderDialog(message, url);
            } else {
                // Any status not matched above is treated the same as a failure.
                showErrorDialog();
            }
        }
    };

    /**
     * Routes by login state: with an auth token it goes to the main activity, otherwise to the
     * welcome screen; both paths finish the splash so Back does not return to it.
     */
    private void serverInfoSuccess() {
        if (AuthSession.getAuthToken() != null) {
            Intent intent = new Intent();
            intent.setClass(this, OpenSnapMainActivity.class);
            // CLEAR_TOP removes any activities above an existing main activity in the task, so the
            // user lands on a single main screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The launch intent's data URI and extras are forwarded so a deep link that opened the
            // app still reaches the main activity; the welcome path does not forward them.
            intent.setData(getIntent().getData());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
            // Called after startActivity and finish so the slow fade replaces the default
            // transition.
            overridePendingTransition(R.anim.animation_activity_slow_fade_in, R.anim.animation_activity_slow_fade_out);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.animation_activity_slow_fade_in, R.anim.animation_activity_slow_fade_out);
        }
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mSplashScreenReceiver);
        super.onDestroy();
    }

    protected boolean isSplashScreen() {
        return true;
    }

    /**
     * Pressing OK finishes this activity, which leaves the app from the splash screen.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Error)
                .setMessage(R.string.Connection_fail)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Has only a positive button, so the user cannot continue: OK opens the URL in an ACTION_VIEW
     * handler and closes the splash.
     */
    private void showForceUpdateDialog(String message, final String url) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * OK behaves like the forced update and opens the URL. The negative button skips updating and
     * runs the normal success routing, as if the status had been Success.
     */
    private void showUpdateReminderDialog(String message, final String url) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getText(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        serverInfoSuccess();
                    }
                })
                .show();
    }

}
