/*
 * Posts each scheduled task to the main-thread handler after the task's own delay, and keeps it so
 * that cancelAll can cancel every one.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs periodic tasks on the main thread.
 */
public final class TaskQueue {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Entries leave only through cancelAll. Both methods lock the queue, so scheduling and
     * cancelling don't interleave.
     */
    private final List<ScheduledTask> tasks = new ArrayList<ScheduledTask>();

    public synchronized ScheduledTask schedule(PeriodicTask task) {
        ScheduledTask scheduled = new ScheduledTask(handler, task);
        tasks.add(scheduled);
        handler.postDelayed(scheduled, task.getDelay());
        return scheduled;
    }

    public synchronized void cancelAll() {
        for (ScheduledTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }
}
