/*
 * Collects log text in memory under the buffer's lock, so appends from several threads and a write
 * to the file never interleave. Writing leaves the text in place until clear is called.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Log text waiting to be written to the file.
 */
final class LogBuffer {
    private final StringBuilder text = new StringBuilder();

    synchronized void append(String line) {
        text.append(line);
    }

    synchronized int size() {
        return text.length();
    }

    /** Writes the text through chunk, one chunk at a time, then flushes. */
    synchronized void writeTo(Writer writer, char[] chunk) throws IOException {
        if (writer == null) {
            throw new IOException("no log file");
        }
        // Example: 20000 characters with an 8192-character chunk are written as 8192, 8192 and
        // 3616.
        for (int at = 0; at < text.length(); at += chunk.length) {
            int count = Math.min(chunk.length, text.length() - at);
            text.getChars(at, at + count, chunk, 0);
            writer.write(chunk, 0, count);
        }
        writer.flush();
    }

    synchronized void clear() {
        text.setLength(0);
    }
}
