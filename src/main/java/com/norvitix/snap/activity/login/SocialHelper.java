/*
 * Static hooks that forward social-login activity events; only the Weibo result method and logout
 * act, both through the SnsShareManager singleton.
 */
package com.norvitix.snap.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import unnamed.SnsShareManager;

public class SocialHelper {

    public static void onCreate(Activity activity, Bundle savedInstanceState){
    }
    public static void onActivityResultForSocial(Activity activity, int requestCode, int resultCode, Intent data){
    }

    public static void onActivityResultForWeiboSocial(Activity activity, int requestCode, int resultCode, Intent data) {
        SnsShareManager.getInstance(activity).handleActivityResult(activity,requestCode,resultCode,data);
    }
    /**
     * Logout runs only for a FragmentActivity, passing a null Handler; any other context is
     * ignored.
     */
    public static void doSocialLogout(Context context){
        if(context instanceof FragmentActivity){
            SnsShareManager.getInstance(context).logout((FragmentActivity)context,(Handler) null);
        }
    }
}
