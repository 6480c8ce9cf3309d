package unnamed;

/**
 * A MessageWriter that only counts what would be written.
 */
public final class SerializationSizer extends MessageWriter {
    public int size;

    @Override
    public void writeRaw(byte[] bytes, int offset, int length) {
        size += length;
    }

    // The encoded size of a message; a null sizer means a new one.
    public static int sizeOf(MessageBase message, SerializationSizer sizer) {
        SerializationSizer counter = sizer == null ? new SerializationSizer() : sizer;
        int before = counter.size;
        try {
            message.writeTo(counter);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return counter.size - before;
    }
}
