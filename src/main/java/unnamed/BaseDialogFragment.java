package unnamed;

import android.support.v4.app.DialogFragment;

/**
 * The support library's DialogFragment under the name the app's dialogs extend.
 */
public class BaseDialogFragment extends DialogFragment {
}
