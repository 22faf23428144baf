/*
 * Relays a launch: copies every extra of the intent that opened it into an intent for
 * SplashScreenActivity, starts that and finishes, leaving no screen of its own in the back stack.
 */
package com.norvitix.snap.activity.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a push notification: starts the app through its splash screen with the push's
 * extras (push_type, photo_id, object_id, ...); the splash passes them on to the main screen,
 * which opens the photo the push names.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = new Intent(this, SplashScreenActivity.class);
        // getExtras returns null when the intent carries no extras; the splash screen is then
        // started without any.
        if (getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
        finish();
    }
}
