/*
 * Holds the steps the main-screen tests share. launch sends any intent through the splash screen,
 * runs the service the splash starts and catches the main-screen intent the splash produces. It
 * then builds the main activity from that intent and settles the looper. The view helpers walk
 * only visible views, depth first. openDrawer and tapRow skip the drawer's slide by opening and
 * closing it without animation. awaitStarted and screen read what the main screen opened or shows.
 */
package com.norvitix.snap.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.snap.activity.coachmarks.CoachmarkActivity;
import com.norvitix.snap.activity.splashscreen.SplashScreenActivity;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import support.Backend;
import unnamed.CityManager;

/** What the main-screen tests do: launch through the splash, read texts, use the drawer. */
public final class MainScreens {
    private MainScreens() {
    }

    /**
     * The app path after a login: the launcher (splash) loads server info and the city list (living city Hong
     * Kong, as chosen on Welcome), then opens the main screen with what it was launched with.
     */
    public static OpenSnapMainActivity launch(Intent launch) {
        // Saving the city first gives the splash, and later the drawer header, the city Welcome
        // would have chosen.
        CityManager.getInstance(Backend.context()).saveLivingCity(1, "Hong Kong");
        // setClass only fixes the target, so a deep link's action, data and categories still reach
        // the splash unchanged.
        launch.setClass(Backend.context(), SplashScreenActivity.class);
        ActivityController<SplashScreenActivity> started = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        SplashScreenActivity splash = started.get();
        // The splash's first started service is run here by hand, since Robolectric does not run
        // started services by itself.
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, shadowOf(splash).getNextStartedService()).create().handleIntent();
        AtomicReference<Intent> main = new AtomicReference<>();
        // Started activities are drained on each round; only an intent for the main activity is
        // kept, so a detour such as another screen the splash opens is ignored.
        Backend.waitFor(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(OpenSnapMainActivity.class.getName())) main.set(next);
            return main.get() != null;
        });
        // The splash finished when it moved on; Android destroys it, so its receiver hears no later launch.
        started.pause().stop().destroy();
        // The city list arrives after the splash moves on; on a first run Welcome has waited for it.
        Backend.waitFor(() -> CityManager.getInstance(Backend.context()).getLivingCity() != null);
        // The main activity is built from the splash's own intent, so whatever the splash
        // forwards, such as a deep link, reaches it.
        OpenSnapMainActivity activity = Robolectric.buildActivity(OpenSnapMainActivity.class, main.get()).setup().get();
        settle();
        return activity;
    }

    /** The visible texts under view, in order. */
    public static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        collect(view, into);
        return into;
    }

    /**
     * Skips a null or non-visible view together with its whole subtree, and adds only non-empty
     * texts, in depth-first child order.
     */
    private static void collect(View view, List<String> into) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Waits (letting frames pass, so lists lay out) until a visible text under root equals text; returns its view. */
    public static View awaitText(java.util.function.Supplier<View> root, String text) {
        AtomicReference<View> found = new AtomicReference<>();
        Backend.waitFor(() -> {
            // Each round advances the main looper by about one frame so lists lay out new rows;
            // root is fetched again each round because the view it names can be replaced.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            found.set(find(root.get(), text));
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Matches the whole text exactly and returns the first hit in depth-first order; hidden
     * subtrees are not searched.
     */
    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /**
     * Fifty steps of 20 ms give one second of main-looper time for posted work and layout to run.
     */
    public static void settle() {
        for (int i = 0; i < 50; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Opens the drawer at once (its slide animation needs drawing, which the test host doesn't do). */
    public static void openDrawer(OpenSnapMainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
    }

    /** Taps drawer row i (the header is list position 0); the drawer's closing slide is finished at once. */
    public static void tapRow(OpenSnapMainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.navigation_drawer);
        // The header occupies position 0, so row n is position n+1; getChildAt uses the same
        // index, which holds while the list is not scrolled.
        list.performItemClick(list.getChildAt(row + 1), row + 1, 0);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        settle();
    }

    /** The next screen the main screen opens, past its first-visit coach mark. */
    public static Intent awaitStarted(OpenSnapMainActivity main) {
        // All started activities are drained each round and the last one that is not a coach mark
        // is kept. Intents without a component, such as a picker, count. For example, coach mark
        // then viewer yields the viewer.
        AtomicReference<Intent> next = new AtomicReference<>();
        Backend.waitFor(() -> {
            Intent started;
            while ((started = shadowOf(main).getNextStartedActivity()) != null) {
                if (started.getComponent() == null || !started.getComponent().getClassName().equals(CoachmarkActivity.class.getName())) next.set(started);
            }
            return next.get() != null;
        });
        return next.get();
    }

    /**
     * The fragment currently shown in the main screen's container.
     */
    public static Fragment screen(OpenSnapMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
