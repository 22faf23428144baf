/*
 * Holds shared state for touch gesture detectors: copies of the start and latest MotionEvent,
 * their pressures and the time between them. onTouchEvent routes each event to onActionStart or
 * onActionMove according to isActive. Subclasses call recordMove to refresh the measurements, and
 * reset recycles both copies and deactivates.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public abstract class TouchGestureBase {
    protected boolean isActive;
    protected MotionEvent startEvent;
    protected MotionEvent lastEvent;
    protected float currentPressure;
    protected float previousPressure;
    protected long deltaTime;
    protected final Context context;

    public TouchGestureBase(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 0xFF drops the pointer-index bits, so a second finger's down arrives as
        // plain ACTION_POINTER_DOWN.
        int action = event.getAction() & 0x00FF;

        if (!isActive) {
            onActionStart(action, event);
        } else {
            onActionMove(action, event);
        }

        // Always reports the event as consumed, whatever the subclass did with it.
        return true;
    }

    protected abstract void onActionStart(int action, MotionEvent event);

    protected abstract void onActionMove(int action, MotionEvent event);

    /**
     * Requires startEvent to be set first, since its time and pressure are the baseline. The old
     * lastEvent copy is recycled before it is replaced, so only one copy is held at a time.
     */
    protected void recordMove(MotionEvent currentEvent) {
        MotionEvent previousEvent = startEvent;

        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }

        lastEvent = MotionEvent.obtain(currentEvent);
        deltaTime = currentEvent.getEventTime() - previousEvent.getEventTime();
        currentPressure = currentEvent.getPressure(currentEvent.getActionIndex());
        previousPressure = previousEvent.getPressure(previousEvent.getActionIndex());
    }

    protected void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }

        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }

        isActive = false;
    }
}
