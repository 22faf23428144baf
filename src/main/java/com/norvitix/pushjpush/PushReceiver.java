/*
 * Handles JPush broadcasts by action. A registration id goes to PushRegistrar. A custom message or
 * a notification has its text and chosen JSON extras packed into a new Bundle, which handleExtras
 * hands to the subclass through onPushData. For a notification, the one on screen is cancelled by
 * its id before the data is forwarded.
 */
package com.norvitix.pushjpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushRegistrar;

public abstract class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.e(TAG, "JPush onReceive !!!!!!!!!!!!");
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The context and the id JPush assigned are passed together, so registration needs no
            // other state from this receiver.
            PushRegistrar.getInstance().register(context, regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            handleExtras(context, message, bundle);
            Log.e(TAG, "Received message " + message);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // This is the id of the notification JPush has just shown, and it is cancelled below.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Object nmObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The type check skips the cancel if the system service is not a NotificationManager,
            // for example when it comes back null.
            if (nmObj instanceof NotificationManager) {
                NotificationManager nm = (NotificationManager) nmObj;
                nm.cancel(notifactionId);
            }
            // A notification carries its text under EXTRA_ALERT, while a custom message uses
            // EXTRA_MESSAGE.
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            handleExtras(context, message, bundle);
            Log.e(TAG, "Received message " + message);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds a fresh Bundle, so the incoming intent extras are never changed. If EXTRA_EXTRA is
     * not valid JSON, the JSONException is logged and onPushData is not called for this push.
     */
    private void handleExtras(Context context, String message, Bundle bundle){
        try {
            Bundle extra = new Bundle();
            extra.putString("message", message);
            String object = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject json = new JSONObject(object);
            // Only the keys the payload holds are copied.
            if(json.has("push_type")) extra.putString("push_type", json.optString("push_type"));
            // optString turns non-string JSON values into text, so a numeric photo_id of 42
            // arrives as "42".
            if(json.has("photo_id")) extra.putString("photo_id", json.optString("photo_id"));
            if(json.has("apv")) extra.putString("apv", json.optString("apv"));
            if(json.has("object_id")) extra.putString("object_id", json.optString("object_id"));
            if(json.has("sso")) extra.putString("sso", json.optString("sso"));
            if(json.has("sso_user_id_hash")) extra.putString("sso_user_id_hash", json.optString("sso_user_id_hash"));
            onPushData(extra, context);


        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Called from onReceive, so it runs on the main thread with the message and the keys copied
     * in handleExtras.
     */
    protected abstract void onPushData(Bundle bundle, Context context);
}
