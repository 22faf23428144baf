/*
 * Shows a coachmark overlay and records in SharedPreferences that it has been shown. Callers use
 * isCoachmarkDisplayed with the same prefsPrefix to decide whether to call displayCoachmark.
 */
package com.norvitix.snap.activity.coachmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvitix.snap.cn.R;

import java.util.ArrayList;

public class CoachmarkManager {

    public static void displayCoachmark(Activity activity, ArrayList<CoachmarkBubble> bubbles, String prefsPrefix) {
        // prefsPrefix names the whole preferences file, and the flag inside it is always the
        // "displayed" key.
        SharedPreferences prefs = activity.getSharedPreferences(prefsPrefix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("displayed", true);
        // apply() writes in the background, so the flag is set before the overlay starts whether
        // or not the user dismisses it.
        editor.apply();

        Intent intent = new Intent(activity, CoachmarkActivity.class);
        intent.putParcelableArrayListExtra("bubbles", bubbles);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_activity_fade_in, R.anim.animation_activity_none);
    }

    public static boolean isCoachmarkDisplayed(Activity activity, String prefsPrefix) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsPrefix, Context.MODE_PRIVATE);
        return prefs.getBoolean("displayed", false);
    }
}
