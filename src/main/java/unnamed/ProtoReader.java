package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Reads the protocol buffer wire format from a byte range. Every read past the range's end, or of
 * a malformed value, throws ProtoParseException.
 */
final class ProtoReader {
    private final byte[] bytes;
    private int position;
    private final int limit;

    ProtoReader(byte[] bytes, int offset, int limit) {
        this.bytes = bytes;
        this.position = offset;
        this.limit = limit;
    }

    boolean atEnd() {
        return position >= limit;
    }

    private void need(int count) throws ProtoParseException {
        if (count < 0 || limit - position < count) {
            throw new ProtoParseException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
    }

    long readVarint() throws ProtoParseException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            need(1);
            byte b = bytes[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new ProtoParseException("Protocol message contained a malformed varint.");
    }

    int readTag() throws ProtoParseException {
        int tag = (int) readVarint();
        if ((tag >>> 3) == 0) {
            throw new ProtoParseException("Protocol message contained an invalid tag (zero).");
        }
        return tag;
    }

    int readFixed32() throws ProtoParseException {
        need(4);
        int value = (bytes[position] & 0xFF) | (bytes[position + 1] & 0xFF) << 8 | (bytes[position + 2] & 0xFF) << 16 | (bytes[position + 3] & 0xFF) << 24;
        position += 4;
        return value;
    }

    long readFixed64() throws ProtoParseException {
        long low = readFixed32() & 0xFFFFFFFFL;
        return low | (long) readFixed32() << 32;
    }

    private int readLength() throws ProtoParseException {
        long length = readVarint();
        if (length > Integer.MAX_VALUE) {
            throw new ProtoParseException("Protocol message had an invalid length.");
        }
        need((int) length);
        return (int) length;
    }

    byte[] readBytes() throws ProtoParseException {
        int length = readLength();
        byte[] value = java.util.Arrays.copyOfRange(bytes, position, position + length);
        position += length;
        return value;
    }

    String readString() throws ProtoParseException {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    ProtoReader readMessage() throws ProtoParseException {
        int length = readLength();
        ProtoReader nested = new ProtoReader(bytes, position, position + length);
        position += length;
        return nested;
    }

    void skip(int tag) throws ProtoParseException {
        switch (tag & 7) {
            case MessageWriter.VARINT:
                readVarint();
                break;
            case MessageWriter.FIXED64:
                need(8);
                position += 8;
                break;
            case MessageWriter.LENGTH_DELIMITED:
                position += readLength();
                break;
            case MessageWriter.FIXED32:
                need(4);
                position += 4;
                break;
            default:
                throw new ProtoParseException("Protocol message tag had invalid wire type.");
        }
    }
}
