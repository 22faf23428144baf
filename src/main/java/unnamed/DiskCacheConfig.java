/*
 * Holds the log writer's folder, rotation period, buffer size and thread priority, and turns them
 * into file operations. prepare creates the folder and prunes old log files. getFile names the
 * file for the current period, so a new file begins each time the period rolls over.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Where and how AsyncLogWriter writes: a file per rotation period in dir, of which the newest
 * maxFileCount are kept. The flush delay and limits are not used by that writer.
 */
public class DiskCacheConfig {
    private final File dir;
    private final int maxFileCount;
    private final int bufferSize;
    private final int threadPriority;
    private final long rotateIntervalMs;

    public DiskCacheConfig(File dir, int maxFileCount, int bufferSize, long flushDelayMs, int maxLineLength, int flushLimit,
                           int threadPriority, long rotateIntervalMs, long maxCacheSize) {
        this.dir = dir;
        this.maxFileCount = maxFileCount;
        this.bufferSize = bufferSize;
        this.threadPriority = threadPriority;
        this.rotateIntervalMs = rotateIntervalMs;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getThreadName() {
        return "log-writer";
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    /** Creates the folder and deletes the oldest log files beyond maxFileCount. */
    public void prepare() {
        dir.mkdirs();
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".log");
            }
        });
        if (files != null && files.length > maxFileCount) {
            // Names are zero-padded yyyyMMdd-HHmm, so name order is time order and the first files
            // are the oldest; example: maxFileCount 3 with five files deletes the first two.
            Arrays.sort(files);
            for (int i = 0; i < files.length - maxFileCount; i++) {
                files[i].delete();
            }
        }
    }

    /** The file of the current rotation period, named by the period's start. */
    public File getFile() {
        long now = System.currentTimeMillis();
        // The period start is floored in epoch time and printed in the default time zone; example:
        // a one-hour interval at 10:37 UTC gives a name ending -1000.log when the zone is UTC. A
        // zero interval throws ArithmeticException.
        return new File(dir, new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date(now - now % rotateIntervalMs)) + ".log");
    }
}
