/*
 * A base callback for social platform results: callers subclass it and override only the results
 * they need, since every method is an empty default.
 */
package unnamed;

import android.app.Activity;

/**
 * Told of a platform's login, profile, friends and post results; each does nothing unless
 * overridden.
 */
public class PlatformStatusListener {
    /**
     * The activity passed in, kept for subclasses to use.
     */
    protected Activity mActivity;

    public PlatformStatusListener(Activity activity) {
        mActivity = activity;
    }

    public void loginStatus(PlatformType platform, boolean success, Object result) {
    }

    public void getProfileStatus(PlatformType platform, boolean success, Object result) {
    }

    public void getFriendsStatus(boolean success, Object friends, Object result) {
    }

    public void postStatus(PlatformType platform, boolean success, Object result) {
    }
}
