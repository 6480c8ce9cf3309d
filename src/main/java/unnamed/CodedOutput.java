package unnamed;

import java.io.IOException;

/**
 * A MessageWriter that gathers bytes in a buffer and hands them to a ProtoOutput when the buffer
 * is full or flushBuffer is called.
 */
public final class CodedOutput extends MessageWriter {
    public final ProtoOutput output;
    public final byte[] buffer;
    public int position;

    public CodedOutput(ProtoOutput output, int bufferSize) {
        this.output = output;
        this.buffer = new byte[Math.max(bufferSize, 1)];
    }

    @Override
    public void writeRaw(byte[] bytes, int offset, int length) throws IOException {
        while (length > 0) {
            if (position == buffer.length) {
                flushBuffer();
            }
            int count = Math.min(length, buffer.length - position);
            System.arraycopy(bytes, offset, buffer, position, count);
            position += count;
            offset += count;
            length -= count;
        }
    }

    public void flushBuffer() throws IOException {
        output.write(buffer, 0, position);
        position = 0;
    }
}
