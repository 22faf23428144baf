package com.norvitix.snap.activity.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a push notification: starts the app through its launcher screen with the push's
 * extras (push_type, photo_id, object_id, ...), which the splash passes on to the main screen.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (next != null) {
            if (getIntent().getExtras() != null) {
                next.putExtras(getIntent().getExtras());
            }
            startActivity(next);
        }
        finish();
    }
}
