/*
 * Provides the shared base for per-platform delegates that give an ActionBarActivity its support
 * action bar, menu inflater, window flags and drawer indicator handling. createDelegate picks a
 * subclass by SDK level, and subclasses fill in the abstract lifecycle, content-view, panel and
 * action-mode methods. readWindowAttributes should run before the first getSupportActionBar call,
 * because the action bar is created lazily and only once windowActionBar has been read as true
 * from the theme. The action bar's themed context feeds both the menu inflater and the drawer
 * delegate. windowCallback routes window panel events back to the activity, or to
 * startSupportActionMode.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarActivityDelegateBase;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public abstract class ActionBarDelegate {

    /**
     * Chooses the implementation by platform level: SDK 11 and above gets the Honeycomb delegate,
     * and anything lower, for example SDK 10, gets the base delegate.
     */
    public static ActionBarDelegate createDelegate(ActionBarActivity activity) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 11) {
            return new ActionBarActivityDelegateHoneycomb(activity);
        } else {
            return new ActionBarActivityDelegateBase(activity);
        }
    }

    /**
     * Owning activity; the forwarding windowCallback and onPrepareOptionsPanel call back into it.
     */
    public final android.support.v7.app.ActionBarActivity activity;

    /**
     * Created on the first getMenuInflater call and kept for the life of the delegate.
     */
    private MenuInflater menuInflater;

    /**
     * Window flags filled in by readWindowAttributes from the AppCompat theme; all four start
     * false until that method runs.
     */
    public boolean windowActionBar;
    public boolean windowActionBarOverlay;
    public boolean windowActionModeOverlay;
    public boolean windowIsFloating;

    public ActionBarDelegate(final ActionBarActivity activity) {
        this.activity = activity;
        // Field initializers run before the constructor body, so windowCallback already exists
        // here and the callback starts as the built-in forwarder rather than null.
        callback = windowCallback;
    }

    public abstract ActionBar createSupportActionBar();

    public abstract void setSupportToolbar(final Toolbar toolbar);

    public abstract View createView(String name, Context context, AttributeSet attrs);

    public abstract int getThemeResId();

    /**
     * The reference to the support action bar.
     */
    private ActionBar actionBar;

    /**
     * @return The reference to the ActionBar.
     */
    public final ActionBar getSupportActionBar() {
        // Creation happens only on first demand and only when the theme enabled an action bar.
        // While windowActionBar is false, null is returned, and creation is tried again on a later
        // call.
        if (windowActionBar && actionBar == null) {
            actionBar = createSupportActionBar();
        }
        return actionBar;
    }

    /**
     * Peek for the reference to the ActionBar.
     */
    public final ActionBar peekSupportActionBar() {
        // Returns the field without triggering lazy creation, so it can be null even when the
        // theme asks for an action bar.
        return actionBar;
    }

    /**
     * Sets the reference to the ActionBar.
     */
    public final void setSupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public MenuInflater getMenuInflater() {
        if (menuInflater == null) {
            // Built with the action bar's themed context when one is available. Because the
            // inflater is cached, a context chosen before the action bar exists stays in use
            // afterwards.
            menuInflater = new SupportMenuInflater(getActionBarThemedContext());
        }
        return menuInflater;
    }

    public abstract void onStop();

    public abstract void onPostResume();

    public abstract void setContentView(View v);

    public abstract void setContentViewRes(int resId);

    public abstract void setContentViewWithParams(View v, ViewGroup.LayoutParams lp);

    public void readWindowAttributes(Bundle savedInstanceState) {
        // Now read the Android Theme attributes
        TypedArray typedArray = activity.obtainStyledAttributes(android.support.v7.appcompat.R.styleable.AppCompatTheme);

        // Check that the Theme defines windowActionBar
        if (!typedArray.hasValue(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar)) {
            // The typed array is recycled before throwing, so it is not leaked when the theme
            // check fails.
            typedArray.recycle();
            throw new IllegalStateException(
                    "You need to use a Theme.AppCompat theme (or descendant) with this activity.");
        }

        // windowActionBar and the two overlay flags are only ever set to true here, never back to
        // false, while windowIsFloating is overwritten on every call.
        if (typedArray.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBar, false)) {
            windowActionBar = true;
        }

        // Now set the Overlay and Floating flags
        if (typedArray.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionBarOverlay, false)) {
            windowActionBarOverlay = true;
        }

        if (typedArray.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_windowActionModeOverlay, false)) {
            windowActionModeOverlay = true;
        }

        // Now read the windowIsFloating attribute
        windowIsFloating = typedArray.getBoolean(android.support.v7.appcompat.R.styleable.AppCompatTheme_android_windowIsFloating, false);

        // Finally recycle the typed array
        typedArray.recycle();
    }

    public abstract void onPostCreate(Bundle savedInstanceState);

    public abstract boolean requestWindowFeature(int featureId);

    public abstract void addContentView(View view, ViewGroup.LayoutParams params);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onDestroy();

    public abstract void invalidateOptionsMenu();

    public abstract void setPanelMenu(int featureId, Menu menu);

    public abstract boolean onBackPressed();

    public boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Below SDK 16 the activity's onPrepareOptionsMenu decides the result. From SDK 16 on, the
        // panel goes through the activity's superOnPrepareOptionsPanel.
        if (Build.VERSION.SDK_INT < 16) {
            return activity.onPrepareOptionsMenu(menu);
        } else {
            return activity.superOnPrepareOptionsPanel(view, menu);
        }
    }

    public abstract void setTitle(CharSequence title);
    public abstract void setProgressBarVisible(boolean visible);
    public abstract void setProgressBarIndeterminate(boolean indeterminate);

    public abstract void setProgressBarProgress(int progress);
    public abstract void setProgressBarVisibility(boolean visible);


    /**
     * Each call builds a fresh DrawerDelegate; the same inner class serves both the indicator
     * toggle and the drawer toggle interfaces.
     */
    public final IndicatorToggle.Delegate createIndicatorToggleDelegate() {
        return new DrawerDelegate();
    }

    public final DrawerToggle.DrawerToggleDelegate createDrawerToggleDelegate() {
        return new DrawerDelegate();
    }

    public final Context getActionBarThemedContext() {
        Context context = null;

        // Calling getSupportActionBar here can create the action bar as a side effect.
        final android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            context = ab.getThemedContext();
        }
        // Falls back to the activity when there is no action bar or it reports no themed context,
        // so the result is never null.
        if (context == null) context = activity;
        return context;
    }

    class DrawerDelegate implements DrawerToggle.DrawerToggleDelegate,
            IndicatorToggle.Delegate {

        private DrawerDelegate() {
        }

        @Override
        public Drawable getThemeDrawable() {
            // Resolves the single attribute id from getThemeResId against the themed context;
            // index 0 is that only entry in the attribute array.
            android.support.v7.widget.TintTypedArray a = android.support.v7.widget.TintTypedArray.obtainStyledAttributes(getThemedContext(),
                    null, new int[]{ getThemeResId()});
            Drawable result = a.getDrawable(0);
            a.recycle();
            return result;
        }

        @Override
        public Context getThemedContext() {
            return getActionBarThemedContext();
        }

        @Override
        public boolean isHomeAsUpEnabled() {
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            // True only when an action bar exists and its display options have the
            // DISPLAY_HOME_AS_UP bit set; with no action bar it reports false.
            return actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        }

        @Override
        public void setActionBarIndicator(Drawable drawable, int contentDescRes) {
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            // Does nothing when no action bar exists, and the same holds for
            // setActionBarDescription.
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(drawable);
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }

        @Override
        public void setActionBarDescription(int contentDescRes) {
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }
    }

    private boolean destroyed;

    /**
     * One-way flag: nothing in this class resets it to false.
     */
    public final void markDestroyed() {
        destroyed = true;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    private WindowCallback callback;

    public final void setWindowCallback(WindowCallback callback) {
        // Null is rejected, so together with the constructor's default, getWindowCallback never
        // returns null.
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null");
        }
        this.callback = callback;
    }

    public final WindowCallback getWindowCallback() {
        return callback;
    }

    /**
     * Default window callback. Panel creation and preparation go to the activity's superOn...
     * methods, and the other menu and panel events go to the activity's own handlers. A starting
     * action mode is handled by this delegate instead.
     */
    public final WindowCallback windowCallback = new WindowCallback() {
        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return activity.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return activity.superOnCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return activity.superOnPreparePanel(featureId, view, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            activity.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return activity.onMenuOpened(featureId, menu);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.ActionModeCallback callback) {
            // Action modes requested by the window are started through the support implementation,
            // not the platform one.
            return startSupportActionMode(callback);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return activity.onCreatePanelView(featureId);
        }
    };


    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);

    public abstract boolean onCreatePanelMenu(int featureId, Menu menu);

    public abstract boolean onPreparePanelMenu(int featureId, Menu menu);
    public abstract boolean onPreparePanel(int featureId, View view, Menu menu);

    public abstract ActionMode startSupportActionMode(ActionMode.ActionModeCallback callback);

    public abstract ActionMode startActionMode(ActionMode.ActionModeCallback callback);
}
