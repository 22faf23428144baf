/*
 * Copies its own starting intent and strips the component and title so the copy is a plain share
 * intent again. It then wraps the copy in a system chooser titled with TITLE and finishes at once.
 */
package com.norvitix.snap.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started with a share intent from ShareIntentFactory whose class was set to this screen: offers the
 * apps that take the shared content, under the TITLE extra, and closes.
 */
public class OpenSnapShareDialog extends Activity {
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(getIntent());
        // Clearing the component matters: otherwise the copy would still name this activity
        // explicitly and the chooser would not list other apps.
        send.setComponent(null);
        send.removeExtra(TITLE);
        startActivity(Intent.createChooser(send, getIntent().getStringExtra(TITLE)));
        finish();
    }
}
