package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * A closeable source of bytes.
 */
public interface Source extends Closeable {
    /**
     * Reads bytes from this source into the given sink, bounded by the timeout below.
     */
    long read(Buffer2 sink, long byteCount) throws IOException;

    Timeout timeout();

    @Override void close() throws IOException;
}
