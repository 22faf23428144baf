/*
 * Handles incoming push data by posting a notification only when a user is logged in and the
 * message's "sso" extra, if present, matches that user. It lazily initializes the shared
 * PushRegistrar, then asks its intent factory for a launch intent.
 */
package com.norvitix.snap.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.pushjpush.PushReceiver;
import com.norvitix.snap.cn.R;

import unnamed.PushIntentFactory;
import unnamed.PushRegistrar;
import unnamed.UserSession;

public class SnapJPushBroadcastReceiver extends PushReceiver {

    @Override
    protected void onPushData(Bundle bundle, Context context) {

        String message = bundle.getString("message");

        String loggedInSsoUseId = UserSession.getSsoUserId();
        String messageSsoUseId = bundle.getString("sso");

        if (loggedInSsoUseId == null) {
            return;
        }

        // A message without an "sso" extra reaches any logged-in user; only a present, different
        // id is dropped.
        if (messageSsoUseId != null && !messageSsoUseId.equals(loggedInSsoUseId)) {
            return;
        }

        PushIntentFactory pushIntentFactory = new PushIntentFactory();

        // Initializes only when no intent factory is registered yet, so later pushes reuse the
        // first factory and the new one built above goes unused.
        if (PushRegistrar.getInstance().getIntentFactory() == null) {

            PushRegistrar.getInstance().initialize(context, null, R.drawable.ic_stat_notify_msg, R.drawable.ic_dialog_logo, pushIntentFactory, null);
        }

        Intent launchIntent = PushRegistrar.getInstance().getIntentFactory().createIntent(context.getApplicationContext(), bundle);

        // A null launch intent means the factory had nothing to open, so no notification is shown.
        if (launchIntent != null) {
            PushRegistrar.getInstance().showNotification(message, launchIntent);
        }
    }
}
