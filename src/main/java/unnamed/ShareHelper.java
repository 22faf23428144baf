/*
 * Default, do-nothing platform: isLoggedIn answers false and every action and notify hook is
 * empty, while the listener list is kept for subclasses to report results to.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sign-in and share platforms: keeps the listeners told of results. A platform
 * overrides what it supports; the rest does nothing.
 */
public class ShareHelper {
    protected final List<PlatformStatusListener> listeners = new ArrayList<>();

    /**
     * The contains check, which compares with equals, keeps a listener from being added twice, so
     * it is told of each result once and a single remove takes it out.
     */
    public void addListener(PlatformStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlatformStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Always false here, so a caller sees a platform that does not override this as signed out.
     */
    public boolean isLoggedIn(Context context) {
        return false;
    }

    public void login(Activity activity, Handler handler, CountryCode countryCode) {
    }

    public void logout(Activity activity, Handler handler) {
    }

    public void share(Context context, ShareContent shareContent) {
    }

    public void notifyLoginStatus(Context context, boolean isSuccess, Object response) {
    }

    public void notifyProfileStatus(Context context, boolean isSuccess, Object response) {
    }

    public void notifyPostStatus(boolean isSuccess, Object response) {
    }
}
