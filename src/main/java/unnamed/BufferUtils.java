/*
 * Formats binary field values as hex text; bytes are read by absolute index, so the caller can
 * still consume the buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Text form of binary field values. */
class BufferUtils {
    // Appends the buffer's remaining bytes as space-separated hex pairs, leaving its position as is.
    static void appendBuffer(ByteBuffer buffer, StringBuilder sb) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            if (i > buffer.position()) sb.append(' ');
            // The mask gives 0-255, so bytes 0x0A and 0xFF print as "0A FF".
            sb.append(String.format("%02X", buffer.get(i) & 0xff));
        }
    }
}
