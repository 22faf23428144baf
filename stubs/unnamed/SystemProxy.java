// Stand-in for the Mato acceleration SDK (can't be had here): its hook that routes the system's own web views through the tunnel's proxy, done by the
// native tunnel, which isn't here; it routes nothing.
package unnamed;

import android.content.Context;

import com.mato.sdk.proxy.Address;

public final class SystemProxy {
    public static void apply(Context context, Address address, boolean useSystemProxy) {
    }
}
