/*
 * Runnable that reposts itself on its Handler every period, so a single post starts a loop that
 * lasts until cancel removes the pending callback.
 */
package unnamed;

import android.os.Handler;

/**
 * A PeriodicTask as scheduled by a TaskQueue, until cancel. The next run is posted before this
 * one runs, so a run that throws (caught by SafeRunnable) keeps the schedule.
 */
public final class ScheduledTask extends SafeRunnable {
    private final Handler handler;
    private final PeriodicTask task;

    ScheduledTask(Handler handler, PeriodicTask task) {
        this.handler = handler;
        this.task = task;
    }

    public PeriodicTask getTask() {
        return task;
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void doRun() {
        // Posting first means the period is counted from the start of this run, not from its end.
        handler.postDelayed(this, task.getPeriod());
        task.run();
    }
}
