/*
 * Adds nothing to ProgressDialog; it only gives the spinner a type of its own.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner dialog shown while a request runs: the platform ProgressDialog.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
