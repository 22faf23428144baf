/*
 * Extends Source with a reading interface. Every method except inputStream and buffer may throw
 * IOException. Values come back as primitives, okio ByteStrings, byte arrays or a String, and
 * require, skip, copyTo and the sized reads take long counts.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import okio.Buffer;
import okio.ByteString;

public interface ByteSource extends Source
{
    public abstract InputStream inputStream();

    public abstract Buffer buffer();

    public abstract boolean exhausted()
            throws IOException;

    public abstract void require(long byteCount)
            throws IOException;

    public abstract byte readByte()
            throws IOException;

    /**
     * Plain and Le reads come in pairs with the same return type, one pair for short and one for
     * int, while long has only a plain form.
     */
    public abstract short readShort()
            throws IOException;

    public abstract short readShortLe()
            throws IOException;

    public abstract int readInt()
            throws IOException;

    public abstract int readIntLe()
            throws IOException;

    public abstract long readLong()
            throws IOException;

    public abstract ByteString readByteString(long byteCount)
            throws IOException;

    public abstract String readUtf8()
            throws IOException;

    public abstract byte[] readByteArray()
            throws IOException;

    public abstract byte[] readByteArrayOfLength(long byteCount)
            throws IOException;

    /**
     * Returns an int, where readFully returns nothing and takes the whole array.
     */
    public abstract int read(byte data[], int offset, int byteCount)
            throws IOException;

    public abstract void readFully(byte data[])
            throws IOException;

    public abstract void skip(long byteCount)
            throws IOException;

    /**
     * Searches for a single byte and returns a long.
     */
    public abstract long indexOf(byte b)
            throws IOException;

    /**
     * Copies into an okio Buffer supplied by the caller, with a long count.
     */
    public abstract void copyTo(Buffer sink, long byteCount)
            throws IOException;

}
