/*
 * Extends the touch gesture base with the vector between two pointers and a screen-edge check.
 * Subclasses compare the start vector with the current one.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base for gestures made with two pointers. previousX/Y and currentX/Y hold the vector from the
 * first pointer to the second in startEvent and in the latest event.
 */
public abstract class TwoPointerGestureBase extends TouchGestureBase {
    /**
     * The system edge slop for this display, in pixels, read once.
     */
    private final float edgeSlop;
    protected float previousX;
    protected float previousY;
    protected float currentX;
    protected float currentY;

    public TwoPointerGestureBase(Context context) {
        super(context);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    protected void recordMove(MotionEvent currentEvent) {
        super.recordMove(currentEvent);
        // Both startEvent and the current event must hold at least two pointers, since index 1 is
        // read. E.g. pointers at (100,200) and (300,200) give previousX 200 and previousY 0.
        previousX = startEvent.getX(1) - startEvent.getX(0);
        previousY = startEvent.getY(1) - startEvent.getY(0);
        currentX = currentEvent.getX(1) - currentEvent.getX(0);
        currentY = currentEvent.getY(1) - currentEvent.getY(0);
    }

    /**
     * True while the gesture can't be taken yet: a pointer lies within the edge slop of the
     * screen, where it may belong to a system edge swipe.
     */
    protected boolean checkRotation(MotionEvent event) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Raw (screen) position of each pointer, from its view position plus the view's offset.
        float offsetX = event.getRawX() - event.getX();
        float offsetY = event.getRawY() - event.getY();
        // The raw offset is measured on the first pointer and applied to both, since all pointers
        // share the view's offset on screen.
        for (int i = 0; i < 2; i++) {
            float x = event.getX(i) + offsetX;
            float y = event.getY(i) + offsetY;
            // E.g. a slop of 24 on a 1080-pixel-wide screen flags a pointer at x 1060, since 1060
            // > 1056.
            if (x < edgeSlop || y < edgeSlop
                    || x > metrics.widthPixels - edgeSlop || y > metrics.heightPixels - edgeSlop) {
                return true;
            }
        }
        return false;
    }
}
