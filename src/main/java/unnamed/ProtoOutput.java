package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream that an encoded message is written to.
 */
public final class ProtoOutput {
    public final OutputStream stream;

    public ProtoOutput(OutputStream stream) {
        this.stream = stream;
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        stream.write(bytes, offset, length);
    }
}
