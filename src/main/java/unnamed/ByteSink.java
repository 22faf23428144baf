/*
 * Declares a flushable byte writer. The typed writes return the sink itself, so calls can be
 * chained. writeAll takes a Source and returns a long, and buffer and outputStream give two
 * further ways in. Every method except those two may throw IOException.
 */
package unnamed;

import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import okio.Buffer;
import okio.ByteString;

public interface ByteSink
    extends Flushable
{
    public abstract OutputStream outputStream();
    
    public abstract Buffer buffer();
    
    public abstract ByteSink write(byte data[])
        throws IOException;
    
    public abstract long writeAll(Source source)
        throws IOException;
    
    public abstract ByteSink writeUtf8(String string)
        throws IOException;
    
    public abstract ByteSink writeByteString(ByteString byteString)
        throws IOException;
    
    public abstract ByteSink writeByte(int value)
        throws IOException;
    
    public abstract ByteSink writeShort(int value)
        throws IOException;
    
    public abstract ByteSink writeInt(int value)
        throws IOException;
    
    public abstract ByteSink writeDecimalLong(long value)
        throws IOException;
    
    /**
     * The slice overload takes an int offset and count; write(byte[]) takes only the array.
     */
    public abstract ByteSink write(byte data[], int offset, int byteCount)
        throws IOException;
    
    /**
     * emit and emitCompleteSegments also return the sink, apart from flush, which comes from
     * Flushable.
     */
    public abstract ByteSink emit()
        throws IOException;
    
    public abstract ByteSink emitCompleteSegments()
        throws IOException;
}
