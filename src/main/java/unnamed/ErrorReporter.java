/*
 * Holds one process-wide reporter; the base methods do nothing, and subclasses supply the sending.
 */
package unnamed;

/**
 * Where caught exceptions go: the reporter last registered (AppEnvironment registers a
 * CrashReporter); until then a base reporter that sends nothing.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized void register(ErrorReporter reporter) {
        instance = reporter;
    }

    public static synchronized ErrorReporter getInstance() {
        // Calling getInstance before register creates a base reporter, which a later register
        // replaces; register(null) makes the next call create a base one again.
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /**
     * report and flush only forward to methods that subclasses override.
     */
    public void report(Throwable throwable) {
        reportException(throwable);
    }

    /** Sends what an earlier run saved. */
    public void flush() {
        reportCachedCrash();
    }

    public void reportCachedCrash() {
    }

    public void reportException(Throwable throwable) {
    }

    public void reportExceptionWithExtra(Throwable throwable, String extra) {
    }

    public void saveCrash(Throwable throwable) {
    }
}
