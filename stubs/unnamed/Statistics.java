// Stand-in for the Mato acceleration SDK (can't be had here): the SDK's traffic statistics; the app reads none, so it keeps none.
package unnamed;

import android.content.Context;

public final class Statistics {
    public Statistics(Context context, Preferences preferences) {
    }
}
