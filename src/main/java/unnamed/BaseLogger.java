/*
 * Filters messages by a bit mask of levels and passes the kept ones to println, which a subclass
 * implements. The formatter is stored for subclasses to fetch with getFormatter.
 */
package unnamed;

/**
 * A logger that prints the messages whose level bit is in its mask, formatted by its formatter.
 */
public abstract class BaseLogger {
    private final int levels;
    private final LogFormatter formatter;

    protected BaseLogger(int levels, boolean debug, LogFormatter formatter) {
        this.levels = levels;
        this.formatter = formatter;
    }

    public LogFormatter getFormatter() {
        return formatter;
    }

    public void write(int level, Thread thread, long time, String tag, String msg, Throwable thr) {
        // Levels are bit flags: with a mask of 6 (2 | 4), a level-4 message is printed and a
        // level-1 message is dropped.
        if ((levels & level) != 0) {
            println(level, thread, time, tag, msg, thr);
        }
    }

    protected abstract void println(int level, Thread thread, long time, String tag, String msg, Throwable thr);

    /** Called before the logger is dropped; nothing to release here. */
    public void close() {
    }
}
