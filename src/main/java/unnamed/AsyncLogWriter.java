/*
 * Writes formatted log lines to a file through two alternating buffers. Callers append to the
 * active buffer under the object's lock, and once it reaches the configured size a flush message
 * is posted to a dedicated HandlerThread. On that thread the buffers are swapped and the
 * previously active one is written to a FileWriter in append mode, then cleared, so logging
 * carries on into the other buffer during the write. The writer is reopened whenever the config
 * reports a different file.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class AsyncLogWriter extends BaseLogger implements Handler.Callback {

    private static final int MESSAGE_FLUSH_DISKCACHE = 1024;

    private volatile LogBuffer bufferA;
    private volatile LogBuffer bufferB;

    private volatile LogBuffer activeBuffer;
    private volatile LogBuffer pendingBuffer;
    private char[] charBuffer;

    private FileWriter fileWriter;
    private File file;
    private HandlerThread flushThread;
    private Handler flushHandler;
    private volatile boolean flushing = false;
    private DiskCacheConfig config;

    public AsyncLogWriter(int level, boolean debug, LogFormatter format, DiskCacheConfig config) {
        super(level, debug, format);
        // The config is stored first because openWriter reads it through getConfig.
        setConfig(config);
        bufferA = new LogBuffer();
        bufferB = new LogBuffer();
        activeBuffer = bufferA;
        pendingBuffer = bufferB;
        charBuffer = new char[config.getBufferSize()];
        config.prepare();
        openWriter();
        flushThread = new HandlerThread(config.getThreadName(), config.getThreadPriority());
        if (flushThread != null) {
            flushThread.start();
        }
        // getLooper blocks until the thread's looper exists; no handler is created unless the
        // thread is alive with a looper.
        if (flushThread.isAlive() && flushThread.getLooper() != null) {
            flushHandler = new Handler(flushThread.getLooper(), this);
        }
    }

    public AsyncLogWriter(DiskCacheConfig config) {
        this(LogLevels.DEFAULT, true, LogFormatter.DEFAULT, config);
    }

    public void scheduleFlush() {
        // Removing any queued flush before posting keeps at most one flush message pending.
        if (flushHandler.hasMessages(MESSAGE_FLUSH_DISKCACHE)) {
            flushHandler.removeMessages(MESSAGE_FLUSH_DISKCACHE);
        }
        flushHandler.sendEmptyMessage(MESSAGE_FLUSH_DISKCACHE);
    }

    public void shutdown() {
        // Only the FileWriter is flushed and closed here; lines still held in the buffers are not
        // written by this call.
        closeWriter();
        flushThread.quit();
    }

    @Override
    protected void println(int level, Thread Thread, long currentTimeMillis, String className, String msg, Throwable thr) {
        appendLine(getFormatter().format(level, Thread, currentTimeMillis, className, msg, thr));
    }

    protected void appendLine(String line) {
        synchronized (this) {
            activeBuffer.append(line);
            if (activeBuffer.size() >= getConfig().getBufferSize()) {
                scheduleFlush();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_FLUSH_DISKCACHE:
                flushBuffer();
                break;
        }
        return true;
    }

    private void flushBuffer() {
        // Flushes run only on the flush thread, and the flushing flag skips one that starts while
        // another is in progress.
        if (Thread.currentThread() != flushThread) {

            return;
        }

        if (flushing) {

            return;
        }
        flushing = true;

        swapBuffers();

        try {
            pendingBuffer.writeTo(openWriter(), charBuffer);
        } catch (IOException e) {
        } finally {
            // The buffer is cleared even when writing throws, so lines that failed to write are
            // dropped, not retried.
            pendingBuffer.clear();
        }

        flushing = false;
    }

    private Writer openWriter() {
        File configFile = getConfig().getFile();
        // A null or unchanged file keeps the current writer. A different file closes the old
        // writer and opens the new one for appending, and this returns null if opening fails.
        if (configFile != null && !configFile.equals(file)) {
            file = configFile;
            closeWriter();
            try {
                fileWriter = new FileWriter(file, true);
            } catch (IOException e) {
                return null;
            }
        }
        return fileWriter;
    }

    private void closeWriter() {
        try {
            if (fileWriter != null) {
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void swapBuffers() {
        // Swapping under the same lock as appendLine means no line is appended mid-swap. For
        // example, with A active, B becomes active and A becomes the buffer to write.
        synchronized (this) {
            if (activeBuffer == bufferA) {
                activeBuffer = bufferB;
                pendingBuffer = bufferA;
            } else {
                activeBuffer = bufferA;
                pendingBuffer = bufferB;
            }
        }
    }

    public DiskCacheConfig getConfig() {
        return config;
    }

    public void setConfig(DiskCacheConfig config) {
        this.config = config;
    }
}
