/*
 * Converts between strings and UTF-8 byte buffers, passing null through in both directions.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class Utf8Codec {
    private Utf8Codec() {
    }

    public static ByteBuffer encodeString(String text) {
        return text == null ? null : ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the remaining bytes without moving the buffer's position.
     */
    public static String decodeString(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        // Reading through a duplicate moves only the copy's position; the bytes decoded run from
        // the buffer's position to its limit.
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
