/*
 * Declares a closeable byte source that reads into an okio Buffer and exposes its Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import okio.Buffer;
import okio.Timeout;

/**
 * A closeable source of bytes.
 */
public interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();

    @Override void close() throws IOException;
}
