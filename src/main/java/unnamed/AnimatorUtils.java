/*
 * Bridges a support-library ViewPropertyAnimatorListener onto a view's platform property animator,
 * forwarding start, end and cancel callbacks with the view as their argument, or clears the
 * animator's listener when given null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

/**
 * Utils to support animator
 */
class AnimatorUtils {
  /**
   * @param view                view
   * @param animationListener   null to remove the current listener
   */
  public static void setAnimatorListener(final View view, final ViewPropertyAnimatorListener animationListener) {
    // The adapter replaces whatever listener view.animate() held before; repeat events are not
    // forwarded, as only start, end and cancel are overridden.
    if (animationListener != null) {
      view.animate().setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animator) {
          animationListener.onAnimationCancel(view);
        }
        @Override
        public void onAnimationEnd(Animator animator) {
          animationListener.onAnimationEnd(view);
        }
        @Override
        public void onAnimationStart(Animator animator) {
          animationListener.onAnimationStart(view);
        }
      });
    } else {
      // delete the original listener
      view.animate().setListener(null);
    }

  }
}
