/*
 * Recognises a two-finger rotation using the dispatch in TouchGestureBase, which calls
 * onActionStart while inactive and onActionMove once isActive is set. A second pointer going down
 * snapshots the start event and, when checkRotation rejects it, lets the listener decide
 * activation through onRotateCheck. Once active, each move re-snapshots the start whenever
 * onRotateStart accepts. A lifted or cancelled pointer ends the gesture and resets state.
 * getRotation reports the angle change between two tracked points in degrees.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoPointerGestureBase {
    private final RotateListener listener;
    private boolean isRotating;

    public RotateGestureDetector(Context context, RotateListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onActionStart(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                reset();
                startEvent = MotionEvent.obtain(event);
                deltaTime = 0;
                recordMove(event);
                isRotating = checkRotation(event);

                if (!isRotating) {
                    isActive = listener.onRotateCheck(this);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isRotating) {
                    return;
                }

                isRotating = checkRotation(event);

                if (!isRotating) {
                    isActive = listener.onRotateCheck(this);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActionMove(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!isRotating) {
                    listener.onRotateEnd(this);
                }

                reset();
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                recordMove(event);

                if (!isRotating) {
                    listener.onRotateEnd(this);
                }

                reset();
                break;

            case MotionEvent.ACTION_MOVE:
                recordMove(event);

                // Accepts a step only when pressure has not fallen below about two thirds of the
                // start event's: 0.5 against 0.6 gives 0.83 and passes, while 0.3 against 0.6
                // gives 0.5 and fails. A zero previous pressure with zero current gives NaN, which
                // fails. Replacing startEvent makes the next deltaTime and pressures measure from
                // this move.
                if ((currentPressure / previousPressure > .67f) && listener.onRotateStart(this)) {
                    startEvent.recycle();
                    startEvent = MotionEvent.obtain(event);
                }

                break;
        }
    }

    @Override
    protected void reset() {
        super.reset();
        isRotating = false;
    }

    /**
     * Converts the difference of two atan2 angles to degrees. Arguments are given in (x, y) order,
     * so angles are measured from the y axis. For example, current (1, 0) and previous (0, 1) give
     * (π/2 − 0)·180/π = 90.
     */
    public float getRotation() {
        return (float) (180 * (Math.atan2(currentX, currentY) - Math.atan2(previousX, previousY)) / Math.PI);
    }

    public interface RotateListener {
        boolean onRotateCheck(RotateGestureDetector detector);

        boolean onRotateStart(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }
}
