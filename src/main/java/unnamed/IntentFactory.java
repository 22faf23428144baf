/*
 * One-method contract: an implementation picks the Intent to open from a push's extras bundle.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the intent a push notification opens from the push's extras.
 */
public interface IntentFactory {
    Intent createIntent(Context context, Bundle extras);
}
