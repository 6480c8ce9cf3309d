/*
 * Holds one preference value as a protocol buffer oneof: valueCase is the number of the set field
 * and value holds it boxed. The static setters replace both at once. When another case is set, the
 * getters answer the type's default. writeTo emits only the set field through a MessageWriter, and
 * parse rebuilds a message from a ProtoReader. newBuilder pairs a fresh message with a copier for
 * ProtoBuilder.
 */
package unnamed;

import java.io.IOException;

/**
 * message Value { oneof value { bool boolean = 1; float float = 2; int32 integer = 3;
 * int64 long = 4; string string = 5; StringSet string_set = 6; double double = 7; bytes bytes = 8; } }
 * The value case is the field number that is set, 0 when none is.
 */
public final class PrefValueProto extends MessageBase {
    /**
     * Zero means nothing is set; writeTo then writes no bytes, so the message encodes as empty.
     */
    private int valueCase;
    private Object value;

    public static ProtoBuilder newBuilder() {
        // The copier is shallow: a StringSetProto or ByteChunk value ends up shared between source
        // and copy.
        return new ProtoBuilder(new PrefValueProto(), message -> {
            PrefValueProto copy = new PrefValueProto();
            copy.valueCase = ((PrefValueProto) message).valueCase;
            copy.value = ((PrefValueProto) message).value;
            return copy;
        });
    }

    /**
     * Case and value always change together, so only one field of the oneof is ever held.
     */
    private void set(int valueCase, Object value) {
        this.valueCase = valueCase;
        this.value = value;
    }

    public static void setBoolean(PrefValueProto message, boolean value) {
        message.set(1, value);
    }

    public static void setFloat(PrefValueProto message, float value) {
        message.set(2, value);
    }

    public static void setInteger(PrefValueProto message, int value) {
        message.set(3, value);
    }

    public static void setLong(PrefValueProto message, long value) {
        message.set(4, value);
    }

    public static void setString(PrefValueProto message, String value) {
        message.set(5, value);
    }

    public static void setStringSet(PrefValueProto message, StringSetProto value) {
        message.set(6, value);
    }

    public static void setDouble(PrefValueProto message, double value) {
        message.set(7, value);
    }

    public static void setBytes(PrefValueProto message, ByteChunk value) {
        message.set(8, value);
    }

    public int getValueCaseNumber() {
        return valueCase;
    }

    public boolean getBoolean() {
        // For any other case this answers false before the cast, so value is only cast when a
        // Boolean is stored.
        return valueCase == 1 && (Boolean) value;
    }

    public float getFloat() {
        return valueCase == 2 ? (Float) value : 0f;
    }

    public int getInteger() {
        return valueCase == 3 ? (Integer) value : 0;
    }

    public long getLong() {
        return valueCase == 4 ? (Long) value : 0L;
    }

    public String getString() {
        return valueCase == 5 ? (String) value : "";
    }

    public StringSetProto getStringSet() {
        // Outside case 6 each call builds a new empty set that the message does not keep, so
        // changes to it are lost.
        return valueCase == 6 ? (StringSetProto) value : new StringSetProto();
    }

    public double getDouble() {
        return valueCase == 7 ? (Double) value : 0d;
    }

    public ByteChunk getBytes() {
        return valueCase == 8 ? (ByteChunk) value : ByteChunk.copyFrom(ByteArrays.EMPTY, 0, 0);
    }

    @Override
    public void writeTo(MessageWriter output) throws IOException {
        switch (valueCase) {
            case 1:
                output.writeTag(1, MessageWriter.VARINT);
                // A bool is a one-byte varint; with tag 0x08 before it, true encodes as 08 01.
                output.writeVarint((Boolean) value ? 1 : 0);
                break;
            case 2:
                output.writeTag(2, MessageWriter.FIXED32);
                // The tag is 0x15 (2 << 3 | 5), followed by the float's raw 32 bits as four
                // little-endian bytes.
                output.writeFixed32(Float.floatToRawIntBits((Float) value));
                break;
            case 3:
                // A negative int32 is sign-extended to ten bytes, as the wire format asks.
                output.writeTag(3, MessageWriter.VARINT);
                output.writeVarint((Integer) value);
                break;
            case 4:
                output.writeTag(4, MessageWriter.VARINT);
                output.writeVarint((Long) value);
                break;
            case 5:
                output.writeString(5, (String) value);
                break;
            case 6:
                output.writeMessage(6, (StringSetProto) value);
                break;
            case 7:
                output.writeTag(7, MessageWriter.FIXED64);
                output.writeFixed64(Double.doubleToRawLongBits((Double) value));
                break;
            case 8:
                ByteChunk chunk = (ByteChunk) value;
                // ByteChunk shows its bytes only through copyTo, so they are copied into an array
                // of the chunk's full size.
                byte[] bytes = new byte[chunk.size()];
                chunk.copyTo(bytes, bytes.length);
                output.writeBytes(8, bytes);
                break;
            default:
                break;
        }
    }

    @Override
    public int serializedSize(SerializationSizer sizer) {
        // writeMessage uses this size as a length prefix, so it must match what writeTo writes.
        return SerializationSizer.sizeOf(this, sizer);
    }

    // A later field of the oneof replaces an earlier one; unknown fields are skipped.
    static PrefValueProto parse(ProtoReader reader) throws IOException {
        PrefValueProto message = new PrefValueProto();
        // Each tag is the field number shifted left by three with the wire type in the low bits;
        // for example, 5 << 3 | 2 gives 42 for the string.
        while (!reader.atEnd()) {
            int tag = reader.readTag();
            switch (tag) {
                // Tags are matched whole, so a known field number with an unexpected wire type
                // falls to default and is skipped.
                case (1 << 3) | MessageWriter.VARINT:
                    message.set(1, reader.readVarint() != 0);
                    break;
                case (2 << 3) | MessageWriter.FIXED32:
                    message.set(2, Float.intBitsToFloat(reader.readFixed32()));
                    break;
                case (3 << 3) | MessageWriter.VARINT:
                    // The cast keeps the low 32 bits, which undoes the ten-byte sign extension of
                    // a negative int32.
                    message.set(3, (int) reader.readVarint());
                    break;
                case (4 << 3) | MessageWriter.VARINT:
                    message.set(4, reader.readVarint());
                    break;
                case (5 << 3) | MessageWriter.LENGTH_DELIMITED:
                    message.set(5, reader.readString());
                    break;
                case (6 << 3) | MessageWriter.LENGTH_DELIMITED:
                    message.set(6, StringSetProto.parse(reader.readMessage()));
                    break;
                case (7 << 3) | MessageWriter.FIXED64:
                    message.set(7, Double.longBitsToDouble(reader.readFixed64()));
                    break;
                case (8 << 3) | MessageWriter.LENGTH_DELIMITED:
                    byte[] bytes = reader.readBytes();
                    // copyFrom copies the read array again, so the chunk owns its bytes.
                    message.set(8, ByteChunk.copyFrom(bytes, 0, bytes.length));
                    break;
                default:
                    reader.skip(tag);
            }
        }
        return message;
    }
}
