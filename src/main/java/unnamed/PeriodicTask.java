/*
 * Subclasses supply the work, the first delay and the repeat interval that a TaskQueue reads.
 */
package unnamed;

/**
 * A task a TaskQueue runs again and again: first after getDelay, then every getPeriod
 * (milliseconds).
 */
public abstract class PeriodicTask {

    protected abstract void run();

    protected abstract long getPeriod();

    protected abstract long getDelay();
}
