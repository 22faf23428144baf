/*
 * Shows guests a dialog asking them to log in, whose positive button opens RegisterLoginActivity,
 * and stores a few boolean dialog flags in the dialog_helper preferences. The showLogin variants
 * all show the same dialog as showLoginDialog, and every setter goes through putFlag.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvitix.snap.activity.login.RegisterLoginActivity;
import com.norvitix.snap.cn.R;

/**
 * The "log in first" dialog shown to guests, and the dialog flags kept across launches.
 */
public class DialogHelper {
    private static final String PREFS = "dialog_helper";

    /**
     * Asks the guest to log in; Log in opens the login tab of RegisterLoginActivity.
     */
    public static void showLoginDialog(final Context context) {
        // The context owns the dialog window and also starts the activity, so it has to be an
        // Activity; an application context cannot show an AlertDialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.helpers_login_required_title)
                .setMessage(R.string.helpers_login_required_message)
                .setPositiveButton(R.string.helpers_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, RegisterLoginActivity.class);
                        intent.putExtra("selectedTab", 0);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.helpers_cancel, null)
                .show();
    }

    /**
     * Shows the same dialog as showLoginDialog, as do the next two methods.
     */
    public static void showLoginPrompt(Context context) {
        showLoginDialog(context);
    }

    public static void showLoginRequired(Context context) {
        showLoginDialog(context);
    }

    public static void showLoginRequiredDialog(Context context) {
        showLoginDialog(context);
    }

    public static void setDialogShown(Context context, boolean shown) {
        putFlag(context, "dialog_shown", shown);
    }

    public static void setLoadingDialog(Context context, boolean shown) {
        putFlag(context, "loading_dialog", shown);
    }

    public static void setLoggedOut(Context context, boolean loggedOut) {
        putFlag(context, "logged_out", loggedOut);
    }

    private static void putFlag(Context context, String key, boolean value) {
        // apply() writes to disk in the background, while the shared preferences object returns
        // the new value at once; no method in this class reads the flags back.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
