/*
 * Builds the Intent that opens PushActivity for a push message, carrying over every extra from the
 * given Bundle.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvitix.snap.activity.splashscreen.PushActivity;

public class PushIntentFactory implements IntentFactory {

    @Override
    public Intent createIntent(Context context, Bundle extras) {
        Intent result = new Intent(context, PushActivity.class);
        result.putExtras(extras);

        return result;
    }

}
