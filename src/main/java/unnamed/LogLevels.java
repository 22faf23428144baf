/*
 * Constants only. The byte sizes use binary units: an 8 MiB cache, an 8 KiB buffer, a 64 KiB flush
 * limit and 32 MiB of free space.
 */
package unnamed;

/**
 * Settings of the file log (Logger): its tag, level bits (1 verbose .. 16 error), sizes and times.
 */
final class LogLevels {
    static final String LOG_TAG = "Snap";
    /** Every level. */
    static final int DEFAULT = 1 | 2 | 4 | 8 | 16;
    /** Info and above go to the file. */
    static final int LEVEL = 4;
    static final String LOG_DIR = "logs";
    static final int MAX_FILE_COUNT = 7;
    static final long MAX_CACHE_SIZE = 8L * 1024 * 1024;
    static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Times are in milliseconds: 10 seconds here, and ROTATE_INTERVAL_MS is 86,400,000, one day.
     */
    static final long FLUSH_DELAY_MS = 10 * 1000;
    static final int MAX_LINE_LENGTH = 4 * 1024;
    static final int FLUSH_LIMIT = 64 * 1024;
    static final long ROTATE_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    static final long MIN_FREE_SPACE = 32L * 1024 * 1024;
}
