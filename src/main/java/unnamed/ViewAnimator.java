/*
 * Static helpers over ViewPropertyAnimator: fades and the like pop change alpha and visibility,
 * and slides move translationY. Every animation uses the view's single animator, so a new call
 * replaces the one running. dpToPx converts density-independent pixels with the display metrics,
 * and several methods are plain aliases.
 */
package unnamed;

import android.animation.Animator;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small view animations (fades, the bottom filter-bar slide, the like pop) and dp conversion.
 */
public class ViewAnimator {

    public static int dpToPx(Resources res, float dp) {
        // The result is truncated toward zero: at density 1.5, 10 dp gives 15 px and 3 dp gives 4
        // (from 4.5).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static int scaleDp(Resources res, float dp) {
        return dpToPx(res, dp);
    }

    public static int convertDimen(Resources res, float dp) {
        return dpToPx(res, dp);
    }

    public static int getOffset(Resources res, float dp) {
        return dpToPx(res, dp);
    }

    public static void showView(View view) {
        // Cancelling stops a running fade without running its end action, so a fade-out in
        // progress cannot hide the view afterwards.
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.animate().cancel();
        // INVISIBLE keeps the view's space in the layout.
        view.setVisibility(View.INVISIBLE);
    }

    public static void fadeIn(View view) {
        // Defaults to 250 ms.
        fadeIn(view, 250, null);
    }

    public static void fadeIn(View view, int duration) {
        fadeIn(view, duration, null);
    }

    public static void fadeIn(View view, int duration, Animator.AnimatorListener listener) {
        // A view that is already visible fades from its current alpha, so a half-faded view
        // continues from there instead of jumping to 0.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        fade(view, 1f, duration, 0, listener, null);
    }

    /**
     * Fades to transparent, then hides the view.
     */
    public static void fadeOut(final View view, int duration, Animator.AnimatorListener listener) {
        fade(view, 0f, duration, 0, listener, new Runnable() {
            public void run() {
                // Runs only if the fade ends normally, so a later fade-in that replaces it keeps
                // the view shown.
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Fades to the given alpha; the view stays shown.
     */
    public static void fadeOut(View view, int duration, float alpha) {
        fade(view, alpha, duration, 0, null, null);
    }

    public static void animateView(View view, int duration, Animator.AnimatorListener listener) {
        fadeIn(view, duration, listener);
    }

    public static void setVisibleAnimated(View view, int duration, boolean visible) {
        if (visible) {
            fadeIn(view, duration);
        } else {
            fadeOut(view, duration, null);
        }
    }

    /**
     * Pops the view in, holds it, and fades it out again (the double-tap like heart).
     */
    public static void animate(final View view, int fadeInDuration, final int holdDuration, final int fadeOutDuration) {
        // Always starts from transparent. E.g. 200, 500 and 300 ms: fully shown at 200, the
        // fade-out starts at 700 because the hold is its start delay, and the view is hidden at
        // 1000.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        fade(view, 1f, fadeInDuration, 0, null, new Runnable() {
            public void run() {
                fade(view, 0f, fadeOutDuration, holdDuration, null, new Runnable() {
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Slides a bar at the bottom of the screen back in, or down out of sight by its height plus
     * the offset.
     */
    public static void slide(View view, int duration, int offset, boolean show) {
        // The listener and delay are reset because a fade may have left them on the animator. E.g.
        // a height of 120 px and an offset of 10 move the bar 130 px down; showing returns it to
        // 0.
        view.animate().setListener(null).setStartDelay(0).setDuration(duration)
                .translationY(show ? 0 : view.getHeight() + offset);
    }

    public static void slideView(View view, int duration, int offset, boolean show) {
        slide(view, duration, offset, show);
    }

    public static void slideIn(View view, int duration, int offset, boolean show) {
        slide(view, duration, offset, show);
    }

    public static void animate(View view, int duration, int offset, boolean show) {
        slide(view, duration, offset, show);
    }

    public static void animateView(View view, int duration, int offset, boolean show) {
        slide(view, duration, offset, show);
    }

    /**
     * Shared by every fade; delay postpones the start, and endAction runs once after a normal end.
     */
    private static void fade(View view, float alpha, int duration, int delay, Animator.AnimatorListener listener, Runnable endAction) {
        // The animator keeps its listener and delay between runs, so both are set every time.
        view.animate().setListener(listener).setStartDelay(delay).setDuration(duration).alpha(alpha)
                .withEndAction(endAction);
    }

    /**
     * Turns vertical flings into onUpFling / onDownFling.
     */
    public abstract static class FlingListener extends GestureDetector.SimpleOnGestureListener {

        protected abstract void onUpFling();

        protected abstract void onDownFling();

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Mostly horizontal flings, ties included, return false so other handlers can take
            // them.
            if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                return false;
            }
            // Screen y grows downward, so a negative velocity is an upward fling; e.g. vx 300 and
            // vy -900 call onUpFling.
            if (velocityY < 0) {
                onUpFling();
            } else {
                onDownFling();
            }
            return true;
        }
    }
}
