/*
 * Shared helpers for the account tests. They type into a field, poll through Backend.waitFor until
 * a given screen is started, and poll until an error dialog replaces any loading spinner.
 */
package com.norvitix.snap.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import support.Backend;

/** What the account tests do on a screen: type, wait for the next screen or an error dialog. */
final class Screens {
    private Screens() {
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The intent the activity starts for the given screen (others it starts are skipped). */
    static Intent awaitStarted(Activity activity, Class<? extends Activity> screen) {
        // The match is set inside the polling lambda, which can only write through an effectively
        // final holder.
        AtomicReference<Intent> found = new AtomicReference<>();
        Backend.waitFor(() -> {
            Intent next;
            // Drains every intent started since the last poll. Non-matching ones are consumed and
            // lost, and the last match wins.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The message of the latest dialog that is not a loading spinner. */
    static String awaitDialogMessage() {
        // ProgressDialog extends AlertDialog, so a spinner can be the latest dialog; waiting past
        // it reaches the real message.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
