/*
 * Encodes pieces of the protocol buffer wire format as bytes and passes every piece to writeRaw,
 * which a subclass such as CodedOutput implements. The field writers write the tag first, then the
 * length varint, then the body.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the protocol buffer wire format: varints, fixed-width values, tags and length-delimited
 * fields. Subclasses decide where the bytes go.
 */
public abstract class MessageWriter {
    public static final int VARINT = 0;
    public static final int FIXED64 = 1;
    public static final int LENGTH_DELIMITED = 2;
    public static final int FIXED32 = 5;

    public abstract void writeRaw(byte[] bytes, int offset, int length) throws IOException;

    /**
     * Writes seven bits per byte, low bits first, and sets the high bit on every byte except the
     * last; 300 becomes 0xAC, 0x02. The unsigned shift ends a negative value after ten bytes, so
     * ten is enough.
     */
    public void writeVarint(long value) throws IOException {
        byte[] bytes = new byte[10];
        int length = 0;
        while ((value & ~0x7FL) != 0) {
            bytes[length++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        bytes[length++] = (byte) value;
        writeRaw(bytes, 0, length);
    }

    public void writeTag(int field, int wireType) throws IOException {
        writeVarint((field << 3) | wireType);
    }

    public void writeFixed32(int value) throws IOException {
        writeRaw(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)}, 0, 4);
    }

    /**
     * The low half goes first, and writeFixed32 also writes its lowest byte first, so the eight
     * bytes are little-endian.
     */
    public void writeFixed64(long value) throws IOException {
        writeFixed32((int) value);
        writeFixed32((int) (value >> 32));
    }

    public void writeBytes(int field, byte[] bytes) throws IOException {
        writeTag(field, LENGTH_DELIMITED);
        writeVarint(bytes.length);
        writeRaw(bytes, 0, bytes.length);
    }

    public void writeString(int field, String text) throws IOException {
        writeBytes(field, text.getBytes(StandardCharsets.UTF_8));
    }

    public void writeMessage(int field, MessageBase message) throws IOException {
        writeTag(field, LENGTH_DELIMITED);
        // The prefix must equal the byte count that writeTo then writes, or a reader misplaces
        // every later field.
        writeVarint(message.serializedSize(null));
        message.writeTo(this);
    }
}
