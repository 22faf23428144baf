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

/**
 * Subclasses receive JPush broadcasts and get the parsed payload fields through onPushData.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.e(TAG, "JPush onReceive !!!!!!!!!!!!");
        // Dispatches on the intent action; any other action is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            PushRegistrar.getInstance().register(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            handleExtras(context, message, bundle);
            Log.e(TAG, "Received message " + message);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Cancels the notification JPush has just shown, then passes its alert text on like a
            // custom message.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Object nmObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nmObj instanceof NotificationManager) {
                NotificationManager nm = (NotificationManager) nmObj;
                nm.cancel(notifactionId);
            }
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            handleExtras(context, message, bundle);
            Log.e(TAG, "Received message " + message);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void handleExtras(Context context, String message, Bundle bundle){
        try {
            bundle.getString("message");
            Bundle extra = new Bundle();
            // A payload that is not valid JSON throws JSONException, which is logged, and
            // onPushData is then not called for that broadcast.
            String object = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject json = new JSONObject(object);
            // optString yields an empty string for an absent key, so each of these six keys always
            // ends up in extra.
            if(json.optString("push_type")!=null) extra.putString("push_type", json.optString("push_type"));
            if(json.optString("photo_id")!=null) extra.putString("photo_id", json.optString("photo_id"));
            if(json.optString("apv")!=null) extra.putString("apv", json.optString("apv"));
            if(json.optString("object_id")!=null) extra.putString("object_id", json.optString("object_id"));
            if(json.optString("sso")!=null) extra.putString("sso", json.optString("sso"));
            if(json.optString("sso_user_id_hash")!=null) extra.putString("sso_user_id_hash", json.optString("sso_user_id_hash"));
            onPushData(extra, context);


        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Called from onReceive, so it runs on the main thread with only the keys copied in
     * handleExtras.
     */
    public abstract void onPushData(Bundle bundle, Context context);
}
